package draritor.avantrade.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.zkoss.util.media.AMedia;
import org.zkoss.util.media.Media;
import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.au.out.AuEcho;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zk.ui.sys.DesktopCtrl;
import org.zkoss.zk.ui.sys.ExecutionCtrl;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zul.Window;

import draritor.avantrade.foundation.web.equityfile.controller.EquityUploadFileComposer;
import draritor.avantrade.foundation.web.equityfile.controller.EquityUploadFileMainWindowComposer;
import draritor.avantrade.report.ZkExecutionTestSupport;

/**
 * The equity upload window on a desktop that keeps its event queues and serves the server push as
 * ZK's polling push does: Upload loads the file in a thread of its own, and the result reaches the
 * page in the push's next delivery, which the browser only gets while the push stays on.
 */
public class EquityUploadPageTest extends ZkExecutionTestSupport {

	private final Map<Object, Object> attributes = new HashMap<Object, Object>();
	private final List<Event> posted = new ArrayList<Event>();
	private final List<AuResponse> responses = new ArrayList<AuResponse>();
	private boolean push;
	private boolean delivering;
	private boolean pushStoppedInDelivery;
	private int deliveries;

	/** the current execution on that desktop; the push's delivery runs in the current execution too */
	private void desktop() {
		final Execution shell = Executions.getCurrent();
		final Execution[] exec = new Execution[1];
		final Desktop desktop = (Desktop) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Desktop.class, DesktopCtrl.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getAttribute":
						return attributes.get(args[0]);
					case "setAttribute":
						return attributes.put(args[0], args[1]);
					case "enableServerPush":
						boolean old = push;
						push = (Boolean) args[0];
						pushStoppedInDelivery |= delivering && !push;
						return old;
					case "activateServerPush":
						ExecutionsCtrl.setCurrent(exec[0]);
						delivering = true;
						deliveries++;
						return push;
					case "deactivateServerPush":
						delivering = false;
						ExecutionsCtrl.setCurrent(null);
						return null;
					default:
						return method.invoke(shell.getDesktop(), args);
					}
				});
		exec[0] = (Execution) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Execution.class, ExecutionCtrl.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getDesktop":
						return desktop;
					case "postEvent":
						posted.add((Event) args[args.length - 1]);
						return null;
					case "addAuResponse":
						responses.add((AuResponse) args[args.length - 1]);
						return null;
					default:
						return method.invoke(shell, args);
					}
				});
		ExecutionsCtrl.setCurrent(exec[0]);
	}

	/**
	 * The browser's next request: the events posted and those the responses echo (to the window) go
	 * to their listeners; then the threads of the event queue end.
	 */
	private void request(Window win) throws Exception {
		List<Event> events = new ArrayList<Event>(posted);
		for (AuResponse response : responses) {
			if (response instanceof AuEcho) {
				events.add(new Event((String) response.getRawData()[1], win));
			}
		}
		posted.clear();
		responses.clear();
		for (Event event : events) {
			for (Iterator<?> it = event.getTarget().getListenerIterator(event.getName()); it.hasNext();) {
				((EventListener) it.next()).onEvent(event);
			}
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getSimpleName().equals("AsyncListenerThread")) {
				thread.join(60000);
			}
		}
	}

	private void upload(EquityUploadFileComposer screen, Window win, String content) throws Exception {
		screen.onUpload$btnBrowse(new UploadEvent("onUpload", win.getFellow("btnBrowse"), new Media[] { new AMedia("equity.txt", "txt", "text/plain", content) }));
		screen.onClick$btnUpload();
		request(win);
	}

	@Test
	public void uploadShowsTheResultOfEachRun() throws Exception {
		desktop();
		Window win = page("foundation/equityfile/equityUploadFile.zul");
		new EquityUploadFileMainWindowComposer().appendChild(win);
		EquityUploadFileComposer screen = new EquityUploadFileComposer();
		screen.doAfterCompose(win);
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());

		upload(screen, win, day + "|00001001|SID001|BBCA|Bank Central Asia|100|9000|900000\n");
		assertFalse("the push stays on while it delivers the result", pushStoppedInDelivery);
		assertTrue(win.getFellow("lblNotificationSuccess").isVisible());
		request(win);
		assertFalse("the queue is removed after the result is delivered", EventQueues.exists("longop") || push);

		// the summary cannot hold the total market value of these two positions, so the load fails
		upload(screen, win, day + "|00001001|SID001|BBCA|Bank Central Asia|1|1|99999999999999999999\n"
				+ day + "|00001001|SID001|TLKM|Telkom Indonesia|1|1|99999999999999999999\n");
		assertEquals("the second upload runs once", 2, deliveries);
		assertTrue(win.getFellow("lblNotificationFail").isVisible());
		assertFalse(win.getFellow("lblNotificationSuccess").isVisible());
	}
}
