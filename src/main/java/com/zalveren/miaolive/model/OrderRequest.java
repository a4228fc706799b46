/*
 * Holds the fields of a recharge order: who pays (userIdx), the amount, goods and price, plus free
 * text, on top of the device and token fields from Request. There are setters and no getters, so
 * the values leave the object only through its JSON form.
 */
package com.zalveren.miaolive.model;

/**
 * Creates a recharge order with the pay server (ApiService.createOrder).
 */
public class OrderRequest extends Request {
    private int userIdx;
    private int moneys;
    private int type;
    private String introducer;
    private int goodsId;
    private int price;
    private String content;

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public void setMoneys(int moneys) {
        this.moneys = moneys;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIntroducer(String introducer) {
        this.introducer = introducer;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
