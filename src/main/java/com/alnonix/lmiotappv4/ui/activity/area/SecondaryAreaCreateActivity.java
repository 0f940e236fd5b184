/*
 * Creates a new secondary area under a floor, or edits or deletes an existing one, and returns the
 * outcome to the caller as an activity result. initData reads the mode and area id from the intent
 * and wires the views, then loadFloors queries the root areas; only once they arrive does
 * bindAreaData fill the form, with defaults in create mode or intent extras in edit mode. The
 * icon, floor and background pickers keep their choices in view tags and in bgFilePath. Saving
 * validates those choices, stores or clears the background path preference under the area id, and
 * publishes the area through AreaApi. Deleting goes through a lazily built AreaManager, and both
 * helpers are released in onDestroy.
 */
package com.alnonix.lmiotappv4.ui.activity.area;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.florent37.inlineactivityresult.InlineActivityResult;
import com.github.florent37.inlineactivityresult.Result;
import com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.AreaApi;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaCreatePublish;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.AreaManager;
import com.alnonix.lmiotappv4.db.entity.DeviceState2;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.AppConfigUtils;
import com.alnonix.lmiotappv4.util.DateUtils;
import com.alnonix.lmiotappv4.util.ImagePicker;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.alnonix.lmiotappv4.view.DrawableTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SecondaryAreaCreateActivity extends BaseActivity implements View.OnClickListener, ImagePicker.PickResultListener {

    /**
     * 0 means create and 1 means edit; the flag defaults to 0 when the extra is missing, and any
     * other value saves with an empty id.
     */
    private int mode;
    private EditText nameEt;
    private ImageView iconIv;
    private DrawableTextView floorTv;
    private ImageView bgShowIv;
    private Button removeBtn;

    /**
     * An empty string means no custom background. setIconCode resets it to "", onResult sets it to
     * a picked file, and on save it decides whether the preference is written or removed.
     */
    private String bgFilePath;
    private AreaApi areaApi;
    private String areaId;
    /**
     * Stays null until loadFloors delivers, so the floor picker does nothing before then.
     */
    private List<DeviceState2> floors;
    /**
     * Built only on the first confirmed delete and reused afterwards, for example on a retry after
     * a failure.
     */
    private AreaManager areaDeleter;

    /**
     * The extra keys must match those read in initData and bindAreaData; areaImage is stored under
     * "iconCode" and read back as the icon code.
     */
    public static Intent createIntent(@NonNull Context context,
                                      int flag,
                                      @NonNull String areaId,
                                      @NonNull String areaPid,
                                      @NonNull String areaName,
                                      @NonNull String areaImage) {
        Intent intent = new Intent(context, SecondaryAreaCreateActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("areaId", areaId);
        intent.putExtra("parentId", areaPid);
        intent.putExtra("areaName", areaName);
        intent.putExtra("iconCode", areaImage);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_area_create;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Built first because both saving and onDestroy rely on it.
        areaApi = new AreaApi(getMqttServer(), getUserIdHash(), getHostId());
        Intent intent = getIntent();
        mode = intent.getIntExtra("flag", 0);
        areaId = intent.getStringExtra("areaId");
        Toolbar toolbar = (Toolbar) findView(R.id.activity_area_create_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        nameEt = (EditText) findView(R.id.activity_area_create_name_et);
        iconIv = (ImageView) findView(R.id.activity_area_create_icon_iv);
        floorTv = (DrawableTextView) findView(R.id.activity_area_create_floor_tv);
        Button bgCaptureBtn = (Button) findView(R.id.activity_area_create_bg_capture_btn);
        Button bgGalleryBtn = (Button) findView(R.id.activity_area_create_bg_gallery_btn);
        bgShowIv = (ImageView) findView(R.id.activity_area_create_bg_show_iv);
        removeBtn = (Button) findView(R.id.activity_area_create_remove_btn);

        iconIv.setOnClickListener(this);
        floorTv.setOnClickListener(this);
        bgCaptureBtn.setOnClickListener(this);
        bgGalleryBtn.setOnClickListener(this);
        removeBtn.setOnClickListener(this);

        // equals is called on the returned mark, so getHostMark must not return null here.
        if (AppConfigUtils.getHostMark(this).equals("taltatro")) {
            hideBgViews();
        }

        // Called last because its callback binds the form, which needs every view found above.
        loadFloors();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.area_create, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.area_create_action_save) {
            // Validates the form and publishes it; the event is consumed.
            subscribeDeviceStates();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_area_create_icon_iv:
                openIconPicker();
                break;
            case R.id.activity_area_create_floor_tv:
                showFloorPicker();
                break;
            case R.id.activity_area_create_bg_capture_btn:
                // The chosen image comes back through onActivityResult and then onResult.
                ImagePicker.requestCameraPermission(this);
                break;
            case R.id.activity_area_create_bg_gallery_btn:
                ImagePicker.requestGalleryPermission(this);
                break;
            case R.id.activity_area_create_remove_btn:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, and ImagePicker reports a picked image back through onResult
        // on this listener.
        ImagePicker.handleActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    protected void onDestroy() {
        if (areaApi != null) {
            areaApi.removeAllCallbacks();
        }

        // Stays null unless a deletion was confirmed.
        if (areaDeleter != null) {
            areaDeleter.release();
        }
        super.onDestroy();
    }

    @SuppressLint("CheckResult")
    private void loadFloors() {
        // The query sits inside the emitter, so it runs when subscribed, on whatever scheduler
        // RxUtils.schedulersTransformer applies, rather than at call time.
        Observable.create((ObservableOnSubscribe<List<DeviceState2>>) emitter -> {
            emitter.onNext(AppDatabase.getInstance().areaDao().findRootAreas(getHostId()));
            emitter.onComplete();
        }).compose(bindToLifecycle())
                .compose(RxUtils.schedulersTransformer())
                .subscribe(deviceStates -> {
                    // bindAreaData runs only after floors is set. On error the failure is only
                    // logged and the form is never bound, so create mode gets no default icon.
                    floors = deviceStates;
                    bindAreaData();
                }, throwable -> Logger.d(throwable, "getPrimaryAreaData"));
    }

    private void openIconPicker() {
        Intent intent = new Intent(this, SecondaryAreaIconSelectActivity.class);
        new InlineActivityResult(this).startForResult(intent, new ActivityResultListener() {
            @Override
            public void onSuccess(Result activityResult) {
                Intent data = activityResult.getData();
                // With no data the current icon is kept; onFailed is empty, so a cancelled picker
                // changes nothing.
                if (data == null) return;
                String iconCode = data.getStringExtra("iconCode");
                SecondaryAreaCreateActivity.this.setIconCode(iconCode);
            }

            @Override
            public void onFailed(Result activityResult) {

            }
        });
    }

    /**
     * Changing the icon also resets the background to that icon's default and drops any picked
     * background, and in create mode it overwrites whatever name was typed.
     */
    private void setIconCode(String iconCode) {
        // 如果是新建 需要设置默认名字
        if (mode == 0) {
            nameEt.setText(ResourceIconUtils.getAreaNameRes(iconCode));
            nameEt.setSelection(nameEt.getText().toString().length());
        }
        iconIv.setImageResource(ResourceIconUtils.getAreaIcon(iconCode));
        // The tag holds the icon code that saving reads back.
        iconIv.setTag(iconCode);
        bgShowIv.setImageResource(ResourceIconUtils.getAreaBackground(this, iconCode));
        // With an empty path, saving removes the stored background key.
        bgFilePath = "";
    }

    @Override
    public void onResult(int requestCode, Uri uri) {
        if (uri == null) return;
        // The resolved file path is kept for the preference, while the image is displayed straight
        // from the uri.
        bgFilePath = ImagePicker.getRealPathFromUri(this, uri);
        Glide.with(this)
                .load(uri)
                .into(bgShowIv);
    }

    private void showFloorPicker() {
        if (floors == null || floors.isEmpty()) return;
        List<String> floorNames = new ArrayList<>();
        for (DeviceState2 floor : floors) {
            floorNames.add(floor.getValue());
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.area_create_floor_select);
        builder.items(floorNames);
        // -1 preselects no item; returning true accepts the choice.
        builder.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence charSequence) {
                DeviceState2 floor = floors.get(which);
                floorTv.setText(floor.getValue());
                // The tag carries the floor's name, which is saved as parentId, while the text
                // shows its value.
                floorTv.setTag(floor.getName());
                return true;
            }
        });
        builder.negativeText(R.string.cancel);
        builder.build().show();
    }

    private void bindAreaData() {
        if (mode == 0) {
            removeBtn.setVisibility(View.GONE);
            // Icon code "0" fills the default name, icon and background in one call.
            setIconCode("0");
            return;
        }

        setTitle(getString(R.string.area_edit));
        removeBtn.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        String parentId = intent.getStringExtra("parentId");
        String areaName = intent.getStringExtra("areaName");
        String iconCode = intent.getStringExtra("iconCode");
        // 设置楼层
        if (floors != null && !floors.isEmpty()) {
            for (DeviceState2 floor : floors) {
                if (TextUtils.equals(floor.getName(), parentId)) {
                    floorTv.setText(floor.getValue());
                    floorTv.setTag(parentId);
                }
            }
        }
        // 设置图标
        setIconCode(iconCode);
        // 设置名字
        nameEt.setText(areaName);
        nameEt.setSelection(areaName.length());
        // 设置背景
        String key = "SECONDARY_AREA_BG_FILE_PATH_PREFIX_" + areaId;
        String path = PreferenceUtils.getString(key, "");
        if (!TextUtils.isEmpty(path)) {
            // Restored so that saving without a new pick keeps the preference instead of removing
            // it.
            bgFilePath = path;
            // The placeholder is the default background setIconCode just set, and the same default
            // is shown if the file fails to load.
            Glide.with(this)
                    .load(path)
                    .apply(((RequestOptions) new RequestOptions()
                            .placeholder(bgShowIv.getDrawable())
                            .centerCrop()
                            .skipMemoryCache(false)
                            .error(ResourceIconUtils.getAreaBackground(this, iconCode)))
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(bgShowIv);
        }
    }

    /**
     * Only the views are hidden. Saving still writes or removes the background preference key for the area.
     */
    private void hideBgViews() {
        findViewById(R.id.activity_area_create_bg_title).setVisibility(View.GONE);
        findViewById(R.id.activity_area_create_bg_btn_layout).setVisibility(View.GONE);
        findViewById(R.id.activity_area_create_bg_show_iv).setVisibility(View.GONE);
    }

    private void showDeleteDialog() {
        // Returns silently without an area id; in create mode the button is hidden anyway.
        if (TextUtils.isEmpty(areaId)) return;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notice);
        builder.content(getString(R.string.delete_content, nameEt.getText().toString()));
        builder.positiveText(R.string.delete);
        builder.onPositive((MaterialDialog dialog, DialogAction which) -> {
            showWaitDialog();
            if (areaDeleter == null) {
                areaDeleter = new AreaManager(getMqttServer(), getUserIdHash(), getHostId());
            }
            areaDeleter.removeSecondaryArea(areaId, new ErrorToastCallback<String>() {
                @Override
                public void onSuccess(String s, int code, String message) {
                    SecondaryAreaCreateActivity.this.dismissLoading();
                    SecondaryAreaCreateActivity.this.showToast(R.string.delete_success);
                    Intent intent = new Intent();
                    // isDelete lets the caller tell a deletion from a save, whose result carries
                    // areaName and iconCode instead.
                    intent.putExtra("isDelete", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onFailure(int code, String message) {
                    super.onFailure(code, message);
                    // Only the wait dialog is closed, so the activity stays open and the user can
                    // try again.
                    SecondaryAreaCreateActivity.this.dismissLoading();
                }
            });
        });
        builder.negativeText(R.string.cancel);
        builder.onNegative((MaterialDialog dialog, DialogAction which) -> dialog.dismiss());
        builder.build().show();
    }

    private void subscribeDeviceStates() {
        // The tag is null until a floor is chosen, and TextUtils.isEmpty treats null as empty.
        String floorId = (String) floorTv.getTag();
        final String areaName = nameEt.getText().toString().trim();
        final String iconCode = (String) iconIv.getTag();

        // Checks run in the order name, icon, floor, and only the first failure is toasted.
        if (TextUtils.isEmpty(areaName)) {
            showToast(R.string.area_create_name_empty);
            return;
        }
        if (TextUtils.isEmpty(iconCode)) {
            showToast(R.string.area_create_icon_empty);
            return;
        }
        if (TextUtils.isEmpty(floorId)) {
            showToast(R.string.area_create_floor_empty);
            return;
        }

        String id;
        switch (mode) {
            case 0:
                // A random UUID without dashes, for example 123e4567-e89b-12d3-a456-426614174000
                // becomes 123e4567e89b12d3a456426614174000, 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
                break;
            case 1:
                // Reads the same extra that initData stored in areaId.
                id = getIntent().getStringExtra("areaId");
                if (TextUtils.isEmpty(id)) {
                    showToast(R.string.un_know_error);
                    return;
                }
                break;
            default:
                // With an empty id the preference key is just the prefix.
                id = "";
                break;
        }

        String key = "SECONDARY_AREA_BG_FILE_PATH_PREFIX_" + id;
        // The preference is queued before publishing, so it is written or removed whether or not
        // the publish succeeds.
        if (!TextUtils.isEmpty(bgFilePath)) {
            PreferenceUtils.putStringAsync(key, bgFilePath);
        } else {
            PreferenceUtils.removeAsync(key);
        }

        // Only id, name, icon, creation time and parent floor vary; the other fields are the same
        // literals on every save, and editing sends a fresh creation time.
        AreaCreatePublish.AreaSecondary areaSecondary = new AreaCreatePublish.AreaSecondary();
        areaSecondary.setId(id);
        areaSecondary.setImg(iconCode);
        areaSecondary.setLevel("1");
        areaSecondary.setLockFlag("on");
        areaSecondary.setName(areaName);
        areaSecondary.setCreateDate(DateUtils.getDateTime());
        areaSecondary.setRemark("");
        areaSecondary.setStatus("0");
        areaSecondary.setTypeCode("003");
        areaSecondary.setParentId(floorId);


        showWaitDialog();
        // Create and edit use the same call and differ only by the id sent.
        areaApi.createSecondaryArea(areaSecondary, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String s, int code, String message) {
                SecondaryAreaCreateActivity.this.dismissLoading();
                Intent intent = new Intent();
                // The caller gets back the trimmed name and the icon code.
                intent.putExtra("areaName", areaName);
                intent.putExtra("iconCode", iconCode);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                // Only the wait dialog is closed, so the form stays filled for another attempt.
                SecondaryAreaCreateActivity.this.dismissLoading();
            }
        });
    }
}
