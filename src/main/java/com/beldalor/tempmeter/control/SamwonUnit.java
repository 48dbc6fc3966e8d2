/*
 * Builds and drives a panel that shows a device reading with a unit image, set-point and
 * percentage text, an up/sock/down state indicator, and two bar graphs (PV above SP) that mark a
 * value by moving a mask's left margin. The constructors compute scale factors from the display
 * and may set a background from the type attribute. onViewReady then creates every child view, so
 * the setters work only after it has run. Text and state setters post to the UI thread. The graph
 * setters change views directly and share one set of min/mid/max labels.
 */
package com.beldalor.tempmeter.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dranorex.android.aplib.ext.BaseExtendedActivity;
import com.dranorex.android.aplib.ext.ViewContainer;
import com.dranorex.android.aplib.tools.misc.Misc;
import com.dranorex.android.aplib.tools.tweener.Tweener;
import com.beldalor.tempmeter.R;
import com.beldalor.tempmeter.core.AppContext;

public class SamwonUnit extends ViewContainer {
	private static final String TAG = "MainActivity";
	
	public static final String UNIT_TEMPERATURE = "temperature";
	public static final String UNIT_HUMIDITY 	= "humidity";
	/**
	 * Unit codes 0 to 11 are also indexes into UNIT_RES_BIG and UNIT_RES_SMALL, which each hold
	 * exactly twelve drawables in the same order.
	 */
	public static final int UNIT_CELSIUS    = 0;
	public static final int UNIT_FAHRENHEIT = 1;
	public static final int UNIT_EDIT		= 2;
	public static final int UNIT_PERCENT	= 3;
	public static final int UNIT_PASCAL     = 4;
	public static final int UNIT_KPASCAL    = 5;
	public static final int UNIT_PRH      	= 6;
	public static final int UNIT_MVOLT     	= 7;
	public static final int UNIT_VOLT     	= 8;
	public static final int UNIT_OHM     	= 9;
	public static final int UNIT_TORR    	= 10;
	public static final int UNIT_KGF     	= 11;
	public static final int[] UNIT_RES_BIG = {
		R.drawable.mark_0_b,R.drawable.mark_1_b,R.drawable.mark_2_b,R.drawable.mark_3_b,
		R.drawable.mark_4_b,R.drawable.mark_5_b,R.drawable.mark_6_b,R.drawable.mark_7_b,
		R.drawable.mark_8_b,R.drawable.mark_9_b,R.drawable.mark_10_b,R.drawable.mark_11_b};
	public static final int[] UNIT_RES_SMALL = {
			R.drawable.mark_0_s,R.drawable.mark_1_s,R.drawable.mark_2_s,R.drawable.mark_3_s,
			R.drawable.mark_4_s,R.drawable.mark_5_s,R.drawable.mark_6_s,R.drawable.mark_7_s,
			R.drawable.mark_8_s,R.drawable.mark_9_s,R.drawable.mark_10_s,R.drawable.mark_11_s};
	/**
	 * The codes are powers of two, but setState compares with ==, so an ORed mix such as 3 selects
	 * no indicator.
	 */
	public static final int STATE_NONE		= 0;
	public static final int STATE_UP		= 1;
	public static final int STATE_SOCK	= 2;
	public static final int STATE_DOWN	= 4;
	
	/**
	 * These bounds give the graph's initial min and max labels and the fixed range graphToValue
	 * maps onto; their midpoint (-50.4 + 120.4) / 2 = 35.0 is the initial middle label.
	 */
	private static final float VALUE_MIN = -50.4F;
	private static final float VALUE_MAX = 120.4F;
	
	/**
	 * Left margins, in reference-layout dp, that a mask gets for a value at the low end (40) and
	 * at the high end (333) of its range.
	 */
	private static final int MARGIN_MIN	= 40;
	private static final int MARGIN_MAX	= 333;
	
	/**
	 * Stays "" when built without attributes; becomes null if the type attribute is absent.
	 */
	private String unitType = "";
	
	private APTextView sp = null;
	private APTextView mv = null;
	private APTextView dv = null;
	private ImageView dvUnit = null;
	private ViewContainer glLayout = null;
	private APTextView glMin = null;
	private APTextView glMid = null;
	private APTextView glMax = null;
	private ViewContainer pvMask = null;
	private ViewContainer spMask = null;
	private ImageView pvSplit = null;
	private ImageView spSplit = null;
	
	private ViewContainer upDownLayout = null;
	private APButton btnUp = null;
	private APButton btnDown = null;
	private APButton btnSock = null;
	private APTextView txtUp = null;
	private APTextView txtDown = null;
	private APTextView txtSock = null;
	
	private float dp_rate = 0;
	
	/**
	 * Set once per construction; every size below is a reference-layout dp figure multiplied by
	 * wrate (horizontal) or hrate (vertical) before dp-to-pixel conversion, e.g. 720 px wide at 2
	 * px per dp is 360 dp, so wrate is 1.0.
	 */
	private float wrate = 0;
	private float hrate = 0;
	private int dpi = 0;
	
	public SamwonUnit(Context context) {
		super(context);
		_setCustomAttrs(null);
	}

	public SamwonUnit(Context context, AttributeSet attrs) {
		super(context, attrs);
		_setCustomAttrs(attrs);
	}

	public SamwonUnit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_setCustomAttrs(attrs);
	}

	/**
	 * Called from every constructor, so dp_rate, dpi, wrate and hrate are ready before onViewReady
	 * builds the layouts that use them.
	 */
	private void _setCustomAttrs(AttributeSet attrs){
        // Half of one dp in pixels, used to scale text sizes: at 320 dpi one dp is 2 px, so the
        // rate is 1. At XXHIGH and XXXHIGH densities it is forced to 1 below instead of 1.5 or 2.
        dp_rate = Misc.dpToPixel(_parent, 1) / 2.0f;
		
		WindowManager wm = (WindowManager) _parent.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		dpi = metrics.densityDpi;
		Log.v(TAG, "phone dpi is : " + dpi);
		if (dpi == DisplayMetrics.DENSITY_XXHIGH || dpi == DisplayMetrics.DENSITY_XXXHIGH) dp_rate = 1;
		
		// screen size in dp relative to a 360x640 dp reference layout
		wrate = (display.getWidth()/Misc.dpToPixel(_parent, 1))/360.f;
		hrate = (display.getHeight()/Misc.dpToPixel(_parent, 1))/640.f;
		
		if(attrs != null) {
			// The type attribute picks the background; a value other than the two unit types keeps
			// the default background. getString can return null, and unitType is then null.
			TypedArray a = _parent.obtainStyledAttributes(attrs, R.styleable.SamwonUnit);
			unitType = a.getString(R.styleable.SamwonUnit_type);
			a.recycle();
			if(unitType != null){
				if(unitType.equals(UNIT_TEMPERATURE)){
                    setBackgroundResource(R.drawable.temi_temp_bg);
				}
				else if(unitType.equals(UNIT_HUMIDITY)){
                    setBackgroundResource(R.drawable.temi_humi_bg);
				}
			}
		}
	}
	
	private WindowManager getWindowManager() {
		return null;
	}
	
	@Override
	protected void internalInit() {
	}
	
	/**
	 * Returns "", null or whatever string the attribute held, even one that matched neither unit
	 * type.
	 */
	public String getUnitType() {
		return unitType;
	}	
	
	public void setPVGraph(String hValue, String lValue, String value){
		setPVGraph(hValue, lValue, value, false);
	}
	
	/**
	 * Unlike the text setters it does not post to the UI thread, so it must be called there. All
	 * three strings go through Float.parseFloat, so a non-numeric value throws
	 * NumberFormatException and a null hValue throws NullPointerException.
	 */
	public void setPVGraph(String hValue, String lValue, String value, boolean useTween){

		glMin.setText(lValue);
		glMax.setText(hValue);
		int nDecimalPlacePrintFloat = 0;
		// Decimal places come from hValue alone: "120.4" gives one. With no dot, indexOf is -1,
		// the substring is the whole string, and the next line resets the count to 0.
		nDecimalPlacePrintFloat = hValue.substring(hValue.indexOf(".")+1).length();
		if (hValue.indexOf(".") == -1) nDecimalPlacePrintFloat = 0;
		// With "120.4" and "-50.4" this prints "%.1f" of 35.0 as "35.0". String.format uses the
		// default locale, so the separator may be a comma.
		glMid.setText(String.format("%." + nDecimalPlacePrintFloat + "f", (Float.parseFloat(hValue)+Float.parseFloat(lValue))/2.0f));

		if(useTween){
			RelativeLayout.LayoutParams rlGraph = (RelativeLayout.LayoutParams) pvMask.getLayoutParams();
			// Turns the current left margin from pixels back into reference-layout dp (dp over
			// wrate), so the tween starts where the bar is now.
			float current 	= rlGraph.leftMargin / Misc.dpToPixel(_parent, 1) / wrate;
			// Start and end are both reference dp, so the tween interpolates in the same units
			// tweenPVGraph expects.
			float changeTo	= valueToGraph(Float.parseFloat(hValue), Float.parseFloat(lValue), Float.parseFloat(value));
			
			// The target method is named here by a string, so renaming tweenPVGraph leaves this
			// string out of step.
			new TweenDelegater(this, "tweenPVGraph", current, changeTo).startTween();
		}
		else{
			// No tween: the mask jumps to its final margin at once.
			tweenPVGraph(valueToGraph(Float.parseFloat(hValue), Float.parseFloat(lValue), Float.parseFloat(value)));
		}

	}

	public void setSPGraph(String hValue, String lValue, String value){
		setSPGraph(hValue, lValue, value, false);
	}
	
	/**
	 * Same as setPVGraph but for spMask. The min/mid/max labels are shared with the PV graph, so
	 * the last call of either setter decides what they show.
	 */
	public void setSPGraph(String hValue, String lValue, String value, boolean useTween){

		glMin.setText(lValue);
		glMax.setText(hValue);
		int nDecimalPlacePrintFloat = 0;
		nDecimalPlacePrintFloat = hValue.substring(hValue.indexOf(".")+1).length();
		if (hValue.indexOf(".") == -1) nDecimalPlacePrintFloat = 0;
		glMid.setText(String.format("%." + nDecimalPlacePrintFloat + "f", (Float.parseFloat(hValue)+Float.parseFloat(lValue))/2.0f));
		
		if(useTween){
			RelativeLayout.LayoutParams rlGraph = (RelativeLayout.LayoutParams) spMask.getLayoutParams();
			float current 	= rlGraph.leftMargin / Misc.dpToPixel(_parent, 1) / wrate;
			float changeTo	= valueToGraph(Float.parseFloat(hValue), Float.parseFloat(lValue), Float.parseFloat(value));
			
			new TweenDelegater(this, "tweenSPGraph", current, changeTo).startTween();
		}
		else{
			tweenSPGraph(valueToGraph(Float.parseFloat(hValue), Float.parseFloat(lValue), Float.parseFloat(value)));
		}
	
	}
	
	/**
	 * Clears all three indicators, then selects at most one, on the UI thread. STATE_NONE or any
	 * unknown code leaves every button unselected and every label grey.
	 */
	public void setState(int state) {
		((BaseExtendedActivity) _parent).runOnUiThread(new Runnable(){
			public void run(){
				btnUp.setSelected(false);
				btnSock.setSelected(false);
				btnDown.setSelected(false);
				
				txtUp.setTextColor(0xFF8691A6);
				txtSock.setTextColor(0xFF8691A6);
				txtDown.setTextColor(0xFF8691A6);
				
				if(state == STATE_UP){
					btnUp.setSelected(true);
					txtUp.setTextColor(0xFFFFFFFF);
				}
				else if (state == STATE_SOCK) {
					btnSock.setSelected(true);
					txtSock.setTextColor(0xFFFFFFFF);
				}
				else if (state == STATE_DOWN) {
					btnDown.setSelected(true);
					txtDown.setTextColor(0xFFFFFFFF);
				}
			}
		});
	}
	/**
	 * Posted through runOnUiThread, so it may be called from any thread; _parent must be a
	 * BaseExtendedActivity or the cast throws.
	 */
	public void setDeviceValue(final String value){
		((BaseExtendedActivity) _parent).runOnUiThread(new Runnable(){
			public void run(){
				dv.setText(value);
			}
		});
	}
	/**
	 * unit indexes UNIT_RES_BIG, so any code outside 0 to 11 throws ArrayIndexOutOfBoundsException
	 * when the posted task runs.
	 */
	public void setDeviceValueUnit(final int unit){
		((BaseExtendedActivity) _parent).runOnUiThread(new Runnable(){
			public void run(){
				dvUnit.setBackgroundResource(UNIT_RES_BIG[unit]);
			}
		});
	}		
	
    public void setSP(final String value) {
        ((BaseExtendedActivity) _parent).runOnUiThread(new Runnable(){
            public void run(){
                sp.setText(value);

            }
        });
    }
	
	public void setMV(final String value) {
		((BaseExtendedActivity) _parent).runOnUiThread(new Runnable(){
			public void run(){
				// The percent sign is appended here, so callers pass the bare number.
				mv.setText(value+"%");
			}
		});
	}

	@Override
	public void onViewReady(){
		super.onViewReady();
		
		// The runner is named by class string and is set again each time the view becomes ready.
		Tweener.getInstance().setTweenRunner("com.dranorex.android.aplib.tools.AndroidTweenRunner");
		
		// 값/단위 설정
		_createValueLayout();
		
		// 그래프
		_createGraphLayout();
		
		// UP, DOWN, SOCK 버튼
		_createStateLayout();
	}
	
	/**
	 * The state block is 73 x 50 reference dp at the top-left, 42 dp down: labels in a 40 dp
	 * right-aligned column, and arrow images stacked against the block's right edge.
	 */
	private void _createStateLayout(){
		// layout
		RelativeLayout.LayoutParams rlparam = new RelativeLayout.LayoutParams(
				Math.round(Misc.dpToPixel(_parent, 73*wrate)), Math.round(Misc.dpToPixel(_parent, 50*hrate)));
		// margin : top
		rlparam.setMargins(0, Math.round(Misc.dpToPixel(_parent, 42*hrate)), 0, 0);
		upDownLayout = new ViewContainer(_parent);
		upDownLayout.setLayoutParams(rlparam);
		this.addView(upDownLayout);
		
		// 텍스트레이아웃
		LinearLayout txtLayout = new LinearLayout(_parent);
		txtLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				Math.round(Misc.dpToPixel(_parent, 40*wrate)), ViewGroup.LayoutParams.MATCH_PARENT));
		txtLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL); // 가운데로 배치
		txtLayout.setPadding(0, Math.round(Misc.dpToPixel(_parent, 4*hrate)), Math.round(Misc.dpToPixel(_parent, 4*wrate)), 0);
		txtLayout.setOrientation(LinearLayout.VERTICAL);
		upDownLayout.addView(txtLayout);
		
		// 화살표 레이아웃
		RelativeLayout.LayoutParams brlparam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Right-aligned and vertically centred, so the arrow column sits beside the 40 dp label
		// column without a fixed left offset.
		brlparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		brlparam.addRule(RelativeLayout.CENTER_VERTICAL);
		LinearLayout btnLayout = new LinearLayout(_parent);
		btnLayout.setLayoutParams(brlparam);
		btnLayout.setGravity(Gravity.CENTER_VERTICAL); // 가운데로 배치
		btnLayout.setOrientation(LinearLayout.VERTICAL);
		upDownLayout.addView(btnLayout);
		
		// 텍스트
		txtUp = new APTextView(_parent);
		txtUp.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, Math.round(Misc.dpToPixel(_parent, 13*hrate))));
		txtUp.setTextColor(0xFF8691A6);
		txtUp.setText(_parent.getString(R.string.label_up));
		// Scaled pixels (sp), so the text also follows the user's font scale on top of dp_rate.
		txtUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9*dp_rate);
		txtUp.setShadowLayer(2, 1, 1, 0xFF000000);
		txtLayout.addView(txtUp);
		
		txtSock = new APTextView(_parent);
		txtSock.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, Math.round(Misc.dpToPixel(_parent, 13*hrate))));
		txtSock.setTextColor(0xFF8691A6);
		txtSock.setText(_parent.getString(R.string.label_sock));
		txtSock.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9*dp_rate);
		txtSock.setShadowLayer(2, 1, 1, 0xFF000000);
		txtLayout.addView(txtSock);

		txtDown = new APTextView(_parent);
		txtDown.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, Math.round(Misc.dpToPixel(_parent, 13*hrate))));
		txtDown.setTextColor(0xFF8691A6);
		txtDown.setText(_parent.getString(R.string.label_down));
		txtDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9*dp_rate);
		txtDown.setShadowLayer(2, 1, 1, 0xFF000000);
		txtLayout.addView(txtDown);
		
		// 버튼
		btnUp = new APButton(_parent);
		// Heights of 19, 10.5 and 19 dp total 48.5 of the block's 50 dp, which leaves the column
		// centred by the gravity above.
		btnUp.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, Math.round(Misc.dpToPixel(_parent, 19*hrate))));
		btnUp.setBackgroundResource(R.drawable.state_up);
		// These act as indicators: focus is turned off, and their selected state comes only from
		// setState.
		btnUp.setFocusable(false);
		btnUp.setFocusableInTouchMode(false);
		btnLayout.addView(btnUp);
		
		btnSock = new APButton(_parent);
		btnSock.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, Math.round(Misc.dpToPixel(_parent, 10.5f*hrate))));
		btnSock.setBackgroundResource(R.drawable.state_sock);
		btnSock.setFocusable(false);
		btnSock.setFocusableInTouchMode(false);
		btnLayout.addView(btnSock);

		btnDown = new APButton(_parent);
		btnDown.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, Math.round(Misc.dpToPixel(_parent, 19*hrate))));
		btnDown.setBackgroundResource(R.drawable.state_down);
		btnDown.setFocusable(false);
		btnDown.setFocusableInTouchMode(false);
		btnLayout.addView(btnDown);
		
		
	}
	
	/**
	 * Places the set-point text (right-aligned, 33 dp in, 153 dp wide) and the percentage text
	 * (centred, 254 dp in) on one 18 dp row at the top, then the unit image and the large device
	 * value below.
	 */
	private void _createValueLayout(){
		RelativeLayout.LayoutParams rlparam = new RelativeLayout.LayoutParams(
				Math.round(Misc.dpToPixel(_parent, 153*wrate)), Math.round(Misc.dpToPixel(_parent, 18*hrate)));
		
		rlparam.setMargins(Math.round(Misc.dpToPixel(_parent, 33*wrate)), Math.round(Misc.dpToPixel(_parent, 4*hrate)), 0, 0);
		sp = new APTextView(_parent);
		sp.setLayoutParams(rlparam);
		sp.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL); // 가운데로 배치
		sp.setTextColor(0xFF8691A6);
		
		sp.setPadding(0, Math.round(Misc.dpToPixel(_parent, 2*hrate)), Math.round(Misc.dpToPixel(_parent, 4*wrate)), 0);
		this.addView(sp);

		RelativeLayout.LayoutParams rlparam1 = new RelativeLayout.LayoutParams(
				Math.round(Misc.dpToPixel(_parent, 80*wrate)), Math.round(Misc.dpToPixel(_parent, 18*hrate)));
		rlparam1.setMargins(Math.round(Misc.dpToPixel(_parent, 254*wrate)), Math.round(Misc.dpToPixel(_parent, 4*hrate)), 0, 0);
		mv = new APTextView(_parent);
		mv.setLayoutParams(rlparam1);
		mv.setGravity(Gravity.CENTER); // 가운데로 배치
		mv.setTextColor(0xFF8691A6);
		
		// 텍스트 라인 맞추려고 높이 차지 않게함
		mv.setPadding(0, Math.round(Misc.dpToPixel(_parent, 2*hrate)), 0, 0);
		this.addView(mv);
		
		
		// 단위 이미지
		RelativeLayout.LayoutParams rlparam2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlparam2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		// The unit image hangs 10 dp in from the right edge and 36 dp down, inside the strip that
		// dv's 32 dp right margin leaves free.
		rlparam2.setMargins(0, Math.round(Misc.dpToPixel(_parent, 36*hrate)), Math.round(Misc.dpToPixel(_parent, 10*wrate)), 0);
		
		dvUnit	= new ImageView(_parent);
		dvUnit.setLayoutParams(rlparam2);
		
		this.addView(dvUnit);
		
		// 장치온도 device value
		RelativeLayout.LayoutParams rlparam3 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, Math.round(Misc.dpToPixel(_parent, 71*hrate)));
		// dv starts 73 dp in, to the right of the 73 dp wide state block, and is 71 dp tall from
		// 32 dp down.
		rlparam3.setMargins(Math.round(Misc.dpToPixel(_parent, 73*wrate)), Math.round(Misc.dpToPixel(_parent, 32*hrate)), Math.round(Misc.dpToPixel(_parent, 32*wrate)), 0);
		rlparam3.addRule(RelativeLayout.ALIGN_LEFT, dvUnit.getId());
		
		
		dv = new APTextView(_parent);
		dv.setLayoutParams(rlparam3);
		dv.setTextColor(0xFFFFFFFF);
		// sp, as for the other labels; the 58 is multiplied by dp_rate.
		dv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 58*dp_rate);
		dv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL); // 가운데로 배치
		dv.setPadding(0, Math.round(Misc.dpToPixel(_parent, 3*hrate)), 0, 0);
		dv.setShadowLayer(4, 2, 2, 0xFF000000);

		// The bold face comes from the app-wide AppContext instance.
		dv.setTypeface(AppContext.getInstance().getTypefaceBold(), Typeface.BOLD);
		this.addView(dv);
		
	}
	
	/**
	 * Lays out the shared range labels along the bottom, then the PV mask 32.5 dp above the bottom
	 * and the SP mask 17.5 dp above it, each with the same 40 dp left and 9.5 dp right margins,
	 * plus a midpoint marker for each bar.
	 */
	private void _createGraphLayout(){
		// PV/SP 그래프
		int graphHeight;
		// The label row spans the same horizontal range as the masks (40 dp in, 9.5 dp from the
		// right), so min and max line up with the bar ends.
		RelativeLayout.LayoutParams rlparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(Misc.dpToPixel(_parent, 12*hrate)));
		rlparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlparam.setMargins(
				Math.round(Misc.dpToPixel(_parent, 40*wrate)),
				0,
				Math.round(Misc.dpToPixel(_parent, 9.5f*wrate)),
				Math.round(Misc.dpToPixel(_parent, 4*hrate)));
		glLayout = new ViewContainer(_parent);
		glLayout.setLayoutParams(rlparam);
		this.addView(glLayout);
		
		// 그래프 최소값
		RelativeLayout.LayoutParams rl_gl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl_gl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		glMin = new APTextView(_parent);
		glMin.setLayoutParams(rl_gl);
		glMin.setTextColor(0xFF8691A6);
		// Placeholders until setPVGraph or setSPGraph writes the caller's bounds.
		glMin.setText(Float.toString(VALUE_MIN));
		glMin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10*dp_rate);
		glLayout.addView(glMin);

		// 그래프 중간 값
		RelativeLayout.LayoutParams rl_gl1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl_gl1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		glMid = new APTextView(_parent);
		glMid.setLayoutParams(rl_gl1);
		glMid.setText(Float.toString(35.0f));
		glMid.setTextColor(0xFF8691A6);
		glMid.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10*dp_rate);
		glLayout.addView(glMid);

		// 그래프 최대값
		RelativeLayout.LayoutParams rl_gl2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl_gl2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		glMax = new APTextView(_parent);
		glMax.setLayoutParams(rl_gl2);
		glMax.setText(Float.toString(VALUE_MAX));
		glMax.setTextColor(0xFF8691A6);
		glMax.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10*dp_rate);
		glLayout.addView(glMax);
		
		// PV 그래프
		if( dpi== DisplayMetrics.DENSITY_XXXHIGH)	graphHeight = 13;
		else graphHeight = 10;
		RelativeLayout.LayoutParams rlGraph = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(Misc.dpToPixel(_parent, graphHeight*hrate)));
		rlGraph.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlGraph.setMargins(
				Math.round(Misc.dpToPixel(_parent, 40*wrate)),
				0,
				Math.round(Misc.dpToPixel(_parent, 9.5f*wrate)),
				Math.round(Misc.dpToPixel(_parent, 32.5f * hrate)));
		// The mask fills the width between its margins; the tween methods change only its left
		// margin, so a larger value moves its left edge right and narrows it.
		pvMask = new ViewContainer(_parent);
		pvMask.setLayoutParams(rlGraph);
 		pvMask.setBackgroundResource(R.drawable.graph_mask);
 		this.addView(pvMask);
 		
 		// SP 그래프
 		if( dpi== DisplayMetrics.DENSITY_XXXHIGH)	graphHeight = 12;
 		else  graphHeight = 10;
 		
 		RelativeLayout.LayoutParams rlGraph1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(Misc.dpToPixel(_parent, graphHeight*hrate)));
 		rlGraph1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
 		rlGraph1.setMargins(
			Math.round(Misc.dpToPixel(_parent, 40*wrate)),
			0,
			Math.round(Misc.dpToPixel(_parent, 9.5f*wrate)),
			Math.round(Misc.dpToPixel(_parent, 17.5f * hrate)));
 		spMask = new ViewContainer(_parent);
 		spMask.setLayoutParams(rlGraph1);
 		spMask.setBackgroundResource(R.drawable.graph_mask);
 		this.addView(spMask);
 		
 		// PV Split
 		RelativeLayout.LayoutParams rlGraph2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
 		rlGraph2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
 		// Both markers sit 186 dp from the left, about the margin a range midpoint gets ((40 +
 		// 333) / 2 = 186.5), one at each bar's bottom offset.
 		rlGraph2.setMargins(Math.round(Misc.dpToPixel(_parent, 186*wrate)), 0, 0, Math.round(Misc.dpToPixel(_parent, 17.5f * hrate)));
 		pvSplit = new ImageView(_parent);
 		pvSplit.setLayoutParams(rlGraph2);
 		pvSplit.setBackgroundResource(R.drawable.graph_split);
 		this.addView(pvSplit);	
 		
 		// SP Split
 		RelativeLayout.LayoutParams rlGraph3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
 		rlGraph3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
 		rlGraph3.setMargins(Math.round(Misc.dpToPixel(_parent, 186*wrate)), 0, 0, Math.round(Misc.dpToPixel(_parent, 32.5f * hrate)));
 		spSplit = new ImageView(_parent);
 		spSplit.setLayoutParams(rlGraph3);
 		spSplit.setBackgroundResource(R.drawable.graph_split);
 		this.addView(spSplit);	
	}
	
	/**
	 * value is in reference dp and is scaled by wrate, converted and rounded to pixels, e.g. 186.5
	 * dp with wrate 1.0 at 2 px per dp gives 373 px. The other three margins are kept, and
	 * setLayoutParams triggers the relayout that moves the mask.
	 */
	public void tweenPVGraph(double value){
		RelativeLayout.LayoutParams rlGraph = (RelativeLayout.LayoutParams) pvMask.getLayoutParams();
		rlGraph.setMargins(Math.round(Misc.dpToPixel(_parent, (float) value*wrate)), rlGraph.topMargin, rlGraph.rightMargin, rlGraph.bottomMargin);
		pvMask.setLayoutParams(rlGraph);
		pvMask.invalidate();
	}
	
	/**
	 * Same conversion as tweenPVGraph, applied to the SP mask.
	 */
	public void tweenSPGraph(double value){
		RelativeLayout.LayoutParams rlGraph = (RelativeLayout.LayoutParams) spMask.getLayoutParams();
		rlGraph.setMargins(Math.round(Misc.dpToPixel(_parent, (float) value*wrate)), rlGraph.topMargin, rlGraph.rightMargin, rlGraph.bottomMargin);
		spMask.setLayoutParams(rlGraph);
		spMask.invalidate();
	}
	
	/**
	 * Scales by 10 to the place, rounds, and scales back: 1.236 with place 2 gives 123.6, then
	 * 124, then 1.24. The long from Math.round is cast to int, so products beyond the int range
	 * wrap.
	 */
	private float roundWithPrecision(float n, int place){
		return (float) ((int) Math.round(n*Math.pow(10, place)))/(float) Math.pow(10, place);
	}
	
	// maps a value in [lValue, hValue] onto the graph's left margin in dp
	private float valueToGraph(float hValue, float lValue, float value){
		// Linear map over 293 dp: with bounds 0 and 100, value 50 gives 50 * 293 / 100 + 40 =
		// 186.5. Values outside the bounds go past 40 or 333, and equal bounds divide by zero in
		// float arithmetic, giving an infinite or NaN margin rather than an exception.
		return ((value - lValue)*(MARGIN_MAX-MARGIN_MIN) / (hValue - lValue) + MARGIN_MIN);
	}
	/**
	 * Inverse map for a pixel margin, converted to dp with the dp-per-pixel factor only (no
	 * wrate), onto the fixed VALUE_MIN to VALUE_MAX range: 186.5 dp gives 146.5 * 170.8 / 293 -
	 * 50.4 = 35.0.
	 */
	private float graphToValue(float g){
		return ((g/Misc.dpToPixel(_parent, 1)-MARGIN_MIN)*(VALUE_MAX-VALUE_MIN)/(MARGIN_MAX-MARGIN_MIN) + VALUE_MIN);
	}
}
