/*
 * Stand-in for the MuPDF renderer core over an issue folder of one PDF file per page (NNNN.pdf).
 * MuPDF's native renderer is not served and is not rebuilt: each page present is drawn as a plain
 * white placeholder bitmap with its number.
 */
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;

public class MuPDFDir {

	private static final int WIDTH = 600;
	private static final int HEIGHT = 800;

	private String dir;

	public MuPDFDir(String dir) {
		this.dir = dir;
	}

	/**
	 * null when the page's file is not there yet.
	 */
	public Bitmap drawPage(int page) {
		String name = String.valueOf(10000 + page).substring(1) + ".pdf";
		if (!new File(dir, name).exists()) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(48);
		new Canvas(bitmap).drawText(String.valueOf(page), WIDTH / 2, HEIGHT / 2, paint);
		return bitmap;
	}
}
