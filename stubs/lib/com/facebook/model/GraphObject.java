// Stand-in for the Facebook Android SDK 3.x GraphObject: a Graph API object read by property name.
package com.facebook.model;

public interface GraphObject {
	Object getProperty(String propertyName);
}
