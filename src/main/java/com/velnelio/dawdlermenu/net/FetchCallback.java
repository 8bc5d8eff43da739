/*
 * Receives a finished TextFetchTask's body, or a null or empty result with its error code.
 */
package com.velnelio.dawdlermenu.net;

public interface FetchCallback
{
	void onResult(TextFetchTask task, String result, int errorCode, String errorMessage);
}
