/*
 * Shows widget previews in a RecyclerView. Every row inflates the same card layout, and binding is
 * handed to the holder. The holder reads the preview at its position from the shared list, fills
 * in the name and both images, and reports card taps to the listener given at construction. The
 * list is stored by reference, so the item count follows whatever the caller puts in it.
 */
package com.ixdelor.weather.widget_guide;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixdelor.weather.R;
import com.ixdelor.weather.base.BaseViewHolder;
import com.ixdelor.weather.util.WeatherUtils;

import java.util.List;

public class AppWidgetPreviewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private List<WidgetPreview> previews;
    private OnPreviewClickListener listener;

    public AppWidgetPreviewAdapter(Context context, List<WidgetPreview> previews, OnPreviewClickListener listener) {
        this.context = context;
        this.previews = previews;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the card the parent's layout
        // params, while the RecyclerView itself adds the view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_widgets, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The holder reads from the adapter's list itself, so only the position is passed on.
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return previews.size();
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.card_view)
        CardView cardView;

        @BindView(R.id.iv_background_preview)
        AppCompatImageView ivBackgroundPreview;

        @BindView(R.id.iv_widget_preview)
        AppCompatImageView ivWidgetPreview;

        @BindView(R.id.tv_widget_name)
        TextView tvWidgetName;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindData(int position) {
            super.bindData(position);

            // Stays in range as long as getItemCount reads the same list.
            WidgetPreview widgetPreview = previews.get(position);
            tvWidgetName.setText(widgetPreview.name);

            WeatherUtils.loadImageResource(context, widgetPreview.previewRes, ivWidgetPreview, false);
            WeatherUtils.loadImageResource(context, widgetPreview.backgroundRes, ivBackgroundPreview, false);
            // The listener is set again on every bind, so a recycled card never keeps a handler
            // from an earlier row. The tap reports no position.
            cardView.setOnClickListener(view -> onCardClicked(view));
        }

        private void onCardClicked(View view) {
            // With a null listener, taps do nothing.
            if (listener != null) {
                listener.onPreviewClicked();
            }
        }

        @Override
        protected void onRecycled() {

        }
    }

    public interface OnPreviewClickListener {
        void onPreviewClicked();
    }
}
