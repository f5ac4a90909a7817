package com.cylevel.frances_provider.presentation.base

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import com.cylevel.frances_provider.R

abstract class SingleFragmentActivity<F : Fragment> : BaseActivity() {
    abstract fun createFragment(): F
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container_for_fragment)
        // The fragment is added from a posted Runnable, so it attaches after onCreate has
        // returned, unless the screen is finishing by then. A recreated screen keeps the one it
        // restores.
        if (savedInstanceState == null) Handler().post { if (!isFinishing) attachFragment() }

    }

    private fun attachFragment() {
        supportFragmentManager.beginTransaction().add(R.id.container, createFragment()).commit()
    }
}
