/*
 * Feeds a RecyclerView of app icons built from MoreAppData entries. The adapter keeps its own
 * list, filled by setApps and emptied by clear, each followed by a full refresh.
 * onCreateViewHolder and onBindViewHolder delegate to createAppViewHolder and bindApp. bindApp
 * loads each icon URL through ImageLoader and shows a progress bar until the request reports
 * success or failure. Taps on an item's container become onItemClick calls on the listener set by
 * setListener, carrying the holder's adapter position.
 */
package com.alnerel.photovideohide1.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.objects.MoreAppData;
import com.alnerel.photovideohide1.drawable.ImageDrawable;
import com.alnerel.photovideohide1.imageloader.ImageLoader;
import com.alnerel.photovideohide1.priority.Priority;
import com.alnerel.photovideohide1.request.RequestListener;
import com.alnerel.photovideohide1.target.ImageTarget;
import com.alnerel.photovideohide1.z.Logger;
import com.hidegallery.R;

import java.util.ArrayList;

public class MoreAppsAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Adapter-owned list. setApps copies entries in, so later changes to the caller's list do not
     * reach the adapter without another setApps call.
     */
    private ArrayList<MoreAppData> apps = new ArrayList<>();
    private AppClickListener listener;

    /**
     * Tag passed to Logger.log, taken from the runtime class name.
     */
    private String logTag = getClass().getSimpleName();

    public MoreAppsAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AppViewHolder instances.
        bindApp((AppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }

    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_apps, parent, false);
        return new AppViewHolder(view);
    }

    public void clear() {
        apps.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole content, clearing before adding, and then refreshes every row.
     */
    public void setApps(ArrayList<MoreAppData> apps) {
        this.apps.clear();
        this.apps.addAll(apps);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public void bindApp(final AppViewHolder holder, int position) {
        // Stores the bound MoreAppData on the container's tag.
        holder.container.setTag(apps.get(position));
        // Clears both the resource and the bitmap so that a recycled holder shows no old icon. The
        // progress bar is shown again because an earlier bind may have hidden it.
        holder.icon.setImageResource(0);
        holder.icon.setImageBitmap(null);
        holder.progressBar.setVisibility(View.VISIBLE);
        Logger.log(logTag, "app_icon_url:" + apps.get(position).app_icon_url);
        ImageLoader.with(activity).load(apps.get(position).app_icon_url)
                .placeholder(R.drawable.app_install_default)
                .error(R.drawable.app_install_default)
                .centerCrop()
                .priority(Priority.ALL)
                .listener(new RequestListener<String, ImageDrawable>() {
                    // Both callbacks only hide the progress bar and return false rather than
                    // handling the result themselves.
                    @Override
                    public boolean onException(Exception e, String model, ImageTarget<ImageDrawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(ImageDrawable resource, String model, ImageTarget<ImageDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.icon);
    }

    public void setListener(AppClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the row's container, icon and progress bar, looked up once when the holder is created.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private ProgressBar progressBar;
        private LinearLayout container;

        private AppViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.lay_more_apps);
            icon = itemView.findViewById(R.id.img_more_apps);
            progressBar = itemView.findViewById(R.id.progress_bar_more_apps);
            // One listener per holder, attached at creation; it reads the position at tap time
            // rather than at bind time.
            container.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the holder's current position in the adapter, so the
                // reported index follows rebinding.
                int position = AppViewHolder.this.getAdapterPosition();
                listener.onItemClick(position, v);
            }
        };
    }

    public interface AppClickListener {
        void onItemClick(int position, View v);
    }
}
