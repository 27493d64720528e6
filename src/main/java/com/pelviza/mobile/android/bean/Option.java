package com.pelviza.mobile.android.bean;

/**
 * Generic option bean.
 *
 */
public class Option {
	/**
	 * Text shown for the option; isCommentTitle is false until set.
	 */
	public String label;
	
	/** 
	 * Whether this option is a comment title rather than one of its notes.
	 */
	public boolean isCommentTitle;
}
