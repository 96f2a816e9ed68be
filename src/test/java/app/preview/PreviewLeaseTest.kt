package app.preview

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class PreviewLeaseTest {
    @Test
    fun theLeaseChargesPlayingTimeOnlyAsksToRenewNearTheEndAndNeverLimitsPaidPlayback() {
        // The preview limit must be 0 to 3600 seconds, and a paid lease takes no preview seconds.
        assertThrows(IllegalArgumentException::class.java) { PreviewLease(3601, 0L, false) }
        assertThrows(IllegalArgumentException::class.java) { PreviewLease(-1, 0L, false) }
        assertThrows(IllegalArgumentException::class.java) { PreviewLease(5, 0L, true) }

        val lease = PreviewLease(5, 1_000L, false)
        // Nothing is charged for the time before playback started.
        assertEquals(PreviewLeaseDecision(5_000L, 0L, false, false), lease.evaluate(2_000L, true, true, false))
        // From 2 000 to 4 000 ms, 2 000 ms is charged: 5 000 - 2 000 leaves 3 000.
        assertEquals(PreviewLeaseDecision(3_000L, 2_000L, false, false), lease.evaluate(4_000L, true, true, false))
        // With 1 000 ms left, the decision asks for a renewal.
        assertEquals(PreviewLeaseDecision(1_000L, 2_000L, true, false), lease.evaluate(6_000L, true, true, false))
        // A renewal already on its way is not asked for again.
        assertEquals(PreviewLeaseDecision(500L, 500L, false, false), lease.evaluate(6_500L, true, true, true))
        // At zero playback must pause; the lease never goes below zero and waits for a renewal.
        assertEquals(PreviewLeaseDecision(0L, 500L, true, true), lease.evaluate(9_000L, true, true, false))
        assertTrue(lease.exhausted)
        // A time earlier than the last one (8 000 after 9 000) is refused.
        assertThrows(IllegalArgumentException::class.java) { lease.evaluate(8_000L, true, true, false) }

        val paid = PreviewLease(0, 0L, true)
        paid.evaluate(1_000L, true, true, false)
        // A paid lease charges nothing even after an hour of playing.
        assertEquals(PreviewLeaseDecision(0L, 0L, false, false), paid.evaluate(3_600_000L, true, true, false))
    }
}
