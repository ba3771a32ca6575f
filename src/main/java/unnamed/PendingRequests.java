package unnamed;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests that belong to the screen in front. Every screen cancels them when it is destroyed,
 * so no answer arrives for a screen that is gone.
 */
public class PendingRequests {
    private static final List<Request<?>> requests = new ArrayList<>();

    /** Registers a request to cancel with the screen. */
    public static synchronized void add(Request<?> request) {
        requests.add(request);
    }

    /** Cancels and forgets every registered request. */
    public static synchronized void cancelAll() {
        for (Request<?> request : requests) {
            request.cancel();
        }
        requests.clear();
    }
}
