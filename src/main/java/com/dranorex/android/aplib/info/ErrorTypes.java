/*
 * Lists error kinds and maps each to a short code and back. toEnum reads a static map filled once
 * at class load, while toCode walks a chain of comparisons, so both must be edited together when a
 * kind is added.
 */
package com.dranorex.android.aplib.info;

import java.util.HashMap;
import java.util.Map;

public enum ErrorTypes {
	REQUIRED_NOT_SET,
	XML_NOT_VALID,
	VALUE_NOT_MATCH,
	INVALID_VALUE,
	INTERNAL_ERROR,
	CHIOCE_VALUE,
	UNKNOWN,
	DEFINED_ERROR,
	NORMAL,
	WARNING_MESSAGE,
	NOT_ERROR;
	
	private static Map<String, ErrorTypes> nameMap = null;
	static {
		nameMap = new HashMap<String, ErrorTypes>();
		nameMap.put("RNS", REQUIRED_NOT_SET);
		nameMap.put("VNM", VALUE_NOT_MATCH);
		nameMap.put("IV", INVALID_VALUE);
		nameMap.put("XNV", XML_NOT_VALID);
		nameMap.put("IE", INTERNAL_ERROR);
		nameMap.put("CV", CHIOCE_VALUE);
		nameMap.put("DE", DEFINED_ERROR);
		nameMap .put("N", NORMAL);
		nameMap.put("WM", WARNING_MESSAGE);
		nameMap.put("NE", NOT_ERROR);
	}
	
	public static String toCode(ErrorTypes type) {
		// UNKNOWN and null both fall through to "UKN", which is not in nameMap, so toEnum("UKN")
		// returns null.
		return REQUIRED_NOT_SET == type ? "RNS" : 
			VALUE_NOT_MATCH == type ? "VNM" :
				INVALID_VALUE == type ? "IV" :
					XML_NOT_VALID == type ? "XNV" :
						INTERNAL_ERROR == type ? "IE" :
							CHIOCE_VALUE == type ? "CV" :
								DEFINED_ERROR == type ? "DE" :
									NORMAL == type ? "N" :
										WARNING_MESSAGE == type ? "WM" :
											NOT_ERROR == type ? "NE" : "UKN";
		
	}
	
	public static ErrorTypes toEnum(String type) {
		return nameMap.get(type);
	}
}
