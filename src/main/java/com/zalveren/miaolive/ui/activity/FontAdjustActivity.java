/*
 * Lets the user pick the public chat font size with a FontAdjustView slider and previews the size
 * on three sample chat messages. At start the size saved under "font_size" is applied to both the
 * slider and the adapter. Each slider change saves the new size and redraws the list.
 */
package com.zalveren.miaolive.ui.activity;

import android.widget.ListView;

import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Chat;
import com.zalveren.miaolive.ui.adapter.ChatAdapter2;
import com.zalveren.miaolive.ui.view.FontAdjustView;
import com.zalveren.miaolive.util.PreferenceUtil;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.List;

public class FontAdjustActivity extends BaseActivity implements FontAdjustView.FontChangeListener {

    private ChatAdapter2 adapter;

    @Override
    public String getPageTitle() {
        return getString(R.string.font_size);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_font_adjust);
        FontAdjustView fontAdjust = (FontAdjustView) findViewById(R.id.font_adjust);
        fontAdjust.setOnFontChangeListener(this);
        ListView lv = (ListView) findViewById(R.id.recycler_message);
        adapter = new ChatAdapter2(this, buildDemoChats());
        // A value of -1 means no size has been saved, so the adapter and slider keep their own
        // defaults.
        int fontSize = PreferenceUtil.getInt(this, "font_size", -1);
        if (fontSize != -1) {
            adapter.setTextSize(fontSize);
            fontAdjust.setFontSize(fontSize);
        }
        // The adapter is attached after its size is set, so the first draw already uses the saved
        // size.
        lv.setAdapter(adapter);
    }

    // Sample chat messages used to preview the selected font size
    private List<Chat> buildDemoChats() {
        List<Chat> list = new ArrayList<>();
        Chat chat0 = new Chat(272);
        chat0.setFromLevel(34);
        chat0.setFromGrandLevel(66);
        chat0.setFromUserName("老板");
        chat0.setContent("@產品喵 聽說可以設置公聊字體大小了");
        list.add(chat0);

        Chat chat = new Chat(272);
        chat.setFromUserName("產品喵");
        chat.setFromLevel(11);
        chat.setFromGrandLevel(66);
        chat.setContent("@老板 是啊，拖動下面的滑塊就行，還能預覽哦");
        list.add(chat);

        Chat chat1 = new Chat(272);
        chat1.setFromUserName("程序喵");
        chat1.setFromGrandLevel(66);
        chat1.setFromLevel(30);
        // Addresses this sample to the logged-in user's idx, so the preview includes a message
        // aimed at the user. This needs getUser to be non-null.
        chat1.setToUserIdx(UserManager.getInstance().getUser().getIdx());
        chat1.setContent("@妳 變大變小變漂亮，趕快來試試吧");
        list.add(chat1);
        return list;
    }

    @Override
    public void onFontSizeChanged(float newSize) {
        // The size is stored as an int, so 15.6 is saved as 15 while the adapter gets 15.6 for the
        // rest of this session.
        PreferenceUtil.putInt(this, "font_size", (int) newSize);
        adapter.setTextSize(newSize);
        // Without notifyDataSetChanged the visible rows would keep their old text size until they
        // were rebound.
        adapter.notifyDataSetChanged();
    }
}
