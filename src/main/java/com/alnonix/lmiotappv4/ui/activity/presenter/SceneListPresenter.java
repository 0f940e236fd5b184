/*
 * Presenter for the scene list of one host. Delete, run and rename commands go through a SceneApi
 * built from the inherited mqttServer and userId and this hostId. Each command shows a wait dialog
 * and dismisses it on either outcome. A successful delete or rename calls syncScenes, which asks
 * the SceneRepository to sync. listenForScenes subscribes to the repository's completion events
 * and reads once immediately. Each read loads scenes from the local database into the view and
 * then asks the view to subscribe to device states. onDestroy drops API callbacks and cancels
 * repository requests before the base cleanup.
 */
package com.alnonix.lmiotappv4.ui.activity.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.alnonix_mqtt_sdk.api.SceneApi;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.rx_msg.GetScenesComplete;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.SceneRepository;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.ui.activity.scene.SceneListActivity;
import com.alnonix.lmiotappv4.ui.base.BasePresenter;
import com.alnonix.lmiotappv4.util.FeedbackPlayer;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.List;

public class SceneListPresenter extends BasePresenter<SceneListActivity> {

    /**
     * One repository per presenter, owned by it and cancelled in onDestroy.
     */
    private final SceneRepository repository = new SceneRepository();
    /**
     * Holds the last list read from the database; it is set even when no view is attached.
     */
    private List<RecordEntity> scenes;
    private String hostId;
    private final SceneApi sceneApi;

    public SceneListPresenter(Context context, SceneListActivity activity, String hostId) {
        super(context, activity);
        this.hostId = hostId;
        sceneApi = new SceneApi(mqttServer, userId, hostId);
    }

    /**
     * Queries by the host id the SceneApi was built with, on the thread given by
     * ioMainTransformer, and adds the subscription to the inherited disposables.
     */
    private void loadScenesFromDb() {
        disposables.add(Observable.just(sceneApi.getHostId())
                .map(new Function<String, List<RecordEntity>>() {
                    @Override
                    public List<RecordEntity> apply(String hostId) {
                        return AppDatabase.getDatabase().getSceneDao().getScenesByHostId(hostId);
                    }
                })
                .compose(RxUtils.<List<RecordEntity>>ioMainTransformer())
                .subscribe(new Consumer<List<RecordEntity>>() {
                    @Override
                    public void accept(List<RecordEntity> list) {
                        scenes = list;
                        if (view != null) {
                            view.setScenes(scenes);
                        }
                        if (view != null) {
                            // Called after setScenes, so the view already has the list whose
                            // device states it subscribes to.
                            view.subscribeDeviceStates();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable,"getDataFromDb");
                    }
                }));

    }

    public void deleteScene(String sceneId) {
        if (sceneApi == null) {
            return;
        }
        if (view != null) {
            view.showWaitDialog();
        }
        sceneApi.removeScene(sceneId, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int code, String message) {
                if (view != null) {
                    view.dismissLoading();
                }
                // After a delete, the list is refreshed through a server sync, whose completion
                // event reaches loadScenesFromDb if listenForScenes has run.
                syncScenes();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // Keeps the base callback's failure handling before dismissing the dialog.
                super.onFailure(errorCode, message);
                if (view != null) {
                    view.dismissLoading();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (sceneApi != null) {
            // Removes pending API callbacks so replies arriving after destruction run none of this
            // presenter's handlers.
            sceneApi.removeAllCallbacks();
        }
        repository.cancelRequests();
        super.onDestroy();
    }

    public void syncScenes() {
        repository.syncScenes(mqttServer, userId, hostId);
    }

    /**
     * Subscribes first and then reads the cached scenes at once, so the list shows before any sync
     * completes.
     */
    public void listenForScenes() {
        disposables.add(repository.observeScenesComplete()
                .subscribe(new Consumer<GetScenesComplete>() {
                    @Override
                    public void accept(GetScenesComplete message) {
                        loadScenesFromDb();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable,"onCreate-registerGetSceneComplete");
                    }
                }));
        loadScenesFromDb();
    }

    public void executeScene(String sceneId) {
        if (sceneApi == null) {
            return;
        }
        // Passes the application context, which outlives this presenter's own context.
        FeedbackPlayer.getInstance().applyPreferences(context.getApplicationContext());
        if (view != null) {
            view.showWaitDialog();
        }
        sceneApi.controlScene(sceneId, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int code, String message) {
                // Running a scene does not change the list, so no sync follows success.
                if (view != null) {
                    view.dismissLoading();
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
                if (view != null) {
                    view.dismissLoading();
                }
            }
        });
    }

    /**
     * Opens an input dialog prefilled with the current name; the false argument disallows empty
     * input, so the rename request is only sent with some text.
     */
    public void renameScene(final String sceneId, String name) {
        if (sceneApi == null) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.rename);
        builder.input(context.getString(R.string.input_name), name, false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                dialog.dismiss();
                view.showWaitDialog();
                // The name is trimmed before sending, so "  Home " becomes "Home".
                sceneApi.settingSceneName(sceneId, input.toString().trim(), new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String data, int code, String message) {
                        if (view != null) view.dismissLoading();
                        syncScenes();
                        if (view != null) {
                            view.showToast(R.string.rename_success);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        // Unlike the other commands, failure here skips the base handling and
                        // shows its own rename-failure toast.
                        if(view != null){
                            view.dismissLoading();
                            view.showToast(R.string.rename_failure);
                        }
                    }
                });
            }
        });
        builder.negativeText(R.string.cancel);
        // Cancel only closes the dialog; no request is sent.
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.build().show();
    }
}
