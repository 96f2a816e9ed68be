package app.settings

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The app's settings as a flow: each change of [Settings2] published through [update] is emitted (ObserveTask). */
class SettingsStore {
    private val state = MutableStateFlow(Settings2.instance.describe())
    val settings: StateFlow<String> = state

    fun update(name: String, value: String) {
        Settings2.instance.values[name] = value
        state.value = Settings2.instance.describe()
    }
}
