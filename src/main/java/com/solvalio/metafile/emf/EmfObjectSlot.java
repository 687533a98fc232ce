package com.solvalio.metafile.emf;

/**
 * One slot of the object table of a metafile: the kind of object (1 pen, 2 brush, 3 font, ...)
 * and the object itself.
 */
public class EmfObjectSlot {
	public final int index;
	/**
	 * A cleared slot keeps its index, so its table position can be filled again.
	 */
	public boolean used;
	public int type;
	public Object value;

	public EmfObjectSlot(int index, boolean used) {
		this.index = index;
		this.used = used;
	}

	/**
	 * A set on a used slot overwrites the previous object without clearing it first.
	 */
	public void set(int type, Object value) {
		this.type = type;
		this.value = value;
		this.used = true;
	}

	/** Frees the slot (the object was deleted). */
	public void clear() {
		this.type = 0;
		this.value = null;
		this.used = false;
	}
}
