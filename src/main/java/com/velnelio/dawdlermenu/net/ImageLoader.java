/*
 * Loads images by URL on background threads, caching each download as a file under external
 * storage and handing results to callbacks through handler. load starts an ImageLoadTask thread
 * that calls loadInternal, which wraps loadDrawable and posts one of the three delivery runnables.
 * ImageLoadTask reads the ready, lock, ignoreRange, minKey and maxKey fields to hold or filter
 * requests. downloadImage fills the same cache file without decoding it, so a later loadDrawable
 * reads it from disk.
 */
package com.velnelio.dawdlermenu.net;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import com.velnelio.dawdlermenu.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class ImageLoader
{
	Object lock = new Object();
	boolean ready = true;
	boolean ignoreRange = true;
	int minKey = 0;
	int maxKey = 0;
	/**
	 * Bound to the looper of the thread that constructs the loader, which must have one; every
	 * delivery runs there.
	 */
	final Handler handler = new Handler();

	public ImageLoader(Context ctx)
	{

	}
	
	/**
	 * Builds the same path that downloadImage and loadDrawable use: the storage directory, then
	 * "IMG_MY_" and the URL turned into a file name.
	 */
	static public String getCachePath(Context ctx, String url)
	{
		return Environment.getExternalStorageDirectory() + Utils.getStorageDir() + "IMG_MY_" + Utils.toFileName(url);
	}
	
	/**
	 * Runs on the worker thread; a decoded drawable goes to onLoaded, while a null result or a
	 * thrown exception ends in onFailed.
	 */
	void loadInternal(String url, Integer key, ImageCallback callback)
	{
		try
		{
			Drawable draw = loadDrawable(url);				
			if (draw != null)
			{
				handler.post(new DrawableDelivery(this, draw, callback, key, url));
			}
			else
			{
				handler.post(new EmptyDelivery(this, callback, key, url));
			}
		}
		catch (Exception ex)
		{
			handler.post(new ErrorDelivery(this, callback, key, url));
			ex.printStackTrace();
		}
	}

	/**
	 * Blocks the calling thread while it copies the URL's bytes into the cache file; it does
	 * nothing when storage is not mounted or the file exists, and swallows every failure.
	 */
	static public void downloadImage(String url)
	{
		try
		{
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File localFile = new File(Environment.getExternalStorageDirectory() + Utils.getStorageDir() + "IMG_MY_" + Utils.toFileName(url));
				if (!localFile.exists())
				{
					File localDir = new File(Environment.getExternalStorageDirectory() + Utils.getStorageDir());
					if (!localDir.exists()) localDir.mkdirs();
					try (InputStream is = (InputStream)(new URL(url).getContent());
						FileOutputStream fos = new FileOutputStream(localFile))
					{
						int size = 0;
						byte[] buffer = new byte[1024];
						while ((size = is.read(buffer)) != -1)
						{
							fos.write(buffer, 0, size);
						}
					}
					catch (Exception ex)
					{
						// a partly written file would count as cached
						localFile.delete();
						throw ex;
					}
				}
			}
		}
		catch (OutOfMemoryError ex)
		{
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Three paths: a cached file is decoded; with storage mounted but no file, the image is
	 * downloaded into the file and this method calls itself to decode it; with storage unmounted,
	 * it decodes from the network without caching. Any exception or out-of-memory error yields
	 * null.
	 */
	public Drawable loadDrawable(String url)
	{
		Drawable drawable = null;
		try
		{
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File localFile = new File(Environment.getExternalStorageDirectory() + Utils.getStorageDir() + "IMG_MY_" + Utils.toFileName(url));
				if (!localFile.exists())
				{
					File localDir = new File(Environment.getExternalStorageDirectory() + Utils.getStorageDir());
					if (!localDir.exists()) localDir.mkdirs();
					try (InputStream is = (InputStream)(new URL(url).getContent());
						FileOutputStream fos = new FileOutputStream(localFile))
					{
						int size = 0;
						byte[] buffer = new byte[1024];
						while ((size = is.read(buffer)) != -1)
						{
							fos.write(buffer, 0, size);
						}
					}
					catch (Exception ex)
					{
						// a partly written file would count as cached
						localFile.delete();
						throw ex;
					}
					return loadDrawable(url);
				}
				else
				{
					try (InputStream is = new FileInputStream(localFile))
					{
						drawable = Drawable.createFromStream(is, "src");
					}
					// A file that does not decode is removed, so the next call downloads it again.
					if (drawable == null)
					{
						localFile.delete();
					}
				}
			}
			else
			{
				try (InputStream is = (InputStream)(new URL(url).getContent()))
				{
					drawable = Drawable.createFromStream(is, "src");
				}
			}
		}
		catch (OutOfMemoryError oom)
		{
			oom.printStackTrace();
			drawable = null;
		}
		catch (Exception ex)
		{
			drawable = null;
		}
		return drawable;
	}
	
	public void load(Integer key, String url, ImageCallback callback)
	{
		Thread task = new Thread(new ImageLoadTask(this, key, url, callback));
		task.start();
	}
}
