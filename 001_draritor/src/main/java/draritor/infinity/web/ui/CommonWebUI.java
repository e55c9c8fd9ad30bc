/*
 * Root ZK window for signed-in users. The constructor checks the Spring Security principal and
 * redirects to login or password change. onCreate prepares the session context and locale,
 * registers this window with SessionManager, then builds the application desktop. The desktop
 * class comes from the "class.desktop" configuration entry, falling back to DefaultDesktop, and
 * can later be swapped for a CustomerDesktop or restored. Client screen details from onClientInfo
 * events are kept and passed to the current desktop and to each newly built one.
 */
package draritor.infinity.web.ui;

import draritor.infinity.model.CustomerInfo;
import draritor.infinity.util.CacheHelper;
import draritor.infinity.util.NavigationHelper;
import draritor.infinity.web.ClientInfo;
import draritor.infinity.web.IDesktop;
import draritor.infinity.web.IWebClient;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.util.InfinityHelper;
import draritor.security.userdetails.Credential;
import draritor.security.userdetails.DraritorCommonUser;

import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.ClientInfoEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Window;

public class CommonWebUI extends Window implements SerializableEventListener, IWebClient {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LogManager.getLogger(CommonWebUI.class);
    /**
     * Last browser metrics received; null until the first onClientInfo event, and handed to every
     * desktop created afterwards.
     */
    private ClientInfo clientInfo;
    /**
     * Current application desktop; null until loginCompleted builds one, which is what keeps
     * loginCompleted from building twice.
     */
    private IDesktop desktop;

    public CommonWebUI() {
        // Without this registration the browser's onClientInfo event would never reach onEvent
        // below.
        addEventListener("onClientInfo", this);
        boolean isAuthenticated = false;
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if (auth != null) {
            isAuthenticated = (auth.getPrincipal() instanceof DraritorCommonUser);
        }
        if (!isAuthenticated) {
            Executions.sendRedirect(NavigationHelper.getZul("main.login"));
        } else {
            DraritorCommonUser user = (DraritorCommonUser) auth.getPrincipal();
            // The original credential may be either of two Credential types; in both, an expired
            // flag of -1 sends the user to the password change page.
            if (user.getCredential().getOriginal() instanceof Credential) {
                Credential cred = (Credential) user.getCredential().getOriginal();
                if (cred.getExpiredFlag() == -1) {
                    Executions.sendRedirect("/changePassword.zul");
                }                
            } else {
                draritor.entity.model.domain.Credential cred = (draritor.entity.model.domain.Credential) user.getCredential().getOriginal();
                if (cred.getExpiredFlag() == -1) {
                    Executions.sendRedirect("/changePassword.zul");
                }                
            }
        }
    }

    @Override
    public void onEvent(Event event) throws Exception {
        if (event instanceof ClientInfoEvent) {
            ClientInfoEvent cie = (ClientInfoEvent) event;
            // A fresh ClientInfo is built on each event, so a later event replaces the earlier
            // values rather than merging with them.
            clientInfo = new ClientInfo();
            clientInfo.setColorDepth(cie.getColorDepth());
            clientInfo.setDesktopHeight(cie.getDesktopHeight());
            clientInfo.setDesktopWidth(cie.getDesktopWidth());
            clientInfo.setDesktopXOffset(cie.getDesktopXOffset());
            clientInfo.setDesktopYOffset(cie.getDesktopYOffset());
            clientInfo.setScreenHeight(cie.getScreenHeight());
            clientInfo.setScreenWidth(cie.getScreenWidth());
            clientInfo.setTimeZone(cie.getTimeZone());
            
            // With no desktop yet, the value is only kept, and loginCompleted passes it on when it
            // creates one.
            if (desktop != null) {
                desktop.setClientInfo(clientInfo);
            }

            logger.debug(clientInfo.toString());
        }
    }

    public void onCreate() {
        Properties context = SessionManager.getSessionContext();
        if (null == context) {
            context = new Properties();
            SessionManager.setSessionContext(context);
        }

        // The principal is cast without checks, so this relies on the authentication the
        // constructor tested.
        DraritorCommonUser user = (DraritorCommonUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        if (null != user) {
            UUID sessionId = user.getSessionId();
            if (null != sessionId && SessionManager.getSession() != null) {
                setUILocale(sessionId);
            }
        }

        // Registered before the desktop is built, so components created during loginCompleted can
        // already reach this window through SessionManager.
        SessionManager.setSessionApplication(this);

        loginCompleted();
    }

    /**
     * Reads the language cached under "<sessionId>_org.zkoss.web.preferred.locale", defaulting to
     * the JVM's default language. It applies the language to the session attribute ZK reads on
     * later requests and to the current thread for this one; a cached "de" gives new Locale("de")
     * in both.
     */
    private void setUILocale(UUID sessionId) {
        SessionManager.getSession().setAttribute("org.zkoss.web.preferred.locale",
                new Locale(CacheHelper.getObjectInCache(CacheHelper.LANGUAGE, sessionId + "_" + "org.zkoss.web.preferred.locale",
                Locale.getDefault().getLanguage()).toString()));
        org.zkoss.util.Locales.setThreadLocal(new Locale(CacheHelper.getObjectInCache(CacheHelper.LANGUAGE, sessionId + "_" + "org.zkoss.web.preferred.locale",
                Locale.getDefault().getLanguage()).toString()));
    }

    @Override
    public void logout() {
        // The desktop cleans up first. The session id is read from the principal before the
        // session is cleared. Then cached data for that id is dropped, the session is marked as a
        // normal logout and cleared, and the user is redirected to /logout.
        desktop.logout();
        DraritorCommonUser user = (DraritorCommonUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        UUID sessionId = user.getSessionId();
        CacheHelper.invalidate(sessionId.toString());
        SessionManager.getSession().setAttribute("userAuditNormalLogout", "logout");
        SessionManager.clearSession();
        super.getChildren().clear();
        Executions.getCurrent().sendRedirect("/logout");
    }

    @Override
    public IDesktop getAppDesktop() {
        return desktop;
    }

    /**
     * Instantiates the configured class through its no-argument constructor; a failed lookup, a
     * blank name or a failed instantiation is only logged, and DefaultDesktop is used instead.
     */
    private void createDesktop() {
        desktop = null;
        String className = "";
        try {
            className = InfinityHelper.getConfigurationString("class.desktop");
        } catch (Throwable t) {
            logger.warn(t.getMessage());
        }

        if (className != null && className.trim().length() > 0) {
            try {
                Class<?> clazz = this.getClass().getClassLoader().loadClass(className);
                desktop = (IDesktop) clazz.newInstance();
            } catch (Throwable t) {
                logger.warn("Failed to instantiate desktop. Class=" + className);
            }

        }

        if (desktop == null) {
            desktop = new DefaultDesktop();
        }
    }

    /**
     * Always finishes with a CustomerDesktop bound to the given customer info as the current
     * desktop.
     */
    private void createCustomerDesktop(CustomerInfo customerInfo) {
        desktop = null;
        String className = "";
        try {
            className = InfinityHelper.getConfigurationString("class.desktop");
        } catch (Throwable t) {
            logger.warn(t.getMessage());
        }

        if (className != null && className.trim().length() > 0) {
            try {
                Class<?> clazz = this.getClass().getClassLoader().loadClass(className);
                desktop = (IDesktop) clazz.newInstance();
            } catch (Throwable t) {
                logger.warn("Failed to instantiate desktop. Class=" + className);
            }

        }

        desktop = new CustomerDesktop(customerInfo);
    }

    @Override
    public void loginCompleted() {
        // Runs only while no desktop exists, so repeated calls keep the existing one.
        if (desktop == null) {
            createDesktop();
            desktop.setClientInfo(clientInfo);
            desktop.createPart(this.getPage());
        }
    }
    
    @Override
    public void restoreDefaultDesktop() {
        // The old root is detached before the new desktop is built. This needs getComponent to be
        // non-null, which holds only if the previous desktop found its workbench URL.
        getAppDesktop().getComponent().detach();
        createDesktop();
        desktop.setClientInfo(clientInfo);
        desktop.createPart(this.getPage());
    }

    @Override
    public void changeCustomerDesktop(CustomerInfo customerInfo) {
        // Same swap as restoreDefaultDesktop, but the new desktop is a CustomerDesktop for the
        // given customer.
        getAppDesktop().getComponent().detach();
        createCustomerDesktop(customerInfo);
        desktop.setClientInfo(clientInfo);
        desktop.createPart(this.getPage());
    }


}
