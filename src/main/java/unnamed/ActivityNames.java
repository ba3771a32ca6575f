/*
 * Shared string constants naming two activity screens.
 */
package unnamed;

/**
 * Activity names
 *
 */
public class ActivityNames {

    public static final String SQUARE_ACTIVITY = "QuestionSquareActivity";

    public static final String DETAIL_ACTIVITY = "QuestionDetailActivity";
}
