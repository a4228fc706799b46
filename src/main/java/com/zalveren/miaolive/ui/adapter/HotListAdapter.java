/*
 * Drives the hot list, a RecyclerView whose position 0 is a banner header and whose other
 * positions map onto follows, each entry shown as a room card or, when isAdvertisement is true, as
 * an ad card. getItemViewType picks type 0, 1 or 2, onCreateViewHolder inflates the matching large
 * or small layout, and onBindViewHolder shifts the position by one before calling bindUserItem or
 * bindAdItem. Banner pages come from the ads list stored by setAds. The banner reports page
 * indexes back through onIndicatorChanged, which opens a room or a web page. Card taps open
 * RoomActivity, a game, or WebActivity.
 */
package com.zalveren.miaolive.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.crypto.AesCipher;
import com.zalveren.miaolive.manager.GameLauncher;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.AdInfo;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.mytask.Advertisement;
import com.zalveren.miaolive.third.widget.AdViewFactory;
import com.zalveren.miaolive.third.widget.OnIndicatorChangeListener;
import com.zalveren.miaolive.third.widget.ViewHolderCreator;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.ui.view.ConvenientBanner;
import com.zalveren.miaolive.util.ClickThrottle;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolive.util.LevelIconUtils;
import com.zalveren.miaolive.util.PromoApi;
import com.zalveren.miaolive.util.StringUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.HashMap;
import java.util.List;

public class HotListAdapter extends RecyclerView.Adapter implements OnIndicatorChangeListener {

    /**
     * Mixed list of room entries and ad entries; follows[i] appears at adapter position i + 1.
     */
    private List<Follow> follows;
    /**
     * Banner pages; until setAds is called this is null, so the banner gets null pages and is not
     * started.
     */
    private List<AdInfo> ads;
    private boolean bigStyle = true;
    private Activity activity;
    /**
     * Holder from the most recent type 0 inflation; updateNoCityLayout and the disabled-banner
     * branch act on it, not on the holder passed to the bind.
     */
    private BannerViewHolder bannerHolder;
    /**
     * Reused for every ad click; its single key is overwritten with largeView or smallView before
     * each event is sent.
     */
    private HashMap<String, String> clickStats = new HashMap<>();

    public HotListAdapter(List<Follow> follows, Activity activity, boolean bigStyle) {
        this.follows = follows;
        this.activity = activity;
        this.bigStyle = bigStyle;
    }

    /**
     * Stores the flag without notifying; it decides the layout of holders inflated afterwards and
     * which fields later binds fill.
     */
    public void setBigStyle(boolean bigStyle) {
        this.bigStyle = bigStyle;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 0 is the banner header, 2 an ad card, and anything else (type 1) a room card.
        switch (viewType) {
            case 0:
                View bannerView = LayoutInflater.from(activity).inflate(R.layout.item_hot_header, parent, false);
                bannerHolder = new BannerViewHolder(bannerView);
                holder = bannerHolder;
                break;

            case 2:
                View adView;
                if (bigStyle) {

                    adView = LayoutInflater.from(activity).inflate(R.layout.item_ad_follow_hot2, parent, false);
                } else {
                    adView = LayoutInflater.from(activity).inflate(R.layout.item_ad_hot_small, parent, false);
                }
                holder = new AdViewHolder(adView);
                break;

            default:
                View userView;
                if (bigStyle) {
                    userView = LayoutInflater.from(activity).inflate(R.layout.item_follow_hot, parent, false);
                } else {
                    userView = LayoutInflater.from(activity).inflate(R.layout.item_follow_hot_small, parent, false);
                }
                holder = new UserViewHolder(userView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Records the view type (0, 1 or 2) as the item view's tag, boxed as an Integer.
        holder.itemView.setTag(type);
        switch (type) {
            case 0:
                // When AppHolder's enabled flag is off, the banner is hidden and no pages are set.
                if (!AppHolder.getInstance().enabled) {
                    if (bannerHolder != null && bannerHolder.banner != null) {
                        bannerHolder.banner.setVisibility(View.GONE);
                    }
                } else {
                    BannerViewHolder holder1 = (BannerViewHolder) holder;
                    // Pages are rebuilt on every bind of position 0, each page made by a new
                    // AdViewFactory, with the two dot drawables as the unselected and selected
                    // indicators.
                    holder1.banner.setPages(new ViewHolderCreator() {
                        @Override
                        public AdViewFactory createHolder() {
                            return new AdViewFactory();
                        }
                    }, ads).setPageIndicator(new int[]{R.drawable.icon_dot, R.drawable.icon_dot_selected})
                            .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                    if (ads != null) {
                        // Auto-turning uses the first ad's cut time times 1000, so a cut time of 4
                        // passes 4000 to startTurning.
                        holder1.banner.startTurning(ads.get(0).getCutTime() * 1000);
                    }
                }
                break;

            case 1:
                // Position 0 is the banner, so position p binds follows[p - 1]; position 3 binds
                // follows[2].
                bindUserItem((UserViewHolder) holder, position - 1);
                break;
            case 2:
                bindAdItem((AdViewHolder) holder, position - 1);
                break;
            default:
                break;

        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the banner header, so an empty follows still gives a count of 1.
        return follows.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The header holds position 0 whatever follows contains; each other position is typed by
        // the entry one before it.
        return position == 0 ? 0 : follows.get(position - 1).isAdvertisement() ? 2 : 1;
    }

    /**
     * Same card binding as the follow list, except that a positive distance takes precedence over
     * the gps text; each optional view is set in both branches because recycled holders keep the
     * previous entry's state.
     */
    private void bindUserItem(UserViewHolder holder, final int index) {

        if (bigStyle) {
            String smallPic = follows.get(index).getSmallPic();
            if (!"".equals(smallPic) && smallPic != null) {
                // A Fresco controller with auto-play lets an animated picture start on its own; an
                // empty or null picture falls back to a bundled resource URI built from the
                // package name.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(smallPic).setAutoPlayAnimations(true).build();
                holder.head.setController(controller);
            } else {
                holder.head.setImageURI(Uri.parse("res://" + activity.getPackageName() + "/2130837738"));
            }
        }

        if (follows.get(index).getIsSign() == 0) {
            holder.sign.setVisibility(View.GONE);
        } else {
            holder.sign.setVisibility(View.VISIBLE);
        }

        String nationFlag = follows.get(index).getNationFlag();
        if (!"".equals(nationFlag) && nationFlag != null) {
            holder.nationFlag.setVisibility(View.VISIBLE);
            holder.nationFlag.setImageURI(Uri.parse(nationFlag));
        } else {
            holder.nationFlag.setVisibility(View.GONE);
        }

        String bigPic = follows.get(index).getBigPic();
        if (!"".equals(bigPic) && bigPic != null) {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(bigPic).setAutoPlayAnimations(true).build();
            holder.logo.setController(controller);
        } else {
            holder.logo.setImageURI(Uri.parse("res://" + activity.getPackageName() + "/2130837740"));
        }

        // A star icon caps the name at 7 ems on 1.5 density and 9 ems otherwise; without one,
        // small unsigned cards get 5 ems and all others get an unlimited max width, which clears a
        // cap left by an earlier bind.
        if (follows.get(index).getStarLevel() > 0) {
            holder.starLevel.setVisibility(View.VISIBLE);
            holder.starLevel.setImageResource(LevelIconUtils.getStarLevelIcon(follows.get(index).getStarLevel()));
            int ems;
            if (DisplayUtils.getDensity(activity) == 1.5) {
                ems = 7;
            } else {
                ems = 9;
            }
            holder.name.setMaxEms(ems);
        } else {
            holder.starLevel.setVisibility(View.GONE);
            if (!bigStyle && follows.get(index).getIsSign() == 0) {
                holder.name.setMaxEms(5);
            } else {
                holder.name.setMaxWidth(Integer.MAX_VALUE);
            }
        }

        String family = follows.get(index).getFamilyName();
        if (family != null && !"".equals(family)) {
            holder.family.setVisibility(View.VISIBLE);
            holder.family.setText(family);
        } else {
            holder.family.setVisibility(View.GONE);
        }

        holder.name.setText(follows.get(index).getAnchorName());

        if (bigStyle) {
            holder.totalNum.setText(String.valueOf(follows.get(index).getTotalNum()));
            String gps = follows.get(index).getGps();
            float distance = follows.get(index).getDistance();
            // Distances above 1 show in km rounded to one decimal: 2.36 gives Math.round(23.6) =
            // 24, then 2.4. Distances in (0, 1] become whole meters: 0.456 gives 456, and exactly
            // 1 gives 1000. Zero or negative falls back to gps, then to default_location.
            if (distance > 0) {
                if (distance > 1) {  //如果距离是km
                    holder.location.setText(activity.getString(R.string.distance_km, String.valueOf((double) Math.round(distance * 10) / 10)));
                } else {
                    holder.location.setText(activity.getString(R.string.distance_m, (int) (distance * 1000)));
                }
            } else if (gps != null && !"".equals(gps)) {
                holder.location.setText(gps);
            } else {
                holder.location.setText(R.string.default_location);
            }

            // The short id is shown only for userIdx below 10000.
            if (follows.get(index).getUserIdx() < 10000) {
                holder.shortId.setVisibility(View.VISIBLE);
                holder.shortId.setText(activity.getString(R.string.short_id, follows.get(index).getUserIdx()));
            } else {
                holder.shortId.setVisibility(View.GONE);
            }
        } else {
            // In the small card a positive distance replaces the viewer count in totalNum, using
            // the same km and meter formats.
            float distance = follows.get(index).getDistance();
            if (distance > 0) {
                if (distance > 1) {         // 如果距离是km
                    holder.totalNum.setText(activity.getString(R.string.distance_km, String.valueOf((double) Math.round(distance * 10) / 10)));
                } else {
                    holder.totalNum.setText(activity.getString(R.string.distance_m, (int) (distance * 1000)));
                }
            } else {
                holder.totalNum.setText(activity.getString(R.string.room_people, follows.get(index).getTotalNum()));
            }
        }

        // index is captured at bind time. The click reads follows again, converts its flv URL with
        // convertRtmpUrl, stores the result on the list element and passes that element to
        // RoomActivity.
        holder.logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                Follow follow = follows.get(index);
                follow.setFlv(StringUtils.convertRtmpUrl(follow.getFlv()));
                Intent intent = new Intent(activity, RoomActivity.class);
                intent.putExtra("enter_room", follow);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Binds an ad entry from the Advertisement attached to follows[index]: picture, title and
     * content, with a bundled resource when the small picture is empty.
     */
    private void bindAdItem(AdViewHolder holder, final int index) {
        final Advertisement ad = follows.get(index).getAdvertisement();
        String smallPic = ad.getSmallPic();
        if (!"".equals(smallPic) && smallPic != null) {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(smallPic).setAutoPlayAnimations(true).build();
            holder.logo.setController(controller);
        } else {
            holder.logo.setImageURI(Uri.parse("res://" + activity.getPackageName() + "/2130837740"));
        }
        holder.title.setText(ad.getAdTitle());
        holder.content.setText(ad.getAdContent());
        if (bigStyle) {
            // random display count between 100 and 1999
            int adNum = (int) (Math.random() * 1900) + 100;
            holder.adTotalNum.setText(String.valueOf(adNum));
        } else {
            // The small card shows the ad type text in place of a count.
            holder.adTotalNum.setText(ad.getAdType());
        }
        // A tap first records the click, with the server call only when a user is logged in and
        // event tracking every time. It then follows the first match of room id, game id, or ad
        // link with a logged-in user; an ad matching none of these only records the click.
        holder.logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                User user = UserManager.getInstance().getUser();
                if (user != null) {
                    PromoApi.sendAdClick(activity, user.getIdx(), ad.getId());
                }
                if (bigStyle) {
                    clickStats.put("main_hotList_ad_click", "largeView");
                    com.analytics.core.EventTracker.onEvent(activity, "main_hotList_ad_click", clickStats);
                } else {
                    clickStats.put("main_hotList_ad_click", "smallView");
                    com.analytics.core.EventTracker.onEvent(activity, "main_hotList_ad_click", clickStats);
                }
                if (ad.getRoomid() != 0) {
                    // Builds a minimal Follow for RoomActivity from the ad's room, user and server
                    // ids, with empty strings in place of null for name, pictures, flv and gps.
                    Follow follow = new Follow();
                    follow.setRoomId(ad.getRoomid());
                    follow.setUserIdx(ad.getUseridx());
                    follow.setServerId(ad.getServerid());
                    follow.setAnchorName("");
                    follow.setBigPic(ad.getBigPic() == null ? "" : ad.getBigPic());
                    follow.setSmallPic(ad.getSmallPic() == null ? "" : ad.getSmallPic());
                    follow.setFlv("");
                    follow.setGps("");

                    Intent intent = new Intent(activity, RoomActivity.class);
                    intent.putExtra("enter_room", follow);
                    activity.startActivity(intent);

                } else if (ad.getGameid() != 0) {
                    GameLauncher.launchGame(activity, ad.getGameid());
                } else if (!TextUtils.isEmpty(ad.getAdLink()) && UserManager.getInstance().getUser() != null) {
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("web_type", "web_ad");
                    intent.putExtra("web_title", ad.getAdTitle());
                    intent.putExtra("web_url", ad.getAdLink());
                    activity.startActivity(intent);
                }
            }
        });
    }


    /**
     * Only stores the list; the banner uses it on the next bind of position 0, such as the one
     * refreshData triggers.
     */
    public void setAds(List<AdInfo> infos) {
        ads = infos;
    }

    /**
     * Redraws the whole list after follows has changed.
     */
    public void refreshData() {
        // Rebinds position 0 too, so pages stored through setAds take effect here.
        notifyDataSetChanged();
    }

    /**
     * Shows the no-city layout only when state is 2 and show is true; any other state hides it,
     * and nothing happens before a banner holder exists.
     */
    public void updateNoCityLayout(int state, boolean show) {
        if (bannerHolder != null) {
            if (state != 2) {
                bannerHolder.noCityLayout.setVisibility(View.GONE);
            } else {
                if (show) {
                    bannerHolder.noCityLayout.setVisibility(View.VISIBLE);
                } else {
                    bannerHolder.noCityLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onIndicatorChanged(int index) {
        // Called by the banner with a page index into ads. A non-zero room id opens that room;
        // otherwise a non-empty link opens WebActivity, but only when a user is logged in.
        AdInfo adInfo = ads.get(index);
        String link = adInfo.getLink();
        int roomId = adInfo.getRoomId();

        if (roomId != 0) {
            Follow follow = new Follow();
            follow.setRoomId(roomId);
            follow.setUserIdx(adInfo.getUserIdx());
            follow.setServerId(adInfo.getServerId());
            follow.setAnchorName(adInfo.getName() == null ? "" : adInfo.getName());
            follow.setBigPic(adInfo.getBigPic() == null ? "" : adInfo.getBigPic());
            follow.setSmallPic(adInfo.getSmallPic() == null ? "" : adInfo.getSmallPic());
            // A non-empty flv is converted with convertRtmpUrl; otherwise the stream is left
            // empty.
            if (adInfo.getFlv() != null && !"".equals(adInfo.getFlv())) {
                follow.setFlv(StringUtils.convertRtmpUrl(adInfo.getFlv()));
            } else {
                follow.setFlv("");
            }
            follow.setGps(adInfo.getGps() == null ? "" : adInfo.getGps());

            Intent intent = new Intent(activity, RoomActivity.class);
            intent.putExtra("enter_room", follow);
            activity.startActivity(intent);
        } else if (!TextUtils.isEmpty(link)) {
            User user = UserManager.getInstance().getUser();
            if (user != null) {
                // The plain parameters carry the user's idx, the getPassword value, a fixed source
                // tag and the one-based page number, so page index 0 sends index=1.
                String params = "useridx=" + user.getIdx() + "|token=" + user.getPassword() + "|from=androidhotad|index=" + (index + 1);
                String para = "";
                String loginUrl = "";
                // Each string is AES-encrypted through AesCipher and Base64-encoded without line
                // wraps; if a step throws, any suffix not yet built stays empty and the bare link
                // is used.
                try {
                    String key = "YOUR_32_BYTE_AES_KEY_PLACEHOLDER";
                    byte[] encryptByte = AesCipher.getInstance().encrypt(key.getBytes(), params);
                    para = "?token=" + Base64.encodeToString(encryptByte, Base64.NO_WRAP);
                    // A second encrypted value, built from the idx alone, goes after a question
                    // mark to form the share URL.
                    String loginSign = "?useridx=" + user.getIdx();
                    byte[] sign = AesCipher.getInstance().encrypt(key.getBytes(), String.valueOf(loginSign));
                    loginUrl = "?" + Base64.encodeToString(sign, Base64.NO_WRAP);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("web_type", "web_ad");
                intent.putExtra("web_title", ads.get(index).getTitle());
                // web_url carries the token query, while web_url_share carries the idx-only value.
                intent.putExtra("web_url", link + para);
                intent.putExtra("web_url_share", link + loginUrl);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Views of an ad card, looked up once per inflated ad layout.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView logo;
        TextView title;
        TextView content;
        TextView adTotalNum;

        AdViewHolder(View itemView) {
            super(itemView);
            logo = (SimpleDraweeView) itemView.findViewById(R.id.ad_big_logo);
            title = (TextView) itemView.findViewById(R.id.ad_big_title);
            content = (TextView) itemView.findViewById(R.id.ad_big_content);
            adTotalNum = (TextView) itemView.findViewById(R.id.ad_total_num);
        }

    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {
        ConvenientBanner banner;
        LinearLayout noCityLayout;

        BannerViewHolder(View itemView) {
            super(itemView);
            banner = (ConvenientBanner) itemView.findViewById(R.id.convenientBanner);
            // Registers the adapter as the banner's indicator listener, so onIndicatorChanged
            // receives its page indexes.
            banner.setOnIndicatorChangeListener(HotListAdapter.this);
            noCityLayout = (LinearLayout) itemView.findViewById(R.id.no_city_layout);
        }
    }

    /**
     * Views of a room card, looked up once; nationFlag is typed here as a SimpleDraweeView.
     */
    private class UserViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView head;
        TextView name;
        TextView location;
        TextView shortId;
        TextView totalNum;
        SimpleDraweeView logo;
        ImageView starLevel;
        TextView family;
        ImageView sign;
        SimpleDraweeView nationFlag;

        UserViewHolder(View itemView) {
            super(itemView);
            head = (SimpleDraweeView) itemView.findViewById(R.id.user_head);
            name = (TextView) itemView.findViewById(R.id.user_name);
            location = (TextView) itemView.findViewById(R.id.user_location);
            shortId = (TextView) itemView.findViewById(R.id.user_short);
            totalNum = (TextView) itemView.findViewById(R.id.total_num);
            logo = (SimpleDraweeView) itemView.findViewById(R.id.live_logo);
            starLevel = (ImageView) itemView.findViewById(R.id.user_star_level);
            family = (TextView) itemView.findViewById(R.id.family);
            sign = (ImageView) itemView.findViewById(R.id.user_sign);
            nationFlag = (SimpleDraweeView) itemView.findViewById(R.id.nation_flag);
        }
    }
}
