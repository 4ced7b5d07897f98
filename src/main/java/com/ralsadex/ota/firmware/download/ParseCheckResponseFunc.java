/*
 * Maps each OkHttp ResponseBody emitted into the chain to the result of the captured repository's
 * parseCheckResponse; input of any other type makes the cast throw.
 */
package com.ralsadex.ota.firmware.download;

import okhttp3.ResponseBody;
import rx.functions.Func1;

final class ParseCheckResponseFunc implements Func1 {
    private final Object repository;

    private final Object invoke(Object response) {
        return ((FirmwareRepositoryImpl) repository).parseCheckResponse((ResponseBody) response);
    }

    public ParseCheckResponseFunc(Object repository) {
        this.repository = repository;
    }

    @Override
    public  final Object call(Object response) {
        return invoke(response);
    }
}
