package com.solvalio.bb.b.e.paragraph;

import org.apache.poi.ooxml.util.POIXMLUnits;
import org.apache.poi.util.Units;

import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.measure.TwipsMeasure;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTabStop;

/**
 * A tab stop as represented in the ECMA spec by CTTabStop and STTabJc, STTabTlc.
 *
 *
 */
public class LayerItem {
	/**
	 * LayerList's tab iterator skips items with Clear alignment.
	 */
	public enum TabAlignment {Left,Right,Center,Decimal,Bar,Clear}

	public enum TabLeader {Dot, Heavy,Hyphen,MiddleDot,None,Underscore}

	private Measure position;
	private TabAlignment alignment;
	private TabLeader leader;

	/**
	 * Constructs an instance of LayerItem with the indicated Measure instance
	 * @param position
	 */
	public LayerItem(Measure position) {
		super();
		if (position == null) throw new IllegalArgumentException("TabStop pos can not be null");

		this.position = position;
		alignment = TabAlignment.Left;
		leader = TabLeader.None;
	}

	/**
	 * Constructs an instance of LayerItem that will provide appropriate
	 * values for getPosition and getAlignment,etc
	 * @param position position in twips
	 * @param alignment
	 * @param leader
	 */
	public LayerItem(int position, TabAlignment alignment, TabLeader leader) {
		// alignment and leader are stored as given, including null.
		this(new TwipsMeasure(position));
		this.alignment = alignment;
		this.leader = leader;
	}

	/**
	 * Constructs a left-aligned LayerItem without leader at the given position.
	 * @param points position in points
	 */
	public LayerItem(float points) {
		// Points are converted to twips at 20 per point, e.g. 36 points gives 720 twips.
		this(new TwipsMeasure(20 * points));
	}

	public LayerItem(CTTabStop anTabStop) {

		if (anTabStop == null) {
			throw new IllegalArgumentException("CTTabStop param can not be null");
		}

		// pos and val must be set; they are read without an isSet check.
		position = new TwipsMeasure((int) (POIXMLUnits.parseLength(anTabStop.xgetPos()) / Units.EMU_PER_DXA));
		if (anTabStop.isSetLeader()) {
			int leader = anTabStop.getLeader().intValue();


			// Maps the schema's integer enum value; unlisted values, like an unset leader, give
			// None.
			switch (leader) {
				case 2:
					this.leader = TabLeader.Dot;
					break;
				case 5:
					this.leader = TabLeader.Heavy;
					break;
				case 3:
					this.leader = TabLeader.Hyphen;
					break;
				case 6:
					this.leader = TabLeader.MiddleDot;
					break;
				case 4:
					this.leader = TabLeader.Underscore;
					break;
				default:
					this.leader = TabLeader.None;
			}
		} else {
			this.leader = TabLeader.None;
		}

		// Unlisted alignment values default to Left.
		switch (anTabStop.getVal().intValue()) {
			case 6:
				alignment = TabAlignment.Bar;
				break;
			case 3:
				alignment = TabAlignment.Center;
				break;
			case 1:
				alignment = TabAlignment.Clear;
				break;
			case 5:
				alignment = TabAlignment.Decimal;
				break;
			case 4:
			case 9:
				alignment = TabAlignment.Right;
				break;
			default:
				alignment = TabAlignment.Left;
		}
	}

	public Measure getPosition() {
		return position;
	}

	public TabAlignment getAlignment() {
		return alignment;
	}

	public TabLeader getLeader() {
		return leader;
	}
}
