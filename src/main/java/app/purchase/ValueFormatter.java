package app.purchase;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import app.bootstrap.LedgerEntry;
import V1.Result;
import app.coroutine.ResultValue;
import app.settings.Settings2;
import app.util.JsonStrings;
import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;
import org.vellevia.ds.MainActivity;

/**
 * Grab bag of single-argument conversions selected by kind; each kind expects its own argument
 * type.
 */
public final class ValueFormatter implements Function1 {
    public final int kind;

    public ValueFormatter(int i) {
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Object t;
        boolean isBlank;
        switch (this.kind) {
            case 0:
                LedgerEntry entry = (LedgerEntry) obj;
                MainActivity.Companion companion = MainActivity.DS_INVITE_PATTERN;
                Intrinsics.checkNotNullParameter(entry, "entry");
                int i = entry.delta;
                // Positive deltas get an explicit plus sign; negative ones already carry a minus
                // and zero gets none.
                String str = i > 0 ? "+" : "";
                // The timestamp is in seconds, so it is scaled to milliseconds, e.g. 1700000000
                // becomes 1700000000000.
                String format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(entry.createdAt * 1000));
                String str2 = entry.note;
                isBlank = StringsKt.isBlank(str2);
                if (isBlank) {
                    // A blank name falls back to type.
                    str2 = entry.type;
                }
                return format + "  " + str2 + "  " + str + i;
            case 1:
                String str3 = (String) obj;
                MainActivity.Companion companion2 = MainActivity.DS_INVITE_PATTERN;
                if (str3 != null) {
                    return JsonStrings.escape(str3);
                }
                // A null string maps to null instead of being escaped.
                return null;
            case 2:
                JSONObject value = (JSONObject) obj;
                Intrinsics.checkNotNullParameter(value, "value");
                t = null;
                if (value.has("retryAfter") && !value.isNull("retryAfter")) {
                    long optLong = value.optLong("retryAfter");
                    Long valueOf = Long.valueOf(optLong);
                    // Only retry delays from 1 to 3600 seconds are accepted; anything else yields
                    // null.
                    if (1 <= optLong && optLong < 3601) {
                        t = valueOf;
                    }
                }
                return t;
            case 3:
                // Masking with 255 turns a signed byte into two lowercase hex digits, e.g. -1
                // becomes "ff".
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            case 4:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            case 5:
                Intrinsics.checkNotNullParameter((String) obj, "it");
                return Unit.INSTANCE;
            case 6:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            case 7:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            case 8:
                Intrinsics.checkNotNullParameter(obj, "it");
                return Settings2.instance.describe();
            case 9:
                // Kind 9 reports whether the argument is null.
                return Boolean.valueOf(obj == null);
            default:
                Result result = (Result) obj;
                if (result instanceof ResultValue) {
                    // Any other Result type maps to null.
                    return (ResultValue) result;
                }
                return null;
        }
    }
}
