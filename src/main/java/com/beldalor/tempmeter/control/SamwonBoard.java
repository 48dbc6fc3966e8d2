/*
 * Builds a panel of four rows of small disabled buttons (IS, TS, ALM, DI) and lights single
 * buttons from bit masks. The constructors compute screen scale factors and read the boardType
 * attribute. onViewReady then creates the rows, sized by those factors, with button counts that
 * depend on boardType. Each set method maps bit i of its value to child i through setSelected. The
 * row fields stay null until onViewReady runs, so a setter called before that dereferences null.
 */
package com.beldalor.tempmeter.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dranorex.android.aplib.ext.ViewContainer;
import com.dranorex.android.aplib.tools.misc.Misc;
import com.beldalor.tempmeter.R;

/**
 * The board that represents IS, TS, ALM and DI status, one row each.
 */
public class SamwonBoard extends ViewContainer {

	private LinearLayout isList = null;
	private LinearLayout tsList = null;
	private LinearLayout almList = null;
	private LinearLayout diList = null;

	/**
	 * Any value other than "temi" picks the other set of row counts in onViewReady.
	 */
	private String boardType = "temi";
	
	/**
	 * Scale factors filled in by _setCustomAttrs, which every constructor calls.
	 */
	private float dp_rate = 0;
	/**
	 * Screen width in dp relative to a 360 dp reference; it scales button widths.
	 */
	private float wrate = 0;
	/**
	 * Screen height in dp relative to a 640 dp reference; it scales row heights, margins and
	 * button heights.
	 */
	private float hrate = 0;

	public SamwonBoard(Context context) {
		super(context);
		_setCustomAttrs(null);
	}

	public SamwonBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		_setCustomAttrs(attrs);
	}

	public SamwonBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_setCustomAttrs(attrs);
	}

	private void _setCustomAttrs(AttributeSet attrs) {
		dp_rate = Misc.dpToPixel(_parent, 1) / 2;

		WindowManager wm = (WindowManager) _parent.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// Dividing pixels by Misc.dpToPixel of 1 converts the size to dp. For example, 1080 px
		// wide at 3 px per dp gives 360 dp, so wrate is 1.0, and 1920 px high gives 640 dp, so
		// hrate is 1.0.
		wrate = display.getWidth() / Misc.dpToPixel(_parent, 1) / 360;
		hrate = display.getHeight() / Misc.dpToPixel(_parent, 1) / 640;
		
		if (attrs != null) {
			TypedArray a = _parent.obtainStyledAttributes(attrs, R.styleable.SamwonBoard);
			// Without a boardType attribute, the type stays "temi".
			String type = a.getString(R.styleable.SamwonBoard_boardType);
			// The TypedArray is recycled as soon as the string has been read.
			a.recycle();
			if (type != null) {
				boardType = type;
			}
		}
	}

	@Override
	protected void internalInit() {
		this.setBackgroundResource(R.drawable.temi_board);
	}

	/**
	 * Set IS status
	 * @param value integer. 
	 */
	public void setIS(int value) {
		// check steps through 1, 2, 4 and so on, so child i is selected exactly when bit i is set.
		// A value of 5 (binary 101) selects children 0 and 2 and clears the rest. Bits above the
		// child count are ignored.
		int check = 1;
		for (int i = 0; i < isList.getChildCount(); i++) {

			if ((value & check) == check) {
				isList.getChildAt(i).setSelected(true);
			} else {
				isList.getChildAt(i).setSelected(false);
			}

			check = check << 1;
		}
	}

	/**
	 * Set TS status
	 * @param value integer.
	 */
	public void setTS(int value) {
		// Same bit-to-child mapping as setIS. A temi board has four TS children, so only bits 0 to
		// 3 matter there.
		int check = 1;
		for (int i = 0; i < tsList.getChildCount(); i++) {

			if ((value & check) == check) {
				tsList.getChildAt(i).setSelected(true);
			} else {
				tsList.getChildAt(i).setSelected(false);
			}

			check = check << 1;
		}
	}

	/**
	 * Set ALM status
	 * @param value integer.
	 */
	public void setALM(int value) {
		// Same mapping. The ALM row has 8 children on a temi board and 4 otherwise, which limits
		// the bits that are read.
		int check = 1;
		for (int i = 0; i < almList.getChildCount(); i++) {

			if ((value & check) == check) {
				almList.getChildAt(i).setSelected(true);
			} else {
				almList.getChildAt(i).setSelected(false);
			}

			check = check << 1;
		}
	}

	/**
	 * Set DI status
	 * @param value integer.
	 */
	public void setDI(int value) {
		// The DI row always has 16 children, so bits 0 to 15 are read.
		int check = 1;
		for (int i = 0; i < diList.getChildCount(); i++) {

			if ((value & check) == check) {
				diList.getChildAt(i).setSelected(true);
			} else {
				diList.getChildAt(i).setSelected(false);
			}

			check = check << 1;
		}
	}

	public void onViewReady() {

		super.onViewReady();

		// An outer vertical layout fills the container and centres the four rows vertically.
		RelativeLayout.LayoutParams rlparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		LinearLayout board = new LinearLayout(_parent);
		board.setLayoutParams(rlparam);
		board.setOrientation(LinearLayout.VERTICAL);

		board.setGravity(Gravity.CENTER_VERTICAL);

		this.addView(board);

		// Each row is 30 × hrate dp tall, which is 30 dp at hrate 1.0.
		LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				Math.round(Misc.dpToPixel(_parent, hrate * 30)));

		isList = new LinearLayout(_parent);
		isList.setLayoutParams(llparam);
		isList.setGravity(Gravity.CENTER_VERTICAL);
		isList.setOrientation(LinearLayout.HORIZONTAL);
		board.addView(isList);

		LinearLayout.LayoutParams llparam1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				Math.round(Misc.dpToPixel(_parent, hrate * 30)));
		// Each row after the first gets a small negative top margin so it overlaps the one above.
		// At 3 px per dp and hrate 1.0 this is -1.5 px, and Math.round makes it -1.
		llparam1.setMargins(0, Math.round(Misc.dpToPixel(_parent, hrate * -0.5f)), 0, 0);

		tsList = new LinearLayout(_parent);
		tsList.setLayoutParams(llparam1);
		tsList.setGravity(Gravity.CENTER_VERTICAL);
		tsList.setOrientation(LinearLayout.HORIZONTAL);
		board.addView(tsList);

		LinearLayout.LayoutParams llparam2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				Math.round(Misc.dpToPixel(_parent, hrate * 30)));
		llparam2.setMargins(0, Math.round(Misc.dpToPixel(_parent, hrate * -0.5f)), 0, 0);

		almList = new LinearLayout(_parent);
		almList.setLayoutParams(llparam2);
		almList.setGravity(Gravity.CENTER_VERTICAL);
		almList.setOrientation(LinearLayout.HORIZONTAL);

		board.addView(almList);

		LinearLayout.LayoutParams llparam3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				Math.round(Misc.dpToPixel(_parent, hrate * 30)));
		llparam3.setMargins(0, Math.round(Misc.dpToPixel(_parent, hrate * -0.5f)), 0, 0);

		diList = new LinearLayout(_parent);
		diList.setLayoutParams(llparam3);
		diList.setGravity(Gravity.CENTER_VERTICAL);
		diList.setOrientation(LinearLayout.HORIZONTAL);
		board.addView(diList);

		// The temi board gets 10 IS, 4 TS and 8 ALM buttons; any other type gets 8, 8 and 4. DI
		// always gets 16. These counts set how many bits each setter reads.
		_createBoardList(isList, R.drawable.btn_is, boardType.equals("temi") ? 10: 8);
		_createBoardList(tsList, R.drawable.btn_ts, boardType.equals("temi") ? 4: 8);
		_createBoardList(almList, R.drawable.btn_alm, boardType.equals("temi") ? 8: 4);
		_createBoardList(diList, R.drawable.btn_di, 16);
	}

	/**
	 * A utility method to generate each row of items. 
	 * @param target - target panel.
	 * @param resId - background resource of each item.
	 * @param count - number of items in the row.
	 */
	private void _createBoardList(LinearLayout target, int resId, int count) {

		// Each button is 19.5 × wrate dp wide and 19.5 × hrate dp tall. At 3 px per dp and rates
		// of 1.0 that is 58.5 px, which rounds to 59.
		for (int i = 0; i < count; i++) {
			APButton btn = new APButton(_parent);
			RelativeLayout.LayoutParams bnparam = new RelativeLayout.LayoutParams(
					Math.round(Misc.dpToPixel(_parent, wrate * 19.5f)), Math.round(Misc.dpToPixel(_parent, hrate * 19.5f)));
			
			btn.setLayoutParams(bnparam);
			btn.setBackgroundResource(resId);
			btn.setFocusable(false);
			btn.setFocusableInTouchMode(false);
			// The buttons are disabled and cannot take focus, so they serve only as indicators
			// whose look changes through the setters' setSelected calls.
			btn.setEnabled(false);

			target.addView(btn);
		}
	}

}
