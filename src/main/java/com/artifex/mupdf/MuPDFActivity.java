/*
 * A RetainHolder survives rotation and carries the MuPDFDir that draws pages and the time the
 * issue was opened. showPage draws the requested page through it, or a placeholder while that
 * page's file is still missing. PDFCacheManager downloads the missing pages and calls back as each
 * one arrives. The callbacks refresh the thumbnails, redraw the current page and record the
 * download status on the issue.
 */
package com.artifex.mupdf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import ar.com.seldato.pelmerix.R;
import ar.com.seldato.pelmerix.RetainHolder;
import ar.com.seldato.pelmerix.adapters.ThumbsAdapter2;
import ar.com.seldato.pelmerix.adapters.ThumbsLandAdapter;
import ar.com.seldato.pelmerix.analytics.GoogleAnalyticsEngine;
import ar.com.seldato.pelmerix.data.CacheManager;
import ar.com.seldato.pelmerix.data.PDFCacheManager;
import ar.com.seldato.pelmerix.data.SyncManager;
import ar.com.seldato.pelmerix.model.AvailableProduct;
import ar.com.seldato.pelmerix.util.AlertDialogUtil;
import ar.com.seldato.pelmerix.util.GeneralUtils;

/**
 * Reader of a PDF issue, one PDF file per page in the issue's folder. It shows a page at a time
 * with a slider and thumbnails, and downloads the pages still missing. Each opening counts as a
 * read, and the time spent is reported on close.
 */
public class MuPDFActivity extends Activity implements CacheManager.DownloaderObserver {

	private RetainHolder holder;
	private AvailableProduct issue;
	private PDFCacheManager cache;
	private ImageView pageView;
	private TextView pageNumber;
	private SeekBar pageSlider;
	private BaseAdapter thumbsAdapter;
	private int currentPage;
	private boolean downloadingUpdated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewissuepdf);
		// The issue is looked up by the ID in the EXTRA_ITEMID extra.
		issue = SyncManager.getInstance(this).getAvailableProduct(getIntent().getStringExtra("EXTRA_ITEMID"));
		cache = PDFCacheManager.getInstance(getApplicationContext());

		// Kept across rotation; a new one means the issue has just been opened.
		holder = (RetainHolder) getLastNonConfigurationInstance();
		// A holder is created only on first creation, so rotation neither counts another read nor
		// resets the opening time.
		if (holder == null) {
			holder = new RetainHolder();
			holder.core = new MuPDFDir(cache.getPathForIssue(issue));
			// In seconds, like the close time in onDestroy.
			holder.issueOpenedSecs = System.currentTimeMillis() / 1000;
			countRead();
		}

		pageView = (ImageView) findViewById(R.id.pdfviewctrl);
		pageNumber = (TextView) findViewById(R.id.pageNumber);
		pageSlider = (SeekBar) findViewById(R.id.pageSlider);
		// The slider is 0-based: 10 pages give a maximum of 9, and progress 4 shows page 5.
		pageSlider.setMax(issue.getPages() - 1);
		pageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user moves are handled, because showPage sets the progress itself.
				if (fromUser) {
					showPage(progress + 1);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		View.OnClickListener thumbListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Thumbnail views carry their page number as an Integer tag.
				showPage(((Integer) v.getTag()).intValue());
			}
		};
		// The coreLandscape resource chooses between the landscape and portrait thumbnail
		// adapters.
		if (getResources().getBoolean(R.bool.coreLandscape)) {
			thumbsAdapter = new ThumbsLandAdapter(this, issue, thumbListener);
		} else {
			thumbsAdapter = new ThumbsAdapter2(this, issue, thumbListener);
		}
		((ListView) findViewById(R.id.thumbScroller)).setAdapter(thumbsAdapter);

		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		showPage(1);
		// Downloads only when the issue is not complete and a network is available; otherwise
		// missing pages keep the placeholder.
		if (!cache.issueWasDownloaded(issue) && GeneralUtils.isNetworkAvailable(this)) {
			cache.downloadIssue(issue, this);
		}
	}

	/**
	 * Pages run from 1; the left slot of the cover spread (page 0) shows the cover.
	 */
	private void showPage(int page) {
		// Out-of-range requests are clamped: 0 shows page 1, and 15 of 10 shows page 10.
		currentPage = Math.max(1, Math.min(page, issue.getPages()));
		// null means the page's file is not there yet. itemFinished redraws the page once it
		// arrives.
		Bitmap bitmap = holder.core.drawPage(currentPage);
		if (bitmap != null) {
			pageView.setImageBitmap(bitmap);
		} else {
			pageView.setImageResource(R.drawable.page_downloading);
		}
		pageNumber.setText(currentPage + " / " + issue.getPages());
		pageSlider.setProgress(currentPage - 1);
	}

	private void countRead() {
		SharedPreferences preferences = getSharedPreferences("Pelmerix", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Running total of openings, stored under "read_times".
		editor.putInt("read_times", preferences.getInt("read_times", 0) + 1);
		editor.commit();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The holder returned here is what onCreate gets back after a configuration change.
		return holder;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, rotation included. The next onCreate starts the download again
		// while the issue is incomplete.
		cache.cancelDownload();
		cache.release();
		// isFinishing separates a real close from a rotation, so reading time is reported once per
		// opening.
		if (isFinishing()) {
			GoogleAnalyticsEngine analytics = GoogleAnalyticsEngine.getAnalyticsEngine(this);
			// An issue opened at second 1000 and closed at 1300 reports 300.
			analytics.addIssueTimeEvent(issue.getProductID(), System.currentTimeMillis() / 1000 - holder.issueOpenedSecs);
			analytics.sendPendingEvents();
		}
	}

	@Override
	public void itemFinished(int page) {
		// Status 1 is set on the first page finished here; downloadFinishedSuccessfully sets 2.
		if (!downloadingUpdated) {
			downloadingUpdated = true;
			issue.setDownloadStatus(1, this);
		}
		thumbsAdapter.notifyDataSetChanged();
		// Redrawn only when the finished page is the one on screen.
		if (page == currentPage) {
			showPage(page);
		}
	}

	@Override
	public void downloadFinishedSuccessfully() {
		issue.setDownloadStatus(2, this);
	}

	@Override
	public void downloadFinishedWithMessage(String message) {
		// Shows the same generic alert as somethingFailed.
		somethingFailed();
	}

	@Override
	public void somethingFailed() {
		AlertDialogUtil.buildAlertWithOK(this, "Algunas páginas fallaron", "Lo sentimos, algunas páginas han fallado al descargar. Verifique su conexión.", "Ok").show();
	}
}
