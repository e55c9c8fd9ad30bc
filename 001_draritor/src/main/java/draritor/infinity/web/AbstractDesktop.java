package draritor.infinity.web;

import draritor.infinity.model.MenuItem;
import draritor.infinity.web.ui.AbstractUIPart;

/**
 * This class represents an abstract implementation of a desktop interface. A
 * desktop must extend this class.
 * 
 */
public abstract class AbstractDesktop extends AbstractUIPart implements
		IDesktop {
	private static final long serialVersionUID = 4428494050886924419L;

	/**
	 * Transient, so after deserialization it is null until setClientInfo is called again.
	 */
	private transient ClientInfo clientInfo;

	@Override
	public ClientInfo getClientInfo() {
		return clientInfo;
	}

	@Override
	public void setClientInfo(ClientInfo clientInfo) {
		this.clientInfo = clientInfo;
	}

	/**
	 * Selection goes straight to openMenu, so subclasses put menu handling in openMenu.
	 */
	@Override
	public void onMenuSelected(MenuItem item) {

		openMenu(item);

	}

}
