package com.ixdelor.weather.widget_guide;

import android.os.Bundle;
import android.support.v4.app.j;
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

/**
 * One guide page, showing the description and image of the GuideStep passed to newInstance.
 */
public class PagerWidgetGuideItem extends j {

    @BindView(R.id.iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;
    @BindView(R.id.tv_step_description)
    TextView tvStepDescription;

    private GuideStep guideStep;

    Unbinder unbinder;

    public static PagerWidgetGuideItem newInstance(GuideStep guideStep) {
        Bundle args = new Bundle();
        // This key must match the one read back in a(Bundle).
        args.putParcelable("widgetGuide", guideStep);
        PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
        fragment.g(args);
        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // Create pages through newInstance only. Without arguments guideStep stays null, and
        // a(View, Bundle) reads its fields.
        if(j() != null)
            guideStep = j().getParcelable("widgetGuide");
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);

        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        tvStepDescription.setText(guideStep.description);
        WeatherUtils.loadImageResource(l(), guideStep.iconRes, ivStepOfGuide, false);
    }

    @Override
    public void g() {
        super.g();
        unbinder.unbind();
    }
}
