/*
 * Builds a collapsible, non-closable panel describing the logged-in user: a greeting with the
 * authentication name, the current date and time, the last login, the last failed login, the days
 * left before password expiry, a logout button and, on a CustomerDesktop, a button that leaves the
 * served customer. All content is created once in the constructor from the security context and
 * the HTTP session, with one date-time formatter for every date shown. The credential is read in
 * one of two branches chosen by the type of its original object, and both branches do the same
 * steps. The panel itself handles the logout click, while the unserve button has its own listener.
 */
package draritor.infinity.web.ui;

import draritor.avantrade.common.util.FormatterUtil;
import draritor.infinity.web.SessionManager;
import draritor.security.userdetails.Credential;
import draritor.security.userdetails.DraritorCommonUser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.context.SecurityContextHolder;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Label;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Panelchildren;
import org.zkoss.zul.Separator;
import org.zkoss.zul.Toolbarbutton;

public class UserInfoPanel extends Panel implements SerializableEventListener {
    private static final long serialVersionUID = 1L;

    private static final Logger log = LogManager.getLogger(UserInfoPanel.class);

    public UserInfoPanel() {
        super();
        init();
    }

    private void init() {
        setBorder("normal");
        setClosable(false);
        setCollapsible(true);
        // The panel is forced collapsible and not closable by the overridden setters below,
        // whatever these calls pass.
        setMinheight(100);
        final Panelchildren pc = new Panelchildren();
        pc.setStyle("overflow: auto");
        appendChild(pc);

        final Label greetingsLabel = new Label();
        final String[] args = new String[1];
        // The authentication name fills the first placeholder of the "common.greetings" label;
        // this line needs a non-null authentication in the security context.
        args[0] = SecurityContextHolder.getContext().getAuthentication().getName();

        greetingsLabel.setValue(CommonFns.getLabel("common.greetings", args));
        pc.appendChild(greetingsLabel);
        pc.appendChild(new Separator());
        // The pattern comes from FormatterUtil and is reused for the current date, the last login
        // and the last failed login, so all three read the same way.
        final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

        final Label dateLabel = new Label("Date: " + sdf.format(Calendar.getInstance().getTime()));
        pc.appendChild(dateLabel);
        pc.appendChild(new Separator());

        // The session attribute must hold a Date when present; when it is absent the label shows
        // "-".
        Object lastLoginObject = ((HttpSession) SessionManager.getNativeSession()).getAttribute("userAuditLastLogin");
        log.info("UserInfoPanel session loaded");
        Date lastLoginDate = null;
        String lastLoginString = "-";

        if (lastLoginObject != null) {
            lastLoginDate = (Date) lastLoginObject;
        } else {
            log.info("lastLoginObject null");
        }

        if (lastLoginDate != null) {
            lastLoginString = sdf.format(lastLoginDate);
            log.info("Last Login = " + lastLoginDate.toString());
        } else {
            log.info("lastLoginDate null");
        }

        final Label lastLoginLabel = new Label("Last Login : " + lastLoginString);
        pc.appendChild(lastLoginLabel);
        pc.appendChild(new Separator());

        String lastFailedLoginString = "-";

        // Which credential class is cast to depends on the type of the original object. A null
        // original fails instanceof and goes to the else branch, where the cast of null succeeds,
        // cred is null and both labels show "-".
        if (((DraritorCommonUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal()).getCredential()
                .getOriginal() instanceof Credential) {

            final Credential cred = (Credential) ((DraritorCommonUser) SecurityContextHolder.getContext().getAuthentication()
                    .getPrincipal()).getCredential().getOriginal();

            if (cred != null) {
                if (cred.getLastAuthFailure() != null) {
                    lastFailedLoginString = sdf.format(cred.getLastAuthFailure());
                }
            }

            final Label lastFailedLoginLabel = new Label("Last Failed Login : " + lastFailedLoginString);
            pc.appendChild(lastFailedLoginLabel);
            pc.appendChild(new Separator());

            String passwordExpiryString = "-";
            if (cred != null) {
                if (cred.getPasswordExpiry() != null) {

                    // The login time comes from the session attribute "userAuditLoginTime", which
                    // must be set whenever the credential has an expiry date, because getTime is
                    // called on it.
                    Date loginTime = (Date) ((HttpSession) SessionManager.getNativeSession()).getAttribute("userAuditLoginTime");

                    long miliDiff = cred.getPasswordExpiry().getTime() - loginTime.getTime();
                    // Integer division truncates toward zero: an expiry 36 hours after login gives
                    // 129,600,000 / 86,400,000 = 1 day, and an expiry 12 hours before login gives
                    // -43,200,000 / 86,400,000 = 0.
                    long passExp = miliDiff / (24 * 60 * 60 * 1000);

                    passwordExpiryString = String.valueOf(passExp);
                }
            }

            final Label passwordExpiryLabel = new Label("Your Password Will Expire in : " + passwordExpiryString + " Day(s)");
            pc.appendChild(passwordExpiryLabel);
            pc.appendChild(new Separator());
        } else {
            // Same steps as the branch above, but for the credential class of the entity model.
            final draritor.entity.model.domain.Credential cred = (draritor.entity.model.domain.Credential) ((DraritorCommonUser) SecurityContextHolder
                    .getContext().getAuthentication().getPrincipal()).getCredential().getOriginal();

            if (cred != null) {
                if (cred.getLastAuthFailure() != null) {
                    lastFailedLoginString = sdf.format(cred.getLastAuthFailure());
                }
            }

            final Label lastFailedLoginLabel = new Label("Last Failed Login : " + lastFailedLoginString);
            pc.appendChild(lastFailedLoginLabel);
            pc.appendChild(new Separator());

            String passwordExpiryString = "-";
            if (cred != null) {
                if (cred.getPasswordExpiry() != null) {

                    Date loginTime = (Date) ((HttpSession) SessionManager.getNativeSession()).getAttribute("userAuditLoginTime");

                    // Same day count as above: for example an expiry 60 hours after login gives
                    // 216,000,000 / 86,400,000 = 2 days.
                    long miliDiff = cred.getPasswordExpiry().getTime() - loginTime.getTime();
                    long passExp = miliDiff / (24 * 60 * 60 * 1000);

                    passwordExpiryString = String.valueOf(passExp);
                }
            }

            final Label passwordExpiryLabel = new Label("Your Password Will Expire in : " + passwordExpiryString + " Day(s)");
            pc.appendChild(passwordExpiryLabel);
            pc.appendChild(new Separator());
        }

        final Toolbarbutton logoutButton = new Toolbarbutton();
        logoutButton.setLabel(CommonFns.getLabel("common.button.logout"));
        // The panel is its own listener, so this click reaches onEvent below and logs the user
        // out.
        logoutButton.addEventListener("onClick", this);
        logoutButton.setStyle("font-size:12px;font-weight:bold;");
        pc.appendChild(logoutButton);

        // The unserve button exists only while the session's desktop is a CustomerDesktop.
        if (SessionManager.getSessionApplication().getAppDesktop() instanceof CustomerDesktop) {
            final Toolbarbutton unserveButton = new Toolbarbutton();
            CustomerDesktop customerDesktop = (CustomerDesktop) SessionManager.getSessionApplication().getAppDesktop();
            // A prospectus flag of 0 shows the customer's CIF after the label; any other value
            // shows " Prospectus" instead.
            if (customerDesktop.getCustomerInfo().getProspectusFlag().shortValue() == 0) {
                unserveButton.setLabel(CommonFns.getLabel("msg.fp.userifo.unserve") + " "
                        + customerDesktop.getCustomerInfo().getCIF());
            } else {
                unserveButton.setLabel(CommonFns.getLabel("msg.fp.userifo.unserve") + " Prospectus");
            }

            unserveButton.addEventListener("onClick", new EventListener() {

                @Override
                public void onEvent(Event event) throws Exception {
                    final String eventName = event.getName();
                    if ("onClick".equals(eventName)) {
                        // Leaving the served customer switches the session back to its default
                        // desktop.
                        SessionManager.getSessionApplication().restoreDefaultDesktop();
                    }
                }
            });
            unserveButton.setStyle("font-size:12px;font-weight:bold;");
            pc.appendChild(unserveButton);
        }
    }

    /**
     * Reports the same fixed value that setCollapsible enforces.
     */
    public boolean isCollapsible() {
        return true;
    }

    /**
     * Reports the same fixed value that setClosable enforces.
     */
    public boolean isClosable() {
        return false;
    }

    /**
     * Always keeps the panel collapsible, whatever is passed.
     */
    @Override
    public void setCollapsible(boolean collapsible) {
        super.setCollapsible(true);
    }

    /**
     * Always keeps the panel not closable, whatever is passed.
     */
    @Override
    public void setClosable(boolean closable) {
        super.setClosable(false);
    }

    @Override
    public void onEvent(Event event) throws Exception {
        final String eventName = event.getName();
        if ("onClick".equals(eventName)) {
            SessionManager.getSessionApplication().logout();
        }

    }

}
