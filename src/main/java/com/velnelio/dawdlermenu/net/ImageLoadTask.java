/*
 * Runs on the thread ImageLoader.load starts: it waits once on the owner's lock while ready is
 * false, then loads only if ready is now true, and, unless ignoreRange is set, only for keys
 * within minKey to maxKey inclusive; a skipped request gets no callback.
 */
package com.velnelio.dawdlermenu.net;

class ImageLoadTask implements Runnable
{
	final ImageLoader owner;
	private final Integer key;
	private final String url;
	private final ImageCallback callback;
	
	ImageLoadTask(ImageLoader owner, Integer key, String url, ImageCallback callback)
	{
		this.owner = owner;
		this.key = key;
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
				catch (InterruptedException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		if (owner.ready)
		{
			if (owner.ignoreRange)
			{
				owner.loadInternal(url, key, callback);
			}
			else 
			{
				if (key <= owner.maxKey && key >= owner.minKey)
				{
					owner.loadInternal(url, key, callback);
				}
			}
		}
	}
}
