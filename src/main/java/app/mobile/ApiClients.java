/*
 * Holds one shared RetrofitFactory and one Retrofit instance, both built when the class loads,
 * over a default OkHttpClient.
 */
package app.mobile;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import network.RetrofitFactory;

public abstract class ApiClients {

    public static final RetrofitFactory factory = new RetrofitFactory();
    public static final Retrofit retrofit = RetrofitFactory.create(new OkHttpClient.Builder().build());
}
