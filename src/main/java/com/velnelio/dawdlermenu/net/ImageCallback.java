/*
 * Receives the outcome of ImageLoader.load on the handler thread, tagged with the caller's key and
 * URL.
 */
package com.velnelio.dawdlermenu.net;

import android.graphics.drawable.Drawable;

public interface ImageCallback
{
	void onLoaded(Integer key, String url, Drawable drawable);
	void onFailed(Integer key, String url);
}
