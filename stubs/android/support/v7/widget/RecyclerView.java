// Stand-in for the Android support library's RecyclerView: a vertical list holding one holder
// per adapter position; notifyDataSetChanged rebinds them, reusing the holders already made.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Every adapter position gets a view at once, with no layout manager, scrolling or off-screen
 * recycling, unlike the library.
 */
public class RecyclerView extends LinearLayout {

    private Adapter adapter;
    private final List<ViewHolder> holders = new ArrayList<>();

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.host = null;
        }
        removeAllViews();
        holders.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.host = this;
        }
        showRows();
    }

    @SuppressWarnings("unchecked")
    private void showRows() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        while (holders.size() > count) {
            ViewHolder holder = holders.remove(holders.size() - 1);
            holder.position = -1;
            removeView(holder.itemView);
        }
        for (int position = 0; position < count; position++) {
            if (position == holders.size()) {
                ViewHolder holder = adapter.onCreateViewHolder(this, 0);
                holders.add(holder);
                addView(holder.itemView);
            }
            ViewHolder holder = holders.get(position);
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private RecyclerView host;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public long getItemId(int position) {
            return -1;
        }

        /**
         * Rebinds at once, while the library waits for the next layout pass.
         */
        public final void notifyDataSetChanged() {
            if (host != null) {
                host.showRows();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        private int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }
}
