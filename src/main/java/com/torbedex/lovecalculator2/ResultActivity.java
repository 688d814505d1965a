/*
 * Shows the two names and counts a percentage score up to a value derived from their letters. A
 * chain of timer tasks raises the shown number one step at a time and reveals a share hint when it
 * reaches the result. After that, tapping the score saves a screenshot and shares it. A rating
 * dialog either opens the store page or writes a feedback email. Banner and interstitial ads load
 * at creation, and an interstitial is tried two seconds later without closing the screen.
 */
package com.torbedex.lovecalculator2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ResultActivity extends Activity {
	/**
	 * num is the value currently shown on the score button; the timer tasks raise it from 0 to
	 * result.
	 */
	int num;
	Activity self;
	int result;
	String name1;
	String name2;
	Button button;
	/**
	 * Set true on creation and resume, and false before the rating dialog or sharing leaves the
	 * screen.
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
		setContentView(R.layout.result);
		
		adView = (AdView)this.findViewById(R.id.ad_view);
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
		
		Intent intent = getIntent();
		// The names arrive untrimmed. They are displayed as typed, then trimmed before scoring and
		// sharing.
		name1 = intent.getStringExtra("name1");
		name2 = intent.getStringExtra("name2");

		View v = findViewById(R.id.click_to_share);
		// The share hint stays hidden until the count-up reaches the result.
		v.setVisibility(View.INVISIBLE);
		TextView resultText = (TextView) findViewById(R.id.resultText);
		resultText.setText(name1 + "\n+\n" + name2 + "\n=");

		name1 = name1.trim();
		name2 = name2.trim();

		result = getResult(name1, name2);
		
		num = 0;
		increaseScore();

		final Button score = (Button) findViewById(R.id.score);
		score.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing is only possible once the count-up has finished
				if (result == num)
					share(
							"Love Calculator",
							name1
									+ " + "
									+ name2
									+ " = "
									+ getResult(name1, name2)
									+ "%\n\n<a href=\"https://market.android.com/details?id=com.example.lovecalculator\" target=\"_blank\">Download Love Calculator for Android</a>");

			}
		});
		
		Button btnGiveRating = (Button) findViewById(R.id.btnGiveRating);
		btnGiveRating.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Yes opens this package's store page. No composes a feedback email whose subject
				// holds the app name, version name, device model and Android release.
				AlertDialog.Builder builder = new AlertDialog.Builder(self);
				builder.setMessage(R.string.did_you_like)
				       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   promote = false;
					           Intent goToMarket = new Intent(Intent.ACTION_VIEW,
					        		   Uri.parse("market://details?id=" + self.getPackageName()));
					           startActivity(goToMarket);
				           }
				       })
				       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   promote = false;
				        	   PackageManager manager = self.getPackageManager();
				        	   PackageInfo info;
							try {
								info = manager.getPackageInfo( self.getPackageName(), 0);
								Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
								   emailIntent.setType("plain/text");
								   emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ "feedback@lovecalc.example"});
								   emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
										   getString(R.string.app_name) + " " + info.versionName
											+ " (" + Build.MODEL + "/Android " + Build.VERSION.RELEASE + ")");
								   emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
								   self.startActivity(emailIntent);
							} catch (PackageManager.NameNotFoundException e) {
								// If the package lookup fails, no email is started and only the
								// trace is printed.
								e.printStackTrace();
							}
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		// Two seconds after creation an interstitial is shown if one has loaded; closing it keeps
		// this screen open.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				displayInterstitial(false);
			}
		}, 2000);
		
	}

	/**
	 * Same request as NamesActivity builds, with a possibly null last known location.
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
	 * When finishOnClose is false, closing the ad loads a fresh interstitial, so a later back
	 * press can still show one.
	 */
	public boolean displayInterstitial(final boolean finishOnClose) {
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					if(finishOnClose)
						finish();
					else loadInterstitial();
				}
			});
			
			mInterstitialAd.show();
			return true;
		} else {
			return false;
		}
	}
	
	public void loadInterstitial() {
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

	// Counts the score up one percent at a time, slowing down as it nears the result
	public void increaseScore() {
		// Each step schedules a one-shot task on a new Timer. The task runs off the UI thread, so
		// the button text and hint visibility are changed through post.
		final Timer timer = new Timer();
		// The delay is (100 - (result - num)) * 2 ms. With result 91, the first step waits 18 ms
		// and the last, from 90 to 91, waits 198 ms.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				num++;
				Button b = (Button) findViewById(R.id.score);
				b.post(new Runnable() {

					@Override
					public void run() {

						Button b = (Button) findViewById(R.id.score);
						b.setText(num + "%");
					}
				});
				// result is at least 50 and num rises by one per step, so the chain stops exactly
				// at result and then shows the share hint.
				if (num < result) {
					increaseScore();
				}
				else {

					View shareView = findViewById(R.id.click_to_share);
					shareView.post(new Runnable() {
						public void run() {
							View b = findViewById(R.id.click_to_share);
							b.setVisibility(View.VISIBLE);
						}

					});

				}
			}
		}, (100 - (result - num)) * 2);
	}

	/**
	 * The background is set and the hint hidden before the drawing cache is built, so the JPEG
	 * shows the background without the hint. Both are restored afterwards.
	 */
	public void share(String subject, String text) {
		promote = false;
		RelativeLayout resultLayout = (RelativeLayout) findViewById(R.id.resultLayout);
		resultLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg));
		View shareView = findViewById(R.id.click_to_share);
		shareView.setVisibility(View.INVISIBLE);
		resultLayout.buildDrawingCache();
		Bitmap screenshot = resultLayout.getDrawingCache();
		String sd = Environment.getExternalStorageDirectory().toString();
		FileOutputStream fout = null;
		try {
			// Writes the screenshot as a JPEG at quality 90 to one fixed file on external storage,
			// overwritten on each share. A failed write is only printed, and the intent still
			// points at that file.
			fout = new FileOutputStream(sd + "/temp_lovecalculator.jpg");

			screenshot.compress(Bitmap.CompressFormat.JPEG, 90, fout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		resultLayout.setBackgroundDrawable(null);
		shareView.setVisibility(View.VISIBLE);
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("image/jpeg");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
		sharingIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.parse("file://" + sd + "/temp_lovecalculator.jpg"));
		startActivity(Intent.createChooser(sharingIntent, "Share"));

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

	// Compares the average letter offsets of both names; the result lies between 50 and 100
	private int getResult(String name1, String name2) {
		String name1b = name1.toUpperCase();
		String name2b = name2.toUpperCase();

		float am1 = 0;
		float am2 = 0;
		// min is the lowest uppercase character across both names, so each average below is an
		// offset from it.
		int min = name1b.charAt(0);
		for (int i = 0; i < name1b.length(); i++) {
			am1 += name1b.charAt(i);
			min = Math.min(min, name1b.charAt(i));
		}
		for (int i = 0; i < name2b.length(); i++) {
			am2 += name2b.charAt(i);
			min = Math.min(min, name2b.charAt(i));
		}

		am1 = (am1 - min * name1b.length()) / name1b.length();
		am2 = (am2 - min * name2b.length()) / name2b.length();




		// Example: ANNA sums to 286 over 4 characters and BOB to 211 over 3, with min A (65). That
		// gives 6.5 and about 5.33, a ratio of 0.82, and a result of 50 + 41 = 91. Equal averages
		// give 100.
		float val = Math.min(am1, am2) / Math.max(am1, am2);

		// If both averages are 0, as for AA and A, the ratio is NaN, the int cast yields 0 and the
		// result is 50.
		return 50 + (int) Math.floor(val * 50);
	}
	
	/**
	 * Returns the first non-null fix from the enabled providers, walked from last to first, or
	 * null.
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * True when a package of this name is installed.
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
