package app.purchase

import app.bootstrap.ApiClient
import org.json.JSONObject

/**
 * An account change that ApiClient.applyAccountChange runs (kind 4, the one the app builds): redeems a
 * website purchase code, so that what was bought with it joins this installation's account.
 */
class RedeemRequest(
    private val api: ApiClient,
    val kind: Int,
    private val code: String,
) : () -> JSONObject {
    /**
     * The body holds only the code; kind is stored here but is not sent.
     */
    override fun invoke(): JSONObject = api.postJson("/v1/account/web-code", JSONObject().put("code", code))
}
