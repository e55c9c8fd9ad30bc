/*
 * Supplies the AbstractMainWindowCreate base with the two resource keys user creation needs: the
 * confirm composer class and the entry zul.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class FoundationUserCreateEntityPopupComposer extends AbstractMainWindowCreate {
	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationUserCreateConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationUserCreate");
	}

}
