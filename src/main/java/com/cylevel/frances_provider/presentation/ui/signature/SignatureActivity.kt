/*
 * Hosts the signature-capture screen: SecureActivity takes its fragment from createFragment, which
 * builds a SignatureFragment. The companion builds the launching intent and a result intent
 * carrying the signature string.
 */
package com.cylevel.frances_provider.presentation.ui.signature

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment

import com.cylevel.frances_provider.presentation.base.SecureActivity

class SignatureActivity : SecureActivity<Fragment>(){

    override fun createFragment(): Fragment = attachFragment()

    fun attachFragment(): SignatureFragment{
        return SignatureFragment.create()
    }

    companion object{
        fun createIntent(context: Context): Intent {
            return Intent(context, SignatureActivity::class.java)
        }

        /**
         * This intent has no target and only carries the value under the "result" extra.
         */
        fun createResultIntent(result: String): Intent {
            val intent = Intent()
            intent.putExtra("result", result)
            return intent
        }
    }
}
