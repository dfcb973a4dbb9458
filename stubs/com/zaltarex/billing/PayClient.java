// Stand-in for the payment provider's app SDK (billing cannot be had): every payment answers UNPAID; only a test may set PAID.
package com.zaltarex.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Takes a prepay id from the order server and answers, on the main thread, whether the user paid.
 * As the provider does, a paid order is first reported to the order's notify URL (form fields
 * prepayid and totalfee), where the order server confirms it.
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

	public static void pay(Activity activity, final String prepayId, final float totalFee, final String notifyUrl,
			final Callback callback) {
		final Result result = (paidForTest && prepayId != null) ? Result.PAID : Result.UNPAID;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (result == Result.PAID && notifyUrl != null) {
					notifyPaid(notifyUrl, prepayId, totalFee);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onPayResult(result);
					}
				});
			}
		}, "pay").start();
	}

	private static void notifyPaid(String notifyUrl, String prepayId, float totalFee) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(notifyUrl).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(("prepayid=" + URLEncoder.encode(prepayId, "UTF-8") + "&totalfee=" + totalFee).getBytes("UTF-8"));
			out.close();
			connection.getResponseCode();
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
