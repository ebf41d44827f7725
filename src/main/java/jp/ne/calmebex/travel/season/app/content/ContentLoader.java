/*
 * Fetches one HTTP request in the background, optionally saving the response body to a file under
 * a cache directory, and parses it with the subclass's handleStream. It reports the outcome
 * through the start, succeed and failed callbacks. A caller first gives it the cache directory,
 * may call handleCache to serve a stored file without the network, and calls reserved when it
 * queues the loader. It then calls execute, which starts the inner AsyncTask and blocks the
 * calling thread until the background work or cancel notifies the shared task monitor. Network
 * results reach the callbacks in onPostExecute unless the task was cancelled.
 */
package jp.ne.calmebex.travel.season.app.content;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public abstract class ContentLoader<T> {
	private final Task task;
	private final HttpUriRequest request;
	private final boolean useCache;
	/**
	 * Set only by setCacheDir and only when useCache is true, so code that touches it checks
	 * useCache first.
	 */
	private File cacheFile;


	public ContentLoader(HttpUriRequest request, boolean useCache) {
		this.request = request;
		this.useCache = useCache;
		this.task = new Task();
	}
	
	public HttpUriRequest getRequest() {
		return request;
	}
	
	boolean enableCache() {
		return useCache;
	}

	void setCacheDir(File cacheDir) {
		if (useCache) {
			// Mirrors the URI path under the cache directory, e.g. cache dir /c and a request path
			// of /a/b.json give /c/a/b.json.
			this.cacheFile = new File(cacheDir, request.getURI().getPath());
		}
	}
	
	void reserved() {
		onContentLoaderStart();
	}

	/**
	 * Holding the task monitor across task.execute() means the worker's notify in its finally
	 * block cannot run until wait has released the monitor. So the wake-up is not lost, and this
	 * thread blocks until the request finishes, fails or is cancelled. An AsyncTask instance can
	 * only be executed once, so each loader can run only once.
	 */
	void execute() {
		synchronized (task) {
			task.execute();
			try {
				task.wait();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * cancel(true) may interrupt the background thread, and notify frees a thread blocked in
	 * execute without waiting for doInBackground to end.
	 */
	void cancel() {
		synchronized (task) {
			task.cancel(true);
			task.notify();
		}
	}
	
	/**
	 * Returns true when the cache dealt with the load, whether parsing succeeded or failed, and
	 * false when caching is off or no cached file exists. A false result tells the caller to queue
	 * a network load. Here the callbacks run on the caller's thread.
	 */
	public boolean handleCache() {
		if (!useCache) {
			return false;
		}
		
		InputStream in = null;
		try {
			in = readFromCache();
			if (in == null) {
				return false;
			}
			onContentLoaderSucceed(handleStream(in));
		} catch (IOException e) {
			// a cached entry that cannot be read is reported as failed and still counts as handled
			Log.e(getClass().getSimpleName(), e.getMessage(), e);
			onContentLoaderFailed(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		
		return true;
	}
	
	private InputStream readFromCache() throws IOException {
		return (useCache && cacheFile.isFile() ? new BufferedInputStream(new FileInputStream(cacheFile)) : null);
	}

	/**
	 * Runs on the background thread for network loads and on the caller's thread for cached loads.
	 * A null result from a network load is reported as a failure.
	 */
	protected abstract T handleStream(InputStream in) throws IOException;

	public abstract void onContentLoaderStart();

	public abstract void onContentLoaderSucceed(T ret);

	public abstract void onContentLoaderFailed(Throwable e);

	private class Task extends AsyncTask<Void, Void, Void> {
		private T value = null;
		private Throwable error = null;

		@Override
		protected Void doInBackground(Void... params) {
			final DefaultHttpClient client = new DefaultHttpClient();
			client.addRequestInterceptor(new GzipRequestInterceptor());
			client.addResponseInterceptor(new GzipResponseInterceptor());
			// Connection timeout of 45 * 1000 = 45000 ms and read timeout of 5 * 60 * 1000 =
			// 300000 ms.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 45 * 1000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 5 * 60 * 1000);
			
			// User info in the URI, such as the "user:pass" part, becomes credentials offered for
			// any auth scope.
			final String auth = request.getURI().getUserInfo();
			if (auth != null) {
				client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(auth));
			}
			
			try {
				value = client.execute(request, new ResponseHandler<T>() {
					@Override
					public T handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
						// An error status fails the load; its body is neither cached nor parsed.
						if (response.getStatusLine().getStatusCode() >= 300) {
							throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
						}
						InputStream in = null;
						try {
							in = response.getEntity().getContent();
							// With caching on, the body is copied byte by byte into the cache file
							// and both streams are closed. Then in is reopened on the saved file,
							// so handleStream reads the stored copy rather than the used-up
							// network stream.
							if (useCache) {
								{
									File parent = cacheFile.getParentFile();
									if (!parent.exists()) {
										parent.mkdirs();
									}
								}
								
								OutputStream out = null;
								try {
									out = new BufferedOutputStream(new FileOutputStream(cacheFile));
									int buf;
									while ((buf = in.read()) >= 0) {
										out.write(buf);
									}
								} finally {
									if (in != null) {
										try {
											in.close();
										} catch (IOException e) {
										}
									}

									if (out != null) {
										try {
											out.close();
										} catch (IOException e) {
										}
									}
								}

								in = readFromCache();
							}

							// Without caching, this parses the network stream directly.
							return handleStream(in);
						} finally {
							if (in != null) {
								in.close();
							}
						}
					}
				});
			} catch (Exception e) {
				// Any failure, such as an HTTP status of 300 or more or an exception from
				// handleStream, is kept for onPostExecute. The cache file is deleted so that
				// handleCache cannot later serve a partial or unparseable copy.
				error = e;

				if (useCache && cacheFile.exists()) {
					cacheFile.delete();
				}
			} finally {
				// Releases the connection and client whatever the outcome, then wakes the thread
				// waiting in execute.
				request.abort();
				client.getConnectionManager().shutdown();

				synchronized (task) {
					task.notify();
				}
			}

			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Runs on the main thread; a cancelled task reports nothing, and a null value with no
			// error is reported as a failure.
			if (!isCancelled()) {
				if (error != null) {
					onContentLoaderFailed(error);
				} else if (value == null) {
					onContentLoaderFailed(new NullPointerException("value is null"));
				} else {
					onContentLoaderSucceed(value);
				}
			}
		}
	}
}
