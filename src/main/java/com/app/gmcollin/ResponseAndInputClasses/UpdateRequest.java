package com.app.gmcollin.ResponseAndInputClasses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The body of a cart quantity update. */
public class UpdateRequest {

    @SerializedName("cart_data")
    private List<DataCart> dataCart;

    public void setDataCart(List<DataCart> dataCart) {
        this.dataCart = dataCart;
    }
}
