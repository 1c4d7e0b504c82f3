/*
 * Retrofit endpoint that posts an UpdateRequest as the JSON body to "update" and reads back the
 * new total.
 */
package com.app.gmcollin.Interfaces;

import com.app.gmcollin.ResponseAndInputClasses.CartUpdateResponse;
import com.app.gmcollin.ResponseAndInputClasses.UpdateRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CartUpdate {
    @POST("update")
    Call<CartUpdateResponse> updateCartDetails(@Body UpdateRequest updateRequest);
}
