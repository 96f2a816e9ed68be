/*
 * Checks BasePlayer's next, previous and relative seeks by wrapping a SimpleBasePlayer whose fixed
 * state is a playing playlist of three items. Player calls go to that source unless overridden
 * here, the overrides send the methods under test to BasePlayer, and seekInternal only records its
 * arguments. The state never changes, so each player stays at the index and position it was built
 * with, and the test compares the recorded triples in call order.
 */
package app.player

import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BasePlayerTest {
    /**
     * Shared by every player built in a test; JUnit creates a new test instance for each method,
     * so the list starts empty.
     */
    private val seeks = mutableListOf<Triple<Int, Long, Boolean>>()

    /** A playing player on three 10 s items, at item [index] and [positionMs], that records its seeks. */
    private fun player(index: Int, positionMs: Long): BasePlayer {
        // 10_000_000 µs makes each item 10 s long, which is the limit the forward seek is clamped
        // to.
        val items = (0..2).map { SimpleBasePlayer.MediaItemData.Builder(it).setDurationUs(10_000_000L).setIsSeekable(true).build() }
        val state = SimpleBasePlayer.State.Builder()
            .setAvailableCommands(Player.Commands.Builder().addAllCommands().build())
            .setPlaylist(items).setCurrentMediaItemIndex(index).setContentPositionMs(positionMs)
            .setPlaybackState(Player.STATE_READY).setPlayWhenReady(true, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
            .build()
        // getState hands back the same state on every call, so a recorded seek never moves the
        // player.
        val source = object : SimpleBasePlayer(Looper.getMainLooper()) {
            override fun getState() = state
        }
        // Where both BasePlayer and the delegate implement a Player method, the explicit
        // super<BasePlayer> overrides below pick BasePlayer's version.
        return object : BasePlayer(1), Player by source {
            override fun seekInternal(windowIndex: Int, positionMs: Long, repeatCurrent: Boolean) {
                seeks += Triple(windowIndex, positionMs, repeatCurrent)
            }
            override fun getDuration() = super<BasePlayer>.getDuration()
            override fun isPlaying() = super<BasePlayer>.isPlaying()
            override fun seekToNext() = super<BasePlayer>.seekToNext()
            override fun seekToPrevious() = super<BasePlayer>.seekToPrevious()
            override fun isCommandAvailable(command: Int) = super<BasePlayer>.isCommandAvailable(command)
            // BasePlayer's own versions, so that its seeks ask them rather than the source.
            override fun seekToDefaultPosition() = super<BasePlayer>.seekToDefaultPosition()
            override fun isCurrentWindowLive() = super<BasePlayer>.isCurrentWindowLive()
            override fun isCurrentWindowSeekable() = super<BasePlayer>.isCurrentWindowSeekable()
            override fun isCurrentWindowDynamic() = super<BasePlayer>.isCurrentWindowDynamic()
            override fun pause() = super<BasePlayer>.pause()
        }
    }

    @Test
    fun seeksBetweenItemsAndWithinOne() {
        player(0, 0).seekToNext()
        // At 1 s the item is not restarted, so going back reaches item 0; at 5 s on the next line
        // the same call restarts item 1 at 0 instead.
        player(1, 1_000).seekToPrevious()
        player(1, 5_000).seekToPrevious()
        val late = player(1, 8_000)
        // 8_000 + 5_000 = 13_000 ms is past the 10_000 ms item, so the expected seek stops at
        // 10_000.
        late.seekRelative(Player.COMMAND_SEEK_FORWARD, 5_000)
        assertEquals(
            listOf(Triple(1, C.TIME_UNSET, false), Triple(0, C.TIME_UNSET, false), Triple(1, 0L, false), Triple(1, 10_000L, false)),
            seeks,
        )
        // 10_000_000 µs from the item's data, reported in milliseconds.
        assertEquals(10_000L, late.getDuration())
        assertTrue(late.isPlaying() && late.isCommandAvailable(Player.COMMAND_SEEK_TO_NEXT))
    }
}
