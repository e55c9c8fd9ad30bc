/*
 * Composer for the workbench layout: the logout button logs out the session application, and after
 * composition the header shows the version number read from the foundation resources.
 */
package draritor.infinity.web.ui.composer;

import draritor.avantrade.common.util.ResourceHelper;
import draritor.infinity.web.SessionManager;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;

public class WorkbenchLayoutComposer extends GenericForwardComposer {

	private static final long serialVersionUID = 1L;

	/**
	 * Wired by id during super.doAfterCompose, so it is usable only after that call.
	 */
	private Div divHeader;

	public void onClick$btnLogout(final Event event) {
		SessionManager.getSessionApplication().logout();
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		divHeader.appendChild(new Label(ResourceHelper.getFoundationResource("app.version.number")));
	}
}
