/*
 * Runs a MediaStore query for all external images on a new thread and hands the resulting Cursor
 * to a callback through a Handler. The callback therefore runs on the thread whose Looper the
 * Handler was bound to when queryImages was called, not on the worker thread.
 */
package com.ralvino.stickyheadergridview;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

public class MediaStoreQuery {

	private Context context;

	public interface CursorCallback {
		void onCursorLoaded(Cursor cursor);
	}

	public MediaStoreQuery(Context context) {
		this.context = context;
	}

	/**
	 * Queries all external images in a background thread. The cursor is
	 * delivered through a handler on the calling thread.
	 */
	public void queryImages(final CursorCallback callback) {
		// The Handler is created before the worker starts, which binds it to the caller's Looper.
		// queryImages must therefore be called from a thread that has one.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				callback.onCursorLoaded((Cursor) message.obj);
			}
		};

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				
				// Null projection, selection and sort order request every column of every row. The
				// cursor is forwarded unchanged, whether or not it is null, and nothing here
				// closes it.
				Cursor cursor = context.getContentResolver().query(images, null, null, null, null);

				Message message = handler.obtainMessage();
				message.obj = cursor;
				handler.sendMessage(message);
			}
		});

		thread.start();
	}
}
