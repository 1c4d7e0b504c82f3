/*
 * Retrofit GET to a caller-given URL, resolved against the base, parsed as a CartRecord.
 */
package com.app.gmcollin.Interfaces;

import com.app.gmcollin.ResponseAndInputClasses.CartRecord;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface Records {
    @GET
    Call<CartRecord> getCartRecord(@Url String url);
}
