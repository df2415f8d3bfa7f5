/*
 * Builds preset view animations and drives a few per-view effects. The create methods return
 * fresh, unstarted AlphaAnimation or TranslateAnimation objects with fixed or given timing, for
 * the caller to start. blink and stopBlink share the view's tag as an on/off marker, and dismiss
 * stops a blink before hiding the view. animateOut and animateIn move translationY between 500 and
 * 0 with one shared fast-out-slow-in interpolator.
 */
package com.ralvino.animation;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

/**
 * 视觉动画
 */
public class ViewAnimations {

    /**
     * 动画插补器
     */
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();

    /**
     * 创建淡出动画
     *
     * @return 动画
     */
    public static AlphaAnimation createFadeOut() {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
        fadeOut.setDuration(1000L);
        // The fade-out holds full opacity for 50 ms and then takes 1000 ms, so it ends about 1050
        // ms after being started.
        fadeOut.setStartOffset(50L);
        return fadeOut;
    }

    /**
     * 创建淡出动画
     *
     * @param duration 持续时间
     * @param offset   延时
     * @return 动画
     */
    public static AlphaAnimation createFadeOutTimed(int duration, int offset) {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
        fadeOut.setDuration(duration);
        fadeOut.setStartOffset(offset);
        return fadeOut;
    }

    /**
     * 创建淡入动画
     *
     * @return 动画
     */
    public static AlphaAnimation createFadeIn() {
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1000L);
        // The 1000 ms offset makes this fade-in begin close to when a default createFadeOut
        // animation (50 ms offset plus 1000 ms) ends.
        fadeIn.setStartOffset(1000L);
        return fadeIn;
    }

    /**
     * 创建淡入动画
     *
     * @param duration 持续时间
     * @param offset   延时
     * @return 动画
     */
    public static AlphaAnimation createFadeInTimed(int duration, int offset) {
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(duration);
        fadeIn.setStartOffset(offset);
        return fadeIn;
    }

    /**
     * 创建滑出顶部动画
     *
     * @return 动画
     */
    public static TranslateAnimation createSlideOutTop() {
        // Y moves from 0 to -1 of the view's own height while X stays at 0, so the view slides
        // fully up out of its spot.
        TranslateAnimation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f);
        slide.setDuration(1000L);
        return slide;
    }

    /**
     * 创建滑入顶部动画
     *
     * @return 动画
     */
    public static TranslateAnimation createSlideInTop() {
        // Reverse of createSlideOutTop: it starts one own height above and settles at 0, over 1500
        // ms instead of 1000 ms.
        TranslateAnimation slideInTop = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        slideInTop.setDuration(1500L);
        return slideInTop;
    }

    /**
     * 创建滑入底部动画
     *
     * @param duration 持续时间
     * @param offset   偏移
     * @return 动画
     */
    public static TranslateAnimation createSlideInBottomTimed(int duration,
                                                              int offset) {
        // Starts two own heights below its place, so a view 100 px tall travels 200 px up to its
        // layout position.
        TranslateAnimation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        slide.setDuration(duration);
        slide.setStartOffset(offset);
        return slide;
    }

    /**
     * 闪烁
     *
     * @param view 视图
     */
    public static void blink(View view) {
        if (view != null) {
            if (view.getAnimation() != null) {
            }
            // A non-null tag marks a running blink, so repeated calls don't restart it; stopBlink
            // clears the tag so a later blink can start.
            if (view.getTag() == null) {
                view.setVisibility(View.VISIBLE);

                AlphaAnimation blinkAnimation = new AlphaAnimation(0.0F, 1.0F);
                blinkAnimation.setDuration(1500L);
                // Repeat count -1 is Animation.INFINITE, and REVERSE plays 0 to 1 and then 1 to 0,
                // so one full pulse takes 3000 ms and it runs until stopBlink.
                blinkAnimation.setRepeatCount(-1);
                blinkAnimation.setRepeatMode(Animation.REVERSE);

                view.setAnimation(blinkAnimation);
                view.setTag(Boolean.valueOf(true));
                view.startAnimation(blinkAnimation);
            }
        }
    }

    /**
     * 停止闪烁
     *
     * @param view 视图
     */
    public static void stopBlink(View view) {
        if (view != null) {
            // Clearing the tag re-arms blink; clearAnimation ends the endless repeat.
            view.setTag(null);
            view.clearAnimation();
        }
    }

    /**
     * 消失
     *
     * @param view 需要消失的视图
     */
    public static void dismiss(View view) {
        // Stops any blink first so an endless animation is not left on a view that is GONE.
        stopBlink(view);
        view.setVisibility(View.GONE);
    }

    /**
     * 执行退出动画
     *
     * @param view 视图
     */
    public static void animateOut(final View view) {
        // Moves the view 500 px below its layout spot on a hardware layer while leaving visibility
        // unchanged; the null listener replaces any listener set earlier on this view's animator.
        ViewCompat.animate(view)
                .translationY(500.0F).setInterpolator(interpolator)
                .withLayer()
                .setListener((ViewPropertyAnimatorListener) null)
                .start();
    }

    /**
     * 执行进入动画
     *
     * @param view 视图
     */
    public static void animateIn(final View view) {
        view.setVisibility(View.VISIBLE);
        // Visibility is set first so the slide back to translationY 0, undoing animateOut, can be
        // seen.
        ViewCompat.animate(view)
                .translationY(0.0F)
                .setInterpolator(interpolator)
                .withLayer().setListener((ViewPropertyAnimatorListener) null)
                .start();
    }
}
