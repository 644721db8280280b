/*
 * Shows a tree of TreeNode objects in an AWT panel. The panel draws into an off-screen image and
 * has its own scroll bars, mouse and keyboard navigation, and opens the selected node's references
 * through the applet context. doLayout measures every node, sets the scroll ranges and sizes the
 * buffer. paint then walks the tree with drawNodeWithChildren, which also moves each drawn node's
 * bounds to its position on screen. Hit testing, repaintNode and the arrow-key scrolling all read
 * those bounds, so they depend on a paint having run since the last layout. horizPosPixels and
 * vertPosPixels hold the scroll state shared by the scroll bars, the key handler and painting.
 * setApplet must be called before any selection, because opening references goes through myApplet.
 */
package com.cyrenia.navigation.component.tree;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

public class Tree extends Panel implements MouseListener,
MouseMotionListener,
KeyListener,
AdjustmentListener,
FocusListener
{
	private static final int HORIZONTAL_SB_HEIGHT = 16;
	private static final int VERTICAL_SB_WIDTH    = 16;

	/**
	 * When true, mouseClicked never treats a click as a double click and counts every click as a
	 * single one.
	 */
	private static final boolean IS_MAC = System.getProperty("os.name").startsWith("Mac");

	protected Applet   myApplet;
	private   TreeNode rootNode;
	/**
	 * Picks the highlight colour of the selected row in drawNode: dark blue when focused, grey
	 * when not.
	 */
	private   boolean  focused = false;
	private   boolean  isLayoutComplete;
	private   boolean  showRootHandles = true;
	protected TreeNode selectedNode;
	/**
	 * Stays true until a selection or the first focus gain has opened the selected node's
	 * references.
	 */
	private   boolean  firstTime = true;
	private   Image    expandedImage;
	private   Image    collapsedImage;
	private   int      labelOffset;
	private   int      imageOffset;
	private   int      indent;
	private   int      cellHeight;
	private   int      fontBaseOffset;
	private   int      horizPosPixels;
	/**
	 * Stored in pixels but always set from a row count times cellHeight, because the vertical
	 * scroll bar counts rows.
	 */
	private   int      vertPosPixels;
	private   Dimension rootHandleDim;
	private   Dimension iconDim;
	private   Dimension imageDim  = new Dimension();
	private   Dimension insets;
	private   Image      imgDoubleBuffer = null;
	/**
	 * The panel area left for the tree once scroll bars are reserved. It also sets the
	 * double-buffer size and the region where mouse hits count.
	 */
	private   Rectangle  displayedRect   = new Rectangle();
	private   Scrollbar  sb_Horizontal;
	private   Scrollbar  sb_Vertical;
	private   Button     scrollCorner;
	private   boolean    isRootVisible;
	/**
	 * True when a scroll bar's value can reach its maximum. doLayout then takes the visible amount
	 * off the maximum itself.
	 */
	private   boolean    isNSScrollers;

	/**
	 * The handle images are resolved against url. If that fails, the stack trace is printed and
	 * the image stays null, and drawRootHandle then skips the handle.
	 */
	public Tree(URL url) {
		setLayout(null);
		setBackground(Color.lightGray);
		rootNode = new TreeNode(null, null, TreeNode.ROOT, null);
		try {
			expandedImage  = Toolkit.getDefaultToolkit().getImage(new URL(url, "model-tree/expanded.gif"));
			collapsedImage = Toolkit.getDefaultToolkit().getImage(new URL(url, "model-tree/collapsed.gif"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		labelOffset      = 6;
		imageOffset      = 3;
		sb_Horizontal      = new Scrollbar(Scrollbar.HORIZONTAL);
		sb_Vertical        = new Scrollbar(Scrollbar.VERTICAL);
		scrollCorner       = new Button();
		insets             = new Dimension(5, 5);
		rootHandleDim      = new Dimension(9, 9);
		// Each tree level is indented 16 pixels: 7 plus the 9-pixel handle.
		indent             = 7 + rootHandleDim.width;
		iconDim            = new Dimension(16, 16);
		fontBaseOffset     = iconDim.height; /* this value will be re-set later */
		setFont(new Font(getFontName(), Font.PLAIN, getFontSize()));
		FontMetrics fmc = getFontMetrics(getFont());
		int fontCellHeight = fmc.getLeading() + fmc.getAscent() + fmc.getDescent();
		// setCellHeight raises the row height to at least 17. A 14-pixel font with descent 3 then
		// gets baseline (17+14)/2-3 = 12, which centres the text in the taller row.
		setCellHeight(fontCellHeight);
		if ( fontCellHeight < cellHeight ) {
			fontBaseOffset = (cellHeight + fontCellHeight)/2 - fmc.getDescent();
		}
		else {
			fontBaseOffset = cellHeight - fmc.getDescent();
		}

		// Try to determine scroll bar style
		// We need the information to properly adjust scroll values
		Scrollbar temp = new Scrollbar();
		// Value 0, visible 3, range 0 to 10. Setting the value to 10 tests whether the peer clamps
		// it to 7 (maximum minus visible) or keeps 10.
		temp.setValues(0, 3, 0, 10);
		temp.setValue(10);
		isNSScrollers = (temp.getValue() == 10);

		sb_Horizontal.setUnitIncrement(VERTICAL_SB_WIDTH);
		// Paging moves at least 128 pixels sideways.
		if (sb_Horizontal.getBlockIncrement() < 128) sb_Horizontal.setBlockIncrement(128);
		sb_Horizontal.setBackground(Color.lightGray);
		add(sb_Horizontal);
		sb_Vertical.setBackground(Color.lightGray);
		add(sb_Vertical);
		scrollCorner.setEnabled(false);
		add(scrollCorner);

		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		addFocusListener(this);
		sb_Horizontal.addAdjustmentListener(this);
		sb_Vertical.addAdjustmentListener(this);
	}

	public void setApplet(Applet applet) {
		myApplet = applet;
	}

	public TreeNode getRootNode() {
		return rootNode;
	}

	/**
	 * Selects the first node after the root in traversal order. An empty tree leaves the selection
	 * unchanged.
	 */
	public void setSelectionToTop() {
		TreeNode node = rootNode.nextNode();
		if (node != null) setSelectedNode(node, true);
	}

	/**
	 * The root is refused unless isRootVisible. With mustRepaint false, only the old and new rows
	 * are repainted, using the bounds from the last paint. requestFocus comes after firstTime is
	 * cleared, so focusGained does not open the references a second time.
	 */
	public void setSelectedNode(TreeNode node, boolean mustRepaint) {
		if (node == null) return;
		if (node == rootNode && !isRootVisible) return;
		TreeNode oldSelection = selectedNode;
		if (selectedNode != null) selectedNode.setSelected(false);
		selectedNode = node;
		selectedNode.setSelected(true);
		openReferences(node);
		firstTime = false;
		if (mustRepaint) repaint();
		else {
			if (oldSelection != null) repaintNode(oldSelection);
			repaintNode(selectedNode);
		}
		requestFocus();
	}

	/**
	 * Bounds are first brought up to date if layout is stale. The tree is drawn through a
	 * translated context so node bounds stay in content coordinates. A fresh context then draws
	 * the border unscrolled over the visible frame.
	 */
	public void paint(Graphics g)   {
		if (!isLayoutComplete) doLayout();
		if (imgDoubleBuffer == null) return;
		Graphics osg = imgDoubleBuffer.getGraphics();
		osg.setFont(getFont());
		osg.setColor(getBackground());
		osg.fillRect(0, 0, getBounds().width, getBounds().height);
		osg.setColor(getForeground());
		osg.translate(-horizPosPixels, -vertPosPixels);
		drawNodeWithChildren(osg, rootNode, insets.width, insets.height);
		osg.dispose();
		osg = imgDoubleBuffer.getGraphics();
		paintBorder(osg);
		osg.dispose();
		g.drawImage(imgDoubleBuffer, 0, 0, this);
	}

	public void update(Graphics g) {
		if (!isLayoutComplete) doLayout();
		paint(g);
	}

	/**
	 * Rows are counted by the total expanded height over cellHeight. The root adds a row there
	 * even though it is never drawn, hence the decrement. The horizontal bar is reserved first,
	 * and the vertical test then uses the reduced height. Example: a 200x300 panel, rows of 17,
	 * widest node 250 and 20 rows. The height drops to 284, visibleRows is 16, and the width drops
	 * to 184.
	 */
	public synchronized void doLayout() {

		isLayoutComplete = false;
		displayedRect.setBounds(0, 0, getBounds().width, getBounds().height);
		if (displayedRect.width < 1 || displayedRect.height < 1) return;
		try {

			layoutNodeRecursively(rootNode);
			int maxWidth = getMaxWidth(rootNode, 0, true);
			// Rows needed to show every expanded node, root included.
			int j = getMaxHeight(rootNode, 0, true) / cellHeight;
			if (!isRootVisible) j--;
			if (j < 1) {
				System.err.println("max height " + getMaxHeight(rootNode, 0, true));
				System.err.println("cell height " + cellHeight);
				System.err.println("j == " + j);
				return;
			}

			if (maxWidth + 1 > displayedRect.width)
				displayedRect.height -= HORIZONTAL_SB_HEIGHT;

			int visibleRows = displayedRect.height / cellHeight;
			if (j > visibleRows)
				displayedRect.width -= VERTICAL_SB_WIDTH;

			reshapeScrollbars(sb_Horizontal, 0,
                              displayedRect.height,
                              displayedRect.width,
                              HORIZONTAL_SB_HEIGHT);
			sb_Horizontal.setValues(horizPosPixels,
                                    displayedRect.width,
                                    0,
                                    maxWidth - (isNSScrollers ? displayedRect.width : 0));

			reshapeScrollbars(sb_Vertical, displayedRect.width, 0,
                              VERTICAL_SB_WIDTH,
                              displayedRect.height);
			// The vertical bar works in rows, so the pixel offset is divided down.
			sb_Vertical.setValues(vertPosPixels / cellHeight,
                                  visibleRows,
                                  0,
                                  j - (isNSScrollers ? visibleRows : 0));

			reshapeScrollbars(scrollCorner,
                              displayedRect.width,
                              displayedRect.height,
                              VERTICAL_SB_WIDTH,
                              HORIZONTAL_SB_HEIGHT);

			// A panel narrower or shorter than a scroll bar would give negative sizes here.
			if (displayedRect.height < 0) displayedRect.height = 0;
			if (displayedRect.width  < 0) displayedRect.width  = 0;
			// The buffer is rebuilt only when the visible size changes.
			if (imgDoubleBuffer != null && (imageDim.width != displayedRect.width || imageDim.height != displayedRect.height)) {
				imgDoubleBuffer.flush();
				imgDoubleBuffer = null;
			}
			if (imgDoubleBuffer == null) {
				imgDoubleBuffer = createImage(displayedRect.width, displayedRect.height);
				imageDim.width  = displayedRect.width;
				imageDim.height = displayedRect.height;
			}
			// Set only after a full pass succeeds. Every early return leaves it false, so paint
			// and update retry the layout.
			isLayoutComplete = true;

		} catch (Exception extraEx) {
			extraEx.printStackTrace();
			imgDoubleBuffer = null;
		}
	}

	/**
	 * The bounds come from the last paint, in content coordinates, so subtracting the scroll
	 * offsets gives panel coordinates.
	 */
	public void repaintNode(TreeNode node) {
		if (node == null) return;
		Rectangle r = node.getBounds();
		// Both scroll offsets are applied to the node's bounds.
		repaint(r.x - horizPosPixels, r.y - vertPosPixels, r.width, r.height);
	}

	public void repaint() {
		super.repaint();
	}

	/**
	 * Expands ancestors first, from the top down. The walk stops at the first node that is already
	 * expanded, so nodes above it are not checked.
	 */
	public void expandRecursively(TreeNode node) {
		if (node == null || node.isExpanded()) return;
		expandRecursively(node.getParent());
		expandNode(node);
	}

	public void expandNode(TreeNode node) {
		if (node == null || node.isExpanded()) return;
		toggleNodeExpansion(node);
	}

	public void collapseNode(TreeNode node) {
		if (node == null || !node.isExpanded()) return;
		toggleNodeExpansion(node);
	}

	/**
	 * Only the expanded flag and the layout change here. Callers that need a redraw call repaint
	 * or setSelectedNode afterwards. On expand the top row stays where it is.
	 */
	public void toggleNodeExpansion(TreeNode node) {
		boolean expanded = node.isExpanded();
		node.setExpanded(!expanded);
		if (expanded) {
			// On collapse the tree gets shorter, so the top row is pulled back to keep the view
			// filled. With lastRow 19, visibleRows 10 and topRow 15, topRow becomes 9.
			int lastRow = getMaxHeight(rootNode, 0, true) / cellHeight - 1;
			int visibleRows = displayedRect.height / cellHeight;
			int topRow = vertPosPixels/cellHeight;
			if (topRow + visibleRows > lastRow) {
				topRow = Math.max(lastRow - visibleRows, 0);
			}
			vertPosPixels = topRow * cellHeight;
		}
		doLayout();
	}

	/**
	 * mloc is the click's x in content coordinates. A node with children toggles when the click
	 * lands in the 11 pixels right of its left edge, or on a non-Mac double click anywhere right
	 * of that edge. Otherwise a single click right of the zone selects the node. Example: a node
	 * at x 21 toggles on a click at 25 and is selected on a click at 40.
	 */
	public void mouseClicked(MouseEvent e) {
		if (!displayedRect.contains(e.getPoint().x, e.getPoint().y)) return;
		requestFocus();
		int   clicks  = e.getClickCount();
		int   mloc    = e.getPoint().x + horizPosPixels;
		int   xLoc    = 11;
		TreeNode cn = nodeAtLocation(e.getPoint().x, e.getPoint().y);
		if (cn != null) {
			boolean dbl = !IS_MAC && (clicks%2 == 0);
			if (IS_MAC) clicks = 1;
			if (   cn.getFirstChild() != null
				   && mloc > cn.getBounds().x
				   && (mloc < cn.getBounds().x + xLoc || dbl)) {
				toggleNodeExpansion(cn);
				setSelectedNode(cn, true);
			}
			else if (mloc > cn.getBounds().x + xLoc) {
				if (clicks < 2) setSelectedNode(cn, false);
			}
		}
	}

	public void mousePressed   (MouseEvent e) {}
	public void mouseReleased  (MouseEvent e) {}
	public void mouseEntered   (MouseEvent e) {}
	public void mouseExited    (MouseEvent e) {}
	public void mouseDragged   (MouseEvent e) {}
	/**
	 * Shows the name of the node under the pointer in the applet status bar, or clears it off the
	 * tree.
	 */
	public void mouseMoved     (MouseEvent e) {
		if (myApplet != null) {
      		Point p = e.getPoint();
      		TreeNode cn = nodeAtLocation(p.x, p.y);
			if (cn == null) myApplet.showStatus("");
      		else myApplet.showStatus(cn.getName());
      	}
	}

	/**
	 * The vertical value counts rows and is turned back into pixels. The horizontal value is
	 * already in pixels.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		if (e.getSource() == sb_Horizontal)
			horizPosPixels = sb_Horizontal.getValue();
		else if (e.getSource() == sb_Vertical)
			vertPosPixels = sb_Vertical.getValue() * cellHeight;
		repaint();
	}

	public void keyTyped   (KeyEvent e) {}
	/**
	 * Enter and Right toggle a collapsed parent. Left collapses an expanded node or selects its
	 * parent. Up and Down, or Right on an expanded node, move along the traversal order. When a
	 * move scrolls, the scroll bar and vertPosPixels shift by one row, and the selection is made
	 * with a full repaint.
	 */
	public void keyPressed (KeyEvent e) {

		boolean forward = false;
		TreeNode nSel;
		boolean doScroll;
		if (selectedNode == null) return;
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			if (selectedNode.getFirstChild() == null) return;
			toggleNodeExpansion(selectedNode);
			repaint();
		} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			forward = true;
		} else if (e.getKeyCode() == KeyEvent.VK_UP) {
			nSel = selectedNode.prevNode();
			if (nSel == null) return;
			doScroll = false;
			// The previous node lies above the top visible row.
			if ( (nSel.getBounds().y) < vertPosPixels) {
				sb_Vertical.setValue(sb_Vertical.getValue() - 1);
				vertPosPixels -= cellHeight;
				doScroll = true;
			}
			setSelectedNode(nSel, doScroll);
		} else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
			if (selectedNode.isExpanded()) {
				toggleNodeExpansion(selectedNode);
				repaint();
			}
			else {
				nSel = selectedNode.getParent();
				if (nSel == null) return;
				setSelectedNode(nSel, false);
			}
		} else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
			if (selectedNode.isExpanded()) {
				forward = true;
			} else {
				if (selectedNode.getFirstChild() == null) return;
				toggleNodeExpansion(selectedNode);
				repaint();
			}
		}
		if (forward) {
			nSel = selectedNode.nextNode();
			if (nSel == null) return;
			doScroll = false;
			// With rows of 17, a visible height of 170 and no scroll, a next node at y 160 ends at
			// 177 > 170 and scrolls one row.
			if ( (nSel.getBounds().y) + cellHeight - vertPosPixels > displayedRect.height) {
				vertPosPixels += cellHeight;
				// The maximum grows when the bar is already at its end, so the increment below is
				// not clamped away.
				if (sb_Vertical.getVisibleAmount() + sb_Vertical.getValue() >=
					sb_Vertical.getMaximum()) sb_Vertical.setMaximum(sb_Vertical.getMaximum() + 1);
				sb_Vertical.setValue(sb_Vertical.getValue() + 1);
				doScroll = true;
			}
			setSelectedNode(nSel, doScroll);
		}
	}

	public void keyReleased(KeyEvent e) {}

	public void focusGained(FocusEvent e) {
		focused = true;
		repaintNode(selectedNode);
		// setSelectedNode opens the references and ends the first time, so the first focus after
		// a selection does not open them again.
		if (firstTime) {
			openReferences(selectedNode);
			firstTime = false;
		}
	}

	public void focusLost(FocusEvent e) {
		focused = false;
		repaintNode(selectedNode);
	}

	/**
	 * Each reference uses its own href, or the nearest ancestor's href for the same frame,
	 * resolved against the applet's document base. A malformed URL is retried with its part from
	 * the first '#' removed. The document is shown in the reference's frame. References with no
	 * href anywhere are skipped.
	 */
	private void openReferences(TreeNode node) {
		if (node == null) return;
		for (Enumeration e = node.references(); e.hasMoreElements(); ) {
			Reference ref = (Reference)e.nextElement();
			String    fn = ref.getHref();
			String    trg = ref.getFrame();
			if (fn == null) {
				fn = findInheritedHref(node, trg);
			}
			if (fn == null) continue;
			URL url = null;
			try {
				url = new URL(myApplet.getDocumentBase(), fn);
			} catch (MalformedURLException ex) {
				int octPos = fn.indexOf("#");
				if (octPos != -1) fn = fn.substring(0, octPos);
				try {
					url = new URL(myApplet.getDocumentBase(), fn);
				} catch (MalformedURLException ex2) {
					System.out.println("exception " + ex2.getMessage());
					System.out.println("file name: " + fn);
                } // END: catch
            } // END: catch
            if (url != null) {
            	myApplet.getAppletContext().showDocument(url, trg);
            } // END: IF
		} // END: FOR
	}

	/**
	 * Climbs parents until one has an href for frameName. Returns null at the top.
	 */
	private String findInheritedHref(TreeNode node, String frameName) {
		if (node == null) return null;
		TreeNode parent = node.getParent();
		if (parent == null) return null;
		String ref = parent.getHref(frameName);
		if (ref == null) return findInheritedHref(parent, frameName);
		return ref;
	}

	private void reshapeScrollbars(Component comp, int x, int y, int width, int height) {
		comp.setLocation(x, y);
		comp.setSize(width, height);
	}

	/**
	 * Walks every node in traversal order from the root, comparing y with the bounds from the last
	 * paint. The top edge is excluded and the bottom included. The root never matches, and x only
	 * has to fall inside displayedRect.
	 */
	private TreeNode nodeAtLocation(int x, int y) {
		if (!displayedRect.contains(x, y) ) return null;
		y += vertPosPixels;
		TreeNode currentNode = rootNode;
		for (; currentNode != null; currentNode = currentNode.nextNode()) {
			Rectangle r = currentNode.getBounds();
			if ( (y > r.y) && (y <= r.y + r.height) &&
                 !currentNode.isRoot()) return currentNode;
		}
		return null;
	}

	/**
	 * The widest node width plus indent per depth. With expanded true, it descends only into
	 * expanded nodes. Example: a root of width 16 and a child of width 80 give 96.
	 */
	private int getMaxWidth(TreeNode firstNode, int offs, boolean expanded) {
		int maxWidth = 0;
		int nodeWidth;
		for (TreeNode currentNode = firstNode; currentNode != null; currentNode = currentNode.getSibling()) {
			if ( (currentNode.getBounds().width + offs) > maxWidth )
				maxWidth = currentNode.getBounds().width + offs;
			if (expanded ){
				if (!currentNode.isExpanded()) continue;
			}
			nodeWidth = getMaxWidth(currentNode.getFirstChild(), offs + indent, expanded);
			if (nodeWidth > maxWidth) maxWidth = nodeWidth;
		}
		return maxWidth;
	}

	/**
	 * Adds one cellHeight per node visited, firstNode and its siblings included. With expanded
	 * true, collapsed subtrees add nothing.
	 */
	private int getMaxHeight(TreeNode firstNode, int startingLoc, boolean expanded) {
		int h = startingLoc;
		for (TreeNode currentNode = firstNode; currentNode != null; currentNode = currentNode.getSibling()) {
    		h += cellHeight;
   			if (expanded ){
   				if (!currentNode.isExpanded()) continue;
          	}
			h = getMaxHeight(currentNode.getFirstChild(), h, expanded);
    	}
	    return h;
	}

	/**
	 * The row height is at least the icon height plus one, and at least the handle height.
	 */
	private void setCellHeight(int newCellHeight) {
		if (newCellHeight < iconDim.height + 1)
			cellHeight = iconDim.height + 1;
		else
			cellHeight = newCellHeight;
		if (cellHeight < rootHandleDim.height)
			cellHeight = rootHandleDim.height;
	}

	/**
	 * The x position moves past the handle slot even when no image is drawn, so leaves line up
	 * with parents. With rows of 17, the 9-pixel handle sits (17-9)/2 = 4 pixels down.
	 */
	private int drawRootHandle(Graphics g, TreeNode currentNode, int ulx, int uly) {
		if (showRootHandles) {
			Image handleImage = null;
			try {
				if (currentNode.getFirstChild() != null) {
					if (currentNode.isExpanded())
						handleImage = expandedImage;
					else
						handleImage = collapsedImage;
				}
			} catch (Exception x) { handleImage = null; }
			if (handleImage != null)
				g.drawImage(handleImage, ulx, uly + (cellHeight - rootHandleDim.height)/2, rootHandleDim.width, rootHandleDim.height, this);
			ulx += rootHandleDim.width;
		}
		return ulx;
	}

	/**
	 * Sets only the size, at origin 0,0, and drawNode moves it later. The handle slot counts 16
	 * pixels although only 9 are drawn. The root has no label, so the icon gap is taken back.
	 */
	private void layoutNode(TreeNode currentNode) {

		if(currentNode == null) return;

		FontMetrics fmc = getFontMetrics(getFont());
		int nodeWidth = 0;
		if (showRootHandles) nodeWidth = iconDim.width;
		if (currentNode.getImage() != null) nodeWidth += iconDim.width + labelOffset;
		if (!currentNode.isRoot()) nodeWidth += fmc.stringWidth(currentNode.getName());
		else if (currentNode.getImage() != null) nodeWidth -= labelOffset;
		currentNode.setBounds(new Rectangle(0, 0, nodeWidth, cellHeight));
	}

	private void layoutNodeRecursively(TreeNode firstNode) {
		for (TreeNode currentNode = firstNode; currentNode != null; currentNode = currentNode.getSibling()) {
			layoutNode(currentNode);
			layoutNodeRecursively(currentNode.getFirstChild());
		}
	}

	/**
	 * The row's bounds move to the draw position before anything else, and hit testing relies on
	 * this. With an icon, the label starts 9+3+16+6 = 34 pixels in, against the 38 reserved in
	 * layoutNode. The selection fill therefore runs 4 pixels past the text to the right edge of
	 * the bounds.
	 */
	private void drawNode(Graphics g, TreeNode currentNode, int ulx, int uly) {
		currentNode.moveBounds(ulx, uly);
		ulx = drawRootHandle(g, currentNode, ulx, uly);
		if (currentNode.getImage() != null) {
			ulx += imageOffset;
			g.drawImage(currentNode.getImage(), ulx, uly+1, iconDim.width, iconDim.height, this);
			ulx += iconDim.width;
		}
		if (!currentNode.isRoot()) {
			ulx += labelOffset;
			uly += fontBaseOffset;
			if (currentNode.isSelected()) {
				if (focused) g.setColor(new Color(0, 0, 128));
				else         g.setColor(new Color(96, 96, 96));
				Rectangle b = currentNode.getBounds();
				int dx = b.width+b.x-ulx;
				g.fillRect(ulx, b.y, dx, b.height);
				g.setColor(Color.white);
			}
			else
				g.setColor(getForeground());
			g.setFont(getFont());
			g.drawString(currentNode.getName(), ulx, uly);
		}
	}

	/**
	 * Draws a two-pixel sunken bevel around displayedRect in three darker shades of the
	 * background, with a background-coloured outer line at the right and bottom.
	 */
	private void paintBorder(Graphics g) {
		Rectangle vBds    = displayedRect;
		Color     faceClr = getBackground();
		Color     shadow = faceClr.darker();
		Color     darkShadow = shadow.darker();
		Color     darkestShadow = darkShadow.darker();
		g.setColor(darkShadow);
		g.drawLine(0, 0, vBds.width-1, 0);
		g.drawLine(0, 0, 0,            vBds.height-1);
		g.setColor(darkestShadow);
		g.drawLine(1,              1, vBds.width-2, 1);
		g.drawLine(1,              1, 1,            vBds.height-2);
		g.setColor(shadow);
		g.drawLine(vBds.width-2,   1, vBds.width-2,   vBds.height-2);
		g.drawLine(1, vBds.height-2, vBds.width-2,    vBds.height-2);
		g.setColor(faceClr);
		g.drawLine(vBds.width-1,   1, vBds.width-1,   vBds.height-1);
		g.drawLine(0, vBds.height-1, vBds.width-1,    vBds.height-1);
	}

	/**
	 * Returns the y just below the last drawn row. The root draws nothing, and its children start
	 * at the same position without indent. Nodes under a collapsed parent are neither drawn nor
	 * moved.
	 */
	private int drawNodeWithChildren(Graphics g, TreeNode firstNode, int ulx, int uly) {

		for (TreeNode currentNode = firstNode; currentNode != null; currentNode = currentNode.getSibling()) {
			int x = ulx;
			int y = uly;
			if (!currentNode.isRoot()) {
				// Draw current node's handle, icon and label...
				drawNode(g, currentNode, ulx, uly);
				x += indent;
				y += cellHeight;
			}
			// Is the node expanded?
			if (currentNode.isExpanded())
				// ...yes, draw children.
				uly = drawNodeWithChildren(g, currentNode.getFirstChild(), x, y);
			else
				uly = y;
		}
		return uly;
	}

	/**
	 * Uses 10 points on Windows, unless java.version is exactly "1.1.4". All other cases use 12.
	 */
	private int getFontSize() {
		int         fontSize       = 10;
		boolean     isWindowsOS    = System.getProperty("os.name").startsWith("Windows");
		boolean     oldAwtRuntime  = System.getProperty("java.version").equals("1.1.4");
		if (!isWindowsOS || oldAwtRuntime) fontSize = 12;
		return fontSize;
	}

	private String getFontName() {
		return "Tahoma";
	}
}
