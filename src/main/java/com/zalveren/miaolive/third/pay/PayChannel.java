package com.zalveren.miaolive.third.pay;

/**
 * 支付渠道枚举类
 */

public enum PayChannel {
    /**
     * ordinal() follows declaration order, so reordering these constants changes their ordinals.
     */
    ALIPAY, // 支付宝
    WEIXIN, // 微信支付
    HEEPAY,
    GOOGLE, // Google Play 支付
}
