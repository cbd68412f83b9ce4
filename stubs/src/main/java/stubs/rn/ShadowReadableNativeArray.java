// Stand-in for React Native's C++ array library: the items live in a per-object list that RN's Java code reads.
package stubs.rn;

import com.facebook.react.bridge.ReadableNativeArray;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReadableNativeArray.class)
public class ShadowReadableNativeArray extends ShadowNativeArray {
    protected final List<Object> items = new ArrayList<>();

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected Object[] importArray() {
        return items.toArray();
    }

    @Implementation
    protected Object[] importTypeArray() {
        return items.stream().map(ShadowReadableNativeMap::typeOf).toArray();
    }

    @Implementation
    public String toString() {
        return items.toString();
    }
}
