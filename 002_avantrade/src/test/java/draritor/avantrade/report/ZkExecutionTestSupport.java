/*
 * Lets composers run outside a servlet container by installing proxy Execution and Desktop objects
 * as the current execution before each test and clearing them after. A composer then reads arg
 * through getArg, and its createComponents calls for a page are recorded in opened instead of
 * building anything. add and list build hand-made windows; page builds one from a zul file;
 * composeInBox wraps the current execution so that one named zul is really built and composed;
 * controls, set and get reach composer fields by reflection. The execution must be in place before
 * any component is created, because creating a component asks the desktop for its uuid.
 */
package draritor.avantrade.report;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.metainfo.LanguageDefinition;
import org.zkoss.zk.ui.sys.DesktopCtrl;
import org.zkoss.zk.ui.sys.ExecutionCtrl;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Window;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import draritor.avantrade.support.ApprovalTestSupport;

/**
 * Screens composed on the shipped Spring context and H2 scripts, signed in as admin, in a
 * plain ZK execution that hands a page its arguments (arg) and records the pages created with theirs
 * (opened) instead of building them.
 */
public abstract class ZkExecutionTestSupport extends ApprovalTestSupport {

	/** the arguments of every page created (e.g. the viewer's reportName and reportParam) */
	protected final List<Map<?, ?>> opened = new ArrayList<Map<?, ?>>();
	/** the arguments the next composed page reads */
	protected Map<String, Object> arg = new TreeMap<String, Object>();

	@Before
	public void execution() {
		// maker() from ApprovalTestSupport runs before the execution proxy is installed.
		maker();
		// The desktop proxy answers only the device type "ajax" and successive uuids; every other
		// call returns null.
		final Desktop desktop = (Desktop) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Desktop.class, DesktopCtrl.class },
				new InvocationHandler() {
					// A fresh counter for each test gives uuids c0, c1, c2 and so on, all distinct
					// within the test.
					private int uuid;

					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						return name.equals("getDeviceType") ? "ajax" : name.equals("getNextUuid") ? "c" + uuid++ : null;
					}
				});
		// ExecutionsCtrl.setCurrent makes Executions.getCurrent() return this proxy on the test's
		// thread.
		ExecutionsCtrl.setCurrent((Execution) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Execution.class, ExecutionCtrl.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.equals("getArg")) {
							// The live map is returned, so entries put into arg before
							// doAfterCompose are seen by the composer.
							return arg;
						}
						if (name.equals("getDesktop")) {
							return desktop;
						}
						// Only the form taking a page path, a parent and an argument map is
						// recorded; args[2] is the map the viewer page would get.
						if (name.equals("createComponents") && args.length == 3 && args[0] instanceof String) {
							opened.add((Map<?, ?>) args[2]);
							// The returned Window ignores doModal, so composers that show the page
							// modally carry on.
							return new Window() {
								@Override
								public void doModal() {
									// shown by the browser only
								}
							};
						}
						// Methods returning boolean get false, since a null could not unbox; all
						// other calls get null.
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				}));
	}

	@After
	public void noExecution() {
		// Clearing the current execution keeps this proxy from reaching a later test on the same
		// thread.
		ExecutionsCtrl.setCurrent(null);
	}

	protected static <T extends Component> T add(Component win, T comp, String id) {
		// The id is set before appending; a Window is an ID space, so two components with the same
		// id cannot share it.
		comp.setId(id);
		win.appendChild(comp);
		return comp;
	}

	/** a listbox holding the page's first entry (the placeholder) */
	protected static Listbox list(Component win, String id, Object value) {
		Listbox listbox = add(win, new Listbox(), id);
		Listitem first = new Listitem("--");
		first.setValue(value);
		listbox.appendChild(first);
		// The placeholder is selected and sits at index 0, so the composer's items follow it and a
		// test selects real entries from index 1.
		listbox.setSelectedIndex(0);
		return listbox;
	}

	/**
	 * The components of a page (a path under WEB-INF/zul) that carry an id, each of the class its tag
	 * or use= names, hidden where the page hides it, a listbox with the page's items and the one it
	 * selects; in a window of the page's root id.
	 */
	protected static Window page(String zul) throws Exception {
		// The path is resolved against the working directory, so tests must run from the module
		// root.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/webapp/WEB-INF/zul/" + zul)).getDocumentElement();
		Window win = new Window();
		win.setId(root.getAttribute("id"));
		// Row components need a Rows parent, so they go into this grid while everything else goes
		// straight into the window.
		Grid grid = new Grid();
		Rows rows = new Rows();
		grid.appendChild(rows);
		win.appendChild(grid);
		// The wildcard returns every descendant element in document order, which flattens nested
		// tags into one window; elements without an id are skipped.
		NodeList elements = root.getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++) {
			Element element = (Element) elements.item(i);
			if (element.getAttribute("id").isEmpty()) {
				continue;
			}
			String use = element.getAttribute("use");
			// A tag is resolved through ZK's xul/html language definition unless use= names a
			// class directly.
			Object type = use.isEmpty() ? LanguageDefinition.lookup("xul/html").getComponentDefinition(element.getTagName()).getImplementationClass() : use;
			Component comp = (Component) (type instanceof Class ? (Class<?>) type : Class.forName((String) type)).newInstance();
			// Only a literal visible="false" hides a component; an EL expression leaves it
			// visible.
			comp.setVisible(!"false".equals(element.getAttribute("visible")));
			add(comp instanceof Row ? rows : win, comp, element.getAttribute("id"));
			NodeList items = element.getElementsByTagName("listitem");
			// Listitems keep only their labels, not their values; this also copies every listitem
			// nested anywhere under the listbox element.
			for (int j = 0; comp instanceof Listbox && j < items.getLength(); j++) {
				Listitem item = new Listitem(((Element) items.item(j)).getAttribute("label"));
				comp.appendChild(item);
				item.setSelected("true".equals(((Element) items.item(j)).getAttribute("selected")));
			}
		}
		return win;
	}

	/**
	 * Has the execution build the pages of this zul (a path under WEB-INF/zul, as the code names it) that a page creates
	 * in its box, as ZK builds them: the page from its file in the box, its radios put in their groups, then composed by
	 * a new composer of this class with the arguments given. Other calls go on as before.
	 */
	@SuppressWarnings("unchecked")
	protected void composeInBox(String zul, Consumer<Window> radios, Class<? extends GenericForwardComposer> composer) {
		// The execution in place now keeps handling every other call, so recording into opened
		// still works.
		Execution shell = Executions.getCurrent();
		ExecutionsCtrl.setCurrent((Execution) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Execution.class, ExecutionCtrl.class },
				(proxy, method, args) -> {
					// zul is compared with the full path the composer passes, so it must begin
					// with /WEB-INF/zul/, which page() then strips.
					if (!method.getName().equals("createComponents") || !zul.equals(args[0])) {
						return method.invoke(shell, args);
					}
					Window detail = page(zul.substring("/WEB-INF/zul/".length()));
					((Component) args[1]).appendChild(detail);
					// page() does not nest radios in their groups, so the test does that here
					// through the callback.
					radios.accept(detail);
					Map<String, Object> pageArg = arg;
					// arg is swapped to the map passed to createComponents so the new composer
					// reads it through getArg, then restored for the outer page.
					arg = (Map<String, Object>) args[2];
					composer.newInstance().doAfterCompose(detail);
					arg = pageArg;
					return detail;
				}));
	}

	/** The composer with each control its class declares (a field of a concrete component class) as a fresh one. */
	protected static <T> T controls(T composer) throws Exception {
		// Only fields the composer's own class declares are filled, not inherited ones; abstract
		// and interface types are skipped because they cannot be instantiated.
		for (Field control : composer.getClass().getDeclaredFields()) {
			if (!Modifier.isStatic(control.getModifiers()) && Component.class.isAssignableFrom(control.getType())
					&& !Modifier.isAbstract(control.getType().getModifiers())) {
				control.setAccessible(true);
				// Each control is a new unattached component built through its no-argument
				// constructor.
				control.set(composer, control.getType().newInstance());
			}
		}
		return composer;
	}

	/** Sets the composer's field of this name, declared by its class or a superclass. */
	protected static void set(Object composer, String name, Object value) throws Exception {
		declared(composer, name).set(composer, value);
	}

	/** The value of the composer's field of this name, declared by its class or a superclass. */
	protected static Object get(Object composer, String name) throws Exception {
		return declared(composer, name).get(composer);
	}

	private static Field declared(Object composer, String name) throws Exception {
		// The search walks up from the concrete class, so a field redeclared in a subclass is
		// found before the superclass's field.
		for (Class<?> c = composer.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		// No class in the hierarchy declares the name.
		throw new NoSuchFieldException(name);
	}
}
