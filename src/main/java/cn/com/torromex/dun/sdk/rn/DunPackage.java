/*
 * Registers DunModule with React Native as the package's only native module and provides no view
 * managers. Each createNativeModules call builds a fresh DunModule, and each module holds its own
 * connector.
 */
package cn.com.torromex.dun.sdk.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DunPackage  implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {

        Logs.debug("init scca dun rn package.");
        // A mutable list holding exactly one module.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new DunModule(reactContext));
        return modules;
    }

    /**
     * The package contributes no UI components, so the list is always empty.
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
