// Stand-in for MPAndroidChart's PieChart: draws plain slices and the hole, nothing else.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Slices start at the top and go clockwise, each value's share of the circle, with the data set's
 * slice space between them; the hole is a circle of holeRadius percent of the radius. Legend,
 * description, labels, values and centre text are kept but not drawn.
 */
public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Legend legend = new Legend();
    private Description description;
    private PieData data;
    private boolean rotationEnabled = true;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private int holeColor = Color.WHITE;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /** Hole radius in percent of the chart radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    /** The transparent circle around the hole is not drawn by this stand-in. */
    public void setTransparentCircleAlpha(int alpha) {
    }

    /** Entry labels are not drawn by this stand-in. */
    public void setDrawEntryLabels(boolean enabled) {
    }

    /** Centre text is not drawn by this stand-in. */
    public void setDrawCenterText(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        List<PieEntry> entries = dataSet.getEntries();
        float total = 0f;
        int slices = 0;
        for (PieEntry entry : entries) {
            if (entry.getValue() > 0f) {
                total += entry.getValue();
                slices++;
            }
        }
        if (total <= 0f) {
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float ht = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, ht) / 2f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + ht / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float gapPx = slices > 1 ? dataSet.getSliceSpace() * getResources().getDisplayMetrics().density : 0f;
        float gapDegrees = radius > 0f ? (float) Math.toDegrees(gapPx / radius) : 0f;
        float angle = 270f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            float value = entries.get(i).getValue();
            if (value <= 0f) {
                continue;
            }
            float sweep = value / total * 360f;
            paint.setColor(dataSet.getColor(i));
            canvas.drawArc(oval, angle + gapDegrees / 2f, Math.max(0f, sweep - gapDegrees), true, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
    }
}
