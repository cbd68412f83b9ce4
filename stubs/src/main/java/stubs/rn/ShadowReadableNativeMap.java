// Stand-in for React Native's C++ map library: the map's entries live in a per-object LinkedHashMap that
// RN's own Java code (getString, toHashMap...) reads through importKeys/importValues/importTypes.
package stubs.rn;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReadableNativeMap.class)
public class ShadowReadableNativeMap extends ShadowNativeMap {
    protected final Map<String, Object> entries = new LinkedHashMap<>();

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected String[] importKeys() {
        return entries.keySet().toArray(new String[0]);
    }

    @Implementation
    protected Object[] importValues() {
        return entries.values().toArray();
    }

    @Implementation
    protected Object[] importTypes() {
        return entries.values().stream().map(ShadowReadableNativeMap::typeOf).toArray();
    }

    @Implementation
    public String toString() {
        return entries.toString();
    }

    static ReadableType typeOf(Object value) {
        if (value == null) return ReadableType.Null;
        if (value instanceof Boolean) return ReadableType.Boolean;
        if (value instanceof Number) return ReadableType.Number;
        if (value instanceof String) return ReadableType.String;
        if (value instanceof ReadableNativeMap) return ReadableType.Map;
        if (value instanceof ReadableNativeArray) return ReadableType.Array;
        throw new IllegalArgumentException("not a JS value: " + value.getClass());
    }
}
