/*
 * Robolectric tests for the result screen, each started by open with one fixed name pair, so the
 * score is always 96. The count-up runs on timer threads, so countUp polls in real time and idles
 * the main looper to run the UI updates they post. It stops when the share hint turns visible.
 * Score taps, rating dialog buttons and the delayed interstitial are then driven through the main
 * looper.
 */
package com.torbedex.lovecalculator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

	// Alice and Bob: letter offsets from A average 5 and 16/3, so 50 + floor(5 / (16/3) * 50) = 96
	private ResultActivity open() {
		// name1 keeps its trailing space: the result text shows it as typed, but the share text
		// has one space before the plus.
		Intent intent = new Intent().putExtra("name1", "Alice ").putExtra("name2", "Bob");
		return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
	}

	// Waits in real time for the count-up, which runs on timer threads, checking it only climbs; returns the last score
	private int countUp(ResultActivity activity) throws InterruptedException {
		TextView score = activity.findViewById(R.id.score);
		int last = 0;
		// A 30-second real-time cap makes a stalled count fail instead of hang.
		long end = System.currentTimeMillis() + 30000;
		while (activity.findViewById(R.id.click_to_share).getVisibility() != View.VISIBLE) {
			assertTrue("count-up timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			String text = score.getText().toString();
			// The score is empty before the first tick.
			if (!text.isEmpty()) {
				int now = Integer.parseInt(text.replace("%", ""));
				// Each reading must not fall below the last or pass 96, catching a count that goes
				// back or overshoots.
				assertTrue(now >= last && now <= 96);
				last = now;
			}
		}
		return last;
	}

	@Test
	public void countsUpToResult() throws Exception {
		ResultActivity activity = open();
		assertEquals("Alice \n+\nBob\n=", ((TextView) activity.findViewById(R.id.resultText)).getText().toString());
		// The hint stays INVISIBLE until the count ends, which is why countUp waits for it.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.click_to_share).getVisibility());
		assertEquals(96, countUp(activity));
	}

	@Test
	public void scoreSharesPictureOnceCounted() throws Exception {
		ResultActivity activity = open();
		File picture = new File(Environment.getExternalStorageDirectory(), "temp_lovecalculator.jpg");
		activity.findViewById(R.id.score).performClick();
		// A tap before the count ends starts nothing and writes no file.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(picture.exists());

		countUp(activity);
		activity.findViewById(R.id.score).performClick();
		try (FileInputStream in = new FileInputStream(picture)) {
			// The bytes FF then D8 are the JPEG start-of-image marker, so the saved picture is a
			// JPEG.
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
		// The send intent arrives wrapped in a chooser.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals("Love Calculator", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the prefix is checked, since a link follows the score line.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Alice + Bob = 96%\n\n<a href="));
		assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void ratingOpensMarketOrFeedback() {
		ResultActivity activity = open();
		activity.findViewById(R.id.btnGiveRating).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.did_you_like), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog button's handling is idled through before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Positive opens the store page for the app's own package.
		assertEquals("market://details?id=com.torbedex.lovecalculator2", market.getDataString());

		activity.findViewById(R.id.btnGiveRating).performClick();
		// Negative opens a feedback mail instead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@lovecalc.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The subject ends with the device model and Android release from Build.
		assertEquals("Love Calculator 1.0 (" + Build.MODEL + "/Android " + Build.VERSION.RELEASE + ")",
				mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void interstitialAfterTwoSecondsThenOnBack() {
		ResultActivity activity = open();
		InterstitialAd first = ReflectionHelpers.getField(activity, "mInterstitialAd");
		// Advancing the looper clock two seconds fires the delayed show. The first ad then reads
		// as not loaded, and the field holds a different ad that is loaded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		InterstitialAd second = ReflectionHelpers.getField(activity, "mInterstitialAd");
		assertFalse(first.isLoaded());
		assertNotSame(first, second);
		assertTrue(second.isLoaded());
		// Showing that first ad leaves the activity open.
		assertFalse(activity.isFinishing());

		// Back shows the second ad and then finishes.
		activity.onBackPressed();
		assertFalse(second.isLoaded());
		assertTrue(activity.isFinishing());
	}
}
