/*
 * Dialog offering a two-column grid of anchors, received as a serialized list under
 * "guide_follow_list". The adapter reports checkbox changes through `onItemChecked`, which stores
 * the selection on the same `GuideAnchor` objects. The follow button sends one follow request per
 * selected anchor and dismisses at once, without waiting for replies. On a code-100 reply the
 * anchor idx is added to `FollowCache` and reported through `BaseSocket`.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.zalveren.miaolive.listener.OnItemCheckedListener;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.GuideAnchor;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.adapter.GuideAdapter;
import com.zalveren.miaolive.ui.view.LoadMoreRecyclerView;
import com.zalveren.miaolivezhibo.R;

import java.util.List;

public class GuideFollowDialogFragment extends DialogFragment implements View.OnClickListener, OnItemCheckedListener {

    private LoadMoreRecyclerView followList;
    private Button followButton;
    private GuideAdapter anchorAdapter;

    /**
     * The same list backs both the adapter and the selection flags read by `onClick`.
     */
    private List<GuideAnchor> anchors;

    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(
                R.layout.view_guide_follow, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_guide_follow_dialog));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unchecked cast; the argument must be a serializable list of `GuideAnchor`.
        anchors = (List<GuideAnchor>) getArguments().getSerializable("guide_follow_list");
        bindViews(view);
        anchorAdapter = new GuideAdapter(anchors, getContext());
        // This fragment receives the adapter's check events through `onItemChecked`.
        anchorAdapter.setSelectListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        followList.setLayoutManager(layoutManager);
        followList.setAdapter(anchorAdapter);
    }

    @Override
    public void onItemChecked(int pos, boolean checked) {
        // Positions at or past the end are ignored instead of throwing.
        if (anchors.size() > pos) {
            anchors.get(pos).setSelected(checked);
        }
    }

    private void bindViews(View v) {
        followList = v.findViewById(R.id.guide_follow_list);
        followButton = v.findViewById(R.id.guide_follow);
        followButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_follow:
                // One request per selected anchor. For example, three selected of six gives three
                // `followAnchor` calls.
                for (int i = 0; i < anchors.size(); i++) {
                    if (anchors.get(i).isSelected()) {
                        followAnchor(anchors.get(i).getUserIdx());
                    }
                }
                // Dismisses right after sending; the callbacks below run later, after the dialog
                // is gone.
                dismiss();
                break;
        }
    }

    private void followAnchor(final int anchorIdx) {
        // Needs a logged-in user. The third argument to `setFollowing` is fixed at 1.
        final User curUser = UserManager.getInstance().getUser();
        int idx = curUser.getIdx();
        ApiService.getInstance().setFollowing(idx, anchorIdx, 1, new ParsedCallback<Response>(new JsonResponseParser
                ()) {
            @Override
            public void onSuccess(Response t) {
                // Only code 100 updates the cache and the socket. Other codes, and errors handled
                // by `ParsedCallback` itself, leave them unchanged.
                if (t.getCode() == 100) {
                    FollowCache.getInstance().addFan(anchorIdx);
                    BaseSocket.getInstance().attentionUser(anchorIdx, true);
                }
            }
        });
    }
}
