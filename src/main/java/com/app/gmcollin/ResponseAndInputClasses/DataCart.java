package com.app.gmcollin.ResponseAndInputClasses;

import com.google.gson.annotations.SerializedName;

/** One line of a quantity update: the cart line's key and its new quantity. */
public class DataCart {

    @SerializedName("cart_item_key")
    private String cartItemKey;
    private String quantity;

    public String getCartItemKey() {
        return cartItemKey;
    }

    public void setCartItemKey(String cartItemKey) {
        this.cartItemKey = cartItemKey;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
