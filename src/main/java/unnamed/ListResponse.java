package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of a list reply: the status part ("meta") and the items of this page.
 */
public abstract class ListResponse<T> implements Serializable {
    protected FeedbackResponse meta;

    public FeedbackResponse getMeta() {
        return meta;
    }

    /** The items of the page, or null when the reply had none. */
    public abstract ArrayList<T> getList();
}
