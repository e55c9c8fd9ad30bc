/*
 * Stands in for the report viewer (a BIRT report viewer web application, its /frameset page) that
 * the report screens frame when the system parameter REPORT_VIEWER_BASEURL is empty. It renders no
 * report: it shows the report's name (__report) and every parameter it was given, by name and
 * value, and offers that page as an export file, named by the viewer's file-name plug-in (the
 * IFilenameGenerator class that the init parameter BIRT_FILENAME_GENERATOR_CLASS names, as the
 * viewer's own setting of that name does).
 */
package draritor.report.viewer;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.birt.report.utility.filename.IFilenameGenerator;

public class FramesetServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger log = LogManager.getLogger(FramesetServlet.class);

	static final String FILENAME_GENERATOR = "BIRT_FILENAME_GENERATOR_CLASS";
	static final String REPORT = "__report";
	static final String FORMAT = "__format";
	static final String EXPORT_FORMAT = "html";

	private IFilenameGenerator filenameGenerator;

	@Override
	public void init() throws ServletException {
		String className = getInitParameter(FILENAME_GENERATOR);
		try {
			filenameGenerator = (IFilenameGenerator) Class.forName(className, true,
					Thread.currentThread().getContextClassLoader()).newInstance();
		} catch (Exception e) {
			throw new ServletException("no file-name generator " + className, e);
		}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String report = request.getParameter(REPORT);
		if (report == null || report.isEmpty()) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "The report (" + REPORT + ") is missing.");
			return;
		}
		// every parameter but the viewer's own two, by name
		Map<String, String> parameters = new TreeMap<String, String>();
		for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
			if (!REPORT.equals(e.getKey()) && !FORMAT.equals(e.getKey())) {
				parameters.put(e.getKey(), join(e.getValue()));
			}
		}
		response.setContentType("text/html;charset=UTF-8");
		boolean export = EXPORT_FORMAT.equals(request.getParameter(FORMAT));
		if (export) {
			Map<String, Object> options = new HashMap<String, Object>();
			options.put(IFilenameGenerator.OPTIONS_HTTP_REQUEST, request);
			options.put(IFilenameGenerator.OPTIONS_SERVLET_CONTEXT, getServletContext());
			String fileName = filenameGenerator.getFilename(baseName(report), EXPORT_FORMAT,
					IFilenameGenerator.OUTPUT_TYPE_EXPORT, options);
			log.info("export " + report + " as " + fileName);
			response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
		}
		PrintWriter out = response.getWriter();
		out.println("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + escape(report) + "</title></head><body style=\"background: white\">");
		out.println("<p><i>Report viewer stand-in: the report itself is not rendered.</i></p>");
		out.println("<h2 id=\"report\">" + escape(report) + "</h2>");
		out.println("<table id=\"parameters\" border=\"1\" cellpadding=\"4\"><tr><th>Parameter</th><th>Value</th></tr>");
		for (Map.Entry<String, String> p : parameters.entrySet()) {
			out.println("<tr><td>" + escape(p.getKey()) + "</td><td>" + escape(p.getValue()) + "</td></tr>");
		}
		out.println("</table>");
		if (!export) {
			String query = request.getQueryString() == null ? "" : request.getQueryString();
			out.println("<p><a id=\"export\" href=\"" + escape(request.getRequestURI() + "?" + query + "&" + FORMAT + "="
					+ EXPORT_FORMAT) + "\">Export</a></p>");
		}
		out.println("</body></html>");
	}

	/** "reports/audit_trail.rptdesign" gives "audit_trail". */
	static String baseName(String report) {
		String name = report.substring(report.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	private static String join(String[] values) {
		StringBuilder sb = new StringBuilder();
		for (String v : values) {
			sb.append(sb.length() == 0 ? "" : ", ").append(v);
		}
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
