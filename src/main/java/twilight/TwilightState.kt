package twilight

/** appcompat's TwilightManager.TwilightState (private there), the cached sun times of ActivityState kind 13. */
class TwilightState
