/*
 * Serves the confirm step of creating a setting generator. It shows the products passed in the arg
 * map in a read-only grid. On confirm, it builds a new SettingGenerator from the arg values and
 * submits it through the setting generator engine. For unit trust it then creates template files
 * for each product. A successful insert leads to a notification page, and a failure shows a
 * message in the error label. The parent window supplies the create page and the create window for
 * the confirm and back actions, so doAfterCompose must run first to set that parent reference.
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

public class FoundationSettingGeneratorCreateConfirmComposer extends CommonComposer {
	
	private static final long serialVersionUID = 8777876887962719747L;
	
	private Window winSettingGeneratorConfirm;
	private MainWinSettingGenerator parent;
	private final static Logger log = LogManager.getLogger(FoundationSettingGeneratorCreateConfirmComposer.class);
	private Label errCommonError;
	private Grid gridSearchResult;
	protected ListModelList modelList;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The confirm window must be nested in a MainWinSettingGenerator, or this cast fails; the
		// parent reference is used later by the confirm and back handlers.
		parent = (MainWinSettingGenerator) winSettingGeneratorConfirm.getParent();
        parent.setWinConfirm(winSettingGeneratorConfirm);
        
		// The same "products" list is read again in getSettingGenerator, so the grid shows exactly
		// the products that will be linked to the new generator.
		modelList = new ListModelList((List<Product>) arg.get("products"));
		gridSearchResult.setModel(modelList);
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3543102066774887215L;

			// Each row gets four labels in order: code, name, display name (or "-" when null) and
			// currency.
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Product) data);
			}

			private void renderDataRow(Row row, Product prod) throws DraritorException {
				new Label(prod.getProductCode()).setParent(row);
				new Label(prod.getProductName()).setParent(row);				
				if (prod.getInvDisplayName() != null) {
					new Label(prod.getInvDisplayName()).setParent(row);		
				} else {
					new Label("-").setParent(row);
				}
				new Label(prod.getCurrency()).setParent(row);
			}
		};
	}

	/**
	 * Looks up the engine bean, builds the generator and submits it as a create transaction; the
	 * engine's ReturnCode is returned unchanged whether or not template files were created.
	 */
	public ReturnCode doInsert() throws DraritorException {

		SettingGeneratorEngine settingGeneratorEngine = (SettingGeneratorEngine) ContextHelper.getApplicationContext().getBean("FoundationSettingGeneratorEngine");

		SettingGenerator settingGenerator = getSettingGenerator();

		ReturnCode result = settingGeneratorEngine.submitSettingGenerator(TransactionType.CREATE_SETTING_GENERATOR, settingGenerator, settingGenerator, null);

		// Template files are made only after a successful submit, and only when the security type
		// text in the arg map equals the unit trust value; any other type returns right after the
		// submit.
		if (!result.isError() && settingGenerator.getProducts() != null 
				&& arg.get("ltbSecurityType").toString().equals(SecurityType.UNIT_TRUST.getValue())) {



			// One file is created per product and per unit trust file type, so 2 products and 3
			// file types give 6 createTemplateFile calls.
			for (SettingGeneratorProduct sgp : settingGenerator.getProducts()) {

				for (FileTypeUnitTrust ft : FileTypeUnitTrust.values()) {
					settingGeneratorEngine.createTemplateFile(ft.getValue(), 
							settingGenerator.getTemplateValue(), 
							sgp.getProductId(), 
							SecurityType.UNIT_TRUST.getCode());
				}
			}

		}
		return result;
	}

	/**
	 * Builds the generator purely from the arg map; each call yields new random ids, so calling it
	 * twice would describe two different generators.
	 */
	private SettingGenerator getSettingGenerator() {
		SettingGenerator settingGenerator = new SettingGenerator();

		// This single id is set on the generator and copied into every SettingGeneratorProduct
		// below, which ties the child rows to their parent.
		UUID settingGeneratorId = UUID.randomUUID();
		settingGenerator.setSettingGeneratorId(settingGeneratorId);
		settingGenerator.setSettingGeneratorName(arg.get("txtSettingGeneratorName").toString());
		settingGenerator.setExtention(arg.get("txtExtention").toString());
		// The template id (UUID) comes from the "ltbTemplateValue" key, while the template text
		// stored as templateValue comes from the "ltbTemplate" label.
		settingGenerator.setTemplate((UUID) arg.get("ltbTemplateValue"));
		settingGenerator.setTemplateValue(arg.get("ltbTemplate").toString());
		// "rgrHasHeaderValue" must parse as a short. A NumberFormatException is not a
		// DraritorException, so the handler in onClick$btnConfirm does not catch it.
		settingGenerator.setHeaderFlag(Short.parseShort(arg.get("rgrHasHeaderValue").toString()));
		settingGenerator.setDelimiter((UUID) arg.get("ltbDelimiterValue"));		
		settingGenerator.setDeleteStatus(BooleanStatus.No.getCode());
		List<SettingGeneratorProduct> sgps = new ArrayList<>();
		List<Product> products = (List<Product>) arg.get("products");
		// Each selected product becomes a link row with its own random id and a delete status of
		// No.
		for (Product product : products) {
			SettingGeneratorProduct sgp = new SettingGeneratorProduct();
			sgp.setSettingGeneratorProductId(UUID.randomUUID());
			sgp.setSettingGeneratorId(settingGeneratorId);
			sgp.setProductId(product.getProductId());
			sgp.setDeleteStatus(BooleanStatus.No.getCode());
			sgps.add(sgp);
		}

		settingGenerator.setProducts(sgps);

		return settingGenerator;
	}
	
	

	@SuppressWarnings("unchecked")
	public void onClick$btnConfirm(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		// This local map is only the argument set for the notification page; it shadows the
		// inherited arg field, which still holds the incoming values used below as this.arg.
		Map<String,Object> arg = new HashMap<>();
		arg.put("zul", parent.getCreateZul());
		arg.put("title",CommonFns.getLabel("lbl.foundation.settinggenerator.create.titlenotif"));
		try {
			ReturnCode result = doInsert();
			if (!result.isError()) {
				arg.put("Notification", CommonFns.getLabel("msg.settinggenerator.create.success"));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"),arg,winSettingGeneratorConfirm);
			} 
			else {				
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.foundation.settinggenerator.create.failnotify",new Object[]{MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// On an exception the message is built from the exception code plus the fixed entity
			// name and the generator name taken from the incoming arg map.
			errCommonError.setValue(CommonFns.getLabel("lbl.foundation.settinggenerator.create.failnotify",new Object[]{MessageHelper.getMessage(e1.getCode(), new Object[]{"Setting Generator",this.arg.get("txtSettingGeneratorName")})}));
		}
	}

	public void onClick$btnBack(Event e) {
        backTo(parent.getWinCreate(), winSettingGeneratorConfirm);
	}

	public void onClick$btnCloseConfirm(Event e) {
		// The custom message box template is set before show so that this dialog uses it.
		Messagebox.setTemplate("/WEB-INF/zul/html/messagebox.zul");
		try {
			Messagebox.show(CommonFns.getLabel("messagebox.closewindowconfirmation"),
					CommonFns.getLabel("common.warning"), Messagebox.YES | Messagebox.NO,
					"z-msgbox z-msgbox-question", Messagebox.NO,
					new SerializableEventListener() {
				private static final long serialVersionUID = -7128366788592522895L;

				@Override
				public void onEvent(Event event) throws Exception {
					// The button id is compared against the Messagebox constants; NO, the default
					// button, leaves the window open, and YES closes the active window of the
					// application desktop.
					int data = ((Integer) event.getData()).intValue();
					switch (data) {
					case Messagebox.NO:
						break;
					case Messagebox.YES:				
						((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();	
						break;
					}
				}       		
			});
		} catch (InterruptedException e1) {
			log.error(e1.getMessage(), e1);
		}
	}
}
