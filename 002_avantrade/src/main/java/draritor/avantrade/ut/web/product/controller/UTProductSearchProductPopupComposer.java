/*
 * Drives a ZK popup for choosing one unit trust product. The user filters by product code and name
 * and gets a paged grid with a radio button per row, and the chosen product goes to an optional
 * caller from arg "caller" before the window closes. Both the search and each page change fetch
 * the full matching list from the product engine, and paging slices it in memory. Row numbers live
 * in indexSearch, a counter the renderer advances for each row and that the search and paging
 * handlers reset. A risk-profile confirmation path looks up product and customer risk rules, then
 * passes a flagged product to a transaction caller.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class UTProductSearchProductPopupComposer extends CommonComposer {
	
	private static final long serialVersionUID = -5389485771725830858L;
	
	private static final Logger logger = LogManager.getLogger(UTProductSearchProductPopupComposer.class);
	private Window winSearchUTProductPopup;
	private Radiogroup rgrSelect;
	private Textbox txtProductCode;
	private Textbox txtProductName;
	/**
	 * Running row number for the grid's second column, incremented by the renderer once per
	 * rendered row.
	 */
	private int indexSearch;
	private Paging paging;
	private int offset;
	private int limit;
	/**
	 * Size of the full match list from the latest page change; it feeds the paging total.
	 */
	private int countProduct;
	protected Div divSearchResult;
	protected ListModelList modelList;
	protected Grid gridSearchResult;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		limit = getRecordSize();
	}
		
	public void onClick$btnCancel(Event e){
		winSearchUTProductPopup.onClose();
	}

	public void onClick$btnResultAdd(Event e) throws DraritorException {
		UTProductSearchProductPopupCallerInterface caller = (UTProductSearchProductPopupCallerInterface) arg.get("caller");
		// The selected index is used directly as a position in modelList, so radio order must
		// follow model order. With nothing selected, the window closes without a callback.
		if (rgrSelect.getSelectedIndex() != -1) {
			Product productData = (Product) modelList.get(this.rgrSelect.getSelectedIndex());
			if (caller != null) {
				caller.doAfterSelectProduct(productData);
			}
			winSearchUTProductPopup.onClose();
		} else {
			winSearchUTProductPopup.onClose();
		}
	}
	
	/**
	 * Shows the risk-profile warning and closes the popup once the message box returns.
	 */
	private void messageWarning() {
		try {
			Messagebox.show(CommonFns.getLabel("lbl.ut.subscription.create.riskprofilewarninglevel"),
					CommonFns.getLabel("common.warning"), Messagebox.OK, Messagebox.EXCLAMATION);
			winSearchUTProductPopup.onClose();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}
	
	private void showConfirmation() throws DraritorException {
		final ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// The customer is loaded before the dialog so its risk profile is at hand in the YES
		// branch; arg must hold "customerID".
		final Customer customer = refEngine.getCustomerById((UUID) arg.get("customerID"));
		try {
			Messagebox.show(CommonFns.getLabel("msg.ut.subscription.create.popup.riskprofile"), CommonFns.getLabel("common.warning"), 
					Messagebox.YES | Messagebox.NO, Messagebox.QUESTION, new SerializableEventListener() {
				private static final long serialVersionUID = 2168211009790080421L;
				@Override
				public void onEvent(Event event) throws Exception {
					int data = (int) event.getData();
					switch (data) {
					case Messagebox.YES:
						if(rgrSelect.getSelectedIndex() != -1){						
							Product product = (Product) arg.get("object");
							Product productData = (Product) modelList.get(rgrSelect.getSelectedIndex());
							
							// Spring's copyProperties copies from the selected row into the
							// product the opener passed as "object", so the opener's own instance
							// is filled in.
							BeanUtils.copyProperties(productData, product);
							
							// Risk rules for both sides come from getScoreById, using each side's
							// risk profile id.
							Short riskRuleProductData = refEngine.getScoreById(productData.getRiskProfileId()).getRiskRule();
							Short riskRuleCustomer = refEngine.getScoreById(customer.getRiskProfileId()).getRiskRule();
							
							UTTransactionSearchProductPopupCallerInterface caller = (UTTransactionSearchProductPopupCallerInterface) arg.get("caller");
							if(caller != null){
								Map<String, Object> arg = new HashMap<>();
								arg.put("riskRuleProduct", riskRuleProductData);
								arg.put("riskRuleCustomer", riskRuleCustomer);
								// The product goes back to the transaction caller with
								// riskLevelWarning set to true.
								product.setRiskLevelWarning(true);
								caller.doAfterSelectProduct(product);
							}
							
							winSearchUTProductPopup.onClose();
						}
						break;
					// NO closes the popup and then shows a message asking the user to select a
					// product.
					case Messagebox.NO:
						winSearchUTProductPopup.onClose();

						Messagebox.show(CommonFns.getLabel("msg.ut.product.pleaseselectproduct"), CommonFns.getLabel("common.warning"), Messagebox.OK, Messagebox.INFORMATION);
						break;

					default:
						break;
					}
				}
			});
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}
	
	public void onClick$btnSearch(Event e) throws DraritorException{
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		// Numbering restarts at 1 for each new search.
		indexSearch = 1;
		offset = 0;
		List<Product> list = new ArrayList<>();
		try {
			list = productEngine.loadProductsByCodeAndName(this.txtProductCode.getValue(), this.txtProductName.getValue());
		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException el) {
			logger.debug(el);
		}
		
		// Every match goes into the model here; limit only sets the page size the paging bar
		// shows.
		paging.setTotalSize(list.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(this.divSearchResult);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3453434367747792535L;

			@Override
			public void render(Row row, Object data) throws Exception {;
				renderDataRow(row, (Product)data);
			}

			private void renderDataRow(Row row, Product product)
					throws InterruptedException, Exception {
				UUID productId = product.getProductId();

				Radio rdo = new Radio();
				rdo.setValue(productId.toString());
				rdo.setParent(row);

				new Label(indexSearch++ + "").setParent(row);
				new Label(product.getProductCode()).setParent(row);
				new Label(product.getProductName()).setParent(row);
				new Label(product.getIssuerProductCode()).setParent(row);
				
			}
		};
	}
	
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = 1358007005044389963L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe =  (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offset = pageNo * limit;
			refreshModel(offset);
		}
	}
	
	void refreshModel(int offset) throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		// Numbering carries on across pages: offset 20 starts the rows at 21.
		indexSearch = offset + 1;
		modelList.clear();
		List<Product> list = null;
		try {
			list = productEngine.loadProductsByCodeAndName(this.txtProductCode.getValue(), this.txtProductName.getValue());
			countProduct = list.size();
			// With 23 matches, limit 10 and page 2, the offset is 20 and subList(20, 23) yields 3
			// rows. Math.min keeps both bounds inside the list when the offset runs past the end.
			list = list.subList(Math.min(offset, countProduct), Math.min(offset + limit, countProduct));
		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException je) {
			logger.debug(je);
		}
		// If loading failed, countProduct keeps its value from the previous page change.
		paging.setTotalSize(countProduct);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
	}	
	
	/**
	 * Reads RECORD_PER_PAGE as an integer; only a DraritorException leaves the default of 10.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		int size = 10;
		SysParam sysParam;
		try {
			sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		
		return size;
	}
}
