/*
 * Decodes image files into BitmapDrawables, either one file at a time or every matching file of a
 * folder.
 */
package ar.com.seldato.pelmerix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images saved on disk as BitmapDrawables, the type ImageCache sizes.
 */
public class DrawableUtils {

	/**
	 * Returns null when the file is missing or is not an image.
	 */
	public static Drawable getDiskDrawable(Context context, String path) {
		if (!new File(path).exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Same as getDiskDrawable; thumbnails get no separate scaling.
	 */
	public static Drawable getDiskThumb(Context context, String path) {
		return getDiskDrawable(context, path);
	}

	/**
	 * The files of dir whose names match regex, keyed by name without ".jpg".
	 */
	public static Map<String, Drawable> getDiskDrawables(Context context, String dir, String regex) {
		Map<String, Drawable> drawables = new HashMap<String, Drawable>();
		// list returns null when dir is not a readable folder, which leaves the map empty.
		String[] names = new File(dir).list();
		if (names != null) {
			for (String name : names) {
				if (name.matches(regex)) {
					// "3.jpg" becomes key "3". A file that does not decode is stored with a null
					// value.
					drawables.put(name.replace(".jpg", ""), getDiskDrawable(context, dir + "/" + name));
				}
			}
		}
		return drawables;
	}
}
