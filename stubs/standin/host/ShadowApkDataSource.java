/*
 * Host stand-in (test side only): a Robolectric shadow of the framework's memory-mapped APK reader
 * (android.util.apk.MemoryMappedFileDataSource), which APK signature verification reads the archive
 * through. The framework's own maps the file into a java.nio.DirectByteBuffer, which code outside
 * java.nio may not make on a JVM; this reads the same bytes with a positional file read instead, so
 * PackageManager.getPackageArchiveInfo checks a real APK's v2/v3 signature as a device does.
 * Listed in src/test/resources/robolectric.properties.
 */
package standin.host;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
public class ShadowApkDataSource {
    @RealObject
    private Object real;

    @Implementation
    protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object digester, long offset, int size)
            throws Exception {
        FileDescriptor fd = (FileDescriptor) field("mFd");
        long start = (Long) field("mFilePosition") + offset;
        ByteBuffer buffer = ByteBuffer.allocate(size);
        // The stream is not closed: the descriptor belongs to the caller.
        FileChannel channel = new FileInputStream(fd).getChannel();
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, start + buffer.position()) < 0) throw new IOException("APK ended early");
        }
        buffer.flip();
        Method consume = Class.forName("android.util.apk.DataDigester", false, real.getClass().getClassLoader())
                .getMethod("consume", ByteBuffer.class);
        consume.setAccessible(true);
        consume.invoke(digester, buffer);
    }

    private Object field(String name) throws ReflectiveOperationException {
        Field field = real.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(real);
    }
}
