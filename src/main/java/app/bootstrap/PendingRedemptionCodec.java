/*
 * Checks pending point redemptions and converts them to and from a newline-separated text form.
 * serialize writes the four identity fields, and the store appends the key, creation time and
 * expiry time to make seven lines. parse reads those seven lines back and then calls validate, so
 * a parsed record has passed the same checks as a newly created one. validateIdentity holds the
 * rules for account id, type, video id and cost.
 */
package app.bootstrap;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class PendingRedemptionCodec {
    /**
     * Matches 16 to 128 ASCII letters, digits, underscores and hyphens, with nothing before or
     * after.
     */
    public static final Regex accountIdPattern = new Regex("^[A-Za-z0-9_-]{16,128}$");
    /**
     * Matches the lowercase 8-4-4-4-12 hex layout that UUID.toString produces; uppercase hex is
     * rejected.
     */
    public static final Regex idempotencyKeyPattern = new Regex("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$");

    // Fields: account id, type, video id (may be empty), expected cost, idempotency key, created at, expires at.
    public static PendingRedemption parse(String text) {
        // Kotlin's split with limit 0 keeps every piece, including empty trailing ones. A
        // seven-field record followed by a newline therefore gives eight parts and is rejected.
        List parts = StringsKt.split(text, new char[]{'\n'}, false, 0);
        if (parts.size() == 7) {
            String videoIdText = (String) parts.get(2);
            // An empty third line means there is no video id. Anything else must parse as an int;
            // a NumberFormatException, which is an IllegalArgumentException, propagates to the
            // caller, as it does for the other numeric fields.
            Integer videoId = videoIdText.length() <= 0 ? null : Integer.valueOf(Integer.parseInt(videoIdText));
            PendingRedemption pendingRedemption = new PendingRedemption(new PointRedemptionIdentity((String) parts.get(0), (String) parts.get(1), videoId, Integer.parseInt((String) parts.get(3))), (String) parts.get(4), Long.parseLong((String) parts.get(5)), Long.parseLong((String) parts.get(6)));
            validate(pendingRedemption);
            return pendingRedemption;
        }
        throw new IllegalArgumentException("");
    }

    /**
     * For example, type single with video 42 and cost 1 becomes the account id followed by the
     * lines single, 42 and 1; a day identity writes an empty third line. The same text is hashed
     * to build the store's key, so changing this format changes every key.
     */
    public static String serialize(PointRedemptionIdentity identity) {
        String videoIdText;
        Integer videoId = identity.videoId;
        if (videoId == null || (videoIdText = String.valueOf(videoId.intValue())) == null) {
            videoIdText = "";
        }
        String expectedCost = String.valueOf(identity.expectedCost);
        return CollectionsKt.joinToString(CollectionsKt.listOf(new String[]{identity.accountId, identity.type, videoIdText, expectedCost}), "\n", "", "", -1, "...", null);
    }

    public static void validate(PendingRedemption redemption) {
        Intrinsics.checkNotNullParameter(redemption, "value");
        validateIdentity(redemption.identity);
        if (!idempotencyKeyPattern.matches(redemption.idempotencyKey)) {
            throw new IllegalArgumentException("");
        } else if (redemption.createdAt <= 0 || redemption.expiresAt <= redemption.createdAt) {
            // Reached when createdAt is not positive or expiresAt is not strictly later. A record
            // whose two times are equal fails.
            throw new IllegalArgumentException("积分兑换有效期无效");
        }
    }

    public static void validateIdentity(PointRedemptionIdentity identity) {
        if (!accountIdPattern.matches(identity.accountId)) {
            throw new IllegalArgumentException("积分兑换账号无效");
        } else if (Intrinsics.areEqual(identity.type, "single") || Intrinsics.areEqual(identity.type, "day")) {
            if (Intrinsics.areEqual(identity.type, "single")) {
                Integer videoId = identity.videoId;
                if (videoId == null || videoId.intValue() <= 0 || identity.expectedCost != 1) {
                    throw new IllegalArgumentException("单片兑换请求无效");
                }
                return;
            } else if (identity.videoId != null || 1 > identity.expectedCost || identity.expectedCost >= 101) {
                throw new IllegalArgumentException("全站兑换请求无效");
            } else {
                return;
            }
        } else {
            throw new IllegalArgumentException("积分兑换类型无效");
        }
    }
}
