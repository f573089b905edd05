/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.animation.Easing (MPAndroidChart is
 * served only by JitPack): the easing option the app names. The stand-in chart does not animate.
 */
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuart
    }
}
