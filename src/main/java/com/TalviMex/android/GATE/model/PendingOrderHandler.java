/*
 * Mutable record of one pending order. Every field is text that starts null and is returned
 * exactly as set.
 */
package com.TalviMex.android.GATE.model;

/**
 * One pending order. products keeps the order's product array as JSON text.
 */
public class PendingOrderHandler {
    private String orderid;
    private String name;
    /**
     * amount stays a String, so any sum or comparison has to parse it first.
     */
    private String amount;
    private String payment_mode;
    private String order_date;
    /**
     * products holds JSON text, not parsed objects. Its contents are checked only when a caller
     * parses it, and a malformed string fails there.
     */
    private String products;

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    public String getProducts() {
        return products;
    }
}
