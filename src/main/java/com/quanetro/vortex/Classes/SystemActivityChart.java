/*
 * Plots the latest CPU and RAM percentages and received and sent network rates as four lines.
 * addSample sanitizes each reading, appends it to a bounded queue and schedules a redraw. onDraw
 * paints the grid and labels, derives one network scale from both network queues, and passes each
 * queue to drawSeries. CPU and RAM use a fixed 0 to 100 scale.
 */
package com.quanetro.vortex.Classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Locale;

/** Tiny dependency-free activity graph for CPU/RAM and network throughput. */
public class SystemActivityChart extends View {
    /**
     * Each queue keeps at most this many samples, and drawSeries spaces points by the full width
     * over MAX_SAMPLES - 1 gaps, so the plot width always stands for thirty samples.
     */
    private static final int MAX_SAMPLES = 30;
    private final ArrayDeque<Double> cpu = new ArrayDeque<>();
    private final ArrayDeque<Double> ram = new ArrayDeque<>();
    private final ArrayDeque<Double> rx = new ArrayDeque<>();
    private final ArrayDeque<Double> tx = new ArrayDeque<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SystemActivityChart(Context context) { super(context); }
    public SystemActivityChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public SystemActivityChart(Context context, AttributeSet attrs, int style) { super(context, attrs, style); }

    /**
     * CPU and RAM are clamped into 0..100, so 130 is stored as 100. A network rate that is
     * negative, NaN or infinite is stored as NaN, and drawSeries draws NaN as a break in the line.
     */
    public void addSample(int cpuPercent, int ramPercent, double rxMbps, double txMbps) {
        push(cpu, Math.max(0, Math.min(100, cpuPercent)));
        push(ram, Math.max(0, Math.min(100, ramPercent)));
        push(rx, Double.isFinite(rxMbps) && rxMbps >= 0d ? rxMbps : Double.NaN);
        push(tx, Double.isFinite(txMbps) && txMbps >= 0d ? txMbps : Double.NaN);
        invalidate();
    }

    /**
     * Appends at the tail and drops from the head until only MAX_SAMPLES remain, so the 31st
     * sample evicts the oldest one.
     */
    private static void push(ArrayDeque<Double> q, double value) {
        q.addLast(value);
        while (q.size() > MAX_SAMPLES) q.removeFirst();
    }

    public void clear() {
        cpu.clear(); ram.clear(); rx.clear(); tx.clear(); invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float left = 32 * density, right = getWidth() - 8 * density;
        float top = 10 * density, bottom = getHeight() - 20 * density;
        // Margins reserve 32dp on the left for the axis labels and 20dp at the bottom for the peak
        // text. A view too small to leave a plot area draws nothing.
        if (right <= left || bottom <= top) return;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f * density);
        paint.setColor(Color.rgb(52, 83, 112));
        // Draws five horizontal lines at 0, 25, 50, 75 and 100 percent of the plot height.
        for (int percent = 0; percent <= 100; percent += 25) {
            float y = bottom - ((bottom - top) * percent / 100f);
            canvas.drawLine(left, y, right, y, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(10f * density);
        paint.setColor(Color.rgb(169, 213, 238));
        canvas.drawText("100", 2 * density, top + 4 * density, paint);
        canvas.drawText("50", 8 * density, (top + bottom) / 2f + 4 * density, paint);
        canvas.drawText("0", 14 * density, bottom + 3 * density, paint);

        // The 0.10 floor keeps the divisor positive when there are no network samples or all are
        // zero or NaN. Receive and send share this maximum, so both network lines stay comparable;
        // the highest finite value reaches the top edge.
        double netMax = 0.10;
        for (double v : rx) if (Double.isFinite(v)) netMax = Math.max(netMax, v);
        for (double v : tx) if (Double.isFinite(v)) netMax = Math.max(netMax, v);

        drawSeries(canvas, cpu, 100.0, Color.rgb(53, 229, 255), left, right, top, bottom, density);
        drawSeries(canvas, ram, 100.0, Color.rgb(194, 141, 255), left, right, top, bottom, density);
        drawSeries(canvas, rx, netMax, Color.rgb(89, 255, 125), left, right, top, bottom, density);
        drawSeries(canvas, tx, netMax, Color.rgb(255, 189, 68), left, right, top, bottom, density);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(169, 213, 238));
        paint.setTextSize(9f * density);
        canvas.drawText(String.format(Locale.US, "NET peak %.2f Mbps", netMax), left, getHeight() - 4 * density, paint);
    }

    private void drawSeries(Canvas canvas, ArrayDeque<Double> values, double scaleMax, int color,
                            float left, float right, float top, float bottom, float density) {
        if (values.isEmpty()) return;
        Path path = new Path();
        int index = 0, count = values.size();
        boolean open = false;
        for (double value : values) {
            // The newest sample sits at the right edge and older ones step left by one slot each.
            // With 10 samples and a 290px plot, index 0 lands 9 × 10 = 90px left of the right
            // edge, so a short history fills only the right part of the plot.
            float x = right - ((count - 1 - index) * (right - left) / (MAX_SAMPLES - 1f));
            index++;
            // The index still advances for a skipped value, so the gap keeps its slot. Clearing
            // open makes the next finite point start a new subpath.
            if (!Double.isFinite(value)) { open = false; continue; }
            // A value above scaleMax is capped at the top edge.
            float y = bottom - ((float) Math.min(value / scaleMax, 1d) * (bottom - top));
            if (!open) path.moveTo(x, y); else path.lineTo(x, y);
            open = true;
        }
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.4f * density);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        // The dot marks the newest value at the right edge and is omitted when that value is NaN.
        double last = values.getLast();
        if (Double.isFinite(last)) {
            float x = right; float y = bottom - ((float) Math.min(last / scaleMax, 1d) * (bottom - top));
            canvas.drawCircle(x, y, 2.5f * density, paint);
        }
    }
}
