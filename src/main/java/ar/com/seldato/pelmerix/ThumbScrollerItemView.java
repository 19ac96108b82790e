/*
 * Displays one spread of the thumbnail strip from values kept by the setters. refreshFields treats
 * both pages the same way. It sets visibility and label and stores the page number and image path
 * as tags. It then takes the image from ImageCache or, on a miss, from a DrawableWorkerTask, which
 * uses the path tag to drop a result meant for an earlier path.
 */
package ar.com.seldato.pelmerix;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ar.com.seldato.pelmerix.util.DrawableWorkerTask;
import ar.com.seldato.pelmerix.util.ImageCache;

/**
 * One spread of the thumbnail strip: a left and a right page, each with its label. The setters
 * only record; refreshFields shows them. Each image's tag is its page number.
 */
public class ThumbScrollerItemView extends LinearLayout {

	private ImageView imgThumbLeft;
	private ImageView imgThumbRight;
	private TextView txtPageLeft;
	private TextView txtPageRight;
	private ProgressBar progressBarLeft;
	private ProgressBar progressBarRight;

	private String pageLeftText;
	private String pageRightText;
	private int pageNumLeft;
	private int pageNumRight;
	private String leftImagePath;
	private String rightImagePath;
	/**
	 * Set together by the three setters below, so at most one side is empty. They stay as they are
	 * until another of those setters is called.
	 */
	private boolean leftIsEmpty;
	private boolean rightIsEmpty;

	public ThumbScrollerItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.thumbscroller_item_layout, this);
		imgThumbLeft = (ImageView) findViewById(R.id.imgThumbLeft);
		imgThumbRight = (ImageView) findViewById(R.id.imgThumbRight);
		txtPageLeft = (TextView) findViewById(R.id.txtPageLeft);
		txtPageRight = (TextView) findViewById(R.id.txtPageRight);
		progressBarLeft = (ProgressBar) findViewById(R.id.progressBarLeft);
		progressBarRight = (ProgressBar) findViewById(R.id.progressBarRight);
	}

	public void setPageLeftText(String text) {
		pageLeftText = text;
	}

	public void setPageRightText(String text) {
		pageRightText = text;
	}

	public void setPageNumLeft(int page) {
		pageNumLeft = page;
	}

	public void setPageNumRight(int page) {
		pageNumRight = page;
	}

	/**
	 * null leaves the page without an image.
	 */
	public void setLeftImagePath(String path) {
		leftImagePath = path;
	}

	public void setRightImagePath(String path) {
		rightImagePath = path;
	}

	/**
	 * The cover spread: no left page.
	 */
	public void setLeftIsEmpty() {
		leftIsEmpty = true;
		rightIsEmpty = false;
	}

	/**
	 * The last spread: no right page.
	 */
	public void setRightIsEmpty() {
		rightIsEmpty = true;
		leftIsEmpty = false;
	}

	/**
	 * For a middle spread, where both pages show.
	 */
	public void setUpdateBothImages() {
		leftIsEmpty = false;
		rightIsEmpty = false;
	}

	public void clearLeftThumb() {
		// Refreshing never removes an old image when a page becomes empty or has no path, so these
		// clear it.
		imgThumbLeft.setBackgroundDrawable(null);
	}

	public void clearRightThumb() {
		imgThumbRight.setBackgroundDrawable(null);
	}

	public void setLeftClickListener(OnClickListener listener) {
		imgThumbLeft.setOnClickListener(listener);
	}

	public void setRightClickListener(OnClickListener listener) {
		imgThumbRight.setOnClickListener(listener);
	}

	public void refreshFields() {
		refreshPage(imgThumbLeft, txtPageLeft, progressBarLeft, leftIsEmpty, pageNumLeft, pageLeftText, leftImagePath);
		refreshPage(imgThumbRight, txtPageRight, progressBarRight, rightIsEmpty, pageNumRight, pageRightText, rightImagePath);
	}

	private void refreshPage(ImageView image, TextView label, ProgressBar progressBar, boolean empty, int page,
			String text, String path) {
		// INVISIBLE rather than GONE keeps the empty page's space, so the other page stays in its
		// place.
		image.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
		label.setText(empty ? "" : text);
		image.setTag(page);
		// DrawableWorkerTask compares this tag with its own path. When the view is reused for
		// another spread, a late image for the old path is therefore not shown.
		image.setTag(R.id.thumbScroller, path);
		// Hidden on every refresh and shown again only when a load starts.
		progressBar.setVisibility(View.GONE);
		// An empty page or a null path skips loading, and the image keeps whatever background it
		// had.
		if (empty || path == null) {
			return;
		}
		Drawable cached = ImageCache.getInstance().getDrawable(path);
		if (cached != null) {
			// A cache hit is applied at once, with no task.
			image.setBackgroundDrawable(cached);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			// The task hides the progress bar when its image arrives.
			new DrawableWorkerTask(image, progressBar).executeTask(path);
		}
	}
}
