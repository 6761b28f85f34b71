/*
 * Sets up the screen and wires the return button. It then looks up the newest image with
 * VideoViewerActivity.newestItem and decodes it into the image view.
 */
package com.tallavia.SilentVidep;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;

/**
 * Shows the newest photo of the media store, the one the gallery button's thumbnail shows.
 */
public class PhotoViewerActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_viewer);
		findViewById(R.id.imageButtonReturn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Uri uri = VideoViewerActivity.newestItem(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// With no image in the store, the view stays empty.
		if (uri == null) return;
		// The stream closes on leaving the block, and an open or decode failure leaves the view
		// empty instead of ending the screen.
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			((ImageView) findViewById(R.id.imageViewPhoto)).setImageBitmap(BitmapFactory.decodeStream(in));
		} catch (Exception e) {
		}
	}
}
