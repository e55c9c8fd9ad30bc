/*
 * Shows a read-only, numbered list of the maturity settlement requests passed in the "avmList"
 * argument so the user can confirm them before going back to the summary window. doAfterCompose
 * registers the window with its AbstractMainWindowApproval parent and then calls show. show wraps
 * the list in a ListModelList bound to grdResult, with a renderer from createGridRowRenderer. For
 * each row the renderer deserializes the request payload and, when it is a Transaction, fetches
 * its customer and product through the FIReferenceLookupEngine bean to fill six label columns. The
 * index field carries the running row number from one render call to the next.
 */
package draritor.avantrade.fi.web.maturityauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Investment module FI Maturity Settlement Authorization - Confirm Controller
 */
public class FIMaturityAuthorizationApprovalConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -2460874433489061408L;
	private final static Logger log = LogManager.getLogger(FIMaturityAuthorizationApprovalConfirmComposer.class);

	/**
	 * Set in doAfterCompose; the Back handler reads the summary window from it.
	 */
	private AbstractMainWindowApproval parent;
	private Window winFIMaturityAuthorizationConfirm;
	/**
	 * Built once for the class from the FI "format.decimal.nom" pattern and shared by all
	 * instances; formats the face value column.
	 */
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource("format.decimal.nom"));

	private ListModelList modelList;
	private Grid grdResult;

	/**
	 * Number for the next Transaction row. It starts at 1 and grows only when a row is actually
	 * filled.
	 */
	private int index = 1;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast needs the window to sit inside an AbstractMainWindowApproval; registering it as
		// the confirm window lets the parent reach it.
		parent = (AbstractMainWindowApproval) winFIMaturityAuthorizationConfirm.getParent();
		parent.setWinConfirm(winFIMaturityAuthorizationConfirm);
		show();
	}
	

	private void show() {
		// A missing or empty list still produces an empty model, so the grid is bound to a model
		// and renderer in every case.
		List<AVMApplicationData> avmDataList = (List<AVMApplicationData>) arg.get("avmList");
		modelList = new ListModelList();

		if (avmDataList != null && avmDataList.size() > 0) {
			modelList.addAll(avmDataList);
		}

		grdResult.setModel(modelList);
		grdResult.setRowRenderer(createGridRowRenderer());
	}

	protected SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -5286074603373745825L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			/**
			 * Renders one row for the transaction serialized in the application data.
			 * 
			 * @param row
			 *            Row
			 * @param data
			 *            AVMApplicationData
			 *
			 */
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				// A payload that is not a Transaction leaves the row without cells and does not
				// use up a number.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());

				if (serializedData instanceof Transaction) {
					Transaction transaction = (Transaction) serializedData;

					new Label(String.valueOf(index)).setParent(row);
					new Label(transaction.getContractNo()).setParent(row);
					
					Customer customer = getCustomerById(transaction.getCustomerId());
					new Label(customer.getCifBank()).setParent(row);
					new Label(customer.getCustomerName()).setParent(row);
					
					Product product = getProductById(transaction.getProductId());
					new Label(product.getProductName()).setParent(row);
					
					new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);
					index++;
				}
			}
		};
	}

	public void onClick$btnBack() {
		backTo(parent.getWinSummary(), winFIMaturityAuthorizationConfirm);
	}
	
	/**
	 * Fetches the lookup bean from the application context on each call. A DraritorException is
	 * logged and null is returned.
	 */
	private Customer getCustomerById(UUID customerId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		Customer customer = null;
		try {
			customer = fiReferenceLookupEngine.getCustomerById(customerId);
		} catch (DraritorException e) {
			log.error(e);
		}
		return customer;
	}
	
	/**
	 * Same pattern as getCustomerById: a DraritorException from the engine is logged and null is
	 * returned.
	 */
	private Product getProductById(UUID productId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		Product product = null;
		try {
			product = fiReferenceLookupEngine.getProductById(productId);
		} catch (DraritorException e) {
			log.error(e);
		}
		return product;
	}
	
}
