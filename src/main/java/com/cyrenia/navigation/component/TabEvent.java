/*
 * Carries the name of the newly activated tab to listeners.
 */
package com.cyrenia.navigation.component;

import java.util.EventObject;

public class TabEvent extends EventObject {

	private String myName = null;

	TabEvent(Object source, String name) {
		super(source);
		myName = name;
	}

	String getName() {
		return myName;
	}
	
}
