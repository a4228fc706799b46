/*
 * Shows a one-shot banner when a room user enters: showUser fills in the name, level and greeting,
 * then picks a decoration path from the user's idx, level and enter image. Each path is a chain of
 * TranslateAnimations whose end listeners start the next step. Every path that completes ends in
 * either the hide timer or the slide-out, and both clear showingFull and pass the stored user to
 * ShowFullListener.onFullFinished. The dot path also hands control to the two FullView children,
 * whose onGiftResult callbacks move the dot back and forth. Sizes, offsets and the levelCycle and
 * enterCount counters live in fields shared between the steps.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolivezhibo.R;

/**
 * 进场动画视图
 */
public class ShowFullEnterView extends LinearLayout implements FullView.GiftListener {

	private CountDownTimer delayTimer;

	private AnimationDrawable beautifulAnimation;


	private TranslateAnimation inAnimation;

	private TranslateAnimation leftAnimation;

	private TranslateAnimation dotBackAnimation;

	private TranslateAnimation lightOutAnimation;

	private TranslateAnimation lightAnimation;

	private TranslateAnimation containerAnimation;

	private TranslateAnimation fadeAnimation;

	private TranslateAnimation slideOutAnimation;

	/**
	 * Measured by slideDotIn, showLevelLight, playLightAnimation or showMaserati and read by later
	 * steps such as slideDotBack.
	 */
	private int containerHeight;

	private int containerWidth;

	FrameLayout fullContainer;

	private LinearLayout fullLayout;

	private GradeLevelView gradeLevelView;

	private TextView nameText;

	private TextView contentText;

	/**
	 * Set to 24 dp only in slideDotIn, so the light sweeps that start at -dotOffset start at 0
	 * until a dot animation has run on this instance.
	 */
	private int dotOffset;

	private Context context;

	/**
	 * Counts light sweeps in playLightAnimation; showUser resets it to 1.
	 */
	int levelCycle = 1;

	private ImageView lightView;

	private RelativeLayout beautifulContainer;

	private ImageView beautifulView;

	FullView enterView;

	View rootView;

	/**
	 * True from showUser until the hide timer or the slide-out finishes.
	 */
	boolean showingFull;

	ShowFullListener showFullListener;

	FullView enterView2;

	SimpleDraweeView maseratiView;

	private CountDownTimer hideTimer;

	private int screenWidth;

	/**
	 * Counts dot rounds in onGiftResult; showUser resets it to 1.
	 */
	private int enterCount = 1;

	/**
	 * UNSPECIFIED specs let measure report the natural content size even before the container has
	 * been laid out.
	 */
	private int widthSpec;

	private int heightSpec;

	private Animation fullAnimation = null;

	private Animation fullAnimationAlt = null;

	RoomUser user;

	ImageView dotView;

	public boolean isShowFull() {
		return showingFull;
	}

	public void setShowFull(boolean showFull) {
		showingFull = showFull;
	}

	public ShowFullEnterView(Context context) {
		this(context, null);
	}

	public ShowFullEnterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShowFullEnterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		rootView = LayoutInflater.from(context).inflate(R.layout.view_full_enter, null);
		fullContainer = (FrameLayout) rootView.findViewById(R.id.fl_full);
		fullLayout = (LinearLayout) rootView.findViewById(R.id.ll_full);
		gradeLevelView = (GradeLevelView) rootView.findViewById(R.id.user_grade_level);
		nameText = (TextView) rootView.findViewById(R.id.tv_inName);
		contentText = (TextView) rootView.findViewById(R.id.tv_inContent);
		dotView = (ImageView) rootView.findViewById(R.id.iv_dot);
		lightView = (ImageView) rootView.findViewById(R.id.iv_dot2);
		beautifulView = (ImageView) rootView.findViewById(R.id.iv_beautiful);
		enterView = (FullView) rootView.findViewById(R.id.fv_enter);
		enterView2 = (FullView) rootView.findViewById(R.id.fv_enter2);
		maseratiView = (SimpleDraweeView) rootView.findViewById(R.id.sd_maserati);
		enterView.setOnGiftListener(this);
		enterView2.setOnGiftListener(this);
		beautifulContainer = (RelativeLayout) rootView.findViewById(R.id.rl_beautiful);
		addView(rootView);
		screenWidth = DisplayUtils.getScreenWidth(context);
		widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	public void showUser(RoomUser user) {
		setVisibility(View.VISIBLE);
		levelCycle = 1;
		enterCount = 1;
		this.user = user;
		showingFull = true;
		// The nickname and getEnterInfo() are used without null checks, so both must be non-null.
		String name = user.getNickname();
		nameText.setText(name);
		int level = user.getLevel();
		int idx = user.getIdx();
		int grandLevel = user.getGrandLevel();
		gradeLevelView.setLevel(level, grandLevel);
		// Below idx 10000, names over 6 chars get enter_room3 and the rest enter_room2. Otherwise,
		// over 9 chars gets enter_room3, 5 to 9 gets enter_room2 and 4 or fewer gets enter_room.
		// For example, idx 12345 with a 7-char name gets enter_room2.
		if (idx < 10000) {
			if (name.length() > 6) {
				contentText.setText(R.string.enter_room3);
			} else if (name.length() <= 6) {
				contentText.setText(R.string.enter_room2);
			}
		} else {
			if (name.length() > 9) {
				contentText.setText(R.string.enter_room3);
			} else if (name.length() <= 9 && name.length() > 4) {
				contentText.setText(R.string.enter_room2);
			} else {
				contentText.setText(R.string.enter_room);
			}
		}
		// Chooses the badge and name margin: below idx 10000 the badge always shows, and below
		// level 30 there is also the low background and, with no enter image, the two-sweep light.
		if (idx < 10000 && level >= 30) {
			showBeautiful();
		} else if (idx < 10000 && level < 30) {
			showBeautiful();
			fullLayout.setBackgroundResource(R.drawable.level_liang_low);
			if (user.getEnterInfo().getImgUrl() == null) {
				playLightAnimation(2);
			}
		} else {
			beautifulContainer.setVisibility(GONE);
			LayoutParams params = (LayoutParams) nameText.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			nameText.setLayoutParams(params);
		}
		// An enter image wins, then levels 30, 31, 32, 34, 35 and 39 each get their own background
		// and animation. For idx below 10000 and level below 30 with no image nothing here
		// matches, and the light loop started above ends the show.
		if (user.getEnterInfo().getImgUrl() != null && idx < 10000) {
			showBeautiful();
			showMaserati();
		} else if (user.getEnterInfo().getImgUrl() != null && idx >= 10000) {
			showMaserati();
		} else if (user.getLevel() == 30) {
			fullLayout.setBackgroundResource(R.drawable.level30_in);
			showLevelLight(30);
		} else if (user.getLevel() == 31) {
			fullLayout.setBackgroundResource(R.drawable.level31_in);
			showLevelLight(31);
		} else if (user.getLevel() == 32) {
			fullLayout.setBackgroundResource(R.drawable.level32_in);
			playLightAnimation(1);
		} else if (user.getLevel() == 34) {
			fullLayout.setBackgroundResource(R.drawable.level34_in);
			playLightAnimation(1);
		} else if (user.getLevel() == 35) {
			fullLayout.setBackgroundResource(R.drawable.level35_in);
			slideDotIn();
		} else if (user.getLevel() == 39) {
			fullLayout.setBackgroundResource(R.drawable.level39_in);
			slideDotIn();
		} else if (idx >= 10000 || level >= 30) {
			startHideTimer();
		}
	}

	/**
	 * Moves the name 50 dp right to make room for the badge; it can run twice for one user when an
	 * enter image is present.
	 */
	private void showBeautiful() {
		beautifulContainer.setVisibility(View.VISIBLE);
		LayoutParams params = (LayoutParams) nameText.getLayoutParams();
		params.setMargins(DisplayUtils.dp2px(context, 50), 0, 0, 0);
		nameText.setLayoutParams(params);
		startBeautifulAnimation();
	}

	private void slideDotIn() {
		dotView.setImageResource(R.drawable.dot);
		dotView.setVisibility(View.VISIBLE);
		fullContainer.setVisibility(View.VISIBLE);
		// Measuring first gives fullLayout a size before the slide distance is computed: width 600
		// px at 2x density gives dotOffset 48 and a 552 px slide.
		fullContainer.measure(widthSpec, heightSpec);
		containerHeight = fullLayout.getMeasuredHeight();
		containerWidth = fullLayout.getMeasuredWidth();
		dotOffset = DisplayUtils.dp2px(context, 24);
		inAnimation = new TranslateAnimation(0, containerWidth - dotOffset, 0, 0);
		inAnimation.setDuration(400);
		inAnimation.setFillAfter(true);
		dotView.startAnimation(inAnimation);
		inAnimation.setAnimationListener(new EmptyAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// fillAfter keeps the dot drawn at its end position, so the animation is cleared
				// before the dot is hidden.
				dotView.clearAnimation();
				dotView.setVisibility(View.GONE);
				enterView.setVisibility(View.VISIBLE);
				enterView.addFloatingIcon(0, 1);
			}
		});
	}

	private void slideDotBack() {
		dotView.setVisibility(View.VISIBLE);
		// Depends on the sizes from the last slideDotIn: with width 600, height 200 and offset 48,
		// the dot moves from x 504 back to x 48 along y 152.
		dotBackAnimation = new TranslateAnimation(containerWidth - 2 * dotOffset, dotOffset, containerHeight - dotOffset, containerHeight - dotOffset);
		dotBackAnimation.setDuration(400);
		dotBackAnimation.setFillAfter(true);
		dotView.startAnimation(dotBackAnimation);
		dotBackAnimation.setAnimationListener(new EmptyAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				dotView.clearAnimation();
				dotView.setVisibility(View.GONE);
				enterView2.setVisibility(View.VISIBLE);
				enterView2.addFloatingIcon(0, 2);
			}
		});
	}

	private void showLevelLight(int level) {
		containerHeight = fullContainer.getMeasuredHeight();
		containerWidth = fullContainer.getMeasuredWidth();
		String lightResName = "level" + level + "_light";
		// Looks the drawable up by name, e.g. level30_light; getIdentifier returns 0 when no such
		// drawable exists.
		int resId = getResources().getIdentifier(lightResName, "drawable", context.getPackageName());
		lightView.setImageResource(resId);
		fullContainer.setVisibility(View.VISIBLE);
		lightView.setVisibility(View.VISIBLE);
		// Sweeps across the screen width in 800 ms, then slideLightOut runs and the hide timer
		// follows.
		lightAnimation = new TranslateAnimation(-dotOffset, screenWidth, 0, 0);
		lightAnimation.setDuration(800);
		lightAnimation.setFillAfter(true);
		lightView.startAnimation(lightAnimation);
		lightAnimation.setAnimationListener(new EmptyAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				slideLightOut();
			}
		});
	}

	private void showMaserati() {
		fullLayout.setBackgroundResource(0);
		fullContainer.setVisibility(VISIBLE);
		maseratiView.setVisibility(VISIBLE);
		fullContainer.measure(widthSpec, heightSpec);
		containerHeight = fullContainer.getMeasuredHeight();
		// The image is sized to the full screen width and the container's measured height, with
		// the level background removed above.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, containerHeight);
		maseratiView.setLayoutParams(params);
		maseratiView.setImageURI("http://images.example/pic/mbimg/Maserati3x.png");
		// Slides in from one screen width to the left over 400 ms, then the delay timer waits 2.5
		// s before the slide-out.
		containerAnimation = new TranslateAnimation(-screenWidth, 0, 0, 0);
		containerAnimation.setDuration(400);
		containerAnimation.setFillAfter(true);
		fullContainer.startAnimation(containerAnimation);
		containerAnimation.setAnimationListener(new EmptyAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				startDelayTimer();
			}
		});
	}

	private void slideContainerOut() {
		slideOutAnimation = new TranslateAnimation(0, screenWidth, 0, 0);
		slideOutAnimation.setDuration(400);
		// fillAfter false lets the container snap back, but the end listener hides it.
		slideOutAnimation.setFillAfter(false);
		fullContainer.startAnimation(slideOutAnimation);
		slideOutAnimation.setAnimationListener(new EmptyAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				fullContainer.setVisibility(GONE);
				maseratiView.setVisibility(GONE);
				beautifulContainer.setVisibility(GONE);
				if (beautifulAnimation != null) {
					beautifulAnimation.stop();
				}
				showingFull = false;
				if (showFullListener != null) {
					showFullListener.onFullFinished(user);
				}
			}
		});
	}

	final void playLightAnimation(final int lightType) {
		containerHeight = fullContainer.getMeasuredHeight();
		containerWidth = fullContainer.getMeasuredWidth();
		int lightRes = lightType == 1 ? R.drawable.level32_light : R.drawable.liang_light;
		lightView.setImageResource(lightRes);
		fullContainer.setVisibility(View.VISIBLE);
		lightView.setVisibility(View.VISIBLE);
		lightAnimation = new TranslateAnimation(-dotOffset, screenWidth, 0, 0);
		lightAnimation.setDuration(1000);
		lightAnimation.setFillAfter(true);
		lightView.startAnimation(lightAnimation);
		lightAnimation.setAnimationListener(new EmptyAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// levelCycle is 1 after showUser, so the first end replays the sweep and raises it
				// to 2; the second end starts the hide timer, giving two 1000 ms sweeps.
				if (levelCycle == 2) {
					startHideTimer();
				} else {
					playLightAnimation(lightType);
					levelCycle++;
				}
			}
		});
	}

	final void slideLightOut() {
		lightOutAnimation = new TranslateAnimation(-dotOffset, dotOffset, 0, 0);
		lightOutAnimation.setDuration(400);
		lightOutAnimation.setFillAfter(true);
		lightView.startAnimation(lightOutAnimation);
		lightOutAnimation.setAnimationListener(new EmptyAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				startHideTimer();
			}
		});
	}

	final void startHideTimer() {
		// The interval equals the total, so the timer acts only in onFinish, after 3 s.
		hideTimer = new CountDownTimer(3000, 3000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				if (hideTimer != null) {
					hideTimer.cancel();
				}
				hideTimer = null;
				fullContainer.setVisibility(GONE);
				dotView.setVisibility(GONE);
				lightView.setVisibility(GONE);
				beautifulContainer.setVisibility(GONE);
				showingFull = false;

				// Only the first matching group clears a view's animation, checked in the order
				// dot, container, light.
				if (inAnimation != null || leftAnimation != null || dotBackAnimation != null || fadeAnimation != null) {
					dotView.clearAnimation();
				} else if (fullAnimation != null || fullAnimationAlt != null) {
					fullContainer.clearAnimation();
				} else if (lightAnimation != null || lightOutAnimation != null) {
					lightView.clearAnimation();
					lightView.setBackgroundResource(0);
					levelCycle = 1;
				}
				if (beautifulAnimation != null) {
					beautifulAnimation.stop();
				}

				if (showFullListener != null) {
					showFullListener.onFullFinished(user);
				}

			}
		}.start();
	}

	final void startDelayTimer() {
		// Finishes once after 2.5 s, because the 3 s interval is longer than the total.
		delayTimer = new CountDownTimer(2500, 3000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				delayTimer.cancel();
				delayTimer = null;
				slideContainerOut();
			}
		}.start();
	}

	private void startBeautifulAnimation() {
		beautifulView.setBackgroundResource(R.drawable.beautiful_rotate);
		beautifulAnimation = (AnimationDrawable) beautifulView.getBackground();
		beautifulAnimation.start();
	}

	/**
	 * Stops a pending hide, so those views stay shown and that path never calls onFullFinished.
	 */
	public void cancelHideTimer() {
		if (hideTimer != null) {
			hideTimer.cancel();
			hideTimer = null;
		}
	}

	public void setShowFullListener(ShowFullListener showFullListener) {
		this.showFullListener = showFullListener;
	}

	@Override
	public void onGiftResult(Boolean isFinish, int index) {
		// isFinish is unboxed, so null throws, and a true value is ignored.
		if (!isFinish) {
			// showUser starts the first slide-in, and each index-1 report sends the dot back. Each
			// other report starts another slideDotIn while enterCount is 1 or 2, raising it, or
			// ends the show at 3, so the dot slides in three times.
			if (index == 1) {
				enterView.setVisibility(View.GONE);
				slideDotBack();
			} else if (enterCount == 3) {
				enterView2.setVisibility(View.GONE);
				startHideTimer();
			} else {
				dotView.clearAnimation();
				enterView2.setVisibility(View.GONE);
				slideDotIn();
				enterCount++;
			}
		}
	}

	public interface ShowFullListener {
		void onFullFinished(RoomUser user);
	}

	/**
	 * No-op base, so each chain step overrides only onAnimationEnd.
	 */
	class EmptyAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}


}
