package com.zalveren.miaolive.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

/**
 * Enables the button only while the first field, and the second when there is one, hold text.
 * onInputReady runs after each change that leaves the input complete.
 */
public class InputWatcher implements TextWatcher {

    private final EditText first;
    private final EditText second;
    private final Button button;

    /**
     * @param second may be null when only one field must be filled
     */
    public InputWatcher(EditText first, EditText second, Button button) {
        this.first = first;
        this.second = second;
        this.button = button;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean ready = first.getText().length() > 0
                && (second == null || second.getText().length() > 0);
        button.setEnabled(ready);
        if (ready) {
            onInputReady();
        }
    }

    /**
     * Called when every watched field holds text. Does nothing unless overridden.
     */
    public void onInputReady() {
    }
}
