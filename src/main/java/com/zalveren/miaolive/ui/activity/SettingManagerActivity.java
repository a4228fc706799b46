/*
 * Lists the managers of the current user's room and lets a long press dismiss one. The list is
 * loaded once from initView. A confirmed dismissal stores the row in dismissPosition and sends the
 * request through the socket. The result comes back as an EventDismiss on the main thread, which
 * removes that row and resets the marker. The activity listens on the event bus from initView
 * until onDestroy.
 */
package com.zalveren.miaolive.ui.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.LiveRoom;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.event.EventDismiss;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.adapter.ManagerAdapter;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The managers of the user's own room (/Room/GetMyRoomManager). A long press dismisses one through
 * the socket; the EventDismiss result removes the row.
 */
public class SettingManagerActivity extends BaseActivity implements ManagerAdapter.OnRoomLongClickListener {

    /**
     * The adapter is built on this same list, so every change here shows after
     * notifyDataSetChanged.
     */
    private List<LiveRoom> managers = new ArrayList<>();
    private ManagerAdapter adapter;
    /**
     * Visible only while the list is empty, set again after each load and each removal.
     */
    private TextView emptyText;
    /**
     * The row whose dismissal is pending, or -1.
     */
    private int dismissPosition = -1;

    @Override
    public String getPageTitle() {
        return getString(R.string.live_room_manager);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_setting_manager);
        emptyText = (TextView) findViewById(R.id.tv_no_manager);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_manager);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ManagerAdapter(managers, this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // Registered here and unregistered in onDestroy; it must be registered before a dismissal
        // can be confirmed, or its result is never seen.
        EventBus.getDefault().register(this);
        loadManagers();
    }

    private void loadManagers() {
        Map<String, String> params = new HashMap<>();
        // The server is asked by the current user's idx, sent as a string form field.
        params.put("useridx", String.valueOf(UserManager.getInstance().getUser().getIdx()));
        ApiService.getInstance().postForm(params, "/Room/GetMyRoomManager", new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                // The list is cleared before the code check, so a reply with any code other than
                // 100 leaves it empty and shows the empty text.
                managers.clear();
                if (response.getCode() == 100) {
                    managers.addAll(GsonUtils.fromJsonArray(response.getData(), LiveRoom[].class));
                }
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(managers.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onRoomLongClick(final int position, final int userIdx, final int roomId) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.live_room_manager)
                .setMessage(managers.get(position).getNickname())
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only one pending row is tracked; a second confirmation before the first
                        // answer overwrites it, and that answer then removes the later row.
                        dismissPosition = position;
                        BaseSocket.getInstance().dismissManager(userIdx, roomId);
                    }
                }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDismiss event) {
        if (event.isSuccess()) {
            // The bounds check skips removal when the marker is -1 or no longer fits the list,
            // e.g. a marker of 5 after a reload left 3 rows.
            if (dismissPosition >= 0 && dismissPosition < managers.size()) {
                managers.remove(dismissPosition);
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(managers.size() == 0 ? View.VISIBLE : View.GONE);
            }
            Toast.makeText(this, R.string.fuck_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, event.getErrMsg(), Toast.LENGTH_SHORT).show();
        }
        // Reset after success and failure alike, so a later event with no pending dismissal
        // removes nothing.
        dismissPosition = -1;
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops results from reaching the views of a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
