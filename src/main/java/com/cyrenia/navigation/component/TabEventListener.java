/*
 * Notified by TabPane every time a tab is activated.
 */
package com.cyrenia.navigation.component;

public interface TabEventListener {
	void activeTabChanged(TabEvent event);
}
