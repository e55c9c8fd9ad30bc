/*
 * Shows the confirmation step for editing a setting generator and saves the edit when the user
 * confirms. Every input comes from the inherited arg map filled by the previous page: the products
 * list fills the grid, and the form values are copied onto the stored settinggenerator object
 * before it is submitted as an update. On success the window moves to the notify page. A returned
 * error code or a thrown exception leaves the window open with an inline message instead. Back
 * returns to the parent's edit window, and close asks before closing the active desktop window.
 */
package draritor.avantrade.foundation.web.settinggenerator.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FileTypeUnitTrust;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.SettingGenerator;
import draritor.avantrade.foundation.model.domain.SettingGeneratorProduct;
import draritor.avantrade.foundation.model.engine.SettingGeneratorEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationSettingGeneratorEditConfirmComposer extends
		CommonComposer {

	private static final long serialVersionUID = -5982608473370083889L;

	/**
	 * Confirmation window wired from the page; its parent must be a MainWinSettingGeneratorSearch
	 * for the cast in doAfterCompose to succeed.
	 */
	private Window winSettingGeneratorConfirm;

	private MainWinSettingGeneratorSearch parent;

	private Label errCommonError;

	private Grid gridSearchResult;

	/**
	 * Wraps the products list passed in arg, so the grid shows the products that will be saved.
	 */
	protected ListModelList modelList;
	
	private static final Logger log = LogManager
			.getLogger(FoundationSettingGeneratorEditConfirmComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Base composition runs before any wired field such as winSettingGeneratorConfirm is read
		// below.
		super.doAfterCompose(comp);

		parent = (MainWinSettingGeneratorSearch) winSettingGeneratorConfirm
				.getParent();

		// Registers this window with the parent so the parent can refer to it later.
		parent.setWinConfirm(winSettingGeneratorConfirm);
		
		modelList=new ListModelList((List<Product>)arg.get("products"));
		gridSearchResult.setModel(modelList);
		gridSearchResult.setRowRenderer(createGridRowRenderer());

	}
	
	protected  SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 3543102066774887215L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Product)data);
			}
			// Fills four cells per product: code, name, investor display name and currency. A null
			// display name shows as "-" so the column is never left empty.
			private void renderDataRow(Row row, Product prod) throws DraritorException {
				new Label(prod.getProductCode()).setParent(row);
				new Label(prod.getProductName()).setParent(row);
				if(prod.getInvDisplayName()!=null){
					new Label(prod.getInvDisplayName()).setParent(row);
				} else {
					new Label("-").setParent(row);
				}
				new Label(prod.getCurrency()).setParent(row);
			}
		};
	}

	/**
	 * Saves the edit through the engine and returns its result code. The stored record is fetched
	 * by id before submitting so that the engine receives both the new and the old state. Template
	 * files are created only when the update reports no error, products are present and the
	 * security type label equals the unit-trust value.
	 */
	public ReturnCode doEdit() throws DraritorException {
		SettingGeneratorEngine settingGeneratorEngine = (SettingGeneratorEngine) ContextHelper
				.getApplicationContext().getBean(
						"FoundationSettingGeneratorEngine");
		SettingGenerator settingGenerator = getSettingGenerator();
		SettingGenerator oldSettingGenerator=null;
		oldSettingGenerator=settingGeneratorEngine.getSettingGeneratorById(settingGenerator.getSettingGeneratorId());
		ReturnCode result = settingGeneratorEngine.submitSettingGenerator(
				TransactionType.UPDATE_SETTING_GENERATOR, settingGenerator,
				settingGenerator, oldSettingGenerator);
		if(!result.isError()  && settingGenerator.getProducts()!=null
				&& arg.get("ltbSecurityType").toString().equals(SecurityType.UNIT_TRUST.getValue())){
			List<SettingGeneratorProduct> sgps= settingGenerator.getProducts();
			for (SettingGeneratorProduct sgp : sgps) {
				// One template file is created per product and per FileTypeUnitTrust value; for
				// example, 3 products and 2 file types give 6 createTemplateFile calls.
				for (FileTypeUnitTrust ft : FileTypeUnitTrust.values()){
					settingGeneratorEngine.createTemplateFile(ft.getValue(), settingGenerator.getTemplateValue(), sgp.getProductId(), SecurityType.UNIT_TRUST.getCode());
				}
			}

		}
		return result;
	}

	/**
	 * Changes the settinggenerator object from arg in place, not a copy, and returns it. The name,
	 * extension and header keys must be present, because toString and parseShort on a missing
	 * value throw.
	 */
	private SettingGenerator getSettingGenerator() {
		SettingGenerator settingGenerator = (SettingGenerator) arg
				.get("settinggenerator");

		settingGenerator.setSettingGeneratorName(arg.get(
				"txtSettingGeneratorName").toString());
		settingGenerator.setExtention(arg.get("txtExtention").toString());
		settingGenerator.setTemplate((((UUID) arg.get("ltbTemplateValue"))));
		// String concatenation keeps a missing template value from throwing here.
		settingGenerator.setTemplateValue(arg.get("ltbTemplate") + "");
		settingGenerator.setHeaderFlag(Short.parseShort(arg.get(
				"rgrHasHeaderValue").toString()));

		settingGenerator.setDelimiter((UUID) arg.get("ltbDelimiterValue"));

		// The product links are rebuilt from scratch out of the products argument. Each one is
		// tied to this generator's id and marked not deleted, replacing whatever list the object
		// held.
		List<SettingGeneratorProduct> sgps = new ArrayList<SettingGeneratorProduct>();
		List<Product> products = (List<Product>) arg.get("products");
		for (Product product : products) {
			SettingGeneratorProduct sgp = new SettingGeneratorProduct();
			sgp.setSettingGeneratorId(settingGenerator.getSettingGeneratorId());
			sgp.setProductId(product.getProductId());
			sgp.setDeleteStatus(BooleanStatus.No.getCode());

			sgps.add(sgp);
		}

		settingGenerator.setProducts(sgps);

		return settingGenerator;

	}

	public void onClick$btnConfirm(Event e) throws DraritorException {
		errCommonError.setVisible(false);

		// This local map shadows the inherited arg field, so the catch block uses this.arg to
		// reach the form values.
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("zul", parent.getCreateZul());
		arg.put("title",
				CommonFns.getLabel("lbl.foundation.settinggenerator.edit.titlenotif"));

		try {
			// A returned error code and a thrown DraritorException both end in the same inline
			// message. Only success leaves for the notify page.
			ReturnCode result = doEdit();
			if(!result.isError()){
				arg.put("Notification",
						CommonFns.getLabel("msg.settinggenerator.edit.success"));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
						arg, winSettingGeneratorConfirm);
				}
			else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns
						.getLabel("lbl.foundation.settinggenerator.edit.failnotify",
								new Object[] { MessageHelper.getMessage(
										result) }));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// For an exception, the message is built from the exception's code, with the entity
			// label and the entered name as parameters.
			errCommonError.setValue(CommonFns.getLabel(
					"lbl.foundation.settinggenerator.edit.failnotify",
					new Object[] {
							MessageHelper.getMessage(e1.getCode(),
									new Object[] { "Setting Generator",
											this.arg.get("txtSettingGeneratorName") }),

					}));

		}
	}

	public void onClick$btnBack(Event e) {
		// Returns to the edit window the parent keeps and leaves this confirmation window.
		this.backTo(parent.getWinEdit(), winSettingGeneratorConfirm);
	}

	public void onClick$btnCloseConfirm(Event e) {
		// The message box template is set before show so that this dialog uses the application's
		// own layout.
		Messagebox
				.setTemplate("/WEB-INF/zul/html/messagebox.zul");
		try {
			// NO is the default button. Only YES closes the active window, and NO does nothing.
			Messagebox.show(
					CommonFns.getLabel("messagebox.closewindowconfirmation"),
					CommonFns.getLabel("common.warning"), Messagebox.YES
							| Messagebox.NO, "z-msgbox z-msgbox-question",
					Messagebox.NO, new SerializableEventListener() {

						private static final long serialVersionUID = -7128366788592522895L;

						@Override
						public void onEvent(Event event) throws Exception {
							int data = ((Integer) event.getData()).intValue();

							switch (data) {
							case Messagebox.NO:

								break;
							case Messagebox.YES:
								DefaultDesktop d = (DefaultDesktop) SessionManager
										.getAppDesktop();
								d.closeActiveWindow();
								break;
							}
						}
					});
		} catch (InterruptedException e1) {
			// An interrupted dialog is only logged; the window stays open.
			log.error(e1.getMessage(),e1);
		}
	}

}
