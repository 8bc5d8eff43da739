/*
 * Runs two kinds of background text requests, type 1 for an apps list and type 2 for notices,
 * against a host taken from preference "c3" or a fixed fallback. Each request is a TextFetchTask
 * wrapped in a TaskEntry and kept in tasks, and starting one first cancels any pending request of
 * the same type. The task calls onResult, which finds and removes the entry to learn its type,
 * then saves the text through AdManager; a notices reply also prefetches an image URL parsed from
 * it.
 */
package com.velnelio.dawdlermenu.net;

import android.content.Context;

import com.velnelio.dawdlermenu.ads.AdManager;
import com.velnelio.dawdlermenu.ads.Prefs;
import com.velnelio.dawdlermenu.ads.PromoEntry;
import com.velnelio.dawdlermenu.d.DeviceInfo;

import java.util.ArrayList;

public class FetchManager implements FetchCallback
{
	private Context appContext;
	private ArrayList tasks;
	private static FetchManager instance = null;
	private String host = null;

	public FetchManager(Context context)
	{
		this.appContext = context.getApplicationContext();
		this.tasks = new ArrayList(3);
		this.loadHost();
	}

	/**
	 * Creates one shared instance on first use; only the first caller's context is kept, as its
	 * application context.
	 */
	public static FetchManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new FetchManager(context);
		}
		return instance;
	}

	private void storeOnSuccess(boolean success, String result)
	{
		if (success)
		{
			AdManager.saveApps(this.appContext, result);
		}
	}

	private void storeAndCache(boolean success, String result)
	{
		if (success)
		{
			AdManager.saveNotices(this.appContext, result);
			String imageUrl = PromoEntry.parseSummary(result);
			if (!PromoEntry.isNonHttpUrl(imageUrl))
			{
				ImageLoader.downloadImage(imageUrl);
			}
		}
	}

	private void loadHost()
	{
		this.host = Prefs.getString(this.appContext, "c3", "");
		if (this.host == null || this.host.length() <= 0)
		{
			this.host = "apphost.example";
		}
	}

	public void requestApps()
	{
		TextFetchTask request = new TextFetchTask(this.appContext, this);
		TaskEntry entry = new TaskEntry(1, request);
		// Cancelling before the add keeps the request just created from being aborted; if execute
		// throws, the entry stays listed until the next request of this type clears it.
		this.cancelTasks(1);
		this.tasks.add(entry);
		String[] params = {"http://" + this.host + "/a/apps/pro/apps.php?" + DeviceInfo.getDeviceInfo(this.appContext)};
		try
		{
			entry.task.execute(params);
		}
		catch (Exception ex)
		{
		}
	}


	public void cancelTasks(int type)
	{
		// Walks backwards so removing an entry does not shift the next one to be checked.
		for (int i = this.tasks.size() - 1; i >= 0; i--)
		{
			if (((TaskEntry)this.tasks.get(i)).type == type)
			{
				TextFetchTask target = ((TaskEntry)this.tasks.get(i)).task;
				if (target != null)
				{
					target.abort();
				}
				this.tasks.remove(i);
			}
		}
	}

	@Override
	public void onResult(TextFetchTask task, String result, int errorCode, String errorMessage)
	{
		// Stays -1 when the task is no longer listed, as after cancelTasks, so neither case runs
		// and the result is dropped.
		int type = -1;
		for (int i = 0; i < this.tasks.size(); i++)
		{
			if (((TaskEntry)this.tasks.get(i)).task == task)
			{
				type = ((TaskEntry)this.tasks.get(i)).type;
				this.tasks.remove(i);
				break;
			}
		}
		boolean success = (result != null);
		switch (type)
		{
			case 1: // apps request
				this.storeOnSuccess(success, result);
				break;
			case 2: // notices request
				this.storeAndCache(success, result);
				break;
		}
	}

	public void requestNotices()
	{
		TextFetchTask request = new TextFetchTask(this.appContext, this);
		TaskEntry entry = new TaskEntry(2, request);
		this.cancelTasks(2);
		this.tasks.add(entry);
		String[] params = {"http://" + this.host + "/a/apps/pro/noti.php?" + DeviceInfo.getDeviceInfo(this.appContext)};
		try
		{
			entry.task.execute(params);
		}
		catch (Exception ex)
		{
		}
	}
}
