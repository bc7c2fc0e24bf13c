/*
 * Draws a SystemActivityChart with three samples into a 300×200 bitmap using Robolectric's native
 * graphics, then checks pixel colours where each series should lie and where a missing value
 * should leave a gap.
 */
package com.quanetro.vortex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.quanetro.vortex.Classes.SystemActivityChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemActivityChartTest {

    @Test
    public void drawsEachSeriesWhereItsSamplesLie() {
        SystemActivityChart chart = new SystemActivityChart(RuntimeEnvironment.getApplication());
        chart.addSample(20, 60, 0.4, 0.8);
        // The third value is NaN in the middle sample only.
        chart.addSample(20, 60, Double.NaN, 0.8);
        chart.addSample(20, 60, 0.4, 0.8);
        chart.layout(0, 0, 300, 200);
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));

        // At density 1 the plot spans x 32..292 and y 10..180, and samples stand 260/29 px apart.
        int cpu = Color.rgb(53, 229, 255), ram = Color.rgb(194, 141, 255), rx = Color.rgb(89, 255, 125);
        // With the plot running from y 180 at zero to y 10 at full, 20% lies at 180 − 0.2 × 170 =
        // 146 and 60% at 78; x 283 is the middle sample, one step of about 8.97 px left of the
        // newest at 292.
        assertEquals(cpu, bitmap.getPixel(283, 146));
        assertEquals(ram, bitmap.getPixel(283, 78));
        // The fourth value, 0.8 in every sample, is expected at the plot's top edge, y 10.
        assertEquals(Color.rgb(255, 189, 68), bitmap.getPixel(283, 10));
        // Network receive is scaled to the 0.8 peak; its missing middle value leaves a gap.
        assertEquals(rx, bitmap.getPixel(292, 95));
        assertNotEquals(rx, bitmap.getPixel(283, 95));
    }
}
