package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marker annotation that is kept in source only.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface SourceOnlyMarker {
}
