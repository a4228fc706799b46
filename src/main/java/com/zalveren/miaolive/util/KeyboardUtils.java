package com.zalveren.miaolive.util;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard and input helpers.
 */
public class KeyboardUtils {

    /**
     * Columns of the image picker grid and the gap between them in dp.
     */
    private static final int GRID_COLUMNS = 3;
    private static final int GRID_SPACING_DP = 2;

    private KeyboardUtils() {
    }

    /**
     * Hides the soft keyboard from the focused view, or from the window when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Stops the copy/paste menu from opening on the field.
     */
    public static void disableSelectionMenu(EditText editText) {
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        editText.setLongClickable(false);
    }

    /**
     * Width in pixels of one image picker column: the screen width less the gaps, shared by three
     * columns.
     */
    public static int getColumnWidth(Activity activity) {
        int spacing = DisplayUtils.dp2px(activity, GRID_SPACING_DP);
        return (DisplayUtils.getScreenWidth(activity) - spacing * (GRID_COLUMNS - 1)) / GRID_COLUMNS;
    }
}
