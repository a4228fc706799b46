/*
 * Backs a ListView of room users to choose from for a private chat, each row showing an avatar and
 * nickname. getView reuses a recycled row when one is passed in and reads its views from the
 * holder stored as its tag. Otherwise it inflates a new row and tags it with a fresh holder. Item
 * ids are simply the list positions.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolivezhibo.R;

import java.util.List;

/**
 * 选择私聊用户
 */
public class SelectChatAdapter extends BaseAdapter {
	private List<RoomUser> users=null;
	private LayoutInflater inflater;
    private Context context;

	public SelectChatAdapter(Context c, List<RoomUser> users) {
		this.users=users;
        this.context=c;
		inflater=LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return (users.size() == 0) ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    final SelectChatViewHolder holder;
		if (convertView == null) {
			holder = new SelectChatViewHolder();
			// The row is inflated without a parent, so the inflater applies no layout params from
			// the row's root element.
			convertView = inflater.inflate(R.layout.item_select_chat, null);
			holder.image=(SimpleDraweeView) convertView.findViewById(R.id.iv_selectImage);
			holder.nameText=(TextView) convertView.findViewById(R.id.tv_selectName);
            convertView.setTag(holder);
		} else {
			holder = (SelectChatViewHolder) convertView.getTag();
		}

        String photo=users.get(position).getPhoto();
        // Only a null photo uses the bundled image. An empty string is still parsed and passed to
        // the view.
        if (photo!=null) {
			Uri uri=Uri.parse(photo);
			holder.image.setImageURI(uri);
        }else{
        	holder.image.setImageURI(Uri.parse("res://"+context.getPackageName()+"/2130837738"));
        }
		holder.nameText.setText(users.get(position).getNickname());
		return convertView;
	}

	static class SelectChatViewHolder {
		private SimpleDraweeView image;
		private TextView nameText;
	}
}
