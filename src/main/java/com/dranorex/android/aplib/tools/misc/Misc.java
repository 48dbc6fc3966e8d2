/*
 * Static helpers for random strings and numbers, the magnitude of a number as a power of ten,
 * DelegateInfo and PropertyInfo records, a bitmap download over HTTP, date arithmetic on yyyyMMdd
 * strings, dp and byte-size conversion, and relative time labels. random relies on getGaussTen for
 * a multiplier wide enough to cover its range. getRandomKey relies on random's 1-based result to
 * index its character set. No state is kept between calls.
 */
package com.dranorex.android.aplib.tools.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.TypedValue;

import com.dranorex.android.aplib.info.DelegateInfo;
import com.dranorex.android.aplib.info.PropertyInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Misc {

	/**
	 * Builds a string from the sets picked by flags in type: n or N for digits, a for lowercase, A
	 * for uppercase and S for punctuation and space. With fixed false the length is random(len) +
	 * 1 instead of len. random returns 1 to n, so the minus one in the loop gives an index from 0
	 * to n - 1. If no flag is recognised, charSet stays empty and random(0) throws
	 * IllegalArgumentException, unless the length is zero.
	 */
	public static String getRandomKey(String type, int len, boolean fixed){

		String charSet_digit = "0123456789";
		String charSet_alphaLower = "abcdefghijklmnopqrstuvwxyz";
		String charSet_alphaUpper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String charSet_special = "!@#$%^&*()_-+=[]{}'\";:/?.>,<`~ ";	
		
		String charSet = "";
		
		if( type.toLowerCase().indexOf("n") > -1) charSet += charSet_digit;
		if( type.indexOf("a") > -1) charSet += charSet_alphaLower;
		if( type.indexOf("A") > -1) charSet += charSet_alphaUpper;
		if( type.indexOf("S") > -1) charSet += charSet_special;
	
		String retStr = "";
		int dataLen = len;
		if( fixed==false ) dataLen = Misc.random( len ) + 1;
		
		while( retStr.length() < dataLen ) retStr +=  charSet.charAt( Misc.random( charSet.length()) - 1 ) ;
		
		// When d is given with a digit flag, random(length - 1) returns 1 to length - 1, so the
		// point is never placed first or last. A one-character key makes random(0) throw.
		if( type.indexOf("d") > -1 && type.toLowerCase().indexOf("n") > -1){
			int digit = random( retStr.length() - 1 );
			retStr = retStr.substring(0, digit) + "." + retStr.substring(digit);
		}
		if ( type == "N") 	retStr = (random(2)==1)? "-" + retStr : retStr;
		return retStr;
	}

	/**
	 * Adds fill once for each missing character, in front when dir is false and at the end when
	 * true. A fill longer than one character therefore overshoots len, and text already len or
	 * longer comes back unchanged. For example, getPad(7, 3, "0", false) gives "007".
	 */
	public static String getPad( Object src, int len, String fill, boolean dir ){

		String srcStr = src.toString();
		if( srcStr.length() < len ){
			for(int i = srcStr.length(); i < len; i++){
				// paddingFront
				if( dir == false ) srcStr = fill + srcStr;
				// paddingEnd
				else srcStr = srcStr + fill;
			}
			return srcStr;
		}
		else{
			return srcStr;
		}
		
	}

	/**
	 * The product is cut to 0 to scope by the modulo, and zero is drawn again, so a positive scope
	 * yields 1 to scope. For example, scope 6 gets multiplier 10, so the draw is 0 to 9, then % 7
	 * gives 0 to 6, and the retry leaves 1 to 6.
	 */
	public static int random(int scope) throws IllegalArgumentException {
		if (scope == 0) throw new IllegalArgumentException("Can't make random number by zero.");
		
		int rnum = (int) (Math.random() * getGaussTen(scope) ) % (scope+1);
		while ( rnum == 0) {
			rnum = (int) (Math.random() * getGaussTen(scope) ) % (scope+1);
		}
		return rnum;
	}
	
	/**
	 * Returns the power of ten just above the size of num. When Double.toString gives a leading 0,
	 * the result is 10^-k for the k zeros after the point, so 0.005 gives 0.01. Otherwise it is
	 * 10^d for d integer digits, so 1234 gives 10000.
	 */
	public static double getGaussTen(double num) {
		String val = Double.toString(Math.abs(num));
		double gaussTen = 1;

		if (val.substring(0, 1).equals("0")) {
			int zeroCnt = 0;
			for (int idx = val.indexOf(".") + 1; idx < val.length() - 1; idx++) {
				if (val.substring(idx, idx + 1).equals("0")) {
					zeroCnt += 1;
				} else {
					break;
				}
			}
			for (int idx = 0; idx < zeroCnt; idx++) {
				gaussTen /= 10;
			}
		} else {
			NumberFormat nf = NumberFormat.getNumberInstance();
			val = nf.format(Math.abs(num));
			// Grouping commas are stripped, and .0 is appended so that a whole number still has a
			// point to count integer digits up to.
			val = val.replaceAll(",", "") + ".0";
			int intDigits = val.substring(0, val.indexOf(".")).length();
			gaussTen = Math.pow(10, intDigits);
		}
		return gaussTen;
	}

	/**
	 * Returns the power of ten of num's leading digit: 1234 gives 1000 and 0.005 gives 0.001, one
	 * place below getGaussTen because of the extra division. Zero counts nineteen zeros among its
	 * twenty decimals and yields 10^-20.
	 */
	public static double getDigitTen(double num) {
		// Plain digits, never the scientific notation that Double.toString uses from 10^7 on.
		String val = String.format(Locale.US, "%.20f", Math.abs(num));
		double digitTen = 1;

		if (val.substring(0, 1).equals("0")) {
			int zeroCnt = 0;
			for (int idx = val.indexOf(".") + 1; idx < val.length() - 1; idx++) {
				if (val.substring(idx, idx + 1).equals("0")) {
					zeroCnt += 1;
				} else {
					break;
				}
			}
			for (int idx = 0; idx < zeroCnt + 1; idx++) {
				digitTen /= 10;
			}
		} else {
			int intDigits = val.substring(0, val.indexOf(".")).length();
			digitTen = Math.pow(10, intDigits - 1);
		}
		return digitTen;

	}
	
	/**
	 * The varargs are copied into a new list, which is empty when no arguments or null are passed.
	 */
	public static DelegateInfo addDelegate(Object instance, String methodName, Object ... params) {
		DelegateInfo dInfo = new DelegateInfo();
		dInfo.classInstance = instance;
		dInfo.methodName = methodName;
	
		List<Object> paramList = new ArrayList<Object>();
		if( params!=null && params.length > 0 ){
			for (int i=0; i<params.length; i++){
				paramList.add( params[i] );
			}
		}
		dInfo.params = paramList;

		return dInfo;
	}
	
	/**
	 * Stores the record under methodName, replacing any earlier entry of that name. changeTo holds
	 * the span, so 10 to 25 stores 15.
	 */
	public static void addProperty( Map<String, PropertyInfo> props, Object instance, String methodName, double startValue, double endValue  ) {
		PropertyInfo pInfo =  new PropertyInfo();
		pInfo.classInstance = instance;
		pInfo.methodName = methodName;
		pInfo.startValue = startValue;
		pInfo.changeTo =endValue  - startValue;
		pInfo.endValue = endValue;
		props.put(pInfo.methodName, pInfo);
	}

	/**
	 * Any failure, whether a bad URL, network or decode error, is logged and returns null. After a
	 * decode the stream is closed and the connection released.
	 */
	public static Bitmap getBitmapFromUrl(String url) {

		Bitmap retBitmap = null;
        
        try {
                // Retrive the image url
        	    URL fileURL = new URL(url);
        	    // The cast makes any URL whose connection is not HTTP or HTTPS throw
        	    // ClassCastException, which the catch turns into a null result.
        	    HttpURLConnection conn = (HttpURLConnection) fileURL.openConnection();
        	    conn.setDoInput(true);
                conn.connect();

                InputStream inputStream = conn.getInputStream();
                
                // Decode the stream
                retBitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                conn.disconnect();

        } catch (Exception e) {
        	Log.i("dranorex", e.toString() );
        }

		return retBitmap ;
	}


	/**
	 * Expects yyyyMMdd, adds addYear years and then steps back one day: 20240301 plus 1 gives
	 * 20250228. The month is reduced by one for Calendar's zero-based months. A string shorter
	 * than eight characters throws.
	 */
	public static String getYearAdd( String srcDate, int addYear ){

    	int year = Integer.parseInt( srcDate.substring(0,4) );
    	int month = Integer.parseInt(srcDate.substring(4, 6), 10) -1;
		int day = Integer.parseInt(srcDate.substring(6, 8), 10);
    	
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, day);
		
		cal.add(Calendar.YEAR, addYear);
		cal.add(Calendar.DATE, -1);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format( cal.getTime() );
	}
	
	/**
	 * Reads an unsigned 16-bit value as signed: values from 32768 up become num - 65536, so 65535
	 * gives -1 and 32768 gives -32768.
	 */
	public static int fixShort(int num) {
		if (num >= Math.pow(2, 15)) {
			return (((int) Math.pow(2, 16)) - num) * -1;
		} else {
			return num;
		}
	}
	
	/**
	 * Scales dp by the display density taken from the context's resources.
	 */
	public static float dpToPixel( Context context, float dp ){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Each unit is kept until the value reaches 921.6 (0.9 × 1024); from there up to 1024 it is
	 * shown as a fraction of the next unit. Bytes print unformatted and other units with up to two
	 * decimals, so 2048 gives 2KB and 1572864 gives 1.5MB. Values of 1024 TB or more give N/A.
	 */
	public static String getByteStr( long bytes ){
		
		
		String s;
        
        if (bytes < 921.6) {
        	// B 단위
            s=bytes+ "B";
        }else{
    		DecimalFormat df	= new DecimalFormat("###.##"); 
            //KB 단위
        	if (bytes < 1024) {
	            s= df.format(bytes/1024.0)+ "KB";
	        }else{
	            double kbytes = bytes/1024.0;
	            if (Math.floor(kbytes) < 921.6) {
	        		// KB 단위 
	            	s= df.format(kbytes) +"KB";
	            }else{
	            	if (Math.floor(kbytes) < 1024.0) {
	            		// MB 단위 
	            		s= df.format(kbytes/1024.0) +"MB";
	            	}else{
		                double mbytes = kbytes/1024.0;
		                if (Math.floor(mbytes) < 921.6) {
		            		// MB 단위 
		            		s= df.format(mbytes) +"MB";
		            	}else{
		                	if (Math.floor(mbytes) < 1024.0) {
		                		// GB 단위 
		                		s= df.format(mbytes/1024.0) +"GB";
		                	}else{
		    	                double gbytes = mbytes/1024.0;
		    	                if (Math.floor(gbytes) < 921.6) {
		                    		// GB 단위 
		                    		s= df.format(gbytes) +"GB";
		                    	}else{
		                        	if (Math.floor(gbytes) < 1024.0) {
		                        		// TB 단위 
		                        		s= df.format(gbytes/1024.0) +"TB";
		                        	}else{		                		
		                        		s = "N/A";
		                        	}
		                        }
		                	}
		                }
	            	}
	            }
	        }
        }
		
		return s;
	}
	
	public static String getCallDate( long startTime, long endTime ){
    	
    	String s;
    	
    	long checkNow = System.currentTimeMillis();
    	// An end time less than a minute ago, or any time in the future, gives 방금.
    	if( checkNow - endTime < 60000){
    		s = "방금";
    	}else{
	    	Calendar now = Calendar.getInstance();
	    	Calendar start = Calendar.getInstance();
	    	start.setTimeInMillis(startTime);
	    	Calendar end = Calendar.getInstance();
	    	end.setTimeInMillis(endTime);
	    	
	    	StringBuilder sb = new StringBuilder();
	    	// A time on today's date shows a morning or afternoon marker, the hour and the minutes
	    	// when not zero. 13:05 becomes 오후 1시 5분, while 12:00 stays 오후 12시 because only hours
	    	// from 13 are reduced.
	    	if( now.get(Calendar.YEAR) == end.get(Calendar.YEAR) &&
	    		now.get(Calendar.MONTH) == end.get(Calendar.MONTH) &&
	    		now.get(Calendar.DATE) == end.get(Calendar.DATE) ){
	    		// 오후 xx : xx
	    		int hour = end.get(Calendar.HOUR_OF_DAY);
	    		sb.append( (hour < 12)? "오전":"오후"  ).append( " " );
	    		hour = (hour >= 13)? (hour - 12):hour;
	    		sb.append( hour );
	    		sb.append( "시" );
	    		if( end.get(Calendar.MINUTE) > 0 ) {
	    			sb.append( " " ).append(end.get(Calendar.MINUTE)).append( "분" );
	    		}
	    		s =  sb.toString();
	    	}else{
	    		
	    		// now moves back one day before each comparison of calendar fields. Yesterday
	    		// gives 어제, and the six days before that give a weekday name.
	    		now.add(Calendar.DATE, -1);
	    		if( now.get(Calendar.YEAR) == end.get(Calendar.YEAR) &&
	    			now.get(Calendar.MONTH) == end.get(Calendar.MONTH) &&
	    			now.get(Calendar.DATE) == end.get(Calendar.DATE) ){
	    			
	    			sb.append( "어제" );
	    			s =  sb.toString();
	    		}	    	
	    		else{
	    			String[] dayName = { "일요일", "월요일", "화요일", "수요일", "목요일", "금요일", "토요일" };
	    			for (int i = 0; i < 6; i++) {
		    			now.add(Calendar.DATE, -1);
		    			if( now.get(Calendar.YEAR) == end.get(Calendar.YEAR) &&
		    		    	    		now.get(Calendar.MONTH) == end.get(Calendar.MONTH) &&
		    		    	    		now.get(Calendar.DATE) == end.get(Calendar.DATE) ){
		    				
		    				// DAY_OF_WEEK starts at 1 for Sunday, so subtracting one matches
		    				// dayName.
		    				sb.append( dayName[end.get(Calendar.DAY_OF_WEEK)-1] );
		    				return sb.toString();
		    			}
	    			}
	    			// Older dates fall back to year.month.day without zero padding, with the
	    			// zero-based month raised by one.
	    			sb.append( end.get(Calendar.YEAR) ).append( "." );
	    			sb.append( end.get(Calendar.MONTH)+1 ).append( "." );
	    			sb.append( end.get(Calendar.DATE) );
	    			s =  sb.toString();
	    		}
	    	}
    	}
    	
    	return s;
    }
	
}
