/*
 * Wraps one Image for transfer and offers only DataFlavor.imageFlavor; getTransferData returns the
 * stored image for that flavor and throws UnsupportedFlavorException for any other.
 */
package com.solvalio.edit;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * 
 * I provide an DataTransferable that can transfer Images
 *
 */
public class ImageTransferable implements Transferable {

	private Image image;
	/**
	 * A single shared array, returned as it is by getTransferDataFlavors.
	 */
	private static DataFlavor[] FLAVORS = new DataFlavor[] {DataFlavor.imageFlavor};
	
	public ImageTransferable(Image image) {
		this.image = image;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// Flavors are compared by identity, so an equal but separate DataFlavor object is
		// rejected.
		if (flavor == DataFlavor.imageFlavor) {
			return image;
		}
		throw new UnsupportedFlavorException(flavor);
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return FLAVORS;
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		if (flavor == DataFlavor.imageFlavor) {
			return true;
		}
		return false;
	}

}
