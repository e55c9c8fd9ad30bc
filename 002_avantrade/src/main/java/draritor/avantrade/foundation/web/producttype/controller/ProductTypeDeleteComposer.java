/*
 * Backs a confirmation window for deleting a product type. On compose it registers itself as the
 * parent search window's edit window and shows the type's certifications as read-only rows.
 * Confirm fetches the certifications again, flags the product type from arg as deleted and submits
 * it through the engine as a delete transaction. Success opens a notify page, while an error
 * return code or a DraritorException shows a message in the error label. Back returns to the
 * search window. It expects arg to hold "productType", "productTypeId" in UUID string form, and
 * "txtProductTypeName".
 */
package draritor.avantrade.foundation.web.producttype.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.ProductTypeCertification;
import draritor.avantrade.foundation.model.engine.ProductTypeEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class ProductTypeDeleteComposer extends CommonComposer {
	private Window winProductTypeConfirm;
	private AbstractMainWindowSearch parent;
	private static final long serialVersionUID = 2211602575546380101L;
	
	private Grid gridCertification;
	private Label errCommonError;
	private ListModelList modelList;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must sit directly under an AbstractMainWindowSearch, or this cast throws
		// ClassCastException.
		parent = (AbstractMainWindowSearch) winProductTypeConfirm.getParent();
		parent.setWinEdit(winProductTypeConfirm);
		init();
	}
	
	/**
	 * The object taken from arg is changed in place: its delete status is set and its
	 * certifications are replaced. The certifications come fresh from the engine, not from the
	 * displayed grid.
	 */
	private ProductType getProductTypeObject() throws DraritorException{
		ProductTypeEngine engine = (ProductTypeEngine) ContextHelper.getApplicationContext().getBean("productTypeEngine");
		ProductType productType = (ProductType) arg.get("productType");
		productType.setDeleteStatus(BooleanStatus.Yes.getCode());
		List<ProductTypeCertification> list = engine.getCertifications(UUID.fromString(arg.get("productTypeId").toString()));
		productType.setProductTypeCertifications(list);
		return productType;
	}
	
	public ReturnCode doDelete() throws DraritorException{
		ProductTypeEngine engine = (ProductTypeEngine) ContextHelper.getApplicationContext().getBean("productTypeEngine");
		ProductType productType = getProductTypeObject();
		return engine.submitProductType(TransactionType.DELETE_PRODUCT_TYPE, productType, null, productType);
	}
	
	public void onClick$btnBack(){
		backTo(parent.getWinSearch(), winProductTypeConfirm);
	}
	
	public void onClick$btnConfirm(){
		// Hides any message left by an earlier failed attempt before retrying.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.producttype.delete.producttypenotify"));
		try {
			ReturnCode result = doDelete();
			// There are two failure paths, an error ReturnCode and a thrown DraritorException.
			// Both show the error label and scroll it into view. The exception path formats its
			// message with "Product Type" and the product type name from arg.
			if(!result.isError()){
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winProductTypeConfirm);
			}else{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.foundation.producttype.delete.deletefailed", new Object[]{MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException e) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("lbl.foundation.producttype.delete.deletefailed"
					, new Object[]{MessageHelper.getMessage(e.getCode(),new Object[]{"Product Type",arg.get("txtProductTypeName")})}));
		}
	}
	
	private SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -9041114010003168296L;
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row,(ProductTypeCertification)data);
			}
			// Each certification shows three read-only labels: its code, its value and its expiry
			// alert period.
			private void renderDataRow(Row row, ProductTypeCertification pCertification){
				new Label(pCertification.getLookupCode()).setParent(row);
				new Label(pCertification.getLookupValue()).setParent(row);
				new Label(pCertification.getExpireAlertPeriod().toString()).setParent(row);
			}
		};
	}
	
	/**
	 * Parses productTypeId as a UUID, so a malformed id throws IllegalArgumentException during
	 * compose.
	 */
	private void init() throws DraritorException{
		ProductTypeEngine engine =  (ProductTypeEngine) ContextHelper.getApplicationContext().getBean("productTypeEngine");
		List<ProductTypeCertification> list = engine.getCertifications(UUID.fromString(arg.get("productTypeId").toString()));
		modelList  = new ListModelList(list);
		gridCertification.setModel(modelList);
		gridCertification.setRowRenderer(createGridRowRenderer());
	}
}
