/*
 * Serves one private file, face.jpg in the app's files directory, through the content provider
 * API. onCreate creates the file if it is absent. openFile hands out a read-write descriptor to
 * that same file whatever URI is asked for. getType maps a URI ending in .jpg or .jpeg to
 * image/jpeg. insert, update, delete and query do nothing and return null or 0.
 */
package com.melneria.eyecolourchanger;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class InternalStorageContentProvider extends ContentProvider {

	/**
	 * The authority URI used for the change notification when the file is first created.
	 */
	public static final Uri contentUri = Uri
			.parse("content://eu.janmuller.android.simplecropimage.example/");

	@Override
	public boolean onCreate() {

		boolean result;

		try {
			File tmp = new File(getContext().getFilesDir(), "face.jpg");
			// Observers of contentUri are notified only when the file is newly created, not on
			// every start.
			if (!tmp.exists()) {
				tmp.createNewFile();
				getContext().getContentResolver().notifyChange(contentUri, null);
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while creating the file reports the provider as not started.
			result = false;
		}

		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// do nothing
		return 0;
	}

	@Override
	public String getType(Uri uri) {

		String type = null;
		String uri_string = uri.toString();

		for (String ext : mimeTypes.keySet()) {
			if (uri_string.endsWith(ext)) {
				type = mimeTypes.get(ext);
				break;
			}
		}

		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// do nothing
		return null;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {

		// The requested URI is ignored apart from the exception message, so every URI opens the
		// same file.
		File privateFile = new File(getContext().getFilesDir(), "face.jpg");

		if (privateFile.exists()) {
			return ParcelFileDescriptor.open(privateFile,
					ParcelFileDescriptor.MODE_READ_WRITE);
		} else {
			throw new FileNotFoundException(uri.getPath());
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// do nothing
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// do nothing
		return 0;
	}

	/**
	 * Filled in the static block, so the map is ready before any instance calls getType.
	 */
	private final static HashMap<String, String> mimeTypes;
	static {
		mimeTypes = new HashMap<String, String>();
		mimeTypes.put(".jpg", "image/jpeg");
		mimeTypes.put(".jpeg", "image/jpeg");
	}

}
