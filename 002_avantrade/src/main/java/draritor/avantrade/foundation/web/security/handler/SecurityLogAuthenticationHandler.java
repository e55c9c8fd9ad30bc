/*
 * Runs after a successful login to set up the user's session and choose where to send them. It
 * builds a UserSession audit record and stores it in the HTTP session, then records the login and
 * IP through engines fetched from the application context. If that works, it builds a menu tree
 * from the user's credential menus and caches it by session id. It also caches locale and language
 * values. An expired credential is routed through a request attribute that determineTargetUrl
 * reads during the parent's redirect, and a LOGIN activity is submitted last.
 */
package draritor.avantrade.foundation.web.security.handler;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ControlType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.UserActivity;
import draritor.avantrade.foundation.model.domain.UserSession;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.UserActivityEngine;
import draritor.avantrade.foundation.model.engine.UserIpEngine;
import draritor.avantrade.foundation.model.engine.UserSessionEngine;
import draritor.entity.api.manager.CredentialManager;
import draritor.entity.model.domain.Menu;
import draritor.infinity.model.ApplicationMenu;
import draritor.infinity.model.MenuItem;
import draritor.infinity.util.CacheHelper;
import draritor.security.userdetails.Credential;
import draritor.security.userdetails.DraritorCommonUser;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;
import org.zkoss.xel.fn.CommonFns;

public class SecurityLogAuthenticationHandler extends
        SavedRequestAwareAuthenticationSuccessHandler {

    /**
     * Request attribute name used to pass an override target URL from onAuthenticationSuccess to
     * determineTargetUrl within one request.
     */
    private static final String TARGET_URL_ATTRIBUTE = "targetUrlAttribute";
    /**
     * Redirect target used when the stored credential's expired flag is -1; set through the
     * setter.
     */
    private String expiredPasswordTargetUrl;

    public String getExpiredPasswordTargetUrl() {
        return expiredPasswordTargetUrl;
    }

    public void setExpiredPasswordTargetUrl(String expiredPasswordTargetUrl) {
        this.expiredPasswordTargetUrl = expiredPasswordTargetUrl;
    }

    private static final Logger log = LogManager.getLogger(SecurityLogAuthenticationHandler.class);

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication)
            throws IOException, ServletException {
    	DraritorCommonUser user = (DraritorCommonUser) authentication.getPrincipal();
    	log.info("==================== IP ADDRESS AFTER LOGIN: "+request.getRemoteAddr());
        
    	HttpSession session = request.getSession();
        
        Date now = new Date();
        UserSession userSession = new UserSession();
        userSession.setSessionId(user.getSessionId());
        userSession.setUserId(user.getUserId());
        userSession.setUsername(user.getUsername());
        userSession.setLoginTime(now);
        userSession.setRemoteHost(request.getRemoteHost());
        userSession.setRemoteAddress(request.getRemoteAddr());
        userSession.setLogoutTime(null);
        userSession.setLogoutReason(null);
        // The same UserSession instance is kept in the session under this name, with logout time
        // and reason still null.
        session.setAttribute("avantradeUserAuditObject",userSession);
        session.setAttribute("userAuditLoginTime", now);

        UserSessionEngine userSessionEngine = (UserSessionEngine) ContextHelper.getApplicationContext().getBean("UserSessionEngine");
        UserIpEngine userIpEngine = (UserIpEngine) ContextHelper.getApplicationContext().getBean("UserIpEngine");
        // Starting as DATA_FAILED_INSERT means an exception in any of the three calls below leads
        // to the session being invalidated, just like a failed insert.
        ReturnCode result = ReturnCode.DATA_FAILED_INSERT;
        Date lastLogin = null;
        try {
            // Fetched before login(userSession), so it is read ahead of recording this session.
            lastLogin = userSessionEngine.getLastLogin(user.getUserId());
            result = userSessionEngine.login(userSession);
            userIpEngine.addUserIp(user.getUserId(), request.getRemoteAddr(), request.getSession().getId());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        // Only a successful login gets a cached menu; a failed one has its session invalidated and
        // no menu built.
        if (result == ReturnCode.DATA_FAILED_INSERT) {
            session.invalidate();
        } else {
            createUserMenu(user, user.getSessionId().toString(),session);
        }

        setLocale(request, user);

        if(lastLogin != null)
        	session.setAttribute("userAuditLastLogin", lastLogin);

        // The original credential comes in one of two types; for either, a flag of -1 stores
        // expiredPasswordTargetUrl as the request-scoped override.
        if (user.getCredential().getOriginal() instanceof draritor.security.userdetails.Credential) {
            draritor.security.userdetails.Credential cred = (draritor.security.userdetails.Credential) user.getCredential().getOriginal();
            if (cred.getExpiredFlag() == -1) {
                request.setAttribute(TARGET_URL_ATTRIBUTE, expiredPasswordTargetUrl);
            }
        } else {
            draritor.entity.model.domain.Credential cred = (draritor.entity.model.domain.Credential) user.getCredential().getOriginal();
            if (cred.getExpiredFlag() == -1) {
                request.setAttribute(TARGET_URL_ATTRIBUTE, expiredPasswordTargetUrl);
            }
        }

        // The override only takes effect when the parent resolves its target through
        // determineTargetUrl rather than redirecting to a saved request.
        super.onAuthenticationSuccess(request, response, authentication);
        
        // The LOGIN activity is submitted after the redirect has been issued, under the session id
        // from the UserSession built above.
        UserActivityEngine uae = (UserActivityEngine) ContextHelper.getApplicationContext().getBean("UserActivityEngine");
        
        UserActivity activity = new UserActivity();
        activity.setUsername(userSession.getUsername());
        activity.setIpAddress(request.getRemoteAddr());
        uae.submitActivity(ControlType.Control.LOGIN, activity, userSession.getSessionId());
        
    }

    /**
     * Both cache entries use the key "<sessionId>_org.zkoss.web.preferred.locale" in different
     * caches. For a cmbLanguage value of "en_US", LOCALE gets "en_US" and LANGUAGE gets "US", the
     * part after the first underscore.
     */
    private void setLocale(HttpServletRequest request, final DraritorCommonUser user) {
    	CacheHelper.putObjectInCache(CacheHelper.LOCALE, 
    				user.getSessionId()+"_"+"org.zkoss.web.preferred.locale",  
    				request.getParameter("cmbLanguage"));
    	
    	CacheHelper.putObjectInCache(CacheHelper.LANGUAGE, 
    				user.getSessionId()+"_"+"org.zkoss.web.preferred.locale", 
    				request.getParameter("cmbLanguage").toString().split("_")[1]);
    }

    @Override
    protected String determineTargetUrl(HttpServletRequest request, HttpServletResponse response) {
        // A non-null attribute set earlier in this request takes priority over the parent's normal
        // choice.
        if (request.getAttribute(TARGET_URL_ATTRIBUTE) != null) {
            return (String) request.getAttribute(TARGET_URL_ATTRIBUTE);
        }
        return super.determineTargetUrl(request, response);
    }

    /**
     * Builds the menu tree for this user and caches it under sessionId. When the menu lookup fails
     * or returns null, an empty ApplicationMenu is still cached.
     */
    private void createUserMenu(DraritorCommonUser user, String sessionId,HttpSession httpSession) {
        CredentialManager credMgr = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
        List<Menu> menuList = null;
        UUID userId = null;
        UUID contextId = null;
        // If either id is missing, the context id comes from the branch linked to the user; a
        // DraritorException there is logged and leaves both ids null.
        if (user.getUserId() != null && user.getContextId() != null) {
            userId = user.getUserId();
            contextId = user.getContextId();
        } else {
            try {
                BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
                Branch branch = branchEngine.getBranchByUserId(user.getUserId());
                userId = user.getUserId();
                contextId = branch.getBranchId();
            } catch (DraritorException e) {
                logger.error(e.getMessage(), e);
            }
        }
        try {
            menuList = credMgr.getCredentialMenus(userId, contextId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        ApplicationMenu appMenu = new ApplicationMenu();

        if (menuList != null) {
            setAppMenu(menuList, 0, null, appMenu);
        }
        CacheHelper.setApplicationMenu(appMenu, sessionId);
    }

    /**
     * Walks the flat menu list recursively, one index per call, so recursion depth grows with list
     * size. A null entry or the end of the list stops the walk. Parents must appear before their
     * children. A parent is only found if it is lastParent, one of its ancestors, or one of its
     * direct children. For example, with A (top), B (parent A), C (parent B), D (parent A): B
     * joins A, C is found among A's children, and D is found as B's ancestor A.
     */
    private void setAppMenu(List<Menu> menuList, int index, MenuItem lastParent, ApplicationMenu appMenu) {
        if (index >= menuList.size()) {
            return;
        }
        Menu menu = menuList.get(index);
        if (menu == null) {
            return;
        }
        
        // Uses the first non-empty resource in a fixed order (foundation, ut, banca, fi, cm, pm,
        // order, deposit, fp), or "" if all are empty.
        String menuLocation = "";
        String foundation = ResourceHelper.getFoundationResource(menu.getMenuLocation());
        String ut = ResourceHelper.getUtResource(menu.getMenuLocation());
        String banca = ResourceHelper.getBancaResource(menu.getMenuLocation());
        String fi = ResourceHelper.getFiResource(menu.getMenuLocation());
        String cm = ResourceHelper.getCmResource(menu.getMenuLocation());
        String pm = ResourceHelper.getPmResource(menu.getMenuLocation());
        String order = ResourceHelper.getOrderResource(menu.getMenuLocation());
        String deposit = ResourceHelper.getDepositResource(menu.getMenuLocation());
        String fp = ResourceHelper.getFpResource(menu.getMenuLocation());
        if (!foundation.equals("")) {
            menuLocation = foundation;
        } else if (!ut.equals("")) {
            menuLocation = ut;
        } else if (!banca.equals("")) {
            menuLocation = banca;
        } else if (!fi.equals("")) {
            menuLocation = fi;
        } else if (!cm.equals("")) {
            menuLocation = cm;
        } else if (!pm.equals("")) {
            menuLocation = pm;
        } else if (!order.equals("")) {
            menuLocation = order;
        } else if (!deposit.equals("")) {
            menuLocation = deposit;
        } else if (!fp.equals("")) {
            menuLocation = fp;
        }      

        // a parent id of all zeros marks a top-level menu
        if (lastParent != null && (!menu.getParentMenu().equals(UUID.fromString("00000000-0000-0000-0000-000000000000")))) {
            // A sibling of the previous child keeps the same lastParent, so consecutive children
            // of one parent all attach to it.
            if (menu.getParentMenu().equals(lastParent.getId())) {
                MenuItem menuItem2 = new MenuItem(menu.getMenuId(), CommonFns.getLabel(menu.getMenuName()), CommonFns.getLabel(menu.getMenuTitle()), "", menuLocation, null, lastParent, menu.getMenuWorkspace());
                lastParent.getChildren().add(menuItem2);
                setAppMenu(menuList, index + 1, lastParent, appMenu);
            } else {
                // Looks up the chain of ancestors first, then down one level into lastParent's
                // children.
                MenuItem newLastParent = getParentMenuItem(lastParent, menu);
                if (newLastParent == null) {
                    newLastParent = getMenuItemById(lastParent.getChildren(), menu);
                }
                MenuItem menuItem = new MenuItem(menu.getMenuId(), CommonFns.getLabel(menu.getMenuName()), CommonFns.getLabel(menu.getMenuTitle()), "", menuLocation, null, newLastParent, menu.getMenuWorkspace());
                // When no parent is found, the item is created but attached nowhere, and the next
                // call gets a null lastParent, which makes the next menu top-level.
                if (newLastParent != null) {
                    newLastParent.getChildren().add(menuItem);
                }
                // The walk continues with the found parent rather than the new item, so a later
                // child of that item is reached through getMenuItemById.
                setAppMenu(menuList, index + 1, newLastParent, appMenu);
            }
        } else {
            // A top-level item is added to the root list and becomes lastParent for the items that
            // follow.
            MenuItem menuItem = new MenuItem(menu.getMenuId(), CommonFns.getLabel(menu.getMenuName()), CommonFns.getLabel(menu.getMenuTitle()), "", menuLocation, null, lastParent, menu.getMenuWorkspace());
            appMenu.getMenuList().add(menuItem);
            setAppMenu(menuList, index + 1, menuItem, appMenu);
        }
    }

    /**
     * Climbs parent links from menuItem and returns the first item whose id equals the menu's
     * parent id, or null once the root is passed.
     */
    private MenuItem getParentMenuItem(MenuItem menuItem, Menu now) {
        if (menuItem.getId().equals(now.getParentMenu())) {
            return menuItem;
        }
        if (menuItem.getParent() == null) {
            return null;
        }
        return getParentMenuItem(menuItem.getParent(), now);
    }

    /**
     * Checks only the direct items in list, not deeper descendants; returns null if none has the
     * parent id.
     */
    private MenuItem getMenuItemById(List<MenuItem> list, Menu menu) {
        for (MenuItem item : list) {
            if (item.getId().equals(menu.getParentMenu())) {
                return item;
            }
        }
        return null;
    }
}
