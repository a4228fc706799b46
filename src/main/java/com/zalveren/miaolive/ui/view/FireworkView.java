/*
 * Shows three firework banners from one inflated layout: an invitation to jump to the room where a
 * firework was lit, a countdown bar until a firecracker goes off, and the gift sender's name,
 * avatar and level. Each banner's layout is looked up on first show and then cached, and the show
 * and hide methods switch its visibility and animations. Tapping the invitation either shows a
 * short tip while AppHolder reports an ad, or asks for confirmation and posts an EventChangeRoom
 * on EventBus, built from the stored transfer. Tapping the gift banner passes the sender's index
 * to the registered OnFireworkClickListener. Names go into HTML, and imageGetter draws the level
 * icons inline.
 */
package com.zalveren.miaolive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.model.Firework;
import com.zalveren.miaolive.model.FireworkFirecracker;
import com.zalveren.miaolive.model.FireworkTransfer;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.event.EventChangeRoom;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolive.util.LevelIconUtils;
import com.zalveren.miaolivezhibo.R;

import org.greenrobot.eventbus.EventBus;

public class FireworkView extends LinearLayout implements View.OnClickListener {

	private Context context;

	private View root;

	private RelativeLayout transferLayout;

	private RelativeLayout firecrackerLayout;

	private RelativeLayout giftLayout;

	private OnFireworkClickListener firework_listener;

	private TextView transferDoorTip;

	private FireworkTransfer transfer;

	private Firework firework;

	/**
	 * Kept so dismissDialog can close the confirmation dialog from outside.
	 */
	private AlertDialog dialog;

	/**
	 * Last collapse task posted for the invitation banner, kept so a new showTransfer call can
	 * remove it.
	 */
	private Runnable collapseTask;

	/**
	 * Resolves the img sources built in this class. A source containing a dot is loaded as a file
	 * path and drawn 20 dp square. Any other source must be a decimal resource id and is drawn at
	 * half its intrinsic size. An empty source or id 0 gives no drawable.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			if (TextUtils.isEmpty(source)) {
				return null;
			}

			if (source.contains(".")) {
				Drawable d = Drawable.createFromPath(source);
				if (d == null) {
					return null;
				} else {
					int length = DisplayUtils.dpToPx(context, 20);
					d.setBounds(0, 0, length, length);
				}
				return d;
			} else {
				int id = Integer.parseInt(source);
				Drawable d = null;
				if (id == 0) {
					return null;
				}
				try {
					d = context.getResources().getDrawable(id);
					if (d == null) {
						return null;
					}

					d.setBounds(0, 0,
							(int) (d.getIntrinsicWidth() * 0.5),
							(int) (d.getIntrinsicHeight() * 0.5));
				} catch (OutOfMemoryError e) {
					// On running out of memory a collection is requested, and d is returned; it
					// stays null if getDrawable itself failed.
					System.gc();
				}

				return d;
			}
		}
	};

	/**
	 * Created by showFirecracker; hideFirecracker cancels it and clears the field.
	 */
	private ValueAnimator firecrackerAnimator;

	public interface OnFireworkClickListener {
		void onGiftClick(int fromUserIdx);
	}

	public FireworkView(Context context) {
		this(context, null);
	}

	public FireworkView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FireworkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}


	private void initView() {
		root = LayoutInflater.from(context).inflate(
				R.layout.firework_layout, this, false);
		// Inflated with attachToRoot false and then added, so root is the layout's own top view,
		// and every banner id is looked up inside it.
		addView(root);
	}


	public void showTransfer(FireworkTransfer transfer) {
		if (transfer == null) {
			return;
		}

		// The transfer is stored after this check, so a banner already showing keeps its own
		// transfer when a transfer for the current room arrives.
		if (transfer.getRoomid() == AppHolder.getInstance().getFollow().getRoomId()) {
			return;
		}

		this.transfer = transfer;

		if (transferLayout == null) {
			transferLayout = (RelativeLayout) root.findViewById(R.id.rl_firework_transfer);
			transferLayout.setOnClickListener(this);
		}

		// A banner already on screen is hidden and given its background back before it is shown
		// again for the new transfer.
		if (transferLayout.getVisibility() == View.VISIBLE) {
			transferLayout.setVisibility(View.GONE);
			transferLayout.setBackgroundResource(R.drawable.firework_transfer_bg);
		}

		transferLayout.setVisibility(View.VISIBLE);
		TextView desc = (TextView) transferLayout.findViewById(R.id.tv_firework_desc);
		// A fromIdx of -1 shows only the rotating icon and the head, with no background or text.
		// Otherwise the banner slides in and says who lit the firework in whose room.
		if (transfer.getFromIdx() == -1) {
			transferLayout.setBackgroundDrawable(null);
			desc.setVisibility(View.GONE);
		} else {
			Animation anim_trans = AnimationUtils.loadAnimation(context, R.anim.trans);
			transferLayout.startAnimation(anim_trans);
			transferLayout.setBackgroundResource(R.drawable.firework_transfer_bg);
			StringBuilder sb = new StringBuilder();
			sb.append("<img src = '" + LevelIconUtils.getUserLevelIcon(transfer.getFromLevel()) + "'/>");
			// Names are HTML-escaped, so characters in them show as text instead of being parsed
			// as markup.
			sb.append("<font color =\"#772708\"  style =\"font-weight:bold;\">" + escapeHtml(transfer.getFromName()) + "&nbsp;&nbsp;在&nbsp;&nbsp;</font>")
					.append("<img src = '" + LevelIconUtils.getUserLevelIcon(transfer.getToLevel()) + "'/>")
					.append("<font color =\"#772708\">" + escapeHtml(transfer.getToName()) + "&nbsp;&nbsp;的直播间点燃了烟花，点击去围观抢喵币</font>");
			desc.setText(new SpannableString(Html.fromHtml(sb.toString(), imageGetter, null)));
			desc.setVisibility(View.VISIBLE);
		}

		// 旋转
		RotateAnimation rotate = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// One full turn about the icon's centre every 5 s, repeating until hideTransfer cancels
		// it.
		rotate.setDuration(5000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatMode(Animation.RESTART);
		transferLayout.findViewById(R.id.iv_firework_rotate).startAnimation(rotate);
		// 封面闪烁
		AlphaAnimation alpha = new AlphaAnimation(1f, 0.2f);
		// The head blinks between alpha 1 and 0.2, each half-cycle taking 500 ms, after a 300 ms
		// delay.
		alpha.setDuration(500);
		alpha.setStartOffset(300);
		alpha.setRepeatCount(Animation.INFINITE);
		alpha.setRepeatMode(Animation.REVERSE);
		alpha.setInterpolator(new LinearInterpolator());
		SimpleDraweeView head = (SimpleDraweeView) transferLayout.findViewById(R.id.iv_firework_head);
		head.setImageURI(transfer.getToPhoto());
		head.startAnimation(alpha);

		// After 10 s the banner collapses to icon and head. An earlier pending post is removed, so
		// only the latest call's task runs, 10 s after that call.
		root.removeCallbacks(collapseTask);
		collapseTask = new Runnable() {
			@Override
			public void run() {
				transferLayout.findViewById(R.id.tv_firework_desc).setVisibility(View.GONE);
				transferLayout.setBackgroundDrawable(null);
			}
		};
		root.postDelayed(collapseTask, 10 * 1000);
	}


	public void hideTransfer() {
		if (transferLayout != null && transferLayout.getVisibility() == View.VISIBLE) {
			Animation head = transferLayout.findViewById(R.id.iv_firework_head).getAnimation();
			if (head != null) {
				head.cancel();
			}

			Animation rotate = transferLayout.findViewById(R.id.iv_firework_rotate).getAnimation();
			if (rotate != null) {
				rotate.cancel();
			}

			transferLayout.setVisibility(View.GONE);
		}
	}


	public void showFirecracker(FireworkFirecracker firecracker) {
		// Showing a countdown hides the invitation first.
		hideTransfer();
		if (firecrackerLayout == null) {
			firecrackerLayout = (RelativeLayout) root.findViewById(R.id.rl_firecracker);
		}

		// The text is refreshed on every call, so repeated calls can update the seconds left.
		TextView desc1 = (TextView) firecrackerLayout.findViewById(R.id.tv_firecracker_desc1);
		StringBuilder sb = new StringBuilder();
		sb.append("<img src = '" + LevelIconUtils.getUserLevelIcon(firecracker.getFromLevel()) + "'/>")
				.append("<font color =\"#ffc600\">" + escapeHtml(firecracker.getFromName()) + "&nbsp;&nbsp;的烟花将在")
				.append(firecracker.getLastTime() + "秒后引爆</font>");
		desc1.setText(new SpannableString(Html.fromHtml(sb.toString(), imageGetter, null)));

		// A new bar animation starts only when the countdown is not already visible; later calls
		// during a countdown change only the text.
		if (firecrackerLayout.getVisibility() != View.VISIBLE) {
			final View iconView = firecrackerLayout.findViewById(R.id.iv_firecracker);

			// The bar shrinks linearly from 300 dp to 0 over lastTime seconds; for example,
			// lastTime 10 gives 10000 ms, about 30 dp less each second.
			firecrackerAnimator = ValueAnimator.ofInt(DisplayUtils.dpToPx(context, 300), 0)
					.setDuration(firecracker.getLastTime() * 1000);
			firecrackerAnimator.setInterpolator(new LinearInterpolator());
			firecrackerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (Integer) animation.getAnimatedValue();
					ViewGroup.LayoutParams params = iconView.getLayoutParams();
					params.width = value;
					iconView.setLayoutParams(params);
				}
			});
			firecrackerAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					// The layout becomes visible only when the animation starts. The burn image's
					// drawable must be an AnimationDrawable for this cast.
					firecrackerLayout.setVisibility(View.VISIBLE);
					ImageView fireworkView = (ImageView) root.findViewById(R.id.iv_firecracker_burn);
					((AnimationDrawable) fireworkView.getDrawable()).start();
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Width goes back to 300 dp so the next countdown starts full; cancelling also
					// ends the animation, so hideFirecracker gets this reset as well.
					ViewGroup.LayoutParams params = iconView.getLayoutParams();
					params.width = DisplayUtils.dpToPx(context, 300);
					iconView.setLayoutParams(params);
					firecrackerLayout.setVisibility(View.GONE);
				}
			});
			firecrackerAnimator.start();
		}
	}


	public void hideFirecracker() {
		if (firecrackerLayout != null) {
			ImageView fireworkView = (ImageView) firecrackerLayout.findViewById(R.id.iv_firecracker_burn);
			Drawable drawable = fireworkView.getDrawable();
			if (drawable != null && drawable instanceof AnimationDrawable) {
				((AnimationDrawable)drawable).stop();
			}

			// Cancelling triggers the end listener in showFirecracker, which restores the width
			// and hides the layout.
			if (firecrackerAnimator != null && firecrackerAnimator.isRunning()) {
				firecrackerAnimator.cancel();
				firecrackerAnimator = null;
			}

			firecrackerLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			case R.id.rl_firework_transfer: {
				if (transfer == null) {
					return;
				}

				// While AppHolder reports an ad, a tap only shows a tip naming the receiver for 3
				// s instead of offering the jump. Taps while the tip is visible do nothing more.
				if (AppHolder.getInstance().isAdShown() && transferLayout != null) {
					if (transferDoorTip == null) {
						transferDoorTip = (TextView) transferLayout.findViewById(R.id.tv_transfer_door_tip);
					}
					if (transferDoorTip.getVisibility() != View.VISIBLE) {
						transferDoorTip.setText(getResources().getString(R.string.transfer_door_tip,
								transfer.getToName()));
						transferDoorTip.setVisibility(View.VISIBLE);
						transferDoorTip.postDelayed(new Runnable() {
							@Override
							public void run() {
								transferDoorTip.setVisibility(View.GONE);
							}
						}, 3000);
					}

					return;
				}
				// The confirm button reads the transfer field when it is pressed, so it jumps to
				// whichever transfer was stored last.
				dialog = new AlertDialog.Builder(context).setTitle(R.string.transport)
						.setMessage(context.getString(R.string.transport_msg, transfer.getToName()))
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.transport_go, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Builds a Follow from the transfer's room, server, receiver
								// index, name and photo, then posts it as an EventChangeRoom on
								// the default EventBus.
								Follow follow = new Follow();
								follow.setRoomId(transfer.getRoomid());
								follow.setServerId(transfer.getServerid());
								follow.setUserIdx(transfer.getToIdx());
								follow.setAnchorName(transfer.getToName());
								follow.setSmallPic(transfer.getToPhoto());
								EventBus.getDefault().post(new EventChangeRoom(follow));
								view.setVisibility(View.GONE);
							}
						}).show();
			}
			break;
			case R.id.rl_firework_gift:
				if (firework_listener != null) {
					// firework is always set when this runs, because the gift layout gets this
					// listener only in showGift, after the field is assigned.
					firework_listener.onGiftClick(firework.getFromIdx());
				}
				break;
			default:break;
		}
	}

	public void showGift(Firework firework) {
		if (firework == null) {
			return;
		}

		// Kept so a gift click can report the sender's index.
		this.firework = firework;
		if (giftLayout == null) {
			giftLayout = (RelativeLayout) root.findViewById(R.id.rl_firework_gift);
			giftLayout.setOnClickListener(this);
		}

		TextView tvName = (TextView) giftLayout.findViewById(R.id.from_name);
		SimpleDraweeView ivAvatar = (SimpleDraweeView) giftLayout.findViewById(R.id.from_head);
		ImageView ivLevel = (ImageView) giftLayout.findViewById(R.id.from_user_level);

		tvName.setText(firework.getFromName());
		ivAvatar.setImageURI(firework.getFromPhoto());
		ivLevel.setImageResource(LevelIconUtils.getUserLevelIcon(firework.getFromLevel()));
		giftLayout.setVisibility(View.VISIBLE);
	}


	public void hideGift() {
		if (giftLayout != null) {
			giftLayout.setVisibility(View.GONE);
		}
	}

	public void setOnFireworkClickListener(OnFireworkClickListener listener) {
		this.firework_listener = listener;
	}

	private static String escapeHtml(String text) {
		// Null passes through unchanged; any other text is entity-encoded by TextUtils.htmlEncode.
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	public void dismissDialog() {
		// Does nothing when no dialog is showing; the field is cleared only after a dismiss.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

}
