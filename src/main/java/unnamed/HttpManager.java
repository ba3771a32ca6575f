/*
 * Process-wide holder of one Volley request queue whose traffic goes through an OkHttp-based
 * stack. The lazily created singleton configures the OkHttp client once. Every request added
 * through it gets the same retry policy. Callers cancel by request or by tag, and can read raw
 * cached bodies by URL.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

/**
 * HTTP manager
 *
 */
public class HttpManager{
	private RequestQueue requestQueue;
	private OkHttpStack okHttpStack;

	//single instance pattern
	private HttpManager(){
		if ( null == requestQueue ) {
            // Connects time out after 30 seconds and reads or writes after 60 seconds. The pool
            // keeps up to 4 idle connections for 5 minutes.
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder = clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
            clientBuilder = clientBuilder.readTimeout(60L, TimeUnit.SECONDS);
            clientBuilder = clientBuilder.writeTimeout(60L, TimeUnit.SECONDS);
            clientBuilder = clientBuilder.connectionPool(new ConnectionPool(4, 5L, TimeUnit.MINUTES));

			okHttpStack = new OkHttpStack(clientBuilder);
			requestQueue = Volley.newRequestQueue(LeshangxueApplication.getGlobalContext(), okHttpStack);
		}
	}

	/**
	 * The holder class loads on the first getInstance call, so the instance is built once and
	 * lazily, with JVM class initialisation guarding against concurrent creation.
	 */
	static class SingletonHolder {
		static HttpManager instance = new HttpManager();
	}

	public static HttpManager getInstance() {
		return SingletonHolder.instance;
	}

	public void cancel(Request<?> req){
		if(req != null && !req.isCanceled()){
			req.cancel();
		}
	}

	public <T> void addRequest( Request<T> req ) {
		// Replaces any retry policy already on the request with a 60-second timeout, zero retries
		// and a backoff multiplier of 1.
		req.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
		requestQueue.add(req);
	}

	public void clearTag( String tag ) {
	}

	public OkHttpClient getOkHttpClient() {
		return okHttpStack.getClient();
	}

	public void cancelAll( Object tag ) {
		requestQueue.cancelAll(tag);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public String getCachedResponse( String url ) {
		Cache cache = requestQueue.getCache(); // Get the cache
		Cache.Entry entry = cache.get(url); // Read cache
		String cachedResponse = null;
		// A URL with no cache entry yields null; otherwise the cached bytes are decoded as UTF-8
		// text.
		if( entry != null )
            //create string data with the utf-8 type
		    cachedResponse = new String(entry.data, Charset.forName("UTF-8"));
		return cachedResponse;
	}

	public void cancelRequests(final Object tag) {
		requestQueue.cancelAll(tag);
	}

}
