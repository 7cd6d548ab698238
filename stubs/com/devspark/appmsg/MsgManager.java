// Stand-in for com.devspark.appmsg.MsgManager (AppMsg library; the served 1.2.0 keeps it private):
// shows AppMsg messages one at a time in the order given, each for its duration or until cancelled.
package com.devspark.appmsg;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.LinkedList;

public class MsgManager {

    private final LinkedList<AppMsg> queue = new LinkedList<AppMsg>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AppMsg current;
    private final Runnable expire = new Runnable() {
        @Override
        public void run() {
            if (current != null) {
                close(current);
            }
        }
    };

    public MsgManager() {
    }

    /** Queues the message; it shows at once when no other message is showing. */
    public synchronized void show(AppMsg appMsg) {
        if (appMsg == null || appMsg == current || queue.contains(appMsg)) {
            return;
        }
        queue.add(appMsg);
        if (current == null) {
            showNext();
        }
    }

    /** The message now on screen, or null. */
    public synchronized AppMsg getCurrentMessage() {
        return current;
    }

    /** Takes the message off the screen (its close listener runs) or out of the queue. */
    public synchronized void cancel(AppMsg appMsg) {
        if (appMsg == null) {
            return;
        }
        if (appMsg == current) {
            close(appMsg);
        } else {
            queue.remove(appMsg);
        }
    }

    private void showNext() {
        while (current == null && !queue.isEmpty()) {
            AppMsg next = queue.poll();
            if (attach(next)) {
                current = next;
                next.getView().setVisibility(View.VISIBLE);
                int duration = next.getDuration();
                if (duration > 0) {
                    handler.postDelayed(expire, duration);
                }
            }
        }
    }

    /**
     * A non-floating message with a parent goes first in that parent; any other goes on top of the
     * activity's content. False when there is nowhere to put it.
     */
    private boolean attach(AppMsg appMsg) {
        View view = appMsg.getView();
        ViewGroup oldParent = (ViewGroup) view.getParent();
        if (oldParent != null) {
            oldParent.removeView(view);
        }
        ViewGroup parent = appMsg.getParent();
        if (parent != null && !appMsg.isFloating()) {
            parent.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return true;
        }
        View content = appMsg.getActivity().findViewById(android.R.id.content);
        if (parent == null && content instanceof ViewGroup) {
            parent = (ViewGroup) content;
        }
        if (parent == null) {
            return false;
        }
        if (parent instanceof FrameLayout) {
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        } else {
            parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return true;
    }

    private void close(AppMsg appMsg) {
        handler.removeCallbacks(expire);
        View view = appMsg.getView();
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        current = null;
        AppMsg.OnCloseListener listener = appMsg.getOnCloseListener();
        if (listener != null) {
            listener.onClose(appMsg, !queue.isEmpty());
        }
        showNext();
    }
}
