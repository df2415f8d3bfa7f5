/*
 * Offers a lazily created singleton of tween effects that fade, slide, scale and rotate a View.
 * Each show effect builds a fresh Animation and hands it to showAnimated, which applies duration
 * and start delay through configure, makes the view VISIBLE and starts it. Each hide effect goes
 * through hideAnimated instead, which attaches a HideOnEndListener so the view becomes GONE when
 * the animation ends. configure can map int constants to interpolators, but both helpers pass
 * NO_INTERPOLATOR, so effects keep whatever interpolators they set themselves. moveBy and spin
 * start their animations directly without these helpers.
 */
package com.ralvino.animation;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * UI操作类
 */
public class ViewAnimator {
    /**
     * ViewAnimator单例
     */
    private static ViewAnimator instance;
    /**
     * 加速
     */
    public final int ACCELERATE = 1;
    /**
     * 减速
     */
    public final int DECELERATE = 2;
    /**
     * 无插补器
     */
    public final int NO_INTERPOLATOR = -1;
    /**
     * 匀速
     */
    public final int LINEAR = 0;
    /**
     * 加速间隔
     */
    public final int ACCELERATE_TYPE = 1;
    /**
     * 减速间隔
     */
    public final int DECELERATE_TYPE = 2;
    /**
     * 加速减速间隔
     */
    public final int ACCELERATE_DECELERATE = 3;
    /**
     * 弹跳
     */
    public final int BOUNCE = 4;
    /**
     * 超出
     */
    public final int OVERSHOOT = 5;
    /**
     * 预判间隔
     */
    public final int ANTICIPATE = 6;
    /**
     * 预判超出间隔
     */
    public final int ANTICIPATE_OVERSHOOT = 7;

    /**
     * 构造函数
     */
    private ViewAnimator() {
    }

    /**
     * 获取ViewAnimator的实例
     *
     * @return 实例
     */
    public static ViewAnimator getInstance() {
        // Creates the instance on first call; the class holds only constants, so every instance
        // behaves the same.
        if (instance == null)
            instance = new ViewAnimator();
        return instance;
    }

    /**
     * 通过布局插补器配置动画
     *
     * @param anim          要修改的动画
     * @param interpolator  插补器
     * @param duration      持续时间
     * @param animationDelay 动画延时
     */
    private void configure(Animation anim, int interpolator, long duration,
                           long animationDelay) {

        // The instance fields work as case labels because each is final with a constant
        // initializer. ACCELERATE and DECELERATE share the values 1 and 2 with ACCELERATE_TYPE and
        // DECELERATE_TYPE, so they select the same interpolators. A value with no case, such as
        // NO_INTERPOLATOR (-1), leaves the animation's current interpolator untouched.
        switch (interpolator) {
            case LINEAR:
                anim.setInterpolator(new LinearInterpolator());
                break;
            case ACCELERATE_TYPE:
                anim.setInterpolator(new AccelerateInterpolator());
                break;
            case DECELERATE_TYPE:
                anim.setInterpolator(new DecelerateInterpolator());
                break;
            case ACCELERATE_DECELERATE:
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                break;
            case BOUNCE:
                anim.setInterpolator(new BounceInterpolator());
                break;
            case OVERSHOOT:
                anim.setInterpolator(new OvershootInterpolator());
                break;
            case ANTICIPATE:
                anim.setInterpolator(new AnticipateInterpolator());
                break;
            case ANTICIPATE_OVERSHOOT:
                anim.setInterpolator(new AnticipateOvershootInterpolator());
                break;
        }
        // 设置动画的持续时间
        anim.setDuration(duration);
        // The offset delays the effect after startAnimation; with animationDelay 300 and duration
        // 500, the effect runs from 300 ms to 800 ms after the start call.
        anim.setStartOffset(animationDelay);
    }

    /**
     * 进行配置 呈现动画
     *
     * @param v              View
     * @param anim           要展示的动画
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    private void showAnimated(View v, Animation anim, long duration, long animationDelay) {
        // 配置
        configure(anim, NO_INTERPOLATOR, duration, animationDelay);
        // 将View设为可见
        v.setVisibility(View.VISIBLE);
        // 开始动画
        v.startAnimation(anim);
    }

    /**
     * 隐藏动画
     *
     * @param v              View
     * @param anim           要隐藏的动画
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    private void hideAnimated(View v, Animation anim, long duration, long animationDelay) {
        // 配置
        configure(anim, NO_INTERPOLATOR, duration, animationDelay);
        // 设置动画状态监听器
        anim.setAnimationListener(new HideOnEndListener(v));
        // 开始动画
        v.startAnimation(anim);
    }

    /**
     * 设置一个View为VISIBLE
     *
     * @param view
     */
    public void makeVisible(View view){
        // These three switch visibility at once with no animation, for cases where an effect is
        // not wanted.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 设置一个View为GONE
     *
     * @param view
     */
    public void makeGone(View view){
        // GONE also frees the view's layout space, unlike INVISIBLE in makeInvisible.
        view.setVisibility(View.GONE);
    }

    /**
     * 设置一个View为INVISIBLE
     *
     * @param view
     */
    public void makeInvisible(View view){
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * 淡入
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void fadeIn(View v, long duration, long animationDelay) {
        // Alpha goes from 0 to 1; no interpolator is set here, so the Animation default applies.
        showAnimated(v, new AlphaAnimation(0, 1), duration, animationDelay);
    }

    /**
     * 淡入淡出
     * @param startValue
     * @param endValue
     * @param v
     * @param duration
     * @param animationDelay
     */
    public void fadeRange(View v, float startValue, float endValue, long duration, long animationDelay) {
        // Runs through hideAnimated, so the view ends GONE whatever startValue and endValue are; a
        // range of 0.2 to 0.8 still hides it when it finishes.
        hideAnimated(v, new AlphaAnimation(startValue,endValue), duration, animationDelay);
    }
    /**
     * 淡出
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void fadeOut(View v, long duration, long animationDelay) {
        // Alpha goes from 1 to 0, and then the listener sets the view to GONE.
        hideAnimated(v, new AlphaAnimation(1, 0), duration, animationDelay);
    }

    /**
     * 从屏幕右侧滑入进入
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void slideInFromRight(View v, long duration, long animationDelay) {
        // RELATIVE_TO_PARENT 1.0f starts X one parent width to the right, so in a 1080 px wide
        // parent the view enters from 1080 px right and settles at its layout spot.
        showAnimated(v, new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                        1.0f, Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                        0f),
                duration, animationDelay);
    }

    /**
     * 向左侧滑出
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void slideOutToLeft(View v, long duration, long animationDelay) {
        // X ends at -1 of the parent width, a full parent width to the left, before the view
        // becomes GONE.
        hideAnimated(v, new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                        0f,Animation.RELATIVE_TO_PARENT, -1.0f,
                        Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                        0f),
                duration, animationDelay);
    }

    /**
     * 放大
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void zoomIn(View v, long duration, long animationDelay) {
        // Both axes scale from 0 to 1 about a pivot at half the parent's width and height,
        // measured in the view's own coordinates; in a 1080 px wide parent, the pivot X is 540 px
        // from the view's left edge.
        showAnimated(v, new ScaleAnimation(0, 1, 0, 1,
                        Animation.RELATIVE_TO_PARENT, 0.5f,
                        Animation.RELATIVE_TO_PARENT, 0.5f),
                duration, animationDelay);
    }

    /**
     * 缩小
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void zoomOut(View v, long duration, long animationDelay) {
        // Mirror of zoomIn: it scales from 1 to 0 about the same parent-relative pivot, then the
        // view becomes GONE.
        hideAnimated(v, new ScaleAnimation(1, 0, 1, 0,
                        Animation.RELATIVE_TO_PARENT, 0.5f,
                        Animation.RELATIVE_TO_PARENT, 0.5f),
                duration, animationDelay);
    }

    /**
     * 旋转进入
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void rotateIn(View v, long duration, long animationDelay) {
        // The pivot is the view's left edge at its bottom (0f and 1.0f of its own size), so the
        // view swings from -90 degrees up to upright about that corner.
        showAnimated(v, new RotateAnimation(-90, 0,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 1.0f),
                duration, animationDelay);
    }

    /**
     * 旋转退出
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void rotateOut(View v, long duration, long animationDelay) {
        // Continues the turn of rotateIn from upright to 90 degrees about the same bottom-left
        // corner, then the view becomes GONE.
        hideAnimated(v, new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF,
                        0f, Animation.RELATIVE_TO_SELF, 1.0f),
                duration, animationDelay);
    }

    /**
     * 缩放旋转进入
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void zoomRotateIn(View v, long duration, long animationDelay) {
        // Unlike zoomIn, the scale pivot here is the view's own center at 0.5 of its size.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // false lets each child keep its own interpolator. Duration and start offset that
        // configure sets on the set are passed on to both children.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotateAnimation);
        // Both parts run together, so the view grows from nothing while making one full 360 degree
        // turn about its center.
        showAnimated(v, animationSet, duration, animationDelay);
    }

    /**
     * 缩放旋转退出
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void zoomRotateOut(View v, long duration, long animationDelay) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The rotation still goes from 0 to 360 while the scale shrinks to 0, so the view turns
        // the same way as in zoomRotateIn.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotateAnimation);
        hideAnimated(v, animationSet, duration, animationDelay);
    }

    /**
     * 从左侧滑入渐变进入
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void slideInFromLeftFade(View v, long duration, long animationDelay) {
        // Starts one own width to the left and fades in while sliding into place; a view 200 px
        // wide starts 200 px left.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        showAnimated(v, animationSet, duration, animationDelay);
    }

    /**
     * 从右侧滑入渐变进入
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void slideInFromRightFade(View v, long duration, long animationDelay) {
        // Same as slideInFromLeftFade, but the view starts one own width to the right.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        showAnimated(v, animationSet, duration, animationDelay);
    }

    /**
     * 从顶部滑入渐变进入
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void slideInFromTopFade(View v, long duration, long animationDelay) {
        // Starts one own height above its place while fading in.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        showAnimated(v, animationSet, duration, animationDelay);
    }

    /**
     * 从底部滑入渐变进入
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void slideInFromBottomFade(View v, long duration, long animationDelay) {
        // Starts one own height below its place while fading in.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        showAnimated(v, animationSet, duration, animationDelay);
    }

    /**
     * 从底部进入
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void slideInFromBottom(View v, long duration, long animationDelay) {
        // Slide only, with no fade: the view starts one own height below its place.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.setInterpolator(new LinearInterpolator());
        showAnimated(v, animationSet, duration, animationDelay);
    }

    /**
     * 从顶部进入
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void slideInFromTop(View v, long duration, long animationDelay) {
        // Slide only, with no fade: the view starts one own height above its place.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.setInterpolator(new LinearInterpolator());
        showAnimated(v, animationSet, duration, animationDelay);
    }

    /**
     * 渐变消失滑出左侧
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void slideOutToLeftFade(View v, long duration, long animationDelay) {
        // Ends one own width to the left while fading to 0, and then the view becomes GONE.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        hideAnimated(v, animationSet, duration, animationDelay);
    }

    /**
     * 渐变消失滑出右侧
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void slideOutToRightFade(View v, long duration, long animationDelay) {
        // Ends one own width to the right while fading to 0, and then the view becomes GONE.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        hideAnimated(v, animationSet, duration, animationDelay);
    }

    /**
     * 渐变消失滑出顶部
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void slideOutToTopFade(View v, long duration, long animationDelay) {
        // Ends one own height above its place while fading out.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        // Only the slide is made linear; the fade keeps its own default interpolator because the
        // set does not share one.
        translateAnimation.setInterpolator(new LinearInterpolator());
        hideAnimated(v, animationSet, duration, animationDelay);
    }

    /**
     * 向顶部退出
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void slideOutToTop(View v, long duration, long animationDelay) {
        // Ends one own height above its place with no fade, after which the listener sets the view
        // to GONE.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.setInterpolator(new LinearInterpolator());
        hideAnimated(v, animationSet, duration, animationDelay);
    }


    /**
     * 渐变消失向底部滑出
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void slideOutToBottomFade(View v, long duration, long animationDelay) {
        // Ends one own height below its place while fading out.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        // Only the slide accelerates downward; the fade keeps its own default because the set does
        // not share interpolators.
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(alphaAnimation);
        hideAnimated(v, animationSet, duration, animationDelay);
    }


    /**
     * 向底部滑出
     *
     * @param v              目标View
     * @param duration       持续时间
     * @param animationDelay 动画延时
     */
    public void slideOutToBottom(View v, long duration, long animationDelay) {
        // Ends one own height below its place with no fade, and then the view becomes GONE.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.setInterpolator(new LinearInterpolator());
        hideAnimated(v, animationSet, duration, animationDelay);
    }

    /**
     * 移动View
     * @param view
     * @param position
     * @param total
     * @param width
     * @param height
     */
    public void moveBy(View view, int position, int total, int width, int height) {
        int pageWidth = position / total * width;
        int pageHeight = position / total * height;
        TranslateAnimation translateAnimation = new TranslateAnimation(
                pageWidth, pageHeight, 0, 0);
        // fillAfter keeps the view drawn at the end offset after the 200 ms run, though its layout
        // position does not change.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(200);
        view.startAnimation(translateAnimation);
    }

    /**
     * Start an indefinite spin animation (rotation) on a View (usually an ImageView)
     * @param viewToAnimate
     * @param duration
     * @param animationDelay
     */
    public void spin(View viewToAnimate, long duration, long animationDelay) {
        // measure(0, 0) passes UNSPECIFIED specs for both axes, so the measured size is the view's
        // wanted size rather than its laid-out size.
        viewToAnimate.measure(0,0);
        float pivotY = viewToAnimate.getMeasuredHeight();
        float pivotX = viewToAnimate.getMeasuredWidth();
        // The pivot is in absolute pixels at half the measured size, so a 48 by 48 view turns
        // about (24, 24). The turn ends at 359 so that the last frame and the restarted frame at 0
        // are not the same angle.
        RotateAnimation spinAnim = new RotateAnimation(0, 359, pivotX / 2, pivotY / 2);
        spinAnim.setFillAfter(true);
        // Each turn takes 1500 ms at constant speed and repeats until the view's animation is
        // cleared or replaced.
        spinAnim.setRepeatCount(Animation.INFINITE);
        spinAnim.setDuration(1500);
        spinAnim.setInterpolator(new LinearInterpolator());
        viewToAnimate.startAnimation(spinAnim);
    }

    /**
     * 隐藏监听
     */
    private class HideOnEndListener implements Animation.AnimationListener {
        /**
         * The view that is hidden when the hide effect ends.
         */
        private View view;

        /**
         * 构造函数
         *
         * @param view 需要隐藏的视图
         */
        public HideOnEndListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Called once the hide effect ends, after its start offset and duration, so the view
            // stays visible during the effect and then loses its layout space.
            view.setVisibility(View.GONE);
        }

        /**
         * Nothing is needed on repeat, since configure sets no repeat count for the hide effects.
         */
        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }
}
