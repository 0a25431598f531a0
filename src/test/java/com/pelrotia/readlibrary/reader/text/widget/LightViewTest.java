/*
 * Lays out a LightView group that holds one child placed at (20, 10). It then checks the child's
 * size, that a hit test at a point inside the child finds it, and that painting onto a
 * native-graphics bitmap draws the child's background only over the child's own area.
 */
package com.pelrotia.readlibrary.reader.text.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The light views a reader page can carry: a child keeps its size at its place, and paints there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightViewTest {

    @Test
    public void childAtAnOffsetKeepsItsSizeAndPaintsItsBackgroundThere() {
        LightView group = new LightView();
        LightView child = new LightView();
        // The child has no content, so this padding alone sets its size: 30 wide and 20 high.
        child.setPadding(0, 0, 30, 20);
        child.setBackground(new ColorDrawable(Color.RED));
        child.setPosition(20, 10);
        group.addView(child);
        group.measure();
        group.layout(0, 0, 100, 100);
        assertEquals(30, child.getWidth());
        assertEquals(20, child.getHeight());
        // (45, 25) lies inside the child's area, which spans 20 to 50 across and 10 to 30 down.
        assertSame(child, group.findTarget(45, 25));

        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        group.paint(new Canvas(bitmap));
        // (21, 11) and (49, 29) are just inside opposite corners of the child's area. (55, 35) is
        // outside it, where the bitmap keeps its initial 0.
        assertEquals(Color.RED, bitmap.getPixel(21, 11));
        assertEquals(Color.RED, bitmap.getPixel(49, 29));
        assertEquals(0, bitmap.getPixel(55, 35));
    }
}
