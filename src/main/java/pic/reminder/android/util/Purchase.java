package pic.reminder.android.util;

/**
 * One in-app purchase: the product it bought and the store's order id.
 */
public class Purchase {
    String mSku;
    String mOrderId;

    public Purchase(String sku, String orderId) {
        mSku = sku;
        mOrderId = orderId;
    }

    public String getSku() { return mSku; }
    public String getOrderId() { return mOrderId; }
}
