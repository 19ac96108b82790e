/*
 * Shows the about screen, which has one button that opens a web page whose address comes from a
 * string resource. The fragment asks the host not to show the sync and settings bar buttons, so
 * its two bar handlers do nothing. Each start reports a screen view through EasyTracker, and each
 * resume sends a separate about event through GoogleAnalyticsEngine.
 */
package ar.com.seldato.pelmerix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ar.com.seldato.pelmerix.analytics.GoogleAnalyticsEngine;

import com.google.analytics.tracking.android.EasyTracker;

public class AboutFragment extends Fragment implements CustomTitleBarFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View aboutView = null;
        if(container == null){
            //Currently in a layout without a container, so no reason to create our view.
            return null;
        }
        
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        aboutView  = inflater.inflate(R.layout.about, container, false);
        
        Button btnPigmalion = (Button) aboutView.findViewById(R.id.btn_pigmalion);
        
        btnPigmalion.setOnClickListener(openBrowserListener(getResources().getString(R.string.pigmalionweb)));
        
        return aboutView;
    }
    
    /**
     * The url is captured once when the listener is built, but it is parsed into a Uri only when
     * the button is clicked.
     */
    private View.OnClickListener openBrowserListener(final String url){
        return new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Uri uriUrl = Uri.parse(url);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                // The view intent goes through the hosting activity, so any app that handles the
                // Uri can open it.
                getActivity().startActivity(launchBrowser);
            }
        };
    }
        
    @Override
    public boolean displayBarButtons(){
        // Returning false hides the bar buttons, so onSyncClick and onConfigClick are never needed
        // here.
        return false;
    }
    
    @Override
    public void onSyncClick(){}
    
    @Override
    public void onConfigClick(){}
    
    @Override
    public void onStart() {
    	super.onStart();
    	// The tracker is given the current activity as its context before the view is sent.
    	EasyTracker.getInstance().setContext(getActivity());
    	EasyTracker.getTracker().sendView("About Screen");
	}
    
    @Override
	public void onResume() {
	    super.onResume();
	    Log.d("AboutFragment","onResume");
	    GoogleAnalyticsEngine analytics = GoogleAnalyticsEngine.getAnalyticsEngine(getActivity());
	    analytics.sendAboutViewEvent();
	}
}
