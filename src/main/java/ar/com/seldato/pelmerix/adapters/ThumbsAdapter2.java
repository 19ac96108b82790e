/*
 * Turns an issue into inflated rows with two thumbnail images and labels, one row per even page
 * and the page after it. getView sets the labels; loadThumb takes each image from ImageCache when
 * it is there, otherwise loads it in a background DrawableWorkerTask. When that task is rejected,
 * the image is decoded on the calling thread instead. Images of pages not yet downloaded stay
 * blank.
 */
package ar.com.seldato.pelmerix.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ThumbsAdapter2 extends BaseAdapter  {

	private PDFCacheManager cacheMgr;
	private AvailableProduct issue;

	private int lastViewRequested;

	private OnClickListener thumbListener;

	public ThumbsAdapter2(Context context,AvailableProduct issue,OnClickListener listener) {
		this.issue = issue;
		this.cacheMgr =PDFCacheManager.getInstance(context);
		this.thumbListener = listener;
	}

    public int getCount() {
        return (issue.getPages()/2)+1;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
    	this.lastViewRequested=position;
        // Position p covers pages 2p and 2p + 1, so position 3 shows pages 6 and 7.
        int pageNum = position*2;
        View thumbView;
        if(convertView == null) {
        	LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        	thumbView = inflater.inflate(R.layout.thumbscroller_item_view2,parent,false);
        }
        else {
        	thumbView=convertView;
        }
		ImageView imgThumbLeft = (ImageView)thumbView.findViewById(R.id.imgThumbLeft);
		ImageView imgThumbRight = (ImageView)thumbView.findViewById(R.id.imgThumbRight);
		TextView txtPageLeft = (TextView)thumbView.findViewById(R.id.txtPageLeft);
        TextView txtPageRight = (TextView)thumbView.findViewById(R.id.txtPageRight);
        // The first row shows only "Tapa" on its right; the row whose even page equals the page
        // count shows only "Contratapa" on its left, which happens only for an even page count.
        if(pageNum==0) {	        
	        txtPageRight.setText("Tapa");
	        txtPageLeft.setText("");
	    }
	    else if(pageNum==issue.getPages()) { 
	    	txtPageLeft.setText("Contratapa");
	    	txtPageRight.setText("");
	    }
	    else {        	
	        txtPageLeft.setText(String.valueOf(pageNum));
	        txtPageRight.setText(String.valueOf(pageNum+1));
	    }
		loadThumbs(imgThumbLeft,imgThumbRight,pageNum);
		return thumbView;	
    }
	private void loadThumbs(ImageView imgThumbLeft,ImageView imgThumbRight, int pageNum) {
		loadThumb(imgThumbLeft,pageNum);
		loadThumb(imgThumbRight,pageNum+1);
	}		
	private void loadThumb(ImageView imgThumb, int pageNum) {
		// Cleared first so a recycled image does not keep an earlier page's thumbnail while the
		// new one loads or stays missing.
		imgThumb.setBackgroundDrawable(null);
		// The plain tag holds the page for the click listener, and the path goes under the
		// R.id.thumbScroller key.
		imgThumb.setTag(pageNum);
		if(this.cacheMgr.pageWasDownloaded(this.issue, pageNum)) {
			String path = this.cacheMgr.getThumbPath(this.issue, pageNum);
			imgThumb.setTag(R.id.thumbScroller, path);
			Drawable d = ImageCache.getInstance().getDrawable(path);
			if(d!=null) {
				imgThumb.setBackgroundDrawable(d);
			}
			else {		
				try {
					DrawableWorkerTask dTask = new DrawableWorkerTask(imgThumb,null);
					dTask.executeTask(path);
				}
				catch(RejectedExecutionException e) {
					// When the worker task is rejected, the thumbnail is decoded here,
					// synchronously.
					d = Drawable.createFromPath(path);
					imgThumb.setBackgroundDrawable(d);
				}
			}
			
			
		}
		
	
		
		// Set on every image, whether its page is downloaded or not.
		imgThumb.setOnClickListener(this.thumbListener);
	}	

	public int getLastViewRequested() {
		return lastViewRequested;
	}


}
