package com.ixdelor.weather.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A RecyclerView holder that binds itself from its adapter position.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bindData(int position) {
    }

    protected abstract void onRecycled();
}
