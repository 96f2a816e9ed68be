package app.json

import app.bootstrap.ApiClient
import org.json.JSONObject

/**
 * The login request that ApiClient.applyAccountChange runs (kind 1): the phone and password, sent to
 * sign this installation in to that account.
 */
class LoginSupplier(
    private val api: ApiClient,
    private val phone: String,
    private val password: String,
    val kind: Int,
) : () -> JSONObject {
    /**
     * Each invocation sends a new login request; nothing is cached between calls.
     */
    override fun invoke(): JSONObject =
        api.postJson("/v1/account/login", JSONObject().put("phone", phone).put("password", password))
}
