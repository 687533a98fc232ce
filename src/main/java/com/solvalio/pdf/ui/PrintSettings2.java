/*
 * Holds one print service with optional job choices for media size, orientation, sides,
 * chromaticity, tray and quality, plus a destination flag, and converts them to and from an
 * Attributes2 record. The string constructor parses a saved record and resolves the service by
 * name among the services installed now, failing when none matches; toSettings writes the record
 * back, leaving out any string choice that is null. The choices are kept as plain strings and are
 * not checked against the service.
 */
package com.solvalio.pdf.ui;

import com.solvalio.xml.Attributes2;
import com.solvalio.pdf.io.StringUtil;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class PrintSettings2 {
	public final static String SERVICE_DEFAULTS = "ServiceDefaults"; //$NON-NLS-1$
	
	private final static String serviceNameKey = "ServiceName"; //$NON-NLS-1$
	private final static String mediaSizeNameKey = "MediaSizeName"; //$NON-NLS-1$
	private final static String destinationKey = "Destination"; //$NON-NLS-1$
	private final static String orientationKey = "OrientationRequested"; //$NON-NLS-1$
	private final static String sidesKey = "Sides"; //$NON-NLS-1$
	private final static String chromaticityKey = "Chromaticity"; //$NON-NLS-1$
	private final static String mediaTrayKey = "MediaTray"; //$NON-NLS-1$
	private final static String printQualityKey = "PrintQuality"; //$NON-NLS-1$
	
	private PrintService service; 
	private String mediaSizeName;
	private boolean destination;
	private String orientation;
	private String sides;
	private String chromaticity;
	private String mediaTray;
	private String printQuality;
	
	public PrintSettings2(PrintService ps) {
		this.service = ps;
	}
	
	public PrintSettings2(String data) throws Exception {
		Attributes2 atts = new Attributes2();
		atts.parse(data);
		String servName = atts.get(serviceNameKey);
		// A missing ServiceName entry or a printer that is no longer installed both end in an
		// exception, so parsed settings always carry a service.
		PrintService ps = findService(servName);
		if (ps == null)
			throw new Exception("Could not find print service: " + servName); //$NON-NLS-1$
		service = ps;
				
		mediaSizeName = atts.get(mediaSizeNameKey);
		chromaticity = atts.get(chromaticityKey);
		destination = atts.getBoolean(destinationKey, "true", "false", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		orientation = atts.get(orientationKey);
		sides = atts.get(sidesKey);
		mediaTray = atts.get(mediaTrayKey);
		printQuality = atts.get(printQualityKey);
	}
	
	private PrintService findService(String tarName) {
		if (tarName != null) {
			// Null flavor and attributes ask for every installed print service; the first whose
			// name matches through StringUtil.matches is returned, and null if none does.
			PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
			for (int i = 0 ; i < services.length ; i ++) {
				if (StringUtil.matches(services[i].getName(), tarName))
					return services[i];
			}
		}
		return null;
	}
	
	public Attributes2 toSettings() {
		Attributes2 atts = new Attributes2(SERVICE_DEFAULTS);
		// The service name is always written and the string choices only when set, so reading the
		// record back leaves unset choices null.
		atts.put(serviceNameKey, service.getName());
		if (mediaSizeName != null)
			atts.put(mediaSizeNameKey, mediaSizeName);
		if (chromaticity != null)
			atts.put(chromaticityKey, chromaticity);
		// The destination flag is written even when false, unlike the string choices.
		atts.put(destinationKey, destination);
		if (orientation != null)
			atts.put(orientationKey, orientation);
		if (sides != null)
			atts.put(sidesKey, sides);
		if (mediaTray != null)
			atts.put(mediaTrayKey, mediaTray);
		if (printQuality != null)
			atts.put(printQualityKey, printQuality);
		return atts;
	}

	public String getMediaSizeName() {
		return mediaSizeName;
	}

	public void setMediaSizeName(String mediaSizeName) {
		this.mediaSizeName = mediaSizeName;
	}

	public boolean isDestination() {
		return destination;
	}

	public void setDestination(boolean destination) {
		this.destination = destination;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getSides() {
		return sides;
	}

	public void setSides(String sides) {
		this.sides = sides;
	}

	public String getChromaticity() {
		return chromaticity;
	}

	public void setChromaticity(String chromaticity) {
		this.chromaticity = chromaticity;
	}

	public String getMediaTray() {
		return mediaTray;
	}

	public void setMediaTray(String mediaTray) {
		this.mediaTray = mediaTray;
	}

	public String getServiceName() {
		return service.getName();
	}

	public void setPrintQuality(String printQuality) {
		this.printQuality = printQuality;
	}
	
	public String getPrintQuality() {
		return printQuality;
	}
}
