/*
 * Supplies BIRT with output file names built from the base name, a timestamp and the extension.
 * The request and report parameters found in the option map are only logged and do not affect the
 * name.
 */
package draritor.avantrade.foundation.model.engine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.birt.report.context.ViewerAttributeBean;
import org.eclipse.birt.report.utility.filename.IFilenameGenerator;

public class ReportFileNameGenerator implements IFilenameGenerator{

	private static final Logger log = LogManager.getLogger(ReportFileNameGenerator.class);
	
	private static final String HTTP_REQUEST = "httpRequest"; 
	
	public String getFilename(String baseName, String extension, String outputType, Map op) {
		
		log.info("basename : " + baseName + " " + extension + " " + outputType);
		
		for(Object o : op.keySet()){
			log.info(o + " : " + op.get(o) + "(" + o.getClass().getName() + ")");
		}
		
		
		log.info(op.get(HTTP_REQUEST) instanceof HttpServletRequest);
		
		// Casts the option stored under httpRequest; a value of another type throws
		// ClassCastException here.
		ViewerAttributeBean v = new ViewerAttributeBean((HttpServletRequest)op.get(HTTP_REQUEST));
		
		
		log.info("print parameter");
		
		// The bean has no parameters when it could not open the report (it keeps the failure).
		Map parametersAsString = v.getParametersAsString();
		if (parametersAsString != null) {
			for(Object o : parametersAsString.keySet()){
				log.info(o + " : " + parametersAsString.get(o) + "(" + o.getClass().getName() + ")");
			}
		}
		
		
		// For example, baseName "report" and extension "pdf" give "report-", then 14 digits, then
		// ".pdf". The hh field is the 12-hour clock with no AM/PM marker.
		return baseName + "-" +  new SimpleDateFormat("ddMMyyyyhhmmss").format(new Date()) + "." + extension; 
	}

}
