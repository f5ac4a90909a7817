/*
 * Delegates to Observable.interval, which emits 0, 1, 2, ... first after initialDelay and then
 * once every period, on the given scheduler.
 */
package com.cylevel.frances_provider.comman.rx

import io.reactivex.Observable
import io.reactivex.Scheduler
import java.util.concurrent.TimeUnit

class TickProviderImpl : TickProvider {
    override fun interval(
            initialDelay: Long,
            period: Long,
            unit: TimeUnit,
            scheduler: Scheduler
    ): Observable<Long> {
        return Observable.interval(initialDelay, period, unit, scheduler)
    }
}
