package unnamed;

/**
 * Signature of a partner app that handed a question picture over for searching; its fields go
 * along with the upload (QuestionUploadTask.setPartnerInfo) so the server can credit the partner.
 */
public class PartnerInfo {
    private final String partnerId;
    private final String timestamp;
    private final String sign;
    private final String imageHash;

    public PartnerInfo(String partnerId, String timestamp, String sign, String imageHash) {
        this.partnerId = partnerId;
        this.timestamp = timestamp;
        this.sign = sign;
        this.imageHash = imageHash;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getImageHash() {
        return imageHash;
    }
}
