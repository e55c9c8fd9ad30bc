/*
 * Main create window for SID uploads that returns, through resource keys, the composer class and
 * zul page its base class uses for the upload screen.
 */
package draritor.avantrade.foundation.web.singleidentity.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class FoundationSingleIdentityUploadFileMainWindowComposer  extends AbstractMainWindowCreate
{
	private static final long serialVersionUID = 1L;
	@Override
	protected String initiateConfirmComposer() 
	{
		
		return ResourceHelper.getFoundationResource("class.FoundationSingleIdentityUploadFileComposer");
	}
	@Override
	protected String initiateCreateZul() 
	{
		return ResourceHelper.getFoundationResource("zul.foundationSingleIdentityUploadFile");
	}

}
