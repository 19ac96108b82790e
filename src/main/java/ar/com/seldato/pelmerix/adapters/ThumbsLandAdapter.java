/*
 * Builds the landscape thumbnail strip for one issue, with one cell per page, labelled with the
 * page number or a cover name and showing that page's thumbnail. The ListView-style host calls
 * getView, which reuses or inflates the cell, sets its label and hands the ImageView to loadThumb.
 * loadThumb shows a thumbnail only for pages the PDFCacheManager reports as downloaded: first from
 * the shared ImageCache, otherwise by starting a DrawableWorkerTask, and it decodes the file
 * directly if that task is rejected.
 */
package ar.com.seldato.pelmerix.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.seldato.pelmerix.R;
import ar.com.seldato.pelmerix.data.PDFCacheManager;
import ar.com.seldato.pelmerix.model.AvailableProduct;
import ar.com.seldato.pelmerix.util.DrawableWorkerTask;
import ar.com.seldato.pelmerix.util.ImageCache;

import java.util.concurrent.RejectedExecutionException;

public class ThumbsLandAdapter extends BaseAdapter {
	
	private AvailableProduct issue;
	private PDFCacheManager cacheMgr;
	private View.OnClickListener thumbListener;

	public ThumbsLandAdapter(Context context, AvailableProduct issue, View.OnClickListener listener) {
		this.issue = issue;
		this.cacheMgr = PDFCacheManager.getInstance(context);
		this.thumbListener = listener;
	}

	@Override
	public int getCount() {
		// One row per page, so the position range 0 to getPages() - 1 maps to page numbers 1 to
		// getPages().
		return issue.getPages();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions are 0-based and pages 1-based: position 0 is page 1.
		int pageNum = position + 1;
		
		View thumbView;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());			
			
			thumbView = inflater.inflate(R.layout.thumbscroller_item_view_land, parent, false);
		} else {
			thumbView = convertView;
		}
		
		ImageView imgThumb = (ImageView) thumbView.findViewById(R.id.imgThumb);
		TextView txtPage = (TextView) thumbView.findViewById(R.id.txtPage);
		

		// The first-page test comes first, so a one-page issue is labelled "Tapa". For a 20-page
		// issue, position 0 shows "Tapa", position 19 shows "Contratapa" and position 4 shows "5".
		if(pageNum == 1) {
			txtPage.setText("Tapa");
		} else if (pageNum == issue.getPages() ) {
			txtPage.setText("Contratapa");
		}else {
			txtPage.setText(String.valueOf(pageNum));
		}
		
		loadThumb(imgThumb, pageNum);
		
		return thumbView;
	}

	private void loadThumb(ImageView imgThumb, int pageNum) {
		// Recycled views keep their old background, so it is cleared first. Otherwise a page that
		// is not downloaded, or one still loading, would show the previous page's thumbnail.
		imgThumb.setBackgroundDrawable(null);
		
		// The page number is stored on the view for every bind. The thumbnail path is added under
		// a separate key only when the page file exists.
		imgThumb.setTag(pageNum);
		if(cacheMgr.pageWasDownloaded(issue, pageNum)) {
			String path = cacheMgr.getThumbPath(issue, pageNum);
			imgThumb.setTag(R.id.thumbScroller ,path);
			Drawable d = ImageCache.getInstance().getDrawable(path);
			if (d != null) {
				imgThumb.setBackgroundDrawable(d);
			} else {
				DrawableWorkerTask dTask;
				try {
					// If the executor refuses the task, the catch below decodes the file on the
					// current thread and sets the drawable at once.
					dTask = new DrawableWorkerTask(imgThumb, null);
					dTask.executeTask(path);
				} catch (RejectedExecutionException e) {
					d = Drawable.createFromPath(path);
					imgThumb.setBackgroundDrawable(d);
				}
			}
		}
		imgThumb.setOnClickListener(thumbListener);
	}
	
}
