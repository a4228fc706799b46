/*
 * Backs the picker's folder list, showing each folder's name, image count, cover thumbnail and a
 * check mark on the one selected folder. The constructor and setFolders keep a non-null list, and
 * getView binds rows through a holder cached as the row's tag. setSelectedIndex moves the mark by
 * redrawing the list. Covers are loaded through the shared ImagePicker's image loader as squares
 * sized by KeyboardUtils.getColumnWidth.
 */
package com.zalveren.miaolive.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveren.miaolive.picker.ImagePicker;
import com.zalveren.miaolive.model.ImageFolder;
import com.zalveren.miaolive.util.KeyboardUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private Activity activity;
    private ImagePicker imagePicker;
    private List<ImageFolder> folders;
    /**
     * Position of the row that shows the check mark; it starts at 0, the first folder.
     */
    private int selectedIndex = 0;
    private int imageSize;
    private LayoutInflater inflater;



    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    public FolderAdapter(Activity activity, List<ImageFolder> folders) {
        this.activity = activity;
        // A null or empty argument gives the adapter a fresh empty list of its own, so getCount
        // and getFolder never meet a null list.
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders = new ArrayList<>();
        }
        imagePicker = ImagePicker.getInstance();
        // Square edge in pixels passed to the image loader for every cover.
        imageSize = KeyboardUtils.getColumnWidth(this.activity);

        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 设置数据
     */
    public void setFolders(List<ImageFolder> folders) {
        // A null or empty argument empties the list already held rather than replacing it; if that
        // list is one a caller passed in earlier, the caller's list is cleared too.
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    /**
     * No range check here: an index outside 0 to getCount()-1 throws from List.get.
     */
    public ImageFolder getFolder(int i) {
        return folders.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        // A recycled row already carries its holder as the tag set in FolderViewHolder's
        // constructor, so child views are looked up only once per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_folder, parent, false);
            holder = new FolderViewHolder(convertView);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        ImageFolder folder = getFolder(position);
        holder.folderName.setText(folder.name);
        // The image count is formatted into the folder_image_count string; for example, a folder
        // holding 12 images passes 12.
        holder.count.setText(activity.getString(R.string.folder_image_count, folder.images.size()));
        // The cover path is loaded into a square of imageSize by imageSize pixels.
        imagePicker.getImageLoader().displayImage(activity, folder.cover.path, holder.cover, imageSize, imageSize);

        // INVISIBLE rather than GONE keeps the check's space, so marked and unmarked rows line up.
        if (selectedIndex == position) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * 设置选择文件夹
     */
    public void setSelectedIndex(int i) {
        // The list is redrawn only on a real change, so setting the same index again does nothing.
        if (selectedIndex != i) {
            selectedIndex = i;
            notifyDataSetChanged();
        }
    }

    /**
     * 获取当前选择的文件夹索引位置
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    private class FolderViewHolder {
        ImageView cover;
        ImageView check;
        TextView folderName;
        TextView count;

        public FolderViewHolder(View itemView) {
            cover = (ImageView) itemView.findViewById(R.id.default_image);
            folderName = (TextView) itemView.findViewById(R.id.folder_name);
            count = (TextView) itemView.findViewById(R.id.image_count);
            check = (ImageView) itemView.findViewById(R.id.folder_check);
            // getView reads this tag back when a row is reused.
            itemView.setTag(this);
        }
    }

}
