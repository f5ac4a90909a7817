/*
 * Wraps every observer in one that runs only while pending is true and clears pending in the same
 * atomic step; setValue raises pending before it hands the value to LiveData. A value therefore
 * reaches at most one wrapped observer: once one has cleared the flag, the others skip that value
 * until the next setValue.
 */
package com.cylevel.frances_provider.presentation.base

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A MutableLiveData for one-off events: each value set is handed to the observers once, so an
 * observer that attaches again later (for example after a configuration change) does not get
 * the same event a second time.
 */
class EventLiveData<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        super.observe(owner, Observer { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        })
    }

    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}
