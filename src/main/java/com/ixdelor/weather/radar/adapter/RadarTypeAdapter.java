/*
 * RecyclerView adapter that shows one row per RadarType and reports taps to a DropMenuListener. It
 * highlights the row whose type matches selectedType, ignoring case. It never changes the
 * selection itself: the listener is expected to call setSelectedType, which rebinds every row.
 */
package com.ixdelor.weather.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelor.weather.R;
import com.ixdelor.weather.models.radar.RadarType;
import com.ixdelor.weather.radar.dropmenu.DropMenuListener;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<RadarType> radarTypes;
    private DropMenuListener listener;
    /**
     * Compared ignoring case with each RadarType.type, so "x" highlights a type "X". A null value
     * highlights no row.
     */
    private String selectedType;

    public RadarTypeAdapter(final Context context, List<RadarType> radarTypes,
                            final DropMenuListener listener, String selectedType){

        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    public void setSelectedType(String type){
        this.selectedType = type;
        // This is a full refresh because both the newly selected row and the previously
        // highlighted one must be redrawn.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return createRadarTypeViewHolder(parent, viewType);
    }

    public RadarTypeViewHolder createRadarTypeViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_drop, parent, false);
        return new RadarTypeViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so one view type is enough.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RadarTypeViewHolder) holder, position);
    }

    public void bindViewHolder(RadarTypeViewHolder holder, int position) {
        final RadarType type = radarTypes.get(position);
        holder.titleText.setText(type.title);


        // Both branches set the icon, background and text colour, because a recycled holder may
        // still show the other state.
        if (type.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(type.iconActive);
            holder.itemContainer.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.black));
        }else{
            holder.iconView.setImageResource(type.icon);
            holder.itemContainer.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.white));
        }

        // A fresh listener is set on each bind so the recycled holder reports the type at its
        // current position.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRadarTypeSelected(type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    public class RadarTypeViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        ImageView iconView;
        ViewGroup itemContainer;

        public RadarTypeViewHolder(View v) {
            super(v);
            // Child views are looked up once per holder rather than on each bind.
            titleText = v.findViewById(R.id.tv_type_map_radar);
            iconView = v.findViewById(R.id.iv_type_map_radar);
            itemContainer = v.findViewById(R.id.view_type_radar_item);
        }
    }
}
