/*
 * Edits one voice command: a spoken phrase bound to a scene of the current host, stored as a
 * ListItemEntity. The intent carries an entityId (-1 for a new command) and optional prefill text.
 * In edit mode the stored row is loaded to refill the form. The host's scenes are loaded
 * separately and turned into radio buttons whose tags hold scene keys. Saving validates the phrase
 * and the scene choice, inserts or updates the row, sets RESULT_OK and finishes.
 */
package com.alnonix.lmiotappv4.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.ListItemEntity;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.DensityUtils;
import com.alnonix.lmiotappv4.util.RegexUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class VoiceCustomActivity extends BaseActivity {

    private List<RecordEntity> scenes;
    /**
     * Key of the chosen scene. It is set by a radio check or by the loaded row, and saved as the
     * row's address.
     */
    private String selectedSceneId;
    private SwitchCompat enableSwitch;
    private RadioGroup sceneGroup;
    private EditText voiceInput;
    /**
     * True when an existing row is edited. It decides between update and insert on save.
     */
    private boolean editMode;
    private int entityId;

    /**
     * An empty command leaves the input blank. The list screen passes "", so edits start from the
     * stored text.
     */
    public static Intent createIntent(@NonNull Context context, int entityId, @NonNull String command) {
        Intent intent = new Intent(context, VoiceCustomActivity.class);
        intent.putExtra("entityId", entityId);
        intent.putExtra("command", command);
        return intent;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initData(Bundle savedInstanceState) {
        setSupportActionBar(findView(R.id.activity_voice_custom_toolbar));
        enableHomeAsUp();

        enableSwitch = findView(R.id.activity_voice_custom_enable_sw);
        sceneGroup = findView(R.id.activity_voice_custom_scene_rg);
        voiceInput = findView(R.id.activity_voice_custom_voice_et);

        // Each button's tag is the scene key set in populateSceneRadios. When no button is found,
        // the previous choice is kept.
        sceneGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton button = group.findViewById(checkedId);
                if (button == null) return;
                selectedSceneId = (String) button.getTag();
            }
        });

        Intent intent = getIntent();
        String echo = intent.getStringExtra("command");
        if (!TextUtils.isEmpty(echo)) {
            voiceInput.setText(echo);
            voiceInput.setSelection(voiceInput.length());
        }

        // -1, which is also the fallback when the extra is missing, marks a new command. Any other
        // id switches to edit mode.
        entityId = intent.getIntExtra("entityId", -1);
        if (entityId != -1) {
            editMode = true;
            // Loads the stored row. Its address preselects the scene, its icon refills the input
            // and its flag sets the switch.
            Observable.just(entityId).map(new Function<Integer, ListItemEntity>() {
                @Override
                public ListItemEntity apply(Integer id) {
                    return AppDatabase.getDatabase().getItemDao().getById(id);
                }
            }).compose(bindToLifecycle()).compose(RxUtils.ioMainTransformer()).subscribe(new Consumer<ListItemEntity>() {
                @Override
                public void accept(ListItemEntity entity) {
                    selectedSceneId = entity.getAddress();
                    voiceInput.setText(entity.getIcon());
                    voiceInput.setSelection(voiceInput.length());
                    enableSwitch.setChecked(entity.isEnabled());
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) {
                    Logger.e(e, "initViews");
                }
            });
        }

        // Scenes load independently of the row above. populateSceneRadios checks the matching
        // radio only if selectedSceneId is already set when the scene list arrives.
        subscribeDeviceStates();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_custom;
    }

    @SuppressLint("CheckResult")
    private void subscribeDeviceStates() {
        // Reads the host's scenes through the scene DAO. Each RecordEntity supplies a label via
        // getType and a key via getKey.
        Observable.just(getHostId()).map(new Function<String, List<RecordEntity>>() {
            @Override
            public List<RecordEntity> apply(String hostId) {
                return AppDatabase.getDatabase().getSceneDao().getAll(hostId);
            }
        }).compose(bindToLifecycle()).compose(RxUtils.ioMainTransformer()).subscribe(new Consumer<List<RecordEntity>>() {
            @Override
            public void accept(List<RecordEntity> data) {
                scenes = data;
                populateSceneRadios();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                Logger.e(e, "getScene");
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty after
     * trimming, longer than 20 characters, failing RegexUtils.isWordText, then no scene chosen.
     * Example: "  " trims to empty and shows the hint toast.
     */
    private void saveVoiceCommand() {
        String voice = voiceInput.getText().toString().trim();
        if (TextUtils.isEmpty(voice)) {
            showToast(R.string.main_voice_custom_voice_hint);
            return;
        }

        if (voice.length() > 20) {
            showToast(R.string.main_voice_custom_voice_length);
            return;
        }

        if (!RegexUtils.isWordText(voice)) {
            showToast(R.string.main_voice_custom_voice_only_chinese);
            return;
        }

        if (TextUtils.isEmpty(selectedSceneId)) {
            showToast(R.string.main_voice_custom_scene);
            return;
        }

        // The host id goes into name, the phrase into icon and the scene key into address. The
        // list screen reads icon, enabled and index back.
        final ListItemEntity entity = new ListItemEntity();
        entity.setName(getHostId());
        entity.setIcon(voice);
        entity.setCount(2);
        entity.setAddress(selectedSceneId);
        entity.setEnabled(enableSwitch.isChecked());

        if (editMode) {
            // The index from the intent identifies the existing row for the update.
            entity.setIndex(entityId);
            RxUtils.runDbWithLifecycle(this, new Action() {
                @Override
                public void run() {
                    AppDatabase.getDatabase().getItemDao().update(entity);
                    // Result, toast and finish go through runUiWithLifecycle after the write
                    // returns. RESULT_OK makes the list screen reload.
                    RxUtils.runUiWithLifecycle(VoiceCustomActivity.this, new Action() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            showToast(R.string.main_voice_custom_voice_success);
                            finish();
                        }
                    });
                }
            });
        } else {
            RxUtils.runDbWithLifecycle(this, new Action() {
                @Override
                public void run() {
                    AppDatabase.getDatabase().getItemDao().insert(new ListItemEntity[]{entity});
                    RxUtils.runUiWithLifecycle(VoiceCustomActivity.this, new Action() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            showToast(R.string.main_voice_custom_voice_success);
                            finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds one 56 dp radio per scene that has a key, all sharing one LayoutParams object. A
     * scene without a key is skipped before it takes an id. Example: keys "a", "" and "b" give
     * buttons with ids 1 and 2. With no scenes the group stays empty, and save stops at the scene
     * check.
     */
    private void populateSceneRadios() {
        if (scenes == null || scenes.isEmpty()) return;
        int count = 0;

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(56f));
        for (RecordEntity scene : scenes) {
            RadioButton rbEntity = new RadioButton(this);
            rbEntity.setLayoutParams(lp);
            rbEntity.setText(scene.getType());
            String address = scene.getKey();
            if (TextUtils.isEmpty(address)) continue;
            rbEntity.setId(++count);
            rbEntity.setTag(address);
            // Preselects the button whose key equals the current selection.
            if (!TextUtils.isEmpty(selectedSceneId) && TextUtils.equals(selectedSceneId, address)) {
                rbEntity.setChecked(true);
            }
            sceneGroup.addView(rbEntity);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_common_complete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The complete action is the only path to saving.
        if (item.getItemId() == R.id.main_common_complete_action_complete) {
            saveVoiceCommand();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
