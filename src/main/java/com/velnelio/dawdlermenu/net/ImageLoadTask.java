package com.velnelio.dawdlermenu.net;

class ImageLoadTask implements Runnable
{
	final ImageLoader owner;
	private final Integer size;
	private final String url;
	private final ImageCallback callback;
	
	ImageLoadTask(ImageLoader owner, Integer size, String url, ImageCallback callback)
	{
		this.owner = owner;
		this.size = size;
		this.url = url;
		this.callback = callback;
	}
	
	@Override
	public void run()
	{
		if (!owner.ready)
		{
			synchronized (owner.lock)
			{
				try
				{
					owner.lock.wait();
				}
				catch (InterruptedException ex2)
				{
					ex2.printStackTrace();
				}
			}
		}
		if (owner.ready)
		{
			if (owner.ignoreRange)
			{
				owner.loadInternal(url, size, callback);
			}
			else 
			{
				if (size <= owner.maxSize && size >= owner.minSize)
				{
					owner.loadInternal(url, size, callback);
				}
			}
		}
	}
}
