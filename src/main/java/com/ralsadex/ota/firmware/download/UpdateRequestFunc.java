/*
 * Builds the update-check request for the chain. The incoming settings string is ignored and the
 * repository's API client is prepared first. The request then goes to postCheckNew or postCheck
 * depending on OtaUtils.useNewCheckApi(), both with the same agent and parameter map.
 */
package com.ralsadex.ota.firmware.download;

import okhttp3.ResponseBody;

import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;

import rx.Observable;
import rx.functions.Func1;

final class UpdateRequestFunc implements Func1<String, Observable<ResponseBody>> {
    final FirmwareRepositoryImpl repository;
    final RequestParams params;

    UpdateRequestFunc(FirmwareRepositoryImpl repository, RequestParams params) {
        this.repository = repository;
        this.params = params;
    }

    @Override
    public Observable<ResponseBody> call(String settingInfo) {
        repository.ensureApi();
        Logger.debugIfEnabled(FirmwareRepositoryImpl.TAG,
                "params" + params.getParams().toString());
        // on failure wait one second before passing the error on
        if (OtaUtils.useNewCheckApi()) {
            return repository.api.postCheckNew(params.getAgent(), params.getParams()).onErrorResumeNext(
                    new Func1<Throwable, Observable<? extends ResponseBody>>() {
                        @Override
                        public Observable<? extends ResponseBody> call(
                                Throwable throwable) {
                            try {
                                // The sleep blocks whichever thread delivers the error, so
                                // anything resubscribing on it waits about a second. An interrupt
                                // ends the wait early, and the error is still passed on.
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return Observable.error(throwable);
                        }
                    });
        } else {
            return repository.api.postCheck(params.getAgent(), params.getParams()).onErrorResumeNext(
                    new Func1<Throwable, Observable<? extends ResponseBody>>() {
                        @Override
                        public Observable<? extends ResponseBody> call(
                                Throwable throwable) {
                            try {
                                // Same one-second delay as the new-API branch, so both request
                                // paths behave alike on failure.
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return Observable.error(throwable);
                        }
                    });
        }
    }
}
