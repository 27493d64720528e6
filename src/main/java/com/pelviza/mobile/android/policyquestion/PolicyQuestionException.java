/*
 * Unchecked exception that the fragment throws when its question argument is missing.
 */
package com.pelviza.mobile.android.policyquestion;

public class PolicyQuestionException extends RuntimeException {
	
	public PolicyQuestionException(String message) {
		super(message);
	}
}
