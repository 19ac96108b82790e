package com.flurry.android;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

final class t extends RelativeLayout {
	
    // Parent Flurry ad manager
    private be adManager;
    
    // Screen context
    private Context context;
    
    // Ad space data
    private String adSpaceName;
    private ViewGroup parentView;
    private int state;
    private boolean active;
    private FlurryAdSize adSize;

    /**
     * Initialize data structures for the given ad space.
     * 
     * This method does not fetch an ad. 
     * 
     * @param adManager
     * @param context
     * @param adSpaceName
     * @param parentView
     * @param adSize
     */
	t(be adManager, Context context, String adSpaceName, ViewGroup parentView, FlurryAdSize adSize) {
		
		super(context);
		
		// Parent ad manager
		this.adManager = adManager;
        
		// Save the context for future use
        this.context = context;
        
        // Cache the ad space name 
        this.adSpaceName = adSpaceName;
        this.parentView = parentView;
        
        // Initialize state
        state = 0;
        active = false;
        
        // Store ad size
        this.adSize = adSize;
	}
    
	/**
	 * Fetches an ad for this space and shows it inline or starts the fullscreen activity. The
	 * parent's current width and height are read here, so before the parent is laid out they are
	 * 0.
	 */
	final ar_2 a(long timeout) {
		
		boolean adDisplayed = true;
		boolean adLaunched = false;
		
		// Fetch ad for this ad space
		q ad = this.adManager.a(
				     context, 
				     adSpaceName,
				     y.a(context, parentView.getWidth()), 
				     y.a(context, parentView.getHeight()), 
				     false,
				     adSize,
				     timeout);
		
		if (ad.a() != null && ad.a().c().size() > 0) {
			ad.a().c().get(0).f().toString();
		}
    	
    	// Shown inline only when the result has a view and d() is true; otherwise nothing is added
    	// here.
    	if (ad.b() != null && ad.d()) {
    		
    		// Remove any previous views
    		this.removeAllViews();

    		// Attach this ad space to its parent view group
    		if (this.getParent() == null) {
    			// Attached only when not yet parented, because Android rejects adding a view that
    			// already has a parent.
    			ad.b().a(parentView, this);
    		}
    		
    		// Add ad view to ad container
    		this.addView(ad.b(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    		
    		// Reset state
    		state = 0;
    		adDisplayed = true;
    	}
    	else {
    		
	    	// Perform logic to handle ad based on next action
    		if (ad.c()) {
    			// Launch activity
    			Intent intent = new Intent();
				intent.setClass(context, FlurryFullscreenTakeoverActivity.class);
				
				// Starting an activity missing from the manifest would throw, so it is checked
				// first and only logged on failure.
				if (y.a(context, intent)) {
					context.startActivity(intent);
				}
				else {
					bc.b("FlurryAgent", "Unable to launch FlurryFullscreenTakeoverActivity. Fix by declaring this Activity in your AndroidManifest.xml");
				}
				adDisplayed = false;
				// Reported as launched even when the start was skipped.
				adLaunched = true;
    		}
    		else {
    			adDisplayed = false;
    		}
    	}
    	
    	return new ar_2(adDisplayed, adLaunched);
	}

	final void a(int state) {
		this.state = state;
	}
	final int a() {
		return state;
	}
	
	final void a(boolean active) {
		this.active = active;
	}

	final boolean b() {
		return active;
	}

	final ViewGroup c() {
		return parentView;
	}
	
	final String d() {
		return adSpaceName;
	}
	
	final void a(int width, int height) {

        ViewGroup.LayoutParams params = getLayoutParams();
        // Relayout only on a real size change. getLayoutParams is null until this view has a
        // parent.
        if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            requestLayout();
        }
	}
	
	final o e() {
		
		o view = null;
		
		// Returns the first child as o, or null when there are no children or it is another type.
		if (getChildCount() < 1) {
	        return null;
		}
		
		try {
			View child = getChildAt(0);
			view = (o) child;
		}
		catch (ClassCastException ex) {
			view = null;
		}
		
		return view;
	}
}
