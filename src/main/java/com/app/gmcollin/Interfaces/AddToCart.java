/*
 * Retrofit endpoint that posts a product id and quantity as form fields to "add", answered by a
 * CartInfo.
 */
package com.app.gmcollin.Interfaces;

import com.app.gmcollin.ResponseAndInputClasses.CartInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AddToCart {
    @FormUrlEncoded
    @POST("add")
    Call<CartInfo> sendProductDetails(@Field("product_id") String productId, @Field("quantity") String quantity);
}
