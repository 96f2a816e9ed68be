/*
 * Reads and clears a single pending preview settlement kept in the private SharedPreferences file
 * "pending_preview_settlement". loadPending returns a record only when every identifying key holds
 * a usable value. clearForSession wipes the whole file, and only when the stored session matches
 * the caller's.
 */
package app.preview;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

public final class PendingSettlementStore {
    public final SharedPreferences prefs;

    public PendingSettlementStore(Context context) {
        this.prefs = context.getSharedPreferences("pending_preview_settlement", 0);
    }

    /**
     * The file is cleared only when the stored session_id equals the argument. A null argument
     * also matches when no session_id is stored, because Objects.equals(null, null) is true.
     */
    public final void clearForSession(String sessionId) {
        if (Objects.equals(this.prefs.getString("session_id", null), sessionId)) {
            this.prefs.edit().clear().apply();
        }
    }

    /** clearForSession under the name NotifyTask and DismissTask call. */
    public final void clear(String sessionId) {
        clearForSession(sessionId);
    }

    public final PendingPreviewSettlement loadPending() {
        String accountId = this.prefs.getString("account_id", null);
        if (accountId == null) {
            accountId = "";
        }
        String sessionId = this.prefs.getString("session_id", null);
        if (sessionId == null) {
            sessionId = "";
        }
        int videoId = this.prefs.getInt("video_id", 0);
        long createdAt = this.prefs.getLong("created_at", 0L);
        // A settlement counts as present only with non-blank ids, a positive video id and a
        // positive creation time, so an empty or partly written file yields null.
        if (kotlin.text.StringsKt.isBlank(accountId) || kotlin.text.StringsKt.isBlank(sessionId) || videoId <= 0 || createdAt <= 0) {
            return null;
        }
        // A negative stored position is clamped to 0. For example, position_seconds of -5 loads as
        // 0.
        return new PendingPreviewSettlement(accountId, videoId, sessionId, this.prefs.getBoolean("was_playing", false), Math.max(this.prefs.getInt("position_seconds", 0), 0), createdAt);
    }
}
