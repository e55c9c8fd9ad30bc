/*
 * Gives AbstractMainWindowCreate the generate page and its confirm composer class, both resolved
 * through ResourceHelper. The generate and confirm composers register their windows with this
 * parent and read them back to move between pages.
 */
package draritor.avantrade.foundation.web.ariafile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinAriaFile extends AbstractMainWindowCreate 
{
	private static final long serialVersionUID = 3284627325574978638L;

	@Override
	protected String initiateConfirmComposer() 
	{
		return ResourceHelper
				.getFoundationResource("class.FoundationAriaFileGenerateConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() 
	{
		return ResourceHelper.getFoundationResource("zul.generateAria");
	}
}
