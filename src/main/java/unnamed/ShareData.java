package unnamed;

/**
 * What to share: a link (target URL, title, summary, thumbnail) or, when a network image is set,
 * that picture. Built with {@link ShareDataBuilder}.
 */
public class ShareData {
    private String targetUrl;
    private String title;
    private String summary;
    /** Thumbnail of the shared link. */
    private String imageUrl;
    /** Picture to share as an image instead of a link. */
    private String networkImageUrl;
    private boolean shareAble;
    private long messageId;
    private int activityId;
    private long feedId;
    /** Where the share was started (screen/entry id for the server's statistics). */
    private int shareSource = -1;
    /** Kind of shared content (4 = web page, 7 = feed article). */
    private int contentType;

    private ShareData() {
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNetworkImageUrl() {
        return networkImageUrl;
    }

    public boolean isShareAble() {
        return shareAble;
    }

    public long getMessageId() {
        return messageId;
    }

    public int getActivityId() {
        return activityId;
    }

    public long getFeedId() {
        return feedId;
    }

    public int getShareSource() {
        return shareSource;
    }

    public int getContentType() {
        return contentType;
    }

    public static class ShareDataBuilder {
        private final ShareData data = new ShareData();

        /**
         * @param targetUrl link to share
         * @param title     its title
         * @param summary   its description
         * @param imageUrl  thumbnail shown with the link
         */
        public ShareDataBuilder(String targetUrl, String title, String summary, String imageUrl) {
            data.targetUrl = targetUrl;
            data.title = title;
            data.summary = summary;
            data.imageUrl = imageUrl;
        }

        /** A picture to share as an image instead of the link. */
        public ShareDataBuilder setImageUrl(String networkImageUrl) {
            data.networkImageUrl = networkImageUrl;
            return this;
        }

        public ShareDataBuilder setShareAble(boolean shareAble) {
            data.shareAble = shareAble;
            return this;
        }

        public ShareDataBuilder setMessageId(long messageId) {
            data.messageId = messageId;
            return this;
        }

        public ShareDataBuilder setActivityId(int activityId) {
            data.activityId = activityId;
            return this;
        }

        public ShareDataBuilder setFeedId(long feedId) {
            data.feedId = feedId;
            return this;
        }

        public ShareDataBuilder setShareSource(int shareSource) {
            data.shareSource = shareSource;
            return this;
        }

        public ShareDataBuilder setContentType(int contentType) {
            data.contentType = contentType;
            return this;
        }

        public ShareData build() {
            return data;
        }
    }
}
