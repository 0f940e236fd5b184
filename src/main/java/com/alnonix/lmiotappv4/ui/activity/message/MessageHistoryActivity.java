package com.alnonix.lmiotappv4.ui.activity.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.alnonix.alnonix_mqtt_sdk.api.MsgApi;
import com.alnonix.alnonix_mqtt_sdk.bean.msg.Msg;
import com.alnonix.alnonix_mqtt_sdk.bean.msg.MsgList;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.rx_msg.MessageReadAll;
import com.alnonix.lmiotappv4.ui.adapter.MessageHistoryAdapter;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the system message history one page at a time. Pull-to-refresh starts again from page 1,
 * and scrolling to the end asks for the next page. Each page that arrives has its unread messages
 * marked as dealt.
 */
public class MessageHistoryActivity extends BaseActivity {

    private MessageHistoryAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private MsgApi msgApi;
    /**
     * The next page to request. It starts at 1, goes back to 1 on refresh, and only moves forward
     * after a non-empty page.
     */
    private int page = 1;

    private void subscribeDeviceStates() {

        msgApi.getSystemMsgList("all", page, new ErrorToastCallback<MsgList.Recv>() {
            @Override
            public void onSuccess(MsgList.Recv data, int responseCode, String responseMsg) {
                dismissLoading();

                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // A null or empty config means there are no more pages. The else branch turns
                // load-more off.
                if (data.getConfig() != null && !data.getConfig().isEmpty()) {
                    if (adapter != null) {
                        // Page 1 replaces the whole list, so a refresh drops the older pages.
                        // Later pages are appended.
                        if (page == 1) {
                            adapter.setNewData(data.getConfig());
                        } else {
                            adapter.addData(data.getConfig());
                        }
                        // Page 1 comes from the first load or a refresh, not from a load-more
                        // request, so there is nothing to complete.
                        if (adapter.isLoadMoreEnable() && page > 1) adapter.loadMoreComplete();
                    }
                    // The page number only advances on data. A failed or empty request asks for
                    // the same page next time.
                    page++;

                    // 处理未读信息
                    dealUnreadMessages(data.getConfig());
                } else {
                    if (adapter != null && adapter.isLoadMoreEnable()) {
                        adapter.loadMoreEnd();
                        adapter.setEnableLoadMore(false);
                    }
                }
            }

            @Override
            public void onFailure(int responseCode, String responseMsg) {
                dismissLoading();

                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // Load-more failures only apply past page 1, so the user can retry that page from
                // the list footer.
                if (adapter != null && adapter.isLoadMoreEnable() && page > 1) {
                    adapter.loadMoreFail();
                }

                super.onFailure(responseCode, responseMsg);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.msg_history, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        // Posted on every exit, even when nothing was marked read.
        RxBus.getInstance().post(new MessageReadAll());
        if (recyclerView != null) recyclerView.setAdapter(null);
        if (msgApi != null) msgApi.removeAllCallbacks();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.msg_history_action_settings) {
            startActivity(new Intent(this, MessagePushSettingsActivity.class));
            return true;
        }

        if (item.getItemId() == R.id.msg_history_action_read) {

            // The tap is still consumed when there is no API, so it does not fall through to the
            // base class.
            if (msgApi == null) return true;

            msgApi.dealAllMsg(new ErrorToastCallback<String>() {
                @Override
                public void onSuccess(String data, int responseCode, String responseMsg) {
                    showToast(R.string.message_read_all_notice);
                    RxBus.getInstance().post(new MessageReadAll());
                }
            });

            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @SuppressLint("InflateParams")
    @Override
    protected void initData(Bundle savedInstanceState) {
        msgApi = new MsgApi(getMqttServer(), getUserIdHash(), getHostId());

        Toolbar toolbar = findView(R.id.activity_message_history_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        swipeRefreshLayout = findView(R.id.activity_message_history_srl);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                subscribeDeviceStates();
            }
        });


        recyclerView = findView(R.id.activity_message_history_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MessageHistoryAdapter(this, getHostId());
        // The list starts empty so the empty view and load-more below work before any page
        // arrives.
        adapter.setNewData(new ArrayList<Msg>());

        View emptyView = getLayoutInflater().inflate(R.layout.item_rv_empty, null);
        adapter.setEmptyView(emptyView);

        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEnableLoadMore(true);
        adapter.disableLoadMoreIfNotFullPage();


        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                subscribeDeviceStates();
            }
        }, recyclerView);


        showWaitDialog();
        subscribeDeviceStates();
    }


    private void dealUnreadMessages(final List<Msg> msgs) {
        RxUtils.runDbWithLifecycle(this, new Action() {
            @Override
            public void run() {
                // This runs later inside a lifecycle-bound job, so msgApi is checked again here.
                if (msgApi == null) return;

                List<Msg> unDealMsg = new ArrayList<>();
                for (Msg msg : msgs) {
                    // Only messages in state "undeal" are sent. dealMsg is still called when none
                    // match.
                    if (TextUtils.equals("undeal", msg.getState())) unDealMsg.add(msg);
                }

                msgApi.dealMsg(unDealMsg, new ErrorToastCallback<String>() {
                    @Override
                    public void onFailure(int responseCode, String responseMsg) {
                        // failures are ignored silently here
                    }
                });
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_history;
    }
}
