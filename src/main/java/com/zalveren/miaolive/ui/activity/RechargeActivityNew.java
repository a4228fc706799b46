package com.zalveren.miaolive.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Recharge;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.third.pay.PayChannel;
import com.zalveren.miaolive.ui.adapter.RechargeAdapter;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the coin balance and the recharge packages from the server. Tapping a package asks the pay
 * server for an order; its answer (unpaid while no payment service is at hand) is shown as a
 * toast.
 */
public class RechargeActivityNew extends BaseActivity implements RechargeAdapter.OnRechargeClickListener {

    private RechargeAdapter adapter;
    private List<Recharge> recharges = new ArrayList<>();

    @Override
    public String getPageTitle() {
        return getString(R.string.recharge);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_recharge);
        User user = UserManager.getInstance().getUser();
        TextView balance = (TextView) findViewById(R.id.balance);
        balance.setText(getString(R.string.coin_num, String.valueOf(user.getCash())));

        RecyclerView list = (RecyclerView) findViewById(R.id.recharge_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RechargeAdapter(this, recharges);
        adapter.setOnRechargeClickListener(this);
        list.setAdapter(adapter);
        loadRecharges(user.getIdx());
    }

    private void loadRecharges(int userIdx) {
        Map<String, String> params = new HashMap<>();
        params.put("useridx", String.valueOf(userIdx));
        ApiService.getInstance().postForm(params, "/Pay/GetRechargeList", new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                if (response.getCode() == 100) {
                    recharges = GsonUtils.fromJsonArray(response.getData(), Recharge[].class);
                    adapter.setItems(recharges);
                }
            }
        });
    }

    /**
     * A channel string naming a PayChannel (e.g. "alipay") pays through it; any other string is a
     * Google Play product id. The string also goes along as the order's product code.
     */
    @Override
    public void onRechargeClick(String type, int cash) {
        PayChannel channel = PayChannel.GOOGLE;
        for (PayChannel payChannel : PayChannel.values()) {
            if (payChannel.name().equalsIgnoreCase(type)) {
                channel = payChannel;
            }
        }
        ApiService.getInstance().createOrder(UserManager.getInstance().getUser().getIdx(), cash, channel, type,
                new ParsedCallback<Response>(new JsonResponseParser()) {
                    @Override
                    public void onSuccess(Response response) {
                        Toast.makeText(RechargeActivityNew.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
