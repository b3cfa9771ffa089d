/*
 * Mutable request made through its Builder, which writes straight into one PayRequest and returns
 * that same object from build. copyToBuilder starts a new request with the same three values, so
 * changing the copy leaves the original as it was.
 */
package com.galnotra.uni.sdk.model;

/**
 * One purchase. The price is in cents.
 */
public class PayRequest {
    private int mPrice;
    private String mExtension;
    private String mOrderId;

    public int getPrice() {
        return mPrice;
    }

    public String getExtension() {
        return mExtension;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public Builder copyToBuilder() {
        return new Builder().setPrice(mPrice).setExtension(mExtension).setOrderId(mOrderId);
    }

    @Override
    public String toString() {
        return "PayRequest{price=" + mPrice + ", extension=" + mExtension + ", orderId=" + mOrderId + "}";
    }

    public static class Builder {
        private final PayRequest mRequest = new PayRequest();

        public Builder setPrice(int price) {
            mRequest.mPrice = price;
            return this;
        }

        public Builder setExtension(String extension) {
            mRequest.mExtension = extension;
            return this;
        }

        public Builder setOrderId(String orderId) {
            mRequest.mOrderId = orderId;
            return this;
        }

        /**
         * Every call returns the same instance, so setters called after build still change a
         * request that was already handed out.
         */
        public PayRequest build() {
            return mRequest;
        }
    }
}
