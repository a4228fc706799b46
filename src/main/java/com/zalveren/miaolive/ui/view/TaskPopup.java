/*
 * Popup strip, full width and 150 dp tall, that shows the task types from TaskManager as tabs over
 * a horizontal list of that type's daily tasks, or a placeholder when there are no tasks. The
 * constructor picks one of two content views. When tasks exist, it caches TaskManager's map from
 * type title to task list and fills the shared tasks list for the first type. Tab clicks and
 * selectTitle refill that same list from the map and tell TaskAdapter to redraw. Tapping a task
 * opens a single reused reward dialog with that task's details.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.TaskManager;
import com.zalveren.miaolive.model.mytask.MyTask;
import com.zalveren.miaolive.model.mytask.TaskType;
import com.zalveren.miaolive.ui.fragment.MyTaskDialogFragment;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolive.util.StringUtils2;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskPopup extends PopupWindow implements View.OnClickListener {
    /**
     * The list TaskAdapter reads; it is only cleared and refilled, never reassigned, so the
     * adapter always sees the current contents.
     */
    private List<MyTask.EveryDayTask> tasks = new ArrayList<>();
    private FragmentActivity activity;
    private MyTaskDialogFragment rewardDialog;
    /**
     * Set only when tasks exist. Every title looked up must have an entry here, because addAll
     * rejects a null list.
     */
    private HashMap<String, List<MyTask.EveryDayTask>> taskMap;
    private TaskAdapter taskAdapter;
    /**
     * Title of the selected tab, empty until showTaskList picks the first type; onClick compares
     * tab tags against it.
     */
    private String currentTitle = "";
    private LinearLayout titleLayout;
    private View contentView;

    public TaskPopup(FragmentActivity activity) {
        super(activity);
        boolean hasTask = TaskManager.getInstance().hasTask();

        this.activity = activity;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DisplayUtils.dpToPx(activity, 150));

        setFocusable(true);
        // Outside taps dismiss the popup. The empty BitmapDrawable background matters here,
        // because PopupWindow on older Android versions handles outside touches only when it has a
        // background.
        setOutsideTouchable(true);

        setBackgroundDrawable(new BitmapDrawable());

        // The popup is built in one of two forms; the empty form never creates titleLayout or
        // taskAdapter.
        if (hasTask) {
            taskMap = TaskManager.getInstance().getTaskMap();
            showTaskList(activity);
        } else {
            showEmptyView(activity);
        }
    }

    private void showEmptyView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.no_task_layout, null);
        contentView.setBackgroundColor(context.getResources().getColor(R.color.black_50));
        TextView tv = (TextView) contentView.findViewById(R.id.tv_tip);
        tv.setTextColor(Color.WHITE);
        ImageView iv = (ImageView) contentView.findViewById(R.id.iv_cat);
        iv.setImageResource(R.drawable.task_living_image_cat);
        setContentView(contentView);
    }

    private void showTaskList(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.hava_task_layout, null);
        titleLayout = (LinearLayout) contentView.findViewById(R.id.ll_title);
        List<TaskType> typeList = TaskManager.getInstance().getMyTask().getTaskType();
        // With no task types, no tabs are added and the list stays empty, though the RecyclerView
        // and adapter are still set up below.
        if (typeList != null && typeList.size() > 0) {
            tasks.clear();
            // A lone type's tab is never highlighted, since there is nothing to switch between.
            // For example, types [A, B] highlight A, while [A] leaves A in the dimmed style.
            boolean showTag = typeList.size() > 1;
            for (int i = 0; i < typeList.size(); i++) {
                String title = typeList.get(i).getTitle();
                LinearLayout tab = createTitleTab(title);
                titleLayout.addView(tab);
                if (i == 0) {
                    currentTitle = title;
                    tasks.addAll(taskMap.get(currentTitle));
                    if (showTag) {
                        TextView tv = (TextView) tab.getChildAt(0);
                        tv.setTextColor(Color.WHITE);
                        tab.getChildAt(1).setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        taskAdapter = new TaskAdapter();
        recyclerView.setAdapter(taskAdapter);

        setContentView(contentView);
    }

    /**
     * Builds one equal-width tab. Child 0 is the title text and child 1 the underline shown when
     * the tab is selected; showTaskList and onClick rely on this order. The tag holds the
     * formatted title, which onClick uses as the map key.
     */
    public LinearLayout createTitleTab(String title) {
        LinearLayout tab = new LinearLayout(activity);
        tab.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        tab.setLayoutParams(params);
        tab.setTag(StringUtils2.format(title));
        tab.setOnClickListener(this);

        TextView textView = new TextView(activity);
        textView.setTextSize(15);
        textView.setText(StringUtils2.format(title));
        textView.setTextColor(activity.getResources().getColor(R.color.white_60));
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        textParams.gravity = Gravity.CENTER;
        textParams.weight = 1;
        textView.setLayoutParams(textParams);

        View tag = new View(activity);
        tag.setVisibility(View.INVISIBLE);
        tag.setBackgroundResource(R.drawable.bg_white);
        // The underline is 70 dp wide but a fixed 3 px tall, and it starts invisible.
        LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(activity, 70), 3);
        tagParams.gravity = Gravity.CENTER;
        tagParams.bottomMargin = DisplayUtils.dpToPx(activity, 1);
        tag.setLayoutParams(tagParams);

        tab.addView(textView);
        tab.addView(tag);
        return tab;
    }

    private void showRewardDialog(MyTask.EveryDayTask task) {
        if (task == null) {
            return;
        }
        // One dialog instance is reused, and a tap while it is showing is ignored rather than
        // stacking a second dialog.
        if (rewardDialog == null) {
            rewardDialog = new MyTaskDialogFragment();
        }

        if (!rewardDialog.isShowing()) {
            // The name, content and title fields become trimmed, formatted strings; state and
            // taskId pass through unchanged for the dialog.
            Bundle args = new Bundle();
            args.putString("title", StringUtils2.format(new String(task.name).trim()));
            args.putString("content", StringUtils2.format(new String(task.content).trim()));
            args.putString("reward", StringUtils2.format(new String(task.title).trim()));
            args.putInt("state", task.task_status);
            args.putInt("taskId", task.id);
            rewardDialog.setArguments(args);
            rewardDialog.showDialog(activity);
        }
    }

    /**
     * Refills the list for title without changing currentTitle or the tab highlights. Does nothing
     * when no task list was built, because taskAdapter is then null.
     */
    public void selectTitle(String title) {
        if (taskAdapter != null) {
            tasks.clear();
            tasks.addAll(taskMap.get(title));
            taskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * title click
     */
    @Override
    public void onClick(View v) {
        String title = (String) v.getTag();
        // Tapping the already selected tab does nothing. Otherwise each tab is restyled: the
        // tapped one gets white text and a visible underline, and all others get the dimmed color
        // and a hidden underline.
        if (!currentTitle.equals(title)) {
            currentTitle = title;
            int count = titleLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = titleLayout.getChildAt(i);
                if (view instanceof LinearLayout) {
                    LinearLayout layout = (LinearLayout) view;
                    TextView tv = (TextView) layout.getChildAt(0);
                    if (layout == v) {
                        tv.setTextColor(Color.WHITE);
                        layout.getChildAt(1).setVisibility(View.VISIBLE);
                    } else {
                        tv.setTextColor(activity.getResources().getColor(R.color.white_60));
                        layout.getChildAt(1).setVisibility(View.INVISIBLE);
                    }
                }
            }

            tasks.clear();
            tasks.addAll(taskMap.get(title));
            taskAdapter.notifyDataSetChanged();
        }
    }

    private class TaskAdapter extends RecyclerView.Adapter<TaskViewHolder> {

        @Override
        public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.hava_task_item_layout, parent, false);
            return new TaskViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TaskViewHolder holder, int position) {
            final MyTask.EveryDayTask task = tasks.get(position);
            holder.descView.setText(StringUtils2.format(new String(task.name).trim()));
            Uri uri = Uri.parse(new String(task.picUrl).trim());
            holder.iconView.setImageURI(uri);
            // Clears any dimming left on a recycled row from status 2 before this row's status is
            // applied.
            holder.iconView.setColorFilter(0);

            // Status 0 shows only icon and name. Status 1 adds the reward label with its running
            // effect animation. Status 2 shows the complete mark and dims the icon. Other values
            // leave these views as the recycled row had them.
            if (task.task_status == 0) {
                holder.completeView.setVisibility(View.GONE);
                holder.rewardView.setVisibility(View.GONE);
                holder.rewardEffectView.setVisibility(View.GONE);
            } else if (task.task_status == 1) {
                holder.completeView.setVisibility(View.GONE);
                holder.rewardView.setVisibility(View.VISIBLE);
                holder.rewardEffectView.setVisibility(View.VISIBLE);
                // The effect view's drawable is cast to AnimationDrawable, so the item layout must
                // supply one.
                AnimationDrawable ad = (AnimationDrawable) holder.rewardEffectView.getDrawable();
                ad.start();
            } else if (task.task_status == 2) {
                holder.completeView.setVisibility(View.VISIBLE);
                holder.rewardView.setVisibility(View.GONE);
                holder.rewardEffectView.setVisibility(View.GONE);
                holder.iconView.setColorFilter(activity.getResources().getColor(R.color.black_50));
            }

            // Each bind replaces the click listener, so a recycled row opens the dialog for the
            // task it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRewardDialog(task);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tasks.size();
        }
    }

    /**
     * Holds each row's views, looked up once when the row is inflated, so binding skips repeated
     * findViewById calls.
     */
    class TaskViewHolder extends RecyclerView.ViewHolder {
        private TextView descView;
        private TextView rewardView;
        private SimpleDraweeView iconView;
        private ImageView completeView;
        private ImageView rewardEffectView;

        public TaskViewHolder(View itemView) {
            super(itemView);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
            rewardEffectView = (ImageView) itemView.findViewById(R.id.iv_reward_effect);
            completeView = (ImageView) itemView.findViewById(R.id.iv_complete);
            rewardView = (TextView) itemView.findViewById(R.id.tv_reward);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }
}
