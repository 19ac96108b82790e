/*
 * executeTask records the path and starts the task. doInBackground decodes the file and stores it
 * in ImageCache. onPostExecute runs on the main thread and shows the result only if the view's
 * path tag still equals the recorded path.
 */
package ar.com.seldato.pelmerix.util;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ar.com.seldato.pelmerix.R;

/**
 * Loads an image file off the main thread into ImageCache and shows it as the view's background,
 * unless the view has been given another path (its tag under R.id.thumbScroller) meanwhile.
 */
public class DrawableWorkerTask extends AsyncTask<String, Void, Drawable> {

	private ImageView imageView;
	private ProgressBar progressBar;
	private String path;

	/**
	 * The progress bar, when given, is hidden once the image is loaded.
	 */
	public DrawableWorkerTask(ImageView imageView, ProgressBar progressBar) {
		this.imageView = imageView;
		this.progressBar = progressBar;
	}

	/**
	 * Throws RejectedExecutionException when the executor takes no more tasks.
	 */
	public void executeTask(String path) {
		// Kept for the comparison in onPostExecute. An AsyncTask runs only once, so each load
		// needs a new task.
		this.path = path;
		execute(path);
	}

	@Override
	protected Drawable doInBackground(String... paths) {
		Drawable drawable = DrawableUtils.getDiskDrawable(imageView.getContext(), paths[0]);
		// Cached even when the view no longer wants it, so a later refresh finds it.
		ImageCache.getInstance().putDrawable(paths[0], drawable);
		return drawable;
	}

	@Override
	protected void onPostExecute(Drawable drawable) {
		// When the tags differ, the progress bar is left to the view's newer load.
		if (path.equals(imageView.getTag(R.id.thumbScroller))) {
			imageView.setBackgroundDrawable(drawable);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}
}
