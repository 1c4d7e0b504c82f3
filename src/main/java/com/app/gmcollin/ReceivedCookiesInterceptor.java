/*
 * OkHttp interceptor that lets each request go through, then merges the name=value part of every
 * Set-Cookie header into a string set in default shared preferences, stored under
 * AddCookiesInterceptor's key.
 */
package com.app.gmcollin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Keeps the cookies a response sets (the cart session) for the next requests. */
public class ReceivedCookiesInterceptor implements Interceptor {

    private Context context;

    public ReceivedCookiesInterceptor(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!response.headers("Set-Cookie").isEmpty()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Copies the stored set before adding, because a set returned by getStringSet must not
            // be changed in place; a missing key starts from an empty set.
            HashSet<String> cookies = new HashSet<>(preferences.getStringSet(AddCookiesInterceptor.PREF_COOKIES, new HashSet<>()));
            for (String header : response.headers("Set-Cookie")) {
                // Keeps only the text before the first semicolon, so "sid=abc; Path=/" is stored
                // as "sid=abc"; a header with no semicolon is kept whole.
                cookies.add(header.split(";")[0]);
            }
            preferences.edit().putStringSet(AddCookiesInterceptor.PREF_COOKIES, cookies).apply();
        }
        return response;
    }
}
