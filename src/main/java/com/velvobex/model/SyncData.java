/*
 * Stores a service call as a row. SaveSyncInfo creates a new SyncData entity, copies the request
 * method, parameter string and service method into it, and saves it. deleteSyncInfo removes a
 * given row, and both print errors without rethrowing them.
 */
package com.velvobex.model;

import app.tga.VelvoBexApplication;

import com.velvobex.model.helper.ServiceHelper;
import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.activerecords.ActiveRecordException;

public class SyncData extends ActiveRecordBase
{
	/**
	 * Defaults to the POST name from ServiceHelper.RequestMethod; SaveSyncInfo overwrites it with
	 * its method argument.
	 */
	public String requestmethod = ServiceHelper.RequestMethod.POST.toString();
	public String params = "";
	public String serviceMethod = "";
	
				
	public static void SaveSyncInfo(String method, String param, String servicemethod)
	{
		try
		{
			SyncData info = VelvoBexApplication.Connection().newEntity(SyncData.class);
			info.requestmethod = method;
			info.params = param;
			info.serviceMethod = servicemethod;
			info.save();
		}
		catch (ActiveRecordException e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void deleteSyncInfo(SyncData info)
	{
		try 
		{
			info.delete();
		} 
		catch (ActiveRecordException e) 
		{
			e.printStackTrace();
		}
	}

}
