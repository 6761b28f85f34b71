/*
 * Quick Settings tile that opens CameraActivity in a fresh task, tagging the intent with this
 * class's simple name under "from"; each time the panel starts listening, the tile is marked
 * active.
 */
package com.tallavia.SilentVidep;

import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

public class CameraTileService extends TileService {
	@Override
	public void onClick() {
		super.onClick();
		final Intent intent=new Intent(this,CameraActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setAction(CameraActivity.class.getSimpleName());
		intent.putExtra("from", CameraTileService.class.getSimpleName());
		startActivityAndCollapse(intent);
	}

	@Override
	public void onStartListening() {
		super.onStartListening();
		Tile tile=getQsTile();
		if (tile!=null){
			tile.setState(Tile.STATE_ACTIVE);
			tile.updateTile();
		}
	}
}
