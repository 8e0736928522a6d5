package com.app.jitya.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view for case photos. In zoom mode (setZooming) it can be pinch-zoomed and panned; in
 * mark mode (setZoomEnable(false, bitmap, view)) finger strokes are drawn in the brush colour
 * into the given mutable bitmap, and drawText stamps text onto it. Both modes work through the
 * view's OnTouchListener, so setOnTouchListener(null) leaves the image still.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    /** Zoom relative to the fitted image: 1 is the whole image fitted in the view. */
    private float saveScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private final PointF last = new PointF();
    private boolean dragging = false;

    private Canvas drawCanvas;
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeWidth(5f * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, saveScale * factor));
                factor = newScale / saveScale;
                saveScale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /** Pinch-zoom and pan mode. */
    public void setZooming() {
        setOnTouchListener(zoomListener);
    }

    /**
     * enable true is zoom mode. enable false is mark mode: strokes are drawn into bitmap (which
     * must be mutable) and the given view is redrawn.
     */
    public void setZoomEnable(boolean enable, Bitmap bitmap, TouchImageView view) {
        if (enable) {
            setZooming();
        } else {
            useBitmap(bitmap);
            view.setOnTouchListener(drawListener);
        }
    }

    /** Back to the whole image fitted in the view. */
    public void resetZoom() {
        fitImage();
    }

    public void setBrushColor(int color) {
        brushPaint.setColor(color);
    }

    /**
     * Draws text into the marked bitmap. x and y are the top-left of the text in the coordinates
     * of this view's parent (where the floating text box was dragged to).
     */
    public void drawText(String text, float x, float y, Paint paint) {
        if (drawCanvas == null) {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                return;
            }
            Bitmap copy = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(copy);
            drawable.setBounds(0, 0, copy.getWidth(), copy.getHeight());
            drawable.draw(c);
            useBitmap(copy);
            super.setImageBitmap(copy);
        }
        drawCanvas.save();
        drawCanvas.concat(viewToBitmap());
        drawCanvas.drawText(text, x - getLeft(), y - getTop() - paint.ascent(), paint);
        drawCanvas.restore();
        invalidate();
    }

    /** Drops every mark: bitmap becomes the clean image that later marks are drawn into. */
    public void clearCanvas(TouchImageView view, Bitmap bitmap) {
        path.reset();
        useBitmap(bitmap);
        view.setImageBitmap(bitmap);
        view.invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void useBitmap(Bitmap bitmap) {
        drawCanvas = bitmap != null && bitmap.isMutable() ? new Canvas(bitmap) : null;
    }

    /** Scales the image to fit the view and centres it. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int vw = getWidth(), vh = getHeight();
        saveScale = 1f;
        matrix.reset();
        if (drawable != null && vw > 0 && vh > 0 && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
            float scale = Math.min(vw / dw, vh / dh);
            matrix.setScale(scale, scale);
            matrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
        }
        setImageMatrix(matrix);
    }

    /** Stops panning the image past its edges; a side smaller than the view stays centred. */
    private void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        float[] v = new float[9];
        matrix.getValues(v);
        float w = drawable.getIntrinsicWidth() * v[Matrix.MSCALE_X];
        float h = drawable.getIntrinsicHeight() * v[Matrix.MSCALE_Y];
        float dx = limit(v[Matrix.MTRANS_X], getWidth(), w);
        float dy = limit(v[Matrix.MTRANS_Y], getHeight(), h);
        matrix.postTranslate(dx, dy);
    }

    private float limit(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2f - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        if (trans < viewSize - contentSize) {
            return viewSize - contentSize - trans;
        }
        return 0;
    }

    private Matrix viewToBitmap() {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        return inverse;
    }

    private final OnTouchListener zoomListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    last.set(event.getX(), event.getY());
                    dragging = true;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging && !scaleDetector.isInProgress()) {
                        matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                        keepInside();
                        setImageMatrix(matrix);
                    }
                    last.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    break;
            }
            return true;
        }
    };

    private final OnTouchListener drawListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (drawCanvas == null) {
                return false;
            }
            float x = event.getX(), y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    path.reset();
                    path.moveTo(x, y);
                    // A tap without moving still leaves a dot.
                    path.lineTo(x + 0.1f, y + 0.1f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(x, y);
                    break;
                default:
                    return true;
            }
            // The stroke is recorded in view coordinates and drawn through the inverse image
            // matrix, so it lands where the finger is whatever the zoom.
            drawCanvas.save();
            drawCanvas.concat(viewToBitmap());
            drawCanvas.drawPath(path, brushPaint);
            drawCanvas.restore();
            path.reset();
            path.moveTo(x, y);
            v.invalidate();
            return true;
        }
    };
}
