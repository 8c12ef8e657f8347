/*
 * Implements every provider of the network module and the view-model component in one class,
 * choosing what get builds from two ints fixed at construction: kind picks the owner type and
 * index picks the object. Network lookups pull their dependencies back through the owner's other
 * providers, so a view-model request walks from ApiService to Retrofit to OkHttpClient. Each view
 * model gets a new Repository around the ApiService taken from the network module.
 */
package app.di;

import androidx.lifecycle.ViewModel;

import api.ApiService;

import com.obdafen.android.ui.banner.BannerViewModel;
import com.obdafen.android.ui.settings.SettingViewModel;
import com.obdafen.android.ui.splash.SplashViewModel;
import com.obdafen.android.ui.thunder.ThunderCodeViewModel;

import components.ComponentMarker;

import data.Repository;

import inject.Provider;

import network.RetrofitFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import runtime.StringUtils;

public final class ProviderFactory implements Provider {

    public final int kind;
    public final ComponentMarker owner;
    public final int index;

    /*
     * kind selects the owner:
     * 0 = network providers of a NetworkModule
     * anything else = ViewModel providers of a ViewModelComponent
     */
    public ProviderFactory(ComponentMarker owner, int index, int kind) {
        // The parameter order is (owner, index, kind), so new ProviderFactory(this, 2, 0) means
        // index 2 of kind 0, the OkHttpClient.
        this.kind = kind;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final Object get() {
        switch (kind) {

            // A kind of 0 with an owner that is not a NetworkModule throws ClassCastException on
            // the cast below.
            case 0: {
                // -------------------------------------
                // PROVIDE API SERVICE + NETWORK THINGS
                // -------------------------------------
                NetworkModule networkModule = (NetworkModule) owner;
                Object result;

                switch (index) {

                    case 0: {
                        // ApiService created from the Retrofit instance
                        Retrofit retrofit = (Retrofit) networkModule.retrofitProvider.get();
                        // A null Retrofit from the provider fails here, before create is reached.
                        StringUtils.checkNotNullParameter("retrofit", retrofit);
                        // Retrofit generates an implementation of the ApiService interface at
                        // runtime.
                        Object api = retrofit.create(ApiService.class);
                        StringUtils.checkNotNullExpressionValue("create(...)", api);
                        result = (ApiService) api;
                        break;
                    }

                    case 1:
                        // Retrofit
                        result = RetrofitFactory.createRetrofit(
                                (OkHttpClient) networkModule.okHttpClientProvider.get()
                        );
                        break;

                    case 2:
                        // OkHttpClient
                        result = new OkHttpClient.Builder().build();
                        // The message states the rule this provider keeps: it must never hand back
                        // null.
                        if (result == null) {
                            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
                        }
                        break;

                    default:
                        // An index outside 0 to 2 fails with the index as the message.
                        throw new AssertionError(index);
                }
                return result;
            }

            // Every non-zero kind comes here, and an owner that is not a ViewModelComponent makes
            // the cast throw ClassCastException.
            default: {
                // -------------------------------------
                // ViewModel FACTORIES
                // -------------------------------------
                ViewModelComponent component = (ViewModelComponent) owner;
                ViewModel viewModel;

                switch (index) {

                    // Each call creates a new Repository and view model, and the Repository's
                    // second argument equals the index; SettingViewModel, for example, gets 1.
                    case 0:
                        viewModel = new BannerViewModel(
                                new Repository((ApiService) component.app.apiProvider.get(), 0));
                        break;

                    case 1:
                        viewModel = new SettingViewModel(
                                new Repository((ApiService) component.app.apiProvider.get(), 1));
                        break;

                    case 2:
                        viewModel = new SplashViewModel(
                                new Repository((ApiService) component.app.apiProvider.get(), 2));
                        break;

                    case 3:
                        viewModel = new ThunderCodeViewModel(
                                new Repository((ApiService) component.app.apiProvider.get(), 3));
                        break;

                    default:
                        // Indexes outside 0 to 3 fail the same way as in the network branch.
                        throw new AssertionError(index);
                }
                return viewModel;
            }
        }
    }
}
