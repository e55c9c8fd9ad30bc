/*
 * Adds readable reference codes as labels to audit entries whose previous or current value is a
 * UUID. The Properties map a bean property name to a descriptor of three semicolon-separated
 * parts. These become the tableName, tableId and tableCode keys of the query sent to AuditUUIDDAO,
 * together with the UUID. Unlike the reference lookup translator, the original values stay in
 * place and only the labels are set. Failures are swallowed with no log.
 */
package draritor.avantrade.foundation.model.integration.audit;

import com.draritor.beans.BeanInfo;
import com.draritor.beans.BeanInfoTranslator;

import draritor.avantrade.foundation.model.dao.AuditUUIDDAO;
import draritor.avantrade.foundation.model.domain.AuditUUID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class UUIDBeanInfoTranslator implements BeanInfoTranslator{

	Properties translatorUUID;
	AuditUUIDDAO auditUUIDDAO;
	
	public void setTranslatorUUID(Properties translatorUUID) {
		this.translatorUUID = translatorUUID;
	}
	
	public void setAuditUUIDDAO(AuditUUIDDAO auditUUIDDAO) {
		this.auditUUIDDAO = auditUUIDDAO;
	}
	
	
	public BeanInfo translate(BeanInfo beanInfo){
		if (beanInfo==null)return  null ;
		try {
			// Only UUID-typed values are translated; a String holding UUID text, or a null value,
			// is left alone.
			if (beanInfo.getPrevValue() instanceof UUID) {
				String value = translatorUUID.getProperty(beanInfo.getPropertyName());
				
				if(value!=null) {
					String[] parts = value.split(";");
					
					String tableName = parts[0];
					String tableId = parts[1];
					String tableCode = parts[2];
					
					UUID uuidValue = (UUID) beanInfo.getPrevValue();
					
					Map<String,Object> map = new HashMap<>();
					map.put("tableName", tableName);
					map.put("tableId", tableId);
					map.put("tableCode", tableCode);
					map.put("uuidValue", uuidValue);
					
					List<AuditUUID> list = auditUUIDDAO.getUUID(map);
					// The first row's reference code becomes the label. An empty result throws,
					// and because both sides share one try, it also skips the current value.
					String uuidCode = list.get(0).getRefCode();
					
					beanInfo.setPrevValueLabel(uuidCode);
				}
			}
			
			// The current value is checked independently, so an entry whose previous value is not
			// a UUID can still gain a current label.
			if (beanInfo.getCurrValue() instanceof UUID) {
				
				String value = translatorUUID.getProperty(beanInfo.getPropertyName());
				
				if(value!=null) {
					String[] parts = value.split(";");
					
					String tableName = parts[0];
					String tableId = parts[1];
					String tableCode = parts[2];
					
					UUID uuidValue = (UUID) beanInfo.getCurrValue();
					
					Map<String,Object> map = new HashMap<>();
					map.put("tableName", tableName);
					map.put("tableId", tableId);
					map.put("tableCode", tableCode);
					map.put("uuidValue", uuidValue);
					
					List<AuditUUID> list = auditUUIDDAO.getUUID(map);
					String uuidCode = list.get(0).getRefCode();
					
					beanInfo.setCurrValueLabel(uuidCode);
				}
			}
		} catch (Exception e) {}
		// After a swallowed exception, the entry is returned partly labelled, with no trace of the
		// error.
		return beanInfo;
	}
	
	public List<BeanInfo> translate(List<BeanInfo> listBeanInfo) {
		if (listBeanInfo==null)return null;
		
		// A failure on an entry skips the rest of that entry only. Later entries are still
		// translated, and the list is still returned.
		Iterator<BeanInfo> iterator = listBeanInfo.iterator();
		while (iterator.hasNext()) {
			BeanInfo auditLine = iterator.next();			
			try {
			
			if (auditLine.getPrevValue() instanceof UUID) {
				// The same descriptor serves both sides, since it is keyed by property name alone.
				String value = translatorUUID.getProperty(auditLine.getPropertyName());
				if(value!=null) {
					String[] parts = value.split(";");
					
					String tableName = parts[0];
					String tableId = parts[1];
					String tableCode = parts[2];
					
					UUID uuidValue = (UUID) auditLine.getPrevValue();
					
					Map<String,Object> map = new HashMap<>();
					map.put("tableName", tableName);
					map.put("tableId", tableId);
					map.put("tableCode", tableCode);
					map.put("uuidValue", uuidValue);
					
					List<AuditUUID> list = auditUUIDDAO.getUUID(map);
					String uuidCode = list.get(0).getRefCode();
					
					auditLine.setPrevValueLabel(uuidCode);
				}
			}
			// Runs even when the previous value was not a UUID, but not after an exception on the
			// previous side of the same entry.
			if (auditLine.getCurrValue() instanceof UUID) {
				String value = translatorUUID.getProperty(auditLine.getPropertyName());
				if(value!=null) {
					String[] parts = value.split(";");
					String tableName = parts[0];
					String tableId = parts[1];
					String tableCode = parts[2];
					
					UUID uuidValue = (UUID) auditLine.getCurrValue();
					
					Map<String,Object> map = new HashMap<>();
					map.put("tableName", tableName);
					map.put("tableId", tableId);
					map.put("tableCode", tableCode);
					map.put("uuidValue", uuidValue);
					
					List<AuditUUID> list = auditUUIDDAO.getUUID(map);
					String uuidCode = list.get(0).getRefCode();
					
					auditLine.setCurrValueLabel(uuidCode);
				}
			}
			} catch (Exception e) {}
		}
		
		return listBeanInfo;
	}
}
