/*
 * Shows a QR code for a link built from HttpURL.HTTP_LOGIN12 plus the intent's uid, lets the user
 * scan a code through CaptureActivity, and shares either an install message or the scanned text.
 * onCreate reads the extras, wires the buttons and shows the QR panel. onActivityResult switches
 * to the result panel and sets bool false; the my-QR button switches back and sets it true. The
 * share handler reads bool to choose the text. combineBitmaps is a standalone static helper that
 * layers bitmaps onto a canvas sized to the first.
 */
package com.mx.talbetia.sdk.qrcode.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.qrcode.encoding.EncodingHandler;
import com.mx.talbetia.sdk.share.ShareUtil;
import com.mx.obdevel.R;

/**
 * 我的二维码与扫描
 * 
 *
 */
public class BarCodeTestActivity extends BaseActivity implements
		View.OnClickListener {

	private ScrollView scrollView;
	private TextView resultTextView;
	private LinearLayout my_qr_code;
	private ImageView qrImgImageView;
	private Button button_return;
	private Button button_share;
	private Button button_scanning;
	private Button button_my_qrcode;
	private String uid;
	private String mShareContent = "";
	private String mSharePicurl = "";
	private String mShareUrl = "";
	private TextView qr_theme;
	private String app_name;
	private String app_log;
	private String scanResult = "";
	private boolean bool = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_code);
		// The extras must hold uid, app_name and app_log; a missing key makes get return null and
		// toString throw NullPointerException.
		uid = getIntent().getExtras().get("uid").toString();
		app_name = getIntent().getExtras().get("app_name").toString();
		app_log = getIntent().getExtras().get("app_log").toString();
		scrollView = (ScrollView) this.findViewById(R.id.Scan_results_view);
		my_qr_code = (LinearLayout) this.findViewById(R.id.my_qr_code);
		resultTextView = (TextView) this.findViewById(R.id.tv_scan_result);
		qrImgImageView = (ImageView) this.findViewById(R.id.iv_qr_image);
		qr_theme = (TextView) this.findViewById(R.id.qr_theme);
		qr_theme.setText("《" + app_name + "》");
		button_return = (Button) this.findViewById(R.id.qr_button_return);
		button_share = (Button) this.findViewById(R.id.qr_code_share);
		button_scanning = (Button) this.findViewById(R.id.btn_scan_barcode);
		button_my_qrcode = (Button) this.findViewById(R.id.btn_scan_my_qrcode);
		// Starts in QR mode: the result panel and back-to-QR button are hidden, and the QR image
		// and scan button are shown.
		scrollView.setVisibility(View.GONE);
		button_my_qrcode.setVisibility(View.GONE);
		my_qr_code.setVisibility(View.VISIBLE);
		button_scanning.setVisibility(View.VISIBLE);
		button_return.setOnClickListener(this);
		button_share.setOnClickListener(this);
		button_scanning.setOnClickListener(this);
		button_my_qrcode.setOnClickListener(this);

		// Called after the views are found because createImage writes into qrImgImageView.
		createImage();
	}

	private void createImage() {
		// The encoded link is the same one later shared as mShareUrl.
		String str = HttpURL.HTTP_LOGIN12 + uid;
		String text = str.toString();

		if (text == null || text.equals("")) {
			Toast.makeText(this, "Text can not be empty", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		try {
			// On WriterException the stack trace is printed and the image view is left empty.
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode(text, 600);
			qrImgImageView.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 两图合并
	 * 
	 * @param bitmaps
	 * @param w
	 * @param h
	 * @return
	 */
	public static Bitmap combineBitmaps(Bitmap[] bitmaps, int w, int h) {
		// The output takes the first bitmap's size, so the array must be non-empty and overlays
		// past its edges are clipped; e.g. a 600x600 base with a 100x100 logo at w=h=250 puts the
		// logo centred, spanning 250 to 350.
		Bitmap newBitmap = Bitmap.createBitmap(bitmaps[0].getWidth(),
				bitmaps[0].getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newBitmap);
		for (int i = 0; i < bitmaps.length; i++) {

			// Every bitmap after the first is drawn at the same (w, h) offset, so later ones paint
			// over earlier ones.
			if (i == 0) {
				// 底图
				cv.drawBitmap(bitmaps[0], 0, 0, null);
			} else {
				// 上层小图
				cv.drawBitmap(bitmaps[i], w, h, null);
			}
			cv.save(Canvas.ALL_SAVE_FLAG);
			// 保存
			cv.restore();
		}
		return newBitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK switches panels; a cancelled scan keeps the current panel and bool. data
		// is expected to carry a "result" extra.
		if (resultCode == RESULT_OK) {

			// 显示扫描到的内容
			scanResult = data.getExtras().getString("result");
			my_qr_code.setVisibility(View.GONE);
			button_scanning.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			button_my_qrcode.setVisibility(View.VISIBLE);
			resultTextView.setText(scanResult);
			// 显示
			Linkify.addLinks(resultTextView, Linkify.WEB_URLS
					| Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
			// False makes the next share send scanResult instead of the install message.
			bool = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qr_button_return: {
			ServiceDialog.ButtonClickZoomInAnimation(button_return, 0.8f);
			this.finish();
		}
			break;

		case R.id.qr_code_share:
			ServiceDialog.ButtonClickZoomInAnimation(button_share, 0.8f);
			// The share picture is always app_log and the share URL always the QR link, whichever
			// text is chosen below.
			mSharePicurl = app_log;
			mShareUrl = HttpURL.HTTP_LOGIN12 + uid;
			String resultString = "";

			// bool is true at start and after returning to the QR panel, giving a message of the
			// quoted app name, apk_installation text, link and click_link_install text; after a
			// scan it shares the raw scanned text.
			if (bool) {

				String integral_title = "《" + app_name + "》"
						+ getResources().getString(R.string.apk_installation)
						+ ", ";
				String str_integral = HttpURL.HTTP_LOGIN12 + uid;
				resultString = integral_title + "："
						+ str_integral
						+ " 。"
						+ getResources().getString(
								R.string.click_link_install);
			} else {
				resultString = scanResult;
			}
			mShareContent = resultString;
			Log.i("resultString", mShareContent + "===" + mSharePicurl + "=="
					+ mShareUrl);
			ShareUtil.initOnekeyShare(this, mShareContent, mSharePicurl,
					mShareUrl, "分享", false, null);

			break;
		case R.id.btn_scan_barcode:
			ServiceDialog.ButtonClickZoomInAnimation(button_scanning, 0.8f);
			Intent openCameraIntent = new Intent(BarCodeTestActivity.this,
					CaptureActivity.class);
			// Request code 0 is not checked in onActivityResult, which tests only resultCode.
			startActivityForResult(openCameraIntent, 0);
			break;
		case R.id.btn_scan_my_qrcode:
			ServiceDialog.ButtonClickZoomInAnimation(button_my_qrcode, 0.8f);
			// Restores the same layout onCreate sets up, and bool=true switches sharing back to
			// the install message.
			scrollView.setVisibility(View.GONE);
			button_my_qrcode.setVisibility(View.GONE);
			my_qr_code.setVisibility(View.VISIBLE);
			button_scanning.setVisibility(View.VISIBLE);
			bool = true;
			break;
		default:
			break;
		}
	}
}
