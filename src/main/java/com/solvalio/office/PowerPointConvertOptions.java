package com.solvalio.office;

/**
 * Options of a PowerPoint (PPTX) conversion; the font settings are those of every Office
 * conversion.
 */
public class PowerPointConvertOptions extends OfficeConvertOptions {

}
