/*
 * Reads the current Spring Security authentication from the thread's security context to return
 * the logged-in principal and to test granted authorities.
 */
package draritor.avantrade.foundation.model.util;

import draritor.security.userdetails.DraritorCommonUser;

import java.util.Collection;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

public class SecurityContextHelper {

	/**
	 * Private so this static helper is never instantiated.
	 */
	private SecurityContextHelper() {
		
	}
	
    /**
     * Returns null both when nobody is authenticated and when the principal is a type other than
     * DraritorCommonUser.
     */
    public static DraritorCommonUser getAuthenticatedPrincipal() {
        
    		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        
	        if (auth != null) {
	            if (auth.getPrincipal() instanceof DraritorCommonUser) {
	                return (DraritorCommonUser) auth.getPrincipal();
	            } else {
	                return null;
	            }
	        } else {
	            return null;
	        }
    }    
    
    /**
     * Exact, case-sensitive match against each authority string; false when unauthenticated or
     * when no authority matches.
     */
    public static boolean checkPrivilege(String privilege) {
        
    		boolean granted = false;
    	
    		Authentication auth = SecurityContextHolder.getContext().getAuthentication();        
	        
	        if (auth != null) {
	        	Collection<? extends GrantedAuthority> listGrantedAuthority = auth.getAuthorities();
	        	for (GrantedAuthority ga : listGrantedAuthority) {
	        		if (ga.getAuthority().equals(privilege)) {
	        			granted = true;
	        			break;
	        		}
	        	}
	        }
	        
	        return granted;
    }
    
}
