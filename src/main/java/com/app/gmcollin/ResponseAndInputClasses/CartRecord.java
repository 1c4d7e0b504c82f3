package com.app.gmcollin.ResponseAndInputClasses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The cart of this session: its lines and its total. */
public class CartRecord extends CartInfo {

    @SerializedName("cart_data")
    private List<CartDatum> cartData;
    private String total;

    public List<CartDatum> getCartData() {
        return cartData;
    }

    public String getTotalAmount() {
        return total;
    }
}
