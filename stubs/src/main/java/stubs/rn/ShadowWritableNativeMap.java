// Stand-in for React Native's C++ map library: the put* natives write the per-object map of ShadowReadableNativeMap.
package stubs.rn;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(WritableNativeMap.class)
public class ShadowWritableNativeMap extends ShadowReadableNativeMap {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static HybridData initHybrid() {
        return null;
    }

    @Implementation
    protected void putBoolean(String key, boolean value) {
        entries.put(key, value);
    }

    @Implementation
    protected void putDouble(String key, double value) {
        entries.put(key, value);
    }

    @Implementation
    protected void putInt(String key, int value) {
        entries.put(key, (double) value);
    }

    @Implementation
    protected void putNull(String key) {
        entries.put(key, null);
    }

    @Implementation
    protected void putString(String key, String value) {
        entries.put(key, value);
    }

    @Implementation
    protected void putNativeMap(String key, ReadableNativeMap value) {
        entries.put(key, value);
    }

    @Implementation
    protected void putNativeArray(String key, ReadableNativeArray value) {
        entries.put(key, value);
    }

    @Implementation
    protected void mergeNativeMap(ReadableNativeMap source) {
        ShadowReadableNativeMap other = Shadow.extract(source);
        entries.putAll(other.entries);
    }
}
