/*
 * Edits the user's personal signature. The current text is loaded from UserManager, and a live
 * counter shows how many of the 30 allowed characters remain. The Save menu item checks the text
 * and sends it to BaseSocket before leaving the screen.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.util.KeyboardUtils;
import com.zalveren.miaolive.util.NoSpaceInputFilter;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolivezhibo.R;

/**
 * 编辑个性签名
 */

public class EditSignFragment extends Fragment {

    private TextInputEditText signEditor;
    private TextView leftNumView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed so the host calls onCreateOptionsMenu and the Save item appears.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_edit_sign, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        signEditor = view.findViewById(R.id.sign_editor);
        leftNumView = view.findViewById(R.id.left_num);

        String sign = UserManager.getInstance().getUser().getSign();
        signEditor.setText(sign);
        // The counter is 30 minus the current length, so a 12-character signature shows 18.
        leftNumView.setText(String.valueOf(30 - sign.length()));
        // The filters are installed after setText, so they govern later edits and not the loaded
        // text.
        signEditor.setFilters(new InputFilter[]{new NoSpaceInputFilter(),new InputFilter.LengthFilter(30)});
        signEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed from the editor's full text after every change, so typing, deleting
                // and pasting all update it.
                leftNumView.setText(String.valueOf(30 - signEditor.getText().length()));
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            String signText = signEditor.getText().toString();
            // Any space character blocks saving with contains_blank_tip, before the emptiness
            // check runs.
            if (signText.contains(" ")){
                Toast.makeText(getActivity(), R.string.contains_blank_tip, Toast.LENGTH_SHORT).show();
            }else{
                // trim strips leading and trailing characters up to U+0020, so a signature made
                // only of tabs or newlines passes the space check but is rejected here as empty.
                if ("".equals(signEditor.getText().toString().trim())) {
                    Toast.makeText(getActivity(), R.string.sign_empty, Toast.LENGTH_SHORT).show();
                } else {
                    KeyboardUtils.hideKeyboard(getActivity());
                    // Sent as bytes in the platform default charset, after which the screen closes
                    // through the activity's back handling.
                    BaseSocket.getInstance().modifySignature(signEditor.getText().toString().getBytes());
                    getActivity().onBackPressed();
                }
            }
        }
        // Every item is reported as handled, including items other than save.
        return true;
    }
}
