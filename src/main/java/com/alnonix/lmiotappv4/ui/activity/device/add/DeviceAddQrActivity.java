/*
 * Scans a QR code, either live through the camera capture helper or from a gallery image. It
 * returns the decoded text to the caller as the EXTRA_ADD_QR_RESULT extra with RESULT_OK, then
 * finishes. The capture helper is driven by the activity's create, resume, pause, destroy and
 * touch events. The type row leaves scanning for the device type screen instead.
 */
package com.alnonix.lmiotappv4.ui.activity.device.add;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.ImagePicker;
import com.alnonix.lmiotappv4.util.QrUtils;

import io.reactivex.functions.Consumer;

import java.util.Collections;

public class DeviceAddQrActivity extends BaseActivity implements View.OnClickListener, ImagePicker.PickResultListener, OnCaptureCallback {

	private CaptureHelper captureHelper;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_device_add_qr;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Toolbar toolbar = findView(R.id.activity_add_devices_qr_toolbar);
		setSupportActionBar(toolbar);
		enableHomeAsUp();
		SurfaceView surfaceView = findView(R.id.activity_add_devices_qr_surface_view);
		ViewfinderView viewfinderView = findView(R.id.activity_add_devices_qr_view_finder_view);
		captureHelper = new CaptureHelper(this, surfaceView, viewfinderView);
		captureHelper.onCreate();
		// Only QR codes are decoded, the whole preview counts as scan area, and scanning stops
		// after the first result.
		captureHelper.decodeFormats(Collections.singletonList(BarcodeFormat.QR_CODE))
				.vibrate(true)
				.fullScreenScan(true)
				.supportAutoZoom(false)
				.continuousScan(false)
				.setOnCaptureCallback(this);
		View typeLayout = findView(R.id.activity_add_devices_qr_type_layout);
		typeLayout.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activity_add_devices_qr_type_layout) {
			// Finishing without setting a result gives the caller a cancelled result.
			startActivity(new Intent(this, DeviceAddActivity.class));
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.device_add_qr, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		captureHelper.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.device_add_qr_pic) {
			// The menu item only requests gallery permission; a picked image comes back through
			// onActivityResult and onResult.
			ImagePicker.requestGalleryPermission(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to ImagePicker with this activity as its listener.
		ImagePicker.handleActivityResult(requestCode, resultCode, data, this);
	}

	@Override
	@SuppressLint("CheckResult")
	public void onResult(int requestCode, Uri uri) {
		// A missing uri or an unresolvable path ends silently. An image without a readable code
		// shows a toast, and decode errors are only logged.
		if (uri == null) {
			return;
		}
		String path = ImagePicker.getRealPathFromUri(this, uri);
		if (TextUtils.isEmpty(path)) {
			return;
		}
		QrUtils
				.parseQrCodeAsync(path)
				.compose(bindToLifecycle())
				.subscribe(new Consumer<String>() {
					@Override
					public void accept(String result) {
						if (!TextUtils.isEmpty(result)) {
							finishWithResult(result);
						} else {
							showToast(R.string.device_add_qr_pic_failed);
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) {
						Logger.e(throwable, "onPhotoUriGet-decode-qr-image");
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		captureHelper.onPause();
	}

	@Override
	public boolean onResultCallback(String result) {
		// A null result finishes nothing and returns false; any other text, even empty, is sent
		// back to the caller.
		if (result == null) {
			return false;
		} else {
			finishWithResult(result);
			return true;
		}
	}

	private void finishWithResult(String result) {
		Intent data = new Intent();
		// This extra key must match the one DeviceAddNormalActivity reads in scanQr.
		data.putExtra("EXTRA_ADD_QR_RESULT", result);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		captureHelper.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		captureHelper.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
