/*
 * Backs the notification dialog for product types. On compose it casts the component's parent to
 * the create main window. OK navigates to ProductTypeCreate.zul in place of the dialog, and Close
 * detaches it.
 */
package draritor.avantrade.foundation.web.producttype.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;

public class ProductTypeNotifyComposer extends CommonComposer {
	AbstractMainWindowCreate parent;

	private static final long serialVersionUID = 2374544082768480785L;

	public ProductTypeNotifyComposer() {
		super();
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowCreate) comp.getParent();
	}

	public void onClick$btnOk() {
		navigateTo("ProductTypeCreate.zul", null, self);
	}

	public void onClick$btnClose() {
		self.detach();
	}
}
