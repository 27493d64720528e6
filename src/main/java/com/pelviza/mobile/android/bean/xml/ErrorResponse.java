/*
 * Binds the errorCode, errorMessage and exceptionClass children of an error element into the
 * ErrorResponse at the head of the list, and tells whether that error is an expired token.
 */
package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;

public class ErrorResponse extends XmlBean {

	public enum ErrorType {
		error;
	}

	public int			errorCode;
	public String		errorMessage;
	public String		exceptionClass;

	public static BeanList<ErrorResponse> bindError(Element parentElement, ElementCallback<ErrorResponse> callback) {
		final BeanList<ErrorResponse> list = bindBean(ErrorResponse.class, parentElement, callback);
		Element errorCodeElement = parentElement.getChild("errorCode");
		errorCodeElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// The code is trimmed before conversion, with 0 passed as the fallback value; the
				// message and class text stay untrimmed.
				list.head().errorCode = DateTimeFormatHelper.parseIntOr(body.trim(), 0);

			}
		});
		Element errorMessageElement = parentElement.getChild("errorMessage");
		errorMessageElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				list.head().errorMessage = body;

			}
		});
		Element exceptionClassElement = parentElement.getChild("exceptionClass");
		exceptionClassElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				list.head().exceptionClass = body;

			}
		});
		return list;
	}

	public boolean isTokenExpired() {
		// True only for code 100 with a class name ending in TokenException, e.g. 100 and
		// com.x.AuthTokenException; code 100 with a null class gives false.
		if (errorCode == 100) {
			if (exceptionClass != null && exceptionClass.endsWith("TokenException")) {
				return true;
			}
		}
		return false;
	}
}
