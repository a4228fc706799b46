/*
 * Renders the live room's control layer from a Room shared with the host activity, which fills the
 * room's chat, user, anchor, gift and barrage queues while this fragment draws them. Updates come
 * two ways: RoomActivity calls handleMessage with a tag and payload, and the room posts
 * single-entry maps on the EventBus, handled in onEvent. Gifts, big gifts, barrages and VIP
 * entries each run a chain that asks the room for the next item when the current one ends. User
 * actions go out through BaseSocket, and every bottom panel that opens or closes is reported to
 * the RoomPanelListener.
 */
package com.zalveren.miaolive.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.database.LocalDataStore;
import com.zalveren.miaolive.listener.OnFinishListener;
import com.zalveren.miaolive.listener.RoomUserListener;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.GiftConfigManager;
import com.zalveren.miaolive.manager.ShareTaskManager;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Chat;
import com.zalveren.miaolive.model.Firework;
import com.zalveren.miaolive.model.FireworkFirecracker;
import com.zalveren.miaolive.model.FireworkTransfer;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.GiftRain;
import com.zalveren.miaolive.model.Like;
import com.zalveren.miaolive.model.LuckyWin;
import com.zalveren.miaolive.model.Rank;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.Room;
import com.zalveren.miaolive.model.RoomActiveInfo;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.RoomWeb;
import com.zalveren.miaolive.model.ShareTask;
import com.zalveren.miaolive.model.SwitchId;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.activity.RechargeActivityNew;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.ui.adapter.ChatAdapter;
import com.zalveren.miaolive.ui.adapter.ChatAdapter2;
import com.zalveren.miaolive.ui.adapter.RankAdapter;
import com.zalveren.miaolive.ui.adapter.RoomActiveAdapter;
import com.zalveren.miaolive.ui.adapter.RoomMicAdapter;
import com.zalveren.miaolive.ui.adapter.RoomUserAdapter;
import com.zalveren.miaolive.ui.adapter.SelectChatAdapter;
import com.zalveren.miaolive.ui.view.BarrageView;
import com.zalveren.miaolive.ui.view.FavorLayout;
import com.zalveren.miaolive.ui.view.FireworkView;
import com.zalveren.miaolive.ui.view.GiftPanelView;
import com.zalveren.miaolive.ui.view.GiftRainLayout;
import com.zalveren.miaolive.ui.view.PrivateChatPopup;
import com.zalveren.miaolive.ui.view.SharePopup;
import com.zalveren.miaolive.ui.view.ShowFullEnterView;
import com.zalveren.miaolive.ui.view.TaskPopup;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.KeyboardUtils;
import com.zalveren.miaolive.util.KeyboardVisibilityListener;
import com.zalveren.miaolive.util.PreferenceUtil;
import com.zalveren.miaolivezhibo.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The room's control layer, page 1 of MainDialogFragment: anchor, audience, chat and input, likes,
 * gifts, barrage, entry effects, task strip, and a drawer with the mic list and the contribution
 * rank. RoomActivity drives it through handleMessage; the "room" argument is the activity's Room.
 */
public class TopLayerFragment extends Fragment implements View.OnClickListener, OnFinishListener,
        RoomUserListener, RoomMicAdapter.OnMicClickListener, RoomUserAdapter.OnUserItemClickListener,
        GiftPanelView.GiftListener, ShowFullEnterView.ShowFullListener {

    /**
     * Message tags. Callers also pass raw tags 15 to 25, so these stay below 15.
     */
    public static final int MSG_ANCHOR_LIST_CHANGED = 1;
    public static final int MSG_USER_LIST_REFRESH = 2;
    public static final int MSG_PRIVATE_CHAT = 3;
    public static final int MSG_TOAST_TEXT = 4;
    public static final int MSG_CHAT_RECEIVED = 5;
    public static final int MSG_BILL_UPDATE = 6;
    public static final int MSG_CHAT_DIALOG_TEXT = 7;
    public static final int MSG_LIKE = 8;
    public static final int MSG_ONLINE_COUNT = 9;
    public static final int MSG_CASH_CHANGED = 10;
    public static final int MSG_VIP_REFRESH = 11;
    public static final int MSG_ROOM_WEB = 12;
    public static final int MSG_SHARE_REFRESH = 13;
    /**
     * Raw tag: the room was switched to the Follow passed along.
     */
    private static final int TAG_ROOM_SWITCHED = 15;
    /**
     * Raw tags of the room's fireworks: a wormhole opened elsewhere (FireworkTransfer) and its
     * fading, a firecracker counting down (FireworkFirecracker), a firework lit (Firework), its
     * effect showing and its end.
     */
    private static final int TAG_WORMHOLE_SHOW = 16;
    private static final int TAG_WORMHOLE_FADE = 17;
    private static final int TAG_FIRECRACKER = 18;
    private static final int TAG_FIREWORK_LIT = 19;
    private static final int TAG_FIREWORK_SHOW = 20;
    private static final int TAG_FIREWORK_END = 21;
    /**
     * Raw tag: the watched anchor is a week star.
     */
    private static final int TAG_WEEK_STAR = 25;

    /**
     * Told when the layer's panels open and close, so the host can hide its own controls.
     */
    public interface RoomPanelListener {
        /**
         * Called only when a panel opens, just before setPanelVisible(true).
         */
        void hidePanel();

        void setPanelVisible(boolean show);

        /**
         * Called after a mic-list tap, with the anchor just switched to.
         */
        void showUserPanel(RoomUser user);

        /**
         * Always called with the same flag as setPanelVisible, on every open and close.
         */
        void setPanelLocked(boolean lock);
    }

    /**
     * Public so the host can reach it; visible while neither the input nor the gift panel is open.
     */
    public View bottomButtonLayout;
    /**
     * True when the chat input was open as the layer paused, so onResume opens it again.
     */
    public boolean needRestoreInput;

    /**
     * Taken from the arguments in onCreate; the adapters below are built on its lists, so items
     * the activity adds show after a notify.
     */
    private Room room;
    private RoomPanelListener panelListener;
    private DrawerLayout drawerLayout;
    private SimpleDraweeView anchorHead;
    private TextView anchorName, onlineText, cashText, followText, shareTaskText;
    private LinearLayout inputLayout;
    /**
     * The room's activities (message MSG_ROOM_WEB), each a web widget.
     */
    private List<RoomActiveInfo> actives = new ArrayList<>();
    private RoomActiveAdapter activeAdapter;
    /**
     * The private conversation shown over the input: the lines with privateTarget, and the
     * recent chat users to pick another from.
     */
    private View privateChatLayout;
    private List<Chat> privateChats = new ArrayList<>();
    private ChatAdapter privateChatAdapter;
    private SelectChatAdapter chatUserAdapter;
    private ListView chatList;
    private EditText chatInput;
    private CheckBox barrageCheck;
    private BarrageView barrageView;
    private FavorLayout favorLayout;
    private GiftRainLayout giftRainLayout;
    private ShowFullEnterView fullEnterView;
    private GiftPanelView giftPanel;
    /**
     * The gifts on screen, one row each (its tag the Gift), and the big gift shown over them.
     */
    private LinearLayout giftShowLayout;
    private TextView bigGiftText;
    /**
     * One handler for all gift timers: row timeouts are posted with their Gift as token so each
     * can be cancelled alone, while big-gift steps carry no token; onDestroy removes them all.
     */
    private final Handler giftHandler = new Handler();
    private ChatAdapter2 chatAdapter;
    private RoomUserAdapter userAdapter;
    private RoomMicAdapter micAdapter;
    private RankAdapter rankAdapter;
    private List<Rank> ranks = new ArrayList<>();
    private TaskPopup taskPopup;
    /**
     * Fireworks of the room (raw tags 16 to 21): the wormhole banner, the countdown, the sender.
     */
    private FireworkView fireworkView;
    /**
     * Non-null while a barrage runs; a new barrage event starts the chain only when this is null.
     */
    private ObjectAnimator barrageAnimator;
    /**
     * The user a private message goes to; null sends to the room.
     */
    private RoomUser privateTarget;
    /**
     * The user addressed with "@"; null addresses nobody.
     */
    private RoomUser atTarget;
    /**
     * The gift recipient picked on a user card; null gives to the watched anchor.
     */
    private RoomUser giftRecipient;

    public void setPanelListener(RoomPanelListener listener) {
        panelListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view setup below reads this room, so the "room" argument must be present.
        room = (Room) getArguments().getSerializable("room");
        // Registered in onCreate rather than with the view, so bus events can arrive while no view
        // exists; each handler checks getView first.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_top_layer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getActivity();
        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        anchorHead = (SimpleDraweeView) view.findViewById(R.id.sd_anchor_head);
        anchorName = (TextView) view.findViewById(R.id.tv_anchor_name);
        onlineText = (TextView) view.findViewById(R.id.tv_online_count);
        cashText = (TextView) view.findViewById(R.id.tv_anchor_cash);
        followText = (TextView) view.findViewById(R.id.tv_follow);
        shareTaskText = (TextView) view.findViewById(R.id.tv_share_task);
        RecyclerView activeView = (RecyclerView) view.findViewById(R.id.rv_room_active);
        activeView.setLayoutManager(new LinearLayoutManager(context));
        activeAdapter = new RoomActiveAdapter(context, actives);
        activeAdapter.setOnItemClickListener(new RoomActiveAdapter.OnActiveItemClickListener() {
            @Override
            public void onItemClick3(View view, RoomActiveInfo info) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                // The link opens in the web screen's "web_ad" mode.
                intent.putExtra("web_type", "web_ad");
                intent.putExtra("web_url", info.getLink());
                startActivity(intent);
            }
        });
        activeView.setAdapter(activeAdapter);
        inputLayout = (LinearLayout) view.findViewById(R.id.ll_input);
        chatInput = (EditText) view.findViewById(R.id.et_chat);
        barrageCheck = (CheckBox) view.findViewById(R.id.cb_barrage);
        barrageView = (BarrageView) view.findViewById(R.id.barrage_view);
        favorLayout = (FavorLayout) view.findViewById(R.id.favor_layout);
        giftRainLayout = (GiftRainLayout) view.findViewById(R.id.gift_rain_layout);
        fullEnterView = (ShowFullEnterView) view.findViewById(R.id.full_enter_view);
        fullEnterView.setShowFullListener(this);
        giftPanel = (GiftPanelView) view.findViewById(R.id.gift_panel);
        giftPanel.setOnGiftListener(this);
        giftShowLayout = (LinearLayout) view.findViewById(R.id.ll_gift_show);
        bigGiftText = (TextView) view.findViewById(R.id.tv_big_gift);
        bottomButtonLayout = view.findViewById(R.id.ll_bottom_buttons);
        // The keyboard closed by the system (back) closes the input and brings the bottom bar back.
        new KeyboardVisibilityListener(view).addKeyboardListener(new KeyboardVisibilityListener.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyHeight) {
            }

            @Override
            public void onKeyboardHidden() {
                hideInput();
            }
        });

        privateChatLayout = view.findViewById(R.id.ll_private_chat);
        privateChatAdapter = new ChatAdapter(context, privateChats);
        privateChatAdapter.setOnHeadClickListener(new ChatAdapter.OnChatHeadClickListener() {
            @Override
            public void onHeadClick(int userIdx) {
                // The user map is keyed by idx as a string; a missing user gives null and the card
                // still opens by idx.
                showUserCard(userIdx, room.getUserIndexMap().get(userIdx + ""));
            }
        });
        ((ListView) view.findViewById(R.id.lv_private_chat)).setAdapter(privateChatAdapter);
        ListView chatUserList = (ListView) view.findViewById(R.id.lv_chat_users);
        // Built on the room's own chat-user list, so showInput only has to notify to show changes
        // made elsewhere.
        chatUserAdapter = new SelectChatAdapter(context, room.getChatUserList());
        chatUserList.setAdapter(chatUserAdapter);
        chatUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                RoomUser user = (RoomUser) chatUserAdapter.getItem(position);
                // The unread count is cleared before the conversation opens; 0 goes in as the
                // notFan flag, which onPrivateChat does not read.
                LocalDataStore.getInstance(getActivity()).clearUnread(user.getIdx());
                onPrivateChat(user, 0);
            }
        });

        chatList = (ListView) view.findViewById(R.id.lv_chat);
        // The room's public chat list is shared, so MSG_CHAT_RECEIVED only needs to notify and
        // scroll.
        chatAdapter = new ChatAdapter2(context, room.getPublicChatList());
        // The chat font size chosen in settings (FontAdjustActivity); -1 when none was saved.
        int fontSize = PreferenceUtil.getInt(context, "font_size", -1);
        if (fontSize != -1) {
            chatAdapter.setTextSize(fontSize);
        }
        chatList.setAdapter(chatAdapter);

        RecyclerView userView = (RecyclerView) view.findViewById(R.id.rv_room_users);
        userView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        userAdapter = new RoomUserAdapter(context, room.getRoomUserList());
        userAdapter.setOnItemClickListener(this);
        userView.setAdapter(userAdapter);

        RecyclerView micView = (RecyclerView) view.findViewById(R.id.rv_mic);
        micView.setLayoutManager(new LinearLayoutManager(context));
        // The watched anchor id marks the selected row; MSG_ANCHOR_LIST_CHANGED, a room switch and
        // switchAnchor move the mark.
        micAdapter = new RoomMicAdapter(context, room.getAnchorList(), room.getWatchAnchorId());
        micAdapter.setOnMicClickListener(this);
        micView.setAdapter(micAdapter);

        RecyclerView rankView = (RecyclerView) view.findViewById(R.id.rv_rank);
        rankView.setLayoutManager(new LinearLayoutManager(context));
        // The rank list starts empty and is filled only when the cash text opens the drawer.
        rankAdapter = new RankAdapter(getFragmentManager(), ranks);
        rankView.setAdapter(rankAdapter);

        // Each id here is handled in onClick; each must exist in the layout, as setOnClickListener
        // on a missing view throws.
        int[] clickIds = {R.id.ll_anchor_info, R.id.tv_anchor_cash, R.id.tv_chat, R.id.tv_mic_list,
                R.id.tv_task, R.id.tv_gift, R.id.tv_like, R.id.btn_send};
        for (int id : clickIds) {
            view.findViewById(id).setOnClickListener(this);
        }
        int[] moreIds = {R.id.tv_private_letter, R.id.tv_share, R.id.tv_red_packet};
        for (int id : moreIds) {
            view.findViewById(id).setOnClickListener(this);
        }
        fireworkView = (FireworkView) view.findViewById(R.id.firework_view);
        fireworkView.setOnFireworkClickListener(new FireworkView.OnFireworkClickListener() {
            @Override
            public void onGiftClick(int fromUserIdx) {
                showUserCard(fromUserIdx, room.getUserIndexMap().get(String.valueOf(fromUserIdx)));
            }
        });
        // The header is filled from the room's Follow now and again on a room switch (tag 15).
        showFollow(room.getFollow());
        // Shows the share-task counter at once, through the same path as later refreshes.
        handleMessage(MSG_SHARE_REFRESH, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onPause, so the input comes back after another screen covered the room.
        if (needRestoreInput) {
            showInput();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // inputLayout is null when the view was never created, which counts as closed.
        needRestoreInput = inputLayout != null && inputLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroyView() {
        // The running animations belong to views about to go, so they are stopped with the view.
        onFinish2();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Null removes every pending callback, with or without a token, so no row timeout or
        // big-gift step runs after the fragment ends.
        giftHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shows what a room message carries. Messages arriving before the view exists are kept by the
     * room and shown with the next refresh.
     */
    public void handleMessage(int tag, Object object) {
        if (getView() == null) {
            return;
        }
        switch (tag) {
            case MSG_ANCHOR_LIST_CHANGED:
                // The cash shown follows the watched anchor; when that anchor is no longer in the
                // list, the old value stays.
                micAdapter.setSelectedIdx(room.getWatchAnchorId(), true);
                RoomUser anchor = room.getAnchorWithId(room.getWatchAnchorId());
                if (anchor != null) {
                    cashText.setText(String.valueOf(anchor.getCashCount()));
                }
                break;
            case MSG_USER_LIST_REFRESH:
                userAdapter.notifyDataSetChanged();
                break;
            case MSG_PRIVATE_CHAT:
                showPrivateChat((Chat) object);
                break;
            case MSG_TOAST_TEXT:
                Toast.makeText(getActivity(), ((Chat) object).getContent(), Toast.LENGTH_SHORT).show();
                break;
            case MSG_CHAT_RECEIVED:
                chatAdapter.notifyDataSetChanged();
                if (chatAdapter.getCount() > 0) {
                    // Scrolls to the newest line after each new chat.
                    chatList.setSelection(chatAdapter.getCount() - 1);
                }
                break;
            case MSG_BILL_UPDATE:
                // The payload is the balance as a decimal string; a non-numeric string throws
                // NumberFormatException here.
                giftPanel.setCash(Long.parseLong((String) object));
                break;
            case MSG_CHAT_DIALOG_TEXT:
                new AlertDialog.Builder(getActivity()).setMessage((String) object)
                        .setPositiveButton(R.string.ok, null).show();
                break;
            case MSG_LIKE:
                // One heart per counted like: a Like with count 3 adds three hearts.
                for (int i = 0; i < ((Like) object).getCount(); i++) {
                    favorLayout.addHeart();
                }
                break;
            case MSG_ONLINE_COUNT:
                onlineText.setText((String) object);
                break;
            case MSG_CASH_CHANGED:
                cashText.setText(String.valueOf(((RoomUser) object).getCashCount()));
                break;
            case MSG_VIP_REFRESH:
                // Starts the entry chain only when idle; a running effect reaches the next VIP
                // through onFullFinished.
                if (!fullEnterView.isShowFull()) {
                    showNextVip();
                }
                break;
            case MSG_ROOM_WEB:
                showRoomActivities((RoomWeb) object);
                break;
            case MSG_SHARE_REFRESH:
                ShareTask task = ShareTaskManager.getInstance().getTask();
                if (task != null) {
                    shareTaskText.setVisibility(View.VISIBLE);
                    // Shared out of total, e.g. "2/5"; without a task the counter keeps its
                    // current state.
                    shareTaskText.setText(task.getSharedCount() + "/" + task.getTotalCount());
                }
                break;
            // A new room: the header comes from the passed Follow, rank and activities are emptied
            // as they belonged to the old room, and the shared lists are redrawn.
            case TAG_ROOM_SWITCHED:
                showFollow((Follow) object);
                ranks.clear();
                rankAdapter.notifyDataSetChanged();
                actives.clear();
                activeAdapter.notifyDataSetChanged();
                chatAdapter.notifyDataSetChanged();
                userAdapter.notifyDataSetChanged();
                micAdapter.setSelectedIdx(room.getWatchAnchorId(), true);
                break;
            case TAG_WORMHOLE_SHOW:
                fireworkView.showTransfer((FireworkTransfer) object);
                break;
            case TAG_WORMHOLE_FADE:
                fireworkView.hideTransfer();
                break;
            case TAG_FIRECRACKER:
                fireworkView.showFirecracker((FireworkFirecracker) object);
                break;
            case TAG_FIREWORK_LIT:
                fireworkView.hideFirecracker();
                break;
            case TAG_FIREWORK_SHOW:
                fireworkView.showGift((Firework) object);
                break;
            case TAG_FIREWORK_END:
                fireworkView.hideGift();
                break;
            case TAG_WEEK_STAR:
                // The week-star effect is shown only when this layer sits inside
                // MainDialogFragment.
                if (getParentFragment() instanceof MainDialogFragment) {
                    ((MainDialogFragment) getParentFragment()).showWeekStarEffect(room.getWatchAnchorId());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Barrages, gifts and gift rains are posted by the room as single-entry maps.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Map<String, Object> event) {
        if (getView() == null) {
            return;
        }
        // The keys are checked in this order, so a map with several keys is handled only by the
        // first one that matches.
        if (event.containsKey(Room.ShowBarrage)) {
            // A running chain asks the room for its next barrage itself, so only an idle chain is
            // started.
            if (barrageAnimator == null) {
                showNextBarrage();
            }
        } else if (event.containsKey(Room.ShowGiftRain)) {
            Object rain = event.get(Room.ShowGiftRain);
            // The payload is either a Gift or a GiftRain holding only a gift id, which is looked
            // up in the gift config; an unknown id shows no rain.
            Gift gift = rain instanceof Gift ? (Gift) rain
                    : GiftConfigManager.getInstance(getActivity()).getGiftById(((GiftRain) rain).getGiftId());
            if (gift != null) {
                giftRainLayout.setGiftIcon(gift.getIcon());
                giftRainLayout.startRain();
            }
        } else if (event.containsKey(Room.RemindShowGiftEvent)) {
            // Null ends no row; a waiting gift only gets a new row.
            showNextGift(null);
        } else if (event.containsKey(Room.UpdateGiftEvent)) {
            updateGift((Gift) event.get(Room.UpdateGiftEvent));
        } else if (event.containsKey(Room.CloseGiftEvent)) {
            // Every row is taken and a gift waits: the oldest row ends now.
            if (giftShowLayout.getChildCount() > 0) {
                showNextGift((Gift) giftShowLayout.getChildAt(0).getTag());
            }
        } else if (event.containsKey(Room.ShowLuckyWinEvent)) {
            // The win of a gift on screen shows on its row; a waiting gift carries its wins.
            Gift gift = (Gift) event.get(Room.ShowLuckyWinEvent);
            // The win is added to the gift itself, so a row made for it later shows the win
            // through giftRowText.
            gift.addWins(Collections.singletonList((LuckyWin) event.get(Room.LuckyData)));
            // Rows are found by their tag, which is the Gift object itself.
            TextView row = (TextView) giftShowLayout.findViewWithTag(gift);
            if (row != null) {
                row.setText(giftRowText(gift));
            }
        } else if (event.containsKey(Room.ShowBigGift)) {
            // A visible big-gift text means a chain is running and will reach the new gift.
            if (bigGiftText.getVisibility() != View.VISIBLE) {
                showNextBigGift();
            }
        }
    }

    /**
     * Ends the row of the finished gift (null for none) and shows the next waiting gift in a new
     * row, which also goes into the chat.
     */
    private void showNextGift(Gift finished) {
        if (getView() == null) {
            return;
        }
        if (finished != null) {
            // Cancels the finished row's own timeout by its token, so it cannot end the row a
            // second time.
            giftHandler.removeCallbacksAndMessages(finished);
            giftShowLayout.removeView(giftShowLayout.findViewWithTag(finished));
        }
        // The room chooses what shows next, given the gift that ended; null means nothing is
        // waiting.
        Gift gift = room.getShowGift(finished);
        if (gift != null) {
            TextView row = new TextView(getActivity());
            row.setTag(gift);
            row.setTextColor(0xffffda77);
            // The icon is read from a local file path; when that gives no drawable, the row shows
            // text only.
            Drawable icon = Drawable.createFromPath(GiftConfigManager.getInstance(getActivity()).getGiftIconPath(gift.getGiftId()));
            if (icon != null) {
                // A 24 dp square icon is placed at the right end of the row.
                int size = DisplayUtils.dpToPx(getActivity(), 24);
                icon.setBounds(0, 0, size, size);
                row.setCompoundDrawables(null, null, icon, null);
            }
            giftShowLayout.addView(row);
            // updateGift fills the new row's text, starts its timer and adds the chat line.
            updateGift(gift);
        }
    }

    /**
     * Shows a gift's count on its row and keeps the row up for the gift's show time from now.
     */
    private void updateGift(final Gift gift) {
        // Rows are matched with isSameGift, so a repeat of a gift already shown refreshes that
        // row's text and timer instead of adding a row.
        for (int i = 0; i < giftShowLayout.getChildCount(); i++) {
            TextView row = (TextView) giftShowLayout.getChildAt(i);
            // The text is built from the tagged gift, not from the argument.
            final Gift shown = (Gift) row.getTag();
            if (shown.isSameGift(gift)) {
                row.setText(giftRowText(shown));
                giftHandler.removeCallbacksAndMessages(shown);
                // Posted at an absolute time with the gift as token: a show time of 3000 ms posted
                // at uptime 10000 ends the row at 13000 unless another update reposts it.
                giftHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        showNextGift(shown);
                    }
                }, shown, SystemClock.uptimeMillis() + Room.getGiftShowTime(shown));
                // Each update adds a chat line, including one that only changes the count.
                addGiftChat(gift);
                // A gift with no matching row is ignored: no timer and no chat line.
                return;
            }
        }
    }

    /**
     * A gift row: sender, gift and count, then the lucky wins it brought.
     */
    private String giftRowText(Gift gift) {
        // Sender "A", gift "Rose" and end number 10 give "A Rose x10", then one lucky-win text per
        // win.
        StringBuilder text = new StringBuilder(gift.getFromName() + " " + gift.getName() + " x" + gift.getEndNum());
        for (LuckyWin win : gift.getLuckyWinList()) {
            text.append(' ').append(getString(R.string.lucky_win, win.getWinCount()));
        }
        return text.toString();
    }

    /**
     * Shows the room's next big gift for three seconds, then the one after it.
     */
    private void showNextBigGift() {
        Gift gift = room.getBigGift();
        // The chain stops when the room has no big gift left; the text hides and the next
        // ShowBigGift event starts it again.
        if (gift == null || getView() == null) {
            bigGiftText.setVisibility(View.GONE);
            return;
        }
        bigGiftText.setText(gift.getFromName() + " " + gift.getName());
        bigGiftText.setVisibility(View.VISIBLE);
        addGiftChat(gift);
        // Posted without a token, so only onDestroy's full removal cancels it.
        giftHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNextBigGift();
            }
        }, 3000);
    }

    private void addGiftChat(Gift gift) {
        // Each gift shown also becomes a public chat line, and the list scrolls to it.
        room.addChat(getActivity(), new Chat(gift));
        handleMessage(MSG_CHAT_RECEIVED, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_anchor_info:
                // The anchor can be null when missing from the list; the card still opens by the
                // watched id.
                RoomUser anchor = room.getAnchorWithId(room.getWatchAnchorId());
                showUserCard(room.getWatchAnchorId(), anchor);
                break;
            case R.id.tv_anchor_cash:
                // The rank is reloaded on each open from the cash text; the mic-list button opens
                // the same drawer without reloading.
                loadRank();
                drawerLayout.openDrawer(GravityCompat.END);
                break;
            case R.id.tv_mic_list:
                drawerLayout.openDrawer(GravityCompat.END);
                break;
            case R.id.tv_chat:
                // The chat button always starts a public line addressed to nobody.
                privateTarget = null;
                atTarget = null;
                showInput();
                break;
            case R.id.tv_task:
                // A new popup on each tap; the field keeps the latest so hideKeyboardAndPopup can
                // dismiss it.
                taskPopup = new TaskPopup(getActivity());
                taskPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_gift:
                showGiftPanel(room.getAnchorWithId(room.getWatchAnchorId()));
                break;
            case R.id.tv_like:
                // The socket does not echo the user's own likes, so the heart is added here.
                BaseSocket.getInstance().like(room.getWatchAnchorId(), 1);
                favorLayout.addHeart();
                break;
            case R.id.btn_send:
                sendChat();
                break;
            case R.id.tv_private_letter:
                showPrivateChatList();
                break;
            case R.id.tv_share:
                new SharePopup(getActivity(), getView(), room.getWatchAnchorId(), 1, null, null).show();
                break;
            case R.id.tv_red_packet:
                new LaunchPacketDialogFragment().show(getFragmentManager(), "LaunchPacketDialogFragment");
                break;
            default:
                break;
        }
    }

    /**
     * A public line goes to the room, addressed to the "@" user if any (chatLen 0 marks it public);
     * a private one goes to its user with the content length. A checked barrage box shoots the
     * text as a barrage instead, at the configured barrage price.
     */
    private void sendChat() {
        String text = chatInput.getText().toString().trim();
        // Blank or all-space input sends nothing and leaves the input as it is.
        if (text.length() == 0) {
            return;
        }
        // Sent as UTF-8 bytes, so the private length is a byte count: two Chinese characters give
        // 6.
        byte[] content = text.getBytes(Charset.forName("UTF-8"));
        // The barrage box wins over a private target: a checked box sends a barrage even inside a
        // private conversation.
        if (barrageCheck.isChecked()) {
            BaseSocket.getInstance().shotBarrage(
                    Integer.parseInt(AppConfigManager.getInstance().getSwitchValue(SwitchId.BARRAGE_PRICE)), content);
        } else if (privateTarget != null) {
            BaseSocket.getInstance().chat(privateTarget.getIdx(), content.length, content);
        } else {
            // Target 0 when no one is addressed.
            BaseSocket.getInstance().chat(atTarget != null ? atTarget.getIdx() : 0, 0, content);
        }
        // privateTarget stays, so the next line goes to the same user; only the "@" target is
        // cleared.
        chatInput.setText("");
        atTarget = null;
    }

    private void showInput() {
        bottomButtonLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        chatInput.setHint(privateTarget != null ? "@" + privateTarget.getNickname() : "");
        // A private line opens the conversation with its user: the stored lines, then the new ones.
        privateChats.clear();
        if (privateTarget != null) {
            privateChats.addAll(LocalDataStore.getInstance(getActivity()).getChatHistory(privateTarget,
                    UserManager.getInstance().getUser()));
        }
        privateChatAdapter.notifyDataSetChanged();
        chatUserAdapter.notifyDataSetChanged();
        // The conversation pane shows only for a private target, whose name is also the hint.
        privateChatLayout.setVisibility(privateTarget != null ? View.VISIBLE : View.GONE);
        if (atTarget != null) {
            // The "@" name goes into the text ahead of the cursor; the user's idx is what sendChat
            // sends as target.
            chatInput.setText("@" + atTarget.getNickname() + " ");
            chatInput.setSelection(chatInput.getText().length());
        }
        // Focus comes before showSoftInput so the keyboard attaches to this input.
        chatInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(chatInput, 0);
        room.updateAllowDisplayCount(Room.RoomBottomStatus.ROOM_BOTTOM_KEYBOARD);
        setPanelShown(true);
    }

    private void hideInput() {
        // Does nothing unless the input is open, so the keyboard listener and the resets can call
        // it without telling the host about a close that did not happen.
        if (inputLayout.getVisibility() == View.VISIBLE) {
            KeyboardUtils.hideKeyboard(getActivity());
            inputLayout.setVisibility(View.GONE);
            privateChatLayout.setVisibility(View.GONE);
            bottomButtonLayout.setVisibility(View.VISIBLE);
            room.updateAllowDisplayCount(Room.RoomBottomStatus.ROOM_BOTTOM_NONE);
            setPanelShown(false);
        }
    }

    private void showGiftPanel(RoomUser toUser) {
        // The input closes first so only one bottom panel is open.
        hideInput();
        giftPanel.setToUser(toUser);
        giftPanel.show();
        // The bottom bar comes back in onPanelHidden, which also clears giftRecipient.
        bottomButtonLayout.setVisibility(View.GONE);
        room.updateAllowDisplayCount(Room.RoomBottomStatus.ROOM_BOTTOM_GIFT);
        setPanelShown(true);
    }

    public void hideGiftPanel() {
        // The panel is null before the view is created.
        if (giftPanel != null && giftPanel.isShowing()) {
            giftPanel.hide();
        }
    }

    /**
     * While a bottom panel is open the host hides its close button, avatar and effects.
     */
    private void setPanelShown(boolean shown) {
        if (panelListener != null) {
            // hidePanel is called on open only; on close the host gets visible and locked both
            // false.
            if (shown) {
                panelListener.hidePanel();
            }
            panelListener.setPanelVisible(shown);
            panelListener.setPanelLocked(shown);
        }
    }

    private void showFollow(Follow follow) {
        if (follow != null) {
            anchorName.setText(follow.getAnchorName());
            if (follow.getSmallPic() != null) {
                anchorHead.setImageURI(follow.getSmallPic());
            }
            // The follow button hides when the user already follows the anchor or is the anchor.
            followText.setVisibility(FollowCache.getInstance().isFan(follow.getUserIdx())
                    || follow.getUserIdx() == UserManager.getInstance().getUser().getIdx() ? View.GONE : View.VISIBLE);
        }
    }

    private void showPrivateChat(Chat chat) {
        int myIdx = UserManager.getInstance().getUser().getIdx();
        // The other side is the receiver of the user's own lines and the sender of anyone else's.
        int otherIdx = chat.getFromUserIdx() == myIdx ? chat.getToUserIdx() : chat.getFromUserIdx();
        RoomUser other = room.getUserIndexMap().get(otherIdx + "");
        if (other != null) {
            // The chat partner moves to the front of the recent chat users (the room's list is the
            // store's), kept with the line for the next visit.
            LocalDataStore store = LocalDataStore.getInstance(getActivity());
            store.saveRecentChat(other, chat.getContent(), chat.getFromUserIdx() == myIdx);
            store.saveChatContent(chat);
            // The line joins the open pane only when it belongs to the conversation shown.
            if (privateTarget != null && privateTarget.getIdx() == otherIdx) {
                privateChats.add(chat);
                privateChatAdapter.notifyDataSetChanged();
            }
        }
        // Only lines from others are toasted, whether or not the sender is in the room's user map.
        if (chat.getFromUserIdx() != myIdx) {
            Toast.makeText(getActivity(), chat.getFromUserName() + ": " + chat.getContent(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The recent chat partners in their tabs; picking one addresses the next line to them.
     */
    private void showPrivateChatList() {
        final PrivateChatPopup popup = new PrivateChatPopup(getActivity(), getView(), room.getChatUserList(), -1);
        popup.setListener(new PrivateChatPopup.UserSelectListener() {
            @Override
            public void onUserSelected(RoomUser user, int type) {
                popup.dismiss();
                LocalDataStore.getInstance(getActivity()).clearUnread(user.getIdx());
                // The popup's type goes on as notFan, which onPrivateChat does not read.
                onPrivateChat(user, type);
            }
        });
        popup.show();
    }

    private void showRoomActivities(RoomWeb roomWeb) {
        // Each MSG_ROOM_WEB replaces the whole list.
        actives.clear();
        actives.addAll(roomWeb.getInfos());
        activeAdapter.notifyDataSetChanged();
    }

    /**
     * Runs the room's barrages one at a time from the right edge to past the left edge.
     */
    private void showNextBarrage() {
        com.zalveren.miaolive.model.Barrage barrage = room.getNextBarrage();
        // The chain ends when the room has no barrage or the view is gone; the null field lets the
        // next event start it again.
        if (barrage == null || getView() == null) {
            barrageAnimator = null;
            barrageView.setVisibility(View.INVISIBLE);
            return;
        }
        barrageView.bindBarrage(barrage);
        barrageView.setVisibility(View.VISIBLE);
        int screenWidth = DisplayUtils.getScreenWidth(getActivity());
        // From x equal to the screen width (off the right) to minus the text width (off the left):
        // on a 1080 px screen with 400 px of text, 1080 to -400 over 6 s.
        barrageAnimator = ObjectAnimator.ofFloat(barrageView, "translationX", screenWidth, -barrageView.getContentWidth());
        barrageAnimator.setDuration(6000);
        barrageAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the current animator continues the chain; one cancelled or replaced finds
                // the field changed and stops.
                if (barrageAnimator == animation) {
                    showNextBarrage();
                }
            }
        });
        barrageAnimator.start();
    }

    private void showNextVip() {
        RoomUser vip = room.getNextVipUser();
        // With no VIP waiting the chain rests until the next MSG_VIP_REFRESH.
        if (vip != null) {
            fullEnterView.showUser(vip);
        }
    }

    @Override
    public void onFullFinished(RoomUser user) {
        // Without a view the chain stops; the next MSG_VIP_REFRESH starts it again.
        if (getView() != null) {
            showNextVip();
        }
    }

    private void loadRank() {
        ApiService.getInstance().getRoomSaleList(room.getFollow().getRoomId(), 1, new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                // Cleared first, so a failed code or parse error leaves the rank empty.
                ranks.clear();
                if (response.getCode() == 100) {
                    try {
                        // The data is a JSON object whose "list" field holds the rank array.
                        ranks.addAll(GsonUtils.fromJsonArray(new JSONObject(response.getData()).getString("list"), Rank[].class));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                rankAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showUserCard(int userIdx, RoomUser user) {
        UserDialogFragment userDialog = new UserDialogFragment();
        Bundle data = new Bundle();
        data.putSerializable("dialog_user", user);
        data.putInt("dialog_idx", userIdx);
        data.putBoolean("dialog_is_room", true);
        userDialog.setArguments(data);
        // This fragment receives the card's actions: gift, private chat, "@", kick, block, invite
        // and follow.
        userDialog.setListener(this);
        userDialog.show(getFragmentManager(), "dialog_user_fragment");
    }

    @Override
    public void onItemClick2(View view, RoomUser user) {
        showUserCard(user.getIdx(), user);
    }

    /**
     * A tap in the mic list or on the public-mic avatar switches the video to that anchor.
     */
    @Override
    public void onMicClick(RoomUser user) {
        drawerLayout.closeDrawer(GravityCompat.END);
        switchAnchor(user);
        if (panelListener != null) {
            panelListener.showUserPanel(user);
        }
    }

    /**
     * Watches another anchor of the room: plays their video and shows them as the anchor.
     */
    public void switchAnchor(RoomUser user) {
        // Without RoomActivity and its video fragment nothing changes, not even the room's watched
        // id.
        RoomActivity activity = (RoomActivity) getActivity();
        if (activity == null || activity.getVideoFragment() == null) {
            return;
        }
        // The room and its Follow change first, so later messages and a room switch's header use
        // the new anchor.
        room.setWatchAnchorId(user.getIdx());
        room.getFollow().setAnchorName(user.getNickname());
        room.getFollow().setSmallPic(user.getPhoto());
        activity.playAnchorVideo(user);
        BaseSocket.getInstance().showEnterLiveRoom(-1, user.getIdx(), UserManager.getInstance().getUser().getIdx());
        // Room state changes even without a view; the header and mic mark are drawn only while the
        // view exists.
        if (getView() != null) {
            anchorName.setText(user.getNickname());
            anchorHead.setImageURI(user.getPhoto());
            cashText.setText(String.valueOf(user.getCashCount()));
            followText.setVisibility(FollowCache.getInstance().isFan(user.getIdx()) ? View.GONE : View.VISIBLE);
            micAdapter.selectIdx(user.getIdx());
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END);
    }

    /**
     * Closes the input, the gift panel and the drawer, as when the room dialog goes away.
     */
    public void onPanelReset() {
        if (getView() != null) {
            hideInput();
            hideGiftPanel();
            drawerLayout.closeDrawer(GravityCompat.END);
        }
    }

    public void hideKeyboardAndPopup() {
        if (getView() != null) {
            hideInput();
        }
        if (taskPopup != null && taskPopup.isShowing()) {
            taskPopup.dismiss();
        }
    }

    /**
     * Stops the running effects: barrage, gift rain, hearts and the entry effect.
     */
    @Override
    public void onFinish2() {
        if (barrageAnimator != null) {
            // Cleared before cancel: cancel fires onAnimationEnd, whose check against the field
            // then fails, so no next barrage starts.
            ObjectAnimator animator = barrageAnimator;
            barrageAnimator = null;
            animator.cancel();
        }
        // These views are all set in onViewCreated, so one null check covers them.
        if (giftRainLayout != null) {
            giftRainLayout.stopRain();
            favorLayout.clearAnimators();
            fullEnterView.cancelHideTimer();
        }
    }

    /**
     * The gift goes to the user picked on a user card, else to the watched anchor.
     */
    @Override
    public void onSendGift(Gift gift) {
        // After the gift button on a user card with idx 42 the gift goes to 42; from the bottom
        // gift button giftRecipient is null and it goes to the watched anchor.
        int toIdx = giftRecipient != null ? giftRecipient.getIdx() : room.getWatchAnchorId();
        BaseSocket.getInstance().sendGift(gift.getGiftId(), toIdx, gift.getCount(), gift.getPrice());
    }

    @Override
    public void onGiftSelected(Gift gift) {
    }

    @Override
    public void onRecharge() {
        startActivity(new Intent(getActivity(), RechargeActivityNew.class));
    }

    @Override
    public void onPanelHidden() {
        // Cleared on close, so the next panel opened from the bottom button gives to the anchor.
        giftRecipient = null;
        bottomButtonLayout.setVisibility(View.VISIBLE);
        room.updateAllowDisplayCount(Room.RoomBottomStatus.ROOM_BOTTOM_NONE);
        setPanelShown(false);
    }

    @Override
    public void onFollowed(int userIdx) {
        // Only following the watched anchor hides the button; followText is null before the view
        // exists.
        if (userIdx == room.getWatchAnchorId() && followText != null) {
            followText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSendGift(RoomUser user) {
        // Set before the panel opens, so onSendGift(Gift) sends to this user.
        giftRecipient = user;
        showGiftPanel(user);
    }

    @Override
    public void onPrivateChat(RoomUser user, int notFan) {
        // The private target is set and "@" cleared, so the input opens the conversation with this
        // user.
        privateTarget = user;
        atTarget = null;
        showInput();
    }

    @Override
    public void onKickOut(RoomUser user) {
        // Only the request is sent; the user list changes when the room reports it.
        BaseSocket.getInstance().kickOutUser(user.getIdx());
    }

    @Override
    public void onBlockChat(int userIdx) {
        BaseSocket.getInstance().blockChat(userIdx);
    }

    @Override
    public void onAtUser(RoomUser user) {
        // An "@" line is public, so any private target is cleared.
        privateTarget = null;
        atTarget = user;
        showInput();
    }

    /**
     * Passed on to the host, which must be a RoomActivity for the cast to hold.
     */
    @Override
    public void onInviteUp(RoomUser user) {
        ((RoomActivity) getActivity()).inviteAnchorUp(user);
    }
}
