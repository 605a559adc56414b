/*
 * Callback pair through which asynchronous bitmap downloads report their outcome.
 */
package viva.android.pad.http;

import android.graphics.Bitmap;

public interface BitmapConsumer {
	void success(Bitmap bitmap);
	void fail(String msg);
}
