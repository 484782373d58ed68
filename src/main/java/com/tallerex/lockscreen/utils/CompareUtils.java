/*
 * Sorts a list of AppInfo in place by label with String.compareTo, which is case-sensitive, so
 * "Zoo" comes before "apple"; every label must be non-null.
 */
package com.tallerex.lockscreen.utils;

import android.content.Context;
import android.content.ContextWrapper;

import com.tallerex.lockscreen.model.AppInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CompareUtils extends ContextWrapper{
	
	public Comparator<AppInfo> comparator = new Comparator<AppInfo>() {  
	    @Override
	    public int compare(AppInfo c1, AppInfo c2) {  
	    	return c1.getLabel().compareTo(c2.getLabel());
	    }  
	};  
  
	public CompareUtils(Context base) {
		super(base);
	}
	  
	public void sort(List<AppInfo> list) {    
	    Collections.sort(list, comparator);
	}
	
}
