/*
 * Builds the administration report screens by hand, giving each control the id the composers look
 * it up by, then runs their View handlers as a logged-in admin under a fake ZK execution. The
 * execution is a dynamic proxy that answers getArg, getDesktop, getNativeRequest and the
 * three-argument createComponents. viewer() handles createComponents: it records the page path and
 * composes a viewer window with ReportComposer, keeping its iframe in viewerFrame. The tests then
 * take the iframe's src apart to check the report file and its parameters. Before any test runs,
 * all system parameters are put into the cache.
 */
package draritor.avantrade.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.sys.DesktopCtrl;
import org.zkoss.zk.ui.sys.ExecutionCtrl;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zul.Iframe;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.web.report.ReportComposer;
import draritor.avantrade.foundation.web.report.administration.FoundationAuditTrailReportComposer;
import draritor.avantrade.foundation.web.report.administration.FoundationFunctionGroupComposer;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.infinity.util.CacheHelper;
import draritor.security.userdetails.Credential;
import draritor.security.userdetails.DraritorCommonUser;

/**
 * The administration report screens as the program joins them (the shipped Spring context, schema
 * and seed on H2 in memory): their lists come from the seed, their checks refuse a missing or
 * wrong parameter, and the View button opens zul.reportViewer, whose ReportComposer frames the
 * viewer's address. The ZK execution is a plain one that hands out the request of a page of this
 * web application and builds the viewer window that zul.reportViewer holds.
 */
public class AdministrationReportTest extends ApprovalTestSupport {

	/** the pages that the View button opened, and the viewer windows built for them */
	private final List<String> opened = new ArrayList<String>();
	/**
	 * Replaced on every viewer() call, so it always holds the last viewer's iframe.
	 */
	private Iframe viewerFrame;
	/**
	 * Non-null only while ReportComposer composes inside viewer(). The execution proxy returns it
	 * from getArg, and an empty map at all other times.
	 */
	private Map<?, ?> arg;

	@BeforeClass
	public static void cacheSystemParameters() throws Exception {
		// after the shared loadConfiguration, as the start does (AvantradeWebAppInit): every system parameter into the cache
		ReferenceLookupEngine engine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Each parameter is cached under its id, the key that lookups such as
		// REPORT_VIEWER_BASEURL use.
		for (SysParam param : engine.getSysParams()) {
			CacheHelper.putObjectInCache(CacheHelper.SYS_PARAM, param.getSysParamId(), param.getParamValue());
		}
	}

	@Before
	public void login() {
		Credential credential = new Credential();
		credential.setCredentialName("admin");
		// The user is named admin and has no authorities.
		DraritorCommonUser user = new DraritorCommonUser(credential, Collections.<GrantedAuthority>emptyList());
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
		// the language chosen at login
		CacheHelper.putObjectInCache(CacheHelper.LOCALE, user.getSessionId() + "_org.zkoss.web.preferred.locale", "en_US");
		// Desktop proxy: it reports the ajax device type and hands out ids c0, c1 and so on from
		// its counter. Every other call returns null.
		final Desktop desktop = (Desktop) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Desktop.class, DesktopCtrl.class },
				new InvocationHandler() {
					private int uuid;

					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						return name.equals("getDeviceType") ? "ajax" : name.equals("getNextUuid") ? "c" + uuid++ : null;
					}
				});
		ExecutionsCtrl.setCurrent((Execution) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Execution.class, ExecutionCtrl.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("getArg")) {
							return arg == null ? Collections.emptyMap() : arg;
						}
						if (method.getName().equals("getDesktop")) {
							return desktop;
						}
						if (method.getName().equals("getNativeRequest")) {
							return request();
						}
						// Only createComponents called with a page path first and the argument map
						// third builds a viewer.
						if (method.getName().equals("createComponents") && args.length == 3 && args[0] instanceof String) {
							return viewer((String) args[0], (Map<?, ?>) args[2]);
						}
						// Any other boolean method answers false, because returning null there
						// would fail on unboxing.
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				}));
	}

	@After
	public void logout() {
		// Clearing the current execution and security context keeps one test's proxies and user
		// out of the next.
		ExecutionsCtrl.setCurrent(null);
		SecurityContextHolder.clearContext();
	}

	/** the window of zul.reportViewer (winReportViewer with its iframe), composed by ReportComposer */
	private Component viewer(String uri, Map<?, ?> args) throws Exception {
		opened.add(uri);
		Window win = new Window();
		win.setId("winReportViewer");
		viewerFrame = new Iframe();
		viewerFrame.setId("iframe");
		win.appendChild(viewerFrame);
		// arg is set only for the composition and cleared afterwards. Later getArg calls from the
		// screens then get an empty map.
		arg = args;
		new ReportComposer().doAfterCompose(win);
		arg = null;
		return win;
	}

	private static HttpServletRequest request() {
		return (HttpServletRequest) Proxy.newProxyInstance(AdministrationReportTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						return name.equals("getScheme") ? "http" : name.equals("getServerName") ? "localhost"
								: name.equals("getServerPort") ? 8088 : name.equals("getContextPath") ? "/avantrade" : null;
					}
				});
	}

	private static <T extends Component> T add(Window win, T comp, String id) {
		comp.setId(id);
		win.appendChild(comp);
		return comp;
	}

	/** a listbox with the page's first entry (no selection / all) */
	private static Listbox list(Window win, String id) {
		Listbox listbox = add(win, new Listbox(), id);
		// The placeholder sits at index 0 and is selected, so index 1 is the first seeded entry.
		listbox.appendChild(new Listitem("--"));
		listbox.setSelectedIndex(0);
		return listbox;
	}

	private static java.util.Date date(String date) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").parse(date);
	}

	@Test
	public void auditTrailOpensTheViewerOnTheReportWithTheEnteredParameters() throws Exception {
		Window win = new Window();
		DateboxRefined from = add(win, new DateboxRefined(), "dtbDateFrom");
		DateboxRefined to = add(win, new DateboxRefined(), "dtbDateTo");
		Textbox user = add(win, new Textbox(), "txtUsername");
		Listbox module = list(win, "cmbModule");
		add(win, new Label(), "errNoSelectedModule");
		add(win, new Label(), "errInvalidDate");
		FoundationAuditTrailReportComposer screen = new FoundationAuditTrailReportComposer();
		// Composing fills the module list from the seed.
		screen.doAfterCompose(win);

		// the seeded workspace module Country (8), among the modules after the page's first entry
		int country = 1;
		// The scan starts past the placeholder and stops at the entry labelled Country.
		while (!"Country".equals(module.getItemAtIndex(country).getLabel())) {
			country++;
		}
		module.setSelectedIndex(country);
		from.setValue(date("2026-12-01"));
		to.setValue(date("2026-12-10"));
		user.setValue("checker");
		screen.onClick$btnView(null);

		assertEquals(Collections.singletonList(ResourceHelper.getFoundationResource("zul.reportViewer")), opened);
		String src = viewerFrame.getSrc();
		String base = "http://localhost:8088/avantrade/frameset?__report=reports/audit_trail.rptdesign&";
		assertTrue(src, src.startsWith(base));
		assertTrue(src, src.endsWith("&__locale=en_US"));
		// The text between the base and the locale suffix is split on ampersands and sorted, so
		// the check does not depend on parameter order.
		List<String> params = new ArrayList<String>(java.util.Arrays.asList(
				src.substring(base.length(), src.length() - "&__locale=en_US".length()).split("&")));
		Collections.sort(params);
		// Dates go out as yyyy-MM-dd, and the user name goes out as p_login_id.
		assertEquals("[p_date_begin=2026-12-01, p_date_end=2026-12-10, p_login_id=checker, p_module_id=8]", params.toString());

		// a viewer set in REPORT_VIEWER_BASEURL takes the place of this web application
		CacheHelper.putObjectInCache(CacheHelper.SYS_PARAM, "REPORT_VIEWER_BASEURL", "http://reports.example/viewer");
		// The finally block clears the parameter so tests after this one build addresses from this
		// web application again.
		try {
			screen.onClick$btnView(null);
		} finally {
			CacheHelper.putObjectInCache(CacheHelper.SYS_PARAM, "REPORT_VIEWER_BASEURL", null);
		}
		assertTrue(viewerFrame.getSrc(), viewerFrame.getSrc().startsWith("http://reports.example/viewer/frameset?__report=reports/audit_trail.rptdesign&"));
	}

	@Test
	public void auditTrailRefusesAMissingModuleAndAReversedRange() throws Exception {
		Window win = new Window();
		DateboxRefined from = add(win, new DateboxRefined(), "dtbDateFrom");
		DateboxRefined to = add(win, new DateboxRefined(), "dtbDateTo");
		add(win, new Textbox(), "txtUsername");
		Listbox module = list(win, "cmbModule");
		Label noModule = add(win, new Label(), "errNoSelectedModule");
		Label invalidDate = add(win, new Label(), "errInvalidDate");
		invalidDate.setVisible(false);
		FoundationAuditTrailReportComposer screen = new FoundationAuditTrailReportComposer();
		screen.doAfterCompose(win);
		// The error label starts hidden after compose.
		assertFalse(noModule.isVisible());

		screen.onClick$btnView(null);
		assertTrue(noModule.isVisible());

		// Any module is selected, but with the end date before the start. Neither failed View
		// opens a page.
		module.setSelectedIndex(1);
		from.setValue(date("2026-12-10"));
		to.setValue(date("2026-12-09"));
		screen.onClick$btnView(null);
		assertFalse(noModule.isVisible());
		assertTrue(invalidDate.isVisible());
		assertTrue(opened.isEmpty());

		// one day is a range
		to.setValue(date("2026-12-10"));
		// getReportName runs the same checks. With equal dates it returns the report name and
		// hides the date error.
		assertEquals("audit_trail.rptdesign", screen.getReportName());
		assertFalse(invalidDate.isVisible());
	}

	@Test
	public void functionGroupNeedsAGroupAndSendsItsName() throws Exception {
		Window win = new Window();
		Listbox group = list(win, "cmbGroupName");
		FoundationFunctionGroupComposer screen = new FoundationFunctionGroupComposer();
		screen.doAfterCompose(win);

		// With no group selected, nothing opens and getReportName returns null.
		screen.onClick$btnView(null);
		assertTrue(opened.isEmpty());
		assertNull(screen.getReportName());

		// The first seeded group is ADMINISTRATOR. Its label is sent as groupName.
		assertEquals("ADMINISTRATOR", group.getItemAtIndex(1).getLabel());
		group.setSelectedIndex(1);
		screen.onClick$btnView(null);
		assertEquals(1, opened.size());
		assertTrue(viewerFrame.getSrc(), viewerFrame.getSrc().endsWith("/frameset?__report=reports/function_group.rptdesign&groupName=ADMINISTRATOR&__locale=en_US"));
	}
}
