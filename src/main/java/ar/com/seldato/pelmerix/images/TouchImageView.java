/*
 * Displays an image through its own matrix. setImageDrawable and size changes reset the matrix to
 * fit and centre the image. The pinch listener scales around the fingers, and drags translate the
 * image while it is zoomed. Every change goes through applyMatrix, which centres an image smaller
 * than the view, removes gaps when it is larger, and copies the result into m. Subclasses react to
 * the end of a gesture through onPanEnded.
 */
package ar.com.seldato.pelmerix.images;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView zoomed by pinching and moved by dragging, both through its image matrix. A touch that
 * does not move is a click. At scale 1 the image fits the view.
 */
public class TouchImageView extends ImageView {

	protected Context context;
	protected Matrix matrix = new Matrix();
	/**
	 * The matrix values, kept up to date after each change.
	 */
	protected float[] m = new float[9];
	/**
	 * Intrinsic size of the drawable in pixels. While either is 0, resetScale leaves the matrix at
	 * identity.
	 */
	protected float bmWidth;
	protected float bmHeight;

	private float maxScale = 3f;
	/**
	 * Zoom relative to the fitted size, between 1 and maxScale.
	 */
	private float saveScale = 1f;
	private ScaleGestureDetector scaleDetector;
	private PointF last = new PointF();
	/**
	 * True once the current touch has scaled or panned. At ACTION_UP it decides between onPanEnded
	 * and a click.
	 */
	private boolean moved;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Kept between 1 and the maximum zoom.
				float factor = Math.max(1f / saveScale, Math.min(detector.getScaleFactor(), maxScale / saveScale));
				// For saveScale 2, maxScale 3 and a gesture factor of 2, the factor is clamped to
				// 1.5, so saveScale becomes 3. At scale 1 a shrinking factor is raised to 1. The
				// scaling is centred on the pinch's focus point.
				saveScale *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				moved = true;
				applyMatrix();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (drawable != null) {
			bmWidth = drawable.getIntrinsicWidth();
			bmHeight = drawable.getIntrinsicHeight();
		}
		resetScale();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetScale();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event first, so isInProgress below is current.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - last.x;
			float dy = event.getY() - last.y;
			// Drags pan only while zoomed and when no pinch is running. At scale 1 the image
			// already fits, so there is nothing to pan.
			if (!scaleDetector.isInProgress() && saveScale > 1f && (dx != 0 || dy != 0)) {
				matrix.postTranslate(dx, dy);
				moved = true;
				applyMatrix();
			}
			// Updated even when not panning, so the next pan starts from the finger's current
			// place without a jump.
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			if (moved) {
				onPanEnded();
			} else {
				performClick();
			}
			break;
		}
		// Every event is consumed, so the view receives the whole gesture.
		return true;
	}

	/**
	 * Called when a drag or pinch ends, with m holding the final matrix.
	 */
	protected void onPanEnded() {
	}

	public void setMaxZoom(float maxZoom) {
		// Read by onScale, so it takes effect from the next pinch.
		this.maxScale = maxZoom;
	}

	/**
	 * 1 when the image fits the view.
	 */
	public float getScale() {
		return saveScale;
	}

	/**
	 * Fits the image to the view and centres it.
	 */
	public void resetScale() {
		saveScale = 1f;
		matrix.reset();
		if (bmWidth > 0 && bmHeight > 0 && getWidth() > 0 && getHeight() > 0) {
			// For a 200×100 image in a 100×100 view, fitScale is 0.5. That gives a 100×50 image,
			// translated by (0, 25) to centre it.
			float fitScale = Math.min(getWidth() / bmWidth, getHeight() / bmHeight);
			matrix.setScale(fitScale, fitScale);
			matrix.postTranslate((getWidth() - bmWidth * fitScale) / 2, (getHeight() - bmHeight * fitScale) / 2);
		}
		applyMatrix();
	}

	/**
	 * Keeps the image from leaving a gap at an edge it covers.
	 */
	private void applyMatrix() {
		matrix.getValues(m);
		// The displayed size, with fit scale and zoom both included.
		float width = bmWidth * m[Matrix.MSCALE_X];
		float height = bmHeight * m[Matrix.MSCALE_Y];
		float dx = fix(m[Matrix.MTRANS_X], getWidth(), width);
		float dy = fix(m[Matrix.MTRANS_Y], getHeight(), height);
		// The correction is applied after the current transform. m is then read again so it holds
		// the corrected values.
		matrix.postTranslate(dx, dy);
		matrix.getValues(m);
		setImageMatrix(matrix);
	}

	private float fix(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			// A smaller image is centred: with view 100, content 60 and trans 10 the result is 10,
			// moving the image to 20.
			return (viewSize - contentSize) / 2 - trans;
		}
		if (trans > 0) {
			// A larger image whose left or top edge has moved inside the view is pulled back to 0.
			return -trans;
		}
		if (trans + contentSize < viewSize) {
			// When its far edge is inside the view, the image is pushed out to the view's edge:
			// with view 100, content 200 and trans -150 the result is 50, so trans becomes -100.
			return viewSize - contentSize - trans;
		}
		return 0;
	}
}
