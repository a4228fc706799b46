/*
 * Hosts the profile editor as fragments in a single container. It starts with EditProfileFragment.
 * When an EventEditAction arrives on EventBus, the sign or nick editor replaces it and is pushed
 * onto the back stack. The toolbar title follows the fragment on screen and goes back to the
 * profile title when the stack empties. The EventBus subscription runs from onCreate until
 * onDestroy.
 */
package com.zalveren.miaolive.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.zalveren.miaolive.model.event.EventEditAction;
import com.zalveren.miaolive.ui.fragment.EditNickFragment;
import com.zalveren.miaolive.ui.fragment.EditProfileFragment;
import com.zalveren.miaolive.ui.fragment.EditSignFragment;
import com.zalveren.miaolive.util.KeyboardUtils;
import com.zalveren.miaolivezhibo.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditProfileActivity extends BaseActivity {
    /**
     * Shared by initView and onEvent, and reassigned for each new transaction.
     */
    FragmentTransaction transaction;
    /**
     * Obtained when the instance is constructed, which is before onCreate runs.
     */
    FragmentManager fragmentManager = getSupportFragmentManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity's onCreate runs initView here, so the first fragment is added before this
        // activity subscribes to edit events.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.edit_profile);
    }


    @Override
    public void initView() {
        setContentView(R.layout.activity_edit_profile);
        // Skips the add when the container already holds a fragment, as after recreation when the
        // FragmentManager restores it, so no second editor is stacked on top.
        if (fragmentManager.findFragmentById(R.id.edit_content_layout) == null) {
            EditProfileFragment editProfileFragment = new EditProfileFragment();
            transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.edit_content_layout, editProfileFragment);
            transaction.commit();
        }
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A count of 0 means the sign or nick editor was popped and the base editor is
                // showing again.
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    actionBar.setTitle(R.string.edit_profile);
                }

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventEditAction action) {
        // Any action string other than these two is ignored.
        if (action.getAction().equals("edit_action_sign")) {
            EditSignFragment editSignFragment = new EditSignFragment();
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.edit_content_layout, editSignFragment);
            // Putting the editor on the back stack lets back or home pop it and bring
            // EditProfileFragment back.
            transaction.addToBackStack(null);
            transaction.commit();
            actionBar.setTitle(R.string.edit_sign);
        } else if (action.getAction().equals("edit_action_nick")) {
            EditNickFragment editNickFragment = new EditNickFragment();
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.edit_content_layout, editNickFragment);
            transaction.addToBackStack(null);
            transaction.commit();
            actionBar.setTitle(R.string.edit_nick);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                KeyboardUtils.hideKeyboard(this);
                // Home goes through onBackPressed rather than finish, so an open sub-editor is
                // popped first and the activity closes only when the back stack is empty.
                onBackPressed();
                break;
            case R.id.save:
                // Only the save item reaches the superclass handler; every other item is consumed
                // here by returning true.
                return super.onOptionsItemSelected(item);
            default:
                break;
        }
        return true;
    }

}
