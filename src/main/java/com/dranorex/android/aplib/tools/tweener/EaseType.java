/*
 * Computes easing curves: each method takes elapsed time t, start value b, total change c and
 * duration d, and returns the eased value. The curve is chosen by the type name given to the
 * constructor. easeIn, easeOut and easeInOut each branch on that name across eleven curves, while
 * easeNone handles only Linear. An unmatched name makes any of them return 1.0. Bounce-in is built
 * from easeOut, and Bounce in-out calls both easeIn and easeOut on this same instance.
 */
package com.dranorex.android.aplib.tools.tweener;

public class EaseType
{
	private final String _name = "EaseType";
	private String _type = "";
	
	/**
	 * The name is compared case-sensitively with equals on every call, so it must match exactly,
	 * e.g. "Quad". A null type throws NullPointerException on the first ease call.
	 */
	public EaseType(String type)
	{
		_type = type;
	}
	
	public String getClassName()
	{
		return "EaseType";
	}
	
	public double easeNone(double t, double b, double c, double d)
	{
		// Any type other than Linear falls through and returns 1.0 rather than a position.
		double n = 1.0d;        
        if (_type.equals("Linear")) { n = (c * t / d) + b; 
        }        
        return n;
	}
	
	public double easeIn(double t, double b, double c, double d)
	{
		double n = 1.0d;        
        // Back dips below b before rising: with s = 1.70158, t/d = 0.5 and c = 100, the result is
        // 100 · 0.25 · (1.35079 − 1.70158) ≈ −8.77.
        if (_type.equals("Back")) {            
            double s = 1.70158;
            t = t / d;            
            n = c * t * t * ((1 + s) * t - s) + b;            
        } else if (_type.equals("Bounce")) {
            // Bounce-in mirrors bounce-out: running easeOut backward from the end (d − t) and
            // subtracting the result from c turns late bounces into early ones.
            n = c - easeOut(d - t, 0.0, c, d) + b;            
        } else if (_type.equals("Circle")) {            
            t = t / d;            
            n = -c * (Math.sqrt(1 - t * t) - 1) + b;            
        } else if (_type.equals("Cubic")) {
            t = t / d;            
            n = c * t * t * t + b;            
        } else if (_type.equals("Elastic")) {
            double s = 0.0;
            double _2PI = 2 * Math.PI;
            double p = 0.0;
            double a = 0.0;
            // The t/=d inside the condition normalises t for all later steps, so from here on t is
            // a fraction of d; exact 0 and 1 return the endpoints.
            if (t==0) { n = b; 
            } else if((t/=d)==1) { n = b+c; 
            } else {
	            // With p and a starting at 0, the period becomes 0.3·d, the amplitude becomes c
	            // and the phase shift is a quarter period.
	            if (p==0) p=d*0.3;
	            if (a == 0 || (a < Math.abs(c))) {
	                a = c;
	                s = p / 4.0d;
	            } else {
	                s = p/_2PI * Math.asin(c/a);
	            }
            	// The t-=1 here changes t before tempN2 reads it, so the sine phase uses the
            	// shifted time; swapping these two lines would change the curve.
            	double tempN1 = 10.0d * (t-=1);
            	double tempN2 = (t * d - s) * _2PI / p;
            	n = -(a * Math.pow(2.0d, tempN1) * Math.sin(tempN2)) + b;            
            }
        } else if (_type.equals("Expo")) {
            // The exponential formula gives b + c/1024 at t = 0, not b, so this check returns the
            // start exactly.
            if (t == 0) { n = b; 
            } else { n = c * (Math.pow(2, 10 * (t/d - 1))) + b; }            
        } else if (_type.equals("Linear")) {
            n = (c * t / d) + b;            
        } else if (_type.equals("Quad")) {
            t = t / d;            
            n = c * t * t + b;            
        } else if (_type.equals("Quart")) {
            t = t / d;            
            n = c * (t * t * t * t) + b;            
        } else if (_type.equals("Quint")) {
            t = t / d;            
            n = c * (t * t * t * t * t) + b;            
        } else if (_type.equals("Sine")) {
            double HALF_PI = Math.PI / 2;            
            n = -c * Math.cos(t / d * HALF_PI) + c + b;            
        }
        return n;	
	}
	
	public double easeOut(double t, double b, double c, double d)
	{
		double n = 1.0d;        
        if (_type.equals("Back")) {
            double s = 1.70158;
            t = t / d - 1;
            n = c * (t * t * ((s + 1) * t + s) + 1) + b;
        } else if (_type.equals("Bounce")) {
            t = t / d;
            // Four parabolic arcs split t/d at 1/2.75, 2/2.75 and 2.5/2.75. For example, t/d = 0.5
            // lands in the second arc: tempT ≈ −0.04545, 7.5625·tempT² = 0.015625, plus 0.75 gives
            // 0.765625, so c = 100 yields 76.5625.
            if (t < 1.0d / 2.75d) {
                n = c * (7.5625 * t * t) + b;                
            } else if (t < 2 / 2.75d) {
            	double tempT = t - (1.5d / 2.75d);
            	double tempN = (7.5625d * tempT * tempT) + 0.75d;
                n = c * tempN + b;
            } else if (t < 2.5d / 2.75d) {
                double tempT = t - (2.25d / 2.75d);
                double tempN = (7.5625 * tempT * tempT) + 0.9375d;
            	n = c * tempN + b;
            } else {
            	double tempT = t - (2.625d / 2.75d);
                double tempN = (7.5625d * tempT * tempT) + 0.984375d;
            	n = c * tempN + b;
            }            
        } else if (_type.equals("Circle")) {
            t = t / d - 1;
            n = c * Math.sqrt(1 - t * t) + b;            
        } else if (_type.equals("Cubic")) {            
            t = t / d - 1;            
            n = c * (t * t * t + 1) + b;            
        } else if (_type.equals("Elastic")) {
            double s = 0;
            double p = 0;
            double _2PI = 2 * Math.PI;
            double a = 0;
            if (t == 0) { n = b;
            } else if ((t /= d) == 1) { n = b + c;
            } else {
            	if (p == 0) p = d * 0.3;
                if (a == 0 || (a < Math.abs(c))) {
                    a = c;
                    s = p / 4;
                } else {
                    s = p / _2PI * Math.asin(c / a);
                }
                double tempN1 = Math.pow(2, -10 * t);
                double tempN2 = (t * d - s) * _2PI / p;
                n = a * tempN1 * Math.sin(tempN2) + c + b;                
            }
        } else if (_type.equals("Expo")) {
            // This check is needed because the formula gives b + c·(1 − 1/1024) at t = d, which
            // falls short of the target.
            if (t == d) { n = b + c;
            } else { n = c * (-Math.pow(2, -10 * t / d) + 1) + b; }            
        } else if (_type.equals("Linear")) {            
            n = c * t / d + b;
        } else if (_type.equals("Quad")) {
            t = t / d;            
            n = -c * t * (t - 2) + b;
        } else if (_type.equals("Quart")) {            
            t = t / d - 1;            
            n = -c * (t * t * t * t - 1) + b;
        } else if (_type.equals("Quint")) {            
            t = t / d - 1;
            n = c * (t * t * t * t * t + 1) + b;
        } else if (_type.equals("Sine")) {
            double HALF_PI = Math.PI / 2;
            n = c * Math.sin(t / d * HALF_PI) + b;
        }
        return n;	
	}
	
	public double easeInOut(double t, double b, double c, double d)
	{
		double n = 1.0d;        
        if (_type.equals("Back")) {
            double s = 1.70158;
            // InOut curves rescale t to half-durations, so t < 1 is the first half and t ≥ 1 the
            // second, each covering c/2. For Back, s is multiplied by 1.525, which enlarges the
            // overshoot on both ends.
            t = t / (d / 2.0);            
            if (t < 1) {                
                s *= 1.525;                
                n = c / 2.0 * (t * t * ((s + 1) * t - s)) + b;
            } else {      
            	double tempT = (t - 2.0d);
                s *= 1.525;
                n = c / 2.0 * (tempT * tempT * ((s + 1) * tempT + s) + 2.0d) + b;
            }
        } else if (_type.equals("Bounce")) {            
            // Each half replays a full bounce at double speed. The first half runs easeIn over 2t
            // and halves it; the second runs easeOut from 2t − d and adds c/2. Both halves
            // therefore meet at b + c/2 when t = d/2.
            if (t < (d / 2.0d)) {
                n = easeIn(t * 2, 0.0d, c, d) * 0.5d + b;                
            } else {
                n = easeOut(2 * t - d, 0.0d, c, d) * 0.5d + 0.5d * c + b;
            }
        } else if (_type.equals("Circle")) {            
            t = t / (d / 2.0d);            
            if (t < 1) {
                n = -c / 2.0d * (Math.sqrt(1 - t * t) - 1) + b;                
            } else {      
            	double tempT = t - 2.0d;
                n = c / 2.0d * (Math.sqrt(1 - tempT * tempT) + 1) + b;
            }
        } else if (_type.equals("Cubic")) {            
            t = t / (d / 2.0d);            
            if (t < 1) {                
                n = c / 2.0d * t * t * t + b;
            } else {                
                t = t - 2.0d;
                n = c/2.0d * (t * t * t + 2.0d) + b;
            }            
        } else if (_type.equals("Elastic")) {
        	double s = 0.0d;
            double _2PI = 2.0d * Math.PI;
            double p = 0.0d;
            double a = 0.0d;
            if (t == 0) {                
                n = b;
            } else if ((t /= d / 2.0d) == 2) {
                n = b + c;
            } else {
            	if (p == 0) p = d * (0.3d * 1.5d);
                if (a == 0 || (a < Math.abs(c))) {
                    a = c;
                    s = p / 4.0d;
                } else {
                    s = p / _2PI * Math.asin(c / a);
                }
                if (t < 1) {
                	double tempN1 = 10.0d * (t -= 1);
                	double tempN2 = (t * d - s) * _2PI / p;
                    n = -0.5d * (a * Math.pow(2.0d, tempN1) * Math.sin(tempN2)) + b;
                } else {
                	double tempT = (t - 1.0d);
                	double tempN1 = -10.0d * (tempT);
                	double tempN2 = (tempT * d - s) * _2PI / p;
                    n = a * Math.pow(2.0d, tempN1) * Math.sin(tempN2) * 0.5d + c + b;
                }                
            }
        } else if (_type.equals("Expo")) {
            if (t == 0.0d) {
                n = b;
            } else if (t == d) {
                n = b + c;
            } else if ((t /= (d / 2.0d)) < 1) {
                n = c / 2.0d * Math.pow(2.0d, 10.0d * (t - 1.0d)) + b;
            } else {
                n = c / 2.0d * (-Math.pow(2.0d, -10.0d * (t - 1.0d)) + 2.0d) + b;
            }            
        } else if (_type.equals("Linear")) {            
            n = (c * t / d) + b;            
        } else if (_type.equals("Quad")) {          
            t = t / (d / 2.0d);            
            if (t < 1) {                
                n = c / 2.0d * t * t + b;
            } else {     	
            	t -= 1.0d;
                // For example, t = d/2 gives t = 0 after the shift, so n = −c/2·(−1) + b = b +
                // c/2, matching the end of the first half.
                n = -c / 2.0d * (t * (t - 2.0d) - 1.0d) + b;
            }
        } else if (_type.equals("Quart")) {            
            t = t / (d / 2.0d);            
            if (t < 1) {                
            	n = c / 2.0d * t * t * t * t + b;
            } else {
            	t -= 2.0d;
            	n = -c / 2.0d * (t * t * t * t - 2.0d) + b;
            }
        } else if (_type.equals("Quint")) {
            t = t / (d / 2.0d);            
            if (t < 1) {                
                n = c / 2.0d * t * t * t * t * t + b;
            } else {                
            	t -= 2.0d;
                n = c / 2.0d * (t * t * t * t * t + 2.0d) + b;
            }
        } else if (_type.equals("Sine")) {
            double PI = Math.PI;
            // Sine InOut needs no split: −c/2·(cos(πt/d) − 1) runs from b at t = 0 to b + c at t =
            // d.
            n = -c / 2.0d * (Math.cos(PI * t / d) - 1) + b;
        }
        return n;	
	}
}
