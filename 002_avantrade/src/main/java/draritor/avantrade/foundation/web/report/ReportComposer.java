/*
 * Opens a report in a maximised, closable, resizable window by pointing its iframe at a report
 * viewer URL. doAfterCompose reads reportName and an optional reportParam map from the inherited
 * arg. It URL-encodes each map entry as a query pair and appends the session locale from
 * getLocale. The result is joined to a base URL taken from the cached system parameters or,
 * failing that, from the current request. Without reportName the iframe is left untouched.
 */
package draritor.avantrade.foundation.web.report;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.util.CacheHelper;

import java.awt.GraphicsEnvironment;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Iframe;
import org.zkoss.zul.Window;

public class ReportComposer extends CommonComposer{

	private static final long serialVersionUID = 1L;
	private Iframe iframe;
	private Window winReportViewer;
	private static final Logger log = LogManager.getLogger(ReportComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		winReportViewer.setClosable(true);
		winReportViewer.setBorder("1");
		winReportViewer.setMaximizable(true);
		winReportViewer.setMaximized(true);
		winReportViewer.setSizable(true);
		
		log.info("start build report");
		if (arg.get("reportName")!=null){
			String _reportName = arg.get("reportName").toString();
			StringBuilder _param = new StringBuilder();
			if (arg.get("reportParam")!=null){
				@SuppressWarnings("unchecked")
				Map<String, Object> reportParam = (Map<String, Object>) arg.get("reportParam");
				log.info("param length : "+reportParam);
		
				// Key and value are both UTF-8 URL-encoded, so key "p name" with value "a&b" adds
				// "&p+name=a%26b"; a null value goes through String.valueOf and is sent as the
				// text "null".
				for(String key : reportParam.keySet()){
					_param = _param.append("&").append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(reportParam.get(key)), "UTF-8"));
				}
			// The locale pair is only added when a parameter map was supplied, so a report opened
			// without one carries no locale.
			_param = _param.append(getLocale());
			log.info("param : "+_param);		
			}
			
			HttpServletRequest request = (HttpServletRequest) Executions.getCurrent()
					.getNativeRequest();
			String reportViewerBaseUrl = (String) CacheHelper.getObjectInCache(CacheHelper.SYS_PARAM, SysParamId.REPORT_VIEWER_BASEURL .getId(), null);
			// The fallback base is this request's scheme, "://", server name, ":", port and
			// context path, so the viewer is looked for on the same server and application.
			if(reportViewerBaseUrl==null){
				reportViewerBaseUrl = request.getScheme()+ "://"+ request.getServerName()+ ":"+ request.getServerPort() + request.getContextPath();
			}
			// The report name goes in unencoded after "reports/", ahead of the encoded parameter
			// pairs.
			String url = reportViewerBaseUrl +"/frameset?__report=reports/"+_reportName +_param;
			log.info("url : "+url);
			log.info("Headless mode: "+GraphicsEnvironment.isHeadless());
			iframe.setSrc(url);
		}
	}

	/**
	 * Builds "&__locale=" plus the locale cached under the session id followed by
	 * "_org.zkoss.web.preferred.locale", and returns "" when the principal has no session id.
	 */
	private String getLocale() {
		UUID sessionId = SecurityContextHelper.getAuthenticatedPrincipal().getSessionId();
		if (sessionId != null) {
			String locale = CacheHelper.getObjectInCache(CacheHelper.LOCALE,
					sessionId + "_" + "org.zkoss.web.preferred.locale").toString();
			return "&__locale="+locale;
		}
		return "";
	}
}
