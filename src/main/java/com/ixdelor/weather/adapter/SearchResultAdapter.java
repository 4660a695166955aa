/*
 * Supplies rows for a ListView-style widget from a list of Address search results. Each row shows
 * the formatted address and reports a tap, with its position, to an AddressClickListener. getView
 * reuses recycled rows through a SearchViewHolder stored as the view's tag.
 */
package com.ixdelor.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.weather.R;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.weather.listener.AddressClickListener;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Address> addresses;
    private AddressClickListener clickListener;

    public SearchResultAdapter(Context context, ArrayList<Address> addresses, AddressClickListener clickListener)
    {
        this.context=context;
        this.addresses=addresses;
        this.clickListener=clickListener;
    }

    @Override
    public int getCount()
    {
        return addresses.size();
    }

    @Override
    public Object getItem(int position)
    {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Positions double as ids, so an id matches the same address only while the list is
        // unchanged.
        return position;
    }

    public class SearchViewHolder
    {
        TextView addressText;
        LinearLayout container;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        SearchViewHolder holder;

        // A row is inflated and its views looked up only when there is nothing to recycle. A
        // recycled row already carries its holder, because setTag stores it on first inflation.
        if(convertView==null)
        {
            holder = new SearchViewHolder();

            LayoutInflater inflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.item_search_location, null);

            holder.addressText=convertView.findViewById(R.id.tv_info_location_search);
            holder.container=convertView.findViewById(R.id.ll_item_search);

            convertView.setTag(holder);
        }
        else
        {
            //Cached View Holder
            holder=(SearchViewHolder)convertView.getTag();
        }

        Address addressItem=addresses.get(position);

        holder.addressText.setText(addressItem.getFormatted_address());

        // A new listener is set on each call, so a recycled row reports its current position
        // rather than the one it was first built for.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                clickListener.onAddressClick(view, position,false);
            }
        });

        return convertView;
    }
}
