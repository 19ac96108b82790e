/*
 * Reloads the tiles of a TiledLayerDrawable at a detail level set by the zoom each time a pan
 * ends. getVisibleArea turns the MTRANS and MSCALE entries of m and the screen size into a
 * rectangle in image units. updateTiles asks the drawable which cells meet that rectangle, and
 * replaceDrawableForTiles swaps every cell for a nested TiledLayerDrawable read from disk under
 * pathForImage. Nothing happens when the view's drawable is not a TiledLayerDrawable.
 */
package ar.com.seldato.pelmerix.images;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import ar.com.seldato.pelmerix.util.MatrixDrawableUtils;

public class LayeredTouchImageView extends TouchImageView {

	/**
	 * Read by every tile replacement, so a new value takes effect at the next pan end.
	 */
	private String pathForImage = "";
	
	public String getPathForImage() {
		return pathForImage;
	}

	public void setPathForImage(String pathForImages) {
		this.pathForImage = pathForImages;
	}

	public LayeredTouchImageView(Context context) {
		super(context);
	}

	public LayeredTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPanEnded() {
		super.onPanEnded();
		Log.d("LayeredTouchImageView", "On Pan Ended");
		updateTiles();
	}
	
	/**
	 * Compute visible area and update the image
	 */
	private void updateTiles() {
 
		float realScale = m[Matrix.MSCALE_X];
		Rect visibleImageArea = getVisibleArea();
		Log.d("LayeredTouchImageView", String.format("Visible Area is: %d, %d, %d, %d", visibleImageArea.left, visibleImageArea.top, visibleImageArea.right,visibleImageArea.bottom) );
		
		if (getDrawable() instanceof TiledLayerDrawable) {
			TiledLayerDrawable tiled = (TiledLayerDrawable) getDrawable();
			// One flag per cell, true where the cell's bounds meet the visible rectangle.
			boolean[][] intersection = tiled.getTilesIntersectingArea(visibleImageArea);
			String rowPrint = "";
			for (int row = 0; row < intersection.length; row++) {
				rowPrint += "[";
				for (int col = 0; col < intersection[0].length; col++) {
					rowPrint += (intersection[row][col]? " 1" : " 0");
					if (intersection[row][col]) {
						Log.d("LayeredTouchImageView", "Visible tile: "
								+ row + " - " + col);
						// Detail level from zoom: below 1.5 one source tile per cell, from 1.5 up
						// to 2 a 2x2 block, from 2 up a 4x4 block; e.g. realScale 1.7 gives 2 and
						// 2.3 gives 4.
						int tileSize = 1;
						if (realScale >= 1.5 && realScale < 2.0f) {
							tileSize = 2;
						}
						if (realScale >= 2.0f) {
							tileSize = 4;
						}
						replaceDrawableForTiles(tiled, row, col, tileSize);
					} else {
						Log.d("LayeredTouchImageView", "NotVisible tile: "
								+ row + " - " + col);
						// Off-screen cells are reloaded too, at level 1, so a cell refined earlier
						// drops back to a single tile.
						replaceDrawableForTiles(tiled, row, col, 1);
					}
				}
				rowPrint += " ]\n";
			}
			Log.d("LayeredTouchImageView", "Intesection is:\n"+rowPrint);
		} else {
			return;
		}
	}

	/**
	 * Builds a tileSize x tileSize block for cell (row, col) from rows row*tileSize to
	 * row*tileSize+tileSize-1 and the matching columns, passing 250*tileSize as the scale
	 * argument; e.g. row 1, col 2, tileSize 2 reads rows 2-3, columns 4-5 at 500. The block is
	 * made at scale 1/tileSize, dividing its size by tileSize.
	 */
	protected void replaceDrawableForTiles(TiledLayerDrawable d, int row, int col, int tileSize) {
		Log.d("Replace", "Replacing tile: " + row + " - " + col + " with "+ tileSize + ", old: "+d.getScale());
		
		Drawable[][] drawables = MatrixDrawableUtils.getDrawableMatrixFromDisk(context, getPathForImage(), 1*250*tileSize, (row*tileSize), (col*tileSize), (row*tileSize)+(tileSize-1), (col*tileSize)+(tileSize-1));
		// A block past the page edge ends in nulls; trimming keeps the last cell non-null, which
		// the TiledLayerDrawable constructor reads to size itself.
		if ( drawables[drawables.length-1][drawables[0].length-1] == null ) {
			// Right trim the array
			drawables = rtrimMatrix(drawables);			
		}
		
		TiledLayerDrawable td = new TiledLayerDrawable(drawables, 1f/tileSize, context);
		d.replaceDrawable(row, col, td);
	}
	
	/**
	 * Gets the visible area from a {@link TouchImageView}
	 *
	 * @return Rectangle with the visible area
	 */
	protected Rect getVisibleArea() {
		
		// Calculate the area of the image that is visible
		int vX = 0;
		int vY = 0;
		// Starts as the whole bitmap; an axis narrows only when its translation is zero or
		// negative.
		int vWidth = (int) bmWidth;
		int vHeight = (int) bmHeight;
		int vRight = vWidth;
		int vBottom = vHeight;
		
		// The whole display size is used, not the view's own size.
		Rect display = getDisplaySize();
		float realScale = m[Matrix.MSCALE_X];
		
		// E.g. MTRANS_X -600, scale 2, screen 1080 wide: vX 300, vRight 300+540=840, capped at
		// bmWidth.
		if (m[Matrix.MTRANS_X] <= 0) {
			vX = (int) (-m[Matrix.MTRANS_X] / realScale);
			vRight = vX + (int) (display.width() / realScale);
			vRight = (vRight > vWidth)? vWidth : vRight;
		}
		if (m[Matrix.MTRANS_Y] <= 0) {
			vY = (int) (-m[Matrix.MTRANS_Y] / realScale);
			vBottom = vY + (int) (display.height() / realScale);
			vBottom = (vBottom > vHeight)? vHeight : vBottom;
		}

		final Rect visibleImageArea = new Rect(vX, vY, vRight, vBottom);
		
		Log.d("Intersection", "VISIBLE AREA: " + vX + ", " + vY + ", " + vRight + ", " + vBottom);
		
		return visibleImageArea;
	}
	
	/**
	 * Cuts the matrix down to the row and column of its last non-null cell in row order, keeping
	 * the top-left block, so that the result ends in a non-null cell as TiledLayerDrawable needs.
	 * A page's tiles fill a top-left rectangle, whose largest row and column this is. An all-null
	 * matrix gives 1x1.
	 */
	public static Drawable[][] rtrimMatrix(Drawable[][] original) {		
		
		if ( original[original.length-1][original[0].length-1] != null ) {
			// No need to right trim
			return original;
		}
		
		int maxRow = 0;
		int maxCol = 0;
		// E.g. a 3x3 with non-null cells only in rows 0-1, columns 0-1 gives maxRow 1, maxCol 1
		// and a 2x2 result.
		for (int r = 0; r<original.length; r++) {
			for (int c = 0; c<original[0].length; c++) {
				maxRow = (original[r][c] != null)? r : maxRow;
				maxCol = (original[r][c] != null)? c : maxCol; 
			}
		}
		
		Drawable[][] newMatrix = new Drawable[maxRow + 1][maxCol + 1];
		
		for (int r = 0; r<newMatrix.length; r++) {
			// Copies the first maxCol+1 references of each kept row into the new matrix.
			System.arraycopy(original[r], 0, newMatrix[r], 0, maxCol + 1);
		}		
		
		return newMatrix;
	}
	
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2) 
	private Rect getDisplaySize() {
	    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    Point size = new Point();
	    // Display.getSize is used from API 13 on; older releases use the deprecated getWidth and
	    // getHeight.
	    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
	        display.getSize(size);
	    } else {
	        size.x = display.getWidth();
	        size.y = display.getHeight();
	    }
	    return new Rect(0, 0, size.x, size.y);
	}
}
