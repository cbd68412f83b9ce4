// Stand-in for React Native's C++ map library (reactnativejni), which can't load on a JVM: a Robolectric shadow
// that skips the native static initializer. Named in src/test/resources/robolectric.properties.
package stubs.rn;

import com.facebook.react.bridge.NativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeMap.class)
public class ShadowNativeMap {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public String toString() {
        return "NativeMap";
    }
}
