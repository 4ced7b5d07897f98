package com.ralsadex.ota;

import rx.c_2;
import rx.f_2;

final class IntegerEmitter implements c_2<Integer> {
	final FcmMessageReceiver receiver;
	final int value;

	IntegerEmitter(FcmMessageReceiver receiver, int value) {
		this.receiver = receiver;
		this.value = value;
	}

	/**
	 * Emits exactly one value and then completes, with no error path.
	 */
	@Override
	public void call(f_2<? super Integer> subscriber) {
		subscriber.onNext(value);
		subscriber.onCompleted();
	}
}
