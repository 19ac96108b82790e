/*
 * Turns an issue into a list of ThumbScrollerItemView rows, each showing an even page and the page
 * after it, with thumbnails from the PDF cache for downloaded pages. getView fully rebinds
 * recycled views, and every call records its position in lastViewRequested, which
 * notifyPageChanged can also set.
 */
package ar.com.seldato.pelmerix.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ar.com.seldato.pelmerix.ThumbScrollerItemView;
import ar.com.seldato.pelmerix.data.PDFCacheManager;
import ar.com.seldato.pelmerix.model.AvailableProduct;

public class ThumbsAdapter extends BaseAdapter  {

	private Context mContext;
	private PDFCacheManager cacheMgr;
	private AvailableProduct issue;

	private int lastViewRequested;

	private OnClickListener thumbListener;

	public ThumbsAdapter(Context context,AvailableProduct issue,OnClickListener listener) {
		this.mContext = context;
		this.issue = issue;
		this.cacheMgr =PDFCacheManager.getInstance(mContext);
		this.thumbListener = listener;
	}

    public int getCount() {
        // One item per even page from 0 to the page count: 10 pages give 6 items, 9 pages give 5.
        return (issue.getPages()/2)+1;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Records the most recent position requested, which getLastViewRequested returns.
    	this.lastViewRequested=position;
    	Log.d("ImageCache-Adapter","getView: "+position);
        ThumbScrollerItemView thumbView = null;
        if(convertView == null) {
            thumbView = new ThumbScrollerItemView(mContext);
        }
        else
        {
        	thumbView = (ThumbScrollerItemView)convertView;
        	Log.d(ThumbsAdapter.class.getName(),"TagConvertView: "+thumbView.getTag());
        }
        // Position p covers pages 2p and 2p + 1; position 0 labels its right half "Tapa", and the
        // last item labels its left "Contratapa" only when the page count is even.
        int pageNum = position*2;
        thumbView.setPageRightText(pageNum==0?"Tapa":String.valueOf(pageNum+1));
        thumbView.setPageLeftText(pageNum==issue.getPages()?"Contratapa":String.valueOf(pageNum));
        thumbView.setPageNumLeft(pageNum);
        thumbView.setPageNumRight(pageNum+1);
        thumbView.setTag(pageNum);
        
        if(this.cacheMgr.pageWasDownloaded(this.issue, pageNum)) {
	        thumbView.setLeftImagePath(this.cacheMgr.getThumbPath(this.issue, pageNum));
        }
        else {
        	// Clearing the image and nulling its path keeps a recycled view from showing the
        	// thumbnail of the pages it held before.
        	thumbView.clearLeftThumb();
        	thumbView.setLeftImagePath(null);
        }
        if(this.cacheMgr.pageWasDownloaded(this.issue, pageNum+1)) {
        	thumbView.setRightImagePath(this.cacheMgr.getThumbPath(this.issue, pageNum+1));
        }
        else {
        	thumbView.clearRightThumb();
        	thumbView.setRightImagePath(null);
        }
        // The first and last items have one blank half; every other item updates both images.
        if(pageNum==0) {
			thumbView.setLeftIsEmpty();
		}
		else if(pageNum==this.issue.getPages()) {		
			thumbView.setRightIsEmpty();
		}
		else {
			thumbView.setUpdateBothImages();
		}
        thumbView.setLeftClickListener(this.thumbListener);
        thumbView.setRightClickListener(this.thumbListener);
        thumbView.refreshFields();
        
        return thumbView;
	
	
		
    }


	public void notifyPageChanged(int page) {
		// Only stores the value as the last requested position; nothing is redrawn.
		this.setLastViewRequested(page);
		
	}

	public int getLastViewRequested() {
		return lastViewRequested;
	}

	public void setLastViewRequested(int lastViewRequested) {
		this.lastViewRequested = lastViewRequested;
	}
	
}
