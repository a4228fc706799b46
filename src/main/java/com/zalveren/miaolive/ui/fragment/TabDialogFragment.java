/*
 * Shows a full-screen grid of home tabs passed in the arguments, three per row, with the currently
 * selected tab focused. Tapping a tab reports its position to the listener set through
 * setTabSelectListener and closes the dialog; the close button only closes it.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalveren.miaolive.listener.OnPageSelectedListener;
import com.zalveren.miaolive.model.HomeTab;
import com.zalveren.miaolive.ui.view.TabView;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.List;

public class TabDialogFragment extends DialogFragment implements View.OnClickListener {
    View rootView;
    private List<HomeTab> tabs = new ArrayList<>();
    private int selectedIndex;
    private TabView[] tabViews;
    private LinearLayout tabContainer;
    private ImageView closeButton;
    private OnPageSelectedListener tabSelectListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen style without a title bar; onCreateView also drops the dialog title and sets
        // its background.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.view__top_tab_more, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_tab);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments bundle is read without a null check, so the fragment must be created with
        // arguments holding the tab list and selected index.
        ArrayList<HomeTab> tab = bundle.getParcelableArrayList("tab_more_list");
        if (tab != null) {
            tabs.addAll(tab);
        }
        // A missing key gives 0, the first tab; the value must lie within the tab list, since
        // initTabs focuses the tab view at that index.
        selectedIndex = bundle.getInt("tab_more_num");

        initTabs(view);
    }

    private void initTabs(View view) {
        // With no tabs nothing is built, not even the close button's listener.
        if (tabs.size() == 0) {
            return;
        }

        int size = tabs.size();
        tabViews = new TabView[size];

        tabContainer = (LinearLayout) view.findViewById(R.id.tab_layout);
        closeButton = (ImageView) view.findViewById(R.id.tab_close);
        closeButton.setOnClickListener(this);
        LinearLayout tabParent = new LinearLayout(getContext());
        for (int i = 0; i < tabs.size(); i++) {
            // Every third tab starts a new horizontal row; e.g. seven tabs give rows of 3, 3 and
            // 1. The row made before the loop is replaced at i = 0 and never added.
            if (i % 3 == 0) {
                tabParent = new LinearLayout(getContext());
                tabContainer.addView(tabParent);
            }
            tabViews[i] = new TabView(getContext());
            tabViews[i].setId(i + 2000);
            tabParent.addView(tabViews[i]);
        }

        for (int i = 0; i < tabViews.length; i++) {
            // The tag holds the list position, which the click handler reads back to report the
            // chosen tab.
            tabViews[i].setTag(i);
            tabViews[i].setTab(tabs.get(i).getTabName(), tabs.get(i).getTabImg());
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    // The listener is optional; without it a tap only closes the dialog.
                    if (tabSelectListener != null) {
                        tabSelectListener.onPageSelected(position);
                    }
                    dismiss();
                }
            });
        }
        tabViews[selectedIndex].setFocus(true);
    }

    public void setTabSelectListener(OnPageSelectedListener tabListener){
        tabSelectListener = tabListener;
    }

    @Override
    public void onClick(View v) {
        // Both branches dismiss, so any view using this handler closes the dialog.
        switch (v.getId()) {
            case R.id.tab_close:
                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }
}
