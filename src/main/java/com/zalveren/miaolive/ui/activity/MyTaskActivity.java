/*
 * Shows the user's sign-in status and daily tasks, and turns server replies into screen updates.
 * onCreate records whether TaskManager has a task, and initView then inflates either the task
 * layout or the empty layout. For the task layout, it fills the sign row and appends one card per
 * task type. Pull-to-refresh and the sign and claim buttons only send requests through BaseSocket.
 * Replies arrive as EventBus events: a Reward updates the sign row or marks a task claimed, and a
 * MyTask rebuilds the sign row and every card.
 */
package com.zalveren.miaolive.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.TaskManager;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolive.util.StringUtils;
import com.zalveren.miaolive.model.mytask.MyTask;
import com.zalveren.miaolive.model.mytask.Reward;
import com.zalveren.miaolive.model.mytask.SignInfo;
import com.zalveren.miaolive.model.mytask.TaskType;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.view.DividerDecoration;
import com.zalveren.miaolivezhibo.R;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyTaskActivity extends BaseActivity {
  private TextView signButton, signDayText, maxCoinText, coinTipText;
  private MyTask myTask;
  private LinearLayout taskContainer;
  private SwipeRefreshLayout refreshLayout;

  /**
   * Fixed for the life of the activity; when false, initView assigns none of the view fields and
   * onEvent(MyTask) returns early.
   */
  private boolean hasTask;

  /**
   * initView reads hasTask and myTask, so both are filled before super.onCreate runs. The
   * EventBus registration is matched by unregister in onDestroy.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    hasTask = TaskManager.getInstance().hasTask();
    EventBus.getDefault().register(this);
    if (hasTask) {
      myTask = TaskManager.getInstance().getMyTask();
    }
    super.onCreate(savedInstanceState);
  }

  @Override public String getPageTitle() {
    return getString(R.string.my_task);
  }

  @Override public void initView() {
    // Both layouts go through this one method, and only the task layout has the views looked up
    // below.
    setContentView(hasTask ? R.layout.my_task_layout : R.layout.no_task_layout);
    if (hasTask) {
      refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
      refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_primary));
      refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          // The spinner is not stopped here; it keeps spinning until a MyTask event reaches
          // onEvent(MyTask), which calls setRefreshing(false).
          BaseSocket.getInstance().getTaskInfo();
        }
      });
      ImageView sectionIcon = (ImageView) findViewById(R.id.iv_task_icon);

      sectionIcon.setImageResource(R.drawable.task_icon_sign);
      ((TextView) findViewById(R.id.tv_title)).setText(R.string.sign_in);
      signDayText = (TextView) findViewById(R.id.tv_content);
      maxCoinText = (TextView) findViewById(R.id.tv_max_coin);
      signButton = (TextView) findViewById(R.id.tv_state);
      coinTipText = (TextView) findViewById(R.id.tv_coin_tip);
      // myTask was read in onCreate on this same hasTask branch, so this path uses the cached copy
      // for the sign row.
      SignInfo signInfo = myTask.getSignInfo();
      updateSignInfo(signInfo.getSignDay(), signInfo.getSignState(), signInfo.getMaxCoin());

      taskContainer = (LinearLayout) findViewById(R.id.ll_task);
      // Task types give the card order, and each type's title is the key into the task map. A type
      // whose list is missing or empty gets no card; for example, types [A, B] where only A has
      // tasks yield a single card for A.
      List<TaskType> taskTypeList = TaskManager.getInstance().getMyTask().getTaskType();
      if (taskTypeList != null && taskTypeList.size() > 0) {
        for (TaskType taskType : taskTypeList) {
          List<MyTask.EveryDayTask> taskList = myTask.getTaskMap().get(taskType.getTitle());
          if (taskList != null && taskList.size() != 0) {
            taskContainer.addView(createTaskSection(taskType.getTitle(), taskList));
          }
        }
      }
    }
  }

  /**
   * Builds one card: a vertical white LinearLayout holding the section title, a hairline and a
   * RecyclerView of the tasks, backed by its own TaskAdapter over the given list. The sizes passed
   * to DisplayUtils.dp2px are 5 for margins, 10 for padding and vertical gaps, and 0.5 for the
   * hairline and row dividers.
   */
  private LinearLayout createTaskSection(String sectionTitle, List<MyTask.EveryDayTask> taskList) {
    int margin = DisplayUtils.dp2px(this, 5f);
    int padding = DisplayUtils.dp2px(this, 10f);
    int height = DisplayUtils.dp2px(this, 0.5f);

    LinearLayout linearLayout1 = new LinearLayout(MyTaskActivity.this);
    linearLayout1.setOrientation(LinearLayout.VERTICAL);
    linearLayout1.setPadding(padding, 0, padding, 0);
    linearLayout1.setBackgroundResource(R.drawable.bg_white);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // The padding value is reused as the card's top and bottom margin, and LinearLayout adds
    // neighbouring margins rather than merging them, so two cards sit two such gaps apart.
    layoutParams.setMargins(margin, padding, margin, padding);
    linearLayout1.setLayoutParams(layoutParams);

    TextView textView = new TextView(MyTaskActivity.this);
    textView.setPadding(0, margin, 0, margin);
    textView.setTextSize(12f);
    textView.setText(StringUtils.format(sectionTitle));
    textView.setTextColor(getResources().getColor(R.color.black_50));
    textView.setLayoutParams(
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    View lineView = new View(MyTaskActivity.this);
    LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    lineView.setBackgroundResource(R.color.black_10);
    lineView.setLayoutParams(lineLP);

    RecyclerView recyclerView = new RecyclerView(MyTaskActivity.this);
    final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MyTaskActivity.this);
    recyclerView.setLayoutManager(linearLayoutManager);
    DividerDecoration dividerDecoration = new DividerDecoration(this, linearLayoutManager.getOrientation());
    dividerDecoration.setColor(getResources().getColor(R.color.black_10));
    dividerDecoration.setHeight(height);
    // The row dividers use the same colour and 0.5 height as the hairline, and setShowLast(false)
    // leaves out the line after the last row.
    dividerDecoration.setShowLast(false);
    recyclerView.addItemDecoration(dividerDecoration);

    LinearLayout.LayoutParams layoutParams2 =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    recyclerView.setPadding(margin, 0, margin, 0);
    recyclerView.setLayoutParams(layoutParams2);
    TaskAdapter taskAdapter = new TaskAdapter(taskList);
    recyclerView.setAdapter(taskAdapter);

    linearLayout1.addView(textView);
    linearLayout1.addView(lineView);
    linearLayout1.addView(recyclerView);

    return linearLayout1;
  }

  /**
   * Reward type 0 means a sign-in reward; any other type is compared with task ids to find the
   * task that was claimed.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(Reward reward) {
    if (reward.getType() != 0) {
      Map<String, List<MyTask.EveryDayTask>> taskMap = TaskManager.getInstance().getMyTask().getTaskMap();
      for (Map.Entry<String, List<MyTask.EveryDayTask>> entry : taskMap.entrySet()) {
        List<MyTask.EveryDayTask> tasks = entry.getValue();
        for (MyTask.EveryDayTask task : tasks) {
          // Only the first task whose id matches is changed. Status 2 marks it claimed, and the
          // coin amount is stored on the task so the rebuilt card can play the coin tip once.
          // Posting TaskManager's MyTask triggers onEvent(MyTask), which rebuilds every card. If
          // no task matches, nothing is posted and the screen stays as it was.
          if (task.id == reward.getType()) {
            task.task_status = 2;
            task.setCoin(reward.getCoin());
            EventBus.getDefault().post(TaskManager.getInstance().getMyTask());
            return;
          }
        }
      }
    } else {
      //sign
      coinTipText.setText(getResources().getString(R.string.add_coin_tip, reward.getCoin()));
      // The coin tip rises 45 dp over 1000 ms. The fade is chained to start after the rise, adds
      // its own 500 ms start delay, and then takes 500 ms to reach transparent.
      ObjectAnimator position = ObjectAnimator.ofFloat(coinTipText, "translationY", 0,
          -DisplayUtils.dp2px(MyTaskActivity.this, 45f)).setDuration(1000);
      ObjectAnimator alpha = ObjectAnimator.ofFloat(coinTipText, "alpha", 1f, 0f).setDuration(500);
      alpha.setStartDelay(500);
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.play(position).before(alpha);
      animatorSet.start();

      // The sign row is switched to the signed state here, with the day count read from
      // TaskManager rather than from the reward.
      signButton.setEnabled(false);
      signButton.setText(R.string.signed);
      signDayText.setText(getResources().getString(R.string.sign_day, TaskManager.getInstance().getSignDay()));
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(MyTask myTask) {
    // With the empty layout none of the views exist, so the event is ignored.
    if (!hasTask) {
      return;
    }
    // Stops the spinner that a swipe started when it sent getTaskInfo.
    refreshLayout.setRefreshing(false);
    SignInfo signInfo = myTask.getSignInfo();
    updateSignInfo(signInfo.getSignDay(), signInfo.getSignState(), signInfo.getMaxCoin());

    // Removes every child after the first, always at index 1, so the first child stays and the new
    // cards are appended after it. For example, with 4 children, index 1 is removed three times,
    // leaving only the original first child.
    int childCount = taskContainer.getChildCount();
    while (childCount > 1) {
      taskContainer.removeViewAt(1);
      childCount--;
    }

    // Card order comes from TaskManager's task types, while the task lists come from the MyTask
    // carried by the event.
    List<TaskType> taskTypeList = TaskManager.getInstance().getMyTask().getTaskType();
    if (taskTypeList != null && taskTypeList.size() > 0) {
      for (TaskType taskType : taskTypeList) {
        List<MyTask.EveryDayTask> taskList = myTask.getTaskMap().get(taskType.getTitle());
        if (taskList != null && taskList.size() != 0) {
          taskContainer.addView(createTaskSection(taskType.getTitle(), taskList));
        }
      }
    }
  }

  /**
   * Used by both initView and the MyTask refresh. signState 0 leaves the button enabled, and a
   * click sends userSign; any other value shows the signed label and disables the button.
   */
  private void updateSignInfo(int signDay, int signState, int maxCoin) {
    signDayText.setText(getResources().getString(R.string.sign_day, signDay));
    maxCoinText.setText(getResources().getString(R.string.max_coin, maxCoin));
    if (signState == 0) {
      signButton.setText(R.string.sign_in);
      signButton.setEnabled(true);
      signButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          BaseSocket.getInstance().userSign();
        }
      });
    } else {
      signButton.setEnabled(false);
      signButton.setText(R.string.signed);
    }
  }

  /**
   * Looks up the same view ids as the sign row in initView, so each task row is laid out like the
   * sign row.
   */
  class TaskViewHolder extends RecyclerView.ViewHolder {
    private SimpleDraweeView icon;
    private TextView title, content, maxCoin, stateButton, coinTip;

    public TaskViewHolder(View view) {
      super(view);
      icon = (SimpleDraweeView) view.findViewById(R.id.iv_task_icon);
      title = (TextView) view.findViewById(R.id.tv_title);
      content = (TextView) view.findViewById(R.id.tv_content);
      maxCoin = (TextView) view.findViewById(R.id.tv_max_coin);
      stateButton = (TextView) view.findViewById(R.id.tv_state);
      coinTip = (TextView) view.findViewById(R.id.tv_coin_tip);
    }
  }

  private class TaskAdapter extends RecyclerView.Adapter<TaskViewHolder> {

    private List<MyTask.EveryDayTask> tasks;

    public TaskAdapter(List<MyTask.EveryDayTask> tasks) {
      this.tasks = tasks;
    }

    @Override public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(MyTaskActivity.this).inflate(R.layout.my_task_item_layout, parent, false);
      return new TaskViewHolder(view);
    }

    /**
     * Fills one row from an EveryDayTask; the task's title field goes into the max-coin view.
     * task_status picks the button: 0 is in progress (disabled, transparent background), 1 is
     * claimable (enabled, and a click requests the reward), and 2 is claimed (disabled).
     */
    @Override public void onBindViewHolder(final TaskViewHolder holder, final int position) {
      final MyTask.EveryDayTask task = tasks.get(position);
      // Each text field is wrapped in a new String and trimmed, so surrounding whitespace never
      // reaches the image URI or the labels.
      Uri uri = Uri.parse(new String(task.picUrl).trim());
      holder.icon.setImageURI(uri);
      holder.title.setText(StringUtils.format(new String(task.name).trim()));
      holder.content.setText(StringUtils.format(new String(task.content).trim()));
      holder.maxCoin.setText(StringUtils.format(new String(task.title).trim()));
      // The tag carries the task type, which the click handler uses to find this task's section
      // title.
      holder.stateButton.setTag(task.type);

      if (task.task_status == 0) {
        holder.stateButton.setText(R.string.going);
        holder.stateButton.setEnabled(false);
        holder.stateButton.setTextColor(getResources().getColor(R.color.color_primary));
        holder.stateButton.setBackgroundColor(0);
      } else if (task.task_status == 1) {
        holder.stateButton.setText(R.string.get);
        holder.stateButton.setEnabled(true);
        holder.stateButton.setTextColor(getResources().getColor(R.color.white_80));
        holder.stateButton.setBackgroundResource(R.drawable.bg_task_sign);
        holder.stateButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            String taskTitle = "";
            for (TaskType taskType : TaskManager.getInstance().getMyTask().getTaskType()) {
              // Resolves the task id in three steps: from type to section title, then to
              // TaskManager's list for that title, then to this row's position in it. The id is
              // sent with getTaskWard. For example, tag 3 matching a type titled "Daily", at
              // position 2, gives the third task of the "Daily" list.
              if (taskType.getType() == (int) v.getTag()) {
                taskTitle = taskType.getTitle();
                break;
              }
            }
            int id = TaskManager.getInstance().getMyTask().getTaskMap().get(taskTitle).get(position).id;
            BaseSocket.getInstance().getTaskWard(id);
          }
        });
      } else if (task.task_status == 2) {
        holder.stateButton.setText(R.string.already_get);
        holder.stateButton.setEnabled(false);
        holder.stateButton.setTextColor(getResources().getColor(R.color.white_80));
        holder.stateButton.setBackgroundResource(R.drawable.bg_task_sign);
        // A coin amount left by onEvent(Reward) plays the rising coin tip; resetting the amount to
        // 0 stops later rebinds of the same task from playing it again.
        if (task.getCoin() > 0) {
          holder.coinTip.setText(getResources().getString(R.string.add_coin_tip, task.getCoin()));
          ObjectAnimator translation = ObjectAnimator.ofFloat(holder.coinTip, "translationY", 0,
              -DisplayUtils.dp2px(MyTaskActivity.this, 45f)).setDuration(1000);
          ObjectAnimator alpha = ObjectAnimator.ofFloat(holder.coinTip, "alpha", 1f, 0f).setDuration(500);
          alpha.setStartDelay(500);
          AnimatorSet animatorSet = new AnimatorSet();
          animatorSet.play(translation).before(alpha);
          animatorSet.start();

          task.setCoin(0);
        }
      }
    }

    @Override public int getItemCount() {
      return tasks.size();
    }
  }

  /**
   * Undoes the EventBus registration made in onCreate, after the base class has torn down.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }
}
