/*
 * Gson model of one cart line. Snake_case JSON keys reach the fields through SerializedName; key
 * and quantity match by their own names.
 */
package com.app.gmcollin.ResponseAndInputClasses;

import com.google.gson.annotations.SerializedName;

/** One cart line; its sale price is the line's total. */
public class CartDatum {

    private String key;
    @SerializedName("product_id")
    private Integer productId;
    /**
     * Quantity and both prices stay text as sent; only productId is a number, and it is null when
     * the key is absent.
     */
    private String quantity;
    @SerializedName("product_name")
    private String productName;
    @SerializedName("sale_price")
    private String salePrice;
    @SerializedName("regular_price")
    private String regularPrice;
    @SerializedName("product_image")
    private String productImage;

    public String getKey() {
        return key;
    }

    public Integer getProductId() {
        return productId;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getProductName() {
        return productName;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getRegularPrice() {
        return regularPrice;
    }

    public String getProductImage() {
        return productImage;
    }
}
