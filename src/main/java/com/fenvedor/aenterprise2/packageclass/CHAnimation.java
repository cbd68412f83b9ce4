package com.fenvedor.aenterprise2.packageclass;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class CHAnimation {

    //闪烁动画(录屏中的标志)
    public static void alphaAnimation(View view) {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.2f);
        animation.setDuration(800);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }
}
