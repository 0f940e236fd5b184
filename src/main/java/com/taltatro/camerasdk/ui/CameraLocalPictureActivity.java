/*
 * Lists the image files saved on disk for one camera in a two-column grid and opens the
 * full-screen viewer when one is tapped. initViews reads the camera id, builds the grid and
 * adapter, then calls loadLocalPictures, which keeps only files whose names start with that id.
 * Each cell decodes its image with loadImage, downsampled to roughly the size of one cell.
 */
package com.taltatro.camerasdk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.camerasdk.R;
import com.taltatro.camerasdk.bean.RecordFile;
import com.taltatro.camerasdk.util.CameraCacheUtils;
import com.taltatro.camerasdk.util.CameraDensityUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地图片
 */

public class CameraLocalPictureActivity extends CameraBaseActivity {

	private RecyclerView recyclerView;
	private BaseQuickAdapter<RecordFile, BaseViewHolder> adapter;

	private String cameraId;

	/**
	 * 加载本地图片
	 */
	private void loadLocalPictures() {
        // Pictures are read from a vst_camera folder under the app's disk cache directory for
        // pictures; if that folder is absent the grid simply stays empty.
        String cachePath = CameraCacheUtils.getDiskFileCacheDir(this, Environment.DIRECTORY_PICTURES);
		String imgPath = cachePath + "/vst_camera";
		File imgFolder = new File(imgPath);
		if (!imgFolder.exists() || !imgFolder.isDirectory()) {
			return;
		}

		// The folder can hold files for several cameras, so names are matched by the camera id
		// prefix.
		File[] files = imgFolder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().startsWith(cameraId);
			}
		});
		List<RecordFile> fileList = new ArrayList<>();
		for (File file : files) {
			RecordFile recordFile = new RecordFile(file.getName(), file.getAbsolutePath(), 0);
			fileList.add(recordFile);
		}
		// Reverses whatever order listFiles returned before handing the list to the adapter, which
		// replaces any earlier data.
		Collections.reverse(fileList);
		adapter.setNewData(fileList);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.camera_activity_local_picture;
	}

	@Override
	protected void onDestroy() {
		recyclerView.setAdapter(null);
		super.onDestroy();
	}

	/**
	 * 开始
	 *
	 * @param context  上下文
	 * @param cameraId 摄像机
	 */
	public static void start(@NonNull Context context, @NonNull String cameraId) {
		Intent intent = new Intent(context, CameraLocalPictureActivity.class);
		intent.putExtra("cameraId", cameraId);
		context.startActivity(intent);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		Intent intent = getIntent();
		cameraId = intent.getStringExtra("cameraId");

		Toolbar toolbar = findView(R.id.camera_local_picture_toolbar);
		setSupportActionBar(toolbar);
		setupActionBar();

		recyclerView = findView(R.id.camera_local_picture_rv);
		recyclerView.setLayoutManager(new GridLayoutManager(CameraLocalPictureActivity.this, 2));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setHasFixedSize(true);

		adapter = new BaseQuickAdapter<RecordFile, BaseViewHolder>(R.layout.camera_item_rv_picture) {
			@Override
			protected void convert(BaseViewHolder helper, RecordFile item) {
				loadImage((ImageView) helper.getView(R.id.camera_item_rv_picture_iv), item.filePath);
			}
		};
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// Reads from the activity's adapter field; getItem gives null for a position that
				// is out of range, and such a tap is ignored.
				RecordFile file = CameraLocalPictureActivity.this.adapter.getItem(position);
				if (file == null) {
					return;
				}
				CameraLocalPictureViewActivity.start(CameraLocalPictureActivity.this, file.filePath);
			}
		});
		recyclerView.setAdapter(adapter);
		loadLocalPictures();
	}

	private void loadImage(ImageView imageView, String picPath) {
		// The target is one grid cell: half the screen width by 120dp, which is 360px at a density
		// of 3.
		int targetW = CameraDensityUtils.getScreenWidth() / 2;
		int targetH = CameraDensityUtils.dp2px(120f);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass decodes bounds only, filling outWidth and outHeight without allocating
		// pixels.
		BitmapFactory.decodeFile(picPath, options);

		int photoW = options.outWidth;
		int photoH = options.outHeight;
		// Integer ratios, and the smaller one is kept so neither side drops below the cell. A
		// 1920x1080 photo on a 1080px-wide screen at density 3 gives min(1920/540, 1080/360) = 3,
		// and BitmapFactory rounds inSampleSize down to a power of two, so it decodes at 2. A
		// photo smaller than the cell gives 0 and decodes at full size.
		int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

		options.inJustDecodeBounds = false;
		options.inSampleSize = scaleFactor;
		options.inPurgeable = true;

		Bitmap bmp = BitmapFactory.decodeFile(picPath, options);
		imageView.setImageBitmap(bmp);
	}
}
