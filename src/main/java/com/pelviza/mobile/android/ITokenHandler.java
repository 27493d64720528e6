package com.pelviza.mobile.android;

/**
 * Single-method callback that receives the token string once it has been obtained.
 */
public interface ITokenHandler {

	
	/**
	 * This method is called to pass the token to the recipient
	 * @param token The token retrieved from the server
	 */
	public void handleToken(String token);
	
}
