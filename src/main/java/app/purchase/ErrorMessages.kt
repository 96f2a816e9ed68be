package app.purchase

import org.vellevia.ds.MainActivity

/** The companion's message helper under the name the purchase tasks call it by from their extension functions. */
fun extractErrorMessage(activity: MainActivity, error: Throwable, fallbackMsg: String): String =
    MainActivity.extractErrorMessage(activity, error, fallbackMsg)
