/*
 * Lets an operator remove the stored IP entries of one user, or of all users, after a Yes/No
 * confirmation. The result appears in a notification label that a hidden timer clears ten seconds
 * later. doAfterCompose creates that timer, and each button handler opens a message box whose
 * listener does the work on Yes. A release that removes entries logs a RELEASE_USER activity under
 * the current session, and a No answer only clears the label.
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
import draritor.entity.api.manager.CredentialManager;
import draritor.entity.model.domain.Credential;

import java.util.ResourceBundle;

import javax.servlet.ServletContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Label;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Timer;

public class FoundationUserReleaseUserComposer extends CommonComposer {
    private static final long serialVersionUID = 1047883071690887360L;
    private Textbox txtUsername;
    private Label errUsernameEmpty;
    private Label lblNotification;

    /**
     * Created in doAfterCompose and started after a Yes answer; it stops itself when it fires, so
     * each start clears the label once.
     */
    private Timer timer;

    private static final Logger log = LogManager.getLogger(FoundationUserReleaseUserComposer.class);

    /**
     * Serves as both the resource bundle's base name and the key read from it.
     */
    private final String DOMAIN_RESOURCE = "domain";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        timer = new Timer();
        // Ten seconds in milliseconds; the timer is hidden and not running until a release result
        // is shown.
        timer.setDelay(10000);
        timer.setVisible(false);
        timer.setRunning(false);
        timer.setParent(comp);
        timer.addEventListener(Events.ON_TIMER, new SerializableEventListener() {

            private static final long serialVersionUID = 8017063727728733879L;

            @Override
            public void onEvent(Event event) throws Exception {
                lblNotification.setValue("");
                timer.stop();
            }
        });
    }

    public void onClick$btnRelease(Event e) {
        // Goes on only when isEmptyTextbox returns false; otherwise the else branch just clears
        // the notification label.
        if (!ComponentValidation.isEmptyTextbox(txtUsername, errUsernameEmpty)) {

            // Messagebox.setTemplate is static, so this template applies to message boxes shown
            // after this call.
            Messagebox.setTemplate("/WEB-INF/zul/html/messagebox.zul");
            try {
                // No is the default button; the listener receives the pressed button's constant as
                // the event data.
                Messagebox.show(CommonFns.getLabel("messagebox.releaseuserconfirmation"), CommonFns.getLabel("common.warning"), Messagebox.NO | Messagebox.YES,
                        "z-msgbox z-msgbox-question", Messagebox.NO, new SerializableEventListener() {

                            private static final long serialVersionUID = 7139129858115354436L;

                            @Override
                            public void onEvent(Event event) throws Exception {
                                CredentialManager credMgr = (CredentialManager) WebApplicationContextUtils.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext()).getBean("CredentialManager");
                                int data = (Integer) event.getData();
                                switch (data) {
                                case Messagebox.YES: {
                                    // The username is looked up within the domain read from the
                                    // bundle; a null credential means the user is not registered.
                                    String credentialDomain = ResourceBundle.getBundle(DOMAIN_RESOURCE).getString(DOMAIN_RESOURCE);
                                    Credential cred = credMgr.getCredential(credentialDomain, txtUsername.getValue());
                                    if (cred != null) {
                                        UserIpEngine userIpEngine = (UserIpEngine) ContextHelper.getApplicationContext().getBean("UserIpEngine");
                                        // Success means at least one entry was removed; for
                                        // example, a count of 2 gives success and 0 gives the "not
                                        // present" message.
                                        boolean success = userIpEngine.deleteUserIp(cred.getNodeId(), null, null) > 0;
                                        if (success) {
                                            lblNotification.setValue("User (" + txtUsername.getValue() + ") has been released from memory.");

                                            UserActivityEngine uae = (UserActivityEngine) ContextHelper.getApplicationContext().getBean("UserActivityEngine");
                                            UserActivity activity = new UserActivity();
                                            activity.setUsername(txtUsername.getValue());
                                            // An activity is logged only when entries were
                                            // removed.
                                            uae.submitActivity(ControlType.Control.RELEASE_USER, activity, SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
                                        } else {
                                            lblNotification.setValue("User (" + txtUsername.getValue() + ") is not present memory.");
                                        }
                                    } else {
                                        lblNotification.setValue("User (" + txtUsername.getValue() + ") is not registered.");
                                    }
                                    // Started for all three Yes outcomes, so every result message
                                    // is cleared after the delay.
                                    timer.start();
                                    break;
                                }
                                case Messagebox.NO: {
                                    lblNotification.setValue("");
                                    break;
                                }
                                }
                            }

                        });

            } catch (InterruptedException e1) {
                log.error(e1.getMessage(), e1);
            }
        } else {
            // Runs when the username box is empty, so no earlier result stays on screen.
            lblNotification.setValue("");
        }

    }

    public void onClick$btnReleaseAll(Event e) {
        Messagebox.setTemplate("/WEB-INF/zul/html/messagebox.zul");
        try {
            Messagebox.show(CommonFns.getLabel("messagebox.releasealluserconfirmation"), CommonFns.getLabel("common.warning"), Messagebox.NO | Messagebox.YES,
                    "z-msgbox z-msgbox-question", Messagebox.NO, new SerializableEventListener() {
                        private static final long serialVersionUID = -8193480873415093640L;

                        @Override
                        public void onEvent(Event event) throws Exception {
                            int data = (Integer) event.getData();
                            switch (data) {
                            case Messagebox.YES: {
                                UserIpEngine userIpEngine = (UserIpEngine) ContextHelper.getApplicationContext().getBean("UserIpEngine");
                                // clearUserIp returns nothing checked here, so the success message
                                // and activity always follow.
                                userIpEngine.clearUserIp();
                                lblNotification.setValue("All User has been released from memory.");

                                UserActivityEngine uae = (UserActivityEngine) ContextHelper.getApplicationContext().getBean("UserActivityEngine");
                                UserActivity activity = new UserActivity();
                                // "All" is stored as the username to mark a release of every user
                                // in the activity record.
                                activity.setUsername("All");
                                uae.submitActivity(ControlType.Control.RELEASE_USER, activity, SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

                                timer.start();
                                break;
                            }
                            case Messagebox.NO: {
                                lblNotification.setValue("");
                                break;
                            }
                            }
                        }

                    });

        } catch (InterruptedException e1) {
            log.error(e1.getMessage(), e1);
        }

    }

}
