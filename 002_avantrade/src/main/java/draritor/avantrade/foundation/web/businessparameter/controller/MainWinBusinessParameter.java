/*
 * Container window for business parameter search. It holds a create window and a confirm-create
 * composer name, and supplies its parent with the page paths used for edit confirmation and
 * creation.
 */
package draritor.avantrade.foundation.web.businessparameter.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

import org.zkoss.zul.Window;

public class MainWinBusinessParameter extends AbstractMainWindowSearch  {

	private static final long serialVersionUID = 8671273480937299647L;

	private Window winCreate = null;
	
	private String confirmCreateComposer;

	public MainWinBusinessParameter() {
		super();
	}

	public Window getWinCreate() {
		return winCreate;
	}

	public void setWinCreate(Window winCreate) {
		this.winCreate = winCreate;
	}

	public String getConfirmCreateComposer() {
		return confirmCreateComposer;
	}

	public void setConfirmCreateComposer(String confirmCreateComposer) {
		this.confirmCreateComposer = confirmCreateComposer;
	}
	
	/**
	 * Returning null means no delete-confirmation page is configured for business parameters.
	 */
	@Override
	protected String initiateConfirmDeleteComposer() {
		return null;
	}

	@Override
	protected String initiateConfirmEditComposer() {
		// Edit confirmations open this foundation resource.
		return ResourceHelper.getFoundationResource("zul.FoundationBusinessParameterEditConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		// The create page resolves to the business parameter list resource.
		return ResourceHelper.getFoundationResource("zul.businessParameterList");
	}

}
