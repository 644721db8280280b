/*
 * Immutable pair of a target frame and an href that the parser attaches to tree nodes; toString
 * shows both values.
 */
package com.cyrenia.navigation.component.tree;

public final class Reference { 
	
	private final String myFrame;
	
	private final String myHref;
	
	public Reference(String frame, String href) {
	    myFrame = frame;
	    myHref = href;
	}
	
	public String getFrame() {
		return myFrame;
	}
	
	public String getHref() {
		return myHref;
	}
	
	public String toString() {
		return "Frame [ " + myFrame + " ], Reference [ " +  myHref + " ]";
	}
	
}
