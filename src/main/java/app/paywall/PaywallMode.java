package app.paywall;

/**
 * How the server asks the app to gate a video (DsAppConfig.paywallMode, VideoDetail.paywallMode).
 * Its values come with the calls that parse them.
 */
public enum PaywallMode {
}
