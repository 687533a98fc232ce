/*
 * Unmarshals individual XML parts of a spreadsheet package with JAXB and wraps each root object in
 * an adapter: the workbook in WorkbookImpl, a worksheet in WorksheetAdapter, the style sheet in
 * StyleSheetAdapter, shared strings in SharedStringTableImpl, the theme in ThemeImpl and a drawing
 * in SpreadsheetDrawing. Three contexts, one per schema package, are built on first use and kept
 * in static fields shared by all instances. A fresh Unmarshaller is made on every call. Each
 * JAXBException is wrapped in a RuntimeException and passed to LicenseValidator.rethrowIfDev; if
 * that returns, it is reported as a SpreadsheetException that keeps the original cause.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.SpreadsheetException;
import com.solvalio.ooxml.DocumentParts;
import com.solvalio.ooxml.PackageParser;
import com.solvalio.ooxml.ParagraphProperties2;
import com.solvalio.ooxml.SharedStringTable;
import com.solvalio.ooxml.StyleSheet2;
import com.solvalio.ooxml.ThemeInfo;
import com.solvalio.ooxml.drawing3.DrawingSource;
import com.solvalio.ooxml.drawing3.SpreadsheetDrawing;
import org.docx4j.dml.spreadsheetdrawing.CTDrawing;
import org.xlsx4j.sml.CTSst;
import org.xlsx4j.sml.CTStylesheet;
import org.xlsx4j.sml.ObjectFactory;
import com.solvalio.util.LicenseValidator;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class JaxbSpreadsheetReader implements PackageParser
	{
	/**
	 * Each cached context stays null until its accessor first runs and is then reused.
	 */
	private static JAXBContext spreadsheetContext = null;
	private static JAXBContext themeContext = null;
	private static JAXBContext drawingContext = null;
	
	private static JAXBContext spreadsheetContext() throws JAXBException
		{
		// Built from the org.xlsx4j.sml package with that package's class loader; this one context
		// serves the workbook, worksheet, style-sheet and shared-strings parsers.
		if (spreadsheetContext == null)
			spreadsheetContext = JAXBContext.newInstance("org.xlsx4j.sml", ObjectFactory.class.getClassLoader());
		return spreadsheetContext;
		}

	private static JAXBContext themeContext() throws JAXBException
		{
		if (themeContext == null)
			themeContext = JAXBContext.newInstance("org.docx4j.dml", org.docx4j.dml.ObjectFactory.class.getClassLoader());
		return themeContext;
		}

	private static JAXBContext drawingContext() throws JAXBException
	{
		if (drawingContext == null)
		{
			drawingContext = JAXBContext.newInstance(
					"org.docx4j.dml.spreadsheetdrawing",
					org.docx4j.dml.spreadsheetdrawing.ObjectFactory.class.getClassLoader());
		}
		return drawingContext;
	}

	@Override
	public StyleSheet2 parseStyleSheet(InputStream is) throws SpreadsheetException
		{
		try
			{
			// Only the context is shared; the Unmarshaller is created for each call.
			Unmarshaller um = spreadsheetContext().createUnmarshaller();
			// Expects workbook XML wrapped in a JAXBElement. The generic cast is unchecked, so a
			// part with another root type fails with a ClassCastException when getValue is
			// assigned, not with a SpreadsheetException.
			JAXBElement<org.xlsx4j.sml.Workbook> jaxbRoot = (JAXBElement<org.xlsx4j.sml.Workbook>) um.unmarshal(is);
			org.xlsx4j.sml.Workbook workbook = jaxbRoot.getValue();
			return new WorkbookImpl(workbook);

			}
		catch (JAXBException jaxbx)
			{
			LicenseValidator.rethrowIfDev(new RuntimeException(jaxbx));
			throw new SpreadsheetException("JAXB failed to unmarshal the Workbook", jaxbx);
			}
		}

	@Override
	public ParagraphProperties2 parseParagraphProperties(InputStream is) throws SpreadsheetException
		{
		try
			{
			Unmarshaller um = spreadsheetContext().createUnmarshaller();
			// Reads a worksheet part even though the method is named for paragraph properties, so
			// callers must pass worksheet XML.
			JAXBElement<org.xlsx4j.sml.Worksheet> jaxbRoot = (JAXBElement<org.xlsx4j.sml.Worksheet>) um.unmarshal(is);
			org.xlsx4j.sml.Worksheet ws = jaxbRoot.getValue();
			return new WorksheetAdapter(ws);

			}
		catch (JAXBException jaxbx)
			{
			LicenseValidator.rethrowIfDev(new RuntimeException(jaxbx));
			throw new SpreadsheetException("JAXB failed to unmarshal the Worksheet", jaxbx);
			}
		}

	@Override
	public DocumentParts parseDocumentParts(InputStream is) throws SpreadsheetException
		{
		try
			{
			Unmarshaller um = spreadsheetContext().createUnmarshaller();
			// Expects style-sheet XML; the result is a DocumentParts built by StyleSheetAdapter.
			JAXBElement<CTStylesheet> jaxbRoot = (JAXBElement<CTStylesheet>) um.unmarshal(is);
			CTStylesheet stylesheet = jaxbRoot.getValue();
			return new StyleSheetAdapter(stylesheet);

			}
		catch (JAXBException jaxbx)
			{
			LicenseValidator.rethrowIfDev(new RuntimeException(jaxbx));
			throw new SpreadsheetException("JAXB failed to unmarshal the Stylesheet", jaxbx);
			}
		}

	@Override
	public SharedStringTable parseRelationships(InputStream is) throws SpreadsheetException
		{
		try
			{
			Unmarshaller um = spreadsheetContext().createUnmarshaller();
			// Expects the shared-strings part with an sst root, whatever the method name says.
			JAXBElement<CTSst> jaxbRoot = (JAXBElement<CTSst>) um.unmarshal(is);
			CTSst sst = jaxbRoot.getValue();
			return new SharedStringTableImpl(sst);

			}
		catch (JAXBException jaxbx)
			{
			LicenseValidator.rethrowIfDev(new RuntimeException(jaxbx));
			throw new SpreadsheetException("JAXB failed to unmarshal the SharedStringsTable", jaxbx);
			}
		}

	@Override
	public ThemeInfo parseTheme(InputStream is) throws SpreadsheetException
		{
		try
			{
			Unmarshaller um = themeContext().createUnmarshaller();
			// The theme class is a root element of its own: unmarshal gives it unwrapped.
			Object jaxbRoot = um.unmarshal(is);
			// JAXBIntrospector.getValue returns the value whether or not the root is wrapped in a
			// JAXBElement, so the cast to Theme works for both forms.
			org.docx4j.dml.Theme officeStyleSheet = (org.docx4j.dml.Theme) JAXBIntrospector.getValue(jaxbRoot);
			return new ThemeImpl(officeStyleSheet);
			}
		catch (JAXBException jaxbx)
			{
			LicenseValidator.rethrowIfDev(new RuntimeException(jaxbx));
			throw new SpreadsheetException("JAXB failed to unmarshal the OfficeStyleSheet (the theme info)", jaxbx);
			}
		}

	@Override
	public DrawingSource parseDrawing(InputStream is) throws SpreadsheetException
	{
		try
		{
			// Drawing parts use the spreadsheet-drawing context; the local named officeStyleSheet
			// holds a CTDrawing here.
			Unmarshaller um = drawingContext().createUnmarshaller();
			JAXBElement<CTDrawing> jaxbRoot = (JAXBElement<CTDrawing>) um.unmarshal(is);
			CTDrawing officeStyleSheet = jaxbRoot.getValue();
			return new SpreadsheetDrawing(officeStyleSheet);
		}
		catch (JAXBException jaxbx)
		{
			LicenseValidator.rethrowIfDev(new RuntimeException(jaxbx));
			throw new SpreadsheetException("JAXB failed to unmarshal the Worksheet Drawing", jaxbx);
		}
	}

}
