// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, v2 API): the library is not served
// by any registry reachable here. Only what com.app.jitya calls, written from its call sites.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Draws each data set as a polyline over evenly spaced x indexes (labelled with the x values),
 * with its fill, point circles and value texts; the y axis runs from min(0, lowest) to the highest
 * value.
 */
public class LineChart extends View {

    private LineData data;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, whereas MPAndroidChart's charts draw a no-data
        // message instead.
        if (data == null || data.getDataSets() == null) {
            return;
        }
        float dp = getResources().getDisplayMetrics().density;
        List<String> xVals = data.getXVals();
        int count = xVals == null ? 0 : xVals.size();
        float min = 0f;
        float max = 0f;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                count = Math.max(count, e.getXIndex() + 1);
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (count == 0) {
            return;
        }
        float range = max - min == 0f ? 1f : max - min;
        float left = getPaddingLeft() + 16 * dp;
        float right = getWidth() - getPaddingRight() - 16 * dp;
        float top = getPaddingTop() + 16 * dp;
        float bottom = getHeight() - getPaddingBottom() - 20 * dp;
        float step = count > 1 ? (right - left) / (count - 1) : 0f;

        textPaint.setTextSize(10 * dp);
        for (int i = 0; xVals != null && i < xVals.size(); i++) {
            canvas.drawText(xVals.get(i), left + i * step, bottom + 14 * dp, textPaint);
        }
        // Only the lines, fills, circles, value texts and x labels are drawn. MPAndroidChart's
        // LineChart also draws axis lines, grid lines, y-axis labels, a legend and a description
        // by default, and it answers touches for highlight, drag and zoom, which this view does
        // not.
        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = left + e.getXIndex() * step;
                float y = bottom - (e.getVal() - min) / range * (bottom - top);
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(left + entries.get(entries.size() - 1).getXIndex() * step, bottom);
                fill.lineTo(left + entries.get(0).getXIndex() * step, bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * dp);
            canvas.drawPath(line, paint);

            paint.setStyle(Paint.Style.FILL);
            textPaint.setTextSize(set.getValueTextSize() * dp);
            for (Entry e : entries) {
                float x = left + e.getXIndex() * step;
                float y = bottom - (e.getVal() - min) / range * (bottom - top);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() * dp, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, set.getCircleRadius() * dp / 2f, paint);
                }
                canvas.drawText(String.valueOf(e.getVal()), x, y - set.getCircleRadius() * dp - 2 * dp, textPaint);
            }
        }
    }
}
