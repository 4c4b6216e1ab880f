/*
 * Shows a short text on a full-width button that slides down into view, then slides back up when
 * tapped or, if auto-hide is on, after a delay. Outside the layout editor the view starts gone.
 * show sets the text, runs the slide-down only while the message is not marked shown, and posts a
 * hide on a Handler. hide removes that pending post, runs the slide-up and resets the state when
 * the animation ends. mIsShown, mHandler and mHandlerAction are shared by both paths, and the flag
 * changes only in animation listeners.
 */
package com.lanvitro.borbik.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lanvitro.borbik.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom view component for displaying status messages.
 *
 * In other words, it's a primitive version for TOAST
 */
public class StatusMessageView extends FrameLayout implements View.OnClickListener {

    private static final Logger log = LoggerFactory.getLogger(StatusMessageView.class);

    // default time before hiding the component
    private static final int DEFAULT_SHOWTIME = 3000;

    // inner button
    private Button mUIButton;
    /**
     * True from the end of the slide-down to the end of the slide-up; only the animation listeners
     * set it, not show or hide directly.
     */
    private boolean mIsShown;
    /**
     * Milliseconds between show and the automatic hide; it comes from the autoHideAfter attribute,
     * or 3000 if the attribute is absent.
     */
    private int mAutoHideAfter;
    /**
     * Read from the autoHide attribute (default true), but every show call overwrites it with its
     * own argument.
     */
    private boolean mAutoHide;
    /**
     * Handler holding the pending automatic hide; it is null before the first auto-hiding show and
     * after a slide-up ends.
     */
    private Handler mHandler;
    private Runnable mHandlerAction;

    public StatusMessageView(Context context) {
        this(context, null);
    }

    public StatusMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPadding(0, 0, 0, 0);

        // resources
        Resources res = getContext().getResources();
        Drawable icon = res.getDrawable(R.drawable.ic_action_remove_small);

        // button
        mUIButton = new Button(getContext());
        mUIButton.setBackgroundColor(res.getColor(R.color.postit_yellow));
        mUIButton.setCompoundDrawablesWithIntrinsicBounds(null, null,  icon, null);
        mUIButton.setGravity(Gravity.CENTER_VERTICAL);

        // edit mode
        if(isInEditMode()) {
            mUIButton.setText("Status Message");
        } else {
            mUIButton.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
            setVisibility(GONE);
            mIsShown = false;
        }

        // attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StatusMessageView, 0 ,0);
        try {
            mAutoHide = a.getBoolean(R.styleable.StatusMessageView_autoHide, true);
            mAutoHideAfter = a.getInteger(R.styleable.StatusMessageView_autoHideAfter, DEFAULT_SHOWTIME);
        } finally {
            // Recycling in finally returns the array even if reading an attribute throws.
            a.recycle();
        }
        
        // attach listener
        mUIButton.setOnClickListener(this);

        addView(mUIButton, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Hides the view when the inner button is pressed
     */
    @Override
    public void onClick(View v) {
        hide();
    }

    /**
     * Short form that always auto-hides, after mAutoHideAfter milliseconds.
     */
    public void show(int textResource) {
        show(textResource, true);
    }

    public void show(String text) {
        show(text, true);
    }

    /**
     * Displays the view using an animation.
     */
    public void show(int textResource, boolean autoHide) {
        show(getContext().getString(textResource), autoHide);
    }

    /**
     * Sets the text even when the message is already shown, so a second call replaces it without a
     * second slide-down.
     */
    public void show(String text, boolean autoHide) {
        mAutoHide = autoHide;
        mUIButton.setText(text);

        // animation
        if(!mIsShown) {
            setVisibility(VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mIsShown = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(animation);
        }

        // A new message cancels the hide still pending for the previous one.
        if (mHandler != null) {
            mHandler.removeCallbacks(mHandlerAction);
        }

        // auto hiding
        if(mAutoHide) {
            mHandlerAction = new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            };
            // Every auto-hiding show posts a new runnable on a new Handler; the earlier post was
            // removed above.
            mHandler = new Handler();
            mHandler.postDelayed(mHandlerAction, mAutoHideAfter);
        }
    }

    /**
     * Runs the slide-up whether or not the message is shown; the view goes gone and the flag and
     * Handler are reset only when the animation ends.
     */
    public void hide() {
        // A tap hides the message at once, so its pending hide is removed.
        if (mHandler != null) {
            mHandler.removeCallbacks(mHandlerAction);
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
                mIsShown = false;

                // Clearing the Handler here means the next show finds nothing to remove and
                // creates its own.
                mHandler = null;
                mHandlerAction = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);
    }

    public boolean isAutoHide() {
        return mAutoHide;
    }

    /**
     * The next show call overwrites this with its own autoHide argument.
     */
    public void setAutoHide(boolean autoHide) {
        this.mAutoHide = autoHide;
    }

    public int getAutoHideAfter() {
        return mAutoHideAfter;
    }

    /**
     * Takes effect at the next auto-hiding show; a hide already posted keeps its old delay.
     */
    public void setAutoHideAfter(int autoHideAfter) {
        this.mAutoHideAfter = autoHideAfter;
    }
}
