package app.bootstrap;

import java.util.List;

public abstract class PendingRedemptionCodec {
    public static final f2.k_2 accountIdPattern = new f2.k_2("");
    public static final f2.k_2 cursorPattern = new f2.k_2("");

    // Fields: account id, type, video id (may be empty), expected cost, idempotency key, created at, expires at.
    public static PendingRedemption parse(String str) {
        List parts = m2.h.T(str, new char[]{});
        if (parts.size() == 7) {
            String videoIdText = (String) parts.get(2);
            Integer videoId = videoIdText.length() <= 0 ? null : Integer.valueOf(Integer.parseInt(videoIdText));
            PendingRedemption pendingRedemption = new PendingRedemption(new PointRedemptionIdentity((String) parts.get(0), (String) parts.get(1), videoId, Integer.parseInt((String) parts.get(3))), (String) parts.get(4), Long.parseLong((String) parts.get(5)), Long.parseLong((String) parts.get(6)));
            validate(pendingRedemption);
            return pendingRedemption;
        }
        throw new IllegalArgumentException("");
    }

    public static String serialize(PointRedemptionIdentity pointRedemptionIdentity) {
        String videoIdText;
        Integer videoId = pointRedemptionIdentity.videoId;
        if (videoId == null || (videoIdText = String.valueOf(videoId.intValue())) == null) {
            videoIdText = "";
        }
        String expectedCost = String.valueOf(pointRedemptionIdentity.expectedCost);
        return S1.j_2.o0(S1.k_2.h0(new String[]{pointRedemptionIdentity.accountId, pointRedemptionIdentity.type, videoIdText, expectedCost}), "\n", null, null, null, 62);
    }

    public static void validate(PendingRedemption pendingRedemption) {
        f2.h.e(pendingRedemption, "value");
        validateIdentity(pendingRedemption.identity);
        if (!cursorPattern.c(pendingRedemption.idempotencyKey)) {
            throw new IllegalArgumentException("");
        } else if (pendingRedemption.createdAt <= 0 || pendingRedemption.expiresAt <= pendingRedemption.createdAt) {
            throw new IllegalArgumentException("积分兑换有效期无效");
        }
    }

    public static void validateIdentity(PointRedemptionIdentity pointRedemptionIdentity) {
        if (!accountIdPattern.c(pointRedemptionIdentity.accountId)) {
            throw new IllegalArgumentException("积分兑换账号无效");
        } else if (f2.h.a(pointRedemptionIdentity.type, "single") || f2.h.a(pointRedemptionIdentity.type, "day")) {
            if (f2.h.a(pointRedemptionIdentity.type, "single")) {
                Integer videoId = pointRedemptionIdentity.videoId;
                if (videoId == null || videoId.intValue() <= 0 || pointRedemptionIdentity.expectedCost != 1) {
                    throw new IllegalArgumentException("单片兑换请求无效");
                }
                return;
            } else if (pointRedemptionIdentity.videoId != null || 1 > pointRedemptionIdentity.expectedCost || pointRedemptionIdentity.expectedCost >= 101) {
                throw new IllegalArgumentException("全站兑换请求无效");
            } else {
                return;
            }
        } else {
            throw new IllegalArgumentException("积分兑换类型无效");
        }
    }
}
