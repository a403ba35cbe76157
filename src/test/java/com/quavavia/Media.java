package com.quavavia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The phone's media store, which Robolectric lacks: the album's pictures (Media.pics); a media scan (of the camera's output file) answers with the file itself. */
public class Media extends ContentProvider {
	/**
	 * Static, so the pictures stay across tests in the same JVM until removed.
	 */
	public static final List<String> pics = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] cols, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(cols);
		// Thumbnail queries get an empty cursor, so every ImageItem falls back to imagePath.
		for (int i = 0; i < pics.size() && !uri.getPath().contains("thumbnails"); i++) {
			// The row length must equal the requested columns, or MatrixCursor throws. All
			// pictures share bucket "1" and ids start at 1.
			c.addRow(new Object[] { i + 1, "1", "相机", pics.get(i) });// _ID, BUCKET_ID, BUCKET_DISPLAY_NAME, DATA（AlbumHelper 的列）
		}
		return c;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle b = new Bundle();
		// arg is taken as a file path and answered as its file Uri.
		b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return b;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
