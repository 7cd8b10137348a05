// Stand-in for the Facebook Android SDK 3.x HttpMethod: the method of a Graph request.
package com.facebook;

public enum HttpMethod {
	GET,
	POST,
	DELETE,
}
