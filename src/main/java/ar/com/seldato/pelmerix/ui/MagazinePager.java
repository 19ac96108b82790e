package ar.com.seldato.pelmerix.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ar.com.seldato.pelmerix.adapters.MagazineAdapter;

/**
 * Pager of the pages. It does not page while the shown page is zoomed, so a drag moves
 * the page instead.
 */
public class MagazinePager extends ViewPager {

	public MagazinePager(Context context) {
		super(context);
	}

	public MagazinePager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isContentZoomed() {
		return getAdapter() instanceof MagazineAdapter && ((MagazineAdapter) getAdapter()).isContentZoomed();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return !isContentZoomed() && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !isContentZoomed() && super.onTouchEvent(event);
	}
}
