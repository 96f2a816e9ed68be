package app.bootstrap;

import android.content.Context;
import android.content.SharedPreferences;

import app.purchase.ValueFormatter;
import app.util.StringFormatter;

import java.security.MessageDigest;
import java.util.UUID;

public final class PendingRedemptionStore {
    public final SharedPreferences prefs;

    public PendingRedemptionStore(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("kuaibo_pending_point_redemptions", 0);
    }

    public static PendingRedemption getOrCreate(PendingRedemptionStore store, String accountId, String type, Integer videoId, int expectedCost) {
        long now = System.currentTimeMillis() / 1000;
        PendingRedemption pendingRedemption;
        synchronized (store) {
            Object parsed;
            f2.h.e(accountId, "accountId");
            PointRedemptionIdentity pointRedemptionIdentity = new PointRedemptionIdentity(accountId, type, videoId, expectedCost);
            PendingRedemptionCodec.validateIdentity(pointRedemptionIdentity);
            String key = key(pointRedemptionIdentity);
            String string = store.prefs.getString(key, null);
            if (string != null) {
                try {
                    parsed = PendingRedemptionCodec.parse(string);
                } catch (Throwable th) {
                    parsed = d0.f_2.R(th);
                }
                if (parsed instanceof R1.d_2) {
                    parsed = null;
                }
                pendingRedemption = (PendingRedemption) parsed;
            } else {
                pendingRedemption = null;
            }
            if (pendingRedemption == null || !pendingRedemption.identity.equals(pointRedemptionIdentity) || pendingRedemption.expiresAt <= now) {
                String uuid = UUID.randomUUID().toString();
                f2.h.d(uuid, "toString(...)");
                // A pending redemption stays valid for seven days.
                PendingRedemption created = new PendingRedemption(pointRedemptionIdentity, uuid, now, 604800 + now);
                SharedPreferences.Editor edit = store.prefs.edit();
                PendingRedemptionCodec.validate(created);
                String serialized = S1.j_2.o0(S1.k_2.h0(new String[]{PendingRedemptionCodec.serialize(pointRedemptionIdentity), uuid, String.valueOf(now), String.valueOf(created.expiresAt)}), "\n", null, null, null, 62);
                if (!edit.putString(key, serialized).commit()) {
                    throw new IllegalStateException("");
                }
                pendingRedemption = created;
            }
        }
        return pendingRedemption;
    }

    public static String key(PointRedemptionIdentity pointRedemptionIdentity) {
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            byte[] bytes = PendingRedemptionCodec.serialize(pointRedemptionIdentity).getBytes(m2.a_2.a);
            f2.h.d(bytes, "getBytes(...)");
            byte[] digest = instance.digest(bytes);
            f2.h.d(digest, "digest(...)");
            return StringFormatter.s("redemption.", S1.i.j1(digest, new ValueFormatter(3)));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final synchronized void remove(PendingRedemption pendingRedemption) {
        f2.h.e(pendingRedemption, "record");
        PendingRedemptionCodec.validate(pendingRedemption);
        String key = key(pendingRedemption.identity);
        String string = this.prefs.getString(key, null);
        String str = null;
        PendingRedemption stored;
        if (string != null) {
            Object parsed;
            try {
                parsed = PendingRedemptionCodec.parse(string);
            } catch (Throwable th) {
                parsed = d0.f_2.R(th);
            }
            stored = (PendingRedemption) (parsed instanceof R1.d_2 ? null : parsed);
        } else {
            stored = null;
        }
        if (stored != null) {
            str = stored.idempotencyKey;
        }
        if (f2.h.a(str, pendingRedemption.idempotencyKey)) {
            this.prefs.edit().remove(key).commit();
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
