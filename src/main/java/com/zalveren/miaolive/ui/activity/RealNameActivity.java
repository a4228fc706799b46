/*
 * Shows a chooser fragment for real-name verification and swaps in the fragment for the chosen
 * method. The chooser is added under a tag, so after recreation the restored instance is found and
 * reused instead of being added a second time. The click listener is attached in both cases. Each
 * choice replaces the chooser and is pushed on the back stack, so back returns to it.
 */
package com.zalveren.miaolive.ui.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.android.moblie.zmxy.antgroup.creditsdk.app.CreditApp;
import com.zalveren.miaolive.ui.fragment.IDNameSubmitFragment;
import com.zalveren.miaolive.ui.fragment.ManMadeAuthFragment;
import com.zalveren.miaolive.ui.fragment.RealNameFragment;
import com.zalveren.miaolivezhibo.R;

public class RealNameActivity extends BaseActivity {

  private static final String REAL_NAME_TAG = "real_name_chooser";

  private FragmentManager fragmentManager = getSupportFragmentManager();

  @Override public String getPageTitle() {
    return getString(R.string.real_name_authentication);
  }

  @Override public void initView() {
    setContentView(R.layout.activity_real_name);
    RealNameFragment realNameFragment =
        (RealNameFragment) fragmentManager.findFragmentByTag(REAL_NAME_TAG);
    boolean restored = realNameFragment != null;
    if (!restored) {
      realNameFragment = new RealNameFragment();
    }
    // A restored fragment is a new instance, so it needs the listener set again, just like a newly
    // created one.
    realNameFragment.setClickListener(navigationListener);
    if (!restored) {
      fragmentManager.beginTransaction()
          .add(R.id.content_layout, realNameFragment, REAL_NAME_TAG)
          .commit();
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;

    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      result = true;
    } else {
      result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Activity results are handed to the CreditApp SDK's static handler.
    CreditApp.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Created with the activity, so it already exists when initView passes it to the fragment. A
   * view id that matches neither option leaves the transaction uncommitted and changes nothing.
   */
  private View.OnClickListener navigationListener = new View.OnClickListener() {

    @Override public void onClick(View view) {
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      switch (view.getId()) {

        case R.id.a_ley_authentication:
          transaction.replace(R.id.content_layout, new IDNameSubmitFragment());
          transaction.addToBackStack(null);
          transaction.commit();
          break;

        case R.id.man_made_authentication:
          transaction.replace(R.id.content_layout, new ManMadeAuthFragment());
          transaction.addToBackStack(null);
          transaction.commit();
          break;

        default:
          break;
      }
    }
  };
}
