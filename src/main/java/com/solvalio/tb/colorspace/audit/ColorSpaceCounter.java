/*
 * Counts color space usage events by java.awt color space type code as they reach handle(). Each
 * ColorSpaceUsage increments at most one of the RGB, CMYK or gray counters. A CMYK usage whose
 * object is editable also increments cmykFlaggedCount, which getOtherColorSpaceCount returns.
 */
package com.solvalio.tb.colorspace.audit;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.colorspace.audit.issue.ColorSpaceUsage;
import com.solvalio.util.LicenseValidator;

public class ColorSpaceCounter implements ColorSpaceCounts, Notifiable{
   
    
    private int rgbCount = 0;
    private int cmykCount = 0;
    private int cmykFlaggedCount = 0;
    private int grayCount = 0;


	@Override
	public int getCmykCount() {
		return rgbCount;
	}


	@Override
	public int getRgbCount() {
		return cmykCount;
	}


	@Override
	public void handle(Event2 event) throws PDFException, ConformanceException {
		
		// Any other event is passed to LicenseValidator.rethrowIfDev and then ignored if that call
		// returns.
		if (!(event instanceof ColorSpaceUsage)) {
			LicenseValidator.rethrowIfDev( new RuntimeException("mismatched event encountered"));
			return;
		}
		
		ColorSpaceUsage usage = (ColorSpaceUsage)event;
		
		// 5, 9 and 6 are the java.awt.color.ColorSpace types RGB, CMYK and GRAY
		if (usage.getObject().getColorSpace().componentCount() == 5) {
			rgbCount++;
		} else if (usage.getObject().getColorSpace().componentCount() == 9) {
			cmykCount++;
			// For example an editable CMYK usage raises both cmykCount and cmykFlaggedCount by
			// one.
			if (usage.getObject().getObject().isEditable()){
				cmykFlaggedCount++;
			}
		} else if (usage.getObject().getColorSpace().componentCount() == 6) {
			grayCount++;
		} else {
			// A type outside these three increments no counter.
			LicenseValidator.rethrowIfDev( new RuntimeException("Device CS should be CMYK or RGB"));
		}
		
	}


	@Override
	public Class<? extends Event2> getHandledEventType() {
		return ColorSpaceUsage.class;
	}


	@Override
	public int getGrayCount() {
		return grayCount;
	}


	@Override
	public int getOtherColorSpaceCount() {
		return cmykFlaggedCount;
	}

}
