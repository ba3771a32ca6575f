package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a value or method whose result is kept in a store or cache (documentation only).
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Cached {
}
