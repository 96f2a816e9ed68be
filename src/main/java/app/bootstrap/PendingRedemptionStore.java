/*
 * Keeps at most one pending redemption per identity in private SharedPreferences, so a retried
 * redemption reuses the same idempotency key until the record expires or is removed. Each identity
 * maps to a preference key made by hashing its serialized form. getOrCreate returns the stored
 * record when it parses, matches and has not expired; otherwise it writes a new one with a fresh
 * UUID. remove deletes the entry only while it still holds the given record's key.
 */
package app.bootstrap;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.StringFormatter;

import java.security.MessageDigest;
import java.util.UUID;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.collections.CollectionsKt;
import kotlin.ResultKt;
import kotlin.Result;
import kotlin.collections.ArraysKt;

public final class PendingRedemptionStore {
    public final SharedPreferences prefs;

    public PendingRedemptionStore(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("kuaibo_pending_point_redemptions", Context.MODE_PRIVATE);
    }

    /**
     * The method is static but locks the store it is given, which is the same monitor the
     * synchronized remove uses. A lookup-and-create therefore cannot interleave with a removal or
     * with another create. It throws IllegalArgumentException for an invalid identity before
     * touching storage.
     */
    public static PendingRedemption getOrCreate(PendingRedemptionStore store, String accountId, String type, Integer videoId, int expectedCost) {
        // Times are whole seconds since the epoch, matching what the codec stores and compares.
        long now = System.currentTimeMillis() / 1000;
        PendingRedemption pendingRedemption;
        synchronized (store) {
            Object parsed;
            Intrinsics.checkNotNullParameter(accountId, "accountId");
            PointRedemptionIdentity pointRedemptionIdentity = new PointRedemptionIdentity(accountId, type, videoId, expectedCost);
            PendingRedemptionCodec.validateIdentity(pointRedemptionIdentity);
            String key = key(pointRedemptionIdentity);
            String stored = store.prefs.getString(key, null);
            if (stored != null) {
                // A stored entry that cannot be parsed, or that fails validation, is treated as
                // absent and overwritten below.
                try {
                    parsed = PendingRedemptionCodec.parse(stored);
                } catch (Throwable th) {
                    parsed = ResultKt.createFailure(th);
                }
                if (parsed instanceof Result.Failure) {
                    parsed = null;
                }
                pendingRedemption = (PendingRedemption) parsed;
            } else {
                pendingRedemption = null;
            }
            // For example, with now = 1000, a stored record expiring at 1000 is replaced. One
            // expiring at 1001 is returned unchanged, with its original key.
            if (pendingRedemption == null || !pendingRedemption.identity.equals(pointRedemptionIdentity) || pendingRedemption.expiresAt <= now) {
                String uuid = UUID.randomUUID().toString();
                Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
                // A pending redemption stays valid for seven days.
                PendingRedemption created = new PendingRedemption(pointRedemptionIdentity, uuid, now, 604800 + now);
                SharedPreferences.Editor edit = store.prefs.edit();
                // The record is validated before it is written, so an invalid one never reaches
                // storage. The joined fields follow the seven-line order parse expects: the
                // identity lines, then the key, created time and expiry.
                PendingRedemptionCodec.validate(created);
                String serialized = CollectionsKt.joinToString(CollectionsKt.listOf(new String[]{PendingRedemptionCodec.serialize(pointRedemptionIdentity), uuid, String.valueOf(now), String.valueOf(created.expiresAt)}), "\n", "", "", -1, "...", null);
                // commit() writes synchronously and reports failure, so the caller never receives
                // a key that was not saved; a failed write throws IllegalStateException.
                if (!edit.putString(key, serialized).commit()) {
                    throw new IllegalStateException("");
                }
                pendingRedemption = created;
            }
        }
        return pendingRedemption;
    }

    /**
     * The identity's four serialized lines are hashed with SHA-256. The 32 digest bytes become 64
     * lowercase hex characters after the redemption. prefix, and masking with 255 keeps each byte
     * in 0 to 255, so each one prints as exactly two hex digits.
     */
    public static String key(PointRedemptionIdentity pointRedemptionIdentity) {
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] bytes = PendingRedemptionCodec.serialize(pointRedemptionIdentity).getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            byte[] digest = sha256.digest(bytes);
            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
            return StringFormatter.concat("redemption.", ArraysKt.joinToString(digest, "", "", "", -1, "...", b -> String.format("%02x", b & 255)));
        } catch (Throwable th) {
            // A failure to create the digest is rethrown unchecked.
            throw sneakyThrow(th);
        }
    }

    /**
     * Validates the given record, then deletes the stored entry only when its idempotency key
     * equals the given one, so a newer record written for the same identity survives. An
     * unreadable stored entry yields a null key, which never equals the validated key, so it stays
     * in place. The commit result is not checked here.
     */
    public final synchronized void remove(PendingRedemption pendingRedemption) {
        Intrinsics.checkNotNullParameter(pendingRedemption, "record");
        PendingRedemptionCodec.validate(pendingRedemption);
        String key = key(pendingRedemption.identity);
        String storedText = this.prefs.getString(key, null);
        String storedKey = null;
        PendingRedemption storedRecord;
        if (storedText != null) {
            Object parsed;
            try {
                parsed = PendingRedemptionCodec.parse(storedText);
            } catch (Throwable th) {
                parsed = ResultKt.createFailure(th);
            }
            storedRecord = (PendingRedemption) (parsed instanceof Result.Failure ? null : parsed);
        } else {
            storedRecord = null;
        }
        if (storedRecord != null) {
            storedKey = storedRecord.idempotencyKey;
        }
        if (Intrinsics.areEqual(storedKey, pendingRedemption.idempotencyKey)) {
            this.prefs.edit().remove(key).commit();
        }
    }

    /**
     * Same unchecked rethrow helper as the one in LocalProxy.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
