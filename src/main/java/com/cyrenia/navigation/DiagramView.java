/*
 * Shows a scaled-down copy of a large image inside a one-pixel blue frame, with a black rectangle,
 * the spot, marking the part of the image that is visible elsewhere. loadView scales and caches
 * the image, setSpotSize sizes the spot, and moveSpot places it in full-image coordinates.
 * Dragging the spot moves it and evaluates a scroll call in the browser window, scaled back up by
 * myRate. The spot is always drawn in XOR mode, so drawing it twice at the same place erases it;
 * every move erases, relocates and redraws.
 */
package com.cyrenia.navigation;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Hashtable;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class DiagramView extends Panel {
	private Applet myApplet;
	/**
	 * Cache of ImageInfo entries keyed by image URL.
	 */
	private Hashtable images;

	private Image myImage;
	private int myWidth;
	private int myHeight;
	private int maxWidth;
	private int maxHeight;
	private int imgW;
	private int imgH;
	/**
	 * Full-image pixels per thumbnail pixel, never below 1.
	 */
	double myRate;

	JSObject appletWindow;

	/**
	 * xs and ys hold the offset of the grab point inside the spot, so the spot does not jump to
	 * the pointer during a drag.
	 */
	int xs;
	int ys;
	Rectangle spotRect;
	Point dragPoint;
	boolean onSpot;
	/**
	 * True while a drag is in progress; moveSpot and moveSpotRelative ignore calls while it is
	 * set.
	 */
	boolean isDragged;

	public DiagramView(Applet applet) {
		images = new Hashtable();
		myImage = null;
		myWidth = 0;
		myHeight = 0;
		maxWidth = 1;
		maxHeight = 1;
		imgW = 0;
		imgH = 0;
		myRate = 1D;
		xs = 0;
		ys = 0;
		spotRect = new Rectangle();
		dragPoint = new Point();
		onSpot = false;
		isDragged = false;
		myApplet = applet;
		// getWindow throws when there is no browser window; appletWindow then stays null and
		// dragging scrolls nothing.
		try {
			appletWindow = JSObject.getWindow(applet);
		}
		catch (JSException jsexception) { }
		setBackground(Color.lightGray);
		setSize(200, 200);
		// One pixel of border is kept on each side, so a 200x200 panel leaves 198x198 for the
		// image.
		maxWidth = getSize().width - 2;
		maxHeight = getSize().height - 2;
		addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent mouseevent) {
				if (onSpot) {
					dragPoint = mouseevent.getPoint();
					xs = dragPoint.x - spotRect.x;
					ys = dragPoint.y - spotRect.y;
				}
			}

			// Clearing the flag lets outside calls move the spot again.
			public void mouseReleased(MouseEvent mouseevent) {
				isDragged = false;
			}

		});
		addMouseMotionListener(new MouseMotionAdapter() {

			public void mouseMoved(MouseEvent mouseevent) {
				if (spotRect.contains(mouseevent.getPoint())) {
					setCursor(new Cursor(Cursor.MOVE_CURSOR));
					onSpot = true;
				}
				else {
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					onSpot = false;
				}
			}

			public void mouseDragged(MouseEvent mouseevent) {
				if (onSpot) {
					isDragged = true;
					Graphics g = getGraphics();
					g.setXORMode(Color.white);
					drawSpot(g);
					dragPoint = mouseevent.getPoint();
					setSpotLocation(mouseevent.getX() - xs, mouseevent.getY() - ys);
					drawSpot(g);
					g.dispose();
					try {
						if (appletWindow != null) {
							// The spot position minus the one-pixel border, times myRate, gives
							// full-image coordinates; with rate 5.05 and spot x 100, the scroll x
							// is 99 * 5.05, about 500.
							appletWindow.eval("parent.imageFrame.scroll(" + String.valueOf(Math.round(spotRect.x - 1.0) * myRate) + ", " + String.valueOf(Math.round(spotRect.y - 1.0) * myRate) + ")");
						}
					}
					catch (Exception exception) { }
				}
			}

		});
	}

	public void paint(Graphics g) {
		g.setPaintMode();
		if (myImage != null) {
			g.drawImage(myImage, 1, 1, myWidth, myHeight, this);
		}
		// On a fresh paint the XOR fill draws the spot once.
		drawSpot(g);
		g.setColor(Color.blue);
		g.drawRect(0, 0, myWidth + 2, myHeight + 2);
	}

	final void drawSpot(Graphics g) {
		g.setXORMode(Color.white);
		g.setColor(Color.black);
		g.fillRect(spotRect.x, spotRect.y, spotRect.width, spotRect.height);
	}

	/**
	 * Does not repaint; the caller must repaint afterwards. A null image returns with nothing
	 * changed.
	 */
	public void loadView(String url, int imgwidth, int imgheight) {
		if (!images.containsKey(url)) {
			try {
				Image tmpImage = myApplet.getImage(myApplet.getDocumentBase(), url);
				if (tmpImage == null) {
					return;
				}
				imgW = imgwidth;
				imgH = imgheight;
				// The larger ratio wins and neither goes below 1, so the image fits both ways and
				// is never enlarged. For example, with a 1000x500 image and 198x198 room, the
				// rates are 5.05 and 2.53, giving a 197x98 thumbnail.
				double rate = (double) imgW / maxWidth;
				if (rate < 1.0D) {
					rate = 1.0D;
				}
				double heightRate = (double) imgH / maxHeight;
				if (heightRate < 1.0D) {
					heightRate = 1.0D;
				}
				rate = Math.max(rate, heightRate);
				myRate = rate;
				myHeight = (int) Math.round(imgH / rate) - 1;
				myWidth = (int) Math.round(imgW / rate) - 1;
				myImage = tmpImage.getScaledInstance(myWidth, myHeight, Image.SCALE_SMOOTH);
				tmpImage.flush();
			}
			catch (OutOfMemoryError error) { return; }
			// Degenerate sizes are not cached, so the next call with that URL scales again.
			if (myHeight > 1 && myWidth > 1)
			{
				ImageInfo info = new ImageInfo(myImage, myWidth, myHeight, myRate, imgW, imgH);
				images.put(url, info);
			}
		}
		else {
			// A cached URL restores every field without reloading; the imgwidth and imgheight
			// arguments are ignored.
			ImageInfo info = (ImageInfo) images.get(url);
			myImage = info.getImage();
			myWidth = info.getWidth();
			myHeight = info.getHeight();
			myRate = info.getRate();
			imgW = info.getImageWidth();
			imgH = info.getImageHeight();
		}
	}

	/**
	 * The spot gets the same share of the thumbnail as the screen has of the full image. With imgW
	 * 1000, scrWidth 400 and myWidth 197, the ratio is 2.5 and the spot width is round(78.8) = 79.
	 * The size is capped at the thumbnail and kept at least 1.
	 */
	public void setSpotSize(int scrWidth, int scrHeight) {
		int spotW = 0;
		int spotH = 0;
		double widthRatio = (double) imgW / scrWidth;
		double heightRatio = (double) imgH / scrHeight;
		spotW = (int) Math.round(myWidth / widthRatio);
		spotH = (int) Math.round(myHeight / heightRatio);
		spotW = Math.min(spotW, myWidth);
		spotH = Math.min(spotH, myHeight);
		if (spotW <= 1) {
			spotW = 1;
		}
		if (spotH <= 1) {
			spotH = 1;
		}
		spotRect.setSize(spotW, spotH);
		// A negative value is how far the resized spot overhangs the right or bottom edge; the
		// spot is moved back by that much.
		int mvW = (myWidth + 2) - spotRect.x - spotRect.width;
		int mvH = (myHeight + 2) - spotRect.y - spotRect.height;
		if (mvW >= 0) {
			mvW = 0;
		}
		if (mvH >= 0) {
			mvH = 0;
		}
		if (mvW < 0 || mvH < 0) {
			moveSpotRelative(mvW, mvH);
		}
	}

	public void moveSpot(int x, int y) {
		if (!isDragged) {
			Graphics g = getGraphics();
			g.setXORMode(Color.white);
			drawSpot(g);
			// Converts full-image coordinates to the thumbnail and adds 1 for the border. At rate
			// 5.05, x 500 becomes 100.
			setSpotLocation((int) Math.round(x / myRate) + 1, (int) Math.round(y / myRate) + 1);
			drawSpot(g);
			g.dispose();
		}
	}

	private void moveSpotRelative(int x, int y) {
		if (!isDragged) {
			Graphics g = getGraphics();
			g.setXORMode(Color.white);
			drawSpot(g);
			setSpotLocation(spotRect.x + x, spotRect.y + y);
			drawSpot(g);
			g.dispose();
		}
	}

	/**
	 * Clamps the spot so it starts at 1 or more and ends no further than myWidth + 2 (or myHeight
	 * + 2).
	 */
	final void setSpotLocation(int x, int y) {
		int newX = x;
		int newY = y;
		if (x < 1) {
			newX = 1;
		}
		else if (x + spotRect.width > myWidth + 2) {
			newX = (myWidth + 2) - spotRect.width;
		}
		if (y < 1) {
			newY = 1;
		}
		else if (y + spotRect.height > myHeight + 2) {
			newY = (myHeight + 2) - spotRect.height;
		}
		spotRect.setLocation(newX, newY);
	}


	/**
	 * An immutable cache entry holding a scaled image with its thumbnail size, rate and full size.
	 */
	private static class ImageInfo {

		private final Image image;
		private final int width;
		private final int height;
		private final double rate;
		private final int imgW;
		private final int imgH;

		ImageInfo(Image image, int width, int height, double rate, int imgW, int imgH) {
			this.image = image;
			this.width = width;
			this.height = height;
			this.rate = rate;
			this.imgW = imgW;
			this.imgH = imgH;
		}

		int getWidth() {
			return width;
		}

		int getHeight() {
			return height;
		}

		double getRate() {
			return rate;
		}

		Image getImage() {
			return image;
		}

		int getImageWidth() {
			return imgW;
		}

		int getImageHeight() {
			return imgH;
		}

	}

}
