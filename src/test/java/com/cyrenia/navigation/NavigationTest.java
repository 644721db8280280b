/*
 * Drives the Navigation applet end to end: each test opens the example page through ExamplePage,
 * finds components by class in the last opened window, and checks their state or the lines that
 * Browser and JSObject print. Script calls go through Browser.call as space-separated words. Mouse
 * events go straight to listener methods, so each one takes effect before the next assertion.
 */
package com.cyrenia.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import browser.Browser;

import com.cyrenia.navigation.component.TabButton;
import com.cyrenia.navigation.component.TabPane;
import com.cyrenia.navigation.component.tree.Tree;
import com.cyrenia.navigation.component.tree.TreeNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;

public class NavigationTest {
	private static final String MODEL = "ModelFile=../../stubs/page/model.xml";

	@Rule
	public ExamplePage page = new ExamplePage();

	/**
	 * Time and modifiers are zero and the click count is one; callers pass the event to listener
	 * methods directly.
	 */
	private static MouseEvent mouse(Component source, int id, int x, int y) {
		return new MouseEvent(source, id, 0, 0, x, y, 1, false);
	}

	@Test
	public void startShowsTheGivenTabs() throws Exception {
		// The shown tab is the disabled one, so with both tabs Model starts shown and Diagram can
		// be clicked.
		page.open("width=220", "height=300", MODEL, "ModelTab=Model", "ViewTab=Diagram");
		TabPane tabs = (TabPane) page.find(TabPane.class);
		assertEquals(2, tabs.getComponentCount());
		assertEquals("Model", tabs.getComponent(0).getName());
		assertFalse(tabs.getComponent(0).isEnabled());
		assertTrue(tabs.getComponent(1).isEnabled());
		assertTrue(page.find(Tree.class).isVisible());
		assertTrue(page.printed().contains("eval parent.imageFrame.loadImage()"));
		tabs.setSize(0, 30);
		tabs.paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());

		page.open("width=220", "height=300", MODEL, "ViewTab=Diagram");
		tabs = (TabPane) page.find(TabPane.class);
		assertEquals(1, tabs.getComponentCount());
		assertFalse(tabs.getComponent(0).isEnabled());

		page.open("width=220", "height=300", MODEL, "ModelTab=Model");
		assertEquals(1, ((Container) page.find(TabPane.class)).getComponentCount());
		assertNull(page.find(DiagramView.class));
	}

	@Test
	public void startWithoutModelOrWithBadModelShowsNothing() throws Exception {
		Browser browser = page.open("width=220", "height=300", "ModelTab=Model");
		// Component 0 of the browser is the applet, added before the status line; without a model
		// it gets no children.
		assertTrue(page.printed().contains("eval parent.alert(\"Model file isn't defined as applet parameter!\")"));
		assertEquals(0, ((Container) browser.getComponent(0)).getComponentCount());

		browser = page.open("width=220", "height=300", "ModelFile=../../stubs/page/missing.xml", "ModelTab=Model");
		assertEquals(0, ((Container) browser.getComponent(0)).getComponentCount());
	}

	@Test
	public void setSelectionOpensTheNodeLinks() throws Exception {
		Browser browser = page.open("width=220", "height=300", MODEL, "ModelTab=Model", "ViewTab=Diagram");
		TreeNode shop = ((Tree) page.find(Tree.class)).getRootNode().getFirstChild();
		// The path is type:name steps split at '#', with %20 for the space in Order Line, since
		// Browser.call splits arguments at spaces.
		browser.call("setSelection package:Orders#class:Order%20Line");
		TreeNode orderLine = shop.findChild("Orders", "package").findChild("Order Line", "class");
		assertTrue(orderLine.isSelected());
		assertTrue(shop.isExpanded() && orderLine.getParent().isExpanded());
		// Expected links are built with File.toURI so they match the absolute form that
		// showDocument prints.
		assertTrue(page.printed().contains("showDocument main " + new File("stubs/page/order-line.html").toURI()));
		assertTrue(page.printed().contains("showDocument index " + new File("stubs/page/shop-index.html").toURI()));

		// A null path, which Browser.call passes for the word null, leaves the shop selected, and
		// so does an unknown path.
		browser.call("setSelection null");
		assertTrue(shop.isSelected() && !orderLine.isSelected());
		browser.call("setSelection package:Orders#class:Order%20Line");
		browser.call("setSelection package:Nothing");
		assertTrue(shop.isSelected() && !orderLine.isSelected());
	}

	@Test
	public void clickOnATabShowsItsCard() throws Exception {
		page.open("width=220", "height=300", MODEL, "ModelTab=Model", "ViewTab=Diagram");
		TabPane tabs = (TabPane) page.find(TabPane.class);
		TabButton diagramTab = (TabButton) tabs.getComponent(1);
		MouseListener listener = diagramTab.getMouseListeners()[0];
		// At x -5 the release falls left of the button and changes nothing; at 5 it is inside.
		listener.mouseReleased(mouse(diagramTab, MouseEvent.MOUSE_RELEASED, -5, 5));
		assertFalse(page.find(DiagramView.class).isVisible());

		listener.mouseReleased(mouse(diagramTab, MouseEvent.MOUSE_RELEASED, 5, 5));
		assertTrue(page.find(DiagramView.class).isVisible());
		assertFalse(page.find(Tree.class).isVisible());
		assertFalse(diagramTab.isEnabled());
		assertTrue(tabs.getComponent(0).isEnabled());
	}

	@Test
	public void loadViewScalesAndTheSpotIsClamped() throws Exception {
		Browser browser = page.open("width=220", "height=300", MODEL, "ModelTab=Model", "ViewTab=Diagram");
		DiagramView view = (DiagramView) page.find(DiagramView.class);
		browser.call("loadView diagram.png 1000 400");
		browser.call("setSpotSize 300 200");
		browser.call("moveSpot 5000 5000");
		// At the 1000/198 rate used below, a 300 by 200 spot is 59.4 by 39.6, cut to 59 by 39. A
		// far move is clamped so its right edge 140 + 59 = 199 and its bottom 41 + 39 = 80 stay on
		// the scaled page image.
		assertEquals(new Rectangle(140, 41, 59, 39), view.spotRect);
		browser.call("setSpotSize 1000 400");
		assertEquals(new Rectangle(2, 2, 197, 78), view.spotRect);

		// A page one tenth as wide still cuts the oversized spot to 197 by 78, and a negative move
		// stops at 1, 1.
		browser.call("loadView diagram.png 100 40");
		browser.call("setSpotSize 1000 400");
		browser.call("moveSpot -100 -100");
		assertEquals(new Rectangle(1, 1, 197, 78), view.spotRect);
	}

	@Test
	public void draggingTheSpotScrollsThePage() throws Exception {
		Browser browser = page.open("width=220", "height=300", MODEL, "ModelTab=Model", "ViewTab=Diagram");
		DiagramView view = (DiagramView) page.find(DiagramView.class);
		browser.call("loadView diagram.png 1000 400");
		browser.call("setSpotSize 300 200");
		browser.call("moveSpot 0 0");
		MouseListener mouse = view.getMouseListeners()[0];
		MouseMotionListener motion = view.getMouseMotionListeners()[0];
		// The pointer sits on the spot at 1, 1 when pressed; the 50 by 20 pixel drag is printed as
		// a scroll of each times 1000/198.
		motion.mouseMoved(mouse(view, MouseEvent.MOUSE_MOVED, 10, 10));
		mouse.mousePressed(mouse(view, MouseEvent.MOUSE_PRESSED, 10, 10));
		motion.mouseDragged(mouse(view, MouseEvent.MOUSE_DRAGGED, 60, 30));
		double rate = 1000 / 198.0;
		assertTrue(page.printed().contains("eval parent.imageFrame.scroll(" + 50 * rate + ", " + 20 * rate + ")"));

		// While dragging, moveSpot from the page is ignored and the spot stays at 1 + 50, 1 + 20;
		// after the release it moves again.
		browser.call("moveSpot 0 0");
		assertEquals(new Point(51, 21), view.spotRect.getLocation());
		mouse.mouseReleased(mouse(view, MouseEvent.MOUSE_RELEASED, 60, 30));
		browser.call("moveSpot 0 0");
		assertEquals(new Point(1, 1), view.spotRect.getLocation());
	}
}
