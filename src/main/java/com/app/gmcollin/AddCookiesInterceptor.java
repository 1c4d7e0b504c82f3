/*
 * An OkHttp interceptor that copies each request and adds one Cookie header per string stored
 * under PREF_COOKIES in the default shared preferences. The set is read fresh on every call. When
 * no set is stored, the empty default leaves the request unchanged.
 */
package com.app.gmcollin;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Sends the cart session's stored cookies with every request. */
public class AddCookiesInterceptor implements Interceptor {

    public static final String PREF_COOKIES = "PREF_COOKIES";
    private Context context;

    public AddCookiesInterceptor(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for (String cookie : PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet(PREF_COOKIES, new HashSet<>())) {
            // addHeader rather than header, so each stored cookie becomes its own header instead
            // of replacing the previous one.
            builder.addHeader("Cookie", cookie);
        }
        return chain.proceed(builder.build());
    }
}
