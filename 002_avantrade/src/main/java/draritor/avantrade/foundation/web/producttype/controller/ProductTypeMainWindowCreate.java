/*
 * Points the generic create main window at the product type pages by returning the creation page
 * path and the confirm composer class name, both read from foundation resources by key.
 */
package draritor.avantrade.foundation.web.producttype.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class ProductTypeMainWindowCreate extends AbstractMainWindowCreate {

	private static final long serialVersionUID = 8131956425980066834L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper
				.getFoundationResource("class.productTypeConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.productTypeCreate");
	}

}
