package com.app.gmcollin.ResponseAndInputClasses;

/** The answer to a quantity update, with the cart's new total. */
public class CartUpdateResponse extends CartInfo {

    private String total;

    public String getTotalAmount() {
        return total;
    }
}
