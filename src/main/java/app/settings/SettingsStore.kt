package app.settings

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The app's settings as a flow: each change of [AppSettings] published through [update] is emitted. */
class SettingsStore {
    private val state = MutableStateFlow(AppSettings.instance.describe())
    val settings: StateFlow<String> = state

    fun update(name: String, value: String) {
        // StateFlow skips equal values, so writing a value that is already set emits nothing.
        AppSettings.instance.values[name] = value
        state.value = AppSettings.instance.describe()
    }
}
