// Stand-in for PhotoView's uk.co.senab.photoview.PhotoViewAttacher, with the ScaleTypeExtend alignment the app calls: zoom, pan and tap on an ImageView.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Shows the ImageView's drawable through a matrix: the base placement comes from the scale type
 * (and the extended alignment), pinch and double tap zoom it (1x to 3x), dragging pans it within
 * its edges, and a single tap is reported to the OnViewTapListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /** Alignment on top of the scale type: FIT_START puts the picture at the top left instead of the middle. */
    public enum ScaleTypeExtend {
        FIT_START
    }

    private static final float MAX_SCALE = 3f;
    /**
     * Double tap here jumps straight between 1x and 2x, while the library's attacher animates the
     * zoom and steps through its minimum, medium and maximum scales in turn.
     */
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private ScaleTypeExtend scaleTypeExtend;
    private OnViewTapListener onViewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1.01f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging only pans here, while the library's attacher also flings the picture on
                // with momentum after a fast release.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // The pinch is held to 1x to 3x at once here, while the library's attacher lets it
                // shrink below the minimum and animates back on release.
                factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, factor));
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        update();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // MATRIX is silently ignored here and the previous scale type kept, while the library's
        // attacher throws IllegalArgumentException for it.
        if (scaleType != ImageView.ScaleType.MATRIX) {
            this.scaleType = scaleType;
        }
        update();
    }

    public void setScaleType(ScaleTypeExtend scaleTypeExtend) {
        this.scaleTypeExtend = scaleTypeExtend;
        update();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    /** Places the current drawable afresh, unzoomed. */
    public void update() {
        suppMatrix.reset();
        updateBaseMatrix();
        applyMatrix();
    }

    private float getScale() {
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    private float viewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private float viewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private boolean alignStart() {
        return scaleTypeExtend == ScaleTypeExtend.FIT_START || scaleType == ImageView.ScaleType.FIT_START;
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = imageView.getDrawable();
        float vw = viewWidth();
        float vh = viewHeight();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || vw <= 0 || vh <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        float sx = vw / dw;
        float sy = vh / dh;
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            baseMatrix.setScale(sx, sy);
        } else {
            float scale;
            switch (scaleType) {
                case CENTER:
                    scale = 1f;
                    break;
                case CENTER_CROP:
                    scale = Math.max(sx, sy);
                    break;
                case CENTER_INSIDE:
                    scale = Math.min(1f, Math.min(sx, sy));
                    break;
                default:
                    scale = Math.min(sx, sy);
                    break;
            }
            baseMatrix.setScale(scale, scale);
            float w = dw * scale;
            float h = dh * scale;
            if (scaleType == ImageView.ScaleType.FIT_END && !alignStart()) {
                baseMatrix.postTranslate(vw - w, vh - h);
            } else if (!alignStart()) {
                baseMatrix.postTranslate((vw - w) / 2, (vh - h) / 2);
            }
        }
        baseMatrix.postTranslate(imageView.getPaddingLeft(), imageView.getPaddingTop());
    }

    /** Keeps a zoomed picture within its edges, then shows it. */
    private void applyMatrix() {
        Drawable d = imageView.getDrawable();
        if (d != null) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float left = imageView.getPaddingLeft();
            float top = imageView.getPaddingTop();
            float dx = edgeShift(rect.left - left, rect.right - left, viewWidth());
            float dy = edgeShift(rect.top - top, rect.bottom - top, viewHeight());
            suppMatrix.postTranslate(dx, dy);
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    private float edgeShift(float start, float end, float size) {
        float length = end - start;
        if (length <= size) {
            if (alignStart()) {
                return -start;
            }
            return scaleType == ImageView.ScaleType.FIT_END ? size - end : (size - length) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                // a zoomed picture keeps the drag for itself; otherwise a pager may take it
                parent.requestDisallowInterceptTouchEvent(getScale() > 1.01f);
            }
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
