/*
 * Exposes one custom Android permission name as a string constant for code to reference.
 */
package com.ixlarel.android.libs;

public final class Manifest {
	  public static final class permission {  
	        /** 
	          * 添加权限 
	         */  
	        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";  
	    }
}
