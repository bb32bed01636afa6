/*
 * Mutable holder for a server reply, returned by the Retrofit calls in ValidationServerApi, with a
 * nested subscription and a multi-line debug dump.
 */
package com.evnovio.belraro.server.model;

public final class ServerResponse {

    private long id;
    private String code;
    private String status;
    private SubscriptionFromServer subscription;

    public final String getCode() {
        return code;
    }

    public final long getId() {
        return id;
    }

    public final String getStatus() {
        return status;
    }

    public final SubscriptionFromServer getSubscription() {
        return subscription;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setSubscription(SubscriptionFromServer subscription) {
        this.subscription = subscription;
    }

    @Override
    public String toString() {
        // Builds a block of labelled lines; the subscription is appended through its own toString,
        // which starts with a newline and indents its fields, or as "null" when absent.
        return new StringBuilder("\n" +
                "======== ServerResponse ======== \n" +
                "id           = ").append(id).append("\n").append(
                "code         = ").append(code).append("\n").append(
                "status       = ").append(status).append("\n").append(
                "subscription = ").append(subscription).toString();
    }


    /**
     * Named outcomes kept apart from the code field, which stays a plain String and is not
     * converted to this enum in this class.
     */
    public enum Code {
        SUCCESS,
        NO_ID,
        ERROR
    }
}
