/*
 * Plain mutable record of a subscription as sent by the server, with an active flag, order and
 * product identifiers and two long timestamps; ServerResponse nests it and prints it as indented
 * lines under its own dump.
 */
package com.evnovio.belraro.server.model;

/**
 * Subscription from server JSON
 */
public final class SubscriptionFromServer {

    private boolean isActive;
    /**
     * Order and product IDs start as empty strings, so an object whose setters were never called
     * returns "" rather than null.
     */
    private String orderId = "";
    private String productId = "";

    /**
     * Both dates are stored as received, with no conversion, and nothing in this class fixes their
     * unit.
     */
    private long currentDate;
    private long expiresDate;


    public final long getCurrentDate() {
        return this.currentDate;
    }

    public final long getExpiresDate() {
        return this.expiresDate;
    }

    public final String getOrderId() {
        return this.orderId;
    }

    public final String getProductId() {
        return this.productId;
    }

    public final boolean isActive() {
        return this.isActive;
    }

    public final void setActive(boolean active) {
        this.isActive = active;
    }

    public final void setCurrentDate(long currentDate) {
        this.currentDate = currentDate;
    }

    public final void setExpiresDate(long expiresDate) {
        this.expiresDate = expiresDate;
    }

    public final void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }


    @Override
    public String toString() {
        // Each line starts with three spaces so the fields appear indented beneath the
        // "subscription =" label printed by ServerResponse.
        return new StringBuilder(
                "\n   isActive           = ").append(this.isActive).append(
                "\n")
                .append("   orderId            = ").append(this.orderId)
                .append("\n")
                .append("   productID          = ").append(this.productId)
                .append("\n")
                .append("   currentDate        = ").append(this.currentDate)
                .append("\n")
                .append("   expiresDate        = ").append(this.expiresDate)
                .append("\n").toString();
    }
}
