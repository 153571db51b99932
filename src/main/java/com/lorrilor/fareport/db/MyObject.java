/*
 * Pairs an id with a name; DBHelper.lookupTable builds these from petani rows.
 */
package com.lorrilor.fareport.db;

public class MyObject {
	public Integer objectID;
	public String objectName;
	
	public MyObject(Integer objectID, String objectName) {
		this.objectID = objectID;
		this.objectName = objectName;
	}
}
