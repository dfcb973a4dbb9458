// Stand-in for the payment provider's app SDK (billing cannot be had): every payment answers UNPAID; only a test may set PAID.
package com.zaltarex.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Takes a prepay id from the order server and answers, on the main thread, whether the user paid.
 */
public final class PayClient {
	public enum Result { PAID, UNPAID }

	public interface Callback {
		void onPayResult(Result result);
	}

	private static volatile boolean paidForTest = false;

	private PayClient() {
	}

	/** For tests only: makes the following payments answer PAID (or UNPAID again). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public static void pay(Activity activity, String prepayId, float totalFee, final Callback callback) {
		final Result result = (paidForTest && prepayId != null) ? Result.PAID : Result.UNPAID;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(result);
			}
		});
	}
}
