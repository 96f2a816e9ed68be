package app.payment;

import java.util.Iterator;
import java.util.List;

public abstract class OrderTokenParser {
    public static final f2.k_2 ACCOUNT_PATTERN = new f2.k_2("^[A-Za-z0-9_-]{16,128}$");
    public static final f2.k_2 SESSION_PATTERN = new f2.k_2("^[a-f0-9]{32}$");

    public static PaymentRecord parseOrder(String str) {
        List lines = m2.h.T(str, new char[]{'\n'});
        if (lines.size() == 4) {
            if (!lines.isEmpty()) {
                Iterator it = lines.iterator();
                while (it.hasNext()) {
                    if (m2.h.P((String) it.next())) {
                        throw new IllegalArgumentException("待确认订单格式无效");
                    }
                }
            }
            String account = (String) lines.get(0);
            String session = (String) lines.get(1);
            int filmId = Integer.parseInt((String) lines.get(2));
            long expiresAt = Long.parseLong((String) lines.get(3));
            PaymentRecord paymentRecord = new PaymentRecord(account, session, filmId, expiresAt);
            if (!ACCOUNT_PATTERN.c(account)) {
                throw new IllegalArgumentException("待确认订单账号无效");
            }
            if (!SESSION_PATTERN.c(session)) {
                throw new IllegalArgumentException("待确认订单会话无效");
            }
            if (filmId <= 0 || expiresAt <= 0L) {
                throw new IllegalArgumentException("待确认订单内容无效");
            }
            return paymentRecord;
        }
        throw new IllegalArgumentException("待确认订单格式无效");
    }

    public static void validateOrder(PaymentRecord paymentRecord, long now) {
        if (!ACCOUNT_PATTERN.c(paymentRecord.accountId)) {
            throw new IllegalArgumentException("待确认订单账号无效");
        }
        if (!SESSION_PATTERN.c(paymentRecord.sessionId)) {
            throw new IllegalArgumentException("待确认订单会话无效");
        }
        int i = paymentRecord.filmId;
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
