/*
 * Shows a ZK login window that checks the typed user id and password with the Spring
 * authentication manager bean. On success it marks the native session, tells the web client and
 * redirects to the root. The client must arrive as a creation argument under "webClient".
 * afterCompose wires the textboxes and forwards events, so both the login button and OK on
 * loginPanel reach doLogin.
 */
package draritor.infinity.web.ui;

import draritor.infinity.web.IWebClient;
import draritor.infinity.web.SessionManager;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.AuthenticationException;
import org.zkoss.zk.ui.Components;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.CreateEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class LoginWindow extends Window implements AfterCompose {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LogManager.getLogger(LoginWindow.class);
    private static final String WEB_CLIENT = "webClient";
    private IWebClient app;
    private Textbox txtUserId, txtPassword;

    /**
     * Do not invoke this method manually
     */
    public void onCreate(CreateEvent event) {
        Map<String, Object> args = event.getArg();
        // A missing argument map or key fails creation at once, so app is set whenever doLogin
        // runs.
        if (args != null && args.containsKey(WEB_CLIENT)) {
            app = (IWebClient) args.get(WEB_CLIENT);
        } else {
            throw new IllegalArgumentException("Login Window must provide webClient argument.");
        }
    }

    /**
     * Do not invoke this method manually
     */
    public void onClick$btnLogin(Event event) {
        doLogin();
    }

    private void doLogin() {
        String userId = txtUserId.getValue();
        String password = txtPassword.getValue();

        // Calling toString on a null value throws NullPointerException here, before authentication
        // is tried.
        userId.toString();
        password.toString();

        // Only an AuthenticationException clears this flag; any other exception from authenticate
        // propagates out of the handler.
        boolean authenticationSuccess = true;
        try {
            // the check of the login page: the authentication manager of the web application
            ((AuthenticationManager) SpringUtil.getBean("authenticationManager"))
                    .authenticate(new UsernamePasswordAuthenticationToken(userId, password));
        } catch (AuthenticationException e) {
            authenticationSuccess = false;
        }

        if (authenticationSuccess) {
            // The session flag is set before the client is told and the page redirects.
            SessionManager.setNativeSessionAttribute("USER_AUTH_STATUS", "Y");
            app.loginCompleted();
            Executions.sendRedirect("/");
        } else {
            try {
                Messagebox.show("Login failed", "Login", Messagebox.OK, Messagebox.EXCLAMATION);
            } catch (Exception e) {
                logger.error("Failed showing Login error message box.", e);
            }
        }
    }

    @Override
    public void afterCompose() {
        // Binds txtUserId and txtPassword by component id; without it those fields stay null and
        // doLogin fails.
        Components.wireVariables(this, this);
        Components.addForwards(this, this);
    }

    public void onOK$loginPanel(Event e) {
        doLogin();
    }

}
