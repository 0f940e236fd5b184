/*
 * Shows one picture, whose file path comes from the launching intent, in a zoomable PhotoView,
 * decoded and downsampled to about the screen size.
 */
package com.taltatro.camerasdk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.alnonix.camerasdk.R;
import com.taltatro.camerasdk.util.CameraDensityUtils;

/**
 * 照片查看
 */

public class CameraLocalPictureViewActivity extends CameraBaseActivity {

	public static void start(@NonNull Context context, @NonNull String picturePath) {
		Intent intent = new Intent(context, CameraLocalPictureViewActivity.class);
		intent.putExtra("picturePath", picturePath);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.camera_activity_local_picture_view;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.camera_local_picture_view_toolbar);
		setSupportActionBar(toolbar);
		setupActionBar();

		PhotoView imageView = (PhotoView) findViewById(R.id.camera_local_picture_view_iv);
		loadImage(imageView, getIntent().getStringExtra("picturePath"));
	}

	private void loadImage(ImageView imageView, String picPath) {
		int targetW = CameraDensityUtils.getScreenWidth();
		int targetH = CameraDensityUtils.getScreenHeight();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picPath, options);

		int photoW = options.outWidth;
		int photoH = options.outHeight;
		// The same two-pass decode as the grid, but sized to the whole screen. A 4000x3000 photo
		// on a 1080x2160 screen gives min(3, 1) = 1 and decodes at full resolution; keeping the
		// smaller ratio keeps both sides at least as large as the screen.
		int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

		options.inJustDecodeBounds = false;
		options.inSampleSize = scaleFactor;
		options.inPurgeable = true;

		Bitmap bmp = BitmapFactory.decodeFile(picPath, options);
		imageView.setImageBitmap(bmp);
	}
}
