package com.solvalio.ooxml.opc;

import com.solvalio.SpreadsheetException;
import com.solvalio.ob.b.b.b.c.b_2;
import com.solvalio.ob.b.b.b.d.n_2;
import com.solvalio.ob.b.b.b.d.q_2;
import com.solvalio.ob.b.b.b.d.t;
import com.solvalio.ooxml.packaging.DocumentPackage;
import com.solvalio.ooxml.packaging.PackagePart;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class OpcPackage implements DocumentPackage
{
	private n_2 opcPackage;
	private Map<t, PackagePart> partCache = new HashMap<t, PackagePart>();
	
	/**
	 * Both checked failures from opening the stream are wrapped in SpreadsheetException, so
	 * callers deal with one exception type.
	 */
	public OpcPackage(InputStream is) throws SpreadsheetException{
		try 
		{
			opcPackage = n_2.b(is);
		} catch (b_2 e) 
		{
			throw new SpreadsheetException("Failed to open OPC pacakge", e);
		} catch (IOException e) 
		{
			throw new SpreadsheetException("Failed to open OPC pacakge", e);
		}
		
		// A null result without an exception is treated as a failure too.
		if (opcPackage == null)
		{
			throw new SpreadsheetException("Failed to open OPC package");
		}
	}
	
	@Override
	public PackagePart getMainDocumentPart() 
	{
		// Takes the first relationship of the officeDocument type. The part built here is not put
		// into the cache, but it shares the cache, so parts reached from it are reused.
		q_2 officeDocumentRashipmNS = opcPackage.b(
				"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument").b(0);
		t partName = opcPackage.c(officeDocumentRashipmNS);
		PackagePart p = new OpcPackagePart(partName, partCache);
		
		return p;
	}

	@Override
	public PackagePart getCorePropertiesPart() throws SpreadsheetException 
	{
		q_2 corePropertiesRel = opcPackage.b("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties").b(0);
		
		// A package with no core-properties relationship yields null rather than an exception.
		if (corePropertiesRel == null)
			return null;
		
		t partName = opcPackage.c(corePropertiesRel);
		return new OpcPackagePart(partName, partCache);
	}

}
