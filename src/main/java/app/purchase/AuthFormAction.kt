package app.purchase

import app.binding.AuthFormViews

/** A message for an auth form, handed on as a callback (kind 1: shown on the form's message line). */
class AuthFormAction(val kind: Int, private val form: AuthFormViews) : (String) -> Unit {
    /**
     * Each message replaces whatever the message line showed before.
     */
    override fun invoke(message: String) {
        form.messageView.text = message
    }
}
