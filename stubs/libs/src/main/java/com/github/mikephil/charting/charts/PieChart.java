// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, v2 API): the library is not served
// by any registry reachable here. Only what com.app.jitya calls, written from its call sites.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

/** Draws one slice per entry, sized by its share of the total, named by the x label of its index. */
public class PieChart extends View {

    private PieData data;
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** The slices are drawn at once; the duration is not used. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data, or no data set or entries, this stub draws nothing, while MPAndroidChart's
        // charts draw a no-data message in the empty view.
        if (data == null || data.getDataSet() == null || data.getDataSet().getYVals() == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        float total = 0f;
        for (Entry e : entries) {
            total += Math.abs(e.getVal());
        }
        if (total <= 0f) {
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = -90f;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = Math.abs(e.getVal()) / total * 360f;
            slicePaint.setColor(set.getColor(i));
            // Each slice is a full wedge that carries only its x label, whereas MPAndroidChart's
            // PieChart by default leaves a hole in the centre and also writes each slice's value
            // on it.
            canvas.drawArc(oval, angle, sweep, true, slicePaint);
            List<String> xVals = data.getXVals();
            if (xVals != null && e.getXIndex() >= 0 && e.getXIndex() < xVals.size() && sweep > 0f) {
                double mid = Math.toRadians(angle + sweep / 2f);
                canvas.drawText(xVals.get(e.getXIndex()), cx + (float) Math.cos(mid) * radius * 0.6f,
                        cy + (float) Math.sin(mid) * radius * 0.6f, textPaint);
            }
            angle += sweep;
        }
    }
}
