/*
 * Base controller for ZK pages. It swaps pages inside the same parent and shows message boxes
 * whose button choice decides what happens next. Each dialog first sets the shared message box
 * template, then shows the box with a listener that reads the clicked button from the event data.
 * Confirmation answers go to the confirmDialogDoYes and confirmDialogDoNo hooks, which do nothing
 * until a subclass overrides them. The close dialog and the information-then-cancel dialog close
 * the active window of the application desktop instead. An interrupted dialog is only logged.
 */
package draritor.avantrade.common.controller;

import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.TabbedDesktop;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Messagebox;

public abstract class CommonComposer extends GenericForwardComposer {
 
	private static final long serialVersionUID = -3587039907014480894L;
	private static final Logger log = LogManager.getLogger(CommonComposer.class);
	
	
	/**
	 * Replaces from with the page at url under the same parent, and args reach the new page as its
	 * arg map. The parent is read before detach because a detached component no longer has a
	 * parent to read.
	 */
	protected void navigateTo(String url, Map<String, Object> arg, Component from) {
		Component parent = from.getParent();
		Executions.createComponents(url, parent, arg);
		from.detach();
	}

	/**
	 * Reverses navigateTo by reattaching an earlier page in place of from. The caller must have
	 * kept that page, since nothing here recreates it.
	 */
	protected void backTo(Component to, Component from) {
		to.setParent(from.getParent());
		from.detach();
	}
	
	/**
	 * Bound to the component with id btnClose through the forward composer. The active window
	 * closes only after the user answers Yes, and No is the default button.
	 */
	public void onClick$btnClose(Event e) {
	
		Messagebox.setTemplate("/WEB-INF/zul/html/messagebox.zul");
		
		try {
			Messagebox.show(CommonFns.getLabel("messagebox.closewindowconfirmation"),
				    CommonFns.getLabel("common.warning"),
				    Messagebox.YES | Messagebox.NO, Messagebox.QUESTION, Messagebox.NO,
				    new SerializableEventListener() {

						private static final long serialVersionUID = 8542268159096924367L;

						@Override
						public void onEvent(Event event) throws Exception {
							  
							// The event data is the clicked button constant; any other answer
							// falls through and leaves the window open.
							int data = (Integer) event.getData();
							switch (data) {
			            	
			            	case Messagebox.YES:
			            		((TabbedDesktop) SessionManager.getAppDesktop()).closeActiveWindow();	
			            		break;
			            }
						}
				    });
		} catch (InterruptedException e1) {
			log.error(e1.getMessage(), e1);
		}
		
	}
	
	/**
	 * args is passed unchanged to whichever hook matches the answer, so a subclass can tell
	 * several confirmations apart.
	 */
	protected void showConfirmDialog(String message, Map<String, Object> args) {
		
		Messagebox.setTemplate("/WEB-INF/zul/html/messagebox.zul");
		
		try {
			Messagebox.show(message,
				    CommonFns.getLabel("common.confirm"),
				    Messagebox.YES | Messagebox.NO, Messagebox.QUESTION, Messagebox.NO,
				    new SerializableEventListener() {

						private static final long serialVersionUID = 3906507102085950345L;

					@Override
						public void onEvent(Event event) throws Exception {
							  
							int data = (Integer) event.getData();
							switch (data) {
			            	
			            	case Messagebox.YES:
			            		confirmDialogDoYes(args);
			            		break;
			            	case Messagebox.NO:
			            		confirmDialogDoNo(args);
			            		break;
			            }
						}
				    });
		} catch (InterruptedException e) {
			log.error(e.getMessage(), e);
		}
		
	}
	
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// Override me
	}
	
	protected void confirmDialogDoNo(Map<String, Object> args) {
		// Override me
	}
	
	protected void showInformationDialog(String message) {
		
		Messagebox.setTemplate("/WEB-INF/zul/html/messagebox.zul");
		
		try {
			Messagebox.show(message, CommonFns.getLabel("msg.common.information"), Messagebox.OK, "z-msgbox z-msgbox-information");
		} catch (InterruptedException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Shows a message with only an OK button and closes the active window once OK is pressed.
	 */
	protected void showInformationDialogAndCancel(String message) {
		
		Messagebox.setTemplate("/WEB-INF/zul/html/messagebox.zul");
		
		try {
			Messagebox.show(message,
					CommonFns.getLabel("msg.common.information"), 
					Messagebox.OK, 
					"z-msgbox z-msgbox-information",
					new SerializableEventListener() {

						private static final long serialVersionUID = 8542268159096924367L;

						@Override
						public void onEvent(Event event) throws Exception {
							  
							int data = (Integer) event.getData();
							switch (data) {
			            	
			            	case Messagebox.OK:
			            		((TabbedDesktop) SessionManager.getAppDesktop()).closeActiveWindow();	
			            		break;
			            }
						}
				    });
		} catch (InterruptedException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	protected void showErrorDialog(String message) {
		
		Messagebox.setTemplate("/WEB-INF/zul/html/messagebox.zul");
		
		try {
			// Uses the same information title as showInformationDialog and differs from it only in
			// the error style.
			Messagebox.show(message, CommonFns.getLabel("msg.common.information"), Messagebox.OK, "z-msgbox z-msgbox-error");
		} catch (InterruptedException e) {
			log.error(e.getMessage(), e);
		}
	}
	
}
