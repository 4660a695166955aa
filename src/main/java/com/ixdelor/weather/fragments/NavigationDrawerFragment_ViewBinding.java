/*
 * Butter Knife view binding for NavigationDrawerFragment. The constructor finds
 * rl_auto_start_manager for the target's rlAutoStartManager field and sends clicks on
 * ll_auto_start_manager to onViewClicked() through a DebouncingOnClickListener. unbind() clears
 * the field and the click listener, and a second call throws because target is already null.
 */
package com.ixdelor.weather.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdelor.weather.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  private NavigationDrawerFragment target;

  private View autoStartManagerView;

  public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment target,
      View source) {
    this.target = target;

    View view;
    // Both lookups throw if the id is missing from source, and the quoted text names the field or
    // method in the error message.
    target.rlAutoStartManager = Utils.findRequiredViewAsType(source, R.id.rl_auto_start_manager, "field 'rlAutoStartManager'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_auto_start_manager, "method 'onViewClicked'");
    autoStartManagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlAutoStartManager = null;

    autoStartManagerView.setOnClickListener(null);
    autoStartManagerView = null;
  }
}
