/*
 * Shows two page drawables side by side as the cells of a 1x2 TiledLayerDrawable. The inherited
 * pan handling still picks a detail level for each outer cell. This class's
 * replaceDrawableForTiles then steps into the page in that cell and refreshes the page's own
 * tiles, after pointing pathForImage at firstPagePath or secondPagePath.
 */
package ar.com.seldato.pelmerix.images;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class TwoPageImageView extends LayeredTouchImageView {

	private static final String TAG = "TwoPageImageView";
	private String firstPagePath = "";
	private String secondPagePath = "";
	
	public TwoPageImageView(Context context) {
		super(context);
	}

	public TwoPageImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Shows two pages side by side in a single tiled drawable.
	 * @param context
	 * @param path
	 * @param startPage
	 * @param endPage
	 * @param firstPage
	 * @param secondPage
	 */
	public TwoPageImageView(Context context, String path, int startPage, int endPage, TiledLayerDrawable firstPage, TiledLayerDrawable secondPage) {
		super(context);

		Drawable[][] mtx = new Drawable[1][2];

		mtx[0][0] = firstPage;
		mtx[0][1] = secondPage;

		// The copies are taken before the combined drawable is built; the second is moved right by
		// the first page's right edge, e.g. two pages 0-800 wide put the second at 800-1600.
		Rect firstPageBounds = new Rect(firstPage.getBounds());
		Rect secondPageBounds = new Rect(secondPage.getBounds());
		secondPageBounds.left = firstPageBounds.right;
		secondPageBounds.right = secondPageBounds.left + secondPageBounds.right;
		TiledLayerDrawable td = new TiledLayerDrawable(mtx, context);

		// Set after construction, because the combined drawable's setBounds reassigns its layers'
		// bounds from the insets.
		firstPage.setBounds(firstPageBounds);
		secondPage.setBounds(secondPageBounds);
		
		setImageDrawable(td);
	}


	@Override
	protected void replaceDrawableForTiles(TiledLayerDrawable d, int row, int col, int tileSize) {
		TiledLayerDrawable page = (TiledLayerDrawable) d.getDrawable(row, col);
		String path = (col == 0)? firstPagePath : secondPagePath;
		// Must come before the super calls, which load tiles from getPathForImage; the shared path
		// keeps this page's value afterwards.
		setPathForImage(path);

		Rect visibleImageArea = getVisibleArea();
		
		// check for intersections between the image area and the page regions
		boolean[][] innerIntersection = page.getTilesIntersectingArea(visibleImageArea);
		String rowPrint = "";
		for (int ir = 0; ir < innerIntersection.length; ir++) {
			rowPrint += "Inner for " + row + "," + col + " is: [";
			for (int ic = 0; ic < innerIntersection[0].length; ic++) {
				rowPrint += (innerIntersection[ir][ic]? " 1" : " 0");	
				
				// visible tiles get the requested tile size, the rest size 1
				if (innerIntersection[ir][ic]) {
					// Visible inner tiles take the level chosen for the outer cell, the others
					// drop to level 1.
					super.replaceDrawableForTiles(page, ir, ic, tileSize);
				} else {
					super.replaceDrawableForTiles(page, ir, ic, 1);
				}
			}
			rowPrint += " ]\n";
		}
		invalidate();
	}

	public String getFirstPagePath() {
		return firstPagePath;
	}

	public void setFirstPagePath(String firstPagePath) {
		this.firstPagePath = firstPagePath;
	}

	public String getSecondPagePath() {
		return secondPagePath;
	}

	public void setSecondPagePath(String secondPagePath) {
		this.secondPagePath = secondPagePath;
	}


	@Override
	public String getPathForImage() {
		return super.getPathForImage();
	}


}
