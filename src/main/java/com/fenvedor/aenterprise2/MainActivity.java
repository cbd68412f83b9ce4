package com.fenvedor.aenterprise2;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "aenterprise2";
    }
}
