/*
 * Wraps the Call adapter Retrofit would pick anyway in an AuthAwareCallAdapter, so that an
 * AuthException on any Call-returning endpoint publishes the unauthorised event.
 */
package app.evrinor.incase.networking.adapters;

import app.evrinor.incase.events.AuthEventPublisher;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class AuthAwareCallAdapterFactory extends CallAdapter.Factory {

    private final AuthEventPublisher authEventPublisher;

    public AuthAwareCallAdapterFactory(AuthEventPublisher authEventPublisher) {
        this.authEventPublisher = authEventPublisher;
    }

    @SuppressWarnings("unchecked")
    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Call.class) {
            return null;
        }
        CallAdapter<Object, Call<Object>> delegate =
                (CallAdapter<Object, Call<Object>>) retrofit.nextCallAdapter(this, returnType, annotations);
        return new AuthAwareCallAdapter<>(delegate, authEventPublisher);
    }
}
