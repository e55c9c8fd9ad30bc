/*
 * Supports password maintenance: changePassword fetches the user entity manager from the
 * application context, derives a new expiry with getNewExpiryDate and passes both to the manager.
 * Separately, checkConsecutiveCharsInPassword tests a password for runs of one repeated character.
 */
package draritor.avantrade.foundation.model.util;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserEntityManager;
import draritor.entity.model.domain.Credential;

import java.util.Calendar;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PasswordUtil {

	private static final Logger log = LogManager.getLogger(PasswordUtil.class);
	
	/**
	 * Returns false only when the manager's changePassword returns 0; any exception from the bean
	 * lookup or the call propagates to the caller.
	 */
	public static boolean changePassword(Credential cred, String newPassword, String updater, short expiredFlag) throws Exception{
		
		UserEntityManager mgr = (UserEntityManager) ContextHelper.getApplicationContext().getBean("userEntityManager");
		Date expiryDate = getNewExpiryDate(cred);
		if (mgr.changePassword(cred.getNodeId(), newPassword, expiryDate, updater, expiredFlag) == 0) return false;
		else return true;
		
	}
	
    /**
     * Returns null when the credential has no expiry, so it stays non-expiring; otherwise now plus
     * the configured days, or just now if the parameter lookup failed.
     */
    public static Date getNewExpiryDate(Credential credential) {
    	
		// If password expiry is not null
		if (credential.getPasswordExpiry() != null) {

			// Get Period of Validity
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam = null;
			try {
				sysParam = refEngine.getSysParamById(SysParamId.PASSWORD_EXPIRY_PERIOD);
			} catch (DraritorException e2) {
				log.error(e2.getMessage(), e2);
			}
			
			// Compute future Date
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
	        if (sysParam != null) {
	        	// A non-numeric parameter value throws NumberFormatException out of this method.
	        	cal.add(Calendar.DAY_OF_MONTH, Integer.parseInt(sysParam.getParamValue())); 
	        };
	        return cal.getTime();
		} else {
			return null;
		}
    }
	
	/**
	 * True when no run exceeds maxConsecutive, e.g. "aaab" with 2 counts 1,2,3, breaks and returns
	 * false; null or empty leaves count 0.
	 */
	public static boolean checkConsecutiveCharsInPassword(String password, int maxConsecutive) {
		int count = 0;
		if(password != null && password.length() > 0){
			char currentChar = password.charAt(0);
			
			for(char c:password.toCharArray()){
				if(c == currentChar){
					count++;
				}else{
					count = 1;
					currentChar = c;
				}
				
				if(count > maxConsecutive) break;
			}
		}
		
		return count <= maxConsecutive;
	}
	
}
