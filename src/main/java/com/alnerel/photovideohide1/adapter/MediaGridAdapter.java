/*
 * Backs a thumbnail grid of media file paths with multi-selection. Selection state is a
 * SparseBooleanArray keyed by position. getView reads it to show or hide the check and overlay,
 * and getSelectedItems and getSelectedCount read it to report the selection. A long press enters
 * selection mode; in that mode taps toggle items, and the mode ends when the count drops to zero.
 * Outside selection mode, taps are forwarded as item clicks. toggleSelectAll alternates between
 * selecting and clearing every position, and callers can reset that direction and the mode through
 * the setters.
 */
package com.alnerel.photovideohide1.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.alnerel.photovideohide1.imageloader.ImageLoader;
import com.hidegallery.R;

import java.util.ArrayList;

public class MediaGridAdapter extends ArrayAdapter<String> {

    private Context context;
    private ArrayList<String> paths;
    private LayoutInflater inflater;
    /**
     * Keyed by list position rather than by path, so entries line up with paths only while the
     * list keeps its order. Missing keys read as false.
     */
    private SparseBooleanArray selectedItems;
    private SelectionListener listener;

    private boolean selectionMode = false;
    /**
     * Direction for the next toggleSelectAll call: true selects all, false clears all.
     */
    private boolean selectAllNext = true;

    public MediaGridAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        selectedItems = new SparseBooleanArray();
        paths = objects;
    }

    /**
     * Walks positions 0 to size-1 in list order and returns the paths marked true. Marks stored at
     * positions past the end of the list are ignored.
     */
    public ArrayList<String> getSelectedItems() {
        ArrayList<String> selected = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (selectedItems.get(i))
                selected.add(paths.get(i));
        }

        return selected;
    }

    /**
     * Alternates on each call. The first call marks every position true. The next marks every
     * position false and reports onSelectAllChanged(true). notifyDataSetChanged makes getView
     * redraw the checks. The selectionMode flag is not touched here.
     */
    public void toggleSelectAll() {
        if (selectAllNext) {
            for (int i = 0; i < paths.size(); i++) {
                selectedItems.put(i, true);
            }
            notifyDataSetChanged();
            selectAllNext = false;

        } else {
            for (int i = 0; i < paths.size(); i++) {
                selectedItems.put(i, false);
            }
            notifyDataSetChanged();
            selectAllNext = true;

            if (listener != null) {
                listener.onSelectAllChanged(true);
            }
        }
    }

    public int getSelectedCount() {
        return countSelected();
    }

    /**
     * Scans only current positions, so an empty list gives 0.
     */
    private int countSelected() {
        int selectedItemCount = 0;
        for (int i = 0; i < paths.size(); i++) {
            if (selectedItems.get(i))
                selectedItemCount++;
        }
        return selectedItemCount;
    }

    @Override
    public int getCount() {
        return this.paths.size();
    }

    @Override
    public long getItemId(int location) {
        return location;
    }


    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        GridViewHolder holder;
        if (convertView == null) {

            // inflate the layout
            rowView = inflater.inflate(R.layout.item_image_video_grid, null);

            // well set up the ViewHolder
            holder = new GridViewHolder();
            holder.thumbnail = rowView.findViewById(R.id.thumbnailImageView);
            holder.checkButton = rowView.findViewById(R.id.rememberMeCheckBox);
            holder.videoIndicator = rowView.findViewById(R.id.videoIndicator);
            holder.selectedOverlay = rowView.findViewById(R.id.rl_selected_image);

            // store the holder with the view.
            rowView.setTag(holder);

        } else {

            // we've just avoided calling findViewById() on resource everytime
            // just use the viewHolder
            holder = (GridViewHolder) rowView.getTag();
        }

        String path = paths.get(position);

        try {

            // Same extension test as the pager: anything that is not one of the six image
            // extensions shows the video indicator.
            String fileExtension = path.substring(path.lastIndexOf('.') + 1);
            if(fileExtension.equalsIgnoreCase("jpg")
                    || fileExtension.equalsIgnoreCase("png")
                    || fileExtension.equalsIgnoreCase("bmp")
                    || fileExtension.equalsIgnoreCase("gif")
                    || fileExtension.equalsIgnoreCase("webp")
                    || fileExtension.equalsIgnoreCase("jpeg")) {
                holder.videoIndicator.setVisibility(View.GONE);
            }else {
                holder.videoIndicator.setVisibility(View.VISIBLE);
            }

            // Exceptions thrown here are caught and printed, so the cell still gets its selection
            // state applied below.
            ImageLoader.with(context).load("file://" + path).placeholder(R.drawable.background_drawable).centerCrop().into(holder.thumbnail);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Applied on every bind so that a recycled cell never keeps the check mark of the position
        // it showed before.
        if (selectedItems.get(position)) {
            holder.checkButton.setVisibility(View.VISIBLE);
            holder.selectedOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.checkButton.setVisibility(View.GONE);
            holder.selectedOverlay.setVisibility(View.GONE);
        }


        // Listeners are replaced on each bind so that they capture this bind's position.
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    // Updates the tapped view's check and overlay directly instead of calling
                    // notifyDataSetChanged, so only this cell is redrawn.
                    boolean isChecked = selectedItems.get(position);

                    ImageButton checkButton = v.findViewById(R.id.rememberMeCheckBox);
                    ImageView selectedOverlay = v.findViewById(R.id.rl_selected_image);

                    if (isChecked) {
                        checkButton.setVisibility(View.GONE);
                        selectedOverlay.setVisibility(View.GONE);
                    }
                    if (!isChecked) {
                        checkButton.setVisibility(View.VISIBLE);
                        selectedOverlay.setVisibility(View.VISIBLE);
                    }

                    selectedItems.put(position, !isChecked);

                    // When the last item is deselected (one selected, then tapped again, count 0),
                    // selection mode ends and the listener is told.
                    int selectedCount = countSelected();
                    if (selectedCount == 0) {
                        selectionMode = false;
                        if (listener != null) {
                            listener.onSelectionModeChanged(false);
                        }
                    }
                } else {
                    // Outside selection mode the listener first receives
                    // onSelectionModeChanged(false), then onItemClick for this position.
                    if (listener != null) {
                        listener.onSelectionModeChanged(false);
                        listener.onItemClick(position, v);
                    }
                }
            }

        });

        rowView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Enters selection mode but selects nothing itself. Returning false leaves the
                // long click unconsumed, so on release the click listener may also run, and in
                // selection mode that toggles this item.
                selectionMode = true;
                if (listener != null) {
                    listener.onSelectionModeChanged(true);
                    listener.onItemLongClick(position, v);
                }
                return false;
            }
        });

        return rowView;
    }

    private class GridViewHolder {
        ImageView thumbnail;
        ImageButton checkButton;
        ImageView videoIndicator;
        ImageView selectedOverlay;
    }

    /**
     * Lets a caller resync the toggle direction, for example after clearing the selection
     * elsewhere; nothing is redrawn.
     */
    public void setSelectAllNext(boolean selectAllNext) {
        this.selectAllNext = selectAllNext;
    }

    /**
     * Lets a caller end or start selection mode from outside; selectedItems and the grid are left
     * as they are.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public interface SelectionListener {

        void onSelectionModeChanged(boolean on);

        void onSelectAllChanged(boolean on);

        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }
}
