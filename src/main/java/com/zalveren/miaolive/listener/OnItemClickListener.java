/*
 * Single no-argument callback; onClick carries no item and no position.
 */
package com.zalveren.miaolive.listener;

public interface OnItemClickListener {

    void onClick();
}
