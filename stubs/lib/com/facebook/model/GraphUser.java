// Stand-in for the Facebook Android SDK 3.x GraphUser: a Graph API user.
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();

	String getFirstName();

	String getLastName();
}
