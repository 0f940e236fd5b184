/*
 * Lists camera recordings in one of two modes chosen by the launch flag. Local mode scans a movies
 * cache folder for files whose names begin with the camera id and opens one in an external video
 * player. Remote mode asks the camera for its SD-card recording list 20 entries at a time and
 * opens a chosen entry in CameraRemotePlayActivity. Remote entries arrive one by one through a
 * BridgeService callback, are buffered in recordFiles on the main thread, and reach the adapter as
 * one page when the camera marks the last entry. pageIndex, recordFiles and the adapter are shared
 * by that callback, pull-to-refresh and load-more.
 */
package com.alnonix.lmiotcamerasdk.ui;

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
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.lmiotcamerasdk.BridgeService;
import com.alnonix.lmiotcamerasdk.R;
import com.alnonix.lmiotcamerasdk.AppExecutors;
import com.alnonix.lmiotcamerasdk.bean.RecordFile;
import com.alnonix.lmiotcamerasdk.util.CameraCacheUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vstc2.nativecaller.NativeCaller;

public class CameraRecordActivity extends CameraBaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<RecordFile, BaseViewHolder> adapter;

    private String cameraId;
    /**
     * Page number sent with the next remote request; it starts at 0, is reset to 0 on refresh and
     * goes up by one each time a page is flushed to the adapter.
     */
    private int pageIndex = 0;

    /**
     * Holds the entries of the remote page now arriving; it is only touched from main-thread
     * runnables and is emptied when the page is flushed or a refresh begins.
     */
    private List<RecordFile> recordFiles = new ArrayList<>();
    /**
     * Called by BridgeService once per remote file entry; every change to shared state is posted
     * to the main thread rather than made here.
     */
    private BridgeService.PlayBackTFInterface playBackListener = new BridgeService.PlayBackTFInterface() {
        @Override
        public void onRecordFileList(String did, String fileName, int fileSize, int offSet, int fileType, int extStatus, int enableOnlyIFrame, int isLast) {
            // Entries are buffered on the main thread until their page completes. Remote
            // entries have no local path; their size is kept for playback.
            final RecordFile recordFile = new RecordFile(fileName, "", fileSize);
            AppExecutors.getInstance().getExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    recordFiles.add(recordFile);
                }
            });
            // isLast == 1 marks the final entry of a page; the flush is posted after the add
            // above, so in a serial main-thread queue the last entry is already buffered when the
            // page is copied.
            if (isLast == 1) {
                AppExecutors.getInstance().getExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Copies before clearing so the adapter keeps its own list while the
                        // buffer is reused for the next page.
                        List<RecordFile> page = new ArrayList<>(recordFiles);
                        recordFiles.clear();
                        // A running pull-to-refresh means this is page 0 and replaces the list;
                        // otherwise the page came from load-more, so the spinner is ended and the
                        // entries are appended.
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            adapter.setNewData(page);
                            adapter.disableLoadMoreIfNotFullPage(recyclerView);
                            refreshLayout.setRefreshing(false);
                        } else {
                            adapter.loadMoreComplete();
                            adapter.addData(page);
                        }
                        pageIndex++;
                    }
                });
                AppExecutors.getInstance().getExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // offSet is compared as the total number of remote files: with offSet 45,
                        // pages of 20 bring the list to 20, 40 and then 45 entries, and load-more
                        // is switched off after the third page.
                        if (adapter.getData().size() >= offSet) {
                            adapter.setEnableLoadMore(false);
                        }
                    }
                });
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.camera_activity_remote_record;
    }

    @Override
    protected void setupView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        cameraId = intent.getStringExtra("cameraId");
        // Flag 1 selects local files and 2 remote ones; a missing extra means local, and any other
        // value sets up neither mode.
        final int type = intent.getIntExtra("flag", 1);

        setSupportActionBar((Toolbar) findView(R.id.camera_remote_record_toolbar));
        setupActionBar();

        refreshLayout = (SwipeRefreshLayout) findView(R.id.camera_remote_record_srl);
        recyclerView = (RecyclerView) findView(R.id.camera_remote_record_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new BaseQuickAdapter<RecordFile, BaseViewHolder>(R.layout.camera_item_rv_remote_record) {

            @Override
            protected void convert(BaseViewHolder helper, RecordFile item) {
                helper.setText(R.id.camera_item_rv_remote_record_title_tv, item.fileName);
            }
        };
        recyclerView.setAdapter(adapter);

        // applyMode is posted to the decor view, so it runs after setupView returns with every
        // view already found and the adapter attached.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                applyMode(type);
            }
        });
    }

    @Override
    protected void onDestroy() {
        recyclerView.setAdapter(null);
        // Clearing the callback stops later list entries from reaching this destroyed activity.
        BridgeService.setPlayBackTFInterface(null);
        super.onDestroy();
    }

    private void loadLocalFiles() {
        // A missing folder, or a path that is not a directory, leaves the list empty.
        String cacheDir = CameraCacheUtils.getDiskFileCacheDir(this, Environment.DIRECTORY_MOVIES) + "/vst_camera";
        File file = new File(cacheDir);
        if (!file.exists() || !file.isDirectory()) return;
        File[] files = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Only files whose names start with this camera's id are listed.
                return pathname.getName().startsWith(cameraId);
            }
        });
        List<RecordFile> recordFiles = new ArrayList<>();
        for (File f : files) {
            // Local entries carry size 0 because only their path is needed to open them.
            RecordFile r = new RecordFile(f.getName(), f.getAbsolutePath(), 0);
            recordFiles.add(r);
        }
        // Reverses the order that listFiles returned before showing the list.
        Collections.reverse(recordFiles);
        adapter.setNewData(recordFiles);
    }

    private void requestRemoteFiles() {
        // Asks for page pageIndex with 20 entries; the reply comes back through playBackListener.
        NativeCaller.PPPPGetSDCardRecordFileList(cameraId, pageIndex, 20);
    }

    private void applyMode(int type) {
        if (type == 1) {
            setTitle("本地录像文件");
            refreshLayout.setEnabled(false);
            recyclerView.setHasFixedSize(true);
            // Local mode has no paging or refresh: the whole folder is loaded at once.
            adapter.setEnableLoadMore(false);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    RecordFile recordFile = (RecordFile) CameraRecordActivity.this.adapter.getItem(position);
                    if (recordFile == null) return;

                    // FileProvider turns the private file into a content URI, and the read grant
                    // lets the external player open it; when no activity can handle the intent, a
                    // toast is shown instead of calling startActivity.
                    Uri uri = FileProvider.getUriForFile(CameraRecordActivity.this, getString(R.string.fileprovider_authorities), new File(recordFile.filePath));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/mp4");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        showToast("当前手机没有默认的视频播放器");
                    }
                }
            });

            loadLocalFiles();
        } else if (type == 2) {
            setTitle("远程录像文件");
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh restarts at page 0 and drops any half-received page, so the next
                    // flush replaces the list.
                    pageIndex = 0;
                    recordFiles.clear();
                    requestRemoteFiles();
                }
            });
            adapter.setEnableLoadMore(false);
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    NativeCaller.PPPPGetSDCardRecordFileList(cameraId, pageIndex, 20);
                }
            }, recyclerView);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    RecordFile recordFile = (RecordFile) CameraRecordActivity.this.adapter.getItem(position);
                    if (recordFile == null) return;

                    // Passes the remote file's name and size to the player screen.
                    CameraRemotePlayActivity.start(CameraRecordActivity.this, cameraId, recordFile.fileName, recordFile.size);
                }
            });

            // The listener is registered before the first request so the first page's entries are
            // caught.
            BridgeService.setPlayBackTFInterface(playBackListener);
            requestRemoteFiles();
        }
    }

    public static void start(@NonNull Context context, @NonNull String cameraId, int flag) {
        Intent intent = new Intent(context, CameraRecordActivity.class);
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }
}
