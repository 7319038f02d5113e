/*
 * Touch listener that turns a press into repeated clicks. One click fires at once on touch down;
 * then, after the delay, a click fires every interval until the finger lifts, the gesture is
 * cancelled or the view is disabled. The handler, the pending runnable and the touched view are
 * state shared by onTouch and the runnable.
 */
package com.galteno.whooptriggerz;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class RepeatTouchListener implements View.OnTouchListener
{
    /**
     * The no-argument constructor ties it to the looper of the thread that builds this listener.
     */
    private Handler handler = new Handler();

    private int delay;
    private final int interval;
    private final View.OnClickListener listener;
    private View touchedView;

    public RepeatTouchListener(int delayInMillis, int intervalInMillis, View.OnClickListener listener)
    {
        if (listener == null)
            throw new IllegalArgumentException("null runnable");
        if (delayInMillis < 0 || intervalInMillis < 0)
            throw new IllegalArgumentException("negative interval");

        this.delay = delayInMillis;
        this.interval = intervalInMillis;
        this.listener = listener;
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(repeatRunnable);
                // Any earlier pending repeat is removed first, so a second down never leaves two
                // repeat chains running. With delay 400 and interval 100, clicks land at 0, 400,
                // 500, 600 ms and so on.
                handler.postDelayed(repeatRunnable, delay);
                touchedView = v;
                touchedView.setPressed(true);
                listener.onClick(v);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                touchedView.setPressed(false);
                touchedView = null;
                return true;
        }

        // Other actions, moves included, are left unhandled.
        return false;
    }

    private Runnable repeatRunnable = new Runnable()
    {
        public void run()
        {
            if (touchedView.isEnabled())
            {
                // The next tick is posted before the click runs, so the interval counts from the
                // start of each click.
                handler.postDelayed(this, interval);
                listener.onClick(touchedView);
            }
            else
            {
                // stop repeating once the view has been disabled
                handler.removeCallbacks(repeatRunnable);
                touchedView.setPressed(false);
                touchedView = null;
            }
        }
    };
}
