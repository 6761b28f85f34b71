// Host stand-in for the device's media store. Robolectric's own "media" provider refuses
// inserts that set DATA (_data), which the app writes. This one keeps the inserted rows in
// memory, one table for images and one for video, numbers them, answers queries in insertion
// order (with the asked columns) and opens a row's file.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
	static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
		MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.DATE_ADDED,
		MediaStore.MediaColumns.ORIENTATION};
	final List<ContentValues> images = new ArrayList<>();
	final List<ContentValues> videos = new ArrayList<>();
	long nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	List<ContentValues> table(Uri uri) {
		return uri.getPath().contains("/video/") ? videos : images;
	}

	/** The row a media Uri names, or null. */
	public static ContentValues row(Uri uri, List<ContentValues> rows) {
		for (ContentValues row : rows) {
			if (row.getAsLong(MediaStore.MediaColumns._ID) == ContentUris.parseId(uri)) return row;
		}
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		long id = nextId++;
		row.put(MediaStore.MediaColumns._ID, id);
		if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
			row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
		}
		table(uri).add(row);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection : COLUMNS;
		boolean item = uri.getLastPathSegment().matches("\\d+");
		MatrixCursor cursor = new MatrixCursor(columns);
		for (ContentValues row : table(uri)) {
			if (item && row != row(uri, table(uri))) continue;
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		ContentValues row = row(uri, table(uri));
		if (row == null) throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.MediaColumns.DATA)),
			ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		ContentValues row = row(uri, table(uri));
		return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
	}

	/**
	 * Always 0 with no row changed, while the platform's provider updates matching rows and
	 * returns their count.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * Always 0 with no row removed, unlike the platform's provider, which deletes matching rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
