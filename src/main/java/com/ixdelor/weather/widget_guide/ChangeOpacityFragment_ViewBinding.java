/*
 * Wires ChangeOpacityFragment to its layout. Four views are assigned to its fields, the apply
 * button calls onApply, and the container calls fakeClick. unbind() clears the fields and detaches
 * both listeners through the views kept here.
 */
package com.ixdelor.weather.widget_guide;

import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdelor.weather.R;

public class ChangeOpacityFragment_ViewBinding implements Unbinder {
  private ChangeOpacityFragment target;

  /**
   * Held only for unbind(), because the fragment keeps no field for the apply button.
   */
  private View viewApply;

  private View viewContainer;

  public ChangeOpacityFragment_ViewBinding(final ChangeOpacityFragment target, View source) {
    this.target = target;

    View view;
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
    target.ivBackgroundPreview = Utils.findRequiredViewAsType(source, R.id.iv_background_preview, "field 'ivBackgroundPreview'", ImageView.class);
    target.seekBarOpacity = Utils.findRequiredViewAsType(source, R.id.seek_bar_opacity, "field 'seekBarOpacity'", AppCompatSeekBar.class);
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    // If btn_apply is missing, the exception message names onApply, because the description passed
    // here names the method rather than a field.
    view = Utils.findRequiredView(source, R.id.btn_apply, "method 'onApply'");
    viewApply = view;
    // Rapid repeat taps are filtered, so a double tap does not save and show the toast twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onApply();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_container, "method 'fakeClick'");
    viewContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    ChangeOpacityFragment target = this.target;
    // This guard stops a second unbind() before it reaches setOnClickListener on views that were
    // already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackground = null;
    target.ivBackgroundPreview = null;
    target.seekBarOpacity = null;
    target.ivDarkBackground = null;

    viewApply.setOnClickListener(null);
    viewApply = null;
    viewContainer.setOnClickListener(null);
    viewContainer = null;
  }
}
