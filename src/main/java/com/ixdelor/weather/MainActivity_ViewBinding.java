/*
 * Connects MainActivity to its layout. The constructor finds each required view in source, casts
 * it into the activity's fields and attaches debounced click listeners. These listeners call
 * fakeClick or showDialogAutoStartManager. unbind undoes this and may run only once.
 */
package com.ixdelor.weather;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, which is how a second unbind is detected.
     */
    private MainActivity target;

    /**
     * These references are kept only so unbind can detach their listeners.
     */
    private View viewProgressLoading;
    private View viewWarningAutoStartManager;
    private View viewSplash;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        View view;
        // Throws if the view is missing; the description string appears in that error message.
        view = Utils.findRequiredView(source, R.id.progress_loading, "field 'mProgressLoading' and method 'fakeClick'");
        target.mProgressLoading = Utils.castView(view, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
        viewProgressLoading = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.fakeClick();
            }
        });
        target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager' and method 'showDialogAutoStartManager'");
        target.ivWarningAutoStartManager = Utils.castView(view, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager'", AppCompatImageView.class);
        viewWarningAutoStartManager = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showDialogAutoStartManager();
            }
        });
        // The splash view gets a click handler but is not stored in any activity field.
        view = Utils.findRequiredView(source, R.id.rl_splash, "method 'fakeClick'");
        viewSplash = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.fakeClick();
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // A second unbind call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProgressLoading = null;
        target.ivDarkBackground = null;
        target.ivWarningAutoStartManager = null;

        viewProgressLoading.setOnClickListener(null);
        viewProgressLoading = null;
        viewWarningAutoStartManager.setOnClickListener(null);
        viewWarningAutoStartManager = null;
        viewSplash.setOnClickListener(null);
        viewSplash = null;
    }
}
