/*
 * Joins ids with "-" and splits them again at the last dash.
 */
package com.fenmevex.common;

import java.util.HashMap;
import java.util.Map;

public class KeyUtil {

	public static final String KEY_SEPARATOR="-";
	public static Map<String,String> splitTotalId(String totalId){
		Map<String,String> idMap=new HashMap<String,String>();
		// For "a-b-c", recordId is "a-b" and fieldId is "c"; with no dash, i is -1 and
		// substring(0,-1) throws StringIndexOutOfBoundsException.
		int i=totalId.lastIndexOf(KEY_SEPARATOR);
		idMap.put("fieldId",totalId.substring(i+1,totalId.length()));
		idMap.put("recordId", totalId.substring(0,i));
		return idMap;
	}
	
	/**
	 * When recordId is blank, blank parts are skipped, so ("c","","t",null) gives "c-t"; otherwise
	 * all four parts are joined unchecked.
	 */
	public static String mergeId(String context,String appId,String tableId,String recordId){
		return isEmpty(recordId)?
				(isEmpty(context)?"":context+KEY_SEPARATOR)
				+(isEmpty(appId)?"":appId+KEY_SEPARATOR)
				+(isEmpty(tableId)?"":tableId):
				(context+KEY_SEPARATOR+appId+KEY_SEPARATOR+tableId+KEY_SEPARATOR+recordId);
	}
	public static boolean isEmpty(String str){
		return str==null||str.trim().length()==0;
	}
}
