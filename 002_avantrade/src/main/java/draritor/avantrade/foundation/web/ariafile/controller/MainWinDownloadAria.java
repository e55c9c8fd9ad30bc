/*
 * Gives AbstractMainWindowCreate the download page and FoundationDownloadAriaComposer as its
 * confirm composer, both resolved through ResourceHelper. That composer registers its own window
 * here as the create window.
 */
package draritor.avantrade.foundation.web.ariafile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinDownloadAria extends AbstractMainWindowCreate 
{
	private static final long serialVersionUID = 2475021443140116660L;

	@Override
	protected String initiateConfirmComposer() 
	{
		return ResourceHelper
				.getFoundationResource("class.FoundationDownloadAriaComposer");
	}

	@Override
	protected String initiateCreateZul() 
	{
		return ResourceHelper.getFoundationResource("zul.downloadAria");
	}
}
