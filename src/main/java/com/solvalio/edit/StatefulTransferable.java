package com.solvalio.edit;

import com.solvalio.graphics.PdfPage;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

/**
 * I provide a generic object to be used as data
 * in a transfer operation represent a collection of objects
 * that was created on-the-fly.  These objects may be stateful.
 * 
 *
 */
public class StatefulTransferable implements Transferable {
	
	/**
	 * The flavor is matched by reference elsewhere in this class, so callers must pass this exact
	 * constant rather than an equal DataFlavor.
	 */
	public static final DataFlavor statefulFlavor = new DataFlavor(ContentFactory.class, "PgoStatefulCopy"); //$NON-NLS-1$
	
	private List <? extends ContentFactory> items;
	private boolean stateful;
	private PdfPage owner;
	private Transferable delegate;
	
	public boolean getStateful() {
		return stateful;
	}

	/**
	 * Creates a new Transferable that wraps the given items.
	 * 
	 * @param items the factories for the copied content.
	 * @param dependent whether the copied content is stateful.
	 * @param content the page that owns the copied content.
	 * @param delegate an optional transferable whose flavors are offered as well.
	 */
	public StatefulTransferable (List<? extends ContentFactory> items, boolean dependent,  PdfPage content, Transferable delegate) {
		this.owner = content;
		this.stateful = dependent;
		this.items = items;
		this.delegate = delegate;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// The delegate's flavors come first and this class's own flavor is appended last, so a
		// consumer that takes the first listed flavor gets the delegate's data.
		if (delegate != null) {
			DataFlavor [] superFlavors = delegate.getTransferDataFlavors();
			DataFlavor [] all = new DataFlavor[flavors.length + superFlavors.length];
			System.arraycopy(superFlavors, 0, all, 0, superFlavors.length);
			System.arraycopy(flavors, 0, all, superFlavors.length, flavors.length);
			return all;
		}
		return flavors;
	}
	
	/**
	 * This array is shared and returned directly when there is no delegate, so a caller that
	 * writes into it changes the flavors for every instance.
	 */
	private static DataFlavor [] flavors = new DataFlavor[] {statefulFlavor};

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// The comparison is by reference, not DataFlavor.equals, so only the shared statefulFlavor
		// constant is recognised here.
		for (DataFlavor f : flavors) {
			if (flavor == f) {
				return true;
			}
		}
		if (delegate != null) {
			return delegate.isDataFlavorSupported(flavor);
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		// The transfer data for this flavor is the transferable itself, so the receiver reads
		// getItems and getOwner from it.
		if (statefulFlavor == flavor) {
			return this;
		}
		if (delegate != null) {
			return delegate.getTransferData(flavor);
		}
		throw new UnsupportedFlavorException(flavor);
	}
	
	/**
	 * Returns a list of ContentFactory objects that represent the objects
	 * contained in the clipboard.
	 */
	public List<? extends ContentFactory> getItems () {
		return items;
	}

	public PdfPage getOwner() {
		return owner;
	}

}
