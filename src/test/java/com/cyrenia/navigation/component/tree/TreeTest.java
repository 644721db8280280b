/*
 * Drives the Tree of the example page with mouse and key events passed straight to its handlers,
 * repainting between steps so the rows that the events aim at are placed.
 */
package com.cyrenia.navigation.component.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import browser.Browser;

import com.cyrenia.navigation.ExamplePage;

import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.Rule;
import org.junit.Test;

public class TreeTest {
	@Rule
	public ExamplePage page = new ExamplePage();

	private Tree tree;

	/** Node bounds are set when the tree is painted. */
	private void paint() {
		tree.paint(tree.getGraphics());
	}

	/**
	 * x is offset from the node's left edge and y sits 2 pixels into its row; clicks is the click
	 * count.
	 */
	private MouseEvent at(TreeNode node, int id, int dx, int clicks) {
		return new MouseEvent(tree, id, 0, 0, node.getBounds().x + dx, node.getBounds().y + 2, clicks, false);
	}

	/**
	 * Repaints after each key so rows and scrollbar are current before the selection is returned.
	 */
	private TreeNode key(int code) {
		tree.keyPressed(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
		paint();
		return tree.selectedNode;
	}

	@Test
	public void mouseTogglesSelectsAndShowsTheName() throws Exception {
		Browser browser = page.open("width=220", "height=300", "ModelFile=../../stubs/page/model.xml", "ModelTab=Model");
		tree = (Tree) page.find(Tree.class);
		TreeNode shop = tree.getRootNode().getFirstChild();
		TreeNode orders = shop.getFirstChild();
		paint();
		tree.mouseMoved(at(shop, MouseEvent.MOUSE_MOVED, 30, 0));
		// Hovering over a node puts its name on the browser's status line, component 1 after the
		// applet.
		assertEquals("Shop", ((Label) browser.getComponent(1)).getText());

		// A click 3 pixels in toggles expansion as well as selecting; at 30 a single click only
		// selects and a double click expands.
		tree.mouseClicked(at(shop, MouseEvent.MOUSE_CLICKED, 3, 1));
		assertTrue(shop.isExpanded() && shop.isSelected());
		paint();
		tree.mouseClicked(at(orders, MouseEvent.MOUSE_CLICKED, 30, 1));
		assertTrue(orders.isSelected() && !orders.isExpanded());
		tree.mouseClicked(at(orders, MouseEvent.MOUSE_CLICKED, 30, 2));
		assertTrue(orders.isExpanded());
	}

	@Test
	public void keysMoveTheSelectionAndScrollARow() throws Exception {
		// A 90 pixel height leaves room for few rows, so expanding Orders brings the vertical
		// scrollbar inside the tree, and moving down to Order Line scrolls one row.
		Browser browser = page.open("width=220", "height=90", "ModelFile=../../stubs/page/model.xml", "ModelTab=Model");
		tree = (Tree) page.find(Tree.class);
		Scrollbar vertical = (Scrollbar) tree.getComponent(1);
		browser.call("setSelection null");
		TreeNode shop = tree.getRootNode().getFirstChild();
		TreeNode orders = shop.getFirstChild();
		paint();

		// Right opens a collapsed node before it moves to the first child; Left goes from a child
		// to its parent, and on an open node it collapses without moving.
		assertSame(shop, key(KeyEvent.VK_ENTER));
		assertTrue(shop.isExpanded());
		assertSame(orders, key(KeyEvent.VK_DOWN));
		assertSame(orders, key(KeyEvent.VK_RIGHT));
		assertTrue(orders.isExpanded());
		assertTrue(vertical.getX() < tree.getWidth());
		assertSame(orders.getFirstChild(), key(KeyEvent.VK_RIGHT));
		assertEquals("Order Line", key(KeyEvent.VK_DOWN).getName());
		assertEquals(1, vertical.getValue());
		assertSame(orders, key(KeyEvent.VK_LEFT));
		assertSame(shop, key(KeyEvent.VK_UP));
		assertEquals(0, vertical.getValue());
		assertSame(shop, key(KeyEvent.VK_LEFT));
		assertFalse(shop.isExpanded());
	}
}
