package app.paywall;

/**
 * How the server asks the app to gate a video (DsAppConfig.paywallMode, VideoDetail.paywallMode).
 * Its values come with the calls that parse them.
 */
public enum PaywallMode {
    /** Nothing to pay: the video is free or owned. */
    NONE,
    /** A preview plays, then the paywall. */
    PREVIEW
}
