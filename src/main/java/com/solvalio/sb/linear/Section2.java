/*
 * Contract for a written part: getLength must equal the bytes writeTo emits.
 */
package com.solvalio.sb.linear;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;

import java.io.IOException;

public interface Section2 {

    long getLength();
    
    void writeTo(ContentWriter content) throws IOException, PDFException;

}
