/*
 * Renders one barcode symbol into a form field's box and keeps its settings as XML attributes. The
 * constructor reads a "barcode" element into fields such as numbers, units, text placement, ratio
 * and checksum, and toConfig writes the non-default ones back under the same attribute names. On
 * drawing, createBean builds a barcode4j bean from those fields and caches it once a build
 * succeeds. drawText then scales and places the symbol to fit the given width and height, and
 * restores the Graphics2D colour and transform afterwards. When no bean can be built for the type,
 * a placeholder message is drawn instead.
 */
package com.solvalio.pdf.form.field;

import com.solvalio.pdf.io.StringUtil;
import com.solvalio.xml.Attributes2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.ChecksumMode;
import org.krysalis.barcode4j.DefaultBarcodeClassResolver;
import org.krysalis.barcode4j.HumanReadablePlacement;
import org.krysalis.barcode4j.impl.AbstractBarcodeBean;
import org.krysalis.barcode4j.impl.code128.Code128Bean;
import org.krysalis.barcode4j.impl.code39.Code39Bean;
import org.krysalis.barcode4j.impl.pdf417.PDF417Bean;
import org.krysalis.barcode4j.output.java2d.Java2DCanvasProvider;

public class BarcodeField implements TextPainter
{
        private String type;
        private Integer errorCorrectionLevel;
        /**
         * -1 means no fixed data length. Only a positive value makes drawText size Code 128 and
         * Code 39 symbols from a sample of this many characters, and only positive values are
         * written by toConfig.
         */
        private int dataLength = -1;
        private String textLocation;
        /**
         * Accepted textLocation values, which createBean compares to pick where the human-readable
         * text goes; any other string leaves the bean's own placement.
         */
        public static String TEXT_BELOW = "below";
        public static String TEXT_ABOVE = "above";
        public static String TEXT_BELOW_EMBEDDED = "belowEmbedded";
        public static String TEXT_ABOVE_EMBEDDED = "aboveEmbedded";
        public static String TEXT_NONE = "none";
        /**
         * Unit suffixes recognised by findUnit, stripUnit and toMillimetres; a size with no unit
         * or another unit is left as it is by toMillimetres, so it counts as millimetres.
         */
        public static String UNIT_MM = "mm";
        public static String UNIT_IN = "in";
        public static String UNIT_CM = "cm";
        
        /**
         * Height and its unit as parsed from the moduleHeight attribute; toConfig writes them back
         * joined, so 10.0 and "mm" become "10.0mm".
         */
        private Double moduleHeight;
        private String moduleHeightUnit;
        
        /**
         * Null means no width was given, and createBean then uses 0.25 mm. A parsed 0 is also
         * stored as null.
         */
        private Double moduleWidth;
        private String moduleWidthUnit;
        
        /**
         * Set only as a pair: the constructor reads them only when both attributes exist, and
         * toConfig writes them only when both are non-null and not negative.
         */
        private Integer dataColumnCount;
        private Integer dataRowCount;
        
        private Integer rowColumnRatio;
        
        private static final double DEFAULT_RATIO = 3.0;
        
        /**
         * Wide-to-narrow bar ratio passed to Code 39 beans; it stays 3.0 unless the
         * wideNarrowRatio attribute parses to another value.
         */
        private double wideNarrowRatio = DEFAULT_RATIO;
        
        /**
         * Checksum mode name passed to Code 39 beans; "ignore" is the default and is never written
         * by toConfig.
         */
        private String checksum = "ignore";
        
        private Integer truncate;
        
        /**
         * Bean built lazily by createBean. It stays null until a build succeeds, so a failed build
         * is tried again on the next call.
         */
        private AbstractBarcodeBean bean;
        
        /**
         * Each setting is read only if its attribute is present, so absent attributes keep the
         * field defaults above.
         */
        public BarcodeField(Attributes2 barcode)
        {
                if (barcode.getAttribute("type") != null)
                {
                        type = barcode.getStringAttribute("type");
                }
                
                if (barcode.getAttribute("errorCorrectionLevel") != null)
                {
                        errorCorrectionLevel = barcode.getIntAttribute("errorCorrectionLevel", -1);
                }
                
                if (barcode.getAttribute("dataLength") != null)
                {
                        dataLength = barcode.getIntAttribute("dataLength", -1);
                }
                
                if (barcode.getAttribute("moduleWidth") != null)
                {
                        // A value such as "0.5mm" is split into the number "0.5" and the unit
                        // "mm".
                        moduleWidth = StringUtil.toDouble(stripUnit(barcode.getStringAttribute("moduleWidth")));
                        // A zero width counts as unset, so drawing falls back to the default width
                        // and toConfig omits it.
                        if (moduleWidth == 0.0)
                        {
                                moduleWidth = null;
                        }
                        
                        moduleWidthUnit = findUnit(barcode.getStringAttribute("moduleWidth"));
                }
                
                if (barcode.getAttribute("moduleHeight") != null)
                {
                        moduleHeight = StringUtil.toDouble(stripUnit(barcode.getStringAttribute("moduleHeight")));
                        moduleHeightUnit = findUnit(barcode.getStringAttribute("moduleHeight"));
                }
                
                if (barcode.getAttribute("textLocation") != null)
                {
                        textLocation = barcode.getStringAttribute("textLocation");
                }
                
                if (barcode.getAttribute("dataColumnCount") != null && barcode.getAttribute("dataRowCount") != null)
                {
                        dataColumnCount = barcode.getIntAttribute("dataColumnCount", -1);
                        dataRowCount = barcode.getIntAttribute("dataRowCount", -1);
                }
                
                if (barcode.getAttribute("rowColumnRatio") != null)
                {
                        rowColumnRatio = barcode.getIntAttribute("rowColumnRatio", -1);
                }               
                
                // Accepts a ratio such as "5:2" or a plain number; see parseRatio.
                if (barcode.getAttribute("wideNarrowRatio") != null)
                {
                        wideNarrowRatio = parseRatio(barcode.getStringAttribute("wideNarrowRatio"));
                }               
                
                if (barcode.getAttribute("truncate") != null)
                {
                        truncate = barcode.getIntAttribute("truncate", -1);
                }
                
                if (barcode.getAttribute("checksum") != null)
                {
                        checksum = barcode.getStringAttribute("checksum");
                        // "none" is stored as "ignore", the value this class uses for no checksum,
                        // so toConfig then omits the attribute.
                        if ("none".equalsIgnoreCase(checksum))
                        {
                                checksum = "ignore";
                        }
                }               
        }
        
        /**
         * Parses "numerator:denominator" or a single number into a double: "5:2" gives 2.5, and
         * "3.5" gives 3.5 because the denominator defaults to 1. Text that does not parse,
         * including "fixed", and an empty string give DEFAULT_RATIO. Tokens after the second are
         * ignored.
         */
        private double parseRatio(String ratio)
        {
                StringTokenizer st = new StringTokenizer( ratio, ":"); //$NON-NLS-1$
                
                if (st.hasMoreTokens())
                {
                        String sNumerator = st.nextToken();
                        double numerator;
                        double denominator;
                        try
                        {
                                numerator = Double.parseDouble(sNumerator);
                                denominator = 1;
                                if (st.hasMoreTokens())
                                {
                                        denominator = Double.parseDouble(st.nextToken());
                                }
                                
                        }
                        catch (NumberFormatException ex)
                        {
                                if ("fixed".equalsIgnoreCase(sNumerator)) //$NON-NLS-1$
                                {
                                        return DEFAULT_RATIO;
                                }
                                return DEFAULT_RATIO;
                        }
                        
                        return numerator/denominator;
                        
                }
                
                return DEFAULT_RATIO;
                
        }
        
        /**
         * Returns the first of mm, cm and in found anywhere in the string, checked in that order,
         * or null; "2.5cm" gives "cm" and "2.5" gives null.
         */
        public String findUnit(String s)
        {
                if (s != null)
                {
                        if (s.indexOf(UNIT_MM) >= 0)
                        {
                                return UNIT_MM;
                        }
                        else if (s.indexOf(UNIT_CM) >= 0)
                        {
                                return UNIT_CM;
                        }
                        else if (s.indexOf(UNIT_IN) >= 0)
                        {
                                return UNIT_IN;
                        }
                }
                return null;
        }
        
        /**
         * Returns the text before the first unit found, checked in the same order as findUnit, so
         * "2.5cm" gives "2.5". Null, or a string with no recognised unit, gives null.
         */
        public String stripUnit(String s)
        {
                if (s != null)
                {
                        if (s.indexOf(UNIT_MM) >= 0)
                        {
                                return s.substring(0, s.indexOf(UNIT_MM));
                        }
                        else if (s.indexOf(UNIT_CM) >= 0)
                        {
                                return s.substring(0, s.indexOf(UNIT_CM));
                        }
                        else if (s.indexOf(UNIT_IN) >= 0)
                        {
                                return s.substring(0, s.indexOf(UNIT_IN));
                        }
                }
                return null;
        }
        
        /**
         * Builds or reuses the bean, sets up a scale and offset for the symbol type, then draws it
         * in black with antialiasing off so the bar edges stay sharp.
         */
        @Override
        public void drawText(Graphics2D g, double width, double height, String text)
        {
                createBean();
                        Color oldColour = g.getColor();
                        // Saved so the finally block can undo the colour, scale and translate
                        // changes for the caller on every path.
                        AffineTransform af = g.getTransform();
                        try
                        {
                                // When no bean exists for the type, a placeholder with
                                // NOT_FOUND_MESSAGE fills the box instead.
                                if (bean != null)
                                {
                                        g.setColor(Color.black);

                                        // The previous hint is put back after drawing only when
                                        // one was set.
                                        Object antiAliasingHint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                                        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

                                        if (bean instanceof PDF417Bean)
                                        {
                                                // A PDF417 codeword is 17 modules wide, so this is
                                                // one column's width in the bean's units. The start
                                                // and stop patterns and the two row indicators take
                                                // about four codewords of each row, which is what
                                                // columns - 4 leaves for them. For example, a field
                                                // 100 wide with 0.25 modules gives 100 / 4.25 = 23
                                                // columns, so 19 data columns.
                                                double moduleLength = bean.getModuleWidth() * 17.0;
                                                // This is the number of whole codewords that fit in
                                                // the field width. The bean's module width already
                                                // holds the 0.25 mm default when none is set.
                                                int columns = (int) (width / moduleLength);

                                                // Set the columns to columns - 4
                                                ((PDF417Bean) bean).setColumns(columns - 4);

                                                // The margin is 2.5 at each side horizontally and 1
                                                // at top and bottom, and the symbol is stretched on
                                                // both axes to fill what is left. For example, a
                                                // field 100 wide and a symbol 45 wide give scaleX =
                                                // 95 / 45.
                                                double padding = 2.5;
                                                BarcodeDimension bcd = bean.calcDimensions(text);
                                                double scaleX = (width - 2 * padding) / bcd.getWidth();
                                                double scaleY = (height - 2) / bcd.getHeight();

                                                g.scale(scaleX, scaleY);
                                                // The translate comes after the scale, so 1 / scaleY
                                                // moves the symbol down by exactly 1 field unit,
                                                // which matches the 2 taken from height; the
                                                // horizontal padding is moved by padding × scaleX.
                                                g.translate(padding, 1 / scaleY);
                                        }
                                        else if (bean instanceof Code128Bean || bean instanceof Code39Bean)
                                        {
                                                // Code 128 and Code 39 are always fitted to the full
                                                // field height. Horizontally they are sized either
                                                // from a dataLength sample or shrunk only when too
                                                // wide.
                                                BarcodeDimension bcd = bean.calcDimensions(text);
                                                // With no explicit module width and a positive
                                                // dataLength, the horizontal scale comes from a
                                                // sample of dataLength characters instead of the
                                                // real text, so every value is drawn at the same
                                                // scale. For example, a field 60 wide and a sample
                                                // 40 wide give scale 1.5, and a shorter real text
                                                // leaves space on the right.
                                                if (moduleWidth == null && dataLength > 0)
                                                {
                                                        char[] temp = new char[dataLength];

                                                        if (bean instanceof Code128Bean)
                                                        {
                                                                // For Code 128 the sample alternates letter and
                                                                // digit, so dataLength 4 gives "A0A0"; this keeps
                                                                // the digits from being packed two per symbol
                                                                // character. Code 39 uses all zeros.
                                                                char[] matrix = new char[]{'A', '0'};
                                                                int matrixIndex = 0;

                                                                for (int i = 0; i < temp.length; i++)
                                                                {
                                                                        temp[i] = matrix[matrixIndex];
                                                                        matrixIndex = (matrixIndex + 1) % 2;
                                                                }
                                                        }
                                                        else
                                                        {
                                                                Arrays.fill(temp, '0');
                                                        }

                                                        BarcodeDimension tempDim = bean.calcDimensions(new String(temp));

                                                        g.scale(width / tempDim.getWidth(), 1);
                                                }
                                                else if (bcd.getWidth() > width)
                                                {
                                                        g.scale(width / bcd.getWidth(), 1);
                                                }

                                                // Applies in both cases above and fits the height of
                                                // the symbol, measured from the real text, to the
                                                // full field height.
                                                g.scale(1, height / bcd.getHeight());
                                        }
                                        else
                                        {
                                                // Other types are shrunk on an axis where they are
                                                // too large and centred on an axis where they fit; a
                                                // width of 30 in a field 50 wide is moved right by
                                                // 10.
                                                BarcodeDimension bcd = bean.calcDimensions(text);
                                                if (bcd.getWidth() > width)
                                                {
                                                        g.scale(width / bcd.getWidth(), 1);
                                                }
                                                else
                                                {
                                                        g.translate((width - bcd.getWidth()) / 2, 0);
                                                }
                                                if (bcd.getHeight() > height)
                                                {
                                                        g.scale(1, height / bcd.getHeight());
                                                }
                                                else
                                                {
                                                        g.translate(0, (height - bcd.getHeight()) / 2);
                                                }
                                        }

                                        // Draws with no rotation onto the Graphics2D as
                                        // transformed above.
                                        bean.generateBarcode(new Java2DCanvasProvider(g, 0), text);
                                        if (antiAliasingHint != null)
                                        {
                                                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                                        antiAliasingHint);
                                        }
                                }
                                else
                                        BarcodeFallbackRenderer.drawPlaceholder(g, width, height, NOT_FOUND_MESSAGE);
                        }
                        finally
                        {
                                g.setColor(oldColour);
                                g.setTransform(af);
                        }
                }
                
                /**
                 * Text for the placeholder drawn when createBean gives no bean.
                 */
                private String NOT_FOUND_MESSAGE = "Barcode type not found"; //$NON-NLS-1$
        

        /**
         * Writes the settings back as a "barcode" element under the constructor's attribute names,
         * skipping values that are unset, not positive or at their default. Numbers with units are
         * joined as value plus unit, so 0.5 and "mm" become "0.5mm". The ratio is written as a
         * plain number such as "2.5", which parseRatio reads back unchanged.
         */
        public Attributes2 toConfig()
        {
                Attributes2 barcode = new Attributes2("barcode"); //$NON-NLS-1$
                
                if (type != null)
                {
                        barcode.setAttribute("type", type); //$NON-NLS-1$
                }
                
                if (errorCorrectionLevel != null && errorCorrectionLevel > -1)
                {
                        barcode.setAttribute("errorCorrectionLevel", errorCorrectionLevel); //$NON-NLS-1$
                }
                
                if (dataLength > 0)
                {
                        barcode.setAttribute("dataLength", dataLength); //$NON-NLS-1$
                }
                
                if (moduleWidth != null && moduleWidth > 0)
                {
                        barcode.setAttribute("moduleWidth", moduleWidth + moduleWidthUnit); //$NON-NLS-1$
                }
                
                if (moduleHeight != null && moduleHeight > 0)
                {
                        barcode.setAttribute("moduleHeight", moduleHeight + moduleHeightUnit); //$NON-NLS-1$
                }
                
                if (textLocation != null)
                {
                        barcode.setAttribute("textLocation", textLocation); //$NON-NLS-1$
                }
                
                if (dataColumnCount != null && dataRowCount != null)
                {
                        if (dataColumnCount > -1 && dataRowCount > -1)
                        {
                                barcode.setAttribute("dataColumnCount", dataColumnCount); //$NON-NLS-1$
                                barcode.setAttribute("dataRowCount", dataRowCount); //$NON-NLS-1$
                        }
                }
                
                if (rowColumnRatio != null && rowColumnRatio > 0)
                {
                        barcode.setAttribute("rowColumnRatio", rowColumnRatio); //$NON-NLS-1$
                }
                
                if (truncate != null && truncate >= 0)
                {
                        barcode.setAttribute("truncate", truncate); //$NON-NLS-1$
                }
                
                // Exact comparison with 3.0, so only a ratio that differs from the default is
                // written.
                if (wideNarrowRatio != DEFAULT_RATIO)
                {
                        barcode.setAttribute("wideNarrowRatio", String.valueOf(wideNarrowRatio)); //$NON-NLS-1$
                }
                
                if (checksum != null && !"ignore".equals(checksum)) //$NON-NLS-1$
                {
                        barcode.setAttribute("checksum", checksum); //$NON-NLS-1$
                }
                
                return barcode;
        }

        /**
         * @return the errorCorrectionLevel
         */
        public Integer getErrorCorrectionLevel()
        {
                return errorCorrectionLevel;
        }


        /**
         * @param errorCorrectionLevel the errorCorrectionLevel to set
         */
        public void setErrorCorrectionLevel(Integer errorCorrectionLevel)
        {
                this.errorCorrectionLevel = errorCorrectionLevel;
        }


        /**
         * @return the dataLength
         */
        public int getDataLength()
        {
                return dataLength;
        }


        /**
         * @param dataLength the dataLength to set
         */
        public void setDataLength(int dataLength)
        {
                this.dataLength = dataLength;
        }


        /**
         * @return the textLocation
         */
        public String getTextLocation()
        {
                return textLocation;
        }


        /**
         * @param textLocation the textLocation to set
         */
        public void setTextLocation(String textLocation)
        {
                this.textLocation = textLocation;
        }


        /**
         * @return the moduleHeight
         */
        public Double getModuleHeight()
        {
                return moduleHeight;
        }


        /**
         * @param moduleHeight the moduleHeight to set
         * @param unit the moduleHeightUnit to set
         */
        public void setModuleHeight(Double moduleHeight, String unit)
        {
                this.moduleHeight = moduleHeight;
                this.moduleHeightUnit = unit;
        }


        /**
         * @return the moduleWidth
         */
        public Double getModuleWidth()
        {
                return moduleWidth;
        }
        
        /**
         * Converts a length to millimetres: cm is multiplied by 10 and in by 25.4, so 0.1 in gives
         * 2.54. mm, null or any other unit returns the value unchanged.
         */
        public static double toMillimetres(double value, String unit)
        {
                if (StringUtil.stringsEqual(unit, UNIT_CM)) 
                { 
                    return value * 10;  
                } 
                else if (StringUtil.stringsEqual(unit, UNIT_IN)) 
                { 
                        return value * 25.4;  
                } 
                else if(StringUtil.stringsEqual(unit, UNIT_MM)) 
                {
                    return value; 
                }  
                return value;  
        }


        /**
         * @param moduleWidth the moduleWidth to set
         * @param unit the moduleWidthUnit to set
         */
        public void setModuleWidth(Double moduleWidth, String unit)
        {
                // Changes made here and in the other setters reach the drawing only before
                // createBean first succeeds, because the bean is built once and then cached.
                this.moduleWidth = moduleWidth;
                this.moduleWidthUnit = unit;
        }


        /**
         * @return the dataColumnCount
         */
        public Integer getDataColumnCount()
        {
                return dataColumnCount;
        }


        /**
         * @param dataColumnCount the dataColumnCount to set
         */
        public void setDataColumnCount(Integer dataColumnCount)
        {
                this.dataColumnCount = dataColumnCount;
        }


        /**
         * @return the dataRowCount
         */
        public Integer getDataRowCount()
        {
                return dataRowCount;
        }


        /**
         * @param dataRowCount the dataRowCount to set
         */
        public void setDataRowCount(Integer dataRowCount)
        {
                this.dataRowCount = dataRowCount;
        }


        /**
         * @return the rowColumnRatio
         */
        public Integer getRowColumnRatio()
        {
                return rowColumnRatio;
        }


        /**
         * @param rowColumnRatio the rowColumnRatio to set
         */
        public void setRowColumnRatio(Integer rowColumnRatio)
        {
                this.rowColumnRatio = rowColumnRatio;
        }


        /**
         * @return the truncate
         */
        public Integer getTruncate()
        {
                return truncate;
        }


        /**
         * @param truncate the truncate to set
         */
        public void setTruncate(Integer truncate)
        {
                this.truncate = truncate;
        }


        /**
         * @return the type
         */
        public String getType()
        {
                return type;
        }


        /**
         * @param type the type to set
         */
        public void setType(String type)
        {
                this.type = type;
        }


        /**
         * @return the moduleHeightUnit
         */
        public String getModuleHeightUnit()
        {
                return moduleHeightUnit;
        }


        /**
         * @param moduleHeightUnit the moduleHeightUnit to set
         */
        public void setModuleHeightUnit(String moduleHeightUnit)
        {
                this.moduleHeightUnit = moduleHeightUnit;
        }


        /**
         * @return the moduleWidthUnit
         */
        public String getModuleWidthUnit()
        {
                return moduleWidthUnit;
        }


        /**
         * @param moduleWidthUnit the moduleWidthUnit to set
         */
        public void setModuleWidthUnit(String moduleWidthUnit)
        {
                this.moduleWidthUnit = moduleWidthUnit;
        }
        
        /**
         * Builds the bean only while none is cached. It resolves the type name through barcode4j's
         * class resolver, creates an instance and applies the width, the text placement and the
         * type-specific settings. Any failure, including an unknown type, is caught and leaves
         * bean null, so drawText shows the placeholder and the next call tries again.
         */
        private AbstractBarcodeBean createBean()
        {
                if (bean == null)
                {
                        AbstractBarcodeBean tempBBean;

                        try
                        {
                                DefaultBarcodeClassResolver bcr = new DefaultBarcodeClassResolver();
                                tempBBean = (AbstractBarcodeBean)bcr.resolveBean(getType()).newInstance();
                                // With no quiet zone, the measured size covers only the bars and
                                // text, and drawText fits exactly that to the field.
                                tempBBean.doQuietZone(false);

                                if (getModuleWidth() != null && getModuleWidth() > 0)
                                {
                                        tempBBean.setModuleWidth(toMillimetres(getModuleWidth(), getModuleWidthUnit()));
                                }
                                else
                                {
                                        // 0.25 is in millimetres, the unit toMillimetres produces
                                        // for the configured width.
                                        tempBBean.setModuleWidth(0.25); // Default
                                }

                                // A null or unrecognised text location leaves the bean's own
                                // default placement.
                                if (getTextLocation() != null)
                                {
                                        if (StringUtil.objectsEqual((Object) getTextLocation(), (Object) TEXT_BELOW))
                                        {
                                                tempBBean.setMsgPosition(HumanReadablePlacement.HRP_BOTTOM);
                                        }
                                        else if (StringUtil.objectsEqual((Object) getTextLocation(), (Object) TEXT_ABOVE))
                                        {
                                                tempBBean.setMsgPosition(HumanReadablePlacement.HRP_TOP);
                                        }
                                        else if (StringUtil.objectsEqual((Object) getTextLocation(), (Object) TEXT_BELOW_EMBEDDED))
                                        {
                                                // barcode4j has no embedded placement; the text goes below the bars.
                                                tempBBean.setMsgPosition(HumanReadablePlacement.HRP_BOTTOM);
                                        }
                                        else if (StringUtil.objectsEqual((Object) getTextLocation(), (Object) TEXT_ABOVE_EMBEDDED))
                                        {
                                                // barcode4j has no embedded placement; the text goes above the bars.
                                                tempBBean.setMsgPosition(HumanReadablePlacement.HRP_TOP);
                                        }
                                        else if (StringUtil.objectsEqual((Object) getTextLocation(), (Object) TEXT_NONE))
                                        {
                                                tempBBean.setMsgPosition(HumanReadablePlacement.HRP_NONE);
                                        }
                                }

                                if (tempBBean instanceof PDF417Bean)
                                {
                                        // A null or negative level leaves the bean's default
                                        // level.
                                        if (getErrorCorrectionLevel() != null && getErrorCorrectionLevel() >= 0)
                                        {
                                                ((PDF417Bean)tempBBean).setErrorCorrectionLevel(getErrorCorrectionLevel());
                                        }
                                }
                                else if (tempBBean instanceof Code39Bean)
                                {
                                        ((Code39Bean)tempBBean).setWideFactor(wideNarrowRatio);
                                        // ChecksumMode.byName throws for a name it does not know,
                                        // and the bean then keeps its default mode.
                                        try
                                        {
                                                ((Code39Bean)tempBBean).setChecksumMode(ChecksumMode.byName(checksum));
                                        }
                                        catch (IllegalArgumentException ex)
                                        {
                                                //Just ignore
                                        }
                                }

                                // Assigned only after every setting has been applied, so a partly
                                // configured bean is never cached.
                                bean = tempBBean;
                        }
                        catch (Throwable th)
                        {
                                //ignore... bean will stay null
                                bean = null;
                        }
                }
                return bean;
        }
        
        /**
         * Returns true exactly when a bean can be built for the configured type; as a side effect
         * the bean is built and cached.
         */
        @Override
        public boolean isBlank()
        {
                if (createBean() != null)
                {
                        return true;
                }

                return false;
        }
}
