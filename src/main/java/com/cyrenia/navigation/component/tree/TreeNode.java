/*
 * Represents one node of a navigable tree using first-child and right-sibling links, with parent
 * and left-sibling back links so the visible order can be walked both ways. addChild hands off to
 * addSibling, which appends at the end of the sibling chain. Each node also holds frame-to-href
 * references, expanded and selected flags, and a bounds rectangle. The root is the node with a
 * null name and type ROOT.
 */
package com.cyrenia.navigation.component.tree;

import java.awt.Image;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

public final class TreeNode {

  public static final String ROOT = "ROOT";
  private final String myType;
  private final String myName;
  private final Image myImage;
  /**
   * Created on the first addReference call; references() returns an empty enumeration while it is
   * still null.
   */
  private Vector myReferences;

  private TreeNode myParent = null;
  private TreeNode myLeftSibling = null;
  private TreeNode myRightSibling = null;
  private TreeNode myFirstChild = null;

  /**
   * setBounds copies values into this rectangle rather than keeping the caller's, and moveBounds
   * changes only its position.
   */
  private Rectangle myBounds = new Rectangle();

  private boolean isExpanded = false;
  private boolean isSelected = false;


  public TreeNode(TreeNode parent, String name, String type, Image image) {
    setParent(parent);
    myName = name;
    myType = type;
    myImage = image;
  }

  public String getName() {
    return myName;
  }

  public String getType() {
    return myType;
  }

  public Image getImage() {
    return myImage;
  }

  public void addReference(String frame, String href) {
    if (myReferences == null) {
      myReferences = new Vector();
    }
    myReferences.addElement(new Reference(frame, href));
  }

  public Enumeration references() {
    return (myReferences == null ? new Vector().elements() : myReferences.elements());
  }

  /**
   * The first reference added for the frame wins, so later duplicates are never reached; a null
   * frame or no match gives null.
   */
  public String getHref(String frame) {
    if (frame == null) return null;
    for (Enumeration e = references(); e.hasMoreElements(); ) {
      Reference ref = (Reference)e.nextElement();
      if ( frame.equals(ref.getFrame())) {
        return ref.getHref();
      }
    }
    return null;
  }

  public TreeNode findChild(String name, String type) {
    for (TreeNode child = getFirstChild(); child != null; child = child.getSibling()) {
      if (child.nodeEquals(name, type)) {
        return child;
      }
    }
    return null;
  }

  /**
   * A non-root node needs both arguments non-null and equal to its own, so a null name matches
   * only the root.
   */
  public boolean nodeEquals(String name, String type) {
    if (isRoot()) {
      return name == null && ROOT.equals(type);
    }
    else {
      return name != null && type != null && name.equals(myName) && type.equals(myType);
    }
  }

  public Enumeration children() {
    Vector v = new Vector();
    for (TreeNode child = getFirstChild(); child != null; child = child.getSibling()) {
      v.add(child);
    }
    return v.elements();
  }

  public boolean isRoot() {
    return myName == null && ROOT.equals(myType);
  }

  public void setFirstChild(TreeNode firstChild) {
    myFirstChild = firstChild;
  }

  public TreeNode getFirstChild() {
    return myFirstChild;
  }

  /**
   * Recurses to the last sibling and links the new node after it; the new node takes this node's
   * parent.
   */
  public void addSibling(TreeNode sibling) {
    if (sibling == null) {
      return;
    }
    if (myRightSibling == null) {
      myRightSibling = sibling;
      sibling.myLeftSibling = this;
      sibling.setParent(myParent);
    }
    else {
      myRightSibling.addSibling(sibling);
    }
  }

  public TreeNode getSibling() {
    return myRightSibling;
  }

  protected void setParent(TreeNode parent) {
    myParent = parent;
  }

  public TreeNode getParent() {
    return myParent;
  }

  public void addChild(TreeNode child) {
    if (myFirstChild == null) {
      myFirstChild = child;
    }
    else {
      myFirstChild.addSibling(child);
    }
    // Needed when this was the first child, since addSibling, which would otherwise set the
    // parent, is not called then.
    child.setParent(this);
  }


  // Next visible node in display order: first child if expanded, else the
  // right sibling, else the nearest ancestor's right sibling.
  public TreeNode nextNode() {
    if (isExpanded && myFirstChild != null) {
      return myFirstChild;
    } else if (myRightSibling != null) {
      return myRightSibling;
    } else {
      // Example: if C is A's last child and is collapsed, this returns A's right sibling or the
      // nearest ancestor's; reaching the top without one gives null.
      for (TreeNode upper = myParent; upper != null; upper = upper.getParent()) {
        if (upper.getSibling() != null) {
          return upper.getSibling();
        }
      }
    }
    return null;
  }

  public TreeNode prevNode() {
    if (myLeftSibling != null) {
      // The previous visible node is the deepest visible last descendant of the left sibling.
      return down(myLeftSibling);
    } else {
      return myParent;
    }
  }

  // Returns the last visible descendant of the given node.
  public TreeNode down(TreeNode node) {
    if (!node.isExpanded()) return node;

    TreeNode downNode = node.getFirstChild();
    if (downNode == null) return node;

    // After reaching the last child, the recursion follows nested expanded nodes down; a collapsed
    // or childless node stops it.
    while (downNode.getSibling() != null) {
      downNode = downNode.getSibling();
    }
    return down(downNode);
  }


  public boolean isExpanded() {
    return isExpanded;
  }

  public void setExpanded(boolean expanded) {
    isExpanded = expanded;
  }

  public void setSelected(boolean selected) {
    isSelected = selected;
  }

  public boolean isSelected() {
    return isSelected;
  }

  protected void moveBounds(int x, int y) {
    myBounds.x = x;
    myBounds.y = y;
  }

  protected Rectangle getBounds() {
    // Returns the internal rectangle itself, so a caller's changes alter this node's bounds.
    return myBounds;
  }

  protected void setBounds(Rectangle r) {
    myBounds.setBounds(r.x, r.y, r.width, r.height);
  }

}
