/*
 * Feeds a RecyclerView with a list of fans. When hasHeader is true, a guard row comes first at
 * position 0 and every fan index shifts by one. Fan rows show avatar, name, sex, level, sign and a
 * follow button whose taps go to OnFollowClickListener, and tapping a row opens
 * UserDialogFragment. Each bind of the guard row posts the current user's id to /UserInfo/MyWard
 * and fills three avatar slots, which then fade and slide in with staggered start times. The
 * Context is captured in onCreateViewHolder, so the bind paths rely on a holder having been
 * created first.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Fans;
import com.zalveren.miaolive.model.Guard;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.ui.fragment.UserDialogFragment;
import com.zalveren.miaolive.ui.view.GradeLevelView;
import com.zalveren.miaolive.util.ClickThrottle;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 粉丝列表，首项可为守护入口
 */
public class FansAdapter extends RecyclerView.Adapter {
    /**
     * View type 0 is the guard header and 1 a fan row; getItemViewType returns 0 only for position
     * 0 with a header.
     */
    private static final int VIEW_TYPE_GUARD = 0;
    private static final int VIEW_TYPE_FAN = 1;

    private Context context;
    private List<Fans> fans;
    /**
     * Set only through setListener; while it is null, follow taps do nothing, not even the toast.
     */
    private OnFollowClickListener listener;
    private boolean hasHeader;
    /**
     * Start delay in ms for the next entrance animation. It grows by 100 per call and wraps to 0
     * once past 250, so each batch of three gets 0, 100 and 200.
     */
    private int animationOffset;
    private android.support.v4.app.FragmentManager fragmentManager;

    public interface OnFollowClickListener {
        /**
         * eachFans is the row's mutual-follow value at tap time, userIdx the fan's id, and
         * position the index into the fans list, not the adapter position.
         */
        void onFollowClick(int eachFans, int userIdx, int position);
    }

    /**
     * Holds the set from the latest createEntranceAnimation call; each call replaces it.
     */
    private AnimationSet animationSet;

    public FansAdapter(android.support.v4.app.FragmentManager fragmentManager, List<Fans> fans, boolean hasHeader) {
        this.fans = fans;
        this.fragmentManager = fragmentManager;
        this.hasHeader = hasHeader;
    }

    public void setListener(OnFollowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here and used later by every bind method, click handler and loadImage.
        context = parent.getContext();
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case FansAdapter.VIEW_TYPE_GUARD:
                View head = LayoutInflater.from(context).inflate(R.layout.item_me_fans_guard, parent, false);
                viewHolder = new GuardViewHolder(head);
                break;
            default:
                View view = LayoutInflater.from(context).inflate(R.layout.item_me_follow_fans, parent, false);
                viewHolder = new FansAdapter.FanViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_GUARD:
                loadGuardList(holder);
                break;
            case VIEW_TYPE_FAN:
                // With a header, adapter position 3 maps to fans index 2.
                int realPosition = position;
                if (hasHeader) {
                    realPosition--;
                }
                bindFanItem(holder, realPosition);
                break;
            default:
                break;
        }

    }

    private void bindFanItem(RecyclerView.ViewHolder holder, final int realPosition) {
        FansAdapter.FanViewHolder fanHolder = (FansAdapter.FanViewHolder) holder;
        String imageUrl = fans.get(realPosition).getSmallPic();
        loadImage(fanHolder.headImage, imageUrl);
        float density = DisplayUtils.getDensity(context);
        // Only density 1.5 narrows the name to 7 ems; every other density, listed or not, keeps 9.
        int maxEms = 9;

        if (density == 1.5) {
            maxEms = 7;
        } else if (density == 2.0) {
            maxEms = 9;
        } else if (density == 3.0) {
            maxEms = 9;
        } else if (density == 4.0) {
            maxEms = 9;
        }
        fanHolder.nickName.setMaxEms(maxEms);
        fanHolder.nickName.setText(fans.get(realPosition).getAnchorName());
        if (fans.get(realPosition).getGender() == 1) {
            fanHolder.sexIcon.setImageResource(R.drawable.boy);
        } else {
            fanHolder.sexIcon.setImageResource(R.drawable.girl);
        }
        fanHolder.gradeLevelView.setLevel(fans.get(realPosition).getLevel(), fans.get(realPosition).getGradeLevel());
        // A blank or whitespace-only sign shows the default_sign string.
        String signContent = fans.get(realPosition).getSign().trim();
        if ("".equals(signContent)) {
            signContent = context.getString(R.string.default_sign);
        }
        fanHolder.signText.setText(signContent);
        // A positive eachFans shows the mutual icon and 0 the add icon; a negative value sets no
        // image here.
        if (fans.get(realPosition).getEachFans() > 0) {
            fanHolder.followButton.setImageResource(R.drawable.icon_action_each);
        } else if (fans.get(realPosition).getEachFans() == 0) {
            fanHolder.followButton.setImageResource(R.drawable.icon_action_add);
        }
        fanHolder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast and the callback read eachFans at tap time, not bind time;
                // realPosition is the value captured when the row was bound.
                if (listener != null) {
                    if (fans.get(realPosition).getEachFans() > 0) {
                        Toast.makeText(context, R.string.cancel_follow, Toast.LENGTH_SHORT).show();
                    } else if (fans.get(realPosition).getEachFans() == 0) {
                        Toast.makeText(context, R.string.followed, Toast.LENGTH_SHORT).show();
                    }
                    listener.onFollowClick(fans.get(realPosition).getEachFans(), fans.get(realPosition).getUserIdx(), realPosition);
                }
            }
        });
        fanHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when ClickThrottle.isFastClick reports false.
                if (!ClickThrottle.isFastClick()) {
                    UserDialogFragment dialog = new UserDialogFragment();
                    Bundle bundle = new Bundle();
                    // The dialog gets no User object, only the fan's idx and a false room flag.
                    bundle.putSerializable("dialog_user", null);
                    bundle.putInt("dialog_idx", fans.get(realPosition).getUserIdx());
                    bundle.putBoolean("dialog_is_room", false);
                    dialog.setArguments(bundle);
                    dialog.show(fragmentManager, "dialog_user_fragment");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The header adds one row, so 10 fans with hasHeader give 11 items.
        int itemCount = fans.size();
        if (hasHeader) {
            itemCount += 1;
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && hasHeader) {
            return VIEW_TYPE_GUARD;
        }
        return VIEW_TYPE_FAN;
    }


    /**
     * Runs on every bind of the header row, so each rebind sets the click listener again and sends
     * a new request.
     */
    private void loadGuardList(final RecyclerView.ViewHolder holder) {
        final Map<String, String> map = new HashMap<>();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.analytics.core.EventTracker.onEvent(context, "personal_myGuard_click");
                Intent intentFriendList = new Intent(context, WebActivity.class);
                intentFriendList.putExtra("show_type", 1);
                intentFriendList.putExtra("web_type", "web_iron_fans");
                context.startActivity(intentFriendList);
            }
        });
        User user = UserManager.getInstance().getUser();
        // Without a current user no request is sent and the slots keep whatever they already
        // showed.
        if (user != null) {
            map.put("useridx", String.valueOf(user.getIdx()));
            // Only onSuccess is overridden here; the slots change only when a response reaches it.
            ApiService.getInstance().postForm(map, "/UserInfo/MyWard", new ParsedCallback<Response>(new JsonResponseParser()) {
                @Override
                public void onSuccess(Response result) {
                    GuardViewHolder viewHolder = (GuardViewHolder) holder;
                    int code = result.getCode();
                    // A code of 100 fills the slots in order. More than 3 guards show the first
                    // three, and an empty list shows the placeholder in every slot.
                    if (code == 100) {
                        List<Guard> guards = GsonUtils.fromJsonArray(result.getData(), Guard[].class);
                        if (guards.size() == 1) {
                            loadImage(viewHolder.guardImage1, guards.get(0).getSmallPic());
                            loadImage(viewHolder.guardImage2, "");
                            loadImage(viewHolder.guardImage3, "");
                        } else if (guards.size() == 2) {
                            loadImage(viewHolder.guardImage1, guards.get(0).getSmallPic());
                            loadImage(viewHolder.guardImage2, guards.get(1).getSmallPic());
                            loadImage(viewHolder.guardImage3, "");
                        } else if (guards.size() >= 3) {
                            loadImage(viewHolder.guardImage1, guards.get(0).getSmallPic());
                            loadImage(viewHolder.guardImage2, guards.get(1).getSmallPic());
                            loadImage(viewHolder.guardImage3, guards.get(2).getSmallPic());
                        } else {
                            loadImage(viewHolder.guardImage1, "");
                            loadImage(viewHolder.guardImage2, "");
                            loadImage(viewHolder.guardImage3, "");
                        }
                    } else {
                        loadImage(viewHolder.guardImage1, "");
                        loadImage(viewHolder.guardImage2, "");
                        loadImage(viewHolder.guardImage3, "");
                    }
                    // Slots are shown and animated even when they hold placeholders. They start in
                    // order 3, 2, 1, so slot 3 gets offset 0, slot 2 100 ms and slot 1 200 ms.
                    viewHolder.guardImage3.setVisibility(View.VISIBLE);
                    viewHolder.guardImage2.setVisibility(View.VISIBLE);
                    viewHolder.guardImage1.setVisibility(View.VISIBLE);

                    viewHolder.guardImage3.startAnimation(createEntranceAnimation());
                    viewHolder.guardImage2.startAnimation(createEntranceAnimation());
                    viewHolder.guardImage1.startAnimation(createEntranceAnimation());

                }

            });

        }

    }

    /**
     * Holds the guard header's three avatar slots, filled in index order by loadGuardList.
     */
    private static class GuardViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView guardImage1;
        SimpleDraweeView guardImage2;
        SimpleDraweeView guardImage3;

        public GuardViewHolder(View itemView) {
            super(itemView);
            guardImage1 = (SimpleDraweeView) itemView.findViewById(R.id.guard1);
            guardImage2 = (SimpleDraweeView) itemView.findViewById(R.id.guard2);
            guardImage3 = (SimpleDraweeView) itemView.findViewById(R.id.guard3);
        }
    }

    /**
     * Caches the fan row's views so bindFanItem does no lookups per bind.
     */
    private class FanViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView headImage;
        TextView nickName;
        ImageView sexIcon;
        GradeLevelView gradeLevelView;
        TextView signText;
        ImageView followButton;

        public FanViewHolder(View itemView) {
            super(itemView);
            headImage = (SimpleDraweeView) itemView.findViewById(R.id.user_head);
            nickName = (TextView) itemView.findViewById(R.id.user_nick);
            sexIcon = (ImageView) itemView.findViewById(R.id.user_sex);
            gradeLevelView = (GradeLevelView) itemView.findViewById(R.id.user_grade_level);
            signText = (TextView) itemView.findViewById(R.id.user_sign);
            followButton = (ImageView) itemView.findViewById(R.id.follow_action);
        }
    }

    private void loadImage(SimpleDraweeView imageView, String url) {
        if ("".equals(url) || url == null) {
            imageView.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130838320"));
        } else {
            imageView.setImageURI(Uri.parse(url));
        }

    }

    /**
     * Builds a new set on each call. A 500 ms fade from 0 to 1 runs together with a slide from
     * five of the view's own widths to the left back to its place, both under an overshoot
     * interpolator with tension 2, so the view passes its resting spot and settles back.
     */
    public AnimationSet createEntranceAnimation() {
        animationSet = new AnimationSet(true);
        AlphaAnimation fadeAnimation = new AlphaAnimation(0, 1);
        fadeAnimation.setDuration(500);
        TranslateAnimation move = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -5.00f,
                Animation.RELATIVE_TO_SELF, 0.00f,
                Animation.RELATIVE_TO_SELF, 0.00f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        move.setDuration(500);
        OvershootInterpolator sInterpolator = new OvershootInterpolator(2);
        animationSet.addAnimation(fadeAnimation);
        animationSet.addAnimation(move);
        animationSet.setInterpolator(sInterpolator);
        if (animationOffset > 250) {
            animationOffset = 0;
        }
        animationSet.setStartOffset(animationOffset);
        animationOffset += 100;
        // fillAfter keeps the final, fully visible state after the animation ends.
        animationSet.setFillAfter(true);
        return this.animationSet;
    }
}
