/*
 * One-argument function whose kind picks among unrelated conversions: a ledger line, string
 * escaping, a bounded retryAfter reader, two-digit hex for a byte, a null check that returns Unit,
 * a settings description, a null test and a Result unwrap. Kinds 3, 4, 6 and 7 give the same hex
 * output. Any kind outside 0 to 9 takes the Result branch.
 */
package app.purchase;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import app.bootstrap.LedgerEntry;
import coroutines.Result;
import app.coroutine.ResultValue;
import app.settings.AppSettings;
import app.util.JsonStrings;
import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;
import org.vellevia.ds.MainActivity;

public final class ValueFormatter implements Function1 {
    public final int kind;

    public ValueFormatter(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Object retryAfter;
        boolean isBlank;
        switch (this.kind) {
            case 0:
                LedgerEntry entry = (LedgerEntry) obj;
                Intrinsics.checkNotNullParameter(entry, "entry");
                int delta = entry.delta;
                // A positive delta gets an explicit "+". A negative delta keeps its own "-", and
                // zero has no sign. For example, delta 5 with note "Bonus" gives the time, then
                // "Bonus", then "+5", separated by two spaces.
                String sign = delta > 0 ? "+" : "";
                // createdAt is in seconds and is scaled by 1000 for Date. SimpleDateFormat formats
                // in the default time zone.
                String time = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(entry.createdAt * 1000));
                String name = entry.note;
                isBlank = StringsKt.isBlank(name);
                if (isBlank) {
                    // A blank name falls back to type.
                    name = entry.type;
                }
                return time + "  " + name + "  " + sign + delta;
            case 1:
                String text = (String) obj;
                if (text != null) {
                    return JsonStrings.escape(text);
                }
                // Null input gives null instead of an escaped string.
                return null;
            case 2:
                JSONObject value = (JSONObject) obj;
                Intrinsics.checkNotNullParameter(value, "value");
                retryAfter = null;
                // A missing or JSON-null retryAfter gives null, and so does any value outside
                // 1..3600. For example, 120 becomes Long 120, while 0 or 7200 become null.
                if (value.has("retryAfter") && !value.isNull("retryAfter")) {
                    long optLong = value.optLong("retryAfter");
                    Long valueOf = Long.valueOf(optLong);
                    if (1 <= optLong && optLong < 3601) {
                        retryAfter = valueOf;
                    }
                }
                return retryAfter;
            case 3:
                // Masking with 255 maps the signed byte into 0..255, so -1 prints "ff" and 10
                // prints "0a".
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            case 4:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            case 5:
                // Only rejects a null String and otherwise returns Unit.
                Intrinsics.checkNotNullParameter((String) obj, "it");
                return Unit.INSTANCE;
            case 6:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            case 7:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            case 8:
                Intrinsics.checkNotNullParameter(obj, "it");
                // The argument is used only for the null check. The result is the current settings
                // description.
                return AppSettings.instance.describe();
            case 9:
                // Returns true exactly when the argument is null.
                return Boolean.valueOf(obj == null);
            default:
                Result result = (Result) obj;
                // Any Result that is not a ResultValue, including null, maps to null.
                if (result instanceof ResultValue) {
                    return (ResultValue) result;
                }
                return null;
        }
    }
}
