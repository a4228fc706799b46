/*
 * Pairs an order object of unspecified type with a PayChannel; both stay null until set.
 */
package com.zalveren.miaolive.model.event;

import com.zalveren.miaolive.third.pay.PayChannel;

public class EventOrder {
    /**
     * Held as Object, so a reader must cast it to its concrete type.
     */
    private Object order;
    private PayChannel type;

    public Object getOrder() {
        return order;
    }

    public void setOrder(Object order) {
        this.order = order;
    }

    public PayChannel getType() {
        return type;
    }

    public void setType(PayChannel type) {
        this.type = type;
    }
}
