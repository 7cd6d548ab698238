// Stand-in for com.devspark.appmsg.AppMsg (AppMsg library; the served 1.2.0 lacks the members the code
// calls): an in-screen message made from a layout with a @android:id/message text, shown by a
// MsgManager inside a given view parent or over the activity's content.
package com.devspark.appmsg;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AppMsg {

    /** Called when a shown message goes away; willShowMessage tells whether another one follows. */
    public interface OnCloseListener {
        void onClose(AppMsg appMsg, boolean willShowMessage);
    }

    /** How long a message stays (milliseconds; zero or less stays until cancelled) and its background. */
    public static class Style {
        private final int duration;
        private final int background;

        public Style(int duration, int background) {
            this.duration = duration;
            this.background = background;
        }

        public int getDuration() {
            return duration;
        }

        public int getBackground() {
            return background;
        }
    }

    private final Activity activity;
    private final View view;
    private final Style style;
    private ViewGroup parent;
    private boolean floating = true;
    private OnCloseListener onCloseListener;

    private AppMsg(Activity activity, View view, Style style) {
        this.activity = activity;
        this.view = view;
        this.style = style;
    }

    /** Inflates layoutId, puts text into its @android:id/message and gives it the style's background. */
    public static AppMsg makeText(Activity context, CharSequence text, Style style, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        View message = view.findViewById(android.R.id.message);
        if (message instanceof TextView) {
            ((TextView) message).setText(text);
        }
        if (style.getBackground() != 0) {
            view.setBackgroundResource(style.getBackground());
        }
        return new AppMsg(context, view, style);
    }

    public Activity getActivity() {
        return activity;
    }

    public View getView() {
        return view;
    }

    public int getDuration() {
        return style.getDuration();
    }

    /** A floating message is laid over the activity's content instead of taking room in its parent. */
    public void setFloating(boolean floating) {
        this.floating = floating;
    }

    public boolean isFloating() {
        return floating;
    }

    public void setViewParent(ViewGroup parent) {
        this.parent = parent;
    }

    public ViewGroup getParent() {
        return parent;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    OnCloseListener getOnCloseListener() {
        return onCloseListener;
    }

    public boolean isShowing() {
        return view.getParent() != null && view.getVisibility() == View.VISIBLE;
    }
}
