/*
 * Hands every lookup to an RxJava2CallAdapterFactory built with the io scheduler, so the reactive
 * types it adapts subscribe on Schedulers.io(). It returns null for return types it doesn't
 * handle, which lets Retrofit try the next factory.
 */
package com.drarerex.frame.provider.network.retrofitadapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.schedulers.Schedulers;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * RxJava 2 call adapters whose calls run on the io scheduler.
 */
public class RxOnSchedulerCallAdapterFactory extends CallAdapter.Factory {

    private final RxJava2CallAdapterFactory delegate = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io());

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        return delegate.get(returnType, annotations, retrofit);
    }
}
