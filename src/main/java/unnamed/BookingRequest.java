package unnamed;

/**
 * A screen or page that statistics can name (activities and fragments implement it).
 */
public interface BookingRequest {
    String getAnalyticsName();
}
