package bandwidth

/** The key of one media period in ActivityState kind 15's bookkeeping (media3 class unidentified). */
class MediaKey
