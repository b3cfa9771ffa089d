// Stand-in for the UC game SDK (sign-in and billing service), not the real SDK.
package cn.gundam.sdk.shell.open;

public class OrderInfo {
    private final String mOrderId;

    public OrderInfo(String orderId) {
        mOrderId = orderId;
    }

    public String getOrderId() {
        return mOrderId;
    }
}
