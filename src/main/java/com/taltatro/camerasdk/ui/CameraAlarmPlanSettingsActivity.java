/*
 * Lets the user view, add, edit and delete a camera's motion-detection alarm schedule entries. A
 * full-screen editor panel is laid over the list inside the same layout. Plans are requested from
 * the camera through NativeCaller, and the reply comes back asynchronously through the
 * BridgeService push-timing listener. That listener refills the shared `plans` list on the main
 * thread and rebuilds the adapter rows. Saving or removing changes `plans`, pads it to 21 slots
 * and sends every slot back to the device. One second later the editor closes and the plans are
 * fetched again, so the list always shows what the camera reports.
 */
package com.taltatro.camerasdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.camerasdk.R;
import com.taltatro.camerasdk.BridgeService;
import com.taltatro.camerasdk.CameraSdk;
import com.taltatro.camerasdk.bean.AlarmPlan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

import vstc2.nativecaller.NativeCaller;

public class CameraAlarmPlanSettingsActivity extends CameraBaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * The extra keys "cameraId" and "cameraPwd" must match the keys read back in initViews; both
     * values end up in every command sent to the camera.
     */
    public static void start(@NonNull Activity context, @NonNull String cameraId, @NonNull String cameraPwd) {
        Intent intent = new Intent(context, CameraAlarmPlanSettingsActivity.class);
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("cameraPwd", cameraPwd);
        context.startActivity(intent);
    }

    private Toolbar toolbar;
    private int primaryColor;
    private String cameraId;
    private String cameraPassword;
    private ConstraintLayout container;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<AlarmPlan, BaseViewHolder> adapter;

    private ConstraintLayout dialogView;
    private TextView startTimeView, endTimeView;
    private CheckBox week1CheckBox, week2CheckBox, week3CheckBox, week4CheckBox, week5CheckBox, week6CheckBox, week7CheckBox;
    private Button saveButton, removeButton;

    /**
     * Raw encoded plan values in device slot order, where -1 marks an empty or unparseable slot.
     * The listener fills it with exactly 21 entries, updateAdapterData strips the -1 entries, and
     * savePlan or removePlan pad it back to 21 before upload.
     */
    private final List<Integer> plans = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.camera_activity_alarm_plan_setting;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Resolves the theme's primary colour once; onCheckedChanged uses it to tint checked
        // weekday boxes.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        primaryColor = ContextCompat.getColor(this, typedValue.resourceId);

        toolbar = (Toolbar) findView(R.id.camera_alarm_plan_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();

        Intent intent = getIntent();
        cameraId = intent.getStringExtra("cameraId");
        cameraPassword = intent.getStringExtra("cameraPwd");

        container = (ConstraintLayout) findView(R.id.camera_alarm_plan_container);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.camera_alarm_plan_srl);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPlans();
            }
        });

        recyclerView = (RecyclerView) findView(R.id.camera_alarm_plan_rv);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Each row shows the start and end time joined with " - ", followed by the readable
        // weekday list.
        adapter = new BaseQuickAdapter<AlarmPlan, BaseViewHolder>(R.layout.camera_item_rv_alarm_plan) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, AlarmPlan item) {
                holder.setText(R.id.camera_item_rv_alarm_plan_time_tv, item.getReadableTime(true) + " - " + item.getReadableTime(false));
                holder.setText(R.id.camera_item_rv_alarm_plan_weekdays_tv, item.getReadableWeekdays());
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Uses the outer adapter field, not the callback parameter. Row positions line up
                // with the list built in updateAdapterData, so the tapped AlarmPlan opens the
                // editor in edit mode.
                showPlanDialog(CameraAlarmPlanSettingsActivity.this.adapter.getItem(position));
            }
        });
        recyclerView.setAdapter(adapter);

        // The listener is registered before the first fetch, so the camera's reply to that request
        // is caught.
        BridgeService.setPushTimingInterface(alarmPlanListener);
        fetchPlans();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The editor panel is always added as the container's last child, so being last means the
        // editor is open. While it is open the add action is left out, and
        // supportInvalidateOptionsMenu rebuilds the menu whenever the panel opens or closes.
        if (container.getChildAt(container.getChildCount() - 1) == dialogView)
            menu.removeItem(0);
        else {
            final MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "添加");
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item is created with Menu.NONE as its id, so it is recognised by its title
        // instead.
        if (TextUtils.equals(item.getTitle().toString(), "添加")) {
            showPlanDialog(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Gives checked weekday boxes the theme primary colour and unchecked ones black.
        buttonView.setTextColor(isChecked ? primaryColor : Color.BLACK);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == startTimeView.getId()) {
            showTimePicker(startTimeView);
        } else if (id == endTimeView.getId()) {
            showTimePicker(endTimeView);
        } else if (id == saveButton.getId()) {
            savePlan();
        } else if (id == removeButton.getId()) {
            removePlan();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the editor panel if it is open; only when no panel is showing does the
        // activity finish.
        if (!dismissDialog()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        recyclerView.setAdapter(null);
        refreshLayout.setOnRefreshListener(null);
        BridgeService.setCallBack_AlarmParamsInterfaceToNull();
        super.onDestroy();
    }

    @SuppressLint("InflateParams")
    private void showPlanDialog(AlarmPlan plan) {
        // The panel is inflated and wired once, then reused. Every later call only refills its
        // fields.
        if (dialogView == null) {
            dialogView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.camera_dialog_timing_setting, null);
            // Swallow clicks so they don't reach the list underneath
            dialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            week1CheckBox = dialogView.findViewById(R.id.timing_setting_week_1);
            week2CheckBox = dialogView.findViewById(R.id.timing_setting_week_2);
            week3CheckBox = dialogView.findViewById(R.id.timing_setting_week_3);
            week4CheckBox = dialogView.findViewById(R.id.timing_setting_week_4);
            week5CheckBox = dialogView.findViewById(R.id.timing_setting_week_5);
            week6CheckBox = dialogView.findViewById(R.id.timing_setting_week_6);
            week7CheckBox = dialogView.findViewById(R.id.timing_setting_week_7);
            week1CheckBox.setOnCheckedChangeListener(this);
            week2CheckBox.setOnCheckedChangeListener(this);
            week3CheckBox.setOnCheckedChangeListener(this);
            week4CheckBox.setOnCheckedChangeListener(this);
            week5CheckBox.setOnCheckedChangeListener(this);
            week6CheckBox.setOnCheckedChangeListener(this);
            week7CheckBox.setOnCheckedChangeListener(this);
            startTimeView = dialogView.findViewById(R.id.timing_setting_start_et);
            endTimeView = dialogView.findViewById(R.id.timing_setting_end_et);
            // Time tags hold minutes since midnight; savePlan reads them and treats a null tag as
            // "time not set".
            startTimeView.setTag(0);
            endTimeView.setTag(0);
            startTimeView.setOnClickListener(this);
            endTimeView.setOnClickListener(this);
            saveButton = dialogView.findViewById(R.id.timing_setting_save);
            saveButton.setOnClickListener(this);
            removeButton = dialogView.findViewById(R.id.timing_setting_remove);
            removeButton.setOnClickListener(this);
        }

        if (plan != null) {
            // The original plan on the save tag switches savePlan to replace mode; on the remove
            // tag it tells removePlan which entry to delete.
            saveButton.setTag(plan);
            removeButton.setTag(plan);

            startTimeView.setText(plan.getReadableTime(true));
            startTimeView.setTag(plan.getTimeCalculateMin(true));

            endTimeView.setText(plan.getReadableTime(false));
            endTimeView.setTag(plan.getTimeCalculateMin(false));

            // The reused panel may still hold the previous plan's ticks, so every box is cleared
            // before this plan's days are applied.
            week7CheckBox.setChecked(false);
            week1CheckBox.setChecked(false);
            week2CheckBox.setChecked(false);
            week3CheckBox.setChecked(false);
            week4CheckBox.setChecked(false);
            week5CheckBox.setChecked(false);
            week6CheckBox.setChecked(false);

            TreeSet<Integer> weekdaysSet = plan.getWeekdaysSet();
            // Weekday 0 maps to the seventh box and 1 to 6 map to the first six boxes. savePlan
            // uses the same mapping in reverse.
            if (weekdaysSet.contains(0)) {
                week7CheckBox.setChecked(true);
            }
            if (weekdaysSet.contains(1)) {
                week1CheckBox.setChecked(true);
            }
            if (weekdaysSet.contains(2)) {
                week2CheckBox.setChecked(true);
            }
            if (weekdaysSet.contains(3)) {
                week3CheckBox.setChecked(true);
            }
            if (weekdaysSet.contains(4)) {
                week4CheckBox.setChecked(true);
            }
            if (weekdaysSet.contains(5)) {
                week5CheckBox.setChecked(true);
            }
            if (weekdaysSet.contains(6)) {
                week6CheckBox.setChecked(true);
            }
            removeButton.setVisibility(View.VISIBLE);
        } else {
            // Null tags put the panel in add mode: savePlan appends a new entry, removePlan does
            // nothing, and savePlan refuses to save until both times are picked.
            saveButton.setTag(null);
            removeButton.setTag(null);

            startTimeView.setText("");
            startTimeView.setTag(null);

            endTimeView.setText("");
            endTimeView.setTag(null);

            week7CheckBox.setChecked(false);
            week1CheckBox.setChecked(false);
            week2CheckBox.setChecked(false);
            week3CheckBox.setChecked(false);
            week4CheckBox.setChecked(false);
            week5CheckBox.setChecked(false);
            week6CheckBox.setChecked(false);
            removeButton.setVisibility(View.GONE);
        }

        // The layout fills the width, with zero height stretched from below the bar layout to the
        // parent's bottom. It is applied only the first time the panel is attached, because later
        // calls find the panel still in the container or re-add it.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        params.topToBottom = R.id.camera_alarm_plan_bar_layout;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        if (dialogView.getParent() == null) {
            container.addView(dialogView, params);
        }

        // Opacity is reset to 0 before each fade-in, so a reopened panel fades in over 300 ms like
        // the first time.
        dialogView.setAlpha(0F);
        dialogView.animate().alpha(1F).setDuration(300);
        supportInvalidateOptionsMenu();
        toolbar.setTitle("设置移动侦测报警计划");
    }

    @SuppressLint("SetTextI18n")
    private void showTimePicker(final TextView timeView) {
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Zero-pads both parts; for example 7:05 shows "07:05" and stores the tag 7 * 60 +
                // 5 = 425.
                String hour = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);
                String min = minute < 10 ? "0" + minute : String.valueOf(minute);
                timeView.setText(hour + ":" + min);
                timeView.setTag(hourOfDay * 60 + minute);
            }
        }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);
        dialog.show();
    }

    private boolean dismissDialog() {
        // Returns true only when the panel was the top child and got removed; onBackPressed relies
        // on this to decide whether to finish.
        if (container.getChildAt(container.getChildCount() - 1) == dialogView) {
            container.removeView(dialogView);
            supportInvalidateOptionsMenu();
            toolbar.setTitle("移动侦测报警计划");
            return true;
        }
        return false;
    }

    private void fetchPlans() {
        String content = "trans_cmd_string.cgi?cmd=2017&command=11&mark=147258369&type=2&loginuse=admin&loginpas=" + cameraPassword;
        NativeCaller.TransferMessage(cameraId, content, 1);
    }

    private void updateAdapterData() {
        List<AlarmPlan> list = new ArrayList<>();
        List<Integer> removePlans = new ArrayList<>();
        // Two passes are used because removing from `plans` while iterating it with for-each would
        // throw ConcurrentModificationException.
        for (int sp : plans) {
            if (sp != -1)
                list.add(new AlarmPlan(sp));
            else
                removePlans.add(sp);
        }

        for (int removePlan : removePlans) {
            // For example, [A, -1, B, -1, ...] gives two rows and leaves `plans` as [A, B]. The
            // row index and the plans index then match for the first occurrence of each value.
            plans.remove((Integer) removePlan); //match removePlan's type is Integer
        }

        adapter.setNewData(list);
    }

    private void savePlan() {
        if (startTimeView.getTag() == null || endTimeView.getTag() == null) {
            showToast("请设置时间");
            return;
        }

        // The tags are boxed Integers set by showTimePicker or showPlanDialog, so the cast unboxes
        // minutes since midnight.
        int startTime = (int) startTimeView.getTag();
        int endTime = (int) endTimeView.getTag();

        TreeSet<Integer> weekdays = new TreeSet<>();
        if (week7CheckBox.isChecked()) weekdays.add(0);
        if (week1CheckBox.isChecked()) weekdays.add(1);
        if (week2CheckBox.isChecked()) weekdays.add(2);
        if (week3CheckBox.isChecked()) weekdays.add(3);
        if (week4CheckBox.isChecked()) weekdays.add(4);
        if (week5CheckBox.isChecked()) weekdays.add(5);
        if (week6CheckBox.isChecked()) weekdays.add(6);

        if (weekdays.isEmpty()) {
            showToast("请选择星期");
            return;
        }
        // Start minute, end minute and the weekday set are encoded by AlarmPlan.calculatePlan into
        // the single int stored in a device slot.
        int plan = AlarmPlan.calculatePlan(startTime, endTime, weekdays);
        if (saveButton.getTag() != null) {
            AlarmPlan originPlan = (AlarmPlan) saveButton.getTag();
            // The edited plan is located by its encoded value, so when two slots hold the same
            // value the first one is replaced.
            int planIndex = plans.indexOf(originPlan.getPlan());
            plans.set(planIndex, plan);
        } else {
            // Reuses the first empty slot if one is left. After updateAdapterData has stripped
            // every -1 there is none, so the new plan is appended.
            int emptyIndex = plans.indexOf(-1);
            if (emptyIndex >= 0) plans.set(emptyIndex, plan);
            else plans.add(plan);
        }
        int planSize = plans.size();
        // With 21 real plans, appending makes 22. The appended entry at index 21 is dropped again,
        // the user is warned, and nothing is uploaded.
        if (planSize > 21) {
            plans.remove(planSize - 1);
            showToast("移动侦测报警计划项目不能大于21个");
            return;
        }
        // Pads to 21 entries because uploadPlans reads indices 0 to 20 unconditionally.
        for (int i = planSize; i < 21; i++) {
            plans.add(-1);
        }
        uploadPlans();
    }

    private void removePlan() {
        if (removeButton.getTag() == null) return;
        AlarmPlan plan = (AlarmPlan) removeButton.getTag();
        // Only the first slot holding this encoded value is removed. If none matches, the list is
        // still padded and uploaded unchanged.
        if (plans.contains(plan.getPlan())) {
            int planIndex = plans.indexOf(plan.getPlan());
            if (planIndex >= 0) {
                plans.remove(planIndex);
            }
        }
        for (int i = plans.size(); i < 21; i++) {
            plans.add(-1);
        }
        uploadPlans();
    }

    private void uploadPlans() {
        showWaitingDialog();
        // Sends all 21 slots in order together with the enable flag set to 1, so the device's
        // whole schedule is overwritten on every save or remove.
        String content = "trans_cmd_string.cgi?cmd=2017&command=2" +
                "&mark=147258369" +
                "&motion_push_plan1=" + plans.get(0) +
                "&motion_push_plan2=" + plans.get(1) +
                "&motion_push_plan3=" + plans.get(2) +
                "&motion_push_plan4=" + plans.get(3) +
                "&motion_push_plan5=" + plans.get(4) +
                "&motion_push_plan6=" + plans.get(5) +
                "&motion_push_plan7=" + plans.get(6) +
                "&motion_push_plan8=" + plans.get(7) +
                "&motion_push_plan9=" + plans.get(8) +
                "&motion_push_plan10=" + plans.get(9) +
                "&motion_push_plan11=" + plans.get(10) +
                "&motion_push_plan12=" + plans.get(11) +
                "&motion_push_plan13=" + plans.get(12) +
                "&motion_push_plan14=" + plans.get(13) +
                "&motion_push_plan15=" + plans.get(14) +
                "&motion_push_plan16=" + plans.get(15) +
                "&motion_push_plan17=" + plans.get(16) +
                "&motion_push_plan18=" + plans.get(17) +
                "&motion_push_plan19=" + plans.get(18) +
                "&motion_push_plan20=" + plans.get(19) +
                "&motion_push_plan21=" + plans.get(20) +
                "&motion_push_plan_enable=1" +
                "&loginuse=admin&loginpas=" + cameraPassword;
        NativeCaller.TransferMessage(cameraId, content, -1);
        // After one second the editor is closed and the plans are re-read. The reply then goes
        // through the listener, which hides the waiting indicator and redraws the list.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                fetchPlans();
            }
        }, 1000);
    }

    //移动侦测报警
    private final BridgeService.PushTimingInterface alarmPlanListener = new BridgeService.PushTimingInterface() {
        @Override
        public void onPushTimingParams(String did, String type, String channel, String motionPlan1, String motionPlan2, String motionPlan3, String motionPlan4,
                      String motionPlan5, String motionPlan6, String motionPlan7, String motionPlan8, String motionPlan9, String motionPlan10,
                      String motionPlan11, String motionPlan12, String motionPlan13, String motionPlan14, String motionPlan15, String motionPlan16,
                      String motionPlan17, String motionPlan18, String motionPlan19, String motionPlan20, String motionPlan21, String motionPlanEnable) {
            // Replies for other cameras are ignored, because BridgeService delivers push-timing
            // parameters for any device id.
            if (!TextUtils.equals(did, cameraId)) return;
            // Always refills exactly 21 entries, one per device slot, in slot order. They are
            // collected in a local list that shadows the field and copied on the main thread.
            final List<Integer> plans = new ArrayList<>();
            plans.add(parseIntSafe(motionPlan1));
            plans.add(parseIntSafe(motionPlan2));
            plans.add(parseIntSafe(motionPlan3));
            plans.add(parseIntSafe(motionPlan4));
            plans.add(parseIntSafe(motionPlan5));
            plans.add(parseIntSafe(motionPlan6));
            plans.add(parseIntSafe(motionPlan7));
            plans.add(parseIntSafe(motionPlan8));
            plans.add(parseIntSafe(motionPlan9));
            plans.add(parseIntSafe(motionPlan10));
            plans.add(parseIntSafe(motionPlan11));
            plans.add(parseIntSafe(motionPlan12));
            plans.add(parseIntSafe(motionPlan13));
            plans.add(parseIntSafe(motionPlan14));
            plans.add(parseIntSafe(motionPlan15));
            plans.add(parseIntSafe(motionPlan16));
            plans.add(parseIntSafe(motionPlan17));
            plans.add(parseIntSafe(motionPlan18));
            plans.add(parseIntSafe(motionPlan19));
            plans.add(parseIntSafe(motionPlan20));
            plans.add(parseIntSafe(motionPlan21));

            // UI and shared state are changed only on the main thread. The field is cleared and
            // refilled in one step, so it again holds exactly 21 slots, including -1 entries,
            // until updateAdapterData strips them.
            CameraSdk.getInstance().getAppExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    CameraAlarmPlanSettingsActivity.this.plans.clear();
                    CameraAlarmPlanSettingsActivity.this.plans.addAll(plans);
                    dismissProgress();
                    updateAdapterData();
                    // The refresh spinner is stopped only if the update came from a
                    // pull-to-refresh; replies to other fetches leave it alone.
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    };

    /**
     * Any value Integer.parseInt rejects, including null, empty text or out-of-range numbers,
     * becomes -1 and is then treated as an empty slot.
     */
    private int parseIntSafe(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
