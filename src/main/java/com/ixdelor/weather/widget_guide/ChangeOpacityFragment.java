/*
 * Lets the user choose a widget background opacity on a 0-100 seek bar and previews it live on an
 * image. The value is saved only when apply is pressed. The stored value is a fraction: it is
 * multiplied by 100 for the bar, and the bar is divided by 100 for alpha and saving. Apply writes
 * the preference, calls WeatherUtils.updateAllWidgets and shows a toast.
 */
package com.ixdelor.weather.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixdelor.weather.R;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.widgets.WidgetPreferences;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

public class ChangeOpacityFragment extends Fragment {

    @BindView(R.id.iv_background)
    ImageView ivBackground;
    @BindView(R.id.iv_background_preview)
    ImageView ivBackgroundPreview;
    @BindView(R.id.seek_bar_opacity)
    AppCompatSeekBar seekBarOpacity;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;

    private Context context;
    Unbinder unbinder;

    public static ChangeOpacityFragment newInstance() {
        Bundle args = new Bundle();
        ChangeOpacityFragment fragment = new ChangeOpacityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_widget_opacity, container, false);

        unbinder = ButterKnife.bind(this, view);

        // A saved value of 0.75 becomes progress 75. The cast drops anything beyond that, so 0.756
        // also gives 75.
        seekBarOpacity.setProgress((int)(WidgetPreferences.getTransparentOpacity(context) * 100));
        // The preview starts at the exact saved value, not at the truncated bar position.
        ivBackgroundPreview.setAlpha(WidgetPreferences.getTransparentOpacity(context));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the preview changes while dragging, for example progress 40 gives alpha
                // 0.4. Nothing is stored until apply is pressed.
                ivBackgroundPreview.setAlpha(seekBarOpacity.getProgress() / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        updateDarkBackground();
    }

    /**
     * Reads the flag on each call, so calling this again after the flag changes refreshes the
     * image. A missing flag counts as off and hides the image.
     */
    public void updateDarkBackground() {
        if(!SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_apply)
    void onApply() {
        // Saves the bar position as a fraction, for example 60 becomes 0.6, before the widgets are
        // refreshed.
        WidgetPreferences.setTransparentOpacity(context, seekBarOpacity.getProgress() / 100f);
        WeatherUtils.updateAllWidgets(context);
        UtilsLib.showToast(context, context.getString(R.string.msg_set_opacity_successfully));
    }

    // Swallows clicks on the container
    @OnClick(R.id.rl_container)
    void fakeClick() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

}
