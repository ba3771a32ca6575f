package unnamed;

import com.obtezo.zuoyeshenqi.afanti.payment.PayChannel;

/**
 * An order to pay: the channel, the amount in fen and what is bought. Web pages fill the
 * training/stage fields, the mall fills price, quantity and product name, the charge screens
 * fill only the amount.
 */
public class ChargeOrder {
    private PayChannel payChannel = PayChannel.UNKOWN;
    private int userId;
    private int trainingId;
    private int stageId;
    private String trainingName;
    private String stageName;
    /** Amount in fen (1/100 yuan). */
    private int amount;
    /** Unit price of a mall item and how many are bought. */
    private int price;
    private int quantity;
    private String productName;
    /** Request code the charge screen reports back with; -1 when none. */
    private int requestCode = -1;

    public PayChannel getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(PayChannel payChannel) {
        this.payChannel = payChannel;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getTrainingId() {
        return trainingId;
    }

    public void setTrainingId(int trainingId) {
        this.trainingId = trainingId;
    }

    public int getStageId() {
        return stageId;
    }

    public void setStageId(int stageId) {
        this.stageId = stageId;
    }

    public String getTrainingName() {
        return trainingName;
    }

    public void setTrainingName(String trainingName) {
        this.trainingName = trainingName;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** The amount to pay in fen: the amount set, else unit price times quantity. */
    public int getAmount() {
        return amount != 0 ? amount : price * quantity;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
