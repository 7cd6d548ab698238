// Stand-in for uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher (ActionBar-PullToRefresh
// library, not served by any registry): one per activity; pulling down a registered view that is at
// its top shows the header layout at the top of the window, and letting go past the refresh distance
// starts a refresh, which calls the view's listener until setRefreshComplete.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.WeakHashMap;

/**
 * Lets registered views be pulled down to start a refresh: each view's touch listener tracks the
 * drag, shows a header added to the window's decor view, and, when released past the set distance,
 * calls that view's listener and ignores further pulls until setRefreshComplete.
 */
public class PullToRefreshAttacher {

    /** Called when a pull on view starts a refresh. */
    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    public static class Options {
        /** Layout of the header; its ptr_text and ptr_progress views are used when it has them. */
        public int headerLayout = 0;
        /** Pull needed to refresh, as a fraction of the pulled view's height. */
        public float refreshScrollDistance = 0.5f;
        /** When true, the header drops its text a while after a refresh starts. */
        public boolean refreshMinimize = true;
    }

    private static final long MINIMIZE_DELAY = 1500L;

    private final Activity activity;
    private final Options options;
    private final WeakHashMap<View, OnRefreshListener> refreshableViews = new WeakHashMap<View, OnRefreshListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private View headerView;
    private TextView headerText;
    private ProgressBar headerProgress;
    private boolean refreshing;

    private final Runnable minimize = new Runnable() {
        @Override
        public void run() {
            if (refreshing && headerText != null) {
                headerText.setVisibility(View.GONE);
            }
        }
    };

    private PullToRefreshAttacher(Activity activity, Options options) {
        this.activity = activity;
        this.options = options != null ? options : new Options();
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * A new attacher is built on every call in this stub, unlike the library, which keeps and
     * returns one attacher per activity.
     */
    public static PullToRefreshAttacher get(Activity activity, Options options) {
        return new PullToRefreshAttacher(activity, options);
    }

    /** Lets the user pull view down to refresh it; listener hears when a refresh starts. */
    public void addRefreshableView(final View view, OnRefreshListener listener) {
        if (view == null) {
            return;
        }
        refreshableViews.put(view, listener);
        view.setOnTouchListener(new View.OnTouchListener() {
            private float startY;
            private boolean pulling;
            private boolean armed;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (refreshing) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getY();
                        pulling = false;
                        armed = false;
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float dy = event.getY() - startY;
                        if (!pulling) {
                            if (dy > touchSlop && !v.canScrollVertically(-1)) {
                                pulling = true;
                                startY = event.getY();
                                showHeader();
                            }
                        } else if (dy < 0) {
                            pulling = false;
                            armed = false;
                            hideHeader();
                        } else {
                            float distance = options.refreshScrollDistance * v.getHeight();
                            float fraction = distance > 0 ? Math.min(1f, dy / distance) : 1f;
                            armed = fraction >= 1f;
                            showPull(fraction, armed);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        if (pulling && armed) {
                            startRefresh(v);
                        } else if (pulling) {
                            hideHeader();
                        }
                        pulling = false;
                        armed = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (pulling) {
                            hideHeader();
                        }
                        pulling = false;
                        armed = false;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Ends the refresh in progress and takes the header away. */
    public void setRefreshComplete() {
        refreshing = false;
        handler.removeCallbacks(minimize);
        hideHeader();
    }

    private void startRefresh(View view) {
        refreshing = true;
        showHeader();
        setHeaderText("pull_to_refresh_refreshing_label");
        if (headerProgress != null) {
            headerProgress.setIndeterminate(true);
            headerProgress.setVisibility(View.VISIBLE);
        }
        if (options.refreshMinimize) {
            handler.postDelayed(minimize, MINIMIZE_DELAY);
        }
        OnRefreshListener listener = refreshableViews.get(view);
        if (listener != null) {
            listener.onRefreshStarted(view);
        }
    }

    private void showPull(float fraction, boolean armed) {
        setHeaderText(armed ? "pull_to_refresh_release_label" : "pull_to_refresh_pull_label");
        if (headerProgress != null) {
            headerProgress.setIndeterminate(false);
            headerProgress.setMax(100);
            headerProgress.setProgress(Math.round(fraction * 100));
            headerProgress.setVisibility(View.VISIBLE);
        }
    }

    private void showHeader() {
        if (headerView == null) {
            createHeader();
        }
        if (headerView != null) {
            if (headerText != null) {
                headerText.setVisibility(View.VISIBLE);
            }
            headerView.setVisibility(View.VISIBLE);
            showPull(0f, false);
        }
    }

    private void hideHeader() {
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
    }

    /** The header goes over the top of the window, above the action bar. */
    private void createHeader() {
        // With no header layout set, this stub adds no header at all, while the library falls back
        // to its own default header layout.
        if (options.headerLayout == 0) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        if (!(decor instanceof ViewGroup)) {
            return;
        }
        ViewGroup decorGroup = (ViewGroup) decor;
        headerView = LayoutInflater.from(activity).inflate(options.headerLayout, decorGroup, false);
        View text = headerView.findViewById(idNamed("ptr_text"));
        headerText = text instanceof TextView ? (TextView) text : null;
        View progress = headerView.findViewById(idNamed("ptr_progress"));
        headerProgress = progress instanceof ProgressBar ? (ProgressBar) progress : null;
        headerView.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        decorGroup.addView(headerView, params);
    }

    private void setHeaderText(String stringName) {
        if (headerText == null) {
            return;
        }
        Resources res = activity.getResources();
        int id = res.getIdentifier(stringName, "string", activity.getPackageName());
        if (id != 0) {
            headerText.setText(id);
        }
    }

    private int idNamed(String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return id != 0 ? id : View.NO_ID;
    }
}
