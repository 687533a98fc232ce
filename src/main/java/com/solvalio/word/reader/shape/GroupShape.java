/*
 * Builds a tree of floating shapes from an OfficeArt group container. The group's own shape
 * container describes the group, and each following group or shape container becomes a child, with
 * nested groups built recursively. The group's bounds come from its group record, converted to
 * points, and its rotation is always zero. Renderers and the paragraph source reach the children
 * through this object, which passes them down the tree.
 */
package com.solvalio.word.reader.shape;

import com.solvalio.bb.word.ParagraphSource;
import com.solvalio.bb.word.WordDocument2;
import com.solvalio.office.OfficeException;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.EscherSpRecord;
import org.apache.poi.ddf.EscherSpgrRecord;
import com.solvalio.shapes.FigureSource;
import com.solvalio.shapes.GroupDrawable;
import com.solvalio.shapes.GroupSource;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupShape extends FloatingShape implements ShapeGroup, GroupSource {

	protected List<FloatingShape> children = new ArrayList<FloatingShape>();
	protected Rectangle2D.Float groupBounds;
	private float rotation;

	public GroupShape(ShapeGroupContainer escherGroupChild, WordDocument2 document) throws OfficeException {
		// The first child of a group container is the group's own shape container, which describes
		// the group itself.
		super(new ShapeContainer((EscherContainerRecord) escherGroupChild.getChild(0)), document);

		// The iterator starts at that same first record, which is read again here for the group
		// record and bounds, so the loop below only sees the members.
		Iterator<EscherRecord> components = escherGroupChild.getChildIterator();
		if (!components.hasNext()) {
			throw new OfficeException();
		}

		EscherRecord ecr = components.next();
		if (ShapeContainer.isShapeContainer(ecr)) {
			GroupInfo gi = new GroupInfo(new ShapeContainer((EscherContainerRecord) ecr));
			groupBounds = gi.getBounds();
			this.rotation = gi.getRotation();
		} else {
			throw new OfficeException();
		}

		// i numbers the plain shapes only, in order; nested groups do not take a number.
		int i = 0;
		while (components.hasNext()) {
			ecr = components.next();

			if (ShapeGroupContainer.isGroupContainer(ecr)) {
				children.add(new GroupShape(new ShapeGroupContainer((EscherContainerRecord) ecr), document));
			} else if (ShapeContainer.isShapeContainer(ecr)) {
				children.add(new FloatingShape(new ShapeContainer((EscherContainerRecord) ecr), document, i++));
			}
		}
	}

	@Override
	public List<? extends ShapeProperties> getChildShapes() {
		return children;
	}

	@Override
	public boolean isFlippedVertical() {
		return flipVertical;
	}

	@Override
	public boolean isFlippedHorizontal() {
		return flipHorizontal;
	}

	@Override
	public Rectangle2D getLayoutBounds() {
		return this.groupBounds;
	}

	@Override
	public List<? extends FigureSource> getChildren() {
		List<FigureSource> shapes = new ArrayList<FigureSource>();
		// A new renderer is made for each child on every call.
		for (FloatingShape fs : children) {
			shapes.add(fs.createRenderer());
		}
		return shapes;
	}

	@Override
	public FigureSource createRenderer() {
		return new GroupDrawable(this);
	}

	@Override
	public void setParagraphSource(ParagraphSource ps) {
		// Children are set first, so nested groups pass the source all the way down, and then this
		// group itself.
		for (FloatingShape fs : children) {
			fs.setParagraphSource(ps);
		}
		super.setParagraphSource(ps);
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	private static class GroupInfo {

		private EscherSpgrRecord groupRecord;

		public GroupInfo(ShapeContainer escherGroupIterator) throws OfficeException {
			// The group's shape container must start with the group record followed by the shape
			// record; any other layout is rejected with an exception.
			Iterator<EscherRecord> groupRecords = escherGroupIterator.getChildIterator();
			if (!groupRecords.hasNext()) {
				throw new OfficeException();
			}

			EscherRecord child = groupRecords.next();

			if (child instanceof EscherSpgrRecord) {
				this.groupRecord = (EscherSpgrRecord) child;
			} else {
				throw new OfficeException();
			}

			if (!groupRecords.hasNext()) {
				throw new OfficeException();
			}

			child = groupRecords.next();
			if (!(child instanceof EscherSpRecord)) {
				throw new OfficeException();
			}
		}

		public float getRotation() {
			return 0;
		}

		// Group coordinates are stored in twips; convert them to points
		public Rectangle2D.Float getBounds() {
			// For example, X1 of 1440 and X2 of 4320 give x = 72 and width = 216 - 72 = 144.
			float x = groupRecord.getRectX1() / 20F;
			float width = groupRecord.getRectX2() / 20F - x;

			float y = groupRecord.getRectY1() / 20F;
			float height = groupRecord.getRectY2() / 20F - y;

			return new Rectangle2D.Float(x, y, width, height);
		}

	}

}
