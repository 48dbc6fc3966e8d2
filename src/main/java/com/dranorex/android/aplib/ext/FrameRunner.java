package com.dranorex.android.aplib.ext;

import android.os.Handler;
import android.util.Log;

import com.dranorex.android.aplib.evt.Event;
import com.dranorex.android.aplib.evt.TimerEvent;
import com.dranorex.android.aplib.info.HandlerInfo;
import com.dranorex.android.aplib.itf.IEventDispatcher;
import com.dranorex.android.aplib.tools.Timer;

import java.util.ArrayList;
import java.util.List;

/********************************************************************
 * FrameRunner : provides per-frame tick
 ********************************************************************/
public class FrameRunner {
	
	/********************************************************************
	 * Private members
	 ********************************************************************/
	private static FrameRunner _instance = null;
	
	/**
	 * Actors are visited on the ticker thread through a copy made each frame, so registering or
	 * removing them during a tick is allowed.
	 */
	private List<IEventDispatcher> _actors = null;
	
	private final float _frameRate = 30;
	private Handler _uiHandler = null;
	private Thread _tickerThread = null;
	private FrameTicker _ticker = null;
	
	/** Samples for FPS Count */
	private double _fps = 0;
	private Timer _fpsTimer = null;
	private HandlerInfo _fpsHandler = null;
	private int _frameCount = 0;
	private int _prevFrameCount = 0;
	public boolean fpsVerbose = false;
	
	/********************************************************************
	 * Constructor
	 ********************************************************************/
	public FrameRunner() {
		_actors = new ArrayList<IEventDispatcher>();
		// This handler is bound to the looper of the thread that first calls getInstance, which is
		// where every tick is delivered.
		_uiHandler = new Handler();
		_ticker = new FrameTicker();
		_tickerThread = new Thread(_ticker);
		_tickerThread.start();
		
		// Setup a FPS Timer
		_fpsTimer = new Timer("FPSTimer", 1000L);
		_fpsHandler = _fpsTimer.addEventListener(TimerEvent.TIMER,  this, "onFPS");
		_fpsTimer.start();
	}
	
	/**
	 * Lazy, unsynchronized singleton; the first call must come from a looper thread because of the
	 * Handler above.
	 */
	public static FrameRunner getInstance() {
		if (_instance == null) {
			_instance = new FrameRunner();
		}
		return _instance;
	}
	
	/********************************************************************
	 * Register the actor
	 * @param actor
	 ********************************************************************/
	public synchronized void registActor(final IEventDispatcher actor) {
		if (!_actors.contains(actor)) { _actors.add(actor); }
	}
	
	/********************************************************************
	 * Remove actor
	 * @param actor
	 ********************************************************************/
	public synchronized void deregistActor(final IEventDispatcher actor) {
		if (_actors.contains(actor)) { _actors.remove(actor); }
	}
	
	/********************************************************************
	 * Returns current FPS value.
	 ********************************************************************/
	public double getFPS() {
		return _fps;
	}
	
	/********************************************************************
	 * Called from the FPS timer.
	 ********************************************************************/
	public void onFPS() {
		// Called every 1000 ms, so the frame difference since the last call is frames per second;
		// at 30 fps the sleep is 33 ms, giving about 30.
		_fps = _frameCount - _prevFrameCount;
		_prevFrameCount = _frameCount;
		
		if (fpsVerbose) {
			Log.i("dranorex", "FPS = " + _fps);
		}
	}
	
	/********************************************************************
	 * Destroy all frame runner.
	 ********************************************************************/
	public void destroy() {
		if (_fpsTimer != null) {
			_fpsTimer.stop();
			_fpsTimer.removeEventListener(TimerEvent.TIMER, _fpsHandler);
			_fpsTimer = null;
		}
		// Stopping the ticker ends its loop after the current sleep; callbacks already posted
		// still run. The next getInstance makes a new runner.
		_ticker.stop();
		_tickerThread = null;
		if (_instance == this) _instance = null;
	}

	/********************************************************************
	 * String representation of target object
	 ********************************************************************/
	@Override
	public String toString() {
		return "FrameRunner [Actors = " + _actors.size() + "]";
	}
	
	/********************************************************************
	 * Ticker thread: posts an enter-frame event per actor to the UI handler
	 ********************************************************************/
	private final class FrameTicker implements Runnable {
		private volatile boolean bContinue = true;
		
		public void stop() {
			bContinue = false;
		}
		
		@Override
		public void run() {
			while(bContinue) {
				/** Pause before processing the tick... */
				try { Thread.sleep(Math.round((1000 / _frameRate))); } catch(final InterruptedException ie) {}
				_frameCount++;
				
				// A snapshot lets the UI thread deregister actors without disturbing this loop; it is
				// taken under the same lock as registActor and deregistActor.
				final List<IEventDispatcher> _copyList;
				synchronized (FrameRunner.this) { _copyList = new ArrayList<IEventDispatcher>(_actors); }
				
				for (int i = _copyList.size() - 1; i >=0 ; i--) {
					if (_copyList.get(i) != null) {
						IEventDispatcher target = _copyList.get(i);
						Event event = new Event(Event.ENTER_FRAME, target, target.getRunnerMethod());
						/** Post the ui task back to to the ui thread, instead of processing it directly here. */
						_uiHandler.post(new UIThreadWorker(target, event));
					}
				}
			}
		}
	}
	
	private final class UIThreadWorker implements Runnable {
		
		private IEventDispatcher target = null;
		private Event event = null;
		
		public UIThreadWorker(final IEventDispatcher target, final Event event) {
			this.target = target;
			this.event = event;
		}
		
		@Override
		public void run() {
			target.dispatchEvent(event);
			// The runnable has already run; this only removes any duplicate postings of the same
			// instance.
			_uiHandler.removeCallbacks(this);
		}
	}
}
