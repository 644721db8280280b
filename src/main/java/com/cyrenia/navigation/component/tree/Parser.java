/*
 * Builds a navigation tree from an XML file. parse reads the file with external entities and
 * external DTD loading turned off, creates a new Tree from the codebase, marks its root expanded,
 * then walks the document element's children. Each named "node" element becomes a TreeNode child
 * and is walked in turn, and each "link" element with a frame adds a frame/href reference to the
 * enclosing node. Images named by nodes are resolved against the codebase and cached by filename.
 * getTree returns null until a parse succeeds, and a failed parse leaves the previous tree in
 * place.
 */
package com.cyrenia.navigation.component.tree;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Parser {
	
	interface IElements {
		String NODE = "node";
		String REFERENCE = "link";
	}

	interface IAttributes {
		String NAME = "name";
		String TYPE = "type";
		String IMAGE = "image";
		String FRAME = "frame";
		String HREF = "href";
	}
	
	private URL myCodebase = null;
	
	public Parser(URL codebase) {
		myCodebase = codebase;
	}

	private Tree myTree;
	/**
	 * Cache from the raw image attribute string to its Image, kept across parse calls so that
	 * nodes naming the same file share one Image.
	 */
	private Hashtable images = new Hashtable();

	/**
	 * Returns false after printing to stderr on an I/O, configuration or SAX failure, and true
	 * once the tree is built; the filename goes straight to DocumentBuilder.parse as a URI string.
	 */
	public boolean parse(String filename) {

		Document document = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			factory.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);

			DocumentBuilder builder = factory.newDocumentBuilder();

			document = builder.parse(filename);
		} catch (IOException ioe) {
			System.err.println("Can't find file: " + filename);
			return false;
		} catch (ParserConfigurationException pce) {
			System.err.println("Parsing failed: " + filename);
			return false;
		} catch (SAXException se) {
			System.err.println("Parsing failed. " + se);
			return false;
		}

		myTree = new Tree(myCodebase);
		TreeNode root = myTree.getRootNode();
		root.setExpanded(true);
		// The document element itself gets no node; its children hang directly under the root.
		parseNodeRecursively(document.getDocumentElement(), root);
		return true;
	}

	public Tree getTree() {
		return myTree;
	}

	/**
	 * For example, <node name="A" image="a.gif"><link frame="main" href="a.html"/></node> adds
	 * child A with image a.gif under currentNode, and gives A a reference to frame main with href
	 * a.html. Text and whitespace children match neither name and are skipped.
	 */
	private void parseNodeRecursively(Node element, TreeNode currentNode) {
		
		String name;
		String frame;
		String href;
		String type;
		String imageFileName;
		
		NodeList children = element.getChildNodes();

		// go through the children
		for (int i = 0; i < children.getLength(); i++) {
			Node currentChild = children.item(i);

			if (IElements.REFERENCE.equals(currentChild.getNodeName())) {
				frame = null;
				href = null;
				NamedNodeMap refAttributes = currentChild.getAttributes();
				if(refAttributes != null) {
					for (int j = 0; j < refAttributes.getLength(); j++) {
						Node attribute = refAttributes.item(j);
						if (IAttributes.FRAME.equals(attribute.getNodeName())) {
							frame = attribute.getNodeValue();
						} else if (IAttributes.HREF.equals(attribute
								.getNodeName())) {
							href = attribute.getNodeValue();
						}
					}
					// A link without a frame attribute is dropped, while a missing href is passed
					// on as null.
					if (frame != null) {
						currentNode.addReference(frame, href);
					}
				}
			} else if (IElements.NODE.equals(currentChild.getNodeName())) {
				name = null;
				imageFileName = null;
				type = null;
				
				NamedNodeMap nodeAttributes = currentChild.getAttributes();
				
				if(nodeAttributes != null) {
					for (int j = 0; j < nodeAttributes.getLength(); j++) {
						Node attribute = nodeAttributes.item(j);
						if (IAttributes.NAME.equals(attribute.getNodeName())) {
							name = attribute.getNodeValue();
						} else if (IAttributes.IMAGE.equals(attribute
								.getNodeName())) {
							imageFileName = attribute.getNodeValue();
						} else if (IAttributes.TYPE.equals(attribute.getNodeName())) {
							type = attribute.getNodeValue();
						}
					}
					
					// A node without a name is skipped together with its whole subtree.
					if (name != null) {
						// wegpacken
						TreeNode newNode = new TreeNode(currentNode, name,
								type, getImage(imageFileName));
						currentNode.addChild(newNode);

						// recurse
						parseNodeRecursively(currentChild, newNode);
					}
				}
			}
		}
	}

	/**
	 * Returns null for a null filename or a malformed URL. A malformed name is not cached, so it
	 * is retried on every call.
	 */
	private Image getImage(String filename) {

		if(filename == null) {
			return null;
		}
		
		Image image = null;

		if (filename != null) {
			if (images.containsKey(filename)) {
				image = (Image) images.get(filename);
			} else {
				try {
					// Toolkit.getImage may return before the image data has loaded.
					image = Toolkit.getDefaultToolkit().getImage(
							new URL(myCodebase, filename));
				} catch (MalformedURLException mue) {
					// malformed URL - no image
				}
			}

			// add image with name
			if (image != null) {
				images.put(filename, image);
			}
		}
		return image;
	}
}
