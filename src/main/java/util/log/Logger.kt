package util.log

import timber.log.Timber

/**
 * The app's one logging facade. It hands every call on to Timber, so nothing is written until a
 * tree is planted.
 */
object Logger {

    fun plant(tree: Timber.Tree) = Timber.plant(tree)

    class DebugTree : Timber.DebugTree()

    fun log(message: String) = Timber.d(message)

    fun logError(throwable: Throwable) = Timber.e(throwable)
}
