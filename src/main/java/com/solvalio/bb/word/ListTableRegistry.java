/*
 * Looks up list definitions and list overrides in POI's list tables and wraps them as ListTemplate
 * and ListOverrideAdapter. Each definition is built once per list id and then reused from
 * listDataCache.
 */
package com.solvalio.bb.word;

import com.solvalio.font2.FontCollection;
import com.solvalio.font2.PageSource;
import com.solvalio.font2.SheetSource;
import com.solvalio.office.OfficeException;
import org.apache.poi.hwpf.model.ListData;
import org.apache.poi.hwpf.model.LFO;
import org.apache.poi.hwpf.model.ListTables;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides list definitions (cached by lsid) and list overrides taken from
 * the POI <code>ListTables</code>.
 */
public class ListTableRegistry implements FontCollection {
	private Map<Integer, SheetSource> listDataCache;
	private Map<Integer, PageSource> overrideCache;
	private ListTables listTables; 
	public ListTableRegistry (ListTables listTables) {
		listDataCache = new HashMap<Integer, SheetSource>();
		overrideCache = new HashMap<Integer, PageSource>();
		this.listTables = listTables;
	}
	
	@Override
	public SheetSource getFont(int lstid) throws OfficeException {
		// On a cache miss the list data is read, and only a template that was built without error
		// is stored. An unknown id throws OfficeException and caches nothing.
		SheetSource template = listDataCache.get (lstid );
		if ( template == null ) {
			// not cached yet, build it
			ListData listData = listTables.getListData(lstid);
			if ( listData == null ) {
				throw new OfficeException ( "no LSTF for lsid: " + lstid );
			}
			template = new ListTemplate (listData);
			listDataCache.put (lstid, template);
		}
		return template;
	}

	@Override
	public PageSource getMetrics(int ilfo) throws OfficeException {
		PageSource plfVals = overrideCache.get (ilfo);
		if ( plfVals == null ) {
			LFO override;
			// POI reports an unknown override index with NoSuchElementException, which is rethrown
			// here as the OfficeException this method declares.
			try {
				override = listTables.getLfo ( ilfo );
			} catch (java.util.NoSuchElementException e) {
				throw new OfficeException ("no LFO for iLfo: " + ilfo );
			}
			// The adapter pairs the LFO with the LFOData read for the same index.
			plfVals = new ListOverrideAdapter (override, listTables.getLfoData ( ilfo ));
		}
		return plfVals;
	}
}
