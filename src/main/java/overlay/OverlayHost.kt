package overlay

/** The host of an overlay view (ActivityState kind 10); the library class it stands for is unidentified. */
interface OverlayHost
