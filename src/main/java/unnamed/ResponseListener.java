package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Callback of one server call. It is both the Volley success and error listener. Subclasses
 * override the form they like: onResponse or onSuccess for the body, onErrorResponse or onError
 * for a failure (onResponse forwards to onSuccess, onErrorResponse to onError).
 */
public abstract class ResponseListener<T> implements Response.Listener<T>, Response.ErrorListener {

    @Override
    public void onResponse(T response) {
        onSuccess(response);
    }

    /** The body of a successful call. */
    public void onSuccess(T response) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onError(error);
    }

    /** A failed call: no connection, a timeout or an HTTP error. */
    public void onError(VolleyError error) {
    }
}
