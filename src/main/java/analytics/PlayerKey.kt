package analytics

/** The key of one player in ActivityState kind 15's bookkeeping (media3 class unidentified). */
class PlayerKey
