/*
 * Lists saved Address entries in a RecyclerView with two modes. Normal mode shows a delete button
 * on each row and forwards row taps to an AddressClickListener. Select mode hides the delete
 * buttons and toggles rows in a selection kept as formatted-address strings. Every delete goes
 * through a confirmation dialog: in select mode it removes each selected address from storage by
 * its string, otherwise it removes one entry by index from both the list and storage. Each delete
 * ends with OnChangeListener.onAddressesChanged.
 */
package com.ixdelor.weather.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.weather.R;
import com.ixdelor.weather.database.Preference;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.weather.listener.AddressClickListener;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {

    private Context context;
    private boolean selectMode = false;
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Selection is keyed by formatted address, not by position, so two rows with the same
     * formatted text highlight and toggle together.
     */
    private List<String> selectedAddresses = new ArrayList<>();
    private AddressClickListener addressListener;
    private OnChangeListener changeListener;


    public LocationAdapter(Context context, ArrayList<Address> addresses, boolean selectMode,AddressClickListener addressListener,OnChangeListener changeListener)
    {
        this.context=context;
        this.addresses=addresses;
        this.selectMode=selectMode;
        this.addressListener=addressListener;
        this.changeListener=changeListener;
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder {

        private TextView addressText;
        private ImageView deleteButton;
        private LinearLayout container;

        public LocationViewHolder(View itemView)
        {
            super(itemView);
            addressText=itemView.findViewById(R.id.tvInfoLocation);
            deleteButton=itemView.findViewById(R.id.ivDelete);
            container=itemView.findViewById(R.id.ll_my_location);
        }
    }

    /**
     * Called after each delete. After deleteSelected it is the only signal, since that path does
     * not touch the adapter's list.
     */
    public interface OnChangeListener
    {
        void onAddressesChanged();
    }

    /**
     * Returns the live list, not a copy, so a caller's changes show in the highlights after the
     * next rebind.
     */
    public List<String> getSelected()
    {
        return selectedAddresses;
    }
    /**
     * Stores the given list itself, so later toggles and clears also change the caller's list.
     */
    public void setSelected(List<String> newSelected)
    {
        selectedAddresses = newSelected;
    }

    /**
     * Clearing the selection on every mode switch keeps highlighted rows from carrying over.
     * notifyDataSetChanged redraws all rows so delete buttons and backgrounds follow the new mode.
     */
    public void setSelectMode(boolean selectMode)
    {
        this.selectMode = selectMode;
        selectedAddresses.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionEmpty()
    {
        return selectedAddresses.isEmpty();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position)
    {
        bindAddress(holder,position);

    }

    public LocationViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        return new LocationViewHolder(v);
    }

    public void bindAddress(LocationViewHolder holder, final int position)
    {
        //clear the color from the cached viewholder
        holder.container.setBackgroundColor(Color.parseColor("#00000000"));

        //highlight the background if the item at this position is supposed to be selected
        if(selectMode)
        {
            holder.deleteButton.setVisibility(View.GONE);

            if(selectedAddresses.contains(addresses.get(position).getFormatted_address()))
            {
                holder.container.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        }
        else
        {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        holder.addressText.setText(addresses.get(position).getFormatted_address());

        // Both listeners capture position at bind time. deleteAt calls notifyItemRangeChanged so
        // the rows after a removal are rebound and pick up their new positions.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                confirmDelete(position);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // selectMode is read when the tap happens, not when the row was bound, so a mode
                // switch applies even before the rows are redrawn.
                if(selectMode)
                {
                    //add or remove this address from the selection
                    toggleSelection(addresses.get(position).getFormatted_address());
                }
                else
                {
                    //otherwise if not in selectMode, just run the default onClick
                    addressListener.onAddressClick(v, position, false);
                }
            }
        });
    }

    /**
     * List.remove(Object) drops only the first equal string; because add happens only when the
     * string is absent, toggling never puts an address in twice. Every row is redrawn, because
     * other rows with the same address must update too.
     */
    private void toggleSelection(String address)
    {
        if(selectedAddresses.contains(address))
        {
            selectedAddresses.remove(address);
        }
        else
        {
            selectedAddresses.add(address);
        }

        notifyDataSetChanged();
    }

    /**
     * pos is used only outside select mode. In select mode, the positive button deletes the whole
     * selection, whichever row opened the dialog; the mode is read when the button is pressed.
     */
    public void confirmDelete(final int pos)
    {
        AlertDialog.Builder builder= new AlertDialog.Builder(context);

        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(selectMode)
                {
                    deleteSelected();
                }
                else
                {
                    deleteAt(pos);
                }
            }
        });
        // The cancel handler does nothing; AlertDialog dismisses itself after a button press.
        builder.setNegativeButton(R.string.dialog_button_cancel, (dialogInterface, which) -> dismissDialog(dialogInterface,which));

        builder.show();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int which){}

    /**
     * Removes each selected address from storage by its string, then clears the selection. The
     * addresses list and the visible rows stay as they are, so onAddressesChanged is the only sign
     * they are out of date.
     */
    private void deleteSelected()
    {
        for(int i = 0; i < selectedAddresses.size(); i++)
        {
            Preference.removeAddressInDB(context, selectedAddresses.get(i));
        }

        selectedAddresses.clear();
        changeListener.onAddressesChanged();
    }

    /**
     * Removes by the same index from the list and from storage, so the two must keep the same
     * order. Any exception stops the remaining steps and is only printed; an out-of-range pos
     * throws from addresses.remove before storage or the views are touched.
     */
    private void deleteAt(int pos)
    {
        try
        {
            addresses.remove(pos);
            Preference.removeDataBase(context, pos);
            notifyItemRemoved(pos);
            notifyItemRangeChanged(pos, addresses.size());
            changeListener.onAddressesChanged();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }
}
