/*
 * Lists camera recordings in one of two modes, chosen by the launch flag. Local mode scans a cache
 * directory for files whose names start with the camera id. Remote mode asks the native layer for
 * pages of 20 entries and collects the replies through a BridgeService listener, one entry per
 * callback, into the shared recordFiles list. An entry whose isEnd is 1 posts work to the main
 * thread. That work either replaces the adapter data during a pull-to-refresh or appends only the
 * entries the adapter lacks, then advances pageIndex. A refresh resets pageIndex and clears the
 * list before the next request, and onDestroy unregisters the listener.
 */
package com.taltatro.camerasdk.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.camerasdk.R;
import com.taltatro.camerasdk.BridgeService;
import com.taltatro.camerasdk.CameraSdk;
import com.taltatro.camerasdk.bean.RecordFile;
import com.taltatro.camerasdk.util.CameraCacheUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vstc2.nativecaller.NativeCaller;

/**
 * 录像文件列表
 * 会区分本地和远程
 */
public class CameraRecordActivity extends CameraBaseActivity {

    /**
     * Set from the launch intent and used to filter listener callbacks, local file names and
     * native requests.
     */
    private String cameraId;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<RecordFile, BaseViewHolder> adapter;
    /**
     * Page number sent with the next remote request; it grows by one for each completed batch and
     * is reset to 0 on refresh.
     */
    private int pageIndex = 0;
    /**
     * Shared accumulator. The callback fills it, refresh clears it, and the adapter is handed
     * copies of it.
     */
    private final List<RecordFile> recordFiles = new ArrayList<>();
    /**
     * Called from whatever thread BridgeService uses, so list access is synchronized and adapter
     * work is posted to the main thread.
     */
    private final BridgeService.RecordFileListener playBackListener = new BridgeService.RecordFileListener() {

        @Override
        public void onRecordFile(String cameraId, String fileName, int fileSize, int time, int type, int channel, int position, int isEnd) {
            // Entries reported for any other camera are ignored.
            if (!TextUtils.equals(CameraRecordActivity.this.cameraId, cameraId)) {
                return;
            }
            synchronized (CameraRecordActivity.this.recordFiles) {
                // Remote entries have no local path, hence the empty string.
                CameraRecordActivity.this.recordFiles.add(new RecordFile(fileName, "", fileSize));
            }
            // Only the entry with isEnd equal to 1 triggers UI work; earlier entries of the batch
            // just accumulate.
            if (isEnd == 1) {
                //最后一个
                CameraSdk.getInstance().getAppExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<RecordFile> page;
                        synchronized (recordFiles) {
                            // The list is copied under the lock, so the UI works on a snapshot
                            // while later callbacks may keep adding to the list.
                            page = new ArrayList<>(recordFiles);
                        }
                        // The refreshing state decides the branch. A pull-to-refresh replaces the
                        // whole list, and anything else appends, including the first load because
                        // the layout is not refreshing then.
                        if (CameraRecordActivity.this.refreshLayout != null && CameraRecordActivity.this.refreshLayout.isRefreshing()) {
                            //刷新状态
                            CameraRecordActivity.this.adapter.setNewData(page);
                            CameraRecordActivity.this.adapter.disableLoadMoreIfNotFullPage(CameraRecordActivity.this.recyclerView);
                            CameraRecordActivity.this.refreshLayout.setRefreshing(false);
                        } else {
                            //加载更多
                            CameraRecordActivity.this.adapter.loadMoreComplete();
                            // Appends only the tail the adapter does not show yet. For example,
                            // with 20 rows shown and 40 accumulated, entries 20 to 39 are added.
                            // On the first load the adapter is empty, so the whole snapshot is
                            // added.
                            CameraRecordActivity.this.adapter.addData(page.subList(CameraRecordActivity.this.adapter.getData().size(), page.size()));
                        }
                        pageIndex++;
                    }
                });
                // This is a separate main-thread task queued after the one above, so it runs after
                // that batch has been applied.
                CameraSdk.getInstance().getAppExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Compares the accumulated count with the callback's time argument and
                        // turns load-more off once the count reaches it.
                        if (recordFiles.size() >= time) {
                            //加载完了
                            CameraRecordActivity.this.adapter.setEnableLoadMore(false);
                        }
                    }
                });
            }
        }
    };

    /**
     * A flag of 1 opens local mode and 2 opens remote mode; any other value leaves an empty list
     * with no mode set up.
     */
    public static void start(@NonNull Context context, @NonNull String cameraId, int flag) {
        Intent intent = new Intent(context, CameraRecordActivity.class);
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.camera_activity_remote_record;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        cameraId = intent.getStringExtra("cameraId");
        // A missing flag falls back to local mode.
        int flag = intent.getIntExtra("flag", 1);
        setSupportActionBar((Toolbar) findView(R.id.camera_remote_record_toolbar));
        setupActionBar();
        refreshLayout = (SwipeRefreshLayout) findView(R.id.camera_remote_record_srl);
        recyclerView = (RecyclerView) findView(R.id.camera_remote_record_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Rows show the file name, and the icon depends on whether the part before the first dot
        // ends in "010". For example, "abc010.mp4" gets the first icon. Entries with an empty name
        // are left unbound.
        adapter = new BaseQuickAdapter<RecordFile, BaseViewHolder>(R.layout.camera_item_rv_remote_record) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, RecordFile item) {
                if (TextUtils.isEmpty(item.fileName)) {
                    return;
                }
                String baseName = item.fileName.split("\\.")[0];
                if (baseName.endsWith("010")) {
                    helper.setImageResource(R.id.camera_item_rv_remote_record_logo_iv, R.drawable.camera_ic_video_remote_record_move);
                } else {
                    helper.setImageResource(R.id.camera_item_rv_remote_record_logo_iv, R.drawable.camera_ic_video_remote_record);
                }
                helper.setText(R.id.camera_item_rv_remote_record_title_tv, item.fileName);
            }
        };
        recyclerView.setAdapter(adapter);
        // Defers mode setup to a later message on the UI thread, so it runs after initViews has
        // returned.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                setupMode(flag);
            }
        });
    }

    private void setupMode(int flag) {
        if (flag == 1) {
            //本地
            setTitle("本地录像文件");
            // Pull-to-refresh is off here because the local list is read from disk once.
            refreshLayout.setEnabled(false);
            recyclerView.setHasFixedSize(true);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    RecordFile recordFile = CameraRecordActivity.this.adapter.getItem(position);
                    if (recordFile == null) {
                        return;
                    }
                    // Shares the file through the app's FileProvider authority; the read grant
                    // added below lets the external player open the URI.
                    Uri uri = FileProvider.getUriForFile(CameraRecordActivity.this, getString(R.string.fileprovider_authorities), new File(recordFile.filePath));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/mp4");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Checks for a handler first, so a phone with no video player gets a toast
                    // instead of a failing startActivity.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        showToast("当前手机没有默认的视频播放器");
                    }
                }
            });
            loadLocalRecordFiles();
        } else if (flag == 2) {
            //远程
            setTitle("远程录像文件");
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reset before the request so the first page is fetched again, and the
                    // callback's refresh branch replaces the list with fresh entries only.
                    pageIndex = 0;
                    synchronized (recordFiles) {
                        recordFiles.clear();
                    }
                    loadRemoteRecordFiles();
                }
            });
            // Load-more is switched off before its listener is attached.
            adapter.setEnableLoadMore(false);
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadRemoteRecordFiles();
                }
            }, recyclerView);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    RecordFile recordFile = CameraRecordActivity.this.adapter.getItem(position);
                    if (recordFile == null) {
                        return;
                    }
                    // Remote rows carry no path, so playback is started from the file name and the
                    // reported size.
                    CameraRemotePlayActivity.start(CameraRecordActivity.this, cameraId, recordFile.fileName, recordFile.size);
                }
            });
            //设置回调
            BridgeService.setPlayBackTFInterface(playBackListener);
            //开始加载
            loadRemoteRecordFiles();
        }
    }

    /**
     * Requests page pageIndex with a page size of 20. The entries come back through
     * playBackListener, not as a return value.
     */
    private void loadRemoteRecordFiles() {
        NativeCaller.PPPPGetSDCardRecordFileList(cameraId, pageIndex, 20);
    }

    private void loadLocalRecordFiles() {
        // Local recordings are read from a "vst_camera" subfolder of the movies cache directory;
        // nothing is shown if it is missing or not a directory.
        String path = CameraCacheUtils.getDiskFileCacheDir(this, Environment.DIRECTORY_MOVIES)
                + "/vst_camera";
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    String name = file.getName();
                    // Keeps only the files whose names begin with the camera id.
                    return name.startsWith(cameraId);
                }
            });
            List<RecordFile> recordFiles = new ArrayList<>();
            for (File value : files) {
                // Local entries carry the absolute path the player needs, and their size is
                // recorded as 0.
                recordFiles.add(new RecordFile(value.getName(), value.getAbsolutePath(), 0));
            }
            // Reverses the order that listFiles returned before display.
            Collections.reverse(recordFiles);
            adapter.setNewData(recordFiles);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter and clearing the listener stop further updates reaching this
        // screen once it is destroyed.
        recyclerView.setAdapter(null);
        BridgeService.setPlayBackTFInterface(null);
        super.onDestroy();
    }
}
