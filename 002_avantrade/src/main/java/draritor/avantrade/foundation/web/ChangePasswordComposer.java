/*
 * Runs the password change screen for a logged-in user whose password has expired. doAfterCompose
 * sends a caller without a DraritorCommonUser principal to the login page, and sends a user whose
 * credential is not flagged expired to the start page. The save handler runs a fixed chain of
 * checks against the typed passwords and system parameters and shows the label for the first check
 * that fails. Only when all checks pass does it ask PasswordUtil to change the password, then it
 * updates the principal's credential and redirects. The reset and logout handlers clear the inputs
 * or end the session.
 */
package draritor.avantrade.foundation.web;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserEntityManager;
import draritor.avantrade.foundation.model.util.PasswordUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.entity.model.domain.Credential;
import draritor.infinity.util.CacheHelper;
import draritor.infinity.util.NavigationHelper;
import draritor.infinity.web.SessionManager;
import draritor.security.userdetails.DraritorCommonUser;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;

/**
 * Controller for changing the user's password (after logged in successfully).
 */
public class ChangePasswordComposer extends CommonComposer {

    private static final long serialVersionUID = 6912810458498668771L;
    private Textbox txtOldPassword;
    private Textbox txtNewPassword;
    private Textbox txtReTypePassword;
    /**
     * Each error label stands for one failed check in onClick$btnSave and is shown or hidden
     * there; only errConsecutiveChars and errBadPassword get their text set in code.
     */
    private Label errOldPasswordEmpty;
    private Label errOldPasswordIncorrect;
    private Label errNewPasswordEmpty;
    private Label errNewPasswordIncorrect;
    private Label errBadPassword;
    private Label errWeakPassword;
    private Label errConsecutiveChars;
    private Label errPasswordExistsInHistory;
    private Label errReTypePasswordIncorrect;

    private static final Logger log = LogManager
            .getLogger(ChangePasswordComposer.class);

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        Authentication auth = SecurityContextHolder.getContext()
                .getAuthentication();
        // Only a DraritorCommonUser principal counts as logged in. A missing authentication or any
        // other principal type is sent to the login page.
        boolean isAuthenticated = (auth != null) ? auth.getPrincipal() instanceof DraritorCommonUser
                : false;

        if (!isAuthenticated) {
            Executions.sendRedirect(NavigationHelper
                    .getZul("main.login"));
        } else {
            DraritorCommonUser user = (DraritorCommonUser) auth.getPrincipal();
            // The credential read here is the object held by the principal, the same one
            // onClick$btnSave updates after a successful change.
            Credential cred = (Credential) user.getCredential().getOriginal();

            // password not expired: nothing to change here
            if (cred.getExpiredFlag() == 0) {
                Executions.getCurrent().sendRedirect("/index.zul");
            }
        }
    }

    /**
     * This event handler handles the click event of the save button.
     * 
     * @param e
     */
    public void onClick$btnSave(Event e) {
        // Checks run in a fixed order and stop at the first failure: old password given, old
        // password correct, new password given, retyped copy equal, length within system limits,
        // strength pattern, consecutive characters, and password history. Exceptions at any point
        // are only logged, so the user sees no error label for them.
        UserEntityManager mgr = (UserEntityManager) ContextHelper
                .getApplicationContext().getBean("userEntityManager");

        try {
            Credential cred = (Credential) SecurityContextHelper
                    .getAuthenticatedPrincipal().getCredential().getOriginal();
            String newPassword = txtNewPassword.getValue();

            // When the old password is empty, only that label is shown; labels left over from an
            // earlier attempt are not hidden on this path.
            if (txtOldPassword.getValue().isEmpty()) {
                errOldPasswordEmpty.setVisible(true);
            } else {
                // Every other attempt first hides the remaining error labels so that only this
                // attempt's results show; errOldPasswordIncorrect is set by the check that
                // follows.
                errOldPasswordEmpty.setVisible(false);

                errNewPasswordEmpty.setVisible(false);
                errNewPasswordIncorrect.setVisible(false);

                errReTypePasswordIncorrect.setVisible(false);

                errBadPassword.setVisible(false);
                errWeakPassword.setVisible(false);
                errConsecutiveChars.setVisible(false);
                errPasswordExistsInHistory.setVisible(false);

                if (mgr.checkOldPassword(cred.getCredentialPassword(),
                        txtOldPassword.getValue())) {
                    errOldPasswordIncorrect.setVisible(false);

                    if (newPassword.isEmpty()) {
                        errNewPasswordEmpty.setVisible(true);
                    } else if (!newPassword.equals(txtReTypePassword.getValue())) {
                        errNewPasswordIncorrect.setVisible(true);
                        errReTypePasswordIncorrect.setVisible(true);
                    } else {

                        try {
                            ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
                                    .getApplicationContext().getBean(
                                            "ReferenceLookupEngine");
                            // The limits are read from system parameters as strings; a value that
                            // is not a number throws NumberFormatException, which the catch below
                            // only logs, so no label appears.
                            int minLength = Integer.valueOf(refEngine
                                    .getSysParamById(
                                            SysParamId.MIN_PASSWORD_LENGTH)
                                    .getParamValue());
                            int maxLength = Integer.valueOf(refEngine
                                    .getSysParamById(
                                            SysParamId.MAX_PASSWORD_LENGTH)
                                    .getParamValue());
                            int consChars = Integer.valueOf(refEngine
                                    .getSysParamById(
                                            SysParamId.MAX_CONSECUTIVE_CHAR)
                                    .getParamValue());

                            // The label texts are filled with the current limits before testing,
                            // so the messages state the configured values.
                            errConsecutiveChars
                                    .setValue(Labels
                                            .getLabel("msg.foundation.user.consecutivechars",
                                                    new Object[] { consChars }));
                            errBadPassword.setValue(Labels.getLabel(
                                    "msg.foundation.user.badpassword",
                                    new Object[] { minLength, maxLength }));

                            // Both ends are inclusive: with a minimum of 8 and a maximum of 16,
                            // lengths 8 through 16 pass and a 7-character password shows
                            // errBadPassword.
                            if ((newPassword.length() < minLength)
                                    || (newPassword.length() > maxLength)) {
                                errBadPassword.setVisible(true);
                            } else {
                                // requires at least one digit, one lower-case and one upper-case letter
                                if (!newPassword
                                        .matches("^\\w*(?=\\w*\\d)(?=\\w*[a-z])(?=\\w*[A-Z])\\w*$")) {
                                    // The whole string must consist of word characters, so
                                    // anything else is rejected as well: Abc12345 passes, abc12345
                                    // fails for lack of an upper-case letter, and Abc-1234 fails
                                    // on the hyphen.
                                    errWeakPassword.setVisible(true);
                                } else {
                                    // A false result from checkConsecutiveCharsInPassword is
                                    // treated as breaking the configured limit consChars.
                                    if (!PasswordUtil
                                            .checkConsecutiveCharsInPassword(
                                                    newPassword, consChars)) {
                                        errConsecutiveChars.setVisible(true);
                                    } else {
                                        // A false result from checkPasswordInHistory is taken to
                                        // mean the new password was used before.
                                        if (!mgr.checkPasswordInHistory(
                                                SecurityContextHelper
                                                        .getAuthenticatedPrincipal()
                                                        .getUserId(),
                                                newPassword)) {
                                            errPasswordExistsInHistory
                                                    .setVisible(true);
                                        } else {
                                            // Only a true result from changePassword updates the
                                            // credential and leaves the page; on false nothing is
                                            // shown and the user stays here.
                                            if (PasswordUtil
                                                    .changePassword(
                                                            cred,
                                                            newPassword,
                                                            SecurityContextHelper
                                                                    .getAuthenticatedPrincipal()
                                                                    .getUsername(),
                                                            BooleanStatus.No
                                                                    .getCode())) {
                                                // Updating the principal's credential keeps the
                                                // session in step with the change: the encoded
                                                // password, a new expiry, and an expired flag of 0,
                                                // which makes doAfterCompose redirect away if this
                                                // page is opened again.
                                                cred.setCredentialPassword(mgr
                                                        .encodePassword(newPassword));
                                                cred.setPasswordExpiry(PasswordUtil
                                                        .getNewExpiryDate(cred));
                                                cred.setExpiredFlag((short) 0);

                                                Executions
                                                        .getCurrent()
                                                        .sendRedirect(
                                                                "/index.zul");
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e1) {
                            log.error(e1.getMessage(), e1);
                        }
                    }
                } else {
                    errOldPasswordIncorrect.setVisible(true);
                }
            }
        } catch (Exception e2) {
            log.error(e2.getMessage(), e2);
        }
    }

    /**
     * This event handler handles the click event of the reset button.
     * 
     * @param e
     */
    public void onClick$btnReset(Event e) {
        // Only the three text fields are cleared; any error labels from the last save stay as they
        // were.
        txtOldPassword.setValue("");
        txtNewPassword.setValue("");
        txtReTypePassword.setValue("");
    }

    public void onClick$btnLogout(Event e) {
        DraritorCommonUser user = (DraritorCommonUser) SecurityContextHolder
                .getContext().getAuthentication().getPrincipal();
        UUID sessionId = user.getSessionId();
        // The cache entry keyed by the user's session id is dropped, and the session is marked as
        // a normal logout before the redirect to the logout URL.
        CacheHelper.invalidate(sessionId.toString());

        SessionManager.getSession().setAttribute("userAuditNormalLogout", "logout");

        Executions.sendRedirect("/logout");
    }
}
