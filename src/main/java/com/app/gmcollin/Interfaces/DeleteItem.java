/*
 * Retrofit endpoint that posts one cart line's key as the form field cart_item_key to "remove",
 * answered by a DeleteResponse.
 */
package com.app.gmcollin.Interfaces;

import com.app.gmcollin.ResponseAndInputClasses.DeleteResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DeleteItem {
    @FormUrlEncoded
    @POST("remove")
    Call<DeleteResponse> deleteProduct(@Field("cart_item_key") String key);
}
