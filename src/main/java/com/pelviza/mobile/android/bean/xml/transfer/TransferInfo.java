/*
 * Plain holder for a transfer's numeric code, which is fixed at construction, with a title and
 * description that start null and can be set later.
 */
package com.pelviza.mobile.android.bean.xml.transfer;

public class TransferInfo {

	private int code;
	private String title;
	private String description;
	

	
	public TransferInfo( int code ){
		this.code = code;
	}

	public int getCode(){
		return this.code;
	}
	
	
	public String getTitle(){
		return this.title;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	
	public void setTitle( String aTitle ){
		this.title = aTitle;
	}
	
	public void setDescription( String aDescription ){
		this.description = aDescription;
		
	}
	
	
}
