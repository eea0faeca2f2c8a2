package com.dorrorel.lib.rx

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Work on the io scheduler, results on the main thread.
 */
fun <T> Observable<T>.async(): Observable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

@JvmName("asyncOf")
fun <T> async(observable: Observable<T>): Observable<T> = observable.async()
