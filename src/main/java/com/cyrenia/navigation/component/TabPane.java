/*
 * Lays out TabButtons left to right with no layout manager. Releasing the mouse inside a button
 * activates it: the previous tab is re-enabled, the new one is disabled so it shows as selected,
 * and listeners are told its name. paint draws a two-tone line under the tabs through an
 * off-screen buffer. The buffer is dropped whenever the size changes and is recreated on the next
 * paint.
 */
package com.cyrenia.navigation.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class TabPane
extends Panel {

	protected Image buffer;

	/**
	 * The x position for the next tab; it grows by each tab's width plus 1.
	 */
	private int offsetX = 1;
	/**
	 * The most recently added tab; paint uses its bottom edge as the height of the line.
	 */
	private TabButton lastTab = null;
	private TabButton activeTab = null;
	private Vector listeners = new Vector();

	public TabPane() {
		super();
		setLayout(null);
		setBackground(Color.lightGray);
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (buffer == null) {
			try {
				buffer = createImage(getBounds().width, getBounds().height);
			}
			catch (Throwable exception) {
				buffer = null;
			}
		}
		// Without a buffer, e.g. at zero width, nothing more is drawn.
		if (buffer == null) return;
		Color hilight = getBackground().brighter();
		Color shadow = hilight.darker();
		Graphics offScreen = buffer.getGraphics();

		Rectangle r = getBounds();
		offScreen.setColor(getBackground());
		offScreen.fillRect(0, 0, r.width, r.height);
		offScreen.setColor(hilight);
		if (lastTab != null) {
			Rectangle r1 = lastTab.getBounds();
			int x = 0;
			// With tabs at y 2 and height 25, y is 27, so the lines are drawn at 25 and 26.
			int y = r1.y + r1.height;
			offScreen.drawLine(x, y - 2, r.width, y - 2);
			offScreen.setColor(shadow);
			offScreen.drawLine(x, y - 1, r.width, y - 1);
		}
		g.drawImage(buffer, 0, 0, this);
		offScreen.dispose();
	}

	public TabButton addTab(String name) {
		TabButton button = new TabButton(name);
		button.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent event) {
				if (event.getSource() instanceof TabButton) {
					TabButton tab = (TabButton) event.getSource();
					tab.setPushState(true);
					tab.repaint();
				}
			}

			public void mouseReleased(MouseEvent event) {
				if (event.getSource() instanceof TabButton) {
					TabButton tab = (TabButton) event.getSource();
					tab.setPushState(false);
					tab.repaint();
					Rectangle r = tab.getBounds();
					// Event coordinates are relative to the button, so the button's origin is
					// added before testing against its parent-relative bounds. A release outside
					// the tab does not activate it.
					if (r.contains(event.getX() + r.x, event.getY() + r.y)) {
						activateTab(tab);
					}
				}
			}

		});
		lastTab = button;
		super.add(button);
		// The first tab, 60 wide, sits at x 1 and moves offsetX to 62.
		button.setSize(button.getPreferredSize().width, 25);
		button.setLocation(offsetX, 2);
		offsetX += button.getSize().width + 1;
		// Sets the plain font and centres the text now that the button has its size.
		button.setEnabled(true);
		repaint();
		return button;
	}

	/**
	 * The first button with a matching name is activated; no match does nothing.
	 */
	public void setActiveTab(String name) {
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof TabButton) {
				TabButton tab = (TabButton) components[i];
				if (tab.getName().equals(name)) {
					activateTab(tab);
					break;
				}
			}
		}
	}

	/**
	 * The old tab is re-enabled before the new one is disabled, so only one tab is ever shown as
	 * selected.
	 */
	final void activateTab(TabButton tab) {
		if (activeTab != null) {
			activeTab.setEnabled(true);
		}
		activeTab = tab;
		activeTab.setEnabled(false);
		fireTabChanged(tab, tab.getName());
	}

	/**
	 * Drops the buffer only when the size really changes, so paint makes a new one at the new
	 * size.
	 */
	public synchronized void setSize(int w, int h) {
		if (buffer != null && (getBounds().width != w || getBounds().height != h)) {
			buffer.flush();
			buffer = null;
		}
		super.setSize(w, h);
	}

	public synchronized void setBounds(int x, int y, int w, int h) {
		if (buffer != null && (getBounds().width != w || getBounds().height != h)) {
			buffer.flush();
			buffer = null;
		}
		super.setBounds(x, y, w, h);
	}

	/**
	 * Calls listeners one after another, in the order they were added; the event source is the
	 * button.
	 */
	protected void fireTabChanged(Object source, String name) {
		TabEvent event = new TabEvent(source, name);
		for (int i = 0; i < listeners.size(); i++) {
			((TabEventListener) listeners.elementAt(i)).activeTabChanged(event);
		}
	}

	public void addTabEventListener(TabEventListener listener) {
	    listeners.addElement(listener);
	}

	public void removeTabEventListener(TabEventListener listener) {
	    listeners.removeElement(listener);
	}

}
