package app.bootstrap2

import shared.MergedHolder
import app.bootstrap.ApiClient
import app.bootstrap.DeviceAttestor
import app.bootstrap.DsApiException
import app.bootstrap.InstallationActivation
import app.purchase.ActivationWaitListener
import java.util.concurrent.CancellationException

/**
 * One device activation with this key store and clock, published step by step:
 * REQUESTING, WAITING with the seconds to wait, then ACTIVATED with the install reward, REVIEW when
 * the server leaves the installation unactivated, or UNAVAILABLE with the failure's code.
 */
suspend fun MergedHolder.activateDevice(api: ApiClient, publish: (DeviceActivationStatus) -> Unit): InstallationActivation {
    publish(DeviceActivationStatus(ActivationPhase.REQUESTING, 0L, null, null, 14))
    try {
        // Every wait the attestor reports publishes a fresh WAITING status with its seconds.
        val onWait = ActivationWaitListener { seconds -> publish(DeviceActivationStatus(ActivationPhase.WAITING, seconds, null, null, 12)) }
        val activation = DeviceAttestor(api, this, onWait).attest()
        publish(
            if (activation.activated) DeviceActivationStatus(ActivationPhase.ACTIVATED, 0L, activation.reward, null, 10)
            else DeviceActivationStatus(ActivationPhase.REVIEW, 0L, null, null, 14)
        )
        return activation
    } catch (error: Throwable) {
        // Cancellation publishes nothing, so the last status published stays the current one.
        if (error !is CancellationException) {
            // The server's errorCode when present; otherwise the class's simple name, cut to 64
            // characters.
            val code = (error as? DsApiException)?.errorCode ?: error.javaClass.simpleName.take(64)
            publish(DeviceActivationStatus(ActivationPhase.UNAVAILABLE, 0L, null, code, 6))
        }
        // Every failure is rethrown after any status is published.
        throw error
    }
}
