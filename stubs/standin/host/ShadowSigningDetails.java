/*
 * Host stand-in (test side only): a Robolectric shadow of SigningInfo that answers a parsed APK's
 * real signers. Robolectric's own ShadowSigningInfo answers only what a test set on it, so the
 * signers PackageManager.getPackageArchiveInfo read from a downloaded APK came back empty; here what
 * a test set still comes first (the installed app's signers), else the parsed SigningDetails'.
 * Listed in src/test/resources/robolectric.properties.
 */
package standin.host;

import android.content.pm.Signature;
import android.content.pm.SigningDetails;
import android.content.pm.SigningInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSigningInfo;

import java.lang.reflect.Field;

@Implements(SigningInfo.class)
public class ShadowSigningDetails extends ShadowSigningInfo {
    @RealObject
    private SigningInfo real;

    @Implementation
    @Override
    protected Signature[] getApkContentsSigners() {
        Signature[] set = super.getApkContentsSigners();
        if (set != null) return set;
        try {
            Field field = SigningInfo.class.getDeclaredField("mSigningDetails");
            field.setAccessible(true);
            SigningDetails details = (SigningDetails) field.get(real);
            return details == null ? null : details.getSignatures();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
