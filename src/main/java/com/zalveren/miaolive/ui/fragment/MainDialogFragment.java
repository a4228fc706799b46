/*
 * Hosts a live room's overlay as a full-window dialog: a two-page ViewPager holding an empty page
 * and the TopLayerFragment control layer, plus the close button, the watched user's idx text, the
 * date, a week-star animation and a draggable public-anchor avatar. onCreateView must run first
 * because it reads the room that onViewCreated and the panel methods rely on. The fragment acts as
 * the top layer's RoomPanelListener, so that layer calls back into the panel methods here. Methods
 * such as dispatchToTopLayer and removeMicUser pass work on to the top layer. The avatar's
 * visibility follows the publicAnchorShown flag, so a temporary hide or a lock can later be
 * undone.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.core.EventTracker;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.listener.OnRefreshListener;
import com.zalveren.miaolive.manager.StarManager;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.Room;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.WeekStar;
import com.zalveren.miaolive.model.event.EventExitRoom;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.view.CountAnimatorView;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolive.util.KeyboardUtils;
import com.zalveren.miaolive.util.LongPressTouchListener;
import com.zalveren.miaolivezhibo.R;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainDialogFragment extends DialogFragment implements
		OnRefreshListener, TopLayerFragment.RoomPanelListener {

	/**
	 * Comes from the "live_room" argument; most methods here read it without a null check, so the
	 * argument must be present.
	 */
	private Room room;

	private ImageView closeButton;

	private SimpleDraweeView webpView;

	private TopLayerFragment topLayer;

	/**
	 * Given this fragment as its OnRefreshListener in onViewCreated.
	 */
	private CountAnimatorView countView = null;

	private TextView idxText;

	private SimpleDraweeView publicAnchorView;

	/**
	 * Records that the avatar should be on screen, even while it is hidden by a lock or a
	 * temporary hide, so setPanelLocked(false) and showPublicAnchorIfNeeded can restore it.
	 */
	private boolean publicAnchorShown;

	private LongPressTouchListener dragHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_main, container,
				false);
		// Stores the room before the idx text is set and before onViewCreated passes it on to the
		// top layer.
		room = (Room) getArguments().getSerializable("live_room");
		closeButton = (ImageView) mainView.findViewById(R.id.iv_close);
		idxText = (TextView) mainView.findViewById(R.id.tv_userIdx);
		// Before any user is picked, the idx label shows the room's watched anchor id.
		idxText.setText(getActivity().getString(R.string.cat_idx,
				room.getWatchAnchorId() + ""));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EventBus.getDefault().post(new EventExitRoom());
			}
		});

		TextView dateText = (TextView) mainView.findViewById(R.id.tv_date);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		// Formats today's date as, for example, 2024.05.01.
		dateText.setText(sdf.format(new Date(System.currentTimeMillis())));

		webpView = (SimpleDraweeView) mainView.findViewById(R.id.webp);

		return mainView;
	}

	@Override
	public void onViewCreated(View mainView, Bundle savedInstanceState) {
		super.onViewCreated(mainView, savedInstanceState);
		// 顶端主控制层
		topLayer = new TopLayerFragment();
		Bundle data = new Bundle();
		data.putSerializable("room", room);
		topLayer.setArguments(data);
		topLayer.setPanelListener(this);

		publicAnchorView = (SimpleDraweeView) mainView
				.findViewById(R.id.sd_public_anchor);
		initDragListener();

		ViewPager pager = (ViewPager) mainView.findViewById(R.id.view_pager);
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					return new TopEmptyFragment();
				} else if (position == 1) {
					return topLayer;
				} else {
					return null;
				}
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The week-star animation shows only while the control page is current.
				webpView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

				if (topLayer != null) {
					// Leaving the controls resets them: gifts are cleared, the bottom buttons come
					// back, and setPanelVisible(false) shows the close button again.
					if (position == 0) { // 切换到左边时，清理gift
						topLayer.onFinish2();
						topLayer.hideGiftPanel();

						if (topLayer.bottomButtonLayout != null) {
							topLayer.bottomButtonLayout
									.setVisibility(android.view.View.VISIBLE);
							setPanelVisible(false);
							topLayer.needRestoreInput = false;
						}
					}
				}
			}
		});
		// Opens on the control page, so the user swipes right to reach the empty page.
		pager.setCurrentItem(1);

		// Softinput Mode
		Dialog dialog = getDialog();
		// Resizes the dialog window when the keyboard opens, so the top layer's input stays
		// visible.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// count animator view
		countView = (CountAnimatorView) mainView.findViewById(R.id.count_view);
		countView.setListener(this);
		// The count view is shown only for live rooms; otherwise it stays as the layout leaves it.
		if (room.isLive()) {
			countView.setVisibility(View.VISIBLE);
			countView.showCount();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();
		return new Dialog(activity, R.style.ActivityDialog_MainDialog) {
			@Override
			public void onBackPressed() {
				// The exit event is posted on every back press. The dialog is dismissed only when
				// no ad is showing.
				EventBus.getDefault().post(new EventExitRoom());
				if (!AppHolder.getInstance().isAdShown()) {
					super.onBackPressed();
				}
			}
		};
	}

	@Override
	public void hidePanel() {
		if (webpView != null) {
			webpView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setPanelVisible(boolean show) {
		closeButton.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	@Override
	public void showUserPanel(RoomUser user) {
		RoomUser publicAnchor = room.getPublicAnchor();
		if (publicAnchor != null) {
			// The avatar is shown only when the selected user is not the public anchor. The panel
			// is then locked at once, which hides it again while publicAnchorShown stays true.
			if (user.getIdx() != publicAnchor.getIdx()) {
				showPublicAnchor(publicAnchor);
				setPanelLocked(true);
			} else {
				hidePublicAnchor(false);
			}
		} else {
			hidePublicAnchor(false);
		}
		idxText.setText(getActivity().getString(R.string.cat_idx,
				user.getIdx() + ""));
		webpView.setVisibility(View.GONE);
		if (StarManager.getInstance().isWeekStar(user.getIdx())) {
			// Tag 25 is passed to the top layer unchanged whenever the selected user is a week
			// star.
			dispatchToTopLayer(25, null);
		}
	}

	@Override
	public void setPanelLocked(boolean lock) {
		View view = getView();
		if (view != null) {
			// Locking hides the avatar and the idx text. Unlocking always shows the idx text
			// again, and shows the avatar only if publicAnchorShown is set.
			if (lock) {
				publicAnchorView.setVisibility(View.GONE);
				idxText.setVisibility(View.GONE);
			} else {
				if (publicAnchorShown) {
					publicAnchorView.setVisibility(View.VISIBLE);
					idxText.setVisibility(View.VISIBLE);
				} else {
					idxText.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void showWeekStarEffect(int userIdx) {
		List<WeekStar> weekStars = StarManager.getInstance().getWeekStars();
		if (weekStars == null || weekStars.size() == 0) {
			return;
		}
		// Only the first week star with a matching user id is applied. If none matches, the view's
		// visibility stays as it was.
		for (WeekStar star : weekStars) {
			if (star.getUserId() == userIdx) {
				webpView.setVisibility(View.VISIBLE);
				AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
						.setUri(star.getIconUrl()).setAutoPlayAnimations(true)
						.setOldController(webpView.getController()).build();
				webpView.setController(controller);
				break;
			}
		}
	}

	/**
	 * Shows the idx of the watched anchor and, when that anchor is a week star, its effect.
	 */
	public void refreshWatchAnchor(int anchorIdx) {
		setIdxText(anchorIdx);
		if (webpView != null) {
			showWeekStarEffect(anchorIdx);
		}
	}

	public void dispatchToTopLayer(int tag, Object object) {
		if (topLayer != null) {
			topLayer.handleMessage(tag, object);
		}
	}

	public void showPublicAnchor(final RoomUser user) {
		if (getView() != null) {
			// Live rooms never show the avatar; this branch also clears publicAnchorShown.
			if (room.isLive()) {
				hidePublicAnchor(false);
			} else {
				publicAnchorShown = true;
				publicAnchorView.setVisibility(View.VISIBLE);
				Uri uri = Uri.parse(user.getPhoto());
				publicAnchorView.setImageURI(uri);
				publicAnchorView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventTracker.onEvent(getActivity(), "room_mainMic_click");
						if (topLayer != null) {
							topLayer.onMicClick(user);
						}
					}
				});
				// If the top layer's drawer is open, unlocking here brings back the avatar and idx
				// text that were just set.
				if (topLayer != null && topLayer.isDrawerOpen()) {
					setPanelLocked(false);
				}
			}
		}
	}

	public void removeMicUser(RoomUser requestUser) {
		if (topLayer != null) {
			topLayer.switchAnchor(requestUser);
			// Switching the anchor on the top layer is followed by showUserPanel, which resets the
			// avatar, idx text and week-star state for the new user.
			showUserPanel(requestUser);
		}
	}

	public void hidePublicAnchor(boolean temporarily) {
		if (getView() != null) {
			publicAnchorView.setVisibility(View.GONE);
			// A temporary hide leaves publicAnchorShown set, so showPublicAnchorIfNeeded can show
			// the avatar again.
			if (!temporarily) {
				publicAnchorShown = false;
			}
		}
	}

	public void showPublicAnchorIfNeeded() {
		View view = getView();
		if ((view != null) && publicAnchorShown) {
			publicAnchorView.setVisibility(View.VISIBLE);
		}
	}

	public void hideKeyboardAndRefresh() {
		if (topLayer != null) {
			KeyboardUtils.hideKeyboard(getActivity());
			topLayer.onPanelReset();
		}
	}

	public void refreshTopLayer() {
		if (topLayer != null) {
			topLayer.hideKeyboardAndPopup();
		}
	}

	private void initDragListener() {
		if (dragHelper == null) {
			// The touch helper is built only once; later calls just replace its callback.
			dragHelper = new LongPressTouchListener(publicAnchorView, 80L);
		}
		dragHelper.setTouchCallback(new LongPressTouchListener.TouchCallback() {
			@Override
			public boolean handleTouch(MotionEvent motionEvent) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) publicAnchorView
						.getLayoutParams();
				// With gravity START|TOP, the margins set below count from the parent's top-left
				// corner.
				params.gravity = Gravity.START | Gravity.TOP;
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// Center the view on the finger, relative to the area below the status bar
					int rawX = (int) motionEvent.getRawX();
					int rawY = (int) motionEvent.getRawY();
					int width = publicAnchorView.getMeasuredWidth();
					int height = publicAnchorView.getMeasuredHeight();

					// This centres the avatar on the finger in window coordinates. For example,
					// with rawX=500, rawY=800, a 120×120 view and a 60 px status bar, left=440,
					// right=560, top=680 and bottom=800.
					int left = rawX - width / 2;
					int right = rawX + width / 2;
					int statusHeight = DisplayUtils.getStatusBarHeight(getActivity());
					int top = rawY - height / 2 - statusHeight;
					int bottom = rawY + height / 2 - statusHeight;
					params.leftMargin = left;
					params.topMargin = top;
					// layout() moves the view at once. The margins stored above keep it in that
					// place on the next layout pass.
					publicAnchorView.layout(left, top, right, bottom);
					return true;
				}
				// Only move events are consumed.
				return false;
			}
		});
	}

	public void setIdxText(int idx) {
		// Returns quietly when the fragment is detached or its views are not yet created.
		if (getActivity() == null || idxText == null) {
			return;
		}
		idxText.setText(getActivity().getString(R.string.cat_idx, idx + ""));
	}

	@Override
	public void onRefresh() {
		if (countView != null) {
			countView.setVisibility(View.GONE);
			// The room is re-entered over the socket only while the activity is playing an anchor
			// and the app is in the foreground. The count view is hidden either way.
			RoomActivity roomActivity = (RoomActivity) getActivity();
			if (roomActivity != null && roomActivity.isPlayingAnchor()
					&& !AppHolder.getInstance().isBackground()) {
				Follow follow = room.getFollow();
				BaseSocket.getInstance().enterRoom(follow.getRoomId(),
						follow.getServerId());
			}
		}
	}
}
