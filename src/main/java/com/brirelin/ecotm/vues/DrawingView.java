/*
 * Signature pad in which touch strokes build a Path that is drawn live over an offscreen bitmap.
 * On ACTION_UP, each finished stroke is drawn into that bitmap. A new white bitmap is created
 * whenever the view gets a non-zero size, and isPainted tells whether it holds a stroke since
 * then. getmBitmap returns that same bitmap for the caller to save.
 */
package com.brirelin.ecotm.vues;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * Zone de signature : le doigt trace en noir sur un bitmap blanc, enregistré ensuite en JPEG.
 */
public class DrawingView extends View {

    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private boolean painted = false;

    public DrawingView(Context context) {
        this(context, "", 0);
    }

    /**
     * A pad for the signature of the given tour; index (0 or 1) tells the two pads of a
     * reception apart, the caller saves each under its own name.
     */
    public DrawingView(Context context, String numTourne, int index) {
        super(context);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke width is in pixels, so lines look thinner on denser screens.
        mPaint.setStrokeWidth(6);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            // A resize replaces the bitmap, so anything signed before is lost and painted goes
            // back to false.
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mCanvas.drawColor(Color.WHITE);
            painted = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        // The stroke in progress is drawn on top, because it reaches the bitmap only on ACTION_UP.
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                painted = true;
                break;
            case MotionEvent.ACTION_UP:
                // A tap without movement still adds a zero-length line here and sets painted.
                mPath.lineTo(x, y);
                painted = true;
                if (mCanvas != null) {
                    mCanvas.drawPath(mPath, mPaint);
                }
                mPath.reset();
                break;
            default:
                // Returning false for other actions leaves them unhandled by this view.
                return false;
        }
        invalidate();
        return true;
    }

    public boolean isPainted() {
        return painted && mBitmap != null;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }
}
