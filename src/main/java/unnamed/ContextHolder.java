package unnamed;

import android.content.Context;

/** Base of helpers that keep the context they were made with. */
public class ContextHolder {
    protected final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
