/*
 * Shows one magazine issue in a swipeable pager with a thumbnail strip of page pairs that can be
 * hidden, and starts the issue's download when it is missing and a network is up. onCreate builds
 * the thumbnail strip, the MagazineAdapter and the pager, then moves to the position kept in
 * preferences. As the download observer, the activity refreshes a page's thumbnail when that page
 * finishes and reloads the pager if the page is on screen. lastPage is a pager position: a page in
 * portrait and a two-page spread in landscape. Every saved value is therefore stored with its
 * orientation and converted by processNewOrientation when the two differ.
 */
package ar.com.seldato.pelmerix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import ar.com.seldato.pelmerix.adapters.MagazineAdapter;
import ar.com.seldato.pelmerix.data.CacheManager;
import ar.com.seldato.pelmerix.data.SyncManager;
import ar.com.seldato.pelmerix.model.AvailableProduct;
import ar.com.seldato.pelmerix.ui.MagazinePager;
import ar.com.seldato.pelmerix.util.AlertDialogUtil;
import ar.com.seldato.pelmerix.util.GeneralUtils;

public class ViewIssueActivity extends Activity implements CacheManager.DownloaderObserver {

	public final static String EXTRA_ITEMID ="EXTRA_ITEMID";
	public final static String TAG = "ViewIssueActivity";
	private MagazineAdapter adapter;
	private MagazinePager pager;
	private AvailableProduct issue;
	private CacheManager cache;
	private ViewGroup thumbScroller;
	private OnClickListener thumbListener;
	private HorizontalScrollView horizontal; 
	/**
	 * Lets itemFinished mark the issue as partly downloaded only once, on the first finished page.
	 */
	private boolean downloadingUpdated = false;
	/**
	 * A pager position, not a page number: in portrait position p shows page p+1, in landscape it
	 * is a spread; the page change listener keeps it current.
	 */
	private int lastPage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewissue);
		this.pager = (MagazinePager) this.findViewById(R.id.viewPager);
		this.thumbScroller = (ViewGroup) this.findViewById(R.id.thumbScroller);	
		this.horizontal = (HorizontalScrollView)this.findViewById(R.id.horizontal);	
		
		String issueItemId = getIntent().getStringExtra(EXTRA_ITEMID);
		this.issue =   SyncManager.getInstance(this).getAvailableProduct(issueItemId);
		this.cache=CacheManager.getInstance(this);	
		// The download starts only when both the issue flag and the cache say the issue is not
		// downloaded and a network is available; otherwise the pages already cached are shown.
		if(!issue.isDownloaded()&& !this.cache.issueWasDownloaded(issue) && GeneralUtils.isNetworkAvailable(this)) {
			Log.d(ViewIssueActivity.class.getName(), "DOWNLOAD!");
			this.cache.downloadIssue(issue, this);
		}
		
		this.thumbListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The tag holds the even page number set in updateThumb.
				int page = ((Integer)v.getTag()).intValue();
				scrollTo(page);			
			}			
		};		
		// One thumbnail per even page from 0 up to the page count, each covering pages n and n+1:
		// 10 pages give 6 items (0, 2, ... 10); 9 pages give 5, none of them reaching the page
		// count.
		for(int pageNum=0;pageNum<=this.issue.getPages();pageNum+=2) {
			ThumbScrollerItemView thumbView = new ThumbScrollerItemView(this);
			updateThumb(pageNum, thumbView);
			this.thumbScroller.addView(thumbView);
		}	
		// Tapping a page toggles the thumbnail strip between visible and gone.
		this.adapter = new MagazineAdapter(this,this.issue,new OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.d(ViewIssueActivity.class.getName(), "ON CLICK!!!");
				if(horizontal.getVisibility() == View.VISIBLE)
					horizontal.setVisibility(View.GONE);
				else
					horizontal.setVisibility(View.VISIBLE);
			}			
		});
		
		this.pager.setAdapter(this.adapter);
		this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {
	
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {				
			}

			@Override
			public void onPageSelected(int position) {
				lastPage = position;				
			}}
		);	
				

        SharedPreferences prefs=getSharedPreferences("Issues", Context.MODE_PRIVATE);  
        // Read after the listener is set, so the stored position replaces whatever the listener
        // last recorded.
        this.lastPage = prefs.getInt(this.issue.getProductID()+"-Page", 0);
        // The stored value is a pager position in the orientation stored with it.
        showLastPage(prefs.getInt(this.issue.getProductID()+"-Orientation", Configuration.ORIENTATION_PORTRAIT));

	}
	
	protected void updateThumb(int pageNum, ThumbScrollerItemView thumbView) {
		// The first item labels its right half "Tapa" and leaves its left empty; the item whose
		// even page equals the page count labels its left "Contratapa" and leaves its right empty.
		thumbView.setPageRightText(pageNum==0?"Tapa":String.valueOf(pageNum+1));
		thumbView.setPageLeftText(pageNum==this.issue.getPages()?"Contratapa":String.valueOf(pageNum));
		thumbView.setPageNumLeft(pageNum);
		thumbView.setPageNumRight(pageNum+1);		
		// thumbListener reads this tag back to choose the page to scroll to.
		thumbView.setTag(pageNum);
		this.cache.pageWasDownloaded(this.issue, pageNum);
		this.cache.pageWasDownloaded(this.issue, pageNum+1);
		if(pageNum==0) {
			thumbView.setLeftIsEmpty();
		}
		else if(pageNum==this.issue.getPages()) {		
			thumbView.setRightIsEmpty();
		}
		thumbView.setLeftClickListener(this.thumbListener);
		thumbView.setRightClickListener(this.thumbListener);
		thumbView.refreshFields();	
		
	}
	private void scrollTo(int page) {
		// The adapter's pages start at 1, so a tap on page 0 goes to page 1; in portrait
		// getPagePosition(0) would give -1.
		if(page==0)
			page++;            
		int position = this.adapter.getPagePosition(page);
		this.pager.setCurrentItem(position);		
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the issue download started in onCreate when the activity is destroyed.
		this.cache.cancelDownload();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saves the current pager position per issue, keyed by product ID, with its orientation.
		updateIntPreference(this.issue.getProductID()+"-Page", this.lastPage);
		updateIntPreference(this.issue.getProductID()+"-Orientation", this.getResources().getConfiguration().orientation);
	    
	}
	@Override
	public void itemFinished(int pageNumber) {
		if(!downloadingUpdated) {
			downloadingUpdated  = true;
			// Status 1 is set at most once per activity instance; downloadFinishedSuccessfully
			// later sets 2.
			this.issue.setDownloadStatus(1,this);
		}
		Log.d(MagazineAdapter.class.getName(), "Page "+pageNumber+ " finished downloading");
		//Update the thumb
		int pageNum;
		// Rounds the page down to even to find its thumbnail: page 7 gives 6, which is child 3 of
		// the strip.
		if(pageNumber%2==0) {
			pageNum = pageNumber;
		}
		else {
			pageNum = pageNumber-1;
		}
		ThumbScrollerItemView thumb = (ThumbScrollerItemView) this.thumbScroller.getChildAt(pageNum/2);
		// The bound check skips pages beyond the last thumbnail's even page.
		if(thumb!=null && pageNum<=this.issue.getPages())
			updateThumb(pageNum, thumb);
		//Refresh the pager if the finished page is currently shown.
		int position = adapter.getPagePosition(pageNumber);
		
		int current = this.pager.getCurrentItem();		
		// Setting the adapter again makes the pager rebuild its views, so a page that showed a
		// placeholder now shows its image; the position read beforehand is then restored.
		if(current==position || (current+1==position)) {
			Log.d(MagazineAdapter.class.getName(), "Refreshing "+pageNumber);
			this.pager.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			pager.setCurrentItem(current);				
		}
	}
	@Override
	public void downloadFinishedSuccessfully() {
		// Marks the issue as fully downloaded (status 2).
		this.issue.setDownloadStatus(2,this);
	}
	@Override
	public void downloadFinishedWithMessage(String message) {
		// Shows the same fixed failure alert as somethingFailed.
		AlertDialog ad = AlertDialogUtil.buildAlertWithOK(ViewIssueActivity.this, "Algunas páginas fallaron", "Lo sentimos, algunas páginas han fallado al descargar. Verifique su conexión.", "Ok");
		ad.show();
	}
	@Override
	public void somethingFailed() {
		AlertDialog ad = AlertDialogUtil.buildAlertWithOK(ViewIssueActivity.this, "Algunas páginas fallaron", "Lo sentimos, algunas páginas han fallado al descargar. Verifique su conexión.", "Ok");
		ad.show();		
	} 
	@Override
	protected void onStart() {
		super.onStart();    
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	private void updateIntPreference(String name,int value) {
        // All keys share the private "Issues" preferences file; commit writes synchronously before
        // returning.
        SharedPreferences prefs=getSharedPreferences("Issues", Context.MODE_PRIVATE);        
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(name, value);
        e.commit(); 		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves a pager position with the orientation it belongs to.
		outState.putInt("lastpage", this.pager.getCurrentItem());
		outState.putInt("orientation", this.getResources().getConfiguration().orientation);
		Log.d("ORIENTATION","PAGE sAVED: "+ this.pager.getCurrentItem());
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate has moved to the preference position, so this saved position takes
		// over.
		this.lastPage = savedInstanceState.getInt("lastpage");
		showLastPage(savedInstanceState.getInt("orientation"));
		Log.d("ORIENTATION","PAGE RESTORED: "+ this.lastPage);
	}
	/**
	 * Shows lastPage, a pager position saved in savedOrientation, converting it when the
	 * orientation now in effect is another one.
	 */
	private void showLastPage(int savedOrientation) {
		int orientation = this.getResources().getConfiguration().orientation;
		// Only a different saved orientation needs conversion; processNewOrientation then moves
		// the pager itself.
		if(savedOrientation != orientation)
			processNewOrientation(orientation);
		else
			this.pager.setCurrentItem(lastPage);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    processNewOrientation(newConfig.orientation);
	}
	protected void processNewOrientation(int newOrientation) {	    	   
	    // The adapter reads the orientation on every call, so notifying it and setting it again
	    // makes the pager take the new item count and page layout.
	    this.adapter.notifyDataSetChanged();	    	   
	    this.pager.setAdapter(this.adapter);
	    	   
	    Log.d("ORIENTATION","PAGE: "+ this.lastPage);
	    // Portrait to landscape: positions above 1 are rounded up to even and halved. Position 5
	    // (page 6) becomes 6, then 3, the spread of pages 6 and 7; position 4 (page 5) becomes 2,
	    // the spread of pages 4 and 5; positions 0 and 1 stay as they are.
	    if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
		    if(this.lastPage>1) {
		    	if((this.lastPage%2)!=0)
		    		lastPage++;
		    	lastPage=lastPage/2;
		    } 
	    }
	    else if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
	    	if(this.lastPage>1)
	    		lastPage=(this.lastPage*2)-1;	    	
	    }
	    Log.d("ORIENTATION","NEWPAGE: "+ this.lastPage);
	    this.pager.setCurrentItem(lastPage);
	    
	}
}
