/*
 * Posted by ImageLoader.loadInternal to hand a decoded drawable to the callback's onLoaded on the
 * handler thread; it does nothing if the owner's ready flag is false or the drawable is null.
 */
package com.velnelio.dawdlermenu.net;

import android.graphics.drawable.Drawable;

class DrawableDelivery implements Runnable
{
	final ImageLoader owner;
	private final Drawable drawable;
	private final ImageCallback callback;
	private final Integer key;
	private final String url;
	
	DrawableDelivery(ImageLoader owner, Drawable drawable, ImageCallback callback, Integer key, String url)
	{
		this.owner = owner;
		this.drawable = drawable;
		this.callback = callback;
		this.key = key;
		this.url = url;
	}
	
	@Override
	public void run()
	{
		if (owner.ready && drawable != null)
		{
			callback.onLoaded(key, url, drawable);
		}
	}
}
