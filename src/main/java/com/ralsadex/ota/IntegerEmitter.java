/*
 * Observable source that gives each subscriber the one integer it was built with, then completes.
 */
package com.ralsadex.ota;

import rx.Observable;
import rx.Subscriber;

final class IntegerEmitter implements Observable.OnSubscribe<Integer> {
	final FcmMessageReceiver receiver;
	final int value;

	IntegerEmitter(FcmMessageReceiver receiver, int value) {
		this.receiver = receiver;
		this.value = value;
	}

	@Override
	public void call(Subscriber<? super Integer> subscriber) {
		subscriber.onNext(value);
		subscriber.onCompleted();
	}
}
