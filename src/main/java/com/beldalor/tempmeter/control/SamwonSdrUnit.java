/*
 * Builds one sensor card in code: a title row with four alert buttons, a large value text with a
 * unit image, and a range bar with min, mid and max labels plus a mask whose left margin marks
 * where the current value falls. The constructors read display metrics into scale factors that
 * size every child against a 360 by 640 dp design. onViewReady creates the children and then
 * applies any SDRInfo stored earlier, so setSDRInfo may be called before or after the view is
 * ready. Every setter except setSDRInfo and setGraph posts its work to the UI thread when the
 * parent is a BaseExtendedActivity, and all of them expect the children to exist already.
 */
package com.beldalor.tempmeter.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dranorex.android.aplib.ext.BaseExtendedActivity;
import com.dranorex.android.aplib.ext.ViewContainer;
import com.dranorex.android.aplib.tools.misc.Misc;
import com.dranorex.android.aplib.tools.tweener.Tweener;
import com.beldalor.tempmeter.R;
import com.beldalor.tempmeter.core.AppContext;
import com.beldalor.tempmeter.info.SDRInfo;

public class SamwonSdrUnit extends ViewContainer {
	// Usage : <com.beldalor.tempmeter.control.SamwonSdrUnit android:id="@+id/sdr_unit" android:layout_width="match_parent" android:layout_height="160dp" android:layout_marginTop="5dp" android:layout_gravity="center_vertical|center_horizontal"/>
	
		private int bgResId = R.drawable.sdr_bg_color1;
		
		private APTextView title = null;
		/**
		 * Holds the four buttons made in _createTitleLayout, where index i shows alert i of
		 * SDRInfo.alStatus.
		 */
		private APButton [] alButtons = null;
		
		private APTextView dv = null;
		private ImageView dvUnit = null;
		
		private ViewContainer glLayout = null;
		private APTextView glMin = null;
		private APTextView glMid = null;
		private APTextView glMax = null;
		
		private ViewContainer graphMask = null;
		private ImageView graphSplit = null;
		/**
		 * These bounds only set the first min and max label text and feed graphToValue.
		 */
		private static final float VALUE_MIN = -50.4f;
		private static final float VALUE_MAX = 120.4f;
		/**
		 * Design-dp range of the mask's left margin: a value equal to low maps to 10, and one
		 * equal to high maps to 333.
		 */
		private static final int MARGIN_MIN = 10;
		private static final int MARGIN_MAX = 333;
		private SDRInfo sdrInfo = null;
		/**
		 * Multiplies text sizes: half the pixels per dp, so 2 px/dp gives 1 and 1.5 px/dp gives
		 * 0.75, forced to 1 on xxhigh and xxxhigh screens.
		 */
		private float dp_rate=0;
		/**
		 * Screen width in dp divided by 360; for example, 1080 px at 3 px/dp is 360 dp, giving 1.
		 * Design horizontal sizes are multiplied by it.
		 */
		private float wrate=0;
		/**
		 * Screen height in dp divided by 640, which scales design vertical sizes.
		 */
		private float hrate=0;
		private int dpi=0;
		
	public SamwonSdrUnit(Context context) {
		super(context);
		_setCustomAttrs(null);
	}

	public SamwonSdrUnit(Context context, AttributeSet attrs) {
		super(context, attrs );
		_setCustomAttrs(attrs);
	}

	public SamwonSdrUnit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_setCustomAttrs(attrs);
	}
	private void _setCustomAttrs( AttributeSet attrs)
	{
		dp_rate=Misc.dpToPixel(_parent, 1)/2;
		
		WindowManager wm = (WindowManager) _parent.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();	
		
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		
		dpi=metrics.densityDpi;
		if(dpi==DisplayMetrics.DENSITY_XXHIGH||dpi==DisplayMetrics.DENSITY_XXXHIGH)
			dp_rate=1;
		
		wrate=display.getWidth()/Misc.dpToPixel(_parent, 1)/360;
		hrate=display.getHeight()/Misc.dpToPixel(_parent, 1)/640;
		
		// Only XML inflation supplies attrs, so a view built in code keeps the background it
		// already has.
		if( attrs != null )
		{
			// Reads the SamwonUnit type attribute as a drawable resource id and uses it as the
			// background. It falls back to sdr_bg_color1.
			TypedArray a = _parent.obtainStyledAttributes(attrs,  R.styleable.SamwonUnit);
			int backgroundResId = a.getResourceId(R.styleable.SamwonUnit_type, R.drawable.sdr_bg_color1);
			a.recycle();
			setBackgroundResource(backgroundResId);
		}
	}

	@Override
	protected void internalInit() {
	}
	
	/**
	 * Before onViewReady the title is null, so this only stores the info; onViewReady applies it
	 * later.
	 */
	public void setSDRInfo( SDRInfo sdr )
	{
		sdrInfo = sdr;
		if( sdrInfo == null || title == null ) return;
		
		setUnitType( sdrInfo.sdrType );
		setTitle(sdrInfo.title);
		updateAlert(sdrInfo.alStatus);
		setDeviceValue(sdrInfo.deviceValue);
		setDeviceValueUnit(sdrInfo.deviceUnit);
		setGraph(sdrInfo.graphHigh, sdrInfo.graphLow, sdrInfo.graphValue, false);
		
		
	}

	public int getUnitType() { return bgResId; }
	public void setUnitType( final int res )
	{
		bgResId = res;
		if( _parent instanceof BaseExtendedActivity ) {
			((BaseExtendedActivity)_parent).runOnUiThread(
					new Runnable(){
						public void run() {
							setBackgroundResource( res );
						}
					}
					);
		} else {
			setBackgroundResource( res );
		}
	}
	public void setTitle( final String titleStr )
	{
		if( _parent instanceof BaseExtendedActivity ) {
			((BaseExtendedActivity)_parent).runOnUiThread(
					new Runnable(){
						public void run() {
							title.setText(titleStr);
						}
					}
					);
		} else {
			title.setText(titleStr);
		}
	}
	/**
	 * Copies each flag onto the button of the same index; an array longer than four throws
	 * ArrayIndexOutOfBoundsException, and a shorter one leaves the remaining buttons unchanged.
	 */
	public void updateAlert( final boolean [] alStatus )
	{
		if( _parent instanceof BaseExtendedActivity ) {
			((BaseExtendedActivity)_parent).runOnUiThread(
					new Runnable(){
						public void run() {
							for( int i = 0;i < alStatus.length;i++ ) alButtons[i].setSelected(alStatus[i]);
						}
					}
					);
		} else {
			for( int i = 0;i < alStatus.length;i++ ) alButtons[i].setSelected(alStatus[i]);
		}
	}
	public void setGraph( String high, String low, String value ) { setGraph(high,low,value,false); }
	/**
	 * Runs on the calling thread, unlike the other setters. Non-numeric strings make
	 * Float.parseFloat throw NumberFormatException.
	 */
	public void setGraph( String high, String low, String value, boolean perform )
	{
		glMin.setText(low);
		glMax.setText(high);
		
		// The mid label uses as many decimals as high has. With high "120.4" and low "-50.4",
		// digit is 1 and the mid label is "35.0". For high "100", the substring is the whole
		// string, so digit is reset to 0.
		int digit=high.substring(high.indexOf(".")+1).length();
		if(high.indexOf(".")==-1) digit=0;
		glMid.setText(String.format("%."+digit+"f",((Float.parseFloat(high)+Float.parseFloat(low))/2)));
		
		if(perform)
		{
			RelativeLayout.LayoutParams rl_graph=(RelativeLayout.LayoutParams)graphMask.getLayoutParams();
			// Converts the current left margin from pixels back to design dp (dp over wrate), so the
			// tween starts where the mask is now, in the same unit as the target that tweenGraph expects.
			float g_origin=rl_graph.leftMargin/Misc.dpToPixel(_parent, 1)/wrate;
			// Example: high 100, low 0 and value 50 give 50*323/100+10 = 171.5 design dp, the
			// centre of the bar.
			float g_to=valueToGraph(Float.parseFloat(high),Float.parseFloat(low),Float.parseFloat(value));
			new TweenDelegater(this, "tweenGraph", g_origin, g_to ).startTween();
		} else tweenGraph(valueToGraph(Float.parseFloat(high),Float.parseFloat(low),Float.parseFloat(value)));
		
	}

	public void setDeviceValue( final String value )
	{
		if( _parent instanceof BaseExtendedActivity ) {
			((BaseExtendedActivity)_parent).runOnUiThread(
					new Runnable(){
						public void run() {
							dv.setText(value);
						}
					}
					);
		} else {
			dv.setText(value);
		}
	}
	/**
	 * The unit is an index into SamwonUnit.UNIT_RES_BIG, so an index outside that array throws.
	 */
	public void setDeviceValueUnit( final int unit )
	{
		if( _parent instanceof BaseExtendedActivity ) {
			((BaseExtendedActivity)_parent).runOnUiThread(
					new Runnable(){
						public void run() {
							dvUnit.setBackgroundResource(SamwonUnit.UNIT_RES_BIG[unit]);
						}
					}
					);
		} else {
			dvUnit.setBackgroundResource(SamwonUnit.UNIT_RES_BIG[unit]);
		}
	}
	
	
	@Override
	public void onViewReady() {
		super.onViewReady();
		// Sets the tween runner before any tween that setGraph may start.
		Tweener.getInstance().setTweenRunner("com.dranorex.android.aplib.tools.AndroidTweenRunner");
		
		// The children must exist before the stored SDRInfo is pushed into them below. dvUnit is
		// created before dv because dv's layout rule refers to it.
		_createTitleLayout();
		_createValueLayout();
		_createGraphLayout();
		
		// 화면 초기화를 위해..
		if( sdrInfo != null ) {
			setUnitType( sdrInfo.sdrType );
			setTitle(sdrInfo.title);
			updateAlert(sdrInfo.alStatus);
			setDeviceValue(sdrInfo.deviceValue);
			setDeviceValueUnit(sdrInfo.deviceUnit);
			setGraph(sdrInfo.graphHigh, sdrInfo.graphLow, sdrInfo.graphValue, false);
		}
	}
	private void _createTitleLayout()
	{
		RelativeLayout.LayoutParams rlparam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(Misc.dpToPixel(_parent, 27*hrate)));		
		rlparam.setMargins(Math.round(Misc.dpToPixel(_parent, 10*wrate)), 0, Math.round(Misc.dpToPixel(_parent, 10*wrate)), 0);
		
		title = new APTextView(_parent);
		title.setLayoutParams(rlparam);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18*dp_rate);
		title.setShadowLayer(4.0f, 2.0f, 2.0f, Color.BLACK);
		title.setTypeface(AppContext.getInstance().getTypefaceBold(),Typeface.BOLD);
		title.setGravity(Gravity.CENTER_VERTICAL);
		addView(title);
		
		alButtons =  new APButton[4];
		for( int i = 0;i < alButtons.length;i++ )
		{
			// Each button is 33 by 21.5 design dp. Their left edges fall at 190, 227, 264 and 301,
			// a step of 37 dp that leaves a 4 dp gap.
			RelativeLayout.LayoutParams rlparam1 = new RelativeLayout.LayoutParams(Math.round(Misc.dpToPixel(_parent, 33*wrate)), Math.round(Misc.dpToPixel(_parent, 21.5f*hrate)));
			rlparam1.setMargins(Math.round(Misc.dpToPixel(_parent, (i*37+190)*wrate)), Math.round(Misc.dpToPixel(_parent, 3.5f*hrate)), 0, 0);
		
			APButton alBtn = new APButton(_parent);
			alBtn.setLayoutParams(rlparam1);
			if(i==0)
				alBtn.setBackgroundResource(R.drawable.btn_al1);
			else if(i==1)
				alBtn.setBackgroundResource(R.drawable.btn_al2);
			else if(i==2)
				alBtn.setBackgroundResource(R.drawable.btn_al3);
			else if(i==3)
				alBtn.setBackgroundResource(R.drawable.btn_al4);
			
			addView(alBtn);
			alButtons[i] = alBtn;
		}
		
	}
	private void _createValueLayout()
	{
		RelativeLayout.LayoutParams rlparam2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlparam2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The unit image sits 36 design dp down, 10 dp in from the right edge.
		rlparam2.setMargins(0, Math.round(Misc.dpToPixel(_parent, 36*hrate)), Math.round(Misc.dpToPixel(_parent, 10*wrate)), 0);
		
		dvUnit = new ImageView(_parent);
		dvUnit.setLayoutParams(rlparam2);
		addView(dvUnit);
		
		RelativeLayout.LayoutParams rlparam1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(Misc.dpToPixel(_parent, 71*hrate)));
		rlparam1.setMargins(Math.round(Misc.dpToPixel(_parent, 73*wrate)), Math.round(Misc.dpToPixel(_parent, 32*hrate)),  Math.round(Misc.dpToPixel(_parent, 32*wrate)), 0);
		rlparam1.addRule(RelativeLayout.ALIGN_LEFT, dvUnit.getId());
		dv = new APTextView(_parent);
		dv.setLayoutParams(rlparam1);
		dv.setTextColor(Color.WHITE);
		dv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 58*dp_rate);
		dv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		dv.setPadding(0,  Math.round(Misc.dpToPixel(_parent, 3*dp_rate)), 0, 0);
		dv.setShadowLayer(4.0f, 2.0f, 2.0f, Color.BLACK);
		dv.setTypeface(AppContext.getInstance().getTypefaceBold(),Typeface.BOLD);
		
		addView(dv);
	}
	private void _createGraphLayout()
	{
		// The label strip is 12 design dp tall with 4 dp below it, so it takes the bottom 16 dp of
		// the card.
		RelativeLayout.LayoutParams rlparam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(Misc.dpToPixel(_parent, 12*hrate)));
		rlparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, TRUE);
		rlparam.setMargins(Math.round(Misc.dpToPixel(_parent, 10*wrate)),0, Math.round(Misc.dpToPixel(_parent, 9.5f*wrate)), Math.round(Misc.dpToPixel(_parent, 4*hrate)));
		
		glLayout = new ViewContainer(_parent);
		glLayout.setLayoutParams(rlparam);
		addView(glLayout);
		
		RelativeLayout.LayoutParams rl_gl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_gl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		glMin = new APTextView(_parent);
		glMin.setLayoutParams(rl_gl);
		glMin.setTextColor(0xff8691A6);
		// Float.toString renders these as "-50.4" and "120.4". setGraph replaces them.
		glMin.setText(Float.toString(VALUE_MIN));
		glMin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10*dp_rate);
		glLayout.addView(glMin);
		
		RelativeLayout.LayoutParams rl_gl1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_gl1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		glMid = new APTextView(_parent);
		glMid.setLayoutParams(rl_gl1);
		glMid.setText(Float.toString(35));
		glMid.setTextColor(0xff8691A6);
		glMid.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10*dp_rate);
		glLayout.addView(glMid);
		
		RelativeLayout.LayoutParams rl_gl2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_gl2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		glMax = new APTextView(_parent);
		glMax.setLayoutParams(rl_gl2);
		glMax.setText(Float.toString(VALUE_MAX));
		glMax.setTextColor(0xff8691A6);
		glMax.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10*dp_rate);
		glLayout.addView(glMax);
		
		// The bar is 10 design dp tall, or 12 on xxxhigh screens.
		float graphHeight=10;
		if(dpi==DisplayMetrics.DENSITY_XXXHIGH) graphHeight=12;
		
		RelativeLayout.LayoutParams rlGraph = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(Misc.dpToPixel(_parent, graphHeight*hrate)));
		rlGraph.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, TRUE);
		// A bottom margin of 18.2 dp places the bar just above the 16 dp label strip.
		rlGraph.setMargins(Math.round(Misc.dpToPixel(_parent, 10*wrate)),0, Math.round(Misc.dpToPixel(_parent, 9.5f*wrate)), Math.round(Misc.dpToPixel(_parent, 18.2f*hrate)));
		
		graphMask = new ViewContainer(_parent);
		graphMask.setLayoutParams(rlGraph);
		graphMask.setBackgroundResource(R.drawable.graph_mask);
		addView(graphMask);
		
		RelativeLayout.LayoutParams rlGraph1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlGraph1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, TRUE);
		// A left margin of 171 dp puts the split mark near 171.5, the centre of the 10 to 333 mask
		// range, under the mid label.
		rlGraph1.setMargins(Math.round(Misc.dpToPixel(_parent, 171*wrate)), 0, 0, Math.round(Misc.dpToPixel(_parent, 18.2f*hrate)));
		graphSplit = new ImageView(_parent);
		graphSplit.setLayoutParams(rlGraph1);
		graphSplit.setBackgroundResource(R.drawable.graph_split);
		addView(graphSplit);
	}
	
	/**
	 * Takes design dp, the same unit valueToGraph returns, and scales it by wrate to pixels. Only
	 * the left margin moves; the others are kept. For example, 171.5 with wrate 1 at 3 px/dp
	 * becomes Math.round(514.5f) = 515 px.
	 */
	public void tweenGraph( double value )
	{
		RelativeLayout.LayoutParams rlGraph = ((RelativeLayout.LayoutParams)graphMask.getLayoutParams());
		rlGraph.setMargins(Math.round(Misc.dpToPixel(_parent, (float)value*wrate)), rlGraph.topMargin, rlGraph.rightMargin, rlGraph.bottomMargin);
		graphMask.setLayoutParams(rlGraph);
		graphMask.invalidate();
	}
	private String roundWithPrecision( float value, int precision )
	{
		// Scales the value, rounds it to an int, and scales it back: 3.14159 with precision 2
		// becomes 314/100, which is "3.14". The part after the last dot is then padded by
		// Misc.getPad with "0" to precision characters.
		String retVal=Float.toString((float)(int) Math.round(value * Math.pow(10, precision)) / (float) Math.pow(10, precision));
		String head=retVal.substring(0, retVal.lastIndexOf("."));
		String tail=Misc.getPad(retVal.substring(retVal.lastIndexOf(".")+1), precision, "0",true);
		
		retVal=head+"."+tail;
		return retVal;		
	}
	private float valueToGraph( float high, float low , float value )
	{
		// Maps linearly from low..high to 10..333. Values outside low..high fall outside that
		// range, and high equal to low divides float by zero, giving Infinity or NaN.
		return (((value-low)*(MARGIN_MAX-MARGIN_MIN))/(high-low))+MARGIN_MIN;
	}
	private float graphToValue( float g )
	{
		// Divides g by pixels per dp but not by wrate, then maps 10..333 back to -50.4..120.4. A g
		// worth 171.5 dp gives 161.5*170.8/323-50.4 = 35.0, the initial mid label.
		return (((g/Misc.dpToPixel(_parent, 1)-MARGIN_MIN)*(VALUE_MAX-VALUE_MIN))/(MARGIN_MAX-MARGIN_MIN))+VALUE_MIN;
	}
}
