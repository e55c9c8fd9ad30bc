/*
 * Main window for the IFUA suspension upload. It supplies the base create window with the create
 * page path and the confirm composer class name, both read from the sinvest resources by key.
 */
package draritor.avantrade.sinvest.web.ifua.suspension.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;

public class UploadIfuaSuspensionMainCreate extends AbstractMainWindowCreate {
	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return SinvestResourceHelper.getSinvestResource( "zul.UploadIfuaSuspensionCreate" );
	}
	
	/**
	 * The confirm composer casts its parent window to this class, so the two must be used
	 * together.
	 */
	@Override
	protected String initiateConfirmComposer() {
		return SinvestResourceHelper.getSinvestResource( "class.UploadIfuaSuspensionCreateConfirmComposer" );
	}

}
