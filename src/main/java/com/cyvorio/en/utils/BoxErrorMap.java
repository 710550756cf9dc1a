/*
 * Maps error type codes to hint strings shown to the user. One code can be overridden by the
 * server's message, and any unmapped code gets a fixed fallback hint.
 */
package com.cyvorio.en.utils;

import android.text.TextUtils;

import com.hyena.framework.error.ErrorMap;

import java.util.HashMap;

public class BoxErrorMap implements ErrorMap {

	private HashMap<String, String> errorMessages = null;

	public BoxErrorMap() {
		initErrorMap();
	}

	@Override
	public String getErrorHint(String errorType, String errorMsg) {
		String message = errorMessages.get(errorType);
		// Example: type "10002" with message "x" returns "x". Type "10002" with an empty message
		// gets the fallback, because that code has no map entry.
		if ("10002".equals(errorType) && !TextUtils.isEmpty(errorMsg)) {
			message = errorMsg;
		} else if (TextUtils.isEmpty(message)) {
			message = "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5!";
		}
		return message;
	}

	private void initErrorMap() {
		errorMessages = new HashMap<String, String>();
		errorMessages
				.put("20003", "Token\u9519\u8bef\u6216\u5931\u6548");
	}
}
