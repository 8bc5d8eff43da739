/*
 * Performs one HTTP GET in the background and passes the body text to a FetchCallback when done.
 * doInBackground hands the String[] arguments to runRequest, which checks them and calls fetch;
 * fetch sets timeouts, uses the system proxy off Wi-Fi, reads the body and keeps it only for
 * status 200, otherwise recording errorCode and errorMessage. onPostExecute passes the result to
 * deliver, which calls back unless abort was called.
 */
package com.velnelio.dawdlermenu.net;

import android.content.Context;
import android.net.Proxy;
import android.os.AsyncTask;

import com.velnelio.dawdlermenu.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class TextFetchTask extends AsyncTask
{
	private Context context = null;
	private FetchCallback callback = null;
	/**
	 * -1 means no error, -101 bad input, -102 an unexpected exception, anything else an HTTP
	 * status.
	 */
	private int errorCode = -1;
	private String errorMessage = null;
	private boolean cancelled = false;

	public TextFetchTask(Context ctx, FetchCallback callback)
	{
		this.context = ctx;
		this.callback = callback;
	}

	/**
	 * A non-empty params is appended after "?", and only spaces are encoded: "a b" becomes
	 * "a%20b".
	 */
	private String fetch(Context context, String url, String params)
	{
		String result = null;
		try
		{
			if (params != null && params.length() > 0)
			{
				url += "?" + params;
			}
			url = url.replaceAll(" ", "%20");
			BasicHttpParams httpParams = new BasicHttpParams();
			int CONNECTION_TIMEOUT = 15000;
			int SOCKET_TIMEOUT = 30000; // includes reading
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpRequestBase request = new HttpGet(url);

			// Off Wi-Fi, the system default proxy is used only when it has a non-empty host and a
			// positive port.
			if (!Utils.isWifi(context))
			{
				String host = Proxy.getDefaultHost();
				int port = Proxy.getPort(context);

				if (!(host == null || host.length() <= 0 || port <= 0))
				{
					HttpHost proxy = new HttpHost(host, port);
					httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			String line = null;
			StringBuilder builder = new StringBuilder();
			// Lines are joined without separators, so a body of lines "a" and "b" comes back as
			// "ab"; the body is read even for a non-200 reply, then discarded.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(is)))
			{
				line = reader.readLine();
				while (line != null)
				{
					builder.append(line);
					line = reader.readLine();
				}
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				result = builder.toString();
			}
			else
			{
				this.errorCode = response.getStatusLine().getStatusCode();
				this.errorMessage = response.getStatusLine().toString();
			}
		}
		catch (ProtocolException ex)
		{
			this.errorCode = HttpStatus.SC_BAD_REQUEST;
			this.errorMessage = "400: Bad Request";
		}
		catch (SocketTimeoutException ex)
		{
			this.errorCode = HttpStatus.SC_REQUEST_TIMEOUT;
			this.errorMessage = "408: Client Timeout";
		}
		catch (IOException ex)
		{
			this.errorCode = HttpStatus.SC_NOT_FOUND;
			this.errorMessage = "404: Not found";
		}
		catch (Exception ex)
		{
			this.errorCode = -102;
			this.errorMessage = "unknow exception!";
		}
		return result;
	}

	/**
	 * Sets -101 without fetching when the context is null, no arguments are given, or the URL is
	 * null or empty; a second argument becomes the query string.
	 */
	protected String runRequest(String... params)
	{
		String result = null;
		if (this.context == null)
		{
			this.errorCode = -101;
			this.errorMessage = "doInBackground but context is null!";
		}
		else
		{
			if (params.length <= 0)
			{
				this.errorCode = -101;
				this.errorMessage = "doInBackground but params is out of law!";
			}
			else
			{
				String url = params[0];
				String param = null;
				if (params.length >= 2)
				{
					param = params[1];
				}
				if (url != null && url.length() > 0)
				{
					result = this.fetch(this.context, url, param);
				}
				else
				{
					this.errorCode = -101;
					this.errorMessage = "doInBackground but params is out of law!";
				}
			}
		}
		return result;
	}

	/**
	 * Sets the flag before cancel(true), which may interrupt the worker; deliver checks the flag,
	 * so no callback follows.
	 */
	public void abort()
	{
		this.cancelled = true;
		this.cancel(true);
	}

	/**
	 * A non-empty result goes out with code -1 and no message; null or empty sends the stored
	 * error, so a 200 reply with an empty body arrives as an empty string with code -1.
	 */
	protected void deliver(String result)
	{
		if (!this.cancelled)
		{
			if (result != null && result.length() > 0)
			{
				callback.onResult(this, result, -1, null);
			}
			else
			{
				callback.onResult(this, result, this.errorCode, this.errorMessage);
			}
		}
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		// The cast works only when execute was given a String[], as FetchManager does; separate
		// string arguments would arrive as an Object[] and throw ClassCastException.
		return runRequest((String[])params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		deliver((String)result);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
}
