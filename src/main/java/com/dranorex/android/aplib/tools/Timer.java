/*
 * Fires timer events on a background thread and delivers them on a Handler thread through the
 * shared EventDispatcher. start launches a TimerRunner, which sleeps for the duration, posts a
 * TIMER event through a TimerWorker and counts the tick. Once the repeat count is reached it posts
 * TIMER_COMPLETE and ends. addEventListener must record the listener method names first, because
 * the runner posts nothing for a type with no recorded method. stop and reset end the thread by
 * clearing its loop flag and interrupting its sleep.
 */
package com.dranorex.android.aplib.tools;

import android.os.Handler;

import com.dranorex.android.aplib.evt.Event;
import com.dranorex.android.aplib.evt.EventDispatcher;
import com.dranorex.android.aplib.evt.TimerEvent;
import com.dranorex.android.aplib.info.HandlerInfo;
import com.dranorex.android.aplib.itf.IEventDispatcher;

public class Timer implements IEventDispatcher {

    /**
     * Fetched from EventDispatcher.getInstance on first use by each IEventDispatcher method, so
     * every timer shares one dispatcher.
     */
    private EventDispatcher _dispatcher = null;
    private String _runnerMethod = "";
    private String _timerName = "";
    private long _duration = 0L;
    /**
     * Number of ticks before completion; 0 or less runs until stopped.
     */
    private int _repeat = 0;

    private Handler _timerHandler = null;
    private Thread _timerThread = null;
    private TimerRunner _runner = null;

    private int _timerCount = 0;

    /**
     * The classInstance from the most recent addEventListener call, used as the source of both
     * event types.
     */
    private Object _source = null;

    private String _timerMethod = "";
    private String _timerCompleteMethod = "";

    /**
     * Runs on the handler's thread, so listeners are called there rather than on the timer thread.
     */
    private class TimerWorker implements Runnable {

        private Event event = null;

        public TimerWorker(Event event) {
            this.event = event;
        }

        @Override
        public void run() {
            Timer.this.dispatchEvent(event);
            _timerHandler.removeCallbacks(this);
        }
    }

    private class TimerRunner implements Runnable {

        /**
         * volatile so that a stop called from another thread is seen by the loop at once.
         */
        private volatile boolean bContinue = true;

        public void stop() {
            bContinue = false;
        }

        @Override
        public void run() {
            while (bContinue) {
                try {
                    Thread.sleep(_duration);
                    // Checked again after the sleep, because stop may have run during it.
                    if (bContinue) {
                        if (_timerMethod != null && !_timerMethod.equals("")) {
                            TimerEvent event = new TimerEvent(TimerEvent.TIMER, _source, _timerMethod);
                            _timerHandler.post(new TimerWorker(event));
                        }
                        _timerCount ++;
                        // For example, duration 1000 and repeat 3 give TIMER at about 1 s, 2 s and
                        // 3 s, with TIMER_COMPLETE posted right after the third.
                        if (_repeat > 0 && _timerCount >= _repeat) {
                            if (_timerCompleteMethod != null && !_timerCompleteMethod.equals("")) {
                                TimerEvent event = new TimerEvent(TimerEvent.TIMER_COMPLETE, _source, _timerCompleteMethod);
                                _timerHandler.post(new TimerWorker(event));
                            }
                            this.stop();
                        }
                    } else {
                        break;
                    }
                } catch (Exception ex) {
                    // interrupted: loop re-checks bContinue
                }
            }
        }
    }

    public Timer(String timerName, long duration) {
        this(timerName, duration, 0);
    }

    public Timer(String timerName, long duration, int repeat) {
        _timerName = timerName;
        _duration = duration;
        _repeat = repeat;
    }

    public String getTimerName() {
        return _timerName;
    }


    public int getTimerCount() {
        return _timerCount;
    }

    public int getRepeatCount() {
        return _repeat;
    }

    public void start() {
        // A run still going is stopped first, so no runner is left that nothing can stop.
        stop();
        _timerCount = 0;
        _runner = new TimerRunner();
        // The handler is chosen once per Timer: the current activity's UI handler if there is one,
        // otherwise a Handler bound to the looper of the thread calling start.
        if (_timerHandler == null) {
            if (ActivityManager.getInstance().getCurrentActivity() == null) {
                _timerHandler = new Handler();
            } else {
                _timerHandler = ActivityManager.getInstance().getCurrentActivity().getUIHandler();
            }
        }
        _timerThread = new Thread(_runner);
        _timerThread.start();
    }

    public void reset(long duration) {
        reset(duration, 0);
    }

    /**
     * Applies the new duration and repeat count and restarts from a count of zero; reset(duration)
     * alone gives an unlimited timer.
     */
    public void reset(long duration, int repeat) {
        stop();
        _timerCount = 0;
        _duration = duration;
        _repeat = repeat;
        if (_timerThread != null) {
            _timerThread.interrupt();
            _runner.stop();
            _timerThread = null;
        }
        start();
    }

    /**
     * Interrupts the sleeping thread so the runner sees the cleared flag without waiting out the
     * duration.
     */
    public void stop() {
        if (_runner != null) {
            if (_timerThread != null) {
                _timerThread.interrupt();
                _timerThread = null;
            }
            _runner.stop();
        }
    }

    @Override
    public HandlerInfo findHandlerInfo(String typeName, Object classInstance, String methodName, Class<?>... paramTypes) {
        if (_dispatcher == null) {
            _dispatcher = EventDispatcher.getInstance();
        }
        return _dispatcher.findHandlerInfo(typeName, classInstance, methodName, paramTypes);
    }

    @Override
    public HandlerInfo addEventListener(String typeName, Object classInstance, String methodName, Class<?>... paramTypes) {
        if (_dispatcher == null) {
            _dispatcher = EventDispatcher.getInstance();
        }
        _source = classInstance;
        if (typeName.equals(TimerEvent.TIMER)) {
            _timerMethod = methodName;
        } else if (typeName.equals(TimerEvent.TIMER_COMPLETE)) {
            _timerCompleteMethod = methodName;
        }
        return _dispatcher.addEventListener(typeName, classInstance, methodName, paramTypes);
    }

    @Override
    public void removeEventListener(String typeName, HandlerInfo handlerInfo) {
        if (_dispatcher == null) {
            _dispatcher = EventDispatcher.getInstance();
        }
        _dispatcher.removeEventListener(typeName, handlerInfo);
    }

    @Override
    public boolean hasEventListener(String typeName, Object classInstance, String methodName, Class<?>... paramTypes) {
        if (_dispatcher == null) {
            _dispatcher = EventDispatcher.getInstance();
        }
        return _dispatcher.hasEventListener(typeName, classInstance, methodName, paramTypes);
    }

    @Override
    public void dispatchEvent(Event event) {
        if (_dispatcher == null) {
            _dispatcher = EventDispatcher.getInstance();
        }
        _dispatcher.dispatchEvent(event);
    }

    @Override
    public String getRunnerMethod() {
        return _runnerMethod;
    }

    @Override
    public void setRunnerMethod(String methodName) {
        _runnerMethod = methodName;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[Timer(").append(_timerName).append("), ");
        sb.append("duration=").append(_duration).append(", ");
        sb.append("repeat=").append(_repeat).append("]");
        return sb.toString();
    }
}
