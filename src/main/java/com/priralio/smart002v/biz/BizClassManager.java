/*
 * Caches, in a lazily created singleton and a static flag, whether the class type stored by
 * BizDbManager is "biz", and writes changes to the database before updating the flag.
 */
package com.priralio.smart002v.biz;

import android.content.Context;

import org.apache.commons.lang.StringUtils;

public class BizClassManager{
	
	static BizClassManager instance = null;
	public static boolean isBizClass = false;
	private BizClassManager( Context context){
		isBizClass = false;
		if(StringUtils.equals("biz", BizDbManager.getCurrentBizClassType(context)))
			isBizClass = true;
		
	}
	
	/**
	 * Not synchronized; once the instance exists, the context passed on later calls is ignored.
	 */
	public static BizClassManager getInstance(Context context){
		if(instance==null)
			instance = new BizClassManager(context);
		return instance;
	}
	public boolean isCurrentBizClass(Context context){
		return isBizClass;
	}
	public void setCurrentBizClass(Context context,String nowClass){
		try{
			// If the database write throws, the exception is swallowed and the flag keeps its old
			// value.
			BizDbManager.updateBizClassDatas(context, nowClass);
			if(StringUtils.equals("biz", nowClass)) isBizClass = true;
			else isBizClass = false;
		}catch(Exception e){}
	}

}
