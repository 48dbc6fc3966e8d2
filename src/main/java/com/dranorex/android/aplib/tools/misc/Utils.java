/*
 * String helpers for form values: number display, adding and removing dashes in ID, postal and
 * phone numbers, and phone checks against a fixed prefix table. Also included are second counts as
 * clock text, file copying, and search hits wrapped in HTML font tags. isValidPhoneNumber and
 * maskPhoneNumber use the same prefix list and first-match lookup.
 */
package com.dranorex.android.aplib.tools.misc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Utils {
	

	
	// 금액 표시
	public static String numberFormatting(String str) {

		// Empty input is returned as is. Otherwise the text is parsed as a float and printed with
		// no decimals, or with two if it has a point, so "1234.5" becomes "1234.50". No grouping
		// separators are added, and text that does not parse throws NumberFormatException.
		if ( "".equals(str) || str.length() == 0) {
		} else {
			if ( !str.contains(".") ) {
				str = String.format("%.0f", Float.parseFloat(str) );
			} else if ( str.contains(".") ) {
				str = String.format("%.2f", Float.parseFloat(str) );				
			}
		}

		return str;
	}
	
	// 카드번호 마스킹하자.
	static public String maskCidNumber(String current) {
		// Only inserts dashes: 13 characters split 6-7 and 10 characters split 3-2-5. Any other
		// length is returned unchanged, and no character is hidden.
		String cidNo = current;
		if( cidNo.length() == 13) {
			// 700000-0048713
			cidNo = current.substring(0, 6) + "-" + current.substring(6, 13);
		} else if( cidNo.length() == 10) {
			// 700-00-00487
			cidNo = current.substring(0, 3) + "-" + current.substring(3, 5) + "-" + current.substring(5, 10);
		}
		return cidNo;
	}
	// 카드번호 마스킹제거 하자.
	static public String unMaskDashNumber(String current) {
		// Every dash is removed, and null passes through.
		String result = current;
		if( current != null ) {
			result = current.replaceAll("-", "");
		}
		return result;
	}	
	// 우편번호 마스킹제거 하자.
	static public String[] splitPostNumber(String current) {
		// Without a dash the result is three empty strings. With one it is whatever split returns,
		// so "123-456" yields only two elements.
		String[] post = {"", "", ""};
		if( current.contains("-") ) {
			post = current.split("-");
		}
		System.out.println("post :::" + post);
		return post;
	}
	// 우편번호 마스킹하자.
	static public String maskPostNumber(String current) {
		String post = current;
		// Six characters become 3-3 with a dash; other lengths are unchanged.
		if( current.length() == 6) {
			// 700-000
			post = current.substring(0, 3) + "-" + current.substring(3, 6);
		}
		return post;
	}
	
	/**
	 * Always returns three elements: missing parts are empty and parts after the third are
	 * dropped, so "02-1234" gives 02, 1234 and an empty string.
	 */
	static public String[] splitPhoneNumber(String current) {
		String[] phone = new String[3];
		if( current.length() != 0 && current.contains("-") ) {
			// 70000-00487
			String[] split = current.split("-");
			for (int i = 0; i < phone.length; i++) {
				if( split.length > i) {
					phone[i] = split[i];
				} else {
					phone[i] = "";
				}
			}
			return phone;
		} else {
			phone = new String[]{"", "", ""};			
		}
		
		return phone;
	}

	// 전화번호설정용 유틸
	static public boolean isValidPhoneNumber(String current) {
		boolean valid = false;
		// Prefixes are tried in order and the first match wins. The rest must be 7 or 8
		// characters, and its characters are not checked to be digits, so 0212345678 passes with
		// 02 and eight remaining.
		String[] regionSet = {
				"02", "031", "032", "033", "041", "042", "043", "051", "052", "053", "054", "055", "061", "062", "063", "064", "010", "011", "016", "017", "018", "019", "070", "080"
		};
		String region = "";
		String remain = "";
		for (int i = 0; i < regionSet.length; i++) {
			if( current.startsWith(regionSet[i]) ) {
				region = regionSet[i];
				remain = current.substring(region.length());
				break;
			}
		}
		if ( "".equals(region)) {
			return valid;
		}
		if( remain.length() != 7 && remain.length() != 8 ) {
			// 7~8자리 이외는 실패
			return valid;	
		}
		return true;
	}
	
	// 전화번호 마스킹하자.
	static public String maskPhoneNumber(String current) {
		String[] regionSet = {
				"02", "031", "032", "033", "041", "042", "043", "051", "052", "053", "054", "055", "061", "062", "063", "064", "010", "011", "016", "017", "018", "019", "070", "080"
		};
		System.out.println("current=" + current);
		String region = "";
		String remain = "";
		for (int i = 0; i < regionSet.length; i++) {
			if( current.startsWith(regionSet[i]) ) {
				region = regionSet[i];
				remain = current.substring(region.length());
				break;
			}
		}
		// With no known prefix, the whole input is formatted as the local part.
		if ( "".equals(region)) {
			remain = current;
		}
		System.out.println("region=" + region + ", remain=" + remain);
		String display = "";
		if( !"".equals(region)) {
			display = display + region;
			if( !"".equals(remain) ) {
				display = display + "-";
			}
		}
		// A 7-character rest splits 3-4 and fewer than 4 characters stay whole; anything else
		// takes 4, then a dash and the remainder. So 01012345678 becomes 010-1234-5678 and
		// 021234567 becomes 02-123-4567.
		if( !"".equals(remain)) {
			// 7자리
			if( remain.length() == 7 ) {
				display = display + remain.substring(0, 3) + "-" + remain.substring(3);
			} else if( remain.length() < 4 ) {
				display = display + remain;
			} else {
				// 7~8자리
				display = display + remain.substring(0, 4);
				if( remain.length() > 4 ) {
					display = display + "-" + remain.substring(4);
				}	
			}
		}
		return display;
	}
	
	/**
	 * Copies in 4096-byte chunks and overwrites any existing target. A missing source does
	 * nothing, and an IOException is only printed.
	 */
	static public void copyFile(String fromPath, String toPath) {
		File fFrom = new File(fromPath);
		
		if( fFrom.exists() ) {
			try {
				FileInputStream fis = new FileInputStream( fFrom );
				BufferedInputStream bis = new BufferedInputStream( fis );
				FileOutputStream fos = new FileOutputStream( toPath );
				int bufferSize = 4096;
				byte[] readBuf = new byte[bufferSize];
				while (true) {
					int readLen = bis.read( readBuf, 0, bufferSize );
					if( readLen <= -1 ) {
						break;
					}
					fos.write(readBuf, 0, readLen);
				}
				fos.flush();
				fos.close();
				bis.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
	}


	
	/**
	 * Gives mm:ss, prefixed with hh: only when there is at least one hour, and each field below 10
	 * gets a leading zero. So 3725 gives 01:02:05 and 65 gives 01:05.
	 */
	static public String maskTimeSecond(int seconds) {
		int hours = seconds/(60*60); 
		int remain = (seconds-(hours*60*60));
		int min = remain/60;
		int second = remain - (min*60);

		StringBuilder sb = new StringBuilder();
		if( hours > 0 ) {
			sb.append(  (hours<10)? "0"+hours: hours );
			sb.append( ":" );
		}
		sb.append(  (min<10)? "0"+min: min );
		sb.append( ":" );
		sb.append(  (second<10)? "0"+second: second );
		
		return sb.toString();
	}
	
	/**
	 * 검색어 강조하자.
	 */
	static public String htmlSearchKeyword(String src, String keyword, String highLight) {

		
		// An empty keyword only turns newlines into <br/>.
		if(  keyword.length() == 0 ) {
			return src.replaceAll("\\n", "<br/>");			
		}
		
		// list store
		List<String> parts = new ArrayList<String>();
		// cut start index
		int si = src.indexOf(keyword);
		// exists
		if( si != -1 ){

			// Cuts src into alternating text and keyword pieces, stopping once the text is used
			// up. With keyword - and src a-b-c the pieces are a, -, b, -, c.
			while( si > -1) {
				parts.add( src.substring(0, si));
				parts.add( keyword );

				src = src.substring(si+keyword.length());
				if( src.length() == 0 ) break;

				si = src.indexOf(keyword);
				if( si == -1 ) {
					parts.add( src );
					break;
				}
			}



			String resultStr = "";
			for (String part : parts) {
				// Each piece equal to the keyword is wrapped in a font tag coloured highLight.
				// Newlines become <br/> only after joining.
				if( part.equals(keyword) ) {
					resultStr += "<font color=\"" +  highLight + "\">" + part + "</font>";
				} else {
					resultStr += part;
				}
			}
			
			return resultStr.replaceAll("\\n", "<br/>");
		} else {
			return src.replaceAll("\\n", "<br/>");
		}

	
	}
}
