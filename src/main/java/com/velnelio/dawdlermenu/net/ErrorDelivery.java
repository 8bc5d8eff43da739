/*
 * Posted when loadInternal catches an exception; like EmptyDelivery it reports onFailed whatever
 * the owner's ready flag is.
 */
package com.velnelio.dawdlermenu.net;

class ErrorDelivery implements Runnable
{
	final ImageLoader owner;
	private final ImageCallback callback;
	private final Integer key;
	private final String url;
	
	ErrorDelivery(ImageLoader owner, ImageCallback callback, Integer key, String url)
	{
		this.owner = owner;
		this.callback = callback;
		this.key = key;
		this.url = url;
	}
	
	@Override
	public void run()
	{
		callback.onFailed(key, url);
	}
}
