/*
 * Collects two names, checks them and starts ResultActivity with them as the extras name1 and
 * name2. A banner ad loads at creation and an interstitial is preloaded. Pressing back shows that
 * interstitial if it has finished loading and finishes the activity when the ad closes; otherwise
 * it finishes at once.
 */
package com.torbedex.lovecalculator2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class NamesActivity extends Activity {
	Activity self = null; 
	/**
	 * promote is set true on creation and resume, and false just before the Go button or the back
	 * key leaves the screen.
	 */
	boolean promote = true;
	private InterstitialAd mInterstitialAd;
	
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		promote = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.names);
		
		
		adView = (AdView)this.findViewById(R.id.ad_view);
		// The banner stays hidden until onAdLoaded makes it visible.
		adView.setAdListener(new AdListener() {
			
			@Override
			public void onAdLeftApplication() {
				// User left the app to click the ad
			}
			
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);			
			}
		});	
	    
	  
	    adView.loadAd(generateAdRequest());

	    loadInterstitial();
		
		final EditText loversName = (EditText) findViewById(R.id.loversName);
		
		   // When the second name field loses focus, the soft keyboard is hidden using the Go
		   // button's window token.
		   loversName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			    
			    @Override
			    public void onFocusChange(View v, boolean hasFocus) {
			        if (!hasFocus)
			        {
			            InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			            imm.hideSoftInputFromWindow(findViewById(R.id.btnGo).getApplicationWindowToken(), 0);
			        }
			    }
			}); 
		
		Button btn = (Button) findViewById(R.id.btnGo);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText yourName = (EditText) findViewById(R.id.yourName);
				EditText loversName = (EditText) findViewById(R.id.loversName);
				// Each name needs at least two characters after trimming, so a name like " a " is
				// rejected.
				if (yourName.getText().toString().trim().length() < 2 || loversName.getText().toString().trim().length() < 2) {
					Toast.makeText(self, R.string.enter_names_error, Toast.LENGTH_SHORT).show();
					return;
				}
				// Names equal apart from case, such as Anna and ANNA, are rejected.
				if(yourName.getText().toString().toLowerCase().equals(loversName.getText().toString().toLowerCase())){
					Toast.makeText(self, R.string.enter_different_names_error, Toast.LENGTH_LONG).show();
					return;
				}
				
				promote = false;
				// The names are passed untrimmed; ResultActivity trims them itself.
				Intent intent = new Intent(self, ResultActivity.class);
				intent.putExtra("name1", yourName.getText().toString());
				intent.putExtra("name2", loversName.getText().toString());
				self.startActivity(intent);

			}
		});
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		promote = true;
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first back event is routed to onBackPressed; auto-repeats with a nonzero repeat
	    // count skip it.
	    if (keyCode == KeyEvent.KEYCODE_BACK
	            && event.getRepeatCount() == 0) {
	    	promote = false;
	        onBackPressed();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds the request used by both the banner and the interstitial, attaching the last known
	 * location, which may be null.
	 */
	private AdRequest generateAdRequest() {
        // The emulator and the listed devices receive test ads
        return new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("42CDE4941192B9FADBBA573F6C6B0FD2")
                .addTestDevice("B4C748CF654386EADF6E5C531609AD5C")
                .addTestDevice("CF73111CD66A6EEBC826DC332D070107")
                .setLocation(getLastKnownLocation())
                .build();
	}
	
	/**
	 * Returns false at once if the interstitial has not finished loading, without waiting for it.
	 * With finishOnClose set, closing the ad finishes the activity.
	 */
	public boolean displayInterstitial(final boolean finishOnClose) {
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					if(finishOnClose)
						finish();
				}
			});
			
			mInterstitialAd.show();
			return true;
		} else { 
			return false;
		}
	}
	
	public void loadInterstitial() {
		// Each call replaces the current interstitial with a new one and starts loading it.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		
		mInterstitialAd.loadAd(generateAdRequest());
		
	}
	
	public void goBack() {
		// Try to display the interstitial and if it hasn't been loaded yet, we will
		// exit the activity clicking "back" or "close ad" on ad
		if(!displayInterstitial(true))
			finish();
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	/**
	 * Walks the enabled providers from last to first and returns the first non-null fix, or null
	 * when none has one.
	 */
	public Location getLastKnownLocation() {
	    LocationManager lm = (LocationManager)getSystemService(LOCATION_SERVICE);
	    List<String> providers = lm.getProviders(true);
	    Location l = null;

	    for (int i=providers.size()-1; i>=0; i--) {
	            l = lm.getLastKnownLocation(providers.get(i));
	            if (l != null) break;
	    }

	    return l;
	}
	
	/**
	 * True when a package of this name is installed, false when the lookup throws
	 * NameNotFoundException.
	 */
	public boolean applicationExists(String uri) {
		try {
			this.getPackageManager().getApplicationInfo(uri, 0 );
		} 
		catch( PackageManager.NameNotFoundException e ) { 
			return false; 
		}
		return true;
	}
}
