/*
 * Shows a status line and decodes frames in two steps. decodeFrame passes the parts of a result to
 * DecodeResultHandler, and decode reads a bitmap's pixels with ZXing.
 */
package com.zaltarex.sport;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zaltarex.zxing.result.DecodeResultHandler;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR or bar code. The camera is a device: the frames come from whoever drives the screen,
 * through decodeFrame. A frame with a code in it goes to DecodeResultHandler, which opens the
 * matching screen, and the scanner closes.
 */
public class CaptureActivity extends BaseActivity {

	private TextView statusView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxing_capture);
		statusView = (TextView) findViewById(R.id.zxing_status_view);
		statusView.setText(R.string.zxing_msg_default_status);
	}

	/**
	 * Decodes one camera frame. Returns true when it held a code, which has then been handled.
	 */
	public boolean decodeFrame(Bitmap frame) {
		Result result = decode(frame);
		if (result == null) {
			return false;
		}
		// The screen closes only when the handler reports the code as handled; an unhandled code
		// still makes decodeFrame return true while the scanner stays open.
		if (DecodeResultHandler.handleDecode(this, result.getBarcodeFormat(), result.getTimestamp(),
				result.getResultMetadata(), result.getText())) {
			finish();
		}
		return true;
	}

	/**
	 * The code in the picture, or null when it holds none.
	 */
	public static Result decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One int per pixel, so the array holds width × height entries: a 1280 × 720 frame needs
		// 921,600 ints.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// RGBLuminanceSource turns the packed ARGB pixels into brightness. HybridBinarizer then
		// turns brightness into black and white using local thresholds, which copes with uneven
		// light.
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER gives up speed for a more thorough search of the image.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			// MultiFormatReader tries every format it supports. NotFoundException means the
			// picture holds no code and becomes null.
			return new MultiFormatReader().decode(binaryBitmap, hints);
		} catch (NotFoundException e) {
			return null;
		}
	}
}
