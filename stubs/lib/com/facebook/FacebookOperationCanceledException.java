// Stand-in for the Facebook Android SDK 3.x FacebookOperationCanceledException: the user cancelled a login or dialog.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException() {
	}

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
