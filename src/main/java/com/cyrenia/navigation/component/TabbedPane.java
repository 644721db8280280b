/*
 * Puts a TabPane above a panel that uses CardLayout. Each component is added as a card under its
 * tab name, so the tab name is also the card key. A tab click shows the matching card through
 * activeTabChanged. setActiveTab does the same from code and also shows the card directly.
 */
package com.cyrenia.navigation.component;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Panel;

public class TabbedPane
extends Panel
implements TabEventListener {

	private TabPane tabPane;
	private Panel contentPane;

	public TabbedPane() {
		setLayout(new BorderLayout());
		setBackground(Color.lightGray);
		contentPane = new Panel(new CardLayout());
		tabPane = new TabPane();
		add("North", tabPane);
		add("Center", contentPane);
		tabPane.setSize(getSize().width, 30);
		tabPane.addTabEventListener(this);
	}

	/**
	 * The card is added before the tab so it already exists when the tab is activated.
	 */
	public void addComponent(String tabName, Component comp) {
		contentPane.add(tabName, comp);
		tabPane.addTab(tabName);
	}

	public void setActiveTab(String tabName) {
		tabPane.setActiveTab(tabName);
		((CardLayout) contentPane.getLayout()).show(contentPane, tabName);
	}

	public void activeTabChanged(TabEvent event) {
		((CardLayout) contentPane.getLayout()).show(contentPane, event.getName());
	}

}
