/*
 * Feeds the issue viewer's pager one page per item in portrait and one two-page spread per item in
 * landscape, using placeholder or black drawables for pages the cache has not downloaded. The
 * orientation is read from the context on every call, so getCount, instantiateItem and
 * getPagePosition all switch layout together; after a configuration change the pager must be given
 * the adapter again. setPrimaryItem keeps the shown view for isContentZoomed, and finishUpdate
 * resets the zoom of the view at the position recorded by startUpdate.
 */
package ar.com.seldato.pelmerix.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import ar.com.seldato.pelmerix.R;
import ar.com.seldato.pelmerix.data.CacheManager;
import ar.com.seldato.pelmerix.images.LayeredTouchImageView;
import ar.com.seldato.pelmerix.images.TiledLayerDrawable;
import ar.com.seldato.pelmerix.images.TwoPageImageView;
import ar.com.seldato.pelmerix.model.AvailableProduct;

public class MagazineAdapter extends PagerAdapter {

	private int startPage;
	private int endPage;
	private CacheManager cache;
	private AvailableProduct issue;
	private String path;
	private Drawable notDownloadedDrawable;
	private Context context;
	private OnClickListener onPageClickListener;
	/**
	 * Only set here, so landscape always starts with a cover spread at position 0.
	 */
	private boolean firstPageIsCover = true;
	public boolean wasPortrait;
	private int lastPositionShown;
	private LayeredTouchImageView currentItem;

	public MagazineAdapter(Context context,AvailableProduct issue,OnClickListener pageClickListener) {
		this.context = context;
		this.issue = issue;
		// Pages run from 1 to the issue's page count.
		this.startPage = 1;
		this.endPage = issue.getPages();
		this.cache = CacheManager.getInstance(context);
		this.notDownloadedDrawable = context.getResources().getDrawable(R.drawable.page_downloading);
		this.onPageClickListener = pageClickListener;
		
	}
	/**
	 * Builds an adapter over a page range and a path with no issue object; the path is passed to
	 * each TwoPageImageView.
	 */
	public MagazineAdapter(Context context,String path,int startPage,int endPage,OnClickListener pageClickListener) {
		this.context=context;
		this.path=path;
		this.startPage=startPage;
		this.endPage=endPage;
		this.cache=CacheManager.getInstance(context);		
		this.notDownloadedDrawable = context.getResources().getDrawable(R.drawable.page_downloading);
		this.onPageClickListener = pageClickListener;
	}
	@Override
	public int getCount() {
		// For pages 1..10, portrait gives 10 items. Landscape with the cover first gives 10/2 + 1 = 6,
		// the last spread holding page 10; without it, (10 - 1)/2 + 1 = 5.
		return this.isPortrait()?(this.endPage - this.startPage)+1:((this.endPage - this.startPage + (this.firstPageIsCover?1:0))/2)+1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayeredTouchImageView img =null;
		if(this.isPortrait()) {
			// Portrait position p shows page startPage + p; the downloading drawable stands in
			// until that page is cached.
			int page = this.startPage+position;
			Log.d(MagazineAdapter.class.getName(),"[LAND]Start/pos: "+this.startPage+"/"+position);
			img = new LayeredTouchImageView(context);			
			Log.d(MagazineAdapter.class.getName(), "[LAND]Page: "+page);
			if(this.cache.pageWasDownloaded(this.issue, page)) {
				this.cache.setPathForLayeredImageView(this.issue, page, img);
				img.setImageDrawable(getSinglePage(page));
			}	
			else {		
				img.setImageDrawable(this.notDownloadedDrawable);
			}
		}
		else {			
			Log.d("POSITION","LAND: "+ position);
			// Landscape position L starts at startPage + 2L, one lower with the cover first: with
			// startPage 1, position 0 gives pages 0 and 1 and position 2 gives pages 4 and 5.
			int page = this.startPage+(position*2);
			Log.d(MagazineAdapter.class.getName(),"[LAND]Start/pos: "+this.startPage+"/"+position);
			if(firstPageIsCover)
				page--;
			Log.d(MagazineAdapter.class.getName(), "[LAND]Page: "+page);
			int page2 = page+1;
			TiledLayerDrawable td = getSinglePage(page);			
			TiledLayerDrawable td2 = getSinglePage(page2); 		
			TwoPageImageView twopaged = new TwoPageImageView(context,this.path,page,page2,td,td2);
			// The view gets the cache path when either half is downloaded; the two half drawables
			// already come from getSinglePage.
			if(this.cache.pageWasDownloaded(this.issue, page) ||this.cache.pageWasDownloaded(this.issue, page2)) {
				this.cache.setPathForLayeredTwoImageView(this.issue, page, twopaged);
			}
			img = twopaged;
		}
		img.setMaxZoom(5.0f);
		LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		img.setLayoutParams(params);
		img.setOnClickListener(this.onPageClickListener);
		((ViewPager) container).addView(img, 0);
	    return img;
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Remembered so isContentZoomed checks the view now shown.
		this.currentItem = (LayeredTouchImageView)object;
	}
	
	
	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
		// Records the current position before the pager changes its items; finishUpdate uses it as
		// a child index.
		this.lastPositionShown = ((ViewPager)container).getCurrentItem();
	}
		
	private boolean isPhone() {
		return !this.context.getResources().getBoolean(R.bool.isTablet);
	}

	@Override
	public void finishUpdate(ViewGroup container) {		
		// Resets the zoom of the child at the recorded index, if such a child exists.
		LayeredTouchImageView page = (LayeredTouchImageView)((ViewPager)container).getChildAt(this.lastPositionShown);
		if(page!=null) {
			page.resetScale();
		}		
	}
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View)view);
	}
	
	public boolean isContentZoomed() {
		return (this.currentItem != null && this.currentItem.getScale()>1); 
	}	
	
	private TiledLayerDrawable getSinglePage(int page) {				
		TiledLayerDrawable drawable1;
		// A page not yet in the cache is drawn as a single black tile, so a spread keeps both
		// halves.
		if(!this.cache.pageWasDownloaded(this.issue, page)) {

			Drawable[][] res = new Drawable[1][1];
			res[0][0] = new ColorDrawable(Color.BLACK);
			drawable1 = new TiledLayerDrawable(res,this.context);
		}
		else
			drawable1 = this.cache.getTiledDrawableForPage(this.issue, page,250);	
		return drawable1; 		
	}
	private boolean isPortrait() {
		return this.context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT;
	}
	public int getPagePosition(int pageNumber) {
		// The inverse of instantiateItem when startPage is 1: in portrait page n is position n -
		// 1; in landscape with the cover first page n is position n/2, so pages 6 and 7 both give
		// 3.
		return this.isPortrait()?pageNumber-1:(this.firstPageIsCover?(pageNumber/2):((pageNumber-1)/2));
	}
	
}
