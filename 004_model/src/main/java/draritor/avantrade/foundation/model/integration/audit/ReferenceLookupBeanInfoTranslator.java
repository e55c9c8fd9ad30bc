/*
 * Replaces coded audit values with readable text from a reference lookup table. The Properties map
 * a bean property name to a lookup category, and properties not listed pass through untouched. For
 * a listed property, the previous and current values are each looked up by category and code
 * through AuditReferenceLookupDAO. Both setters must be called before translating.
 */
package draritor.avantrade.foundation.model.integration.audit;

import com.draritor.beans.BeanInfo;
import com.draritor.beans.BeanInfoTranslator;

import draritor.avantrade.foundation.model.dao.AuditReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.AuditReferenceLookup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ReferenceLookupBeanInfoTranslator implements BeanInfoTranslator {
	
	Properties translatorReferenceLookup;
	AuditReferenceLookupDAO auditReferenceLookupDAO;
	
	public void setTranslatorReferenceLookup(Properties translatorReferenceLookup) {
		this.translatorReferenceLookup = translatorReferenceLookup;
	}
	
	public BeanInfo translate(BeanInfo beanInfo){
		if (beanInfo==null)return  null ;
		
		
		try {
			String lookupCategory = translatorReferenceLookup.getProperty(beanInfo.getPropertyName());
			
			if (lookupCategory!=null) {
				// Values must be Strings; any other type throws ClassCastException, which the
				// catch below reports.
				String lookupCode = (String) beanInfo.getPrevValue();
				
				Map<String,Object> map = new HashMap<>();
				map.put("lookupCategory", lookupCategory);
				map.put("lookupCode", lookupCode);
				
				List<AuditReferenceLookup> list = auditReferenceLookupDAO.selectLookupValuesByKey(map);
				// Only the first row is used; an empty result throws here, which leaves the
				// current value untranslated too.
				String lookupValue = list.get(0).getLookupValue();
					
				if(lookupValue!=null) {
					// The previous value itself is overwritten, while the current value below
					// keeps its code and only gains a label.
					beanInfo.setPrevValue(lookupValue);
				}
				
				lookupCode = (String) beanInfo.getCurrValue();
				
				Map<String,Object> map2 = new HashMap<>();
				map2.put("lookupCategory", lookupCategory);
				map2.put("lookupCode", lookupCode);
				
				List<AuditReferenceLookup> list2 = auditReferenceLookupDAO.selectLookupValuesByKey(map2);
				String lookupValue2 = list2.get(0).getLookupValue();
					
				if(lookupValue2!=null) {
					beanInfo.setCurrValueLabel(lookupValue2);
				}
				
			}
		} catch (Exception e) {
			// Errors are printed, not rethrown, so the BeanInfo comes back with whatever was
			// translated before the failure.
			e.printStackTrace();
		}
		return beanInfo;
	}
	
	public List<BeanInfo> translate(List<BeanInfo> listBeanInfo) {
		if (listBeanInfo==null)return null;
		
		// A failing entry is skipped and reported. Later entries in the list are still translated,
		// and the list is returned.
		Iterator<BeanInfo> iterator = listBeanInfo.iterator();
		while (iterator.hasNext()) {
			BeanInfo auditLine = iterator.next();
			try {
			String lookupCategory = translatorReferenceLookup.getProperty(auditLine.getPropertyName());
			
			if (lookupCategory!=null) {
				String lookupCode = (String) auditLine.getPrevValue();
				
				Map<String,Object> map = new HashMap<>();
				map.put("lookupCategory", lookupCategory);
				map.put("lookupCode", lookupCode);
				
				List<AuditReferenceLookup> list = auditReferenceLookupDAO.selectLookupValuesByKey(map);
				// Unlike the single-entry method, an empty result for the previous code is
				// tolerated and leaves the value as it was.
				String lookupValue = list.isEmpty() ? null : list.get(0).getLookupValue();
					
				if(lookupValue!=null) {
					auditLine.setPrevValue(lookupValue);
				}
				
				lookupCode = (String) auditLine.getCurrValue();
				
				Map<String,Object> map2 = new HashMap<>();
				map2.put("lookupCategory", lookupCategory);
				map2.put("lookupCode", lookupCode);
				
				List<AuditReferenceLookup> list2 = auditReferenceLookupDAO.selectLookupValuesByKey(map2);
				// No such guard here: an empty result for the current code throws and is handled
				// by the catch.
				String lookupValue2 = list2.get(0).getLookupValue();
					
				if(lookupValue2!=null) {
					auditLine.setCurrValueLabel(lookupValue2);
				}
				
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		}
		
		return listBeanInfo;
	}

	public void setAuditReferenceLookupDAO(AuditReferenceLookupDAO auditReferenceLookupDAO) {
		this.auditReferenceLookupDAO = auditReferenceLookupDAO;
	}
}
