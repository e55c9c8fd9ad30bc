/*
 * Drives a fixed-income product search screen: it fills the product-type and bond-issuer
 * dropdowns, runs a filtered, paged query through the product engine and renders each result as a
 * grid row. A Search click resets the row counter and offset and calls search(), which counts
 * matches, fetches the first page and configures the pager. Later page changes go through
 * OnPagingEventListener to refreshModel(), which reuses the last count. Row links for view, edit
 * and delete appear only for users holding the matching privilege, and each link loads the full
 * product before navigating.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.ProductEngine;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

@SuppressWarnings({ "unchecked" })
public class FIProductSearchComposer extends CommonSearchComposer {

	private static final Logger logger = LogManager.getLogger(FIProductSearchComposer.class);

	private static final long serialVersionUID = -3435646196654633493L;

	private Window winFIProductSearchProduct;
	private MainWinFIProductSearch parent;
	
	//Product

	private Textbox txtProductCode;
	private Textbox txtProductName;
	private Listbox cmbProductType;
	private Radiogroup rgrProductStatus;
	
	private Listbox cmbBondIssuer;
	
	// Running row number shown in the first grid column; the renderer increments it once per row,
	// so it must be reset before each model is set.
	private int indexSearch;
	
	private Paging paging;
	// First record of the current page, computed as limit * page index by the paging listener.
	private int offset;
	// Page size taken from the record-per-page system parameter in doAfterCompose, defaulting to
	// 10.
	private int limit;
	// Match count from the latest search(); refreshModel() reuses it without counting again.
	private int totalSize;
	
	// Filter ids rebuilt from the dropdowns on every search() and refreshModel(); null means no
	// filter.
	private UUID productTypeUUID;
	private UUID bondIssuerUUID;

	// Privilege codes checked for every rendered row to decide which links it shows.
	private static final String PROD_VIEW = "FI_PRODUCT_VIEW";
	private static final String PROD_UPDATE = "FI_PRODUCT_UPDATE";
	private static final String PROD_DELETE = "FI_PRODUCT_DELETE";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The superclass setup runs before any field below is read.
		super.doAfterCompose(comp);
		
		// Throws ClassCastException if this window is not placed directly inside a
		// MainWinFIProductSearch.
		parent = (MainWinFIProductSearch) winFIProductSearchProduct.getParent();
		parent.setWinSearch(winFIProductSearchProduct);
		// A lookup failure here is only logged and leaves the dropdown unfilled, but a failure in
		// getBondIssuer() propagates and aborts composition.
		getProductTypes();
		getBondIssuer();
		// The page size must be known before the first search, since search() passes it as the
		// query limit.
		limit = getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	private void getProductTypes() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<ProductType> productTypes = new ArrayList<ProductType>();
		try {
			productTypes = refEngine.getProductTypesBySecurityType(SecurityType.FIXED_INCOME);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		// Items are appended after any existing children; the item value is the type id, which
		// search() parses back into a UUID via toString().
		for (ProductType productType: productTypes) {
			Listitem listitem = new Listitem();
			listitem.setValue(productType.getProductTypeId());
			listitem.setLabel(productType.getProductTypeName());
			listitem.setParent(cmbProductType);
		}
	}
	
	// Bond issuers are appended to the issuer dropdown with their id as value, in the order the
	// engine returns them.
	private void getBondIssuer() throws DraritorException {
	FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		List<BondIssuer> bondIssuers = fiReferenceLookupEngine.listBondIssuer();
		for (BondIssuer bondIssuer: bondIssuers) {
			Listitem listitem = new Listitem();
			listitem.setValue(bondIssuer.getBondIssuerId());
			listitem.setLabel(bondIssuer.getBondIssuerName());
			listitem.setParent(cmbBondIssuer);
		}
	}
	
	// Loads the full product detail so the target page receives it under the "product" key rather
	// than the lighter search-result row.
	public Map<String, Object> getArgs(final UUID productId) throws DraritorException {
		
		ProductEngine productEngine = (ProductEngine) ContextHelper
				.getApplicationContext().getBean("FIProductEngine");
		
		Map<String, Object> args = new HashMap<String, Object>();
		Product product = productEngine.loadProductDetail(productId); 
		args.put("product", product);
		return args;
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 8236205885718427650L;

			@Override
			public void render(Row row, Object data) throws Exception {
				// The grid model is built from the engine's search result, so each row object is a
				// Product.
				renderDataRow(row, (Product) data);
			}

			private void renderDataRow(Row row, final Product product) throws DraritorException {

				final UUID productId = product.getProductId();
				final String productCode = product.getProductCode();
				
				// Post-increment numbers rows from the current start; with limit 10 on the third
				// page, refreshModel sets it to 21 and rows read 21 to 30.
				new Label(indexSearch++ + "").setParent(row);
				
				String activeStatus = Status.getStatus(product.getActiveStatus()).getLabel(); 
								
				// Without view privilege the code is shown as plain text, so no navigation is
				// possible from it.
				if (SecurityContextHelper.checkPrivilege(PROD_VIEW)) {
					final A code = new A(productCode);
					code.addEventListener("onClick",
							new SerializableEventListener() {
								private static final long serialVersionUID = -5497374011946339415L;

								@Override
								public void onEvent(Event event) throws Exception {
									String eventName = event.getName();
									// Only an onClick event triggers navigation; the product
									// detail is loaded at click time, not when the row is
									// rendered.
									if (eventName.equals(Events.ON_CLICK)) {
										navigateTo(ResourceHelper.getFiResource("zul.fiProductTabView"), getArgs(productId), winFIProductSearchProduct);
									}
								}
							});
					code.setParent(row);
				} else {
					new Label(productCode).setParent(row);
				}
                
				new Label(product.getProductName()).setParent(row);
				// Type and issuer are looked up by id for each row; a null result still adds an
				// empty label so the columns stay aligned.
				ProductType productType = getProductType(product.getProductType());
				if (productType != null) {
					new Label(productType.getProductTypeName()).setParent(row);
				} else {
					new Label().setParent(row);
				}
				new Label(activeStatus).setParent(row);
				BondIssuer bondIssuer = getBondIssuer(product.getBondIssuerId());
				if (bondIssuer != null) {
					new Label(bondIssuer.getBondIssuerName()).setParent(row);
				} else {
					new Label().setParent(row);
				}
				// Holds the edit and delete links; the spacer is added only after an edit link,
				// separating it from a following delete link.
				Div div = new Div();
                
                if (SecurityContextHelper.checkPrivilege(PROD_UPDATE)) {
	                final A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener("onClick", new SerializableEventListener() {
								private static final long serialVersionUID = -8569228438260673364L;
	
								@Override
								public void onEvent(Event event) throws Exception {
									String eventName = event.getName();
									if (eventName.equals(Events.ON_CLICK)) {
										navigateTo(ResourceHelper.getFiResource("zul.fiProductTabEdit"), getArgs(productId), winFIProductSearchProduct);
									}
								}
							});
					edit.setParent(div);
					div.appendChild(new Space());
                }
                
                if (SecurityContextHelper.checkPrivilege(PROD_DELETE)) {
	                final A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener("onClick", new SerializableEventListener() {
										private static final long serialVersionUID = 3865277744249655406L;
			
										@Override
										public void onEvent(Event event) throws Exception {
											String eventName = event.getName();
											if (eventName.equals(Events.ON_CLICK)) {
												// Delete also navigates to a page of its own with
												// the loaded product; nothing is removed from this
												// screen directly.
												navigateTo(ResourceHelper.getFiResource("zul.fiProductTabDelete"), getArgs(productId), winFIProductSearchProduct);
											}
										}
									});
					delete.setParent(div);					
                } 
                div.setParent(row);
			}

		};
	}

	@Override
	protected void search() {
		ProductEngine productEngine = (ProductEngine) ContextHelper
				.getApplicationContext().getBean("FIProductEngine");
		
		productTypeUUID = null;
		// Index 0 and -1 (nothing selected) both mean no type filter, so the first dropdown entry
		// is never used as a value.
		if (cmbProductType.getSelectedIndex() > 0) {
			productTypeUUID = UUID.fromString(cmbProductType.getSelectedItem()
					.getValue().toString());
		}
		
		bondIssuerUUID = null;
		if (cmbBondIssuer.getSelectedIndex() > 0) {
			bondIssuerUUID = UUID.fromString(cmbBondIssuer.getSelectedItem()
					.getValue().toString());
		}
		
		// With no radio button selected the query still filters on BooleanStatus.No.
		BooleanStatus status = BooleanStatus.No;
		if (rgrProductStatus.getSelectedIndex() != -1) {
			// The radio value is parsed as a short; any code other than No's maps to Yes, and a
			// non-numeric value throws NumberFormatException.
			short activeStatus = new Short(rgrProductStatus.getItemAtIndexApi(
					rgrProductStatus.getSelectedIndex()).getValue());
			if (activeStatus == BooleanStatus.No.getCode()) {
				status = BooleanStatus.No;
			} else {
				status = BooleanStatus.Yes;
			}
		}

		List<Product> list = null;
		try {
			Product product = new Product();
			product.setProductCode(txtProductCode.getValue());
			product.setProductName(txtProductName.getValue());
			product.setProductType(productTypeUUID);
			product.setBondIssuerId(bondIssuerUUID);
			product.setActiveStatus(status.getCode());
			// The count uses the same filters as the page query so the pager total matches the
			// result set.
			this.totalSize = (int) productEngine.countProduct(product);

			logger.debug("[search] ProductCode: " + product.getProductCode()
					+ " ProductName: " + product.getProductName()
					+ " productType: " + product.getProductType()
					+ "BondIssuerId : " + product.getBondIssuerId()
					+ "ActiveStatus :" + product.getActiveStatus());
			
			// After a Search click the offset is 0, so this fetches the first page.
			list = productEngine.searchFIProduct(
					txtProductCode.getValue(), txtProductName.getValue(),
					productTypeUUID, bondIssuerUUID, status, offset, limit);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		paging.setPageSize(limit);
		paging.setTotalSize(totalSize);
		paging.setParent(divSearchResult);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		// Showing page 0 matches the offset reset done by onClick$btnSearch.
		paging.setActivePage(0);
		paging.setDetailed(true);

		// A new model replaces the old one so the grid renders the fresh result through the row
		// renderer.
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}

	public final class OnPagingEventListener implements
			SerializableEventListener {
		private static final long serialVersionUID = -6103290506737756808L;

		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// For example, with limit 10 moving to page index 2 gives offset 20, the 21st
				// record onward.
				offset = limit * pageNo;
				refreshModel(offset);
			}
		}
	}

	// Filters are read again from the widgets, not taken from the last search, while the total
	// still comes from that search's count.
	void refreshModel(int offset) throws DraritorException {
		
		ProductEngine productEngine = (ProductEngine) ContextHelper
				.getApplicationContext().getBean("FIProductEngine");
		
		// Set before the model changes so the renderer numbers rows from offset + 1.
		indexSearch = offset + 1;
		modelList.clear();
		
		productTypeUUID = null;
		if (cmbProductType.getSelectedIndex() > 0) {
			productTypeUUID = UUID.fromString(cmbProductType.getSelectedItem()
					.getValue().toString());
		}
		
		bondIssuerUUID = null;
		if (cmbBondIssuer.getSelectedIndex() > 0) {
			bondIssuerUUID = UUID.fromString(cmbBondIssuer.getSelectedItem()
					.getValue().toString());
		}
		
		BooleanStatus status = BooleanStatus.No;
		if (rgrProductStatus.getSelectedIndex() != -1) {
			short activeStatus = new Short(rgrProductStatus.getItemAtIndexApi(
					rgrProductStatus.getSelectedIndex()).getValue());
			if (activeStatus == BooleanStatus.No.getCode()) {
				status = BooleanStatus.No;
			} else {
				status = BooleanStatus.Yes;
			}
		}
		
		// Exceptions here are not caught, unlike in search(), so they reach the paging listener's
		// caller.
		List<Product> list = productEngine.searchFIProduct(
				txtProductCode.getValue(), txtProductName.getValue(),
				productTypeUUID, bondIssuerUUID, status, offset, limit);

		paging.setTotalSize(totalSize);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
	}
	
	// Resets numbering and offset so each new search starts on the first page.
	public void onClick$btnSearch(Event e){
		indexSearch = 1;
		offset = 0;
		search();
	}
	
	// Returns an empty string when no lookup detail exists for the id.
	public String getLookupValue(UUID lookupDetailId) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		String lookupValue = "";
		LookupDetail lookupDetail = refEngine.getLookupById(lookupDetailId);
		if (lookupDetail != null) {
			lookupValue = lookupDetail.getLookupValue();
		}
		return lookupValue; 
	}
	
	// Resolves one issuer by id for a grid row; the engine's result is returned as is, and the
	// renderer handles null.
	private BondIssuer getBondIssuer(UUID bondIssuerId) throws DraritorException {		
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		logger.debug("getBondIssuer productEngine : " + bondIssuerId);
		return fiReferenceLookupEngine.getBondIssuerById(bondIssuerId);
	}
	
	private ProductType getProductType(UUID productTypeId) throws DraritorException {		
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		logger.debug("getProductType : " + productTypeId);
		return refEngine.getProductTypeById(productTypeId);
	}
	
	// Falls back to 10 when the parameter lookup fails; a non-numeric parameter value throws
	// NumberFormatException.
	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10;
		try {
			SysParam sysParam = refEngine
					.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}
}
