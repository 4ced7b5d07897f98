/*
 * Stand-in for Firebase's FirebaseOptions (firebase-common): the Firebase push service cannot be
 * reached here, so this class only carries the option values locally. Called members only.
 */
package com.google.firebase;

import android.text.TextUtils;

/**
 * Holds option values set once through Builder; build refuses only a null or empty application id,
 * so an id of blanks passes, where Firebase also refuses one that is only whitespace.
 */
public final class FirebaseOptions {

    private final String apiKey;
    private final String applicationId;
    private final String databaseUrl;
    private final String gcmSenderId;
    private final String storageBucket;

    private FirebaseOptions(String applicationId, String apiKey, String databaseUrl,
                            String gcmSenderId, String storageBucket) {
        this.applicationId = applicationId;
        this.apiKey = apiKey;
        this.databaseUrl = databaseUrl;
        this.gcmSenderId = gcmSenderId;
        this.storageBucket = storageBucket;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public String getStorageBucket() {
        return storageBucket;
    }

    public static final class Builder {
        private String apiKey;
        private String applicationId;
        private String databaseUrl;
        private String gcmSenderId;
        private String storageBucket;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            this.storageBucket = storageBucket;
            return this;
        }

        /** Refuses options without an application id, which the push set-up is known by. */
        public FirebaseOptions build() {
            if (TextUtils.isEmpty(applicationId)) {
                throw new IllegalStateException("FirebaseOptions need an application id.");
            }
            return new FirebaseOptions(applicationId, apiKey, databaseUrl, gcmSenderId, storageBucket);
        }
    }
}
