package com.solvalio.ooxml.opc;

import com.solvalio.ob.b.b.b.c.b_2;
import com.solvalio.ob.b.b.b.d.e_2;
import com.solvalio.ob.b.b.b.d.q_2;
import com.solvalio.ob.b.b.b.d.t;
import com.solvalio.ooxml.packaging.PackagePart;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * One part of an OPC package. The cache map is shared by every part of a package, so each related
 * part name maps to a single PackagePart object.
 */
public class OpcPackagePart implements PackagePart
{
	private t partName;
	private Map<t, PackagePart> partCache;
	
	OpcPackagePart(t partName, Map<t, PackagePart> partCache)
	{
		this.partName = partName;
		this.partCache = partCache;
	}
	
	@Override
	public InputStream getInputStream() throws IOException
	{
		return partName.v();
	}

	@Override
	public PackagePart getRelatedPart(String relName)
	{
		// Resolves the named relationship to a part name and reuses the cached wrapper when there
		// is one.
		q_2 r = partName.d(relName);
		t relatedPartName = r.d().c(r);
		PackagePart p = partCache.get(relatedPartName);
		if (p == null)
		{
			p = new OpcPackagePart(relatedPartName, partCache);
			partCache.put(relatedPartName, p);
		}
		return p;
	}

	@Override
	public PackagePart getFirstRelatedPart(String relName)
	{
		try {
			// Returns null when no relationship of this type exists. When b_2 is thrown, the trace
			// is printed and null is returned instead of passing the exception on.
			e_2 officeDocumentRashipmNS = partName.b(relName);
			if (officeDocumentRashipmNS.c() <= 0)
				return null;
			q_2 r = officeDocumentRashipmNS.b(0);
			t relatedPartName = r.d().c(r);
			PackagePart p = partCache.get(relatedPartName);
			if (p == null)
			{
				p = new OpcPackagePart(relatedPartName, partCache);
				partCache.put(relatedPartName, p);
			}
			return p;
		} catch (b_2 e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public t getPartName()
	{
		return partName;
	}

	@Override
	public q_2 getRelationship(String relName) 
	{
		return partName.d(relName);
	}

}
