/*
 * Stacks a navigation view and a content view, each built from a layout resource named in the
 * UCView attributes, and moves them together as the user drags vertically. The content view
 * travels between a hidden stop, its starting top margin, and a shown stop, while the navigation
 * view shifts over half its own height in proportion. Touches are intercepted only once a vertical
 * drag passes the touch slop and the pair is not already at its shown stops. On release,
 * handleRelease animates both views to one stop and notifies the OnFinishedListener. touchOrSlip
 * is raised by every touch and lowered when the views settle.
 */
package com.quanelin.android.health.view.scroll;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.quanelin.android.health.R;
import com.quanelin.android.health.utils.DebugLog;

public class UCView extends FrameLayout {

    private Context context;
    private UCPageNavigationView pageNavigationView;
    private UCContentHeadView contentHeadView;
    private UCContentView contentView;

    /**
     * Pixels moved per step, and milliseconds between steps, in the stepwise handleScroll loop.
     */
    private int scrollStep = 30;
    private int scrollDelay = 1;

    /**
     * Raw coordinates of the last touch. downY is reset on every move, so each move is measured
     * from the previous event.
     */
    private float downX;
    private float downY;
    /**
     * Vertical change of the latest single move event, not of the whole drag. ACTION_UP reads it
     * to choose the release direction, and it is 0 when the last move left raw Y unchanged.
     */
    private float deltaY;
    private float touchSlop;

    /**
     * Read as a dimension from the attributes. It serves as the navigation view's height and as
     * the content view's starting top margin, and is rounded to the nearest pixel wherever it is
     * used as an int.
     */
    private float contentTopMargin;
    /**
     * Content top margin at the shown stop, rounded to the nearest pixel.
     */
    private int contentShowMargin;

    /**
     * Latest settle animation. A new ACTION_DOWN ends it so the next drag starts from its final
     * position.
     */
    private ValueAnimator animator;

    private OnFinishedListener finishedListener;

    /**
     * Set by every touch event and cleared when a release settles; exposed through getTouchOrSlip
     * and setTouchOrSlip.
     */
    private boolean touchOrSlip = false;

    public UCView(@NonNull Context context) {
        super(context);
        initAttributes(context, null);
    }

    public UCView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public UCView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Reads the attributes and recycles the array, then builds the navigation view before the
     * content view. The FrameLayout therefore draws the content view on top. Each init method
     * throws IllegalArgumentException when its layout id attribute is missing (0).
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UCView);

        contentTopMargin = ta.getDimension(4, 0);

        int pageNavigationViewLayoutId = ta.getResourceId(0, 0);
        // Adding 0.5 before the int cast rounds a non-negative dimension to the nearest pixel; for
        // example, 19.6 becomes 20.
        contentShowMargin = (int) (ta.getDimension(3, 0) + 0.5f);
        int contentViewLayoutId = ta.getResourceId(1, 0);

        ta.recycle();

        initPageNavigationView(pageNavigationViewLayoutId, contentTopMargin);
        initContentView(contentViewLayoutId, contentTopMargin);
    }


    private void initContentHeadView(int contentHeadViewLayoutId, float height, float marginTop) {
        if (contentHeadViewLayoutId == 0)
            throw new IllegalArgumentException("please set attribution contentHeadViewLayoutId int UCIndexView");
        contentHeadView = new UCContentHeadView(context);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (height + 0.5f));
        layoutParams.topMargin = (int) (marginTop + 0.5f);
        contentHeadView.setLayoutParams(layoutParams);

        contentHeadView.setShowStopMarginTop(0);
        contentHeadView.setHideStopMarginTop(layoutParams.topMargin);
        contentHeadView.setNeedMoveHeight((int) (height + 0.5f));

        inflate(context, contentHeadViewLayoutId, contentHeadView);
        addView(contentHeadView);
    }

    /**
     * Gives the navigation view a height of the rounded contentTopMargin and keeps its default top
     * margin of 0 as the hidden stop. The shown stop is minus half that height, so a height of 100
     * shows at -50 and needs to move 50. For 101, Java's truncating division also gives -50 and
     * 50.
     */
    private void initPageNavigationView(int pageNavigationViewLayoutId, float height) {
        if (pageNavigationViewLayoutId == 0)
            throw new IllegalArgumentException("please set attribution pageNavigationViewLayoutId int UCIndexView");
        pageNavigationView = new UCPageNavigationView(context);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (height+ 0.5f));
        pageNavigationView.setLayoutParams(layoutParams);

        pageNavigationView.setShowStopMarginTop(-(int) (height+ 0.5f) / 2);
        pageNavigationView.setNeedMoveHeight((int) (height + 0.5f) / 2);
        pageNavigationView.setHideStopMarginTop(layoutParams.topMargin);

        inflate(context, pageNavigationViewLayoutId, pageNavigationView);
        addView(pageNavigationView);
    }

    /**
     * Starts the content view at the rounded contentTopMargin, which is its hidden stop. Its
     * travel is the distance to contentShowMargin; for example, a margin of 100 and a show margin
     * of 20 give 80.
     */
    private void initContentView(int contentViewLayoutId, float marginTop) {
        if (contentViewLayoutId == 0)
            throw new IllegalArgumentException("please set attribution contentViewLayoutId int UCIndexView");
        contentView = new UCContentView(context);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = (int) (0.5f + marginTop);
        contentView.setLayoutParams(layoutParams);

        contentView.setShowStopMarginTop(contentShowMargin);
        contentView.setHideStopMarginTop(layoutParams.topMargin);
        contentView.setNeedMoveHeight(Math.abs(layoutParams.topMargin - contentShowMargin));

        inflate(context, contentViewLayoutId, contentView);
        addView(contentView);
    }


    /**
     * Intercepts nothing while both views sit at their shown stops, so children then receive every
     * touch. Otherwise, a move whose raw Y is at least touchSlop from the down point is taken
     * over.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;

        if (!isContentAtBottom()) {
            DebugLog.logDebugWithTag("UCView","onInterceptTouchEvent");
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getRawX();
                    downY = ev.getRawY();

                    // end() jumps the running animation to its final value and runs its end
                    // listener before the new gesture begins.
                    if (animator != null && animator.isRunning())
                        animator.end();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = ev.getRawX() - downX;

                    if (Math.abs(ev.getRawY() - downY) >= touchSlop) {
                        intercept = true;
                    }

                    break;
            }
        }

        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        touchOrSlip = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                if (animator != null && animator.isRunning()) {
                    animator.end();
                    break;
                }
                // no running animation: handled like ACTION_MOVE
            case MotionEvent.ACTION_MOVE:


                float deltaX = event.getRawX() - downX;
                // Because downY is reset just below, each move shifts the views only by the
                // distance since the previous event.
                deltaY = event.getRawY() - downY;

                moveViews(deltaY);//移动动画效果
                downY = event.getRawY();

                break;
            case MotionEvent.ACTION_UP:

                // After a downward last step, the content view's hide offset is measured;
                // otherwise its show offset is. The value then picks the stop to settle at.
                int offset;
                if (deltaY > 0) {
                    offset = contentView.getHideOffset();
                } else {
                    offset = contentView.getShowOffset();
                }

                // With no last movement, an offset up to half of contentTopMargin settles toward
                // the hidden stop (positive) and a larger one toward the shown stop. Otherwise, an
                // offset up to half the navigation travel reverses the last step's direction, and
                // a larger one keeps it.
                if (deltaY == 0) {
                    if (offset <= contentTopMargin / 2.0f) {
                        handleRelease(1);
                    } else {
                        handleRelease(-1);
                    }
                } else {
                    if (offset <= pageNavigationView.getNeedMoveHeight() / 2) {
                        handleRelease(-deltaY);
                    } else {
                        handleRelease(deltaY);
                    }
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Animates the content margin over 350 ms, from contentShowMargin up by its travel. Meanwhile
     * the navigation margin follows the fraction from about minus its travel to 0; with a travel
     * of 50 at fraction 0.5, (int)(-24.5) gives -24.
     */
    public void animateToShow() {
        animator = ValueAnimator.ofInt(contentShowMargin, contentShowMargin + contentView.getNeedMoveHeight()).setDuration(350);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                contentView.updateMarginTop((Integer) animation.getAnimatedValue());
                pageNavigationView.updateMarginTop((int) ((animation.getAnimatedFraction() - 1) * pageNavigationView.getNeedMoveHeight() + 0.5));

                // The finished callback fires only when the value exactly equals the rounded top
                // margin and a finished listener is set.
                if ((Integer) animation.getAnimatedValue() == (int) (contentTopMargin + 0.5f)) {
                    if (finishedListener != null)
                        finishedListener.onShowFinished();
                }
            }
        });

        animator.start();
    }

    /**
     * Moves the views scrollStep pixels per posted runnable, every scrollDelay ms, in the sign of
     * deltaY. It recurses until the hidden stops (positive) or shown stops (negative) are reached,
     * and on reaching the shown stops it calls onHideFinished.
     */
    private void handleScroll(final float deltaY) {
        if (deltaY > 0) {
            if (!isContentAtTop()) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveViews(scrollStep);
                        handleScroll(scrollStep);
                    }
                }, scrollDelay);
            }
        } else {
            if (isContentAtBottom()) {
                if (finishedListener != null)
                    finishedListener.onHideFinished();
            } else {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveViews(-scrollStep);
                        handleScroll(-scrollStep);
                    }
                }, scrollDelay);
            }
        }
    }

    /**
     * A positive deltaY settles at the hidden stop and a zero or negative one at the shown stop.
     * If the views are already there, no animation runs.
     */
    private void handleRelease(final float deltaY) {
        if (deltaY > 0) {
            if (isContentAtTop()) {

                touchOrSlip = false;

            } else {
                // The navigation margin follows the content linearly. With a show margin of 20, a
                // content travel of 80 and a navigation travel of 50, a content margin of 60 gives
                // (int)(40/80*50+0.5)-50 = -25, reaching 0 at the hidden stop.
                animator = ValueAnimator.ofInt(contentView.getMarginTop(), (int) (contentTopMargin + 0.5f)).setDuration(200);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        touchOrSlip = false;

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        contentView.updateMarginTop((Integer) animation.getAnimatedValue());
                        pageNavigationView.updateMarginTop((int) (((float) ((Integer) animation.getAnimatedValue() - contentShowMargin) / contentView.getNeedMoveHeight()) * pageNavigationView.getNeedMoveHeight() + 0.5) - pageNavigationView.getNeedMoveHeight());
                    }
                });

                animator.start();
            }
        } else {

            // Already at the shown stops: reports hide finished at once instead of animating.
            if (isContentAtBottom()) {
                if (finishedListener != null)
                    finishedListener.onHideFinished();

                touchOrSlip = false;
            } else {
                animator = ValueAnimator.ofInt(contentView.getMarginTop(), contentShowMargin).setDuration(200);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        contentView.updateMarginTop((Integer) animation.getAnimatedValue());
                        pageNavigationView.updateMarginTop((int) (((float) ((Integer) animation.getAnimatedValue() - contentShowMargin) / contentView.getNeedMoveHeight()) * pageNavigationView.getNeedMoveHeight() + 0.5) - pageNavigationView.getNeedMoveHeight());

                        // The flag is cleared only together with the callback, so with no listener
                        // set, touchOrSlip stays true after this animation.
                        if ((int) (animation.getAnimatedValue()) == contentShowMargin) {
                            if (finishedListener != null) {
                                finishedListener.onHideFinished();

                                touchOrSlip = false;
                            }
                        }
                    }
                });

                animator.start();
            }
        }
    }

    /**
     * Moves the content by |deltaY| and the navigation by the same share of its own travel. For
     * example, with a navigation travel of 50, a content travel of 80 and deltaY -16, the content
     * moves up 16 and the navigation up 10. Nothing moves once both views are at their stops in
     * that direction.
     */
    private void moveViews(float deltaY) {

        float absDeltaY = Math.abs(deltaY);
        float headViewOffset = pageNavigationView.getNeedMoveHeight() * absDeltaY / contentView.getNeedMoveHeight();
        if (deltaY > 0) {

            if (!isContentAtTop()) {
                contentView.moveDown(absDeltaY);
                pageNavigationView.moveDown(headViewOffset);
            }
        } else {
            if (!isContentAtBottom()) {
                contentView.moveUp(absDeltaY);
                pageNavigationView.moveUp(headViewOffset);
            }
        }
    }

    /**
     * True only when both views are at their hidden stops; isContentAtBottom likewise needs both
     * at their shown stops.
     */
    private boolean isContentAtTop() {
        return pageNavigationView.isAtHideStop() && contentView.isAtHideStop();
    }

    private boolean isContentAtBottom() {
        return pageNavigationView.isAtShowStop() && contentView.isAtShowStop();
    }

    public void setFinishedListener(OnFinishedListener finishedListener) {
        this.finishedListener = finishedListener;
    }

    public boolean getTouchOrSlip() {
        return touchOrSlip;
    }

    public void setTouchOrSlip(boolean touchOrSlip) {
        this.touchOrSlip = touchOrSlip;
    }

    /**
     * onHideFinished fires when content settles at, or is released at, its shown stop.
     * onShowFinished fires when animateToShow reaches the rounded contentTopMargin.
     */
    public interface OnFinishedListener {
        void onHideFinished();

        void onShowFinished();
    }
}
