/*
 * Reads a pending order from four newline-separated lines and checks its fields. parseOrder checks
 * only their form, while validateOrder also checks the expiry window against a supplied time.
 * Rejections are thrown as IllegalArgumentException.
 */
package app.payment;

import java.util.Iterator;
import java.util.List;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class OrderTokenParser {
    public static final Regex ACCOUNT_PATTERN = new Regex("^[A-Za-z0-9_-]{16,128}$");
    public static final Regex SESSION_PATTERN = new Regex("^[a-f0-9]{32}$");

    /**
     * Input must split into exactly four lines, none blank. A trailing newline adds a fifth, empty
     * line and fails, and CRLF input leaves carriage returns that break number parsing or the
     * patterns. Non-numeric film or expiry lines throw NumberFormatException, itself an
     * IllegalArgumentException.
     */
    public static PaymentRecord parseOrder(String str) {
        List lines = StringsKt.split(str, new char[]{'\n'}, false, 0);
        if (lines.size() == 4) {
            if (!lines.isEmpty()) {
                Iterator it = lines.iterator();
                while (it.hasNext()) {
                    if (StringsKt.isBlank((String) it.next())) {
                        throw new IllegalArgumentException("待确认订单格式无效");
                    }
                }
            }
            String account = (String) lines.get(0);
            String session = (String) lines.get(1);
            int filmId = Integer.parseInt((String) lines.get(2));
            long expiresAt = Long.parseLong((String) lines.get(3));
            PaymentRecord paymentRecord = new PaymentRecord(account, session, filmId, expiresAt);
            if (!ACCOUNT_PATTERN.matches(account)) {
                throw new IllegalArgumentException("待确认订单账号无效");
            }
            if (!SESSION_PATTERN.matches(session)) {
                throw new IllegalArgumentException("待确认订单会话无效");
            }
            // Only positive film ids and expiry values pass; the expiry is not compared with the
            // current time here.
            if (filmId <= 0 || expiresAt <= 0L) {
                throw new IllegalArgumentException("待确认订单内容无效");
            }
            return paymentRecord;
        }
        throw new IllegalArgumentException("待确认订单格式无效");
    }

    /**
     * Repeats the field checks on an already built record. now must use the same unit as
     * expiresAt: with now = 1000, the expiry must lie between 1001 and 605800.
     */
    public static void validateOrder(PaymentRecord paymentRecord, long now) {
        if (!ACCOUNT_PATTERN.matches(paymentRecord.accountId)) {
            throw new IllegalArgumentException("待确认订单账号无效");
        }
        if (!SESSION_PATTERN.matches(paymentRecord.sessionId)) {
            throw new IllegalArgumentException("待确认订单会话无效");
        }
        int i = paymentRecord.videoId;
        if (i <= 0) {
            throw new IllegalArgumentException("待确认订单影片无效");
        }
        // the expiry has to lie after now and at most seven days (604800 s) ahead
        long expiresAt = paymentRecord.expiresAt;
        if (1 + now > expiresAt || expiresAt > 604800 + now) {
            throw new IllegalArgumentException("待确认订单有效期无效");
        }
    }
}
