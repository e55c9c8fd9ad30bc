/*
 * Lets an operator release one workstation IP address, or all of them, through the UserIpEngine
 * bean after a yes/no confirmation box, and records each release as a RELEASE_WORKSTATION user
 * activity tagged with the session id. doAfterCompose must run first, because it builds the hidden
 * timer that both click handlers start after a confirmed release, and that timer's firing clears
 * lblNotification. Both handlers share lblNotification and timer. The single-release handler reads
 * txtIP inside the dialog listener, so the value used is the one in the box when the user answers,
 * not when the button was clicked.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ControlType;
import draritor.avantrade.foundation.model.domain.UserActivity;
import draritor.avantrade.foundation.model.engine.UserActivityEngine;
import draritor.avantrade.foundation.model.engine.UserIpEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Label;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Timer;

public class FoundationUserReleaseWorkstationComposer extends CommonComposer {
	private static final long serialVersionUID = 6912810458498668771L;
	
	private Textbox txtIP;
	private Label errIPEmpty;
	private Label lblNotification;
	
	/**
	 * Created in doAfterCompose rather than wired from the page, so it is null until then and the
	 * click handlers depend on that order.
	 */
	private Timer timer;
	private static final Logger log = LogManager.getLogger(FoundationUserReleaseWorkstationComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Hidden timer that clears the notification label after it fires
		timer = new Timer();
		// 10000 ms, so a notification stays on screen for 10 seconds after either handler calls
		// start.
		timer.setDelay(10000);
		timer.setVisible(false);
		// It is kept stopped until a YES answer, so opening the page alone never clears the label.
		timer.setRunning(false);
		// The timer is attached to comp so that it is part of the page and its onTimer events
		// reach the listener below.
		timer.setParent(comp);
		
		timer.addEventListener("onTimer", new SerializableEventListener() {
			
			private static final long serialVersionUID = 8017063727728733879L;

			public void onEvent(Event event) throws Exception {
				lblNotification.setValue("");
				// Stopping after the tick leaves the timer idle, ready for the next start call
				// from a handler.
				timer.stop();
			}
		});
	}
	
	public void onClick$btnRelease(Event e) {
		// isEmptyTextbox returns true for an empty box and reports through errIPEmpty. Only a
		// non-empty IP reaches the confirmation box; an empty one just clears any old notification
		// in the else branch.
		if (!ComponentValidation.isEmptyTextbox(txtIP, errIPEmpty)) {
			// The template is set on the Messagebox class before each show, so both handlers
			// render their dialog with the same page.
			Messagebox.setTemplate("/WEB-INF/zul/html/messagebox.zul");
			try {
				// NO | YES offers both buttons and the trailing Messagebox.NO makes NO the
				// default. The answer arrives later in the listener as the Integer button code in
				// event.getData().
				Messagebox
						.show(CommonFns
								.getLabel("messagebox.releaseworkstationconfirmation"),
								CommonFns.getLabel("common.warning"),
								Messagebox.NO | Messagebox.YES,
								"z-msgbox z-msgbox-question",
								Messagebox.NO,
								new SerializableEventListener() {

									private static final long serialVersionUID = 7139129858115354436L;

									@Override
									public void onEvent(Event event)
											throws Exception {
										int data = (Integer) event.getData();

										switch (data) {
										case Messagebox.YES:

											UserIpEngine userIpEngine = (UserIpEngine) ContextHelper
													.getApplicationContext()
													.getBean("UserIpEngine");
											
											// The IP is passed as the only criterion, with the
											// other two arguments null. A count above zero counts
											// as success: 1 gives the released message, 0 gives
											// the not-present message.
											boolean success = userIpEngine.deleteUserIp(null, txtIP.getValue(), null) > 0;
											if (success) {
												lblNotification.setValue("IP address (" + txtIP.getValue() +") has been released from memory.");
												
												UserActivityEngine uae = (UserActivityEngine) ContextHelper
														.getApplicationContext()
														.getBean("UserActivityEngine");
												
												UserActivity activity = new UserActivity();
												activity.setIpAddress(txtIP.getValue());
												
												// An activity is logged only when something was
												// removed. It carries just the IP and the current
												// principal's session id.
												uae.submitActivity(ControlType.Control.RELEASE_WORKSTATION, activity, SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
											} else {
												lblNotification.setValue("IP address (" + txtIP.getValue() +") is not present memory.");
											}
											
											// The timer starts after both the released and the
											// not-present message, so either one disappears after
											// 10 seconds. A NO answer clears the label at once and
											// starts nothing.
											timer.start();
											break;

										case Messagebox.NO:
											lblNotification.setValue("");
											break;
										}
									}

								});
			} catch (InterruptedException e1) {
				// Only the InterruptedException that show declares is caught. It is logged, and
				// the notification is left as it was.
				log.error(e1.getMessage(), e1);
			}

		} else {
			lblNotification.setValue("");
		}
	}
	
	/**
	 * Same confirmation flow as onClick$btnRelease, but it needs no input. On YES, clearUserIp is
	 * called with no count check, so the success message is shown whenever YES is pressed.
	 */
	public void onClick$btnReleaseAll(Event e) {
		Messagebox.setTemplate("/WEB-INF/zul/html/messagebox.zul");
		try {
			Messagebox
					.show(CommonFns
							.getLabel("messagebox.releaseallworkstationconfirmation"),
							CommonFns.getLabel("common.warning"),
							Messagebox.NO | Messagebox.YES,
							"z-msgbox z-msgbox-question",
							Messagebox.NO,
							new SerializableEventListener() {

								private static final long serialVersionUID = -8193480873415093640L;

								@Override
								public void onEvent(Event event)
										throws Exception {
									int data = (Integer) event.getData();

									switch (data) {
									case Messagebox.YES:

										UserIpEngine userIpEngine = (UserIpEngine) ContextHelper
												.getApplicationContext()
												.getBean("UserIpEngine");

										userIpEngine.clearUserIp();
										lblNotification.setValue("All IP address has been released from memory.");

										UserActivityEngine uae = (UserActivityEngine) ContextHelper
												.getApplicationContext()
												.getBean("UserActivityEngine");
										
										UserActivity activity = new UserActivity();
										// The activity's IP field is set to the text "All" to mark
										// a bulk release rather than a single address.
										activity.setIpAddress("All");
										
										uae.submitActivity(ControlType.Control.RELEASE_WORKSTATION, activity, SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
										
										timer.start();
										break;

									case Messagebox.NO:
										lblNotification.setValue("");
										break;
									}
								}

							});
		} catch (InterruptedException e1) {
			log.error(e1.getMessage(), e1);
		}
	}
	
}
