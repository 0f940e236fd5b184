/*
 * Controls one lock, whose id arrives in the launching intent, over BLE. Each button or list-row
 * action stores an operationType code and goes through requestLocationPermission. The base class
 * then calls subscribeDeviceStates, which dispatches on that code to a bleClient call that always
 * passes the shared bleCallback. onDataReceived branches on the reply type to update the adapter,
 * show toasts and write to preferences; onStateChanged handles failures. The password list is
 * cached as JSON in preferences under the lock id. It is loaded in initData and saved after a
 * sync, after a bulk removal and in onDestroy.
 */
package com.alnonix.lmiotappv4.ui.activity.device.lock.jd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.florent37.inlineactivityresult.InlineActivityResult;
import com.github.florent37.inlineactivityresult.Result;
import com.google.gson.reflect.TypeToken;
import com.alnonix.blejdlock.bean.JDLockBleRecv;
import com.alnonix.blejdlock.callback.JDLockBleCallback;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.lmiotappv4.bean.device.DeviceAddTypes;
import com.alnonix.lmiotappv4.bean.rx_msg.DeviceJDLockRemove;
import com.alnonix.lmiotappv4.ui.activity.device.add.DeviceAddNormalActivity;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class JDLockControlActivity extends JDLockBaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private PasswordAdapter adapter;
    private MaterialDialog syncProgressDialog;

    private String jdLockId;
    private JDLockBleRecv.Password selectedPassword;
    /**
     * Stays -1 until a row is tapped. The remove and freeze replies index the adapter with it, so
     * it must still point at the tapped row when the reply arrives.
     */
    private int selectedPosition = -1;
    /**
     * Codes: 1 add, 2 remove one, 3 unbind, 4 freeze toggle, 5 join network, 6 leave network, 7
     * sync, 8 remove admins, 9 remove normal users. At 0 no case matches in subscribeDeviceStates,
     * so nothing is sent.
     */
    private int operationType = 0;
    /**
     * Once the progress dialog is cancelled, showSyncProgress returns early for the rest of that
     * sync. Replies still add rows, but no dialog reappears.
     */
    private boolean syncCancelled = false;//同步列表 是否取消

    /**
     * Renders each password row. It also registers the remove and freeze buttons as child click
     * targets, which the activity handles through its OnItemChildClickListener.
     */
    static class PasswordAdapter extends BaseQuickAdapter<JDLockBleRecv.Password, BaseViewHolder> {

        PasswordAdapter() {
            super(R.layout.activity_device_lock_jd_user_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, JDLockBleRecv.Password item) {
            Context context = helper.itemView.getContext();
            helper.setText(R.id.activity_device_lock_jd_user_list_name_tv, item.getName());

            // 01 管理员, 02 普通用户, 其他类型直接显示原值
            String passwordType = item.getUserType();
            int passwordTypeIconRes = R.drawable.ic_device_lock_jd_user_client;
            String typeText = passwordType;
            // Any code other than 01 or 02 is shown as it is. For example, "03" displays as "03"
            // with the normal-user icon.
            switch (passwordType) {
                case "01":
                    typeText = context.getString(R.string.device_jd_lock_host);
                    passwordTypeIconRes = R.drawable.ic_device_lock_jd_user_root;
                    break;
                case "02":
                    typeText = context.getString(R.string.device_jd_lock_normal);
                    passwordTypeIconRes = R.drawable.ic_device_lock_jd_user_client;
                    break;
                default:
                    break;
            }
            helper.setText(R.id.activity_device_lock_jd_user_list_id_tv, typeText);
            helper.setImageResource(R.id.activity_device_lock_jd_user_list_icon_iv, passwordTypeIconRes);
            helper.setText(R.id.activity_device_lock_jd_user_list_time_tv,
                    context.getString(R.string.device_jd_lock_pwd_time_start) + item.getStartTime() + "\n" +
                            context.getString(R.string.device_jd_lock_pwd_time_end) + item.getEndTime());
            helper.addOnClickListener(R.id.activity_device_lock_jd_user_list_remove_btn);
            // The label names the action the next tap will perform: a frozen password shows
            // "unfreeze".
            helper.setText(R.id.activity_device_lock_jd_user_list_freeze_btn, item.isFrozen() ?
                    context.getString(R.string.device_jd_lock_unfreeze) :
                    context.getString(R.string.device_jd_lock_freeze));
            helper.addOnClickListener(R.id.activity_device_lock_jd_user_list_freeze_btn);
        }
    }

    /**
     * One callback serves every operation, and the reply type code tells the branches apart. Most
     * branches rely on operationType, selectedPosition or selectedPassword still holding the
     * values set when the request was sent.
     */
    private JDLockBleCallback bleCallback = new JDLockBleCallback() {
        /**
         * 监听门锁蓝牙回调的相关数据
         * @param data 实体
         * @param type 类型
         * @param code 状态码
         */
        @Override
        public void onDataReceived(JDLockBleRecv data, int type, int code) {
            if (type == 4661) {// 解绑
                dismissLoading();
                showToast(R.string.device_jd_lock_unbind_success);
                // 删除存储的 绑定的设备id
                String jdLockIds = PreferenceUtils.getString("SP_EXTRA_JD_LOCK_LIST", "");
                // The stored lock list is ids each followed by a comma, e.g. "A1,B2,". Removing
                // the whole entry "A1," leaves "B2,". An id that is not comma-terminated stays in
                // the list.
                String newLockIds = jdLockIds.replaceAll("(?<=^|,)" + Pattern.quote(jdLockId) + ",", "");
                PreferenceUtils.putStringAsync("SP_EXTRA_JD_LOCK_LIST", newLockIds);
                // Clearing the list before leaving matters. finish leads to onDestroy, where
                // savePasswordList sees an empty list and removes the key instead of writing the
                // old passwords back.
                adapter.setNewData(new ArrayList<JDLockBleRecv.Password>());
                // 删除存储的 密码
                PreferenceUtils.removeAsync(jdLockId);
                // RESULT_OK tells the caller that the lock was unbound.
                setResult(RESULT_OK);
                finish();
            } else if (type == 4663) {// 删除单个密码
                dismissLoading();
                showToast(R.string.device_jd_lock_rm_pwd_success);
                // The local row is removed by its stored position, while the lock was told the
                // password's name. The list is persisted later, in onDestroy.
                adapter.getData().remove(selectedPosition);
                adapter.notifyItemRemoved(selectedPosition);
            } else if (type == 4665) {// 冻结/解冻
                dismissLoading();
                showToast(R.string.device_jd_lock_op_success);
                // selectedPassword holds the state read at tap time, and the row receives the
                // opposite value. This matches the target state that was sent in
                // subscribeDeviceStates.
                boolean freeze = selectedPassword.isFrozen();
                adapter.getData().get(selectedPosition).setFrozen(!freeze);
                adapter.notifyItemChanged(selectedPosition);
            } else if (type == 4673) {// 入网/退网
                // A join reply opens the device-add screen with a single zigbee type. A leave
                // reply posts a removal event carrying the lock id. With any other operationType,
                // a 4673 reply does nothing.
                if (operationType == 5) {
                    dismissLoading();
                    showToast(R.string.device_jd_lock_join_success);
                    // 绑定界面
                    DeviceAddTypes deviceAddTypes = new DeviceAddTypes("zigbee", "");
                    ArrayList<DeviceAddTypes> types = new ArrayList<>();
                    types.add(deviceAddTypes);
                    DeviceAddNormalActivity.start(JDLockControlActivity.this, "JDLock", types);
                } else if (operationType == 6) {
                    dismissLoading();
                    showToast(R.string.device_jd_lock_leave_success);
                    RxBus.getInstance().post(new DeviceJDLockRemove(jdLockId));
                }
            } else if (type == 4672) {//同步列表
                // Each reply carries one password, along with a total and a 1-based current index.
                // With total 3, current 1 clears the list and adds the first entry, and 2 adds one
                // more. At 3 the last entry is added and total equals current, so the list is
                // saved and the dialog closed.
                JDLockBleRecv.Password passwordBean = data.getPassword();
                int total = passwordBean.getTotal();
                int current = passwordBean.getCurrent();
                if (current == 1) {//如果是同步第一个人,清空所有数据重新加
                    adapter.setNewData(new ArrayList<JDLockBleRecv.Password>());
                }
                adapter.addData(passwordBean);
                // Because total is non-zero here, this call only updates the dialog text; the
                // dialog itself was shown earlier by showSyncProgress(0, 0).
                showSyncProgress(total, current);
                if (total == current) {
                    // 密码列表同步完成
                    showToast(R.string.device_jd_lock_sync_pwd_list_success);
                    // 存储所有密码数据
                    savePasswordList();
                    dismissLoadingDialog();
                }
            } else if (type == 4664) {// 按用户类型删除密码
                dismissLoading();
                showToast(R.string.device_jd_lock_rm_pwd_success);
                List<JDLockBleRecv.Password> items = adapter.getData();
                // An empty list returns early, which also skips the save.
                if (items.isEmpty()) return;
                Iterator<JDLockBleRecv.Password> iterator = items.iterator();
                while (iterator.hasNext()) {
                    JDLockBleRecv.Password password = iterator.next();
                    String pwdType = password.getUserType();
                    String removedType = "02";
                    // A bulk removal started by the admin action (code 8) drops type 01; any other
                    // code drops type 02.
                    if (operationType == 8)
                        removedType = "01";
                    if (TextUtils.equals(pwdType, removedType)) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while walking the adapter's own list.
                        iterator.remove();
                    }
                }
                adapter.notifyDataSetChanged();
                savePasswordList();
            }
        }

        /**
         * 监听操作失败等状态回调
         * @param state 状态
         * @param code 状态码
         */
        @Override
        public void onStateChanged(int state, int code) {
            // 关闭 同步对话框
            dismissLoadingDialog();
            // The failure callback carries no operation, so it closes both the sync dialog and the
            // wait dialog, whichever one is open.
            dismissLoading();
            if (code == -8092)// 无数据
                showToast(R.string.device_jd_lock_pwd_null);
            else showToast(R.string.device_jd_lock_op_fail);

        }
    };

    public static Intent createIntent(@NonNull Context context, @NonNull String jdLockId) {
        Intent intent = new Intent(context, JDLockControlActivity.class);
        // initData reads the id back under this same key.
        intent.putExtra("jdLockId", jdLockId);
        return intent;
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        // If the extra is missing, this is null, and loadPasswordList and savePasswordList then
        // skip storage entirely.
        jdLockId = getIntent().getStringExtra("jdLockId");
        Toolbar mToolbar = (Toolbar) findView(R.id.activity_device_lock_jd_control_toolbar);
        setSupportActionBar(mToolbar);
        enableHomeAsUp();
        setTitle("金典门锁-" + jdLockId);
        findView(R.id.activity_device_lock_jd_control_add_layout).setOnClickListener(this);
        findView(R.id.activity_device_lock_jd_control_unbind_layout).setOnClickListener(this);
        findView(R.id.activity_device_lock_jd_control_join_net_layout).setOnClickListener(this);
        findView(R.id.activity_device_lock_jd_control_leave_net_layout).setOnClickListener(this);
        findView(R.id.activity_device_lock_jd_control_sync_layout).setOnClickListener(this);
        findView(R.id.activity_device_lock_jd_control_remove_root_layout).setOnClickListener(this);
        findView(R.id.activity_device_lock_jd_control_remove_normal_layout).setOnClickListener(this);

        recyclerView = (RecyclerView) findView(R.id.activity_device_lock_jd_control_rv);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);
        adapter = new PasswordAdapter();
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the activity's adapter field, which the parameter of the same name hides.
                // The position is stored before the null check.
                JDLockControlActivity.this.selectedPassword = (JDLockBleRecv.Password) JDLockControlActivity.this.adapter.getItem(position);
                selectedPosition = position;
                if (selectedPassword == null) return;
                switch (view.getId()) {
                    case R.id.activity_device_lock_jd_user_list_remove_btn:
                        operationType = 2;
                        requestLocationPermission();
                        break;
                    case R.id.activity_device_lock_jd_user_list_freeze_btn:
                        operationType = 4;
                        requestLocationPermission();
                        // 解冻冻结 操作
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // 读取存储的 所有密码
        adapter.setNewData(loadPasswordList());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_lock_jd_control;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_device_lock_jd_control_add_layout:
                operationType = 1;// 添加密码
                requestLocationPermission();
                break;
            case R.id.activity_device_lock_jd_control_unbind_layout:
                operationType = 3;// 解绑
                requestLocationPermission();
                break;
            case R.id.activity_device_lock_jd_control_join_net_layout:
                operationType = 5;// 入网
                requestLocationPermission();
                break;
            case R.id.activity_device_lock_jd_control_leave_net_layout:
                operationType = 6;// 退网
                requestLocationPermission();
                break;
            case R.id.activity_device_lock_jd_control_sync_layout:
                operationType = 7;// 同步密码列表
                requestLocationPermission();
                break;
            case R.id.activity_device_lock_jd_control_remove_root_layout:
                operationType = 8;// 删除管理员密码
                requestLocationPermission();
                break;
            case R.id.activity_device_lock_jd_control_remove_normal_layout:
                operationType = 9;// 删除普通用户密码
                // Only the remove-normal action asks for confirmation first. On OK it continues
                // into the permission flow, which ends in subscribeDeviceStates.
                showRemoveConfirm(operationType);
                break;
        }
    }

    private void showRemoveConfirm(final int opType) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notice);
        // Code 8 gets the admin wording; any other code gets the normal-user wording.
        builder.content(opType == 8 ?
                R.string.device_jd_lock_remove_root : R.string.device_jd_lock_remove_normal);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                requestLocationPermission();
            }
        });
        builder.show();
    }

    /**
     * Builds the dialog lazily, the first time it is needed. total 0 marks the initial call, which
     * shows the dialog; later calls only update its text with total and current. Back and outside
     * touches cannot close it, only the cancel button.
     */
    private void showSyncProgress(int total, int current) {
        if (syncCancelled) return;
        if (syncProgressDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.notice);
            builder.content(R.string.device_jd_lock_syncing_pwd_list);
            builder.positiveText(R.string.cancel);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // Cancelling only hides the dialog. No BLE call stops the sync, so rows keep
                    // arriving.
                    syncCancelled = true;
                    dismissLoadingDialog();
                }
            });
            builder.cancelable(false);
            builder.canceledOnTouchOutside(false);
            syncProgressDialog = builder.build();
        }
        if (total != 0)
            syncProgressDialog.setContent(getString(R.string.device_jd_lock_syncing_pwd_list_1, total, current));
        else {//最开始
            syncProgressDialog.show();
        }
    }

    /**
     * 关闭对话框
     */
    private void dismissLoadingDialog() {
        // Clearing the field after dismissing lets the next sync build a fresh dialog. A dialog
        // that exists but is not showing is kept as it is.
        if (syncProgressDialog != null && syncProgressDialog.isShowing()) {
            syncProgressDialog.dismiss();
            syncProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // 保存所有密码数据
        savePasswordList();
        bleClient = null;//移除强引用
        super.onDestroy();
        recyclerView.setAdapter(null);//释放adapter强引用
        // Closes the sync dialog if it is still open, so the window does not outlive the activity.
        dismissLoadingDialog();
    }

    /**
     * 读取存储的 所有用户密码
     * @return 用户列表
     */
    private List<JDLockBleRecv.Password> loadPasswordList() {
        // Returns a new list. It is empty when the id is missing, nothing is stored, or Gson
        // yields null.
        List<JDLockBleRecv.Password> items = new ArrayList<>();
        if (TextUtils.isEmpty(jdLockId)) return items;
        // 解析数据
        String pwdListJsonStr = PreferenceUtils.getString(jdLockId, "");
        // Gson 转换
        if (TextUtils.isEmpty(pwdListJsonStr)) return items;
        // The TypeToken carries the List element type, which erasure would otherwise lose, so Gson
        // builds Password objects.
        Type type = new TypeToken<List<JDLockBleRecv.Password>>() {
        }.getType();
        List<JDLockBleRecv.Password> itemList = GsonUtil.newGson().fromJson(pwdListJsonStr, type);
        if (itemList == null) return new ArrayList<>();
        return itemList;
    }

    /**
     * 存储当前所有用户密码
     */
    private void savePasswordList() {
        if (TextUtils.isEmpty(jdLockId)) return;
        if (adapter == null) return;
        List<JDLockBleRecv.Password> passwordData = adapter.getData();
        // An empty list removes the key instead of storing "[]", so loadPasswordList's
        // empty-string check covers this case. Both writes are asynchronous.
        if (passwordData.isEmpty()) PreferenceUtils.removeAsync(jdLockId);
        else {
            String passwordListJson = GsonUtil.newGson().toJson(passwordData);
            PreferenceUtils.putStringAsync(jdLockId, passwordListJson);
        }
    }

    @Override
    protected void subscribeDeviceStates() {
        // Runs only after the base-class checks pass, and dispatches on the code stored by the
        // last click. Every BLE call reports back through bleCallback.
        switch (operationType) {
            default:
                break;
            case 6:// 退网
                showWaitDialog();
                bleClient.leaveNet(jdLockId, bleCallback);
                break;
            case 5:// 入网
                showWaitDialog();
                bleClient.joinNet(jdLockId, bleCallback);
                break;
            case 1:// 添加密码
                // Opens the creator screen and appends the returned password to the list. The new
                // password is not saved here; it is saved in onDestroy or replaced by the next
                // sync.
                InlineActivityResult.startForResult(this,
                        JDLockPasswordCreatorActivity.createIntent(this,
                                1, jdLockId),
                        new com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener() {
                            @Override
                            public void onSuccess(Result result) {
                                Intent data = result.getData();
                                if (data == null) return;
                                JDLockBleRecv.Password password = data.getParcelableExtra("newPassword");
                                if (adapter != null) adapter.addData(password);
                            }

                            @Override
                            public void onFailed(Result result) {

                            }
                        });
                break;
            case 7:// 同步密码列表
                // Resetting the flag lets a new sync show its dialog, even if the previous sync
                // was cancelled.
                syncCancelled = false;//初始化
                // 弹出对话框 不可点击外部关闭 包含取消按钮
                showSyncProgress(0, 0);
                // 发送指令
                bleClient.syncPassword(jdLockId, bleCallback);
                break;
            case 2:// 删除单个密码
                showWaitDialog();
                if (selectedPassword == null) return;
                bleClient.removePassword(jdLockId,
                        false, selectedPassword.getName(), bleCallback);
                break;
            case 4:// 冻结/解冻
                showWaitDialog();
                // Sends the target state, which is the opposite of the password's current frozen
                // flag.
                bleClient.freezePassword(jdLockId, selectedPassword.getName(),
                        !selectedPassword.isFrozen(), bleCallback);
                break;
            case 8://删除管理员密码
                showWaitDialog();
                // true selects admin passwords and false selects normal-user passwords; the 4664
                // reply branch removes the matching rows locally.
                bleClient.removePasswordByMode(jdLockId, true, bleCallback);
                break;
            case 9:// 删除普通用户密码
                showWaitDialog();
                bleClient.removePasswordByMode(jdLockId, false, bleCallback);
                break;
            case 3:// 解绑
                showWaitDialog();
                bleClient.unbind(jdLockId, bleCallback);
                break;
        }
    }

}
