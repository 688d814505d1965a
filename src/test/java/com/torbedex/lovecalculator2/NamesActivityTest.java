/*
 * Robolectric tests that drive the names screen as a user would, all on the main thread with no
 * device. The launch intent is resolved to its activity, and the banner and interstitial are
 * checked across lifecycle steps. The submit helper types name pairs into the two fields and
 * clicks go. Validation is judged only by the latest toast text and by whether an activity start
 * was recorded. A good pair must reach ResultActivity carrying the names as typed.
 */
package com.torbedex.lovecalculator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NamesActivityTest {

	@Test
	public void launcherStartsNamesScreen() throws Exception {
		// Resolving the launcher intent, instead of naming NamesActivity, also checks that the
		// manifest points the launcher at this screen.
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create through resume and visible, so the views are laid out before their
		// heights are read.
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		assertTrue(activity instanceof NamesActivity);
		for (int id : new int[] { R.id.yourName, R.id.loversName, R.id.btnGo }) {
			View view = activity.findViewById(id);
			// A height above zero catches a field that is in the layout but collapsed.
			assertTrue(view.isShown() && view.getHeight() > 0);
		}
	}

	@Test
	public void bannerShowsOnceLoaded() {
		ActivityController<NamesActivity> controller = Robolectric.buildActivity(NamesActivity.class).create();
		// After create alone the banner is GONE, because its load callback is posted to the view
		// and only runs once the activity is visible.
		assertEquals(View.GONE, controller.get().findViewById(R.id.ad_view).getVisibility());
		controller.start().resume().visible();
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.ad_view).getVisibility());
	}

	@Test
	public void backShowsInterstitialThenFinishes() {
		NamesActivity activity = Robolectric.setupActivity(NamesActivity.class);
		// The field is private, so reflection reads it; setup has already loaded it.
		InterstitialAd ad = ReflectionHelpers.getField(activity, "mInterstitialAd");
		assertTrue(ad.isLoaded());
		// Back shows the interstitial, whose show clears loaded and fires onAdClosed at once,
		// after which the activity finishes.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(ad.isLoaded());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void badNamesShowErrors() {
		NamesActivity activity = Robolectric.setupActivity(NamesActivity.class);
		// A one-letter name gets the same error as a blank one.
		submit(activity, "Alice", "B");
		assertEquals(activity.getString(R.string.enter_names_error), ShadowToast.getTextOfLatestToast());
		// Names that differ only in case count as the same name.
		submit(activity, "Alice", "alice");
		assertEquals(activity.getString(R.string.enter_different_names_error), ShadowToast.getTextOfLatestToast());
		// Whitespace only counts as empty.
		submit(activity, "  ", "Bob");
		assertEquals(activity.getString(R.string.enter_names_error), ShadowToast.getTextOfLatestToast());
		// None of the three rejected pairs started an activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void goodNamesOpenResult() {
		NamesActivity activity = Robolectric.setupActivity(NamesActivity.class);
		// The trailing space passes validation and is kept in the extra, so the names are passed
		// untrimmed.
		submit(activity, "Alice ", "Bob");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(ResultActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Alice ", started.getStringExtra("name1"));
		assertEquals("Bob", started.getStringExtra("name2"));
	}

	/**
	 * Each call replaces both fields' text, so several submits can run in turn on one activity.
	 */
	private static void submit(Activity activity, String yourName, String loversName) {
		((EditText) activity.findViewById(R.id.yourName)).setText(yourName);
		((EditText) activity.findViewById(R.id.loversName)).setText(loversName);
		activity.findViewById(R.id.btnGo).performClick();
	}
}
