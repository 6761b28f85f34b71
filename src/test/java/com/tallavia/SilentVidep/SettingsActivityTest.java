/*
 * Checks SettingsActivity under Robolectric: its rows write the App settings store and show the
 * stored values again, reset acts only after confirmation, links and share buttons start the
 * intended intents, and the native ad and premium row follow BillingService. Helpers click views
 * by id, pick an item from the list dialog a row opens, and register launchable packages in the
 * shadow package manager. Settings written by one activity are read by the next one built in the
 * same test. unpaid() clears the premium flag after each test, because BillingService keeps
 * purchases in a static set that would otherwise carry over to later tests.
 */
package com.tallavia.SilentVidep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import billing.BillingService;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	final App app = (App) RuntimeEnvironment.getApplication();

	@After
	public void unpaid() {
		// Marks the premium SKU unpaid again after every test, since the purchased set is static.
		BillingService.setPurchasedForTest(BillingHelper2.PREMIUM_SKU, false);
	}

	static void click(SettingsActivity a, int id) {
		a.findViewById(id).performClick();
	}

	static void dialogClick(int id) {
		// Clicks a view inside the most recently shown dialog, such as its positive or negative
		// button.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
	}

	/**
	 * Opens a row's chooser, clicks the list item at position and checks that the dialog closes
	 * after the choice.
	 */
	static void choose(SettingsActivity a, int row, int position) {
		click(a, row);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((ListView) d.findViewById(R.id.listViewItems)).performItemClick(null, position, 0);
		assertFalse(d.isShowing());
	}

	static String text(SettingsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Makes packageName installed with a launcher activity. */
	static void install(String packageName) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		pm.installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// getLaunchIntentForPackage finds an activity only through this MAIN/LAUNCHER filter, so
		// without it the package would have no launch intent.
		pm.addIntentFilterForActivity(main, filter);
	}

	@Test
	public void settingsAreStoredAndShown() {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Defaults before anything is stored: volume key none, and video size FHD, which the reset
		// test shows belongs to value 2.
		assertEquals(a.getString(R.string.none), text(a, R.id.textViewVolumeKey));
		assertEquals(a.getString(R.string.video_size_fhd), text(a, R.id.textViewVideoSize));

		// Clicking the row toggles the switch and stores the result, and clicking the switch
		// itself toggles it back; the final click leaves vibration on for the camera check below.
		click(a, R.id.linearLayoutVibration);
		assertTrue(app.settings.getBoolean("vibration", false));
		assertTrue(((Switch) a.findViewById(R.id.switchVibration)).isChecked());
		click(a, R.id.switchVibration);
		assertFalse(app.settings.getBoolean("vibration", true));
		click(a, R.id.switchVibration);

		// Position 1 of the volume key list stores 1 and shows the shutter label; position 0 of
		// the video size list stores 0 and shows VGA.
		choose(a, R.id.linearLayoutVolumeKey, 1);
		assertEquals(1, app.settings.getInt("volumeKey", 0));
		assertEquals(a.getString(R.string.shutter), text(a, R.id.textViewVolumeKey));
		choose(a, R.id.linearLayoutVideoSize, 0);
		assertEquals(0, app.settings.getInt("videoSize", 2));
		assertEquals(a.getString(R.string.video_size_vga), text(a, R.id.textViewVideoSize));

		// A new screen reads them back.
		SettingsActivity b = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(((Switch) b.findViewById(R.id.switchVibration)).isChecked());
		assertEquals(a.getString(R.string.shutter), text(b, R.id.textViewVolumeKey));
		assertEquals(a.getString(R.string.video_size_vga), text(b, R.id.textViewVideoSize));

		// The camera reads the vibration setting on resume: its shutter (photo mode, no timer) vibrates.
		shadowOf(app).grantPermissions(CameraActivity.PERMISSIONS);
		app.settings.putInt("shootingMode", 1);
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		camera.findViewById(R.id.imageButtonRecord).performClick();
		assertEquals(100, shadowOf((Vibrator) camera.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void resetActsOnlyAfterYes() {
		app.settings.putBoolean("vibration", true);
		app.settings.putInt("volumeKey", 1);
		app.settings.putInt("videoSize", 0);
		app.settings.putString("whiteBalance", "daylight");
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Both the negative and the neutral button must close the dialog and leave every stored
		// value untouched.
		for (int button : new int[] {R.id.buttonNegative, R.id.buttonNeutral}) {
			click(a, R.id.linearLayoutReset);
			dialogClick(button);
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertTrue(app.settings.getBoolean("vibration", false));
			assertEquals(1, app.settings.getInt("volumeKey", 0));
			assertEquals(0, app.settings.getInt("videoSize", 2));
		}
		click(a, R.id.linearLayoutReset);
		// Only the positive button resets: vibration off, volume key 0, video size 2, white
		// balance back to the first mode; the open screen shows the defaults at once.
		dialogClick(R.id.buttonPositive);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(app.settings.getBoolean("vibration", true));
		assertEquals(0, app.settings.getInt("volumeKey", 1));
		assertEquals(2, app.settings.getInt("videoSize", 0));
		assertEquals(CameraFragment.whiteBalanceModes[0], app.settings.getString("whiteBalance", null));
		assertFalse(((Switch) a.findViewById(R.id.switchVibration)).isChecked());
		assertEquals(a.getString(R.string.none), text(a, R.id.textViewVolumeKey));
		assertEquals(a.getString(R.string.video_size_fhd), text(a, R.id.textViewVideoSize));
	}

	@Test
	public void rowsAndShareButtonsStartTheirIntents() {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The rate row opens this package's store listing through com.android.vending and also
		// stores isEvaluate, which RecordingTest shows stops the recording count.
		click(a, R.id.linearLayoutRate);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("com.android.vending", i.getPackage());
		assertEquals(a.getPackageName(), i.getData().getQueryParameter("id"));
		assertTrue(app.settings.getBoolean("isEvaluate", false));
		// The report row starts an ACTION_SENDTO mailto intent; the share row sends text that
		// contains this package's id.
		click(a, R.id.linearLayoutReport);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("mailto", i.getData().getScheme());
		click(a, R.id.linearLayoutShare);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + a.getPackageName()));
		click(a, R.id.linearLayoutPrivacyPolicy);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.tallavia.SilentVidep", i.getDataString());

		// Nothing is installed: the share buttons do nothing.
		shadowOf(app).checkActivities(true);
		int[] buttons = {R.id.imageButtonLine, R.id.imageButtonFacebook, R.id.imageButtonTwitter, R.id.imageButtonGmail};
		String[] packages = {"jp.naver.line.android", "com.facebook.katana", "com.twitter.android", "com.google.android.gm"};
		for (int button : buttons) click(a, button);
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(app).checkActivities(false);
		// Each package is installed in turn and its button then starts an intent: the first is
		// matched by its data's "line" scheme, the others by their target package.
		for (int n = 0; n < buttons.length; n++) {
			install(packages[n]);
			click(a, buttons[n]);
			i = shadowOf(a).getNextStartedActivity();
			assertEquals(n == 0 ? "line" : packages[n], n == 0 ? i.getData().getScheme() : i.getPackage());
		}
	}

	@Test
	public void otherAppRowOpensAppOrStoreAndLosesNewLabel() {
		// Only the second row's app is installed: its row launches that app by component, while
		// the first row falls back to the store listing.
		install("com.tallavia.TextScanner");
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity a = c.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.textViewNewLabelSilentCamera).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.textViewNewLabelTextScanner).getVisibility());

		click(a, R.id.linearLayoutSilentCamera);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.vending", i.getPackage());
		assertEquals("com.tallavia.SilentCamera", i.getData().getQueryParameter("id"));
		click(a, R.id.linearLayoutTextScanner);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.tallavia.TextScanner", i.getComponent().getPackageName());

		// After a full stop and restart, the labels of both opened rows are gone, while a row that
		// was not opened keeps its label.
		c.pause().stop().restart().start().resume();
		assertEquals(View.GONE, a.findViewById(R.id.textViewNewLabelSilentCamera).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.textViewNewLabelTextScanner).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.textViewNewLabelQrCodeReader).getVisibility());
	}

	@Test
	public void nativeAdShowsOnlyWithoutPremium() {
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity a = c.get();
		// Window focus is delivered by hand after each start of the screen; the ad is checked
		// after one restart and refocus.
		a.onWindowFocusChanged(true);
		c.pause().stop().restart().start().resume();
		a.onWindowFocusChanged(true);
		ViewGroup frame = (ViewGroup) a.findViewById(R.id.frameLayoutNativeAd);
		// Unpaid: the frame holds exactly one AdView, the premium switch is off and the row opens
		// PurchaseActivity.
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(1, frame.getChildCount());
		assertTrue(frame.getChildAt(0) instanceof AdView);
		assertFalse(((Switch) a.findViewById(R.id.switchPremiumEdition)).isChecked());
		click(a, R.id.linearLayoutPremiumEdition);
		assertEquals(PurchaseActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Bought meanwhile (a test's own call): on return the ad is gone and the row does nothing.
		BillingService.setPurchasedForTest(BillingHelper2.PREMIUM_SKU, true);
		c.pause().stop().restart().start().resume();
		a.onWindowFocusChanged(true);
		// After another restart and refocus, premium is read from BillingService: the ad frame is
		// gone, the switch is on and the row starts nothing.
		assertTrue(app.isPremium());
		assertEquals(View.GONE, frame.getVisibility());
		assertTrue(((Switch) a.findViewById(R.id.switchPremiumEdition)).isChecked());
		click(a, R.id.linearLayoutPremiumEdition);
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
