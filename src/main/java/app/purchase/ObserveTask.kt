/*
 * Hides the tip view and invalidates the rail view on every settings emission.
 */
package app.purchase

import org.vellevia.ds.MainActivity

suspend fun MainActivity.observeTask() {
    repository.settingsStore.settings.collect {
        tipView.hide()
        railView.invalidate()
    }
}
