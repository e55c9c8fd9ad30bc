/*
 * Drives the confirm page shown after the resubmit form, listing the chosen certifications
 * read-only and sending the edited product type for resubmission. The values come in the argument
 * map built by the resubmit page. On Confirm it rebuilds the original ProductType from the
 * application record, clones it, overwrites the code, name, security type and certifications with
 * the entered values, and hands the record and the new object to the product type engine. Success
 * opens a notification page; an error return code or a DraritorException shows the message inline
 * instead.
 */
package draritor.avantrade.foundation.web.producttype.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.ProductTypeCertification;
import draritor.avantrade.foundation.model.engine.ProductTypeEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * 
 * Handle and delegate every request come from UI widget of Confirm Resubmit
 * Product Type Page
 * 
 */
public class ProductTypeResubmitConfirmComposer extends CommonComposer {

	private Window winProductTypeResubmitConfirm;

	/**
	 * Enclosing rejected-list window; it supplies the resubmit window for Back and the create
	 * page's zul for the notification.
	 */
	private AbstractMainWindowRejected parent;
	private Grid gridCertification;
	private ListModelList modelList;

	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Product Type";
	private static final long serialVersionUID = -5538285410106436023L;

	/**
	 * Inline error label, shown only when resubmission fails.
	 */
	private Label errCommonError;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowRejected) winProductTypeResubmitConfirm
				.getParent();
		// Registers this window on the parent so it can be reached from there later.
		parent.setWinConfirm(winProductTypeResubmitConfirm);
		init();
	}

	/**
	 * Get new ProductType object from current edit
	 * With serializeObject is old object
	 * 
	 * @throws DraritorException
	 */
	private Map<String, Object> getProductTypeObject()
			throws DraritorException {
		/**
		 * Get AVM Data
		 */
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);

		// Without an application record in the arguments, no product object is built and null is
		// returned.
		if (AVMData != null) {
			Object serializedObject = Serialization
					.deserializedObject(AVMData.getSerializedData());
			// The original is cloned so that the edits go into a separate object, and the engine
			// receives both the record and the edited copy.
			ProductType currentProductType = (ProductType) serializedObject;

			/**
			 * Clone current object
			 */
			ProductType newProductType = (ProductType) Cloner
					.clone(currentProductType);

			/**
			 * Replace information from UI into current object
			 */
			newProductType
					.setProductTypeCode(arg.get("productTypeCode").toString());
			newProductType
					.setProductTypeName(arg.get("productTypeName").toString());
			// The value is the selected item's code as text; for example, "2" becomes Short 2, and
			// a non-numeric value throws NumberFormatException.
			newProductType.setSecurityType(new Short(arg.get(
					"cmbSecurityTypeValue").toString()));

			/**
			 * Replace certification
			 */
			List<ProductTypeCertification> mapList = (List<ProductTypeCertification>) arg
					.get("mapList");
			// Copies the submitted list; an empty list leaves the product with no certifications.
			List<ProductTypeCertification> prCertificationList = new ArrayList<ProductTypeCertification>();
			if (mapList.size() > 0) {
				for (ProductTypeCertification prCertification : mapList) {
					prCertificationList.add(prCertification);
				}
			}
			newProductType.setProductTypeCertifications(prCertificationList);

			Map<String, Object> productTypeObjects = new HashMap<String, Object>();
			productTypeObjects.put("newObject", newProductType);
			return productTypeObjects;
		}
		return null;
	}

	/**
	 * When Confirm button is clicked
	 */
	public void onClick$btnConfirm() {
		// Hides any error from an earlier attempt before retrying.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notification page receives the zul of the parent's create page.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.producttype.resubmitnotify"));

		try {
			ReturnCode result = doResubmit();

			// A non-error result leads to the success notification, naming the module and the
			// entered product name; an error result shows its message in the inline label.
			if (!result.isError()) {
				args.put(
						"Notification",
						CommonFns.getLabel("msg.common.resubmitsuccess",
								new Object[] { MODULE_NAME,
										arg.get("productTypeName") }));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
						winProductTypeResubmitConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns
						.getLabel("msg.common.resubmitfailed",
								new Object[] { MessageHelper
										.getMessage(result) }));
			}
		} catch (DraritorException e) {
			// Engine or deserialization failures are reported in the same inline label, using the
			// exception's code.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel(
					"msg.common.resubmitfailed",
					new Object[] { MessageHelper.getMessage(e.getCode(),
							new Object[] {}) }));
		}
	}

	/**
	 * Looks up the engine bean, builds the edited product from the page arguments and returns the
	 * engine's result code.
	 */
	public ReturnCode doResubmit() throws DraritorException {
		/**
		 * Get Product Type engine from spring context
		 */
		ProductTypeEngine engine = (ProductTypeEngine) ContextHelper
				.getApplicationContext().getBean("productTypeEngine");
		Map<String, Object> productTypeObjects = getProductTypeObject();

		ProductType newProductType = (ProductType) productTypeObjects
				.get("newObject");
		AVMApplicationData avmData = (AVMApplicationData) arg.get("AVMData");
		// The engine receives the original application record together with the edited product.
		return engine.resubmitProductType(avmData,
				newProductType);
	}

	/**
	 * Navigate from confirm page back to resubmit page and keep the current data
	 */
	public void onClick$btnBack() {
		// Goes back to the resubmit window, which still holds what was entered.
		backTo(parent.getWinResubmit(), winProductTypeResubmitConfirm);
	}

	/**
	 * Draw grid rows for certification
	 */
	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -8044084325865868673L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductTypeCertification) data);
			}

			private void renderDataRow(Row row,
					ProductTypeCertification pCertification) {
				// Each row shows the code, the value and the expiry period, in that order.
				new Label(pCertification.getLookupCode()).setParent(row);
				new Label(pCertification.getLookupValue()).setParent(row);
				new Label(pCertification.getExpireAlertPeriod().toString())
						.setParent(row);
			}
		};
	}

	/**
	 * Init page data
	 */
	private void init() {

		List<ProductTypeCertification> mapList = (List<ProductTypeCertification>) arg
				.get("mapList");
		List<ProductTypeCertification> list = new ArrayList<ProductTypeCertification>();
		ProductTypeCertification pCertification = null;

		// When no certification list is passed, the grid shows an empty model.
		if (mapList != null) {
			for (int i = 0; i < mapList.size(); i++) {
				pCertification = mapList.get(i);
				list.add(pCertification);
			}
		}

		modelList = new ListModelList(list);
		gridCertification.setModel(modelList);
		gridCertification.setRowRenderer(createGridRowRenderer());
	}
}
