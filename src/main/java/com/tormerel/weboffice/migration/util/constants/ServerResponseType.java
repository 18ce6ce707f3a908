/*
 * Pairs each server-side outcome with the short string sent to the client editor.
 */
package com.tormerel.weboffice.migration.util.constants;

/**
 * Migration responses to editor:
 * <ul>
 * <li> INFO 	   = info without concrete response,
 * <li> RESTRICTED = migration ok with restriction,
 * <li> OK 		   = migration ok,
 * <li> NOK 	   = migration not ok
 * </ul>
 */
public enum ServerResponseType
{
	/**
	 * INFO and OK both send "ok", so the client cannot tell them apart from this string alone.
	 */
	INFO	  ("ok"), 
	RESTRICTED("lock"), 
	OK		  ("ok"), 
	NOK		  ("nok"); 
	
	private final String clientResponse;
	
	private ServerResponseType(String clientResponseString)
	{
		this.clientResponse = clientResponseString;
	}
	
	public String getClientResponse()
	{
		return this.clientResponse;
	}
}
