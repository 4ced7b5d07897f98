/*
 * Gson adapter that turns an Intent into one JSON string and back: write emits its intent-scheme
 * URI, and read parses that URI into a new Intent.
 */
package com.ralsadex.mibc.library.view.entity;

import android.content.Intent;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Stores a message's start intent as its intent: URI when the message is kept as JSON for a timed
 * show (an Intent's own fields can't be read by reflection).
 */
class IntentJsonAdapter extends TypeAdapter<Intent> {

    @Override
    public void write(JsonWriter out, Intent intent) throws IOException {
        // A null intent becomes JSON null, which read maps back to null.
        out.value(intent == null ? null : intent.toUri(Intent.URI_INTENT_SCHEME));
    }

    @Override
    public Intent read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            // The null token must be consumed, or the reader would stay on it.
            in.nextNull();
            return null;
        }
        try {
            return Intent.parseUri(in.nextString(), Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            // Wrapped because read may only throw IOException; Gson reports it as a parse failure.
            throw new IOException(e);
        }
    }
}
