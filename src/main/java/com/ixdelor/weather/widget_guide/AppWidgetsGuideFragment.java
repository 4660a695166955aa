/*
 * Shows a four-step swipeable guide to app widgets, with a dot indicator and a next button that
 * becomes a confirmation on the last page. onViewCreated fills guideSteps and passes that same
 * list to a WidgetGuidePagerAdapter, which makes one PagerWidgetGuideItem per step. It then links
 * the indicator to the pager. Page changes and next clicks both test against guideSteps.size() -
 * 1, so the button text, its icon and the point where the guide closes all follow the list length.
 */
package com.ixdelor.weather.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixdelor.weather.R;
import com.ixdelor.weather.weather.indicator.CirclePageIndicatorLockScreen;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideFragment extends Fragment {

    @BindView(R.id.pager_widget_guide)
    ViewPager pagerWidgetGuide;
    @BindView(R.id.circle_pager)
    CirclePageIndicatorLockScreen circlePager;
    @BindView(R.id.tv_next_guide)
    TextView tvNextGuide;
    @BindView(R.id.iv_next_guide)
    AppCompatImageView ivNextGuide;

    private Context context;
    /**
     * The adapter holds this same list, so its contents decide both the page count and the
     * last-page checks here.
     */
    private List<GuideStep> guideSteps = new ArrayList<>();
    private WidgetGuidePagerAdapter adapter;
    private Unbinder unbinder;

    public static AppWidgetsGuideFragment newInstance() {
        Bundle args = new Bundle();
        AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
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
        View view = inflater.inflate(R.layout.fragment_widget_guide, container, false);

        // onDestroyView() calls unbind() on this, so it must be set before onDestroyView() runs.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        circlePager.setStrokeColor(Color.BLUE);
        circlePager.setFillColor(Color.BLUE);

        // The steps must exist before the adapter is built, because the adapter reports the list
        // size as its page count.
        initGuideSteps();

        adapter = new WidgetGuidePagerAdapter(getChildFragmentManager(), guideSteps);

        pagerWidgetGuide.setAdapter(adapter);

        circlePager.setViewPager(pagerWidgetGuide);
        // onPageSelected fires only when the page changes, so the labels for the first page are
        // set here directly.
        updateNavigation(0);
        pagerWidgetGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                updateNavigation(position);
            }
        });
    }

    private void initGuideSteps() {
        // Clearing first keeps the list at four steps when the view is recreated and onViewCreated
        // runs again on the same fragment instance.
        guideSteps.clear();
        guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_0), R.drawable.guide_step_0));
        guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_1), R.drawable.guide_step_1));
        guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_2), R.drawable.guide_step_2));
        guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_3), R.drawable.guide_step_3));
    }

    private void updateNavigation(int position) {
        // With four steps the last index is 3. Position 3 shows the got-it label with a check
        // icon, and positions 0 to 2 show next with an arrow.
        if (position == guideSteps.size() - 1) {
            tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
            ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
        } else {
            tvNextGuide.setText(getString(R.string.lbl_next));
            ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
        }
    }

    @OnClick(R.id.ll_next_page)
    void onNextGuide() {
        // On the last page the click closes the guide through the host activity's back handling.
        // On any other page it moves one page forward, for example from 1 to 2.
        if (pagerWidgetGuide.getCurrentItem() == guideSteps.size() - 1) {
            getActivity().onBackPressed();
        } else {
            pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
        }
    }

    // Swallows clicks on the container
    @OnClick(R.id.rl_container)
    void fakeClick() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the views and click listeners that were bound in onCreateView.
        unbinder.unbind();
    }
}
