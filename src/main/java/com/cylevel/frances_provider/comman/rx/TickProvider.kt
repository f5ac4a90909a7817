/*
 * Supplies a periodic Observable of tick counts on a scheduler the caller chooses.
 */
package com.cylevel.frances_provider.comman.rx

import io.reactivex.Observable
import io.reactivex.Scheduler
import java.util.concurrent.TimeUnit

interface TickProvider {
    fun interval(
            initialDelay: Long,
            period: Long,
            unit: TimeUnit,
            scheduler: Scheduler
    ): Observable<Long>
}
