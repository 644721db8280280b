/*
 * Draws one tab as a Canvas, showing an image or a centred name with a raised or pressed 3D
 * border. Enabled tabs use a plain font; disabling a tab switches it to bold and leaves its bottom
 * edge open. TabPane disables the selected tab. Text offsets are recalculated from font metrics
 * whenever the bounds or the font change.
 */
package com.cyrenia.navigation.component;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class TabButton
extends Canvas {

	/**
	 * -1 means the text has not been centred yet; paint centres it on first use.
	 */
	protected int x_offset;
	protected int y_offset;
	protected Font active;
	protected Font inactive;
	protected int tab_x;
	protected int tab_y;
	protected int tab_width;
	protected int tab_height;
	protected Image img;
	protected String myName;

	/**
	 * True while the mouse is held down, which selects the inset border.
	 */
	protected boolean  pushState;

	public TabButton (String name) {
		setBackground(Color.lightGray);
		x_offset = -1;
		y_offset = -1;

		int fontSize = getFontSize();
		active = new Font(getFontName(), Font.BOLD, fontSize);
		inactive = new Font(getFontName(), Font.PLAIN, fontSize);
		setFont(inactive);
		myName = name;
	}

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		tab_x = x;
		tab_y = y;
		tab_width = width;
		tab_height = height;
		centerText();
	}

	/**
	 * Returns 10 on Windows unless java.version is exactly "1.1.4", and 12 everywhere else.
	 */
	private int getFontSize() {
		int result = 12;
		String osName = System.getProperty("os.name");
		boolean isWin = osName.toLowerCase().startsWith("windows");
		String ver = System.getProperty("java.version");
		if (isWin && !"1.1.4".equals(ver)) {
			result = 10;
		}
		return result;
	}

	public static String getFontName() {
		return "Dialog";
	}

	public void paint (Graphics g) {

		// fill a rectangle on the entire graphics context of the component with the background color
		g.setColor(getBackground());
		g.fillRect(0, 0, getBounds().width, getBounds().height);

		// display an image or text on the canvas
		if (img != null) {
			g.drawImage(img, 2, 2, null);
		}
		else if (myName != null) {
			// Centring needs real bounds, so it is delayed until paint if it has not happened yet.
			if (x_offset == -1 || y_offset == -1) {
				centerText();
			}
			g.setColor(getForeground());
			g.setFont(getFont());
			g.drawString(myName, x_offset, y_offset);
		}
		if (pushState) {
			paintBorderIn (g);
		}
		else {
			paintBorderOut (g);
		}
	}

	/**
	 * The two bottom lines are drawn only when the tab is enabled, so the disabled (selected) tab
	 * has no bottom edge.
	 */
	public void paintBorderOut (Graphics g) {
		Rectangle r = getBounds();
		Color hilight = getBackground().brighter();
		Color shadow = hilight.darker();
		Color darkshadow = shadow.darker();
		Color darkestshadow = darkshadow.darker();

		g.setColor(darkshadow);
		g.drawLine(r.width - 2, 1, r.width - 2, r.height - 2);
		g.setColor(darkestshadow);
		g.drawLine(r.width - 1, 1, r.width - 1, r.height - 2);
		g.setColor(shadow);
		g.drawLine(1, 1, r.width - 2, 1);
		g.drawLine(1, 1, 1, r.height - 2);
		if (isEnabled()) {
			g.drawLine(0, r.height - 1, r.width, r.height - 1);
		}
		g.setColor(hilight);
		g.drawLine(1, 0, r.width - 2, 0);
		g.drawLine(0, 1, 0, r.height - 2);
		if (isEnabled()) {
			g.drawLine(0, r.height - 2, r.width, r.height - 2);
		}
	}

	public void paintBorderIn (Graphics g) {
		Rectangle r = getBounds();
		Color hilight = getBackground().brighter();
		Color shadow = hilight.darker();
		Color darkshadow = shadow.darker();

		g.setColor(darkshadow.darker());
		g.drawLine(0, 0, r.width - 1, 0);
		g.drawLine(0, 0, 0, r.height - 1);
		g.setColor(darkshadow);
		g.drawLine(1, 1, r.width - 2, 1);
		g.drawLine(1, 1, 1, r.height - 2);
		g.setColor(shadow);
		g.drawLine(r.width - 2, 1, r.width - 2, r.height - 2);
		g.setColor(hilight);
		g.drawLine(r.width - 1, 1, r.width - 1, r.height - 1);
	}

	/**
	 * The font changes first because bold text is wider, and the text is then centred again.
	 */
	public void setEnabled (boolean state) {

		if (state) {
			setFont(inactive);
		}
		else {
			setFont(active);
		}
		centerText();
		repaint();
		super.setEnabled(state);
	}

	public Dimension getPreferredSize() {
		try {
			if (img != null) {
				return new Dimension(img.getWidth(this)  + 4, img.getHeight(this) + 4);
			}
			if (myName != null) {
				FontMetrics fm = getFontMetrics(getFont());
				int labelWidth = fm.stringWidth(myName);
				int height = fm.getMaxAscent() + 4 + fm.getMaxDescent();
				// Room for the label plus 4 pixels and two of the widest glyphs as side padding.
				int width = labelWidth + 4 + 2 * fm.getMaxAdvance();
				return new Dimension(width, height);
			}
			return new Dimension(20, 20);
		}
		catch (Exception e) {
			return new Dimension(20, 20);
		}
	}

	protected void centerText() {

		Rectangle r = getBounds();

		FontMetrics fm = getFontMetrics(getFont());
		int labelWidth = fm.stringWidth(myName);
		int ascent = fm.getMaxAscent(); 

		// Centres the ascent in the height. A height of 25 with ascent 13 gives a baseline of 12 /
		// 2 + 13 = 19.
		y_offset = r.height - ascent;
		y_offset = y_offset / 2 + ascent;

		x_offset = r.width - labelWidth;
		x_offset = x_offset / 2;
	}

	/**
	 * Does not repaint; the caller repaints.
	 */
	public void setPushState (boolean state) {
		pushState = state;
	}

	public String getName() {
		return myName;
	}

}
