/*
 * Layout that inflates a two-column grid of radar types and restores the saved selection from
 * preferences. When a type is tapped, it saves the type, highlights it and forwards it to the
 * RadarMenuCallback. The constructor runs init, which loads the types and saved selection before
 * building the adapter, because the adapter takes the selected type when it is created.
 */
package com.ixdelor.weather.radar.dropmenu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdelor.weather.R;
import com.ixdelor.weather.base.BaseLayout;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.models.radar.RadarType;
import com.ixdelor.weather.radar.RadarMenuCallback;
import com.ixdelor.weather.radar.adapter.RadarTypeAdapter;
import com.ixdelor.weather.util.radar.RadarConstants;
import com.ixdelor.weather.util.radar.RadarTypeProvider;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class RadarDropMenuView extends BaseLayout implements DropMenuListener {
    private View menuView;
    private List<RadarType> radarTypes = new ArrayList<>();
    private RadarTypeAdapter adapter;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * This default is replaced by the saved or first type in loadRadarTypes.
     */
    private String radarType = RadarConstants.RADAR_TYPE_BASIC;
    private RadarMenuCallback listener;

    public RadarDropMenuView(Context context, RadarMenuCallback listener){
        super(context);
        this.listener = listener;
        this.context = context;

        init();
    }

    public void init(){
        menuView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(menuView);

        loadRadarTypes();
        setupRecyclerView();
    }

    private void loadRadarTypes(){
        // The list is cleared before refilling so a repeated init does not duplicate entries. The
        // adapter keeps this same list object.
        radarTypes.clear();
        radarTypes.addAll(RadarTypeProvider.getRadarTypes(context));
        radarType = PreferenceHelper.getRadarType(context);

        // No saved type yet: fall back to the first one and remember it
        if (radarType.isEmpty()){
            // If the provider returns no types, get(0) throws here.
            radarType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, radarType);
        }
    }

    @Override
    protected void setupRecyclerView() {
        // The view passes itself as the DropMenuListener, so taps in the adapter come back to
        // onRadarTypeSelected below.
        adapter = new RadarTypeAdapter(context, radarTypes, this, radarType);
        recyclerView = menuView.findViewById(R.id.rv_drop_menu);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // Without a network connection the tap only shows a toast: nothing is saved, the highlight
        // stays and the callback is not called.
        if (!UtilsLib.isNetworkConnect(context)){
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }

        // The new type is saved first, the row is highlighted next, and the outer callback is
        // notified last, so the callback sees the stored value already updated.
        this.radarType = radarType.type;
        PreferenceHelper.setRadarType(context, this.radarType);

        adapter.setSelectedType(radarType.type);

        listener.onRadarTypeSelected(radarType);
    }
}
