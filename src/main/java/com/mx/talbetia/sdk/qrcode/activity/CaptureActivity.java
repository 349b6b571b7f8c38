/*
 * Opens the system picker for an image, reads a QR code from the chosen picture with ZXing, and
 * returns its text to the caller under "result" with RESULT_OK. If it cannot decode, it shows a
 * toast and closes.
 */
package com.mx.talbetia.sdk.qrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.mx.obdevel.R;

import java.io.InputStream;

/**
 * 扫一扫：选一张带二维码的图片，识别出的内容以"result"返回给调用界面（RESULT_OK）
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		// The picker opens as soon as the screen is created; the screen shows nothing of its own.
		startActivityForResult(pick, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the pick is cancelled or empty, the screen closes without setting a result.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			String text = decode(data);
			if (text != null) {
				Intent result = new Intent();
				result.putExtra("result", text);
				setResult(RESULT_OK, result);
			} else {
				Toast.makeText(this, R.string.failed_to_get, Toast.LENGTH_SHORT).show();
			}
		}
		// The screen closes after every result, whether decoding worked or not.
		finish();
	}

	/** 识别图片里的二维码，识别不出返回null */
	private String decode(Intent data) {
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			// An unreadable image makes bitmap null. The exception that follows is caught below,
			// and decode returns null.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			// The whole image is turned into luminance and binarized before decoding; when no code
			// is found, ZXing throws, and that also gives null.
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
