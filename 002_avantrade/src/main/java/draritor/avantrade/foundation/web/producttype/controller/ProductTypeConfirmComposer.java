/*
 * Drives the confirmation step of product type creation. It shows the certification list entered
 * on the create window and, on Confirm, submits a new product type built from the window's
 * arguments. doAfterCompose registers this window with its create main window and fills the grid.
 * onClick$btnConfirm calls doInsert, which assembles the ProductType through getProductTypeObject
 * and submits it as a CREATE_PRODUCT_TYPE transaction. Success moves to the notification page; a
 * failure stays here with the message in errCommonError.
 */
package draritor.avantrade.foundation.web.producttype.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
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

import java.util.ArrayList;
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

public class ProductTypeConfirmComposer extends CommonComposer
{
	private Window winProductTypeConfirm;
	private AbstractMainWindowCreate parent;
	private Grid gridCertification;
	private ListModelList modelList;
	private Label errCommonError;
	private static final long serialVersionUID = -5538285410106436023L;
	private static final String MODULE_NAME = "Product Type";
	
	public ProductTypeConfirmComposer() {
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		// parent must be a create main window: its create window is the Back target, and its
		// create zul is handed to the notification page.
		parent = (AbstractMainWindowCreate) winProductTypeConfirm.getParent();
		parent.setWinConfirm(winProductTypeConfirm);
		init();
	}

	/**
	 * Builds the object from the arguments: a fresh random UUID as id, code and name from their
	 * text values, the security type parsed as a Short (a non-numeric value throws
	 * NumberFormatException) and delete status No. mapList must be present here; an absent list
	 * throws NullPointerException in the loop.
	 */
	private ProductType getProductTypeObject()
	{
		ProductType productType = new ProductType();
		productType.setProductTypeId(UUID.randomUUID());
		productType.setProductTypeCode(arg.get("txtProductTypeCode").toString());
		productType.setProductTypeName(arg.get("txtProductTypeName").toString());
		productType.setSecurityType(new Short(arg.get("cmbSecurityTypeValue").toString()));
		productType.setDeleteStatus(BooleanStatus.No.getCode());
		
		List<ProductTypeCertification> mapList = (List<ProductTypeCertification>) arg.get("mapList");
		List<ProductTypeCertification> prCertificationList = new ArrayList<ProductTypeCertification>();
		
		for(ProductTypeCertification prCertification : mapList) {
			prCertificationList.add(prCertification);
		}
		
		productType.setProductTypeCertifications(prCertificationList);
		
		return productType;
	}

	public ReturnCode doInsert() throws DraritorException {
		ProductTypeEngine engine = (ProductTypeEngine) ContextHelper.getApplicationContext().getBean("productTypeEngine");
		ProductType productType = getProductTypeObject();
		// The same ProductType instance is passed for both object parameters, with null as the
		// last argument.
		return engine.submitProductType(TransactionType.CREATE_PRODUCT_TYPE, productType, productType, null);
	}
	
	public void onClick$btnConfirm()
	{
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// These entries give the notification page a create-new button label, the zul to reopen
		// and its title.
		args.put("new", CommonFns.getLabel("btn.common.createnew"));
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.producttype.create.producttypenotify"));
		
		try
		{
			ReturnCode result = doInsert();
			if (result.isError() == false)
			{
				// On success, the notification text is the message for the returned code.
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winProductTypeConfirm);
			}
			else
			{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				// A failed return code stays on this window, with the code's message wrapped in
				// the createfailed label.
				errCommonError.setValue(CommonFns.getLabel("lbl.foundation.producttype.create.createfailed", new Object[]{MessageHelper.getMessage(result)}));
			}
		}
		catch (DraritorException e1)
		{
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// For an exception, the code's message is also given the module name and the entered
			// product type name.
			errCommonError.setValue(CommonFns.getLabel("lbl.foundation.producttype.create.createfailed", new Object[]{MessageHelper.getMessage(e1.getCode(), MODULE_NAME, arg.get("txtProductTypeName"))}));
		}
	}
	
	public void onClick$btnBack()
	{
		backTo(parent.getWinCreate(), winProductTypeConfirm);
	}
	
	/**
	 * Each certification becomes three label cells: lookup code, lookup value and expire alert
	 * period, which must be non-null for toString.
	 */
	private SerializableRowRenderer createGridRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = 7361354617479064492L;

			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (ProductTypeCertification) data);
			}
            
            protected void renderDataRow(Row row, ProductTypeCertification pCertification)
            {
            	new Label(pCertification.getLookupCode()).setParent(row);
            	new Label(pCertification.getLookupValue()).setParent(row);
            	new Label(pCertification.getExpireAlertPeriod().toString()).setParent(row);
            }
        };
    }
	
	/**
	 * Copies the mapList entries into the grid model. An absent list gives an empty grid here,
	 * unlike getProductTypeObject.
	 */
	private void init()
	{
		List mapList = (List)arg.get("mapList");
		List<ProductTypeCertification> list = new ArrayList<ProductTypeCertification>();
		ProductTypeCertification pCertification = null;
		if (mapList!= null)
		{
			for(int i = 0; i < mapList.size(); i++)
			{
				pCertification = (ProductTypeCertification) mapList.get(i);
				list.add(pCertification);
			}
		}
		
		modelList = new ListModelList(list);
		gridCertification.setModel(modelList);
		gridCertification.setRowRenderer(createGridRowRenderer());
	}
}
