/*
 * Shows one page of the widget guide: a step description and its image, both taken from a
 * GuideStep passed in the fragment arguments. newInstance stores the step, onCreate reads it back,
 * and onViewCreated writes it into the views bound in onCreateView.
 */
package com.ixdelor.weather.widget_guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixdelor.weather.R;
import com.ixdelor.weather.util.WeatherUtils;

public class PagerWidgetGuideItem extends Fragment {

    @BindView(R.id.iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;
    @BindView(R.id.tv_step_description)
    TextView tvStepDescription;

    /**
     * Read from the arguments, which Android keeps with the fragment, so the step is restored when
     * the fragment is recreated.
     */
    private GuideStep guideStep;

    Unbinder unbinder;

    public static PagerWidgetGuideItem newInstance(GuideStep guideStep) {
        Bundle args = new Bundle();
        // This key must match the one read back in onCreate(Bundle).
        args.putParcelable("widgetGuide", guideStep);
        PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create pages through newInstance only. Without arguments guideStep stays null, and
        // onViewCreated(View, Bundle) reads its fields.
        if(getArguments() != null)
            guideStep = getArguments().getParcelable("widgetGuide");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);

        // onViewCreated runs after this method returns and needs these bound views.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvStepDescription.setText(guideStep.description);
        // getContext() is available here because onViewCreated runs while the fragment is
        // attached.
        WeatherUtils.loadImageResource(getContext(), guideStep.iconRes, ivStepOfGuide, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
