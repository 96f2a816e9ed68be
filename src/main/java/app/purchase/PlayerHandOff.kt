package app.purchase

import app.bootstrap.Video
import org.vellevia.ds.MainActivity

/**
 * Plays a video that was unlocked while the player showed another one (UnlockPollTask), through the
 * purchase area's hand-off to the player until the player's own `playVideo` member is in the build:
 * a member of that name takes precedence over this extension, which then goes.
 */
internal fun MainActivity.playVideo(video: Video, buy: Boolean) = startPlayer(video, buy)
