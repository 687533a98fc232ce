/*
 * Per-save state: hands out consecutive object numbers, records its creation time and resolves
 * chains of indirect references.
 */
package com.solvalio.objects;

public class WriteContext {

	private int nextNumber;
	private long createdTime;
    private DocumentDefaults document;

    public WriteContext(int nextNum, DocumentDefaults doc) {
		nextNumber = nextNum;
        document = doc;
		createdTime = System.currentTimeMillis();
	}

	public int allocateNumber ()
	{
		// Returns the current number, then advances it, so a context built with 5 yields 5, 6, 7.
		return nextNumber++;
	}

	public long getCreatedTime ()
	{
		return createdTime;
	}

	// follows indirect references until a direct object (or null) is reached
	public PdfObject resolve (PdfObject obj) {
		// A reference whose target is null ends the chain, and null is returned.
		while (obj != null) {
			if (obj instanceof IndirectReference) {
				obj = ((IndirectReference)obj).getTarget();
			} else {
				return obj;
			}
		}

		return null;
	}

    public DocumentDefaults getDocument() {
        return document;
    }
}
