/*
 * Feeds the picker's image grid: an optional camera cell at position 0, then one cell per image,
 * each a square of the column width. Camera display, multi-select mode, the select limit and the
 * list of selected images all come from the ImagePicker singleton. The selected list is fetched
 * once in the constructor and checked on every bind to restore the mask and check state. A tap on
 * an image goes to the OnImageClickListener, a tap on the check box asks ImagePicker to add or
 * remove the item, and a tap on the camera cell calls ImagePicker.takePicture.
 */
package com.zalveren.miaolive.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalveren.miaolive.picker.ImagePicker;
import com.zalveren.miaolive.listener.OnImageClickListener;
import com.zalveren.miaolive.model.ImageItem;
import com.zalveren.miaolive.ui.view.SoundCheckBox;
import com.zalveren.miaolive.util.KeyboardUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<ImageItem> items;
    /**
     * Read once from ImagePicker when the adapter is built; when true, every image position is
     * shifted by one.
     */
    private boolean showCamera;
    private int itemHeight;
    /**
     * List obtained from ImagePicker at construction; binds compare against it, and the check
     * handler compares its size with the select limit.
     */
    private ArrayList<ImageItem> selectedItems;
    private OnImageClickListener itemListener;
    private ImagePicker imagePicker;

    @Override
    public Object getItem(int position) {
        return getImageItem(position);
    }

    public ImageGridAdapter(Activity activity, ArrayList<ImageItem> items) {
        this.activity = activity;
        if (items != null && items.size() > 0) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }

        // The column width serves as both the cell height and the image request size, so cells
        // come out square.
        itemHeight = KeyboardUtils.getColumnWidth(this.activity);
        imagePicker = ImagePicker.getInstance();
        showCamera = imagePicker.isShowCamera();
        selectedItems = imagePicker.getSelectedImages();
    }

    /**
     * 设置数据
     */
    public void setItems(ArrayList<ImageItem> items) {
        // A null or empty update replaces the current list with a new empty one, leaving the
        // caller's list as it was.
        if (items != null && items.size() > 0) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep camera cells and image cells from being handed to each other for
        // reuse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (showCamera && position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getCount() {
        // For example, 5 images with the camera shown give 6 cells.
        return showCamera ? items.size() + 1 : items.size();
    }

    // When the camera cell is shown it takes position 0 and has no image item.
    public ImageItem getImageItem(int posiionton) {
        // For example, with the camera shown, position 3 maps to items.get(2); without the camera
        // it maps to items.get(3).
        return showCamera ? (posiionton == 0 ? null : items.get(posiionton - 1)) : items.get(posiionton);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The camera cell is inflated fresh each time and has no holder tag, so it never reaches
        // the image branch's getTag cast.
        if (getItemViewType(position) == 0) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_camera, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            convertView.setTag(null);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imagePicker.takePicture(activity, 1001);
                }
            });
        } else {
            final ImageViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_image, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
                holder = new ImageViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }
            // Never null here, because position 0 is the camera cell only when showCamera is true,
            // and that position takes the other branch.
            final ImageItem item = getImageItem(position);

            // Listeners are set again on every bind so that a recycled cell acts on its new item
            // and position.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onImageClick(holder.root, item, position);
                    }
                }
            });

            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int limit = imagePicker.getSelectLimit();
                    // The box has already toggled when this runs, so isChecked is the new state. A
                    // new check made while the selected count is at or above the limit is undone;
                    // for example, with a limit of 9 and 9 selected, a tenth tap shows the
                    // select_limit toast and clears the box.
                    if (holder.check.isChecked() && selectedItems.size() >= limit) {
                        Toast.makeText(activity, activity.getString(R.string.select_limit
                                , limit), Toast.LENGTH_SHORT).show();
                        holder.check.setChecked(false);
                        holder.mask.setVisibility(View.GONE);
                    } else {
                        // Otherwise ImagePicker records the item as added or removed according to
                        // the box's new state.
                        imagePicker.addSelectedImageItem(position, item, holder.check.isChecked());
                        holder.mask.setVisibility(View.VISIBLE);
                    }
                }
            });

            // In single mode the check box is hidden; only multi mode restores the mask and check
            // from selectedItems.
            if (imagePicker.isMultiMode()) {
                holder.check.setVisibility(View.VISIBLE);
                if (selectedItems.contains(item)) {
                    holder.mask.setVisibility(View.VISIBLE);
                    holder.check.setChecked(true);
                } else {
                    holder.mask.setVisibility(View.GONE);
                    holder.check.setChecked(false);
                }
            } else {
                holder.check.setVisibility(View.GONE);
            }
            // The image is requested at itemHeight in both dimensions to match the square cell.
            imagePicker.getImageLoader().displayImage(activity, item.path, holder.image, itemHeight, itemHeight);
        }
        return convertView;
    }

    public void setItemListener(OnImageClickListener listener) {
        this.itemListener = listener;
    }

    private class ImageViewHolder {
        public View root;
        public ImageView image;
        public SoundCheckBox check;
        public View mask;

        public ImageViewHolder(View itemView) {
            // root is the whole cell, which is passed to the click listener.
            root = itemView;
            image = (ImageView) itemView.findViewById(R.id.default_image);
            mask = itemView.findViewById(R.id.mask);
            check = (SoundCheckBox) itemView.findViewById(R.id.check);
        }
    }
}
