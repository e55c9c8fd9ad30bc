package draritor.avantrade.foundation.web;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;

/**
 * Controller of the login page. Redirects an already authenticated user to the
 * start page.
 */
public class LoginComposer extends CommonComposer {

    private static final long serialVersionUID = 6911276863991863919L;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // A user who is already authenticated never sees the login form and goes straight to the
        // start page.
        if (SecurityContextHelper.getAuthenticatedPrincipal() != null) {
            Executions.getCurrent().sendRedirect("/index.zul");
        }
    }
}
