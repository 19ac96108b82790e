/*
 * Lays out a grid of drawables as one LayerDrawable, one layer per cell in row-major order, scaled
 * by a factor, with insets placing each layer in its cell. A cell can itself be a
 * TiledLayerDrawable, which is how finer tiles stand in for a coarse one. layerIndexes links a row
 * and column to a layer id for getDrawable, replaceDrawable and getTilesIntersectingArea. The
 * constructor sets the bounds so that LayerDrawable gives each layer bounds for the intersection
 * tests.
 */
package ar.com.seldato.pelmerix.images;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;

import ar.com.seldato.pelmerix.R;
import ar.com.seldato.pelmerix.util.GeneralUtils;
import ar.com.seldato.pelmerix.util.MatrixDrawableUtils;
import ar.com.seldato.pelmerix.util.PixelDPUtil;

public class TiledLayerDrawable extends LayerDrawable {

	/**
	 * Layer index and id per cell, equal to row*columns+col.
	 */
	private int[][] layerIndexes;
	private float scale = 1.0f;
	private int tldWidth;
	private int tldHeight;
	private Context mContext;
		
	public TiledLayerDrawable(Drawable[][] layers, Context context) {
		this(layers, 1.0f, context);
	}
	
	
	public TiledLayerDrawable(Drawable[][] matrix, float scaleFactor, Context context) {
		// matrixToArray is static because it runs inside the super call, before any field is set.
		super(matrixToArray(matrix, scaleFactor));

		// Must be set before the getInternalWidth and getInternalHeight calls below, which read
		// mContext.
		mContext = context;
		
		int width;
		int height;

		layerIndexes = new int[matrix.length][matrix[0].length];
		scale = scaleFactor;

		int layerId = 0;
		// Sizes come from the first and last cells, so both must be non-null: total width is
		// (columns-1) times the first cell's width plus the last cell's width, which allows a
		// narrower last column.
		int generalWidth = getInternalWidth(matrix[0][0]);
		int generalHeight = getInternalHeight(matrix[0][0]);
		int tWidth = (int) PixelDPUtil
				.convertPixelsToDp((matrix[0].length - 1) * generalWidth
						+ getInternalWidth(matrix[matrix.length - 1][matrix[0].length - 1]),
						context);
		int tHeight = (int) PixelDPUtil
				.convertPixelsToDp((matrix.length - 1) * generalHeight
						+ getInternalHeight(matrix[matrix.length - 1][matrix[0].length - 1]),
						context);

		tWidth = (int) (tWidth * scaleFactor);
		tHeight = (int) (tHeight * scaleFactor);

		generalHeight = (int) (generalHeight * scaleFactor);
		generalWidth = (int) (generalWidth * scaleFactor);

		for (int row = 0; row < matrix.length; row++) {
			for (int col = 0; col < matrix[0].length; col++) {

				layerIndexes[row][col] = layerId;
				// An id equal to the index lets setDrawableByLayerId in replaceDrawable find the
				// layer.
				setId(layerId, layerId);

				width = getInternalWidth(matrix[row][col]);
				height = getInternalHeight(matrix[row][col]);

				width = (int) (width * scaleFactor);
				height = (int) (height * scaleFactor);

				// Left and top offset the cell by whole scaled first-cell sizes; right and bottom
				// take the rest of the total, so the cell keeps its own scaled width and height.
				int lLeft = (int) PixelDPUtil.convertPixelsToDp(generalWidth
						* col, context);
				int lTop = (int) PixelDPUtil.convertPixelsToDp(generalHeight
						* row, context);
				int lRight = (int) PixelDPUtil
						.convertPixelsToDp(tWidth - lLeft - width, context);
				int lBottom = (int) PixelDPUtil
						.convertPixelsToDp(tHeight - lTop - height, context);

				Log.d("TiledLayerDrawable", "Processing row/col: " + row + " / "
						+ col);
				Log.d("TiledLayerDrawable", "LayerInset(L-T-R-B) : " + lLeft
						+ "," + lTop + "," + lRight + "," + lBottom);

				// Inset adjustments on non-tablet devices for quarter and half scale
				if (!context.getResources().getBoolean(R.bool.isTablet)) {
					if (scaleFactor == 0.25) {
						if (col == 3) {
							lRight -= 3;
						}
						if (row == 3) {
							lBottom -= 3;
						}
					}

					if (scaleFactor == 0.5) {
						lRight -= 1;
						lBottom -= 1;
					}
				}

				setLayerInset(layerId, lLeft, lTop, lRight, lBottom);
				layerId++;
			}
		}

		// Keep the size for getIntrinsicWidth and getIntrinsicHeight
		tldHeight = tHeight;
		tldWidth = tWidth;
		// setBounds makes LayerDrawable apply the insets, so every layer has bounds as soon as
		// construction ends.
		setBounds(0, 0, tldWidth, tldHeight);
	}
	

	public float getScale() {
		return scale;
	}


	public void setScale(float scale) {
		this.scale = scale;
	}


	public Drawable getDrawable(int row, int col) {
		return super.getDrawable(layerIndexes[row][col]);
	}
	
	public void replaceDrawable(int row, int col, Drawable dr) {
		// The new drawable takes the old layer's bounds, so it shows in the same place before any
		// later bounds change.
		Rect bounds = super.getDrawable(layerIndexes[row][col]).getBounds();
		dr.setBounds(bounds);
		super.setDrawableByLayerId(layerIndexes[row][col], dr);
		invalidateSelf();
	}
	
	public void replaceDrawable(int row, int col, Drawable dr, Rect bounds) {
		dr.setBounds(bounds);
		super.setDrawableByLayerId(layerIndexes[row][col], dr);
		invalidateSelf();
	}

	public static Drawable[][] getDrawablePageFromDisk(Context context, String documentName, int page,
			int scale, int startRow, int startCol, int endRow, int endCol) {

		// The path is the document name, a slash and a page segment that GeneralUtils.right makes
		// from "000" followed by the page number.
		String path = documentName + "/" + GeneralUtils.right("000" + page, 3);
		
		return MatrixDrawableUtils.getDrawableMatrixFromDisk(context, path, scale,
				startRow, startCol, endRow, endCol);
	
	}


	public Rect getTileSize() {
		Drawable dr = getDrawable(0);
		int width = getInternalWidth(dr);
		int height = getInternalHeight(dr);

		// The size of layer 0 times the current scale.
		width = (int) (width * scale);
		height = (int) (height * scale);

		return new Rect(0, 0, width, height);
	}


	@Override
	public void setBounds(Rect bounds) {
		Log.d("TLD", "Setting bounds");
		super.setBounds(bounds);
	}
	
	public boolean[][] getTilesIntersectingArea(Rect visibleImageArea) {
		boolean[][] intersection = new boolean[layerIndexes.length][layerIndexes[0].length];
		
		for (int row = 0; row < layerIndexes.length; row++) {
			for (int col = 0; col < layerIndexes[0].length; col++) {
				
				// This getDrawable is LayerDrawable's index form, so the layer index is passed;
				// the bounds are those LayerDrawable derived from the insets.
				Rect bounds = getDrawable(layerIndexes[row][col]).getBounds();
				
				Log.d("Intersection", "BOUNDS: " + bounds.left + " " + bounds.top + " " + bounds.right + " " + bounds.bottom);	
				intersection[row][col] = Rect.intersects(bounds, visibleImageArea);				
			}
		}
		
		return intersection;
	}
	
	@Override
	public int getIntrinsicHeight() {
		return tldHeight;
	}

	@Override
	public int getIntrinsicWidth() {
		return tldWidth;
	}
	
	private int getInternalWidth(Drawable dr) {
		// ColorDrawables and nested TiledLayerDrawables are measured by their bounds, other
		// drawables by intrinsic size; the value then goes through PixelDPUtil.convertPixelsToDp.
		return (int) PixelDPUtil.convertPixelsToDp((dr instanceof TiledLayerDrawable || dr instanceof ColorDrawable)? dr.getBounds().width() : dr.getIntrinsicWidth(), mContext);
	}

	private int getInternalHeight(Drawable dr) {
		return (int) PixelDPUtil.convertPixelsToDp((dr instanceof TiledLayerDrawable || dr instanceof ColorDrawable) ? dr.getBounds().height() : dr.getIntrinsicHeight(), mContext);
	}
	
	public static Drawable[] matrixToArray(Drawable[][] matrix, float scaleFactor) {

		// Row-major, so an index is row*columns+col, matching layerIndexes; null cells become
		// black ColorDrawables so that each cell still has a layer.
		Drawable[] drawables = new Drawable[matrix.length * matrix[0].length];
		
		int row = 0;
		for (int r = 0; r < matrix.length; r++) {
			for (int c = 0; c < matrix[0].length; c++) {
				if ( matrix[r][c] != null ) {
					Log.d("ISNULL", "IS NOT NULL! " + r + " - " + c);
					drawables[row++] = matrix[r][c];
				} else {
					Log.d("ISNULL", "IS NULL! " + r + " - " + c);
					drawables[row++] = new ColorDrawable(Color.BLACK);
				}
			}
		}

		return drawables;
	}
}
