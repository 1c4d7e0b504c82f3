/*
 * Retrofit endpoint that places an order by posting billing details, shipping details and a
 * customer id as form-encoded fields to "create-order". The answer is an OrderResponse carrying
 * only CartInfo's status and message.
 */
package com.app.gmcollin.Interfaces;

import com.app.gmcollin.ResponseAndInputClasses.OrderResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface OrderGenerator {
    /**
     * The 21 arguments map to fields by position, 11 billing, 9 shipping, then customer_id, all
     * strings, so swapping two neighbours compiles but sends values under the wrong keys. Shipping
     * has no email or phone field, unlike billing. Retrofit leaves out any field whose argument is
     * null, so pass an empty string to send the key with no value.
     */
    @FormUrlEncoded
    @POST("create-order")
    Call<OrderResponse> sendUserDetails(@Field("billing_first_name") String billingFirstName,
                                        @Field("billing_last_name") String billingLastName,
                                        @Field("billing_company") String billingCompany,
                                        @Field("billing_email") String billingEmail,
                                        @Field("billing_country") String billingCountry,
                                        @Field("billing_phone") String billingPhone,
                                        @Field("billing_address_1") String billingAddress1,
                                        @Field("billing_address_2") String billingAddress2,
                                        @Field("billing_city") String billingCity,
                                        @Field("billing_state") String billingState,
                                        @Field("billing_postcode") String billingPostcode,
                                        @Field("shipping_first_name") String shippingFirstName,
                                        @Field("shipping_last_name") String shippingLastName,
                                        @Field("shipping_company") String shippingCompany,
                                        @Field("shipping_country") String shippingCountry,
                                        @Field("shipping_address_1") String shippingAddress1,
                                        @Field("shipping_address_2") String shippingAddress2,
                                        @Field("shipping_city") String shippingCity,
                                        @Field("shipping_state") String shippingState,
                                        @Field("shipping_postcode") String shippingPostcode,
                                        @Field("customer_id") String customerId);
}
