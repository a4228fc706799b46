/*
 * Names configuration switches, each tied to a fixed numeric id returned by id(). Each constant
 * sets its id explicitly, and the ids skip 9, 10 and 17. Because of those gaps, neither ordinal()
 * nor a position in values() can stand in for id(): IOS_PAY_TYPE has ordinal 8 but id 11. A new
 * constant needs its own id() body, since id() is abstract.
 */
package com.zalveren.miaolive.model;

public enum SwitchId {
    /**
     * 弹幕价格
     */
    BARRAGE_PRICE {
        @Override
        public int id() {
            return 1;
        }
    },

    /**
     * 显示礼物数量
     */
    GIFT_NUM {
        @Override
        public int id() {
            return 2;
        }
    },

    /**
     * 礼物动画下载地址
     */
    BIG_GIFT_FILE {
        @Override
        public int id() {
            return 3;
        }
    },

    /**
     * 礼物全服公告价格
     */
    FULL_BARRAGE_PRICE {
        @Override
        public int id() {
            return 4;
        }
    },

    /**
     * 房间内发红包的价格
     */
    RED_PACKET_PRICE {
        @Override
        public int id() {
            return 5;
        }
    },

    /**
     * 房间内转账的价格
     */
    TRANSFER_PRICE {
        @Override
        public int id() {
            return 6;
        }
    },

    /**
     * 未开通vip可观看预览时间
     */
    PREVIEW_VIP {
        @Override
        public int id() {
            return 7;
        }
    },

    /**
     * 未达到等级可观看预览时间
     */
    PREVIEW_GRADE {
        @Override
        public int id() {
            return 8;
        }
    },

    /**
     * ios支付渠道
     */
    IOS_PAY_TYPE {
        @Override
        public int id() {
            return 11;
        }
    },

    /**
     * 贡献榜
     */
    CONTRIBUTION {
        @Override
        public int id() {
            return 12;
        }
    },

    /**
     * 赚钱
     */
    EARN {
        @Override
        public int id() {
            return 13;
        }
    },

    /**
     * 金融
     */
    FINANCIAL {
        @Override
        public int id() {
            return 14;
        }
    },
    /**
     * 自动指引去房间
     */
    GUIDE_AUTO_ROOM {
        @Override
        public int id() {
            return 15;
        }
    },
    /**
     * 微信支付
     */
    WE_CHAT_PAY {
        @Override
        public int id() {
            return 16;
        }
    },

    /**
     * 实名认证
     */
    REAL_NAME_AUTH {
        @Override
        public int id() {
            return 18;
        }
    };


    /**
     * Each constant overrides this with a literal, and no reverse lookup is offered here, so
     * turning a raw id into a constant means scanning values() and comparing id().
     */
    public abstract int id();
}
