/*
 * Shows the current host's scenes in a swipe-to-refresh list and routes user actions to
 * SceneListPresenter. A tap executes a scene. A long press opens a bottom sheet offering rename,
 * edit, show-on-home and delete. The toolbar add item and the edit entry both open
 * SceneAddActivity, and a successful result triggers a resync. The public setScenes and
 * subscribeDeviceStates fill the adapter and stop the refresh spinner. Show-on-home writes a
 * HomeItem to the local database and posts HomeImport on RxBus. The presenter exists only when a
 * host id is present, so several paths check it for null.
 */
package com.alnonix.lmiotappv4.ui.activity.scene;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.bean.rx_msg.HomeImport;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.SceneRepository;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.ui.activity.presenter.SceneListPresenter;
import com.alnonix.lmiotappv4.ui.adapter.SceneListAdapter;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.ui.base.BaseModel;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.alnonix.lmiotappv4.view.DrawableTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class SceneListActivity extends BaseActivity implements BaseModel {

    private SwipeRefreshLayout refreshLayout;
    private SceneListAdapter sceneAdapter;

    private SceneListPresenter scenePresenter;


    /**
     * This only hides the pull-to-refresh spinner when it is showing; the list contents change
     * through setScenes.
     */
    public void subscribeDeviceStates() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_common_add, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        // scenePresenter stays null when initData returned early for a missing host id.
        if (scenePresenter != null) scenePresenter.onDestroy();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_common_add_action_add) {
            // Passing null opens the editor in create mode rather than edit mode.
            openSceneEditor(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The map step builds a home-screen entry from the scene and stores it. countByKey on the
     * scene key decides between update and insert. Success shows a toast and broadcasts
     * HomeImport; failure is only logged.
     */
    @SuppressLint("CheckResult")
    private void showOnHome(final RecordEntity scene) {

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                emitter.onNext(AppDatabase.getDatabase().getHomeItemDao().getCount());
                emitter.onComplete();
            }
        }).compose(bindToLifecycle())
                .map(new Function<Integer, Boolean>() {
                    @Override
                    public Boolean apply(Integer integer) {

                        // Scene fields are placed in HomeItem slots: key as description, online as
                        // title, type as extra and deviceId as label, under the fixed kind 2 and
                        // the current host id.
                        HomeItem homeItem = new HomeItem(2, getHostId());
                        String key = scene.getKey();
                        homeItem.setDescription(key);
                        homeItem.setTitle(scene.getOnline());
                        homeItem.setExtra(scene.getType());
                        homeItem.setLabel(scene.getDeviceId());


                        // update the existing home entry for this scene, otherwise add a new one
                        Integer homeItemCount = AppDatabase.getDatabase().getHomeItemDao().countByKey(key);
                        if (homeItemCount > 0) {
                            AppDatabase.getDatabase().getHomeItemDao().update(homeItem);
                        } else {
                            AppDatabase.getDatabase().getHomeItemDao().insert(homeItem);
                        }
                        // The map returns true after any write that did not throw, so the toast
                        // and the HomeImport post follow every completed update or insert.
                        return true;
                    }
                }).compose(RxUtils.ioMainTransformer())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            showToast(R.string.device_detail_show_home);
                            // HomeImport carries the host id, so RxBus subscribers can tell which
                            // host's home list changed.
                            RxBus.getInstance().post(new HomeImport(getHostId()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Errors from the count or the write end here; they are logged only, with
                        // no toast and no HomeImport post.
                        Logger.e(throwable, "showOnHome");
                    }
                });
    }


    private void showSceneSettings(final RecordEntity scene) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);

        ConstraintLayout rootView =
                (ConstraintLayout) getLayoutInflater().inflate(R.layout.bottom_dialog_scene_settings, null);

        // The sheet title shows the scene type as its text and an icon chosen by
        // ResourceIconUtils.getSceneLogo from the scene's online field.
        DrawableTextView titleTv = rootView.findViewById(R.id.bottom_dialog_scene_settings_title_tv);
        titleTv.setCompoundDrawables(
                ContextCompat.getDrawable(this, ResourceIconUtils.getSceneLogo(scene.getOnline())),
                null, null, null);
        titleTv.setText(scene.getType());

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.bottom_dialog_scene_settings_rename_tv:
                        scenePresenter.renameScene(scene.getKey(), scene.getType());
                        break;
                    case R.id.bottom_dialog_scene_settings_detail_tv:
                        openSceneEditor(scene);
                        break;
                    case R.id.bottom_dialog_scene_settings_home_tv:
                        showOnHome(scene);
                        break;
                    case R.id.bottom_dialog_scene_settings_remove_tv:
                        scenePresenter.deleteScene(scene.getKey());
                        break;
                    // The title is itself a DrawableTextView, so it also gets this listener; its
                    // id falls through to default, and tapping it only closes the sheet.
                    default:
                        break;
                }

                // Dismissal runs after every branch, so the sheet closes whichever entry was
                // tapped.
                dialog.dismiss();
            }
        };

        // every DrawableTextView in the sheet acts as a menu entry
        int childCount = rootView.getChildCount();
        // Only direct children of the root layout are scanned; a DrawableTextView nested inside
        // another group would get no listener.
        for (int i = 0; i < childCount; i++) {
            View childAt = rootView.getChildAt(i);
            if (childAt instanceof DrawableTextView) childAt.setOnClickListener(listener);
        }

        dialog.setContentView(rootView);
        dialog.show();
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        Toolbar toolbar = findView(R.id.activity_scene_list_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();


        refreshLayout = findView(R.id.activity_scene_list_srl);
        // Without a host the presenter is null, so a swipe starts no resync.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (scenePresenter != null) scenePresenter.syncScenes();
            }
        });

        RecyclerView recyclerView = findView(R.id.activity_scene_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);


        sceneAdapter = new SceneListAdapter();
        // The empty view stays up until setScenes delivers a non-empty list, including the no-host
        // case where no presenter exists to supply data.
        sceneAdapter.setEmptyView(R.layout.item_rv_empty, recyclerView);
        sceneAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // BaseQuickAdapter.getItem returns null for a position outside the data range;
                // such a tap is ignored.
                RecordEntity scene = sceneAdapter.getItem(position);
                if (scene == null) return;
                scenePresenter.executeScene(scene.getKey());
            }
        });
        sceneAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                RecordEntity scene = sceneAdapter.getItem(position);
                // Returning true marks the long press as consumed even when no scene was found, so
                // no ordinary click fires afterwards.
                if (scene == null) return true;
                showSceneSettings(scene);
                return true;
            }
        });

        recyclerView.setAdapter(sceneAdapter);


        // Without a host id, a toast is shown and no presenter is created; the list keeps its
        // empty view and the null-checked refresh and editor-result paths do nothing.
        if (TextUtils.isEmpty(getHostId())) {
            showToast(R.string.no_host);
            return;
        }

        scenePresenter = new SceneListPresenter(this, this, getHostId());
        scenePresenter.listenForScenes();
    }


    public void setScenes(List<RecordEntity> scenes) {
        // setNewData replaces the whole list rather than appending to it.
        sceneAdapter.setNewData(scenes);
    }


    // a null scene opens the editor for a new scene, otherwise the given scene is edited
    private void openSceneEditor(RecordEntity scene) {
        // Create mode passes 1 with no scene; edit mode passes 2 with the record converted by
        // SceneRepository.toScene. A successful result resyncs the list through the presenter,
        // while a failed or cancelled result is ignored.
        com.github.florent37.inlineactivityresult.InlineActivityResult.startForResult(
                this,
                scene == null ?
                        SceneAddActivity.createIntent(this, 1, null)
                        : SceneAddActivity.createIntent(this, 2, SceneRepository.toScene(scene)),
                new com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener() {
                    @Override
                    public void onFailed(com.github.florent37.inlineactivityresult.Result result) { }

                    @Override
                    public void onSuccess(com.github.florent37.inlineactivityresult.Result result) {
                        if (scenePresenter != null) scenePresenter.syncScenes();
                    }
                }
        );
    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_list;
    }
}
