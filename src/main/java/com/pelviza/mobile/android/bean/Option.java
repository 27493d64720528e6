package com.pelviza.mobile.android.bean;

/**
 * Generic option bean.
 *
 */
public class Option {
	/**
	 * Text shown for the option; selected is false until set.
	 */
	public String label;
	
	/** 
	 * Whether this option is selected.
	 */
	public boolean selected;
}
