/*
 * Runs the multi-step phone register or bind flow inside content_layout. onCreate reads the
 * phone_action extra and, on a fresh start, adds the first-step fragment. Each later step arrives
 * as a PhoneAction event, which replaces the current fragment and pushes it on the back stack, so
 * back returns to the previous step. The toolbar title follows the action, and the back-stack
 * listener brings back the question title when a bind flow that needed the question check returns
 * to its first pushed entry.
 */
package com.zalveren.miaolive.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.zalveren.miaolive.model.PhoneAction;
import com.zalveren.miaolive.ui.fragment.PhoneActionCaptchaFragment;
import com.zalveren.miaolive.ui.fragment.PhoneActionCheckQuestionFragment;
import com.zalveren.miaolive.ui.fragment.PhoneActionFinishFragment;
import com.zalveren.miaolive.ui.fragment.PhoneActionInitFragment;
import com.zalveren.miaolivezhibo.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneActivity extends BaseActivity {
  FragmentManager fragmentManager = getSupportFragmentManager();
  FragmentTransaction transaction;
  /**
   * Replaced in onCreate by the intent's phone_action extra; "bind" selects the bind titles and
   * any other value selects the register ones.
   */
  private String phoneAction = "register";
  /**
   * Set by each step-1 event: true only when a bind needs the question check, whose fragment is
   * then the single back-stack entry.
   */
  private boolean questionRequired;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
    Intent intent = getIntent();
    if (intent != null) {
      phoneAction = intent.getStringExtra("phone_action");
      setToolbarTitle(phoneAction.equals("bind") ? getString(R.string.bind) : getString(R.string.register));
      PhoneActionInitFragment initFragment = new PhoneActionInitFragment();
      Bundle bundle = new Bundle();
      bundle.putString("phone_action", phoneAction);
      initFragment.setArguments(bundle);
      // After recreation the fragment manager restores the shown fragments itself, so the first
      // step is added only when there is no saved state.
      if (savedInstanceState == null) {
        transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content_layout, initFragment);
        transaction.commit();
      }
    }
  }

  @Override public String getPageTitle() {
    return phoneAction.equals("bind") ? getString(R.string.bind) : getString(R.string.register);
  }

  @Override public void initView() {
    setContentView(R.layout.activity_phone);
    fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
      @Override
      public void onBackStackChanged() {
        // A count of 1 means the first pushed step is showing. Example for a bind with the
        // question check: init, then question (1 entry, question title), then captcha (2 entries,
        // bind title). Pressing back returns to 1 entry, and the question title comes back.
        if (fragmentManager.getBackStackEntryCount() == 1 && questionRequired) {
          setToolbarTitle(getString(R.string.phone_bind_question));
        } else {
          setToolbarTitle(phoneAction.equals("bind") ? getString(R.string.bind) : getString(R.string.register));
        }
      }
    });
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(PhoneAction phoneAction) {
    if (phoneAction.getAction().equals("register")) {
      if (phoneAction.getStep() == 1) {

        questionRequired = false;
        PhoneActionCaptchaFragment captchaFragment = new PhoneActionCaptchaFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone_action", "register");
        bundle.putString("phone", phoneAction.getPhone());
        captchaFragment.setArguments(bundle);
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_layout, captchaFragment);
        transaction.addToBackStack((String) null);
        transaction.commit();
      } else if (phoneAction.getStep() == 2) {
        PhoneActionFinishFragment finishFragment = new PhoneActionFinishFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone_action", "register");
        bundle.putString("phone", phoneAction.getPhone());
        bundle.putString("captcha", phoneAction.getCaptcha());
        bundle.putString("password", phoneAction.getPassword());
        finishFragment.setArguments(bundle);
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_layout, finishFragment);
        transaction.addToBackStack((String) null);
        transaction.commit();
      }
    } else if (phoneAction.getAction().equals("bind")) {
      if (phoneAction.getStep() == 1) {
        if (phoneAction.isNeedCheckQuestion()) {
          questionRequired = true;
          setToolbarTitle(getString(R.string.phone_bind_question));
          PhoneActionCheckQuestionFragment initFragment = new PhoneActionCheckQuestionFragment();
          Bundle bundle = new Bundle();
          bundle.putString("phone_action", "bind");
          bundle.putString("phone", phoneAction.getPhone());
          bundle.putSerializable("question", phoneAction.getQuestion());
          initFragment.setArguments(bundle);
          transaction = fragmentManager.beginTransaction();
          transaction.replace(R.id.content_layout, initFragment);
          transaction.addToBackStack((String) null);
          transaction.commit();
        } else {
          questionRequired = false;
          PhoneActionCaptchaFragment finishFragment = new PhoneActionCaptchaFragment();
          Bundle bundle = new Bundle();
          bundle.putString("phone_action", "bind");
          bundle.putString("phone", phoneAction.getPhone());
          finishFragment.setArguments(bundle);
          transaction = fragmentManager.beginTransaction();
          transaction.replace(R.id.content_layout, finishFragment);
          transaction.addToBackStack((String) null);
          transaction.commit();
        }
      } else if (phoneAction.getStep() == 2) {
        PhoneActionCaptchaFragment finishFragment = new PhoneActionCaptchaFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone_action", "bind");
        bundle.putString("phone", phoneAction.getPhone());
        finishFragment.setArguments(bundle);
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_layout, finishFragment);
        transaction.addToBackStack((String) null);
        transaction.commit();
      }
    }
  }

  /**
   * Every menu item is reported as handled. Home goes through onBackPressed, which steps back one
   * fragment or closes the activity when the back stack is empty.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;
    }
    return true;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }
}
