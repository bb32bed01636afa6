/*
 * Holds one subscription: a state code, a code, a product id, an order id and three times.
 * toString formats the times as millisecond Dates and turns the state into a name through the
 * Companion. checkState is a separate static guard; setState does not call it, so the stored state
 * is not checked.
 */
package com.evnovio.belraro.models.billing;

import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * package com.evnovio.belraro.models.billing
 */
public final class Subscription {

    // constants for state variable
    public static final int NONE = 2; // no
    /**
     * The three legal state codes are 1, 2 and 3, with NONE (2) as the default. checkState and
     * statusName accept exactly these values.
     */
    public static final int OK = 1; // ok
    public static final int NEED_SYNC = 3; // need to sync

    // by default it = NONE, and there is no sub
    private int state = NONE;
    private String code;
    private String id;
    private String orderID;
    /**
     * currentTime, expireTime and realExpireTime are read as milliseconds, because toString passes
     * them to Date.setTime.
     */
    private long currentTime;
    private long expireTime;
    private long realExpireTime;
    

    /**
     * A single shared companion is built with a null marker, which its constructor ignores.
     */
    public static final SubscriptionCompanion Companion = new SubscriptionCompanion(null);


    public final String getCode() {
        return this.code;
    }


    public final long getCurrentTime() {
        return this.currentTime;
    }


    public final long getExpireTime() {
        return this.expireTime;
    }


    public final String getId() {
        return this.id;
    }

    public final String getOrderID() {
        return this.orderID;
    }

    public final long getRealExpireTime() {
        return this.realExpireTime;
    }

    public final int getState() {
        return this.state;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public final void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public final void setRealExpireTime(long realExpireTime) {
        this.realExpireTime = realExpireTime;
    }

    public final void setState(int state) {
        this.state = state;
    }

    /**
     * Throws IllegalStateException for a state that is none of NONE, OK and NEED_SYNC.
     */
    public static void checkState(int state) {
        // For example, checkState(3) returns normally, while checkState(0) throws.
        if (state != NONE && state != OK && state != NEED_SYNC) {
            throw new IllegalStateException("Unknown subscription state " + state);
        }
    }

    @Override
    public String toString() {
        // Each time field becomes its own Date. A time still at its default of 0 prints as the
        // epoch instead of failing.
        Date currentDate = new Date();
        currentDate.setTime(this.currentTime);
        Date expireDate = new Date();
        expireDate.setTime(this.expireTime);
        Date realExpireDate = new Date();
        realExpireDate.setTime(this.realExpireTime);
        return "============  Subscription  =================== " +
                "\nStatus           = " + Companion.statusName(this.state) +
                "\nCode             = " + this.code +
                "\nProduct ID       = " + this.id +
                "\nOrder ID         = " + this.orderID +
                "\nCurrent time     = " + currentDate.toString() +
                "\nExpire time      = " + expireDate.toString() +
                "\nReal Expire Time = " + realExpireDate.toString();

    }

    public static final class SubscriptionCompanion {

        public final String statusName(int status) {
            // Known codes map to their constant names; any other value maps to "". For example, 3
            // gives "NEED_SYNC" and 7 gives "" in toString.
            switch(status) {
                case OK:
                    return "OK";
                case NONE:
                    return "NONE";
                case NEED_SYNC:
                    return "NEED_SYNC";
                default:
                    return "";
            }
        }

        /**
         * The marker argument is unused, so passing null is enough.
         */
        public SubscriptionCompanion(DefaultConstructorMarker marker) {
        }

    }

}
