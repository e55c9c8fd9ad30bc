/*
 * Drives a ZK search popup that lists sales people by code and name and hands the chosen one back
 * to the window that opened it. The "for" entry of arg picks the mode: "referral" merges two
 * engine queries and accepts any row, while the default mode only accepts a sales person holding a
 * qualifying certificate. A search click sets the total and the criteria, then search() fills the
 * first page and wires the pager; later page changes go through OnPagingEventListener to
 * refreshModel, which reuses the saved criteria. Row numbers come from indexSearch, which each
 * path resets before the grid renders.
 */
package draritor.avantrade.ut.web.common.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SalesEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class UTSearchSalesComposer extends CommonSearchComposer {
    private static final Logger              logger = LogManager.getLogger(UTSearchSalesComposer.class);

    private static final long        serialVersionUID = -839643700283613879L;

    private Window                     winUTSearchSalesCode;
    private Window                     winUTSearchReferralCode;
    
    private Radiogroup                 rgrSelect;
    private Textbox                    txtSalesCode;
    private Textbox                    txtSalesName;
    private Listbox                    cmbSalesBranch;
    
    /**
     * Running row number shown in the second column; the renderer increments it once per row, so
     * it must be set to the page's first number before the model changes.
     */
    private int indexSearch;
    private Paging paging;
    /**
     * Start of the current page in records, equal to the active page times limit.
     */
    private int offset;
    private int limit;
    /**
     * Total of matching records for the pager, set by the search click and kept unchanged while
     * paging.
     */
    private int countSales;
    /**
     * Criteria captured at search time, so later pages query the same filter even if the textboxes
     * are edited afterwards.
     */
    private String searchSalesCode;
    private String searchSalesName;
    
    public void doAfterCompose(Component comp) throws Exception {
    	 super.doAfterCompose(comp);
    	 ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");	
    	 // Page size comes from the RECORD_PER_PAGE system parameter, or 10 if that lookup throws
    	 // a DraritorException.
    	 limit = getRecordSize();
         modelList = new ListModelList();
         gridSearchResult.setRowRenderer(createGridRowRenderer());
         
	}
    
    public void onCancel$winSearchSalesCode(Event e) {
        winUTSearchSalesCode.onClose();
    }

    public void onClick$btnCancel(Event e) {
        winUTSearchSalesCode.onClose();
    }

    /**
     * Copies the chosen row into the Sales object passed in arg under "object" and notifies the
     * "caller" from arg. The radio group's selected index is used as the position in modelList,
     * which lines up because rows render in model order. Nothing happens when no radio is
     * selected.
     */
    public void onClick$btnResultAdd(Event e) {
        if (rgrSelect.getSelectedIndex() != -1) {
            Sales salesData = (Sales) modelList.get(rgrSelect.getSelectedIndex());
            
            try {
				String flag = (String) arg.get("for");
				if (flag == null) {
					flag = "sales";
				}

				Sales sales = (Sales) arg.get("object");
				
				if (flag != null) {
					// Referral mode accepts any listed row without a certificate check and reports
					// through doAfterSelectReferral.
					if (flag.equalsIgnoreCase("referral")) {
						sales.setSalesCode(salesData.getSalesCode());
						sales.setSalesName(salesData.getSalesName());
						sales.setSalesId(salesData.getSalesId());
						sales.setBranchId(salesData.getBranchId());
						UTCommonSelectSalesInterface caller = (UTCommonSelectSalesInterface) arg.get("caller");
						caller.doAfterSelectReferral(sales);

						winUTSearchSalesCode.onClose();
					} else {
						// Default mode closes the popup only when the sales person passes
						// isWaperdActive; otherwise an error dialog is shown and the popup stays
						// open for another choice.
						if(isWaperdActive(salesData.getSalesId())){
							sales.setSalesCode(salesData.getSalesCode());
							sales.setSalesName(salesData.getSalesName());
							sales.setSalesId(salesData.getSalesId());
							sales.setBranchId(salesData.getBranchId());
							UTCommonSelectSalesInterface caller = (UTCommonSelectSalesInterface) arg.get("caller");
							caller.doAfterSelectSales(sales);
							winUTSearchSalesCode.onClose();
						}else{
							showErrorDialog(CommonFns.getLabel("msg.sales.certificate.waperd"));
						}
					}
				}

			} catch (DraritorException e1) {
				logger.error(e1.getMessage(), e1);
			}
        }
    }

    /**
     * Starts a fresh search: numbering goes back to 1 and the offset to the first page, the
     * criteria are stored for paging, the pager total is computed, then page one is loaded.
     */
    public void onClick$btnSearch(Event e) {
        SalesEngine salesEngine = (SalesEngine) ContextHelper.getApplicationContext().getBean("salesEngine");
        indexSearch = 1;
        offset = 0;
        searchSalesCode = txtSalesCode.getValue();
        searchSalesName = txtSalesName.getValue();
        try {
        	String flag = (String) arg.get("for");
			if (flag == null) {
				flag = "sales";
			}
        	// In referral mode the total is the sum of two counts, matching the lists that append
        	// user-sales rows after sales rows; for example 25 sales plus 3 user rows gives a
        	// total of 28.
        	if (flag.equalsIgnoreCase("referral")) {
        		countSales = (int) salesEngine.countAllSales(txtSalesCode.getValue(), txtSalesName.getValue());
        		logger.info("COUNTSALES : {}", countSales);
        		countSales = countSales + (int) salesEngine.countUserSalesPopupTransaction(txtSalesCode.getValue(), txtSalesName.getValue());
        		logger.info("COUNTSALES + USER : {}", countSales);
        	}else{
        		countSales = (int) salesEngine.countSalesPopupTransaction(txtSalesCode.getValue(), txtSalesName.getValue());
        	}
		} catch (DraritorException el) {
			logger.debug(el);
		}
        
        search();
	}

	protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -6180629956091157752L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (Sales) data);
            }

            // Builds the columns in order: a radio holding the sales id, the running number, the
            // code and the name.
            private void renderDataRow(Row row, Sales sales) {
                UUID salesId = sales.getSalesId();
                String salesCode = sales.getSalesCode();

                Radio rdo = new Radio();
                rdo.setValue(salesId.toString());
                rdo.setParent(row);
                new Label(indexSearch++ + "").setParent(row);  
                new Label(salesCode).setParent(row);
                new Label(sales.getSalesName()).setParent(row);
            }
        };
    }
	
	/**
	 * Reloads the sales person and its certifications from the engine and returns true when at
	 * least one certification has a non-null expired date that passes the DateUtil.isAfter check
	 * against now, is not deleted, and is of the type haveWaperd looks for. Engine failures
	 * propagate as DraritorException to onClick$btnResultAdd.
	 */
	private boolean isWaperdActive(UUID salesId) throws DraritorException{
		boolean isWaperdActive = false;

		SalesEngine engine = (SalesEngine) ContextHelper.getApplicationContext().getBean("salesEngine");
		Sales sales = engine.getSalesObjectById(salesId);
		logger.info("sales info :" + sales.toString());
		List<SalesCertification> salesCertifications = engine.getSalesCertificationById(salesId);
		logger.info("sales certification : " + salesCertifications.size());
		sales.setSalesCertifications(salesCertifications);
		// The loop runs only when the list is non-empty and its first entry has a document id; an
		// empty list, or a first entry without one, returns false.
		if ((sales.getSalesCertifications().size() > 0) && (sales.getSalesCertifications().get(0).getDocumentId() != null)) {
			for(SalesCertification salesCertification : salesCertifications){
				logger.info("sales certification info: " + salesCertification.toString());
		        if (salesCertification.getExpiredDate() != null) {
		           if (!DateUtil.isAfter(salesCertification.getExpiredDate(), new Date())) {
		              if (salesCertification.getDeleteStatus().shortValue() == BooleanStatus.No.getCode()) {
			       		logger.info("sales has waperd: " + haveWaperd(salesCertification));
		            	if(haveWaperd(salesCertification)){	
		            		isWaperdActive = true; 
		            	}
		              }
		           }
		        }
			}
		}
		return isWaperdActive;
		
	}

	/**
	 * Returns true only for a non-deleted certification whose document type resolves to a lookup
	 * whose value is exactly "WAPERD CERTIFICATE"; a failed lookup is logged and, like a null
	 * lookup, yields false.
	 */
	private boolean haveWaperd(SalesCertification data) {
		boolean result = false;
		
		LookupDetail certificate = null;
		
		if (data.getDeleteStatus().shortValue() == BooleanStatus.No.getCode()) {
			
			try {
				ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				certificate = engineRef.getLookupById(data.getDocumentType());
	        } catch (DraritorException e) {
	        	logger.error(e.getMessage(), e);
	        }
			
			if (certificate != null) {
				
				if (certificate.getLookupValue().equals("WAPERD CERTIFICATE")) {
					result = true;
				}
			}
		}
		
		certificate = null;
		
		return result;
	}
	
	/**
	 * Reloads the grid when the user changes page on the pager attached by search().
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = 1L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// The active page is zero based, so with limit 10 page index 2 gives offset 20 and
				// rows 21 to 30.
				offset = pageNo * limit; // limit is used for pageSize
				refreshModel(offset);
			}
			
		}
	}
	
	/**
	 * Reloads the sales records of the page starting at the given offset.
	 */
	void refreshModel(int offset) {
		SalesEngine salesEngine = (SalesEngine) ContextHelper.getApplicationContext().getBean("salesEngine");
		// Numbering continues from the offset; for example, offset 20 makes the first row show 21.
		indexSearch = (offset + 1);
		modelList.clear();
		List<Sales> list = null;
		List<Sales> userList = null;
		try {
			String flag = (String) arg.get("for");
			if (flag == null) {
				flag = "sales";
			}
			// Uses the criteria saved at search time, not the current textbox values, with the
			// same referral merge as search().
			if (flag.equalsIgnoreCase("referral")) {
				list = salesEngine.selectAllSalesForReferral(searchSalesCode, searchSalesName, offset ,limit);
				userList = salesEngine.selectListUserSalesTransaction(searchSalesCode, searchSalesName, offset ,limit);
				list.addAll(userList);
			} else {
				list = salesEngine.selectListSalesTransaction(searchSalesCode, searchSalesName, offset ,limit);
			}
		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException je) {
			logger.debug(je);
		}
		// The total stays as computed by the last search click.
		paging.setTotalSize(countSales);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
	}
	
	/**
	 * Loads the first page from the current textbox values, then sets up the pager with the total,
	 * the page size and page 0, and attaches it under the result area before showing it.
	 */
	protected void search() {
		SalesEngine salesEngine = (SalesEngine) ContextHelper.getApplicationContext().getBean("salesEngine");
		List<Sales> list = null;
		List<Sales> userList = null;
		try {
			String flag = (String) arg.get("for");
			if (flag == null) {
				flag = "sales";
			}
			if (flag.equalsIgnoreCase("referral")) {
				list = salesEngine.selectAllSalesForReferral(txtSalesCode.getValue(), txtSalesName.getValue(), offset ,limit);
				userList = salesEngine.selectListUserSalesTransaction(txtSalesCode.getValue(), txtSalesName.getValue(), offset ,limit);
				list.addAll(userList);
			}else {
			     list = salesEngine.selectListSalesTransaction(txtSalesCode.getValue(), txtSalesName.getValue(), offset ,limit);
			}
		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException je) {
			logger.debug(je);
		}
    	paging.setTotalSize(countSales);
		paging.setPageSize(limit);
    	paging.setActivePage(0); // intial page number
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divSearchResult);
		modelList = new ListModelList(list);
        gridSearchResult.setModel(modelList);
        divSearchResult.setVisible(true);
    }
	
	/**
	 * Reads the page size from system parameters, falling back to 10 when the lookup throws a
	 * DraritorException.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		int size = 10;
		try {
			SysParam sysParam = engineRef.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// A parameter value that is not a number throws NumberFormatException, which this
			// catch does not handle.
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return size;
	}
}
