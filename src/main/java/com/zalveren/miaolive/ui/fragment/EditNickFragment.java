/*
 * Lets the user edit their nickname, prefilled from UserManager's current user. Typing is filtered
 * to block spaces and to cap the length at 15 characters. The save menu item checks the text again
 * before sending it over BaseSocket and going back. Every selected menu item is reported as
 * handled.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.util.KeyboardUtils;
import com.zalveren.miaolive.util.NoSpaceInputFilter;
import com.zalveren.miaolivezhibo.R;

public class EditNickFragment extends Fragment {

    private TextInputEditText nickEditor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_edit_nick, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        nickEditor = (TextInputEditText) view.findViewById(R.id.nick_editor);
        nickEditor.setText(UserManager.getInstance().getUser().getNickname());
        // The filters act on typed input only, because they are set after the prefill. The space
        // check on save also catches a prefilled nickname that contains spaces.
        nickEditor.setFilters(new InputFilter[]{new NoSpaceInputFilter(), new InputFilter.LengthFilter(15)});
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            String nick = nickEditor.getText().toString();
            // Checks run in order: a space, then blank after trim, then direction override
            // characters. Because of trim, text made only of tabs or newlines counts as empty.
            if (nick.contains(" ")) {
                Toast.makeText(getActivity(), R.string.contains_blank_tip, Toast.LENGTH_SHORT).show();
            }else if ("".equals(nickEditor.getText().toString().trim())) {
                Toast.makeText(getActivity(), R.string.nick_empty, Toast.LENGTH_SHORT).show();
            } else {
                boolean isBidi = false;
                char[] chars = nick.toCharArray();
                for (char c : chars) {
                    // U+202E and U+202D are the Unicode right-to-left and left-to-right override
                    // marks. A nickname holding either is refused, and the screen stays open.
                    if (c == '\u202E' || c == '\u202D') {
                        isBidi = true;
                    }
                }
                if (isBidi) {
                    Toast.makeText(getActivity(), R.string.nick_invalid, Toast.LENGTH_SHORT).show();
                    return true;
                }
                KeyboardUtils.hideKeyboard(getActivity());
                // Sent as bytes in the platform default charset, which is UTF-8 on Android. The
                // local user object is not changed here.
                BaseSocket.getInstance().modifyNickName(nickEditor.getText().toString().getBytes());
                getActivity().onBackPressed();
            }
        }
        return true;
    }
}
