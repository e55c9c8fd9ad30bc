/*
 * Registers its window with the search main window, lists the generator's products in a read-only
 * grid, and on confirm sends the stored generator to the engine as a delete. Success moves to the
 * notify page, which is given the parent's create page as "zul"; an error result or an exception
 * keeps the user here with the message shown and scrolled into view. Back returns to the search
 * window the parent holds.
 */
package draritor.avantrade.foundation.web.settinggenerator.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SettingGenerator;
import draritor.avantrade.foundation.model.domain.SettingGeneratorProduct;
import draritor.avantrade.foundation.model.engine.SettingGeneratorEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Confirmation of a setting generator's deletion (foundation key
 * class.FoundationSettingGeneratorDeleteConfirmComposer, applied by zul.settingGeneratorConfirm as
 * the delete link of FoundationSettingGeneratorSearchComposer hands it on). The arguments are that
 * link's getArgs: "settinggenerator" the stored generator, "products" its products.
 */
public class FoundationSettingGeneratorDeleteConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	private Window winSettingGeneratorConfirm;
	/**
	 * Set in doAfterCompose and used later for the create page name and the search window to
	 * return to.
	 */
	private MainWinSettingGeneratorSearch parent;
	private Label errCommonError;
	private Grid gridSearchResult;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must be a direct child of MainWinSettingGeneratorSearch or the cast fails;
		// registering lets the main window reach this confirm page.
		parent = (MainWinSettingGeneratorSearch) winSettingGeneratorConfirm.getParent();
		parent.setWinConfirm(winSettingGeneratorConfirm);
		// Each product from the arguments becomes one row, drawn by the renderer below.
		gridSearchResult.setModel(new ListModelList((List<SettingGeneratorProduct>) arg.get("products")));
		gridSearchResult.setRowRenderer(new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public void render(Row row, Object data) throws Exception {
				SettingGeneratorProduct product = (SettingGeneratorProduct) data;
				new Label(product.getProductCode()).setParent(row);
				new Label(product.getProductName()).setParent(row);
				// A product with no manager value shows a dash.
				new Label(product.getInvManager() != null ? product.getInvManager() : "-").setParent(row);
				new Label(product.getCurrency()).setParent(row);
			}
		});
	}

	/**
	 * The engine deletes the stored generator (no approval) and frees its products.
	 */
	public void onClick$btnConfirm(Event e) {
		// Hides the error from an earlier attempt before trying again.
		errCommonError.setVisible(false);
		SettingGeneratorEngine engine = (SettingGeneratorEngine) ContextHelper.getApplicationContext()
				.getBean("FoundationSettingGeneratorEngine");
		SettingGenerator settingGenerator = (SettingGenerator) arg.get("settinggenerator");
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.settinggenerator.delete.titlenotif"));
		try {
			ReturnCode result = engine.submitSettingGenerator(TransactionType.DELETE_SETTING_GENERATOR, settingGenerator, null,
					settingGenerator);
			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel("msg.settinggenerator.delete.success"));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winSettingGeneratorConfirm);
			} else {
				// An error result is shown with the result's message placed inside the fail text.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.foundation.settinggenerator.delete.failnotify",
						new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch (DraritorException e1) {
			// An exception is shown the same way, but its message gets "Setting Generator" and the
			// "txtSettingGeneratorName" argument filled in.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("lbl.foundation.settinggenerator.delete.failnotify",
					new Object[] { MessageHelper.getMessage(e1.getCode(),
							new Object[] { "Setting Generator", arg.get("txtSettingGeneratorName") }) }));
		}
	}

	public void onClick$btnBack(Event e) {
		// Returns to the parent's search window without submitting anything.
		backTo(parent.getWinSearch(), winSettingGeneratorConfirm);
	}

	/** The confirm page's close button, as on the edit confirmation. */
	public void onClick$btnCloseConfirm(Event e) {
		onClick$btnClose(e);
	}
}
