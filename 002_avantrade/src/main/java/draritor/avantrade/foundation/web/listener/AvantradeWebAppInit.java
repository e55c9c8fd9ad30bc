/*
 * Runs when the ZK web app starts. It copies every SysParam from ReferenceLookupEngine into the
 * SYS_PARAM cache. If MAX_LOGIN_ATTEMPT is set, it then gives that value as the lockout count to
 * the draritorUserDetailsService and draritorLDAPUserDetailsService beans. Finally it clears the
 * stored user IPs. The cache has to be loaded first because the login limit is read back from it.
 */
package draritor.avantrade.foundation.web.listener;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserIpEngine;
import draritor.avantrade.foundation.model.security.DraritorLDAPUserDetailsService;
import draritor.infinity.util.CacheHelper;
import draritor.security.userdetails.DraritorUserDetailsService;

import java.util.List;

import javax.servlet.ServletContext;

import org.springframework.web.context.support.WebApplicationContextUtils;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.util.WebAppInit;

public class AvantradeWebAppInit implements WebAppInit {



	@Override
	public void init(WebApp wapp) throws Exception {
		loadSysParamToCache();
		String param = (String) CacheHelper.getObjectInCache(CacheHelper.SYS_PARAM, SysParamId.MAX_LOGIN_ATTEMPT.getId());
		
		// Without the parameter, both services keep their current lockout counts; a non-numeric
		// value makes Integer.valueOf throw and aborts init.
		if (param != null) { 
			DraritorUserDetailsService juds = (DraritorUserDetailsService) WebApplicationContextUtils.getWebApplicationContext((ServletContext) wapp.getNativeContext())
					.getBean("draritorUserDetailsService");
			juds.setMaxLockoutCount(Integer.valueOf(param));

			DraritorLDAPUserDetailsService jlds = (DraritorLDAPUserDetailsService) WebApplicationContextUtils.getWebApplicationContext((ServletContext) wapp.getNativeContext())
					.getBean("draritorLDAPUserDetailsService");
			jlds.setMaxLockoutCount(Integer.valueOf(param));
		}
		
		UserIpEngine userIpEngine = (UserIpEngine) ContextHelper.getApplicationContext().getBean("UserIpEngine");
		if (userIpEngine != null) {
			userIpEngine.clearUserIp();
		}

	}
	/**
	 * Each parameter is cached under its sysParamId; an empty list caches nothing, which leaves
	 * MAX_LOGIN_ATTEMPT unset above.
	 */
	private void loadSysParamToCache() throws DraritorException{
		ReferenceLookupEngine engine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<SysParam>  params = engine.getSysParams();
		for(SysParam param : params){
			CacheHelper.putObjectInCache(CacheHelper.SYS_PARAM, param.getSysParamId(), param.getParamValue());
		}		
	}
}
