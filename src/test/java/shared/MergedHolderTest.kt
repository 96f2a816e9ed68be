/*
 * Drives two MergedHolder features under Robolectric: the challenge-window wait, whose callback
 * records each requested wait instead of sleeping, and WebVTT parsing into timed cue groups that
 * keep their CSS styling. The window bounds share the unit of now, which is whole epoch seconds.
 */
package shared

import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MergedHolderTest {
    @Test
    fun challengeWaitPassesAnOpenWindowWaitsForALaterOneAndRefusesAnExpiredOne() {
        val holder = MergedHolder(9)
        val now = System.currentTimeMillis() / 1000
        val waits = ArrayList<Long>()
        // The window opened ten seconds ago and closes in 300, so the call returns without asking
        // for any wait.
        runBlocking { MergedHolder.awaitChallengeWindow(holder, now - 10, now + 300) { waits.add(it) } }
        assertEquals(emptyList<Long>(), waits)

        val expired = assertThrows(IllegalArgumentException::class.java) {
            runBlocking { MergedHolder.awaitChallengeWindow(holder, now - 400, now - 100) { waits.add(it) } }
        }
        assertEquals("设备证明挑战已过期", expired.message)

        // A window opening in one second is waited for; a clock that has passed expiry by then refuses it.
        val readings = ArrayDeque(listOf(100L, 100L, 301L))
        // Three scripted readings replace n. A fourth read would make removeFirst throw
        // NoSuchElementException, which would fail this assertThrows.
        holder.n = { readings.removeFirst() }
        assertThrows(IllegalArgumentException::class.java) {
            runBlocking { MergedHolder.awaitChallengeWindow(holder, 101, 300) { waits.add(it) } }
        }
        // The single wait equals the start 101 minus the reading 100, and the final reading 301 is
        // beyond the end 300.
        assertEquals(listOf(1L), waits)
    }

    @Test
    fun webvttParserGivesStyledCuesByTime() {
        val vtt = "WEBVTT\n\nSTYLE\n::cue(.loud) { color: red; font-weight: bold }\n\n" +
            "1\n00:00:01.000 --> 00:00:03.000\n<c.loud>你好</c>\n\n00:00:02.000 --> 00:00:04.000\nworld\n"
        val bytes = vtt.toByteArray()
        val out = ArrayList<CuesWithTiming>()
        MergedHolder(10).parse(bytes, 0, bytes.size, SubtitleParser.OutputOptions.allCues()) { out.add(it) }
        // The overlapping cues at 1–3 s and 2–4 s split at each boundary into three groups, given
        // in microseconds. The middle group holds both texts.
        assertEquals(listOf(1_000_000L, 2_000_000L, 3_000_000L), out.map { it.startTimeUs })
        assertEquals(listOf(listOf("你好"), listOf("你好", "world"), listOf("world")), out.map { c -> c.cues.map { it.text.toString() } })
        val styled = out[0].cues[0].text as android.text.Spanned
        // The STYLE rule for .loud reaches the <c.loud> span, so its two characters carry one
        // ForegroundColorSpan.
        assertEquals(1, styled.getSpans(0, 2, android.text.style.ForegroundColorSpan::class.java).size)
    }
}
