/*
 * Loads page tiles from storage into a grid indexed [row][column]. The first method reads an
 * inclusive range of rows and columns, with each file named zoom_column_row.jpg. The second lists
 * every file of one zoom level in a page's folder and sizes the grid from the largest row and
 * column found.
 */
package ar.com.seldato.pelmerix.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class MatrixDrawableUtils extends DrawableUtils {
	
	public static Drawable[][] getDrawableMatrixFromDisk(Context ctx, String dir,
			int zoom,int iniFil,int iniCol,int endFil,int endCol) {
		Drawable [][] results = null;
		
		// An inverted range returns null; equal start and end give a single row or column.
		if(iniFil > endFil || iniCol > endCol) {
			return null;
		}
		
		results = new Drawable[endFil-iniFil+1][endCol-iniCol+1];
		
		for(int i = 0; i <= (endFil-iniFil);i++) {
			for(int j = 0; j <= (endCol-iniCol);j++) {
				// Column comes before row in the name; for example, iniFil=2 and iniCol=5 at zoom
				// 3 make the [0][0] tile dir/3_5_2.jpg.
				String file = String.format("%s/%d_%d_%d.jpg",dir,zoom,iniCol+j,iniFil+i);
				Log.d(MatrixDrawableUtils.class.getName(), file);
				results[i][j] = getDiskDrawable(ctx, file);
			}
		}
		
		return results;
	}
	
	public static Drawable[][] getDrawableMatrixFromDisk(Context ctx, String docId, int PageNo, final int zoom) {
		Drawable [][] results = null;

		// all file names from the page
		String namesDirPath = docId + "/" + GeneralUtils.right("000" + PageNo, 3);

		// file name pattern like: "3_10_13.jpg"
		String namesPattern = zoom + "_.*\\.jpg";

		Map<String, Drawable> ms = new TreeMap<String, Drawable>(getDiskDrawables(ctx,namesDirPath,namesPattern));

		int maxCol = 0;
		int maxRow = 0;
		for (String filename : ms.keySet())
		{
			// The second part of each key is the column and the third is the row.
			String[] parts = filename.split("_");
			int col = Integer.parseInt(parts[1]);
			int row = Integer.parseInt(parts[2]);

			if(col > maxCol) {
				maxCol = col; 
			}

			if(row > maxRow) {
				maxRow = row;
			}
		}

		// The grid runs from zero up to the highest index seen. Tiles with no key stay null, and
		// an empty folder yields a 1x1 grid holding null.
		results = new Drawable[maxRow+1][maxCol+1];

		for(int i = 0; i <results.length;i++) {
			for(int j = 0; j < results[0].length;j++) {
				results[i][j] = ms.get(zoom+"_"+j+"_"+i);
			}
		}
		
		return results;
	}
}
