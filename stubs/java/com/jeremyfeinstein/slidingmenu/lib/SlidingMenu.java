/*
 * STAND-IN for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (the SlidingMenu library, which no
 * registry serves). It is not the library: a small working sliding menu written for this project,
 * with only the members the app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's window content. The menu view lies behind the content on the left; showing
 * the menu slides the content right by the menu's width, uncovering the menu. A tap on the
 * uncovered strip of content, or a swipe to the left, slides it back.
 */
public class SlidingMenu extends ViewGroup {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public static final int SLIDING_WINDOW = 0;

    private static final int SLIDE_DURATION_MS = 250;

    private final FrameLayout menuFrame;
    private final FrameLayout contentFrame;
    private ValueAnimator slide;
    private final int touchSlop;
    private final int marginWidth;

    private int behindWidth;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private Drawable shadowDrawable;
    private int shadowWidth;
    private float fadeDegree;
    private boolean fadeEnabled;
    private final Paint fadePaint = new Paint();

    private boolean menuShowing;
    /** How far the content is slid to the right now, in pixels. */
    private int contentOffset;

    private float downX;
    private float downY;
    private boolean tracking;

    /** Builds the menu; it shows nothing until attached with attachToActivity and given setMenu. */
    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        menuFrame.setVisibility(View.INVISIBLE);
        contentFrame = new FrameLayout(context);
        addView(menuFrame);
        addView(contentFrame);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginWidth = Math.round(48 * context.getResources().getDisplayMetrics().density);
        behindWidth = Math.round(240 * context.getResources().getDisplayMetrics().density);
    }

    /** The menu's width, from a dimension resource. */
    public void setBehindWidthRes(int resId) {
        behindWidth = getContext().getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** Where a swipe on the content opens the menu (0 left edge, 1 anywhere, 2 nowhere). */
    public void setTouchModeAbove(int touchMode) {
        // No check here; the library throws IllegalStateException for a mode other than these
        // three.
        touchModeAbove = touchMode;
    }

    /** The shadow drawn along the content's left edge, from a drawable resource. */
    public void setShadowDrawable(int resId) {
        shadowDrawable = getContext().getResources().getDrawable(resId);
        invalidate();
    }

    /** The shadow's width, from a dimension resource. */
    public void setShadowWidthRes(int resId) {
        shadowWidth = getContext().getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    /** How dark (0..1) the menu is while covered; it brightens as it opens. */
    public void setFadeDegree(float degree) {
        // No range check here, unlike the library, which throws IllegalStateException for a degree
        // outside 0..1.
        fadeDegree = degree;
        invalidate();
    }

    /** Whether the menu fades as above while sliding. */
    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
        invalidate();
    }

    /**
     * Moves the window's content into this view and puts this view in its place; only
     * {@link #SLIDING_WINDOW} is supported.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is never read, and a second attach is not refused; the library throws for a
        // style other than SLIDING_WINDOW or SLIDING_CONTENT, and for a menu that is already
        // attached.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // The content covers the menu, so it gets the window's own (opaque) background.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
        int background = a.getResourceId(0, 0);
        a.recycle();
        decor.removeView(decorChild);
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        } else if (decorChild.getBackground() == null) {
            decorChild.setBackgroundColor(Color.WHITE);
        }
        contentFrame.addView(decorChild, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The view shown as the menu. */
    public void setMenu(View menu) {
        menuFrame.removeAllViews();
        menuFrame.addView(menu, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows the menu if the content shows, else the content, sliding. */
    public void toggle() {
        if (menuShowing) {
            showContent(true);
        } else {
            showMenu();
        }
    }

    /** Whether the menu is open. */
    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** Opens the menu, sliding the content aside. */
    public void showMenu() {
        menuShowing = true;
        menuFrame.setVisibility(View.VISIBLE);
        slideTo(behindWidth, true);
    }

    /** Closes the menu, sliding the content back when animate is true. */
    public void showContent(boolean animate) {
        menuShowing = false;
        menuFrame.setVisibility(View.INVISIBLE);
        slideTo(0, animate);
    }

    private void slideTo(int offset, boolean animate) {
        if (slide != null) {
            slide.cancel();
            slide = null;
        }
        if (animate && getWidth() > 0 && offset != contentOffset) {
            slide = ValueAnimator.ofInt(contentOffset, offset);
            slide.setDuration(SLIDE_DURATION_MS);
            slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setContentOffset((Integer) animation.getAnimatedValue());
                }
            });
            slide.start();
        } else {
            setContentOffset(offset);
        }
    }

    private void setContentOffset(int offset) {
        contentFrame.offsetLeftAndRight(offset - contentFrame.getLeft());
        contentOffset = offset;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        menuFrame.measure(MeasureSpec.makeMeasureSpec(Math.min(behindWidth, width), MeasureSpec.EXACTLY), heightSpec);
        contentFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (menuShowing && (slide == null || !slide.isRunning())) {
            contentOffset = behindWidth;
        }
        menuFrame.layout(0, 0, menuFrame.getMeasuredWidth(), b - t);
        contentFrame.layout(contentOffset, 0, contentOffset + r - l, b - t);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (contentOffset <= 0) {
            return;
        }
        if (fadeEnabled && fadeDegree > 0) {
            // Dark while covered, clear once fully open.
            float open = Math.min(1f, (float) contentOffset / behindWidth);
            fadePaint.setColor(Color.argb(Math.round(255 * fadeDegree * (1 - open)), 0, 0, 0));
            canvas.drawRect(0, 0, contentOffset, getHeight(), fadePaint);
        }
        if (shadowDrawable != null && shadowWidth > 0) {
            shadowDrawable.setBounds(contentOffset - shadowWidth, 0, contentOffset, getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            // While open, a touch on the content belongs to the menu: it closes it.
            tracking = menuShowing ? downX >= contentOffset
                    : touchModeAbove == TOUCHMODE_FULLSCREEN
                    || (touchModeAbove == TOUCHMODE_MARGIN && downX < marginWidth);
            return menuShowing && tracking;
        case MotionEvent.ACTION_MOVE:
            if (tracking && isSwipe(ev) && !canContentScrollBack(contentFrame, (int) downX, (int) downY)) {
                // Unlike the library, where the content follows the finger during a drag, this
                // stub only starts the timed slide once the move counts as a swipe.
                swipe();
                return true;
            }
            return false;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            return tracking;
        case MotionEvent.ACTION_MOVE:
            if (tracking && isSwipe(ev)) {
                swipe();
            }
            return true;
        case MotionEvent.ACTION_UP:
            // a tap on the uncovered content
            if (tracking && menuShowing) {
                showContent(true);
            }
            tracking = false;
            return true;
        default:
            tracking = false;
            return true;
        }
    }

    // ends the gesture by opening a closed menu or closing an open one
    private void swipe() {
        tracking = false;
        if (menuShowing) {
            showContent(true);
        } else {
            showMenu();
        }
    }

    // a sideways move past the touch slop, to the right to open and to the left to close
    private boolean isSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (menuShowing ? dx < 0 : dx > 0);
    }

    // whether a view under the point (e.g. a pager) can itself scroll towards its start
    private boolean canContentScrollBack(View view, int x, int y) {
        if (menuShowing) {
            return false;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int localX = x + view.getScrollX() - view.getLeft();
            int localY = y + view.getScrollY() - view.getTop();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE
                        && localX >= child.getLeft() && localX < child.getRight()
                        && localY >= child.getTop() && localY < child.getBottom()
                        && canContentScrollBack(child, localX, localY)) {
                    return true;
                }
            }
        }
        return ViewCompat.canScrollHorizontally(view, -1);
    }
}
