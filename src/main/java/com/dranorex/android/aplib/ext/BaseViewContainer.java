/*
 * A RelativeLayout base that places itself through margin layout parameters and keeps its own
 * ordered list of the children added through its add methods. It reorders those children by
 * bringing each one to the front in list order. It also keeps name-to-value style and extra maps,
 * forwards listener calls to the shared EventDispatcher, and serves tweens by reflectively calling
 * a one-double-argument method. When attached, it registers with FrameRunner and listens for
 * ENTER_FRAME, so onCheckViewDimension runs on every tick. Once onMeasure has recorded non-zero
 * width and height, polling stops and the subclass hook onViewReady runs. Because _isReady is
 * never reset, that happens at most once per instance.
 */
package com.dranorex.android.aplib.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dranorex.android.aplib.common.ClassReflection;
import com.dranorex.android.aplib.evt.Event;
import com.dranorex.android.aplib.evt.EventDispatcher;
import com.dranorex.android.aplib.info.HandlerInfo;
import com.dranorex.android.aplib.itf.IEventDispatcher;
import com.dranorex.android.aplib.itf.ITweenable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseViewContainer extends RelativeLayout implements IEventDispatcher, ITweenable  {
	
	/**
	 * Fetched lazily from EventDispatcher.getInstance by whichever listener method runs first.
	 */
	private EventDispatcher       _dispatcher = null;
	/**
	 * Name of the method FrameRunner targets through getRunnerMethod when it builds each tick's
	 * ENTER_FRAME event; addEventListener sets it.
	 */
	private String                _runnerMethod = "";
	/**
	 * Listener handle for the size poll; it is non-null only while polling, and onAttachedToWindow
	 * uses it to avoid registering twice.
	 */
	private HandlerInfo           _viewChecker = null;
	private boolean               _isReady = false;            // onViewReady has been called
	/**
	 * Written only by move. They are separate from _pos, which updatePos, updateX and updateY use,
	 * so the two position records can differ.
	 */
	private int                   _px = 0, _py = 0;
	/**
	 * getPos returns this same array, so a caller holding it sees later setPos and updateX/updateY
	 * changes.
	 */
	private final int[]           _pos = new int[2];           //	x and y as int array...
	/**
	 * Children added through addView(View) or addViewAt, in the order setViewIndex uses for
	 * stacking.
	 */
	private List<View>            _views = null;
	private Map<String, Object>   _extra = null;		// external info.
	
	protected Context             _parent = null;
	protected Map<String, Object> _styles = null;
	/**
	 * Raw spec sizes from the last onMeasure; both stay 0 until the first measure pass.
	 */
	protected int                 _parentWidth = 0;
	protected int				  _parentHeight = 0;
	
	
	/********************************************************************
	 * Constructors
	 ********************************************************************/
	public BaseViewContainer(final Context context) {
        super(context);
        // Every constructor ends here, so the maps and list exist before any subclass constructor
        // body runs.
        _setCustomAttrs(context, null);
    }
	public BaseViewContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        _setCustomAttrs(context, attrs);
    }
	public BaseViewContainer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        _setCustomAttrs(context, attrs);
    }
	
	/********************************************************************
	 * Init. 
	 ********************************************************************/
	private void _setCustomAttrs(final Context context, final AttributeSet attrs) {
		_parent = context;
		_styles = new HashMap<String, Object>();
		_extra = new HashMap<String, Object>();
		_views = new ArrayList<View>();
	}
	
	/********************************************************************
	 * Poll the size while attached
	 ********************************************************************/
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// After readiness, _isReady stops a later re-attach from starting the poll again.
		if (_viewChecker == null && !_isReady) {
			final FrameRunner runner = FrameRunner.getInstance();
			runner.registActor(this);
			// The container polls its size on every frame tick while attached, until measured; the
			// listener and registration are dropped in onCheckViewDimension or on detach.
			_viewChecker = this.addEventListener(Event.ENTER_FRAME, BaseViewContainer.this, "onCheckViewDimension");		
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A non-null checker means polling was still running, so both the listener and the
		// FrameRunner registration are removed, and polling restarts on the next attach.
		if (_viewChecker != null) {
			removeEventListener(Event.ENTER_FRAME, _viewChecker);
			FrameRunner.getInstance().deregistActor(BaseViewContainer.this);
			_viewChecker = null;
		}
	}
	
	/********************************************************************
	 * Check view dimension
	 ********************************************************************/
	public void onCheckViewDimension() {
		// Both dimensions must be non-zero; a container measured at 0 in either axis is not ready
		// and stays registered with the frame runner until it is detached.
		if (_parentWidth != 0 && _parentHeight != 0) {
			// The listener and registration are dropped before onViewReady, so a slow hook cannot
			// be re-entered by further ticks.
			removeEventListener(Event.ENTER_FRAME, _viewChecker);
			final FrameRunner runner = FrameRunner.getInstance();
			runner.deregistActor(BaseViewContainer.this);
			_viewChecker = null;
			_isReady = true;
			_viewReady();
		}
	}
	
	/********************************************************************
	 * When the view is ready.
	 ********************************************************************/
	private void _viewReady() {
		onViewReady();
	}
	
	/********************************************************************
	 * Returns new width
	 ********************************************************************/
	public int getRealWidth() {
		return _parentWidth;
	}
	
	/********************************************************************
	 * Returns new height
	 ********************************************************************/
	public int getRealHeight() {
		return _parentHeight;
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The children are measured by the superclass first. The container's own size is then
        // replaced by the raw spec sizes whatever the spec mode, so an AT_MOST 720 width reports
        // 720 even for smaller content, and an UNSPECIFIED spec of size 0 keeps the view from
        // becoming ready.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        _parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		_parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(_parentWidth, _parentHeight);
	}
	
	/********************************************************************
	 * X, Y
	 ********************************************************************/
	public float getX() {
		// Overrides View.getX/getY and returns the int stored by move rather than left plus
		// translation.
		return _px;
	}
	public float getY() {
		return _py;
	}
	
	/********************************************************************
	 * Move X, Y
	 ********************************************************************/
	public void setX(float value) {
		// Goes through move, which truncates toward zero, so setX(10.7f) stores 10.
		move(value, _py);
	}
	public void setY(float value) {
		move(_px, value);
	}
	/********************************************************************
	 * Set X, Y
	 ********************************************************************/
	public void setX(double value) {
		// These double overloads are what applyTween finds, since it looks up methods taking
		// double.class; a tween value of 12.6 for "setX" ends as _px 12.
		setX((float)value);
	}
	public void setY(double value) {
		setY((float)value);
	}
	
	/********************************************************************
	 * Move the view.
	 * @param x x position
	 * @param y y position
	 * 
	 * This method will move the target view by updating relative view's
	 * margin params.
	 ********************************************************************/
	public void move(double x, double y) {		
		_px = (int)x;
		_py = (int)y;
		
		final ViewGroup.LayoutParams lparam = this.getLayoutParams();
		
		if (lparam instanceof MarginLayoutParams) {
			// Relative params are rebuilt as new ones; another parent's params keep their class, so
			// that parent can still lay this view out.
			final MarginLayoutParams mlp = (lparam instanceof LayoutParams) ? new MarginLayoutParams(lparam) : (MarginLayoutParams)lparam;
			// The left and top margins are the position, and the right and bottom margins work out
			// to px - width - 1 and py - height - 1. For example, px 50 with width 200 gives left
			// 50 and right -151.
			mlp.setMargins(_px, _py, ((-1 * _px + mlp.width + 1) * -1), ((-1 * _py + mlp.height + 1) * -1));
			// Nothing happens when the view has no margin layout params yet, though _px and _py
			// are already updated.
			this.setLayoutParams((lparam instanceof LayoutParams) ? new LayoutParams(mlp) : mlp);
		}
	}
	
	/********************************************************************
	 * Get position
	 ********************************************************************/
	public int[] getPos() { return _pos; }
	
	/********************************************************************
	 * Set position
	 ********************************************************************/
	public void setPos(int x, int y) {
		_pos[0] = x;
		_pos[1] = y;
	}
	
	/********************************************************************
	 * Update position (adjust x, and y)
	 * @param x
	 * @param y
	 ********************************************************************/
	public void updatePos(int x, int y, int marginX, int marginY) {
		setPos(x, y);		
		// Uses the size from the last onMeasure, so calling this before measurement gives 0x0
		// params; updatePos(10, 20) sets margins 10, 20, 0, 0.
		final MarginLayoutParams mlp = new MarginLayoutParams(getRealWidth(), getRealHeight());
		mlp.setMargins(x, y, marginX, marginY);
		// The new RelativeLayout params are built from plain margin params, so no RelativeLayout
		// rules from the previous params are carried over.
		this.setLayoutParams(new LayoutParams(mlp));
	}
	public void updatePos(int x, int y) {
		updatePos(x, y, 0, 0);
	}
	
	/********************************************************************
	 * Update X, Y
	 * @param x
	 ********************************************************************/
	public void updateX(double x, int margin) {
		// Rounds, unlike move, which truncates, so 10.5 becomes 11. Y comes from _pos[1], the
		// right margin is the given margin and the bottom margin is 0.
		_pos[0] = (int)Math.round(x);
		
		final MarginLayoutParams mlp = new MarginLayoutParams(getRealWidth(), getRealHeight());
		mlp.setMargins(_pos[0], _pos[1], margin, 0);
		
		this.setLayoutParams(new LayoutParams(mlp));
	}
	public void updateX(double x) {
		updateX(x, 0);
	}
	
	public void updateY(double y, int margin) {
		// Same as updateX for the vertical axis: x comes from _pos[0], the bottom margin is the
		// given margin and the right margin is 0.
		_pos[1] = (int)Math.round(y);
		
		final MarginLayoutParams mlp = new MarginLayoutParams(getRealWidth(), getRealHeight());
		mlp.setMargins(_pos[0], _pos[1], 0, margin);
		
		this.setLayoutParams(new LayoutParams(mlp));
	}
	public void updateY(double y) {
		updateY(y, 0);
	}
	
	/********************************************************************
	 * Return all views
	 ********************************************************************/
	public List<View> getAllViews() {
		return _views;
	}
	
	/********************************************************************
	 * Add view
	 ********************************************************************/
	@Override
	public void addView(View child) {
		// A child already in the list is ignored rather than added twice.
		if (!_views.contains(child)) {
			super.addView(child);
			_views.add(child);
		}
	}
	
	/********************************************************************
	 * Add view at
	 ********************************************************************/
	public void addViewAt(final int index, final View child) {
		if (!_views.contains(child)) {
			// The same index is used for the layout and for _views, so index must lie within both
			// the child count and the list size.
			super.addView(child, index);
			_views.add(index, child);
		}
	}
	
	/********************************************************************
	 * Remove view
	 ********************************************************************/
	@Override
	public void removeView(View child) {
		// Children added by a layout or another addView overload are not in _views but are
		// removed all the same.
		super.removeView(child);
		// Untracked children skip this step, so the list holds only views added here.
		if (_views.contains(child)) {
			_views.remove(child);
		}
	}
	
	/********************************************************************
	 * Remove all views
	 ********************************************************************/
	@Override
	public void removeAllViews() {
		super.removeAllViews();
		// Clearing both keeps getViewCount at 0 afterwards.
		_views.clear();
	}
	
	/********************************************************************
	 * Get view count
	 ********************************************************************/
	public int getViewCount() {
        // Counts only tracked children, which can be fewer than getChildCount.
        return _views.size();
    }
	
	/********************************************************************
	 * Change the index of child view
	 ********************************************************************/
	public synchronized void setViewIndex(final View child, final int index) {
		// The target index must be below the current size, so the last slot is size - 1.
		if(index >= _views.size()) {
            throw new IllegalArgumentException();
        }

        final int i = getViewIndex(child);
        if(i == -1) {
            throw new IllegalArgumentException();
        }

        // Remove-then-insert moves the child: [A, B, C] with setViewIndex(A, 2) gives [B, C, A].
        _views.remove(i);
        _views.add(index, child);
        
        // Each bringToFront moves that child to the end of the drawing order, so after the loop
        // the last list entry (A in [B, C, A]) is drawn on top.
        for (int idx = 0; idx < _views.size(); idx++) {
        	_views.get(idx).bringToFront();
        }
	}
	
	/********************************************************************
	 * Returns target view
	 ********************************************************************/
	@SuppressWarnings("unchecked")
	public <T extends View> T getViewAt(int index) {
		// A negative index passes this check and then fails inside List.get.
		if(_views.size() <= index) {
            throw new ArrayIndexOutOfBoundsException();
        }
		// The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller
		// assigns the result.
		return (T) _views.get(index);
	}
	
	/********************************************************************
	 * Get child view index
	 ********************************************************************/
	public synchronized int getViewIndex(final View child) {
        for(int i = 0; i < _views.size(); i++) {
            // Compares by reference, so only the exact view instance matches.
            if(_views.get(i) == child) {
                return i;
            }
        }
        return -1;
	}
	
	/********************************************************************
	 * Get a style
	 ********************************************************************/
	@SuppressWarnings("unchecked")
	public <I> I getStyle(final String name) {
		return (I)_styles.get(name);
	}
	
	/********************************************************************
	 * Set a style
	 ********************************************************************/
	public void setStyle(final String name, final Object value) {
		_styles.put(name, value);
	}
	
	/********************************************************************
	 * Get a extra param
	 ********************************************************************/
	@SuppressWarnings("unchecked")
	public <I> I getExtra(final String name) {
		return (I)_extra.get(name);
	}
	
	/********************************************************************
	 * Set a extra param
	 ********************************************************************/
	public void setExtra(final String name, final Object value) {
		_extra.put(name, value);
	}
	
	/********************************************************************
	 * Apply Tweening animation
	 * 
	 * @param target
	 * @param targetValue
	 ********************************************************************/
	@Override
	public void applyTween(final String target, final Object targetValue) {
		final ClassReflection cr = ClassReflection.getInstance();
		// target is a method name looked up on the runtime class with a single double parameter,
		// such as "setX" resolving to the double overload above.
		final Method method = cr.getMethod(this.getClass(), target, double.class);
		// targetValue must be a Double; any other boxed type, such as Integer, makes this cast
		// throw ClassCastException.
		final double dblValue = (Double)targetValue;
		cr.invokeMethod(method, this, dblValue);
	}
	
	/********************************************************************
	 * On tween start
	 * @param values
	 ********************************************************************/
	@Override
	public void onTweenStart(List<Object> values) {}
	
	/********************************************************************
	 * On tween update
	 * @param values
	 ********************************************************************/
	@Override
	public void onTweenUpdate(List<Object> values) {}
	
	/********************************************************************
	 * On tween complete
	 * @param values
	 ********************************************************************/
	@Override
	public void onTweenComplete(List<Object> values) {}
	
	/********************************************************************
	 * Find handler info for the given target
	 ********************************************************************/
	@Override
	public HandlerInfo findHandlerInfo(final String type, final Object listener, final String method, final Class<?>... types) {
		if (_dispatcher == null) { 
			_dispatcher = EventDispatcher.getInstance(); 
		}
		return _dispatcher.findHandlerInfo(type, listener, method, types);
	}
	
	/********************************************************************
	 * Add event listener
	 ********************************************************************/
	@Override
	public HandlerInfo addEventListener(final String type, final Object listener, final String method, final Class<?>... types) {
		if (_dispatcher == null) { 
			_dispatcher = EventDispatcher.getInstance(); 
		}
		
		// An ENTER_FRAME registration also records the handler name that FrameRunner's tick events
		// carry; the latest such registration replaces the previous name.
		if (type.equals(Event.ENTER_FRAME)) {
			setRunnerMethod(method);
		}
		
		return _dispatcher.addEventListener(type, listener, method, types);
	}
	
	/********************************************************************
	 * Remove event listener
	 ********************************************************************/
	public void removeEventListener(final String type, final HandlerInfo info) {
		if (_dispatcher == null) { 
			_dispatcher = EventDispatcher.getInstance(); 
		}
		_dispatcher.removeEventListener(type, info);
	}
	
	/********************************************************************
	 * Check event listener
	 ********************************************************************/
	public boolean hasEventListener(final String type, final Object listener, final String method, final Class<?>... types) {
		if (_dispatcher == null) { 
			_dispatcher = EventDispatcher.getInstance(); 
		}
		return _dispatcher.hasEventListener(type, listener, method, types);
	}
	
	/********************************************************************
	 * Dispatch event
	 ********************************************************************/
	public void dispatchEvent(final Event event) {
		if (_dispatcher == null) { 
			_dispatcher = EventDispatcher.getInstance(); 
		}
		_dispatcher.dispatchEvent(event);
	}
	
	/********************************************************************
	 * Get/Set the runner method
	 ********************************************************************/
	public String getRunnerMethod() { return _runnerMethod; }
	/**
	 * Normally set by addEventListener; setting it directly changes which method future tick
	 * events name.
	 */
	public void setRunnerMethod(String fullname) { _runnerMethod = fullname; }
	
	/********************************************************************
	 * On view ready
	 ********************************************************************/
	public abstract void onViewReady();
}
