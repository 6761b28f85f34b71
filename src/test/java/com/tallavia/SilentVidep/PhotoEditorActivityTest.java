/*
 * Robolectric tests for PhotoEditorActivity, each opening it with an ACTION_EDIT intent on a small
 * JPEG registered in MediaStore or passed as a file Uri. The helpers click buttons and scroll the
 * tool tracks, idling the main looper after each action. The tests then read the editor's fields
 * and its GPUImage filter chain, reaching private filter settings by reflection. Chain positions
 * are fixed: the effect filters come first, then brightness and saturation, then vignette once it
 * applies, then the date blend.
 */
package com.tallavia.SilentVidep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

import host.Phone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PhotoEditorActivityTest {
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Phone.setUp();
	}

	/** A 40x30 red JPEG with one EXIF tag set. */
	File jpeg(String tag, String value) throws IOException {
		// Named after the tag, so two calls with the same tag overwrite one file in the cache
		// directory.
		File file = new File(app.getCacheDir(), tag + ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 40, 40));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(tag, value);
		exif.saveAttributes();
		return file;
	}

	/** Adds the file to the media store as its scanner would, with the rotation in degrees. */
	Uri add(File file, int orientation) {
		// Returns the new row's Uri, which open() passes as the intent data.
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getPath());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.MediaColumns.ORIENTATION, orientation);
		return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	PhotoEditorActivity open(Uri uri) {
		// Idles after setup and again after window focus, so work posted at each stage has run
		// before the editor is returned.
		ActivityController<PhotoEditorActivity> controller =
			Robolectric.buildActivity(PhotoEditorActivity.class, new Intent(Intent.ACTION_EDIT, uri)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		controller.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls a track; the draw pass that reports scrolls to the tree observer is the host's. */
	static void scroll(HorizontalScrollView track, int x) {
		// scrollTo alone reaches no scroll listeners here, so the tree observer's dispatch is
		// called by reflection.
		track.scrollTo(x, 0);
		ReflectionHelpers.callInstanceMethod(track.getViewTreeObserver(), "dispatchOnScrollChanged");
	}

	/** The preview's chain. */
	static List<GPUImageFilter> chain(PhotoEditorActivity a) {
		// Casts the preview's filter to a group; a filter that is not a group fails with
		// ClassCastException.
		return ((GPUImageFilterGroup) a.gpuImageView.getFilter()).getFilters();
	}

	static List<Class<?>> classes(List<GPUImageFilter> filters) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (GPUImageFilter filter : filters) classes.add(filter.getClass());
		return classes;
	}

	/** A private setting of a GPUImage filter (they have no getters). */
	static Object setting(Object filter, String name) throws ReflectiveOperationException {
		// Walks from the filter's class up through its superclasses until one declares the field;
		// a name found on no class ends in a NullPointerException once the chain runs out.
		for (Class<?> c = filter.getClass(); ; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(filter);
			} catch (NoSuchFieldException e) {
				// the field is further up
			}
		}
	}

	static void click(Object view) {
		((View) view).performClick();
		idle();
	}

	static void clickDialog(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	@Test
	public void editsAndSavesAFullSizeJpegWithItsDates() throws IOException {
		// The source row is row 0, so the saved copy must be the row at position 1.
		PhotoEditorActivity a = open(add(jpeg(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:05:06 07:08:09"), 0));
		assertNotNull(((ImageView) a.findViewById(R.id.imageViewVignette6)).getDrawable());
		assertNotNull(a.miniatureButton.getDrawable());
		// The banner container holds one child when premium is not bought; premiumHidesTheBanner
		// checks the other case.
		assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.linearLayoutAdView)).getChildCount());

		click(a.sepiaButton);
		click(a.saveButton);

		assertTrue(a.isFinishing());
		assertEquals(-1, ((App) app).sessionState);
		Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		assertTrue(row.moveToPosition(1));
		assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
		File saved = new File(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
		assertEquals("SilentVideo", saved.getParentFile().getName());
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved.getPath(), size);
		// The saved image keeps the source's full 40x30 size, even though the preview may be
		// scaled.
		assertEquals("image/jpeg 40x30", size.outMimeType + " " + size.outWidth + "x" + size.outHeight);
		ExifInterface exif = new ExifInterface(saved.getPath());
		assertEquals("2024:05:06 07:08:09", exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
		// The original date is copied, and DateTime is written fresh in EXIF format, so only its
		// pattern is checked.
		assertTrue(exif.getAttribute(ExifInterface.TAG_DATETIME).matches("20\\d\\d:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void aSaveThatCannotWriteKeepsTheEditorOpen() throws IOException {
		PhotoEditorActivity a = open(add(jpeg(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:05:06 07:08:09"), 0));
		// a file where the output folder should be
		assertTrue(new File(Environment.getExternalStorageDirectory(), "SilentVideo").createNewFile());
		Bitmap original = a.bitmap;
		click(a.sepiaButton);
		click(a.saveButton);

		assertFalse(a.isFinishing());
		assertEquals(app.getString(R.string.save_error), ShadowToast.getTextOfLatestToast());
		// After the failure, the editor stays open with the same bitmap instance and no new
		// MediaStore row.
		assertSame(original, a.bitmap);
		assertEquals(1, app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
	}

	@Test
	public void tracksMapTheirScrollToValuesOnlyWhenSelected() throws Exception {
		PhotoEditorActivity a = open(add(jpeg(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:05:06 07:08:09"), 0));
		// Defaults: lightness 50, saturation 50, vignette 0.
		assertEquals("50 50 0", a.lightnessValue + " " + a.saturationValue + " " + a.vignetteValue);

		click(a.lightnessButton);
		scroll(a.lightnessScroll, 810);
		// The saturation track is scrolled while lightness is selected, so saturationValue stays
		// 50: a track changes its value only while its tool is selected.
		scroll(a.saturationScroll, 270);
		assertEquals("75 50", a.lightnessValue + " " + a.saturationValue);
		// Lightness 75 gives brightness 0.5, and scrolling back to 0 gives -1.
		assertEquals(0.5f, setting(chain(a).get(1), "brightness"));
		scroll(a.lightnessScroll, 0);
		assertEquals(-1f, setting(chain(a).get(1), "brightness"));

		click(a.saturationButton);
		scroll(a.saturationScroll, 270);
		// The saturation track at 270 px gives saturation 0.5.
		assertEquals(0.5f, setting(chain(a).get(2), "saturation"));

		click(a.vignetteButton);
		// The vignette filter appears in the chain (position 3) only after its track is scrolled.
		assertFalse(a.vignetteTouched);
		scroll(a.vignetteScroll, 540);
		assertTrue(a.vignetteTouched);
		// Scrolling to 540 px gives vignetteEnd 1 - 50/300.
		assertEquals(1 - 50 / 300f, (float) setting(chain(a).get(3), "vignetteEnd"), 1e-6);
		assertEquals(List.of(GPUImageFilter.class,
			GPUImageBrightnessFilter.class, GPUImageSaturationFilter.class, GPUImageVignetteFilter.class), classes(chain(a)));
	}

	@Test
	public void effectsSelectHighlightAndPresetTheVignetteUntilTheTrackIsTouched() throws Exception {
		PhotoEditorActivity a = open(add(jpeg(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:05:06 07:08:09"), 0));
		click(a.sepiaButton);
		// Sepia sets vignetteValue to 10 and puts CubeFilter and the sepia filter first in the
		// chain.
		assertEquals(10, a.vignetteValue);
		assertEquals(List.of(CubeFilter.class, GPUImageSepiaToneFilter.class,
			GPUImageBrightnessFilter.class, GPUImageSaturationFilter.class, GPUImageVignetteFilter.class), classes(chain(a)));
		click(a.miniatureButton);
		// Miniature sets vignette 0, so no vignette filter, and puts a sharpen filter with
		// sharpness 2 and EdgeFilter in front.
		assertEquals(0, a.vignetteValue);
		assertEquals(List.of(GPUImageSharpenFilter.class, EdgeFilter.class,
			GPUImageBrightnessFilter.class, GPUImageSaturationFilter.class), classes(chain(a)));
		assertEquals(2f, setting(chain(a).get(0), "sharpness"));
		// The selected effect's button has a background, and the others have none.
		assertNotNull(a.miniatureButton.getBackground());
		assertNull(a.sepiaButton.getBackground());
		assertNull(a.originalButton.getBackground());

		click(a.vignetteButton);
		scroll(a.vignetteScroll, 216);
		click(a.effectButton);
		click(a.retroButton);
		assertEquals(20, a.vignetteValue);
		assertNotNull(a.retroButton.getBackground());
		assertNull(a.miniatureButton.getBackground());

		click(a.dateButton);
		// Turning the date on adds a normal blend filter last, whose overlay is the editor's
		// dateBitmap instance.
		assertEquals(List.of(CubeFilter.class, GPUImageBrightnessFilter.class, GPUImageSaturationFilter.class,
			GPUImageVignetteFilter.class, GPUImageNormalBlendFilter.class), classes(chain(a)));
		assertSame(a.dateBitmap, ((GPUImageNormalBlendFilter) chain(a).get(4)).getBitmap());
	}

	@Test
	public void rotatedImagesTurnAndTheDateTogglesOnlyWithADate() throws IOException {
		// MediaStore says 90 degrees, so the 40x30 JPEG is loaded as 30x40.
		PhotoEditorActivity a = open(add(jpeg(ExifInterface.TAG_ORIENTATION, "6"), 90));
		assertEquals("30x40", a.bitmap.getWidth() + "x" + a.bitmap.getHeight());
		click(a.dateButton);
		assertTrue(a.dateEnabled);
		assertEquals(R.drawable.ic_date_on_white_24dp, shadowOf(a.dateButton.getDrawable()).getCreatedFromResId());
		click(a.dateButton);
		assertFalse(a.dateEnabled);
		assertEquals(R.drawable.ic_date_off_white_24dp, shadowOf(a.dateButton.getDrawable()).getCreatedFromResId());

		// a file Uri: no EXIF date and no media store row to date it by
		a = open(Uri.fromFile(jpeg(ExifInterface.TAG_ORIENTATION, "8")));
		// Without a MediaStore row, the EXIF orientation 8 alone turns the image.
		assertEquals("30x40", a.bitmap.getWidth() + "x" + a.bitmap.getHeight());
		click(a.dateButton);
		assertFalse(a.dateEnabled);
		assertEquals(R.drawable.ic_date_off_white_24dp, shadowOf(a.dateButton.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void resetAndReturnAskWhenEditedAndATapTogglesTheTools() throws IOException {
		PhotoEditorActivity a = open(add(jpeg(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:05:06 07:08:09"), 0));
		// After an edit, return asks for confirmation, and the negative button keeps the editor
		// open.
		click(a.toyButton);
		click(a.returnButton);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		clickDialog(R.id.buttonNegative);
		assertFalse(a.isFinishing());

		click(a.resetButton);
		clickDialog(R.id.buttonPositive);
		// Confirming the reset restores effect 0, vignette 0 and lightness 50, and the chain goes
		// back to the plain filter, brightness and saturation.
		assertEquals("0 0 50", a.effectIndex + " " + a.vignetteValue + " " + a.lightnessValue);
		assertNotNull(a.originalButton.getBackground());
		assertEquals(List.of(GPUImageFilter.class, GPUImageBrightnessFilter.class, GPUImageSaturationFilter.class), classes(chain(a)));
		click(a.returnButton);
		// With nothing edited, return finishes at once and shows no dialog.
		assertTrue(a.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Each tap on the preview flips the footer and save button between invisible and visible.
		a.gpuImageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.INVISIBLE, a.footerLayout.getVisibility());
		assertEquals(View.INVISIBLE, a.saveButton.getVisibility());
		a.gpuImageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, a.footerLayout.getVisibility());
	}

	@Test
	public void cubesAreReadIntoTheLookupImage() {
		CubeFilter swap = new CubeFilter();
		// Size 2 gives 8 entries, listed with red changing fastest; each entry's red and blue are
		// swapped, so the input (1,0,0) on the second line maps to 0 0 1.
		swap.setCube(new ByteArrayInputStream(("# red and blue swapped\nTITLE \"swap\"\nLUT_3D_SIZE 2\n"
			+ "0 0 0\n0 0 1\n0 1 0\n0 1 1\n1 0 0\n1 0 1\n1 1 0\n1 1 1\n").getBytes()));
		Bitmap lookup = swap.getBitmap();
		// The lookup is 8x8 tiles of 64 px, one tile per blue step, so 512 px wide.
		assertEquals(512, lookup.getWidth());
		assertEquals(0xff0000ff, lookup.getPixel(63, 0)); // tile of blue 0: red across, green down
		// Worked: red 32 of 63 interpolates to 255 × 32/63 ≈ 129.5, rounded to 130 = 0x82 in the
		// blue channel.
		assertEquals(0xff000082, lookup.getPixel(32, 0)); // red 32/63, between two entries
		assertEquals(0xffffff00, lookup.getPixel(7 * 64, 7 * 64 + 63)); // blue 63, green 63
		// Blue step 10 is in tile row 10/8 = 1, column 10%8 = 2, so at (128, 64); 255 × 10/63 ≈ 40
		// = 0x28, which the swap puts into red.
		assertEquals(0xff280000, lookup.getPixel(2 * 64, 64)); // blue 10: third tile of the second row

		CubeFilter grey = new CubeFilter();
		grey.setCube(app.getResources().openRawResource(R.raw.high_contrast));
		int red = grey.getBitmap().getPixel(63, 0);
		// The high_contrast cube turns a pure red input grey: equal red, green and blue.
		assertEquals(Color.red(red), Color.blue(red));
		assertEquals(Color.red(red), Color.green(red));
	}

	@Test
	public void anUnreadableImageShowsTheReadError() {
		// Row 9 was never inserted, so the image cannot be read and the editor shows its read
		// error dialog, which finishes it.
		PhotoEditorActivity a = open(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "9"));
		assertEquals(app.getString(R.string.Image_read_error_title),
			((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewTitle)).getText().toString());
		clickDialog(R.id.buttonPositive);
		assertTrue(a.isFinishing());
	}

	@Test
	public void premiumHidesTheBanner() throws IOException {
		// The finally block clears the purchase, so later tests start without premium.
		billing.BillingService.setPurchasedForTest(BillingHelper2.PREMIUM_SKU, true);
		try {
			PhotoEditorActivity a = open(add(jpeg(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:05:06 07:08:09"), 0));
			assertEquals(View.GONE, a.findViewById(R.id.linearLayoutAdView).getVisibility());
		} finally {
			billing.BillingService.setPurchasedForTest(BillingHelper2.PREMIUM_SKU, false);
		}
	}
}
