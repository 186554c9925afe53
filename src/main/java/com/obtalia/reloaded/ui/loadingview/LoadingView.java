package com.obtalia.reloaded.ui.loadingview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtalia.reloaded.R;

/**
 * A view laid over an activity's content while something loads. It has two states: loading (a
 * spinner) and idle (an optional text and a retry button, which calls the IdleStateListener).
 * It covers the whole content and takes every touch, so the screen below cannot be used meanwhile.
 */
public class LoadingView extends FrameLayout {

    /** Opaque: the content below is hidden. */
    private static final int COLOR_SOLID = Color.WHITE;
    /** Translucent: the content below stays visible, dimmed. */
    private static final int COLOR_OVERLAY = 0xCCFFFFFF;

    private final ProgressBar mProgress;
    private final TextView mIdleText;
    private final Button mIdleButton;

    private boolean mLoading = true;
    private boolean mShowIdleText = true;
    private IdleStateListener mIdleStateListener;

    private LoadingView(Context context) {
        super(context);
        setClickable(true);
        // above the content's views, which may be raised (Material buttons are)
        setElevation(100 * getResources().getDisplayMetrics().density);
        setOutlineProvider(null);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);

        mProgress = new ProgressBar(context);
        box.addView(mProgress);

        mIdleText = new TextView(context);
        mIdleText.setText(R.string.loadingview_idle_text);
        mIdleText.setTextColor(Color.DKGRAY);
        mIdleText.setGravity(Gravity.CENTER);
        box.addView(mIdleText);

        mIdleButton = new Button(context);
        mIdleButton.setText(R.string.loadingview_retry);
        mIdleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIdleStateListener != null)
                    mIdleStateListener.OnIdleButtonClick(LoadingView.this);
            }
        });
        box.addView(mIdleButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        addView(box, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        setOverlayMode(false);
        updateState();
    }

    /**
     * Creates a LoadingView over the activity's content (android.R.id.content), shown and loading.
     * Call it after setContentView.
     */
    public static LoadingView attachToActivity(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        LoadingView view = new LoadingView(activity);
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * True: the content below stays visible under a translucent layer. False: an opaque layer
     * hides it.
     */
    public void setOverlayMode(boolean overlay) {
        setBackgroundColor(overlay ? COLOR_OVERLAY : COLOR_SOLID);
    }

    /**
     * True shows the spinner; false the idle state with its retry button.
     */
    public void setLoading(boolean loading) {
        mLoading = loading;
        updateState();
    }

    /**
     * Whether the idle state shows its text above the retry button.
     */
    public void showIdleText(boolean show) {
        mShowIdleText = show;
        updateState();
    }

    /**
     * The listener called when the idle state's retry button is pressed.
     */
    public void setIdleStateListener(IdleStateListener listener) {
        mIdleStateListener = listener;
    }

    private void updateState() {
        mProgress.setVisibility(mLoading ? VISIBLE : GONE);
        mIdleText.setVisibility(!mLoading && mShowIdleText ? VISIBLE : GONE);
        mIdleButton.setVisibility(mLoading ? GONE : VISIBLE);
    }

    /**
     * Called when the idle state's retry button is pressed. The base method puts the view back
     * into its loading state; overriders call it, then start the work again.
     */
    public static class IdleStateListener {

        public void OnIdleButtonClick(LoadingView view) {
            view.setLoading(true);
        }
    }
}
