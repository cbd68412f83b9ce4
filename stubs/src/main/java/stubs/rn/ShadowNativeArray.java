// Stand-in for React Native's C++ array library (reactnativejni): skips the native static initializer.
package stubs.rn;

import com.facebook.react.bridge.NativeArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeArray.class)
public class ShadowNativeArray {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public String toString() {
        return "NativeArray";
    }
}
