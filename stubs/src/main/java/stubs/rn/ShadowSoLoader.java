// Stand-in for the device's native libraries: React Native's SoLoader finds no .so folder on a JVM, so loading
// them (at MainApplication.onCreate) does nothing here; the JS engine is not started (see StartExample).
package stubs.rn;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
    }
}
