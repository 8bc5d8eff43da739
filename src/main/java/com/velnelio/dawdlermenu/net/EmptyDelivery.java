package com.velnelio.dawdlermenu.net;

class EmptyDelivery implements Runnable
{
	final ImageLoader owner;
	private final ImageCallback callback;
	private final Integer size;
	private final String url;
	
	EmptyDelivery(ImageLoader owner, ImageCallback callback, Integer size, String url)
	{
		this.owner = owner;
		this.callback = callback;
		this.size = size;
		this.url = url;
	}
	
	@Override
	public void run()
	{
		callback.onFailed(size, url);
	}
}
