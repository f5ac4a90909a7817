/*
 * Base activity that registers lifecycle observers on its own lifecycle and keeps them in a set,
 * so onDestroy can detach and forget them all; subclasses add them through addActivityBehaviour.
 */
package com.cylevel.frances_provider.presentation.base

import android.arch.lifecycle.LifecycleObserver
import android.support.v7.app.AppCompatActivity
import java.util.HashSet

abstract class BaseActivity : AppCompatActivity() {
    private val activityBehaviours: MutableSet<LifecycleObserver> = HashSet()

    protected fun addActivityBehaviour(activityBehaviour: LifecycleObserver) {
        // A HashSet ignores a repeated observer, so each one is held once.
        activityBehaviours.add(activityBehaviour)
        lifecycle.addObserver(activityBehaviour)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Every observer added through addActivityBehaviour is passed to removeObserver here, then
        // the set is emptied.
        val it = activityBehaviours.iterator()
        while (it.hasNext()) {
            lifecycle.removeObserver(it.next())
        }
        activityBehaviours.clear()
    }
}
