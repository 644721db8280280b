/*
 * Checks the model parser and tree navigation on a small XML model written to a temporary folder:
 * which nodes and links the parser keeps, how it reports failure, and how the visible order of
 * nodes follows expansion.
 */
package com.cyrenia.navigation.component.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModelTreeTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returns the file's URI as a string, the form that parse takes.
	 */
	private String write(String name, String text) throws Exception {
		File file = folder.newFile(name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file.toURI().toString();
	}

	private Tree parse() throws Exception {
		Parser parser = new Parser(folder.getRoot().toURI().toURL());
		// Orders has four links: two for main, one without a frame and one without an href. The
		// package between Orders and Customers has no name.
		assertTrue(parser.parse(write("model.xml", "<model><node name='Shop' type='model'>"
				+ "<node name='Orders' type='package'><link frame='main' href='orders.html'/>"
				+ "<link frame='main' href='other.html'/><link href='lost.html'/><link frame='index'/>"
				+ "<node name='Order' type='class'/></node>"
				+ "<node type='package'><node name='Hidden' type='class'/></node>"
				+ "<node name='Customers' type='package'/></node></model>")));
		return parser.getTree();
	}

	@Test
	public void parseBuildsNodesAndLinks() throws Exception {
		TreeNode shop = parse().getRootNode().getFirstChild();
		assertEquals("model", shop.getType());
		TreeNode orders = shop.findChild("Orders", "package");
		assertSame(shop, orders.getParent());
		// The nameless package is left out with its child, so Orders' next sibling is Customers
		// and Hidden is not a child of Shop.
		assertEquals("Customers", orders.getSibling().getName());
		assertNull(orders.getSibling().getSibling());
		assertEquals("Order", orders.getFirstChild().getName());
		assertNull(shop.findChild("Orders", "class"));
		assertNull(shop.findChild("Hidden", "class"));

		// Four link elements give three references; main resolves to the first of its two links,
		// and the href-less index link gives null.
		int links = 0;
		for (Enumeration e = orders.references(); e.hasMoreElements(); e.nextElement()) links++;
		assertEquals(3, links);
		assertEquals("orders.html", orders.getHref("main"));
		assertNull(orders.getHref("index"));
	}

	@Test
	public void parseFailsOnMissingOrMalformedFile() throws Exception {
		Parser parser = new Parser(folder.getRoot().toURI().toURL());
		assertFalse(parser.parse(new File(folder.getRoot(), "missing.xml").toURI().toString()));
		assertFalse(parser.parse(write("bad.xml", "<model><node name='Shop'></model>")));
		// A failed parse leaves no tree behind.
		assertNull(parser.getTree());
	}

	@Test
	public void visibleOrderFollowsExpansion() throws Exception {
		TreeNode root = parse().getRootNode();
		TreeNode shop = root.getFirstChild();
		TreeNode orders = shop.getFirstChild();
		TreeNode order = orders.getFirstChild();
		TreeNode customers = orders.getSibling();
		// Only expanded nodes put their children in the visible order, so a collapsed Shop is last
		// and, once Shop is open, a collapsed Orders skips straight to Customers.
		assertSame(shop, root.nextNode());
		assertNull(shop.nextNode());

		shop.setExpanded(true);
		assertSame(customers, orders.nextNode());
		assertSame(orders, customers.prevNode());

		orders.setExpanded(true);
		assertSame(order, orders.nextNode());
		assertSame(customers, order.nextNode());
		assertSame(order, customers.prevNode());
		assertSame(orders, order.prevNode());
	}
}
