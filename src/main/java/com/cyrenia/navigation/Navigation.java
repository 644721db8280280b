/*
 * Applet entry point. It parses the model file named by the ModelFile parameter into a Tree and
 * builds a tabbed pane that holds the tree, a DiagramView, or both, depending on the ModelTab and
 * ViewTab parameters. Its public methods forward to the view and do nothing when no view tab was
 * made. setSelection selects a tree node from a key path.
 */
package com.cyrenia.navigation;

import com.cyrenia.navigation.component.TabbedPane;
import com.cyrenia.navigation.component.tree.Parser;
import com.cyrenia.navigation.component.tree.Tree;
import com.cyrenia.navigation.component.tree.TreeNode;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.net.URL;
import java.util.StringTokenizer;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class Navigation extends Applet {
	private Tree tree;
	private DiagramView view;

	public void init() {
		// Any failure in setup is only printed, leaving the applet empty or partly built.
		try {
			System.err.println("java.vendor: " + System.getProperty("java.vendor"));
			System.err.println("document base: " + getDocumentBase());

			setLayout(new BorderLayout());

			String modelFile = getParameter("ModelFile");
			if (modelFile == null) {
				try {
					JSObject win = JSObject.getWindow(this);
					win.eval("parent.alert(\"Model file isn't defined as applet parameter!\")");
				} catch (JSException e) {
					e.printStackTrace();
				}
				return;
			}

			// The parameter is resolved relative to the code base, so it may be relative or
			// absolute.
			modelFile = new URL(getCodeBase(), modelFile).toString();
			System.out.println("Reading source file " + modelFile);
			Parser parser = new Parser(getCodeBase());
			if (!parser.parse(modelFile)) {
				System.err.println("Parsing Error. " + modelFile);
				return;
			}
			tree = parser.getTree();
			tree.setApplet(this);

			String modelTabName = getParameter("ModelTab");
			String viewTabName = getParameter("ViewTab");

			TabbedPane tabs = new TabbedPane();
			add("Center", tabs);

			if (modelTabName != null) {
			  tabs.addComponent(modelTabName, tree);
			}

			if (viewTabName != null) {
			  view = new DiagramView(this);
			  tabs.addComponent(viewTabName, view);
			  try {
			    JSObject win = JSObject.getWindow(this);
			    // Asks the page to start loading an image, which comes back through loadView.
			    win.eval("parent.imageFrame.loadImage()");
			  } catch (JSException e) {
			    e.printStackTrace();
			  }
			}

			// The model tab is preferred as the first tab shown.
			if (modelTabName != null) {
			  tabs.setActiveTab(modelTabName);
			} else if (viewTabName != null) {
			  tabs.setActiveTab(viewTabName);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void loadView(String url, int imgwidth, int imgheight) {
		if (view != null) view.loadView(url, imgwidth, imgheight);
	}

    /**
     * Repaints only the diagram view, if there is one, not the whole applet.
     */
    public void repaint() {
        if (view != null) view.repaint();
    }

    public void moveSpot(int x, int y) {
        if (view != null) view.moveSpot(x, y);
    }

    public void setSpotSize(int scrWidth, int scrHeight) {
        if (view != null) view.setSpotSize(scrWidth, scrHeight);
    }

	public void setSelection(String nodeKey) {
	    // The search starts at the node after the root, or at the root if there is none. A null
	    // key, no match, or a result at the root selects the top of the tree instead.
	    TreeNode node = nodeKey != null ? findNode(tree.getRootNode().nextNode(), nodeKey) : null;
		if (node == null || node.isRoot()) {
            tree.setSelectionToTop();
        } else {
            tree.expandRecursively(node.getParent());
            tree.setSelectedNode(node, true);
        }
	}

    /**
     * The key is a '#'-separated path of type:name steps, for example
     * "Package:My%20Pkg#Class:Foo". Each step looks for a matching child of the current node. A
     * step with no match is skipped and the walk stays put, so the deepest match is returned.
     */
    private TreeNode findNode(TreeNode node, String nodeKey) {
	    TreeNode result = node == null ? tree.getRootNode() : node;
	    if (result != null) {
            StringTokenizer st = new StringTokenizer(nodeKey, "#", false);
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                int index = token.indexOf(":");
                String type = token.substring(0, index);
                String name = token.substring(index + 1);
                name = correctSpaces(name);
                TreeNode next = result.findChild(name, type);
                if (next != null) result = next;
            }
        }
	    return result;
    }

    /**
     * Decodes only "%20" to a space and repeats until none remain, so "a%20b%20c" becomes "a b c".
     * Other escapes stay as they are.
     */
    private String correctSpaces(String name) {
        String space = "%20";
        while (true) {
            int i = name.indexOf(space);
            if (i == -1) return name;
            name = name.substring(0, i) + " " + name.substring(i + space.length(), name.length());
        }
    }

}
