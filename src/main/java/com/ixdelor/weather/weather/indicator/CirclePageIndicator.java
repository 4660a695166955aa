/*
 * Draws a centred row of dots for a ViewPager and passes its page events on. setViewPager
 * subscribes this view to the pager and reads the current item. onPageSelected stores the new
 * position and redraws. onDraw maps that position to a dot index and draws the dots. Each page
 * event reaches the listener set with setOnPageChangeListener after the view's own handling, so a
 * caller that routes its pager listener through here still gets every callback.
 */
package com.ixdelor.weather.weather.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.ixdelor.weather.adapter.ForecastPagerAdapter;

/**
 * One dot a place, centred in the view: the shown place's dot is filled, the others are outlined.
 * With a ForecastPagerAdapter the two wrap-around copies get no dot of their own; they light the
 * dot of the place they copy. The page events of the pager are handed on to the listener set with
 * setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    protected final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default radius is 4 dp. At density 2.0 that is 8 px, and the stroke width, a quarter
        // of the radius, is 2 px.
        radius = 4 * getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 4);
        strokePaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        strokePaint.setStrokeWidth(radius / 4);
        // The measured height depends on the radius, so layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Detaching from the old pager first stops a replaced pager from still moving the
            // dots. The new pager must not be null.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        // The current item is read only here. Later moves reach currentPage only through
        // onPageSelected.
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getDotCount() {
        // Called only from onDraw, after the adapter has been checked for null.
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof ForecastPagerAdapter) {
            return ((ForecastPagerAdapter) adapter).getLocationCount();
        }
        return adapter.getCount();
    }

    private int getDotIndex(int position) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof ForecastPagerAdapter) {
            return ((ForecastPagerAdapter) adapter).getLocationIndex(position);
        }
        return position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the dot diameter plus the vertical padding plus one pixel, so radius 8 px
        // with no padding gives 17 px. The width takes what the parent offers.
        int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = getDotCount();
        int selected = getDotIndex(currentPage);
        float spacing = radius * 3;
        // Dot centres are radius*3 apart and the row is centred. For width 300 px, radius 8 px and
        // three dots, spacing is 24 and the first centre is (300 - 48) / 2 = 126.
        float left = (getWidth() - spacing * (count - 1)) / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // With a count of zero nothing is drawn. A selected index that matches no i leaves
            // every dot outlined.
            canvas.drawCircle(left + i * spacing, centerY, radius, i == selected ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The raw pager position is stored. getDotIndex in onDraw turns a wrap-around copy into
        // its place's dot.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
