/*
 * Pairs a TextFetchTask with the request type FetchManager uses to cancel it and to match its
 * result.
 */
package com.velnelio.dawdlermenu.net;

public class TaskEntry
{
	public int type;
	public TextFetchTask task;
	
	public TaskEntry(int type, TextFetchTask task)
	{
		this.type = type;
		this.task = task;
	}
}
