package com.zalveren.miaolive.listener;

public interface OnSelectionListener {

    void onStart();

    void onItemChecked(int position, boolean isChecked);

    void onEnd();
}
