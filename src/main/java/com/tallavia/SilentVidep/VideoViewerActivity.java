/*
 * Sets up the screen, wires the return button and plays the newest video found by newestItem.
 * PhotoViewerActivity uses the same method for images.
 */
package com.tallavia.SilentVidep;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the newest video of the media store, the one the gallery button's thumbnail shows.
 */
public class VideoViewerActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_viewer);
		findViewById(R.id.imageButtonReturn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Uri uri = newestItem(this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		// Without any video the player is left idle.
		if (uri != null) {
			VideoView videoView = findViewById(R.id.videoView);
			videoView.setVideoURI(uri);
			videoView.start();
		}
	}

	/** The newest row of a media table, in the order the gallery thumbnail uses; null if none. */
	static Uri newestItem(AppCompatActivity activity, Uri table) {
		// Sorted oldest first, so the last row is the one with the largest DATE_ADDED.
		Cursor c = activity.getContentResolver().query(table, null, null, null, MediaStore.MediaColumns.DATE_ADDED + " ASC");
		// Null when the provider returns no cursor.
		if (c == null) return null;
		try {
			// An empty table returns null, and the finally block still closes the cursor.
			if (!c.moveToLast()) return null;
			// The result is the table Uri with the row's _ID appended, so row id 42 gives the
			// table Uri plus /42.
			return ContentUris.withAppendedId(table, c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID)));
		} finally {
			c.close();
		}
	}
}
