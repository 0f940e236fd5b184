/*
 * Lets the user view and edit a camera's SD-card record plans, which are stored as 21 integer
 * slots where -1 marks an empty slot. queryPlans sends a read command through NativeCaller, and
 * the reply arrives in timingCallback, which replaces recordPlans on the main thread and rebuilds
 * the list. Tapping a row or the add menu item overlays a reusable setting panel on the list.
 * savePlan and removePlan edit recordPlans in memory, pad it back to 21 slots and call
 * uploadPlans. uploadPlans sends every slot, then after one second closes the panel and queries
 * again, so the list always shows what the camera reports rather than the local edit.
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
import com.taltatro.camerasdk.bean.Plan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

import vstc2.nativecaller.NativeCaller;

public class CameraSdCardPlanActivity extends CameraBaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private Toolbar toolbar;
    /**
     * Resolved from the theme's colorPrimary in initViews; used as the background of checked
     * weekday boxes.
     */
    private int themeColor;
    private String cameraId;
    private String cameraPwd;

    private ConstraintLayout planContainer;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BaseQuickAdapter<Plan, BaseViewHolder> planAdapter;
    // Up to 21 plan values; -1 marks an empty slot
    private final List<Integer> recordPlans = new ArrayList<>();

    /**
     * Inflated lazily by the first showPlanSetting call; it and all panel widgets below stay null
     * until then, so only code reached from the panel may touch them.
     */
    private ConstraintLayout timingSettingView;
    private TextView startTimeView, endTimeView;
    /**
     * weekBox1 to weekBox6 stand for weekday values 1 to 6, and weekBox7 stands for weekday 0,
     * both when saving and when loading a plan.
     */
    private CheckBox weekBox1;
    private CheckBox weekBox2;
    private CheckBox weekBox3;
    private CheckBox weekBox4;
    private CheckBox weekBox5;
    private CheckBox weekBox6;
    private CheckBox weekBox7;
    /**
     * The save and remove button tags hold the Plan being edited, or null when the panel was
     * opened to add a new plan.
     */
    private Button saveButton;
    private Button removeButton;


    /**
     * The extras "cameraId" and "cameraPwd" are read back under the same keys in initViews.
     */
    public static void launch(@NonNull Activity activity,
                              @NonNull String cameraId,
                              @NonNull String cameraPassword) {
        Intent intent = new Intent(activity, CameraSdCardPlanActivity.class);
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("cameraPwd", cameraPassword);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.camera_activity_sd_card_record_plan;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        final TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        themeColor = ContextCompat.getColor(this, typedValue.resourceId);

        toolbar = findView(R.id.camera_record_plan_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();

        Intent intent = getIntent();
        cameraId = intent.getStringExtra("cameraId");
        cameraPwd = intent.getStringExtra("cameraPwd");

        planContainer = findView(R.id.camera_alarm_plan_container);
        refreshLayout = findView(R.id.camera_record_plan_srl);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only re-sends the query; the spinner is stopped by
                // timingCallback once the reply arrives.
                queryPlans();
            }
        });
        recyclerView = findView(R.id.camera_record_plan_rv);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        planAdapter = new BaseQuickAdapter<Plan, BaseViewHolder>(R.layout.camera_item_rv_alarm_plan) {
            @Override
            protected void convert(@NonNull BaseViewHolder baseViewHolder, Plan plan) {
                baseViewHolder.setText(R.id.camera_item_rv_alarm_plan_time_tv,
                        plan.getReadableTime(true) + " - " + plan.getReadableTime(false));
                baseViewHolder.setText(R.id.camera_item_rv_alarm_plan_weekdays_tv, plan.getReadableWeekdays());
            }
        };
        planAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                showPlanSetting(planAdapter.getItem(position));
            }
        });
        recyclerView.setAdapter(planAdapter);
        // The callback is registered before the first query so the reply is not missed; onDestroy
        // clears it again.
        BridgeService.setTimingInterface(timingCallback);
        queryPlans();
    }

    /**
     * Fire-and-forget read request; nothing is returned here, and the result comes back through
     * timingCallback.onRecordPlanResult.
     */
    private void queryPlans() {
        StringBuilder sb = new StringBuilder();
        sb.append("trans_cmd_string.cgi?");
        sb.append("cmd=2017&");
        sb.append("command=11&");
        sb.append("mark=147258369&");
        sb.append("type=3&");
        sb.append("loginuse=admin&");
        sb.append("loginpas=").append(cameraPwd);
        NativeCaller.TransferMessage(cameraId, sb.toString(), 1);
    }

    /**
     * Builds a Plan for each non-empty slot and strips the -1 entries from recordPlans. Afterwards
     * recordPlans holds only real plans and may be shorter than 21, which is why savePlan and
     * removePlan pad it again before uploading.
     */
    private void refreshPlanList() {
        List<Plan> plans = new ArrayList<>();
        List<Integer> removeList = new ArrayList<>();
        for (Integer plan : recordPlans) {
            if (plan != -1) {
                plans.add(new Plan(plan));
            } else {
                removeList.add(plan);
            }
        }
        for (Integer remove : removeList) {
            // Because the argument is an Integer, this is remove(Object), which removes the first
            // element equal to -1, not the element at an index. For example, [5, -1, -1] gives a
            // removeList of two -1 values, and two passes leave [5].
            recordPlans.remove(remove);
        }
        planAdapter.setNewData(plans);
    }

    /**
     * A null tag means the panel was opened for a new plan, so there is nothing to delete and no
     * upload happens.
     */
    private void removePlan() {
        if (removeButton.getTag() == null) {
            return;
        }
        final Plan plan = (Plan) removeButton.getTag();
        // Matching is by value, so if two slots hold the same plan value, only the first one is
        // removed.
        if (recordPlans.contains(plan.getPlan())) {
            int index = recordPlans.indexOf(plan.getPlan());
            if (index >= 0) {
                recordPlans.remove(index);
            }
        }

        // uploadPlans reads indices 0 to 20, so the list must be padded back to exactly 21
        // entries.
        for (int i = recordPlans.size(); i < 21; ++i) {
            recordPlans.add(-1);
        }

        uploadPlans();
    }
    
    private void savePlan() {
        // The tags are null only for a new plan whose start or end time has not been picked yet.
        if (startTimeView.getTag() == null
                || endTimeView.getTag() == null) {
            showToast("请设置时间");
            return;
        }
        // The tags hold minutes since midnight, as set by showTimePicker or showPlanSetting; for
        // example, 08:30 is 510.
        final int startTime = (int) startTimeView.getTag();
        final int endTime = (int) endTimeView.getTag();
        final TreeSet<Integer> weekdays = new TreeSet<>();
        if (weekBox7.isChecked()) {
            weekdays.add(0);
        }
        if (weekBox1.isChecked()) {
            weekdays.add(1);
        }
        if (weekBox2.isChecked()) {
            weekdays.add(2);
        }
        if (weekBox3.isChecked()) {
            weekdays.add(3);
        }
        if (weekBox4.isChecked()) {
            weekdays.add(4);
        }
        if (weekBox5.isChecked()) {
            weekdays.add(5);
        }
        if (weekBox6.isChecked()) {
            weekdays.add(6);
        }

        if (weekdays.isEmpty()) {
            showToast("请选择星期");
            return;
        }
        final int plan = Plan.calculatePlan(startTime, endTime, weekdays);
        // Edit mode: the slot holding the original plan's value, found by indexOf, is overwritten
        // with the new value.
        if (saveButton.getTag() != null) {
            final Plan origin = (Plan) saveButton.getTag();
            final int index = recordPlans.indexOf(origin.getPlan());
            recordPlans.set(index, plan);
        } else {
            // New plan: the first -1 slot is reused if one exists. After refreshPlanList has
            // stripped the empty slots, this usually appends instead.
            final int emptyIndex = recordPlans.indexOf(-1);
            if (emptyIndex >= 0) {
                recordPlans.set(emptyIndex, plan);
            } else {
                recordPlans.add(plan);
            }
        }

        final int planSize = recordPlans.size();
        // A size above 21 means all 21 slots were already in use. The appended plan is dropped and
        // nothing is uploaded. For example, 21 plans plus one new plan gives 22, so the last entry
        // is removed and the toast is shown.
        if (planSize > 21) {
            recordPlans.remove(planSize - 1);
            showToast("录像计划项目不能大于21个");
            return;
        }

        for (int i = planSize; i < 21; ++i) {
            recordPlans.add(-1);
        }

        uploadPlans();
    }

    /**
     * Sends all 21 slots in order as record_plan1 to record_plan21 in one command, with
     * record_plan_enable set to 1; recordPlans must hold at least 21 entries here.
     */
    private void uploadPlans() {
        showWaitingDialog();
        final StringBuilder sb = new StringBuilder();
        sb.append("trans_cmd_string.cgi?");
        sb.append("cmd=2017&");
        sb.append("command=3&");
        sb.append("mark=147258369&");
        sb.append("record_plan1=").append(recordPlans.get(0)).append("&");
        sb.append("record_plan2=").append(recordPlans.get(1)).append("&");
        sb.append("record_plan3=").append(recordPlans.get(2)).append("&");
        sb.append("record_plan4=").append(recordPlans.get(3)).append("&");
        sb.append("record_plan5=").append(recordPlans.get(4)).append("&");
        sb.append("record_plan6=").append(recordPlans.get(5)).append("&");
        sb.append("record_plan7=").append(recordPlans.get(6)).append("&");
        sb.append("record_plan8=").append(recordPlans.get(7)).append("&");
        sb.append("record_plan9=").append(recordPlans.get(8)).append("&");
        sb.append("record_plan10=").append(recordPlans.get(9)).append("&");
        sb.append("record_plan11=").append(recordPlans.get(10)).append("&");
        sb.append("record_plan12=").append(recordPlans.get(11)).append("&");
        sb.append("record_plan13=").append(recordPlans.get(12)).append("&");
        sb.append("record_plan14=").append(recordPlans.get(13)).append("&");
        sb.append("record_plan15=").append(recordPlans.get(14)).append("&");
        sb.append("record_plan16=").append(recordPlans.get(15)).append("&");
        sb.append("record_plan17=").append(recordPlans.get(16)).append("&");
        sb.append("record_plan18=").append(recordPlans.get(17)).append("&");
        sb.append("record_plan19=").append(recordPlans.get(18)).append("&");
        sb.append("record_plan20=").append(recordPlans.get(19)).append("&");
        sb.append("record_plan21=").append(recordPlans.get(20)).append("&");
        sb.append("record_plan_enable=1&");
        sb.append("loginuse=admin&");
        sb.append("loginpas=").append(cameraPwd);

        NativeCaller.TransferMessage(cameraId, sb.toString(), -1);
        // No reply is awaited for the write. After a fixed one-second delay, the panel closes and
        // a fresh query reloads the list from the camera.
        planContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSettingView();
                queryPlans();
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open setting panel, and leaves the activity only when no panel is
        // showing.
        if (!hideSettingView()) {
            super.onBackPressed();
        }
    }

    /**
     * The panel counts as open only while it is the last child of planContainer. Returns true if
     * it was removed; it then redraws the menu so the add item returns and restores the list
     * title.
     */
    private boolean hideSettingView() {
        if (planContainer.getChildAt(planContainer.getChildCount() - 1) == timingSettingView) {
            planContainer.removeView(timingSettingView);
            supportInvalidateOptionsMenu();
            toolbar.setTitle("录像计划");
            return true;
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Gives checked weekday boxes white text on the theme colour; it runs for both user taps
        // and the setChecked calls in showPlanSetting.
        buttonView.setTextColor(isChecked ? Color.WHITE : Color.BLACK);
        buttonView.setBackgroundColor(isChecked ? themeColor : Color.TRANSPARENT);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the panel is open, the method returns without adding the add item, which hides it
        // during editing.
        if (planContainer.getChildAt(planContainer.getChildCount() - 1) == timingSettingView) {
            menu.removeItem(Menu.NONE);
            return true;
        }
        // The item id is Menu.NONE, so onOptionsItemSelected recognises it by this title; both
        // strings must change together.
        MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "添加");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter, the refresh listener and the BridgeService callback stops them
        // from keeping references to this activity after it is destroyed.
        recyclerView.setAdapter(null);
        refreshLayout.setOnRefreshListener(null);
        BridgeService.setTimingInterface(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (TextUtils.equals(item.getTitle().toString(), "添加")) {
            showPlanSetting(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("InflateParams")
    private void showPlanSetting(Plan plan) {
        // The panel and its listeners are created once and reused on later openings, so every
        // field must be reset below on each call.
        if (timingSettingView == null) {
            timingSettingView = (ConstraintLayout) getLayoutInflater()
                    .inflate(R.layout.camera_dialog_timing_setting, null);
            // Consume clicks so they don't reach the list underneath
            timingSettingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            weekBox1 = timingSettingView.findViewById(R.id.timing_setting_week_1);
            weekBox2 = timingSettingView.findViewById(R.id.timing_setting_week_2);
            weekBox3 = timingSettingView.findViewById(R.id.timing_setting_week_3);
            weekBox4 = timingSettingView.findViewById(R.id.timing_setting_week_4);
            weekBox5 = timingSettingView.findViewById(R.id.timing_setting_week_5);
            weekBox6 = timingSettingView.findViewById(R.id.timing_setting_week_6);
            weekBox7 = timingSettingView.findViewById(R.id.timing_setting_week_7);
            weekBox1.setOnCheckedChangeListener(this);
            weekBox2.setOnCheckedChangeListener(this);
            weekBox3.setOnCheckedChangeListener(this);
            weekBox4.setOnCheckedChangeListener(this);
            weekBox5.setOnCheckedChangeListener(this);
            weekBox6.setOnCheckedChangeListener(this);
            weekBox7.setOnCheckedChangeListener(this);

            startTimeView = timingSettingView.findViewById(R.id.timing_setting_start_et);
            endTimeView = timingSettingView.findViewById(R.id.timing_setting_end_et);
            // These initial tags are always replaced by one of the two branches below before the
            // panel is shown.
            startTimeView.setTag(0);
            endTimeView.setTag(0);
            startTimeView.setOnClickListener(this);
            endTimeView.setOnClickListener(this);

            saveButton = timingSettingView.findViewById(R.id.timing_setting_save);
            saveButton.setOnClickListener(this);
            removeButton = timingSettingView.findViewById(R.id.timing_setting_remove);
            removeButton.setOnClickListener(this);
        }

        if (plan != null) {
            saveButton.setTag(plan);
            removeButton.setTag(plan);
            startTimeView.setText(plan.getReadableTime(true));
            // The tag uses the same minutes-since-midnight unit that savePlan reads and that
            // showTimePicker writes.
            startTimeView.setTag(plan.getTimeCalculateMin(true));
            endTimeView.setText(plan.getReadableTime(false));
            endTimeView.setTag(plan.getTimeCalculateMin(false));

            // All boxes are cleared first because the reused panel may still show the previous
            // plan's weekdays.
            weekBox7.setChecked(false);
            weekBox1.setChecked(false);
            weekBox2.setChecked(false);
            weekBox3.setChecked(false);
            weekBox4.setChecked(false);
            weekBox5.setChecked(false);
            weekBox6.setChecked(false);

            TreeSet<Integer> weekdays = plan.getWeekdaysSet();
            if (weekdays.contains(0)) {
                weekBox7.setChecked(true);
            }
            if (weekdays.contains(1)) {
                weekBox1.setChecked(true);
            }
            if (weekdays.contains(2)) {
                weekBox2.setChecked(true);
            }
            if (weekdays.contains(3)) {
                weekBox3.setChecked(true);
            }
            if (weekdays.contains(4)) {
                weekBox4.setChecked(true);
            }
            if (weekdays.contains(5)) {
                weekBox5.setChecked(true);
            }
            if (weekdays.contains(6)) {
                weekBox6.setChecked(true);
            }

            removeButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setTag(null);
            removeButton.setTag(null);
            startTimeView.setText("");
            startTimeView.setTag(null);
            endTimeView.setText("");
            endTimeView.setTag(null);

            weekBox7.setChecked(false);
            weekBox1.setChecked(false);
            weekBox2.setChecked(false);
            weekBox3.setChecked(false);
            weekBox4.setChecked(false);
            weekBox5.setChecked(false);
            weekBox6.setChecked(false);

            removeButton.setVisibility(View.GONE);
        }

        // A height of 0, with the top constrained under the bar layout and the bottom constrained
        // to the parent, makes the panel fill the space below the toolbar and cover the list.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.topToBottom = R.id.camera_record_plan_bar_layout;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

        // The view is added only when it is detached, because adding a view that already has a
        // parent throws.
        if (timingSettingView.getParent() == null) {
            planContainer.addView(timingSettingView, layoutParams);
        }

        timingSettingView.setAlpha(0);
        timingSettingView.animate().alpha(1).setDuration(300);
        // Rebuilding the menu makes onCreateOptionsMenu see the panel as the last child and hide
        // the add item.
        supportInvalidateOptionsMenu();
        toolbar.setTitle("设置录像计划");
    }

    @SuppressLint("SetTextI18n")
    private void showTimePicker(final TextView view) {
        TimePickerDialog pickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int h, int m) {
                        String hour = h < 10 ? "0" + h : String.valueOf(h);
                        String min = m < 10 ? "0" + m : String.valueOf(m);
                        view.setText(hour + ":" + min);
                        view.setTag(h * 60 + m);
                    }
                },
                Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                Calendar.getInstance().get(Calendar.MINUTE), true);
        pickerDialog.show();
    }

    /**
     * Any value that Integer.parseInt rejects, null included, becomes -1 and is treated as an
     * empty slot.
     */
    private int parsePlanValue(String value) {
        int plan;
        try {
            plan = Integer.parseInt(value);
        } catch (NumberFormatException ignore) {
            plan = -1;
        }
        return plan;
    }

    /**
     * Ignores replies for other cameras, parses the 21 plan strings on the calling thread, then
     * moves to the main thread before touching recordPlans or any views. The sdin, sdtotal and
     * width arguments are not used.
     */
    private final BridgeService.TimingInterface timingCallback = new BridgeService.TimingInterface() {
        @Override
        public void onRecordPlanResult(final String cam, String sdin, String sdtotal, String record_plan1, String record_plan2,
                        String record_plan3, String record_plan4, String record_plan5, String record_plan6,
                        String record_plan7, String record_plan8, String record_plan9, String record_plan10,
                        String record_plan11, String record_plan12, String record_plan13, String record_plan14,
                        String record_plan15, String record_plan16, String record_plan17, String record_plan18,
                        String record_plan19, String record_plan20, String record_plan21, String width) {
            if (!TextUtils.equals(cam, cameraId)) {
                return;
            }
            final List<Integer> replyPlans = new ArrayList<>();
            replyPlans.add(parsePlanValue(record_plan1));
            replyPlans.add(parsePlanValue(record_plan2));
            replyPlans.add(parsePlanValue(record_plan3));
            replyPlans.add(parsePlanValue(record_plan4));
            replyPlans.add(parsePlanValue(record_plan5));
            replyPlans.add(parsePlanValue(record_plan6));
            replyPlans.add(parsePlanValue(record_plan7));
            replyPlans.add(parsePlanValue(record_plan8));
            replyPlans.add(parsePlanValue(record_plan9));
            replyPlans.add(parsePlanValue(record_plan10));
            replyPlans.add(parsePlanValue(record_plan11));
            replyPlans.add(parsePlanValue(record_plan12));
            replyPlans.add(parsePlanValue(record_plan13));
            replyPlans.add(parsePlanValue(record_plan14));
            replyPlans.add(parsePlanValue(record_plan15));
            replyPlans.add(parsePlanValue(record_plan16));
            replyPlans.add(parsePlanValue(record_plan17));
            replyPlans.add(parsePlanValue(record_plan18));
            replyPlans.add(parsePlanValue(record_plan19));
            replyPlans.add(parsePlanValue(record_plan20));
            replyPlans.add(parsePlanValue(record_plan21));
            CameraSdk.getInstance().getAppExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    // The reply replaces the whole list, so local edits not yet confirmed by the
                    // camera are discarded; refreshPlanList then strips the empty slots.
                    recordPlans.clear();
                    recordPlans.addAll(replyPlans);
                    dismissProgress();
                    refreshPlanList();
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    };
}
