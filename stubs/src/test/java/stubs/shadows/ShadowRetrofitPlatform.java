/*
 * Stand-in for Retrofit's Android platform (retrofit2.Platform.Android), which Retrofit picks only on
 * a Dalvik VM: on the device, callbacks of Call.enqueue arrive on the main thread. Here Retrofit sees
 * a plain JVM and would call them on OkHttp's thread, so this hands them to the main looper.
 * Needs instrumentedPackages=retrofit2 in robolectric.properties.
 */
package stubs.shadows;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Posts each callback through a main-looper Handler, as Retrofit's Android platform does.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }
}
