/*
 * Formats phone input in an EditText as groups of 3, 4 and 4 digits separated by spaces. The
 * button is enabled only while the text has non-space characters. onTextChanged rebuilds the
 * string and writes it back if it differs, moves the cursor, then updates the button. updateButton
 * calls the onTextUpdated hook for non-empty input.
 */
package com.zalveren.miaolive.util;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

public class PhoneNumberWatcher implements TextWatcher {

    private EditText editText;
    private Button button;
    private String text;

    public PhoneNumberWatcher(EditText editText, Button button){
        this.editText = editText;
        this.button = button;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (s == null || s.length() == 0) {
            button.setEnabled(false);
            return;
        }
        StringBuilder sb = new StringBuilder();

        // Regroup the digits as "xxx xxxx xxxx", keeping spaces only at positions 3 and 8
        for (int i = 0; i < s.length(); i++) {
            // For example, "1381234" builds "138 1" when the length reaches 4, then ends as "138
            // 1234".
            if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                sb.append(s.charAt(i));
                if (sb.length() == 4 || sb.length() == 9) {
                    if (sb.charAt(sb.length() - 1) != ' ') {
                        sb.insert(sb.length() - 1, ' ');
                    }
                }
            }
        }
        if (!sb.toString().equals(s.toString())) {
            // The cursor goes after the changed character. When a space sits there, typing moves
            // the cursor past it and deleting moves it before it.
            int index = start + 1;
            if (start < sb.length() && sb.charAt(start) == ' ') {
                if (before == 0) {
                    index++;
                } else {
                    index--;
                }
            } else {
                if (before == 1) {
                    index--;
                }
            }
            // setText triggers this watcher again. The second pass finds the text already
            // formatted, so the equality check ends the recursion.
            editText.setText(sb.toString());

            // Pasting all 11 digits at once puts the cursor at the end.
            if (count == 11 && s.length() == count) {
                index = sb.length();
            }
            editText.setSelection(Math.min(index, sb.length()));

        }
        // Stored without spaces, so text is empty when the field holds only spaces.
        text = editText.getText().toString().replace(" ","");
        updateButton();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    private void updateButton() {
        if (TextUtils.isEmpty(text)) {
            button.setEnabled(false);
        } else {
            button.setEnabled(true);
            onTextUpdated();
        }
    }

    /**
     * An empty hook for subclasses. It runs only when the digits are non-empty.
     */
    public void onTextUpdated() {

    }

}
