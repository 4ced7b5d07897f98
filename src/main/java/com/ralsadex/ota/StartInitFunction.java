/*
 * Implements RxJava Func1 by casting the stored object to OtaApp and the input to Boolean, then
 * returning OtaApp.startInit's result.
 */
package com.ralsadex.ota;

import rx.functions.Func1;

final class StartInitFunction implements Func1 {

    private final Object startInit(Object o) {
        return ((OtaApp) this.app).startInit((Boolean) o);
    }

    private final Object app;

    public StartInitFunction(Object app) {
        this.app = app;
    }

    @Override
    public final Object call(Object o) {
        return this.startInit(o);
    }
}
