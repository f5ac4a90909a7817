/*
 * Extension functions that subscribe a Single or Completable on the provider's io scheduler and
 * deliver its results on the ui scheduler.
 */
package com.cylevel.frances_provider.comman.rx

import io.reactivex.Completable
import io.reactivex.Single

fun <T> Single<T>.applySchedulers(schedulerProvider: SchedulerProvider): Single<T> {
    return this.subscribeOn(schedulerProvider.io())
        .observeOn(schedulerProvider.ui())
}

fun Completable.applyCompletableSchedulers(schedulerProvider: SchedulerProvider): Completable {
    return this.subscribeOn(schedulerProvider.io())
        .observeOn(schedulerProvider.ui())
}
