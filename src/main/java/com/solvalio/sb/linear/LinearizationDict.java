/*
 * Builds the linearization parameter dictionary and writes it as an indirect object of a fixed
 * size. The constructor fills L, H, E and T with the widest long values, then writes the object
 * into a scratch buffer to fix its length. The setters later swap in the real values. writeTo pads
 * the shorter final text with spaces, so the object keeps the length that getLength reported
 * before those values were known.
 */
package com.solvalio.sb.linear;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class LinearizationDict implements Section2 {
    
    /**
     * Byte length reserved for the object plus its trailing newline. It is measured once from the
     * placeholder text, and the setters never update it.
     */
    private long fileLength;
    int objNumber;

    private PdfDictionary dict = new PdfDictionary();
    
    public LinearizationDict(int objNumber, int offset, int firstPageNum, int pageCount)  throws IOException, PDFException {
        this.objNumber = objNumber;
        dict.putEntry("Linearized", new PdfNumber2(1));
        // Long.MAX_VALUE has the most digits any non-negative long can have, so a real value
        // written later takes no more room.
        dict.putEntry("L", new PdfInteger(Long.MAX_VALUE));
        // Long.MIN_VALUE, with its minus sign, is one character wider than Long.MAX_VALUE, so the
        // second hint entry gets a wider reservation.
        dict.putEntry("H", new HintArray(Long.MAX_VALUE, Long.MIN_VALUE));
        dict.putEntry("O", new PdfNumber2(firstPageNum));
        dict.putEntry("E", new PdfInteger(Long.MAX_VALUE));
        dict.putEntry("N", new PdfNumber2(pageCount));
        dict.putEntry("T", new PdfInteger(Long.MAX_VALUE));
        // Must run after every entry is present, because the measured length is the size later
        // writes are padded to.
        computeLength();
    }

    /**
     * Each setter replaces one placeholder entry. It must run before writeTo for the real value to
     * be written, and it leaves getLength unchanged.
     */
    public void setFileLength(long length) {
        dict.putEntry("L", new PdfInteger(length));
    }

    public void setHintRange(long start, long end) {
        dict.putEntry("H", new HintArray(start, end));
    }

    public void setFirstPageEnd(long end) {
        dict.putEntry("E", new PdfInteger(end));
    }

    public void setFirstXrefOffset(long offset) {
        dict.putEntry("T", new PdfInteger(offset));
    }
    
    private void computeLength() throws IOException, PDFException {
        ContentWriter content = new ContentWriter(new ByteArrayOutputStream());
        writeObject(content);
        content.writeString("\n");
        fileLength = content.getPosition();
    }

    private void writeObject(ContentWriter s) throws IOException, PDFException {

        s.writeString(objNumber + " " + 0 + " obj\n");

        dict.writeEncrypted(s, null, -1, -1);

        s.writeString("\nendobj");
    }

    @Override
    public void writeTo(ContentWriter content) throws IOException, PDFException {
        long start = content.getPosition();
        writeObject(content);
        long length = content.getPosition() - start;
        
        content.writeString("\n");
        
        // pad with spaces up to the length reserved with the placeholder values
        while(++length < fileLength) {
            content.write(' ');
        }
    }

    @Override
    public long getLength() {
        return fileLength;
    }

    public int getObjNumber() {
        return objNumber;
    }

    /**
     * Number of the first object of the first-page section, which is this dictionary's own number
     * (the head objects are numbered right after it).
     */
    public int getFirstObjectNumber() {
        return objNumber;
    }
    
    private static class HintArray extends PdfArray {
        
        public HintArray(long start, long end) {
            add(new PdfInteger(start));
            add(new PdfInteger(end));
        }

        @Override
        public void writeEncrypted(ContentWriter writer, StandardSecurityHandler securityHandler, int a, int b) throws IOException, PDFException {
            writer.write('[');
            writer.write(' ');
            for (int i = 0; i < size(); i++) {
                PdfObject element = get(i);
                if (i > 0) {
                    // Puts a newline before the elements at index 15, 31 and so on. With the two
                    // hint entries the output is always "[ start end]".
                    if ((i+1) % 16 == 0) {
                        writer.write('\n');
                    } else {
                        writer.write(' ');
                    }
                }
                element.writeEncrypted(writer, securityHandler, a, b);
            }
                
            writer.write(']');
        }
    }

}
