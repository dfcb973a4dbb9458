/*
 * Checks that BodyImageView's SvgPathParser tracks the current point across path commands, by
 * parsing a path string and comparing the resulting path's bounds with hand-traced coordinates.
 */
package com.zaltarex.sport.view;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import com.zaltarex.view.BodyImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Paths are real Skia paths here, so their bounds are the parsed points. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BodyImageViewTest {

    @Test
    public void horizontalAndVerticalLinesMoveTheCurrentPoint() throws Exception {
        // H 10 moves to (10,0), V 10 to (10,10), and l 5,5 then ends at (15,15).
        assertEquals(new RectF(0, 0, 15, 15), bounds("M 0,0 H 10 V 10 l 5,5"));
    }

    @Test
    public void eachRelativePairStartsFromThePreviousOne() throws Exception {
        // Each pair adds 10 to the previous end: 10, 20, 30, 40 after the curves, 50 after m, and
        // 60 for the pair that follows m.
        assertEquals(new RectF(0, 0, 60, 60),
                bounds("M 0,0 l 10,10 10,10 c 0,0 10,10 10,10 0,0 10,10 10,10 m 10,10 10,10"));
    }

    @Test
    public void closeReturnsToTheSubpathStart() throws Exception {
        // If Z did not return to (0,0), m 5,5 and l 1,1 would reach (16,16) instead of (6,6).
        assertEquals(new RectF(0, 0, 10, 10), bounds("M 0,0 L 10,0 10,10 Z m 5,5 l 1,1"));
    }

    private static RectF bounds(String data) throws Exception {
        RectF bounds = new RectF();
        // SvgPathParser is an inner class, so it needs a BodyImageView instance to be created.
        new BodyImageView(RuntimeEnvironment.getApplication()).new SvgPathParser().parsePath(data)
                .computeBounds(bounds, true);
        return bounds;
    }
}
