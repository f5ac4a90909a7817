/*
 * Supplies the io, ui and computation schedulers that Rx chains use.
 */
package com.cylevel.frances_provider.comman.rx

import io.reactivex.Scheduler

interface SchedulerProvider {
    fun io(): Scheduler
    fun ui(): Scheduler
    fun computation(): Scheduler
}
