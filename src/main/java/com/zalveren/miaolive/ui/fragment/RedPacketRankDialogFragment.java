/*
 * Shows a titleless dialog with the coins the user got from a red packet, plus their name, avatar
 * and a rank list, all read from the fragment arguments. onCreateView prepares the window and
 * inflates the layout. onViewCreated fills the views and loads the ranks into rankList, which the
 * adapter wraps. Without arguments, only the dismiss button is wired.
 */
package com.zalveren.miaolive.ui.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.RedPacketRank;
import com.zalveren.miaolive.ui.adapter.RedPacketRankAdapter;
import com.zalveren.miaolive.util.StringUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.List;

public class RedPacketRankDialogFragment extends DialogFragment {

    private List<RedPacketRank> rankList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog gets its content, so it is done
        // here before the inflated view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_win_gift));
        return inflater.inflate(R.layout.view_red_packet_rank, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rankList = new ArrayList<>();
        final RedPacketRankAdapter rankAdapter = new RedPacketRankAdapter(getActivity(), rankList);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            String userName = bundle.getString("nickname");
            String userHead = bundle.getString("photo");
            //用户昵称
            TextView userNameTv = (TextView) view.findViewById(R.id.user_name);
            userNameTv.setSelected(true);
            userNameTv.setText(userName);
            //用户头像
            SimpleDraweeView gift_head = (SimpleDraweeView) view.findViewById(R.id.user_head);
            if(!"".equals(userHead) && userHead != null) {
                gift_head.setImageURI(Uri.parse(userHead));
            } else {
                gift_head.setImageURI(Uri.parse("res://" + getActivity().getPackageName() + "/2130837738"));
            }
            //领取红包的祝福
            TextView packetTip = (TextView) view.findViewById(R.id.packet_tip);
            //领取到的米币数
            TextView coinNum = (TextView) view.findViewById(R.id.coin_num);
            //领取红包排行榜
            ListView packetRank = (ListView) view.findViewById(R.id.packet_rank);
            // Bundle.getInt yields 0 for a missing key, so an absent amount shows the same sorry
            // text as an empty packet.
            int redPacketOwnCash = bundle.getInt("red_packet_own_cash");
            if(redPacketOwnCash == 0) {
                packetTip.setText(R.string.packet_sorry);
                coinNum.setTextColor(Color.WHITE);
                coinNum.setText(R.string.packet_nothing);
            } else {
                packetTip.setText(R.string.packet_congratulation);
                String numText = getString(R.string.coin_num, redPacketOwnCash);
                // The formatted text is split two characters before its end. The leading part gets
                // size 24 in white, and the last two characters get size 12 in the vip_name_60
                // colour.
                StringUtils.setTwoColorText(coinNum, numText, numText.length() - 2, 24, Color.WHITE, 12, getResources().getColor(R.color.vip_name_60));
            }
            packetRank.setAdapter(rankAdapter);
            rankList.clear();
            // "red_packet_rank_list" holds the ranks themselves.
            rankList.addAll(bundle.<RedPacketRank>getParcelableArrayList("red_packet_rank_list"));
            rankAdapter.notifyDataSetChanged();
        }
        Button know = (Button) view.findViewById(R.id.know);
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }
}
