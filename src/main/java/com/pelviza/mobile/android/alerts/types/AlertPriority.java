/*
 * Alert priorities carrying their server strings; fromString matches those strings rather than the
 * constant names and returns null for unknown or null input.
 */
package com.pelviza.mobile.android.alerts.types;

public enum AlertPriority
{	
	LOW("PRIORITY_LOW"),
	MEDIUM("PRIORITY_MEDIUM"),
	HIGH("PRIORITY_HIGH");
	
	private final String name;
	
	private AlertPriority(String s)
	{
		name = s;
	}
	
	public String toString()
	{
		return name;
	}
	
	public static AlertPriority fromString(String name)
	{
		for(AlertPriority ap : values())
		{
			if(ap.name.equals(name))
			{
				return ap;
			}
		}
		
		return null;
	}
}
