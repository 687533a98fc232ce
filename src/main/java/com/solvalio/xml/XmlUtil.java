package com.solvalio.xml;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Helpers for XML beans whose content is not typed, such as markup-compatibility
 * (mc:AlternateContent) blocks.
 */
public final class XmlUtil {
	private XmlUtil() {
	}

	/**
	 * The first element below parent with the given local name, whatever its namespace: the
	 * direct children are tried first, then their descendants. Null when there is none.
	 */
	public static XmlObject findChild(XmlObject parent, String localName) {
		if (parent == null)
			return null;
		XmlCursor cursor = parent.newCursor();
		try {
			if (!cursor.toFirstChild())
				return null;
			do {
				if (localName.equals(cursor.getName().getLocalPart()))
					return cursor.getObject();
			} while (cursor.toNextSibling());

			// The first loop leaves the cursor on the last child, so it goes back up and onto the
			// first child to walk the children again.
			cursor.toParent();
			cursor.toFirstChild();
			do {
				// Each child's subtree is searched fully before the next sibling.
				XmlObject found = findChild(cursor.getObject(), localName);
				if (found != null)
					return found;
			} while (cursor.toNextSibling());
		} finally {
			cursor.close();
		}
		return null;
	}
}
