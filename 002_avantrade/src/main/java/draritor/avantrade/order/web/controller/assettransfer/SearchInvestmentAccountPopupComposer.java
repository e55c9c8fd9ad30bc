/*
 * Runs a popup that lets the user pick one investment account and hands it back to the window that
 * opened it. Search and paging work as in the main search: the button stores the criteria and
 * total count, search() loads the first page, and the paging listener reloads later pages. Each
 * row carries a radio button, and the add button maps the selected radio index into the current
 * page's model. The selected account's properties are copied onto the opener's "object", and the
 * opener's "caller" is notified. When the opener passes "invAccFrom", the selection must have the
 * same currency, otherwise an error label is shown and the popup stays open.
 */
package draritor.avantrade.order.web.controller.assettransfer;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class SearchInvestmentAccountPopupComposer extends CommonSearchComposer {

	private static final long serialVersionUID = -5389485771725830858L;
	private static final Logger logger = LogManager.getLogger(SearchInvestmentAccountPopupComposer.class);

	private Window searchInvestmentAccountPopup;	
	/**
	 * Each rendered row adds exactly one radio, so the selected index lines up with the row's
	 * position in modelList.
	 */
	private Radiogroup rgrSelect;
	
	private Textbox txtInvAcctNo;
	private Textbox txtInvAcctName;
	private Textbox txtCif;
	private Textbox txtCustomerName;

	/**
	 * Shown on a currency mismatch and hidden again on every search or page load.
	 */
	private Label errCurrencyCode;

	private Paging paging;

	private int indexSearch;
	private int offset;
	private int limit;
	private int countProduct;
	private InvestmentAccountExt inv;
    /**
     * Source account supplied by the opener; when present, only an account with the same currency
     * can be chosen.
     */
    private InvestmentAccountExt invAccFrom;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		modelList = new ListModelList();
        gridSearchResult.setRowRenderer(createGridRowRenderer());
        limit = getRecordSize();
        
		// Null when the opener passes no "invAccFrom" argument, which turns the currency check
		// off.
		invAccFrom = (InvestmentAccountExt) arg.get("invAccFrom");
	}
	
	public void onClick$btnCancel(Event e) {
		searchInvestmentAccountPopup.onClose();
	}    
   
    public void onClick$btnResultAdd(Event e) throws DraritorException {
    	// Index -1 means no radio is selected, and the click does nothing.
    	if (rgrSelect.getSelectedIndex() != -1) {
    		InvestmentAccountExt product = (InvestmentAccountExt) arg.get("object");
    		InvestmentAccountExt productData = (InvestmentAccountExt) modelList.get(rgrSelect.getSelectedIndex());
    		
    		if (invAccFrom != null) {
    			// Case-insensitive match, so "usd" equals "USD".
    			if (invAccFrom.getCurrencyCode().equalsIgnoreCase(productData.getCurrencyCode())) {
    				// Spring's copyProperties(source, target) writes the selected row's properties
    				// onto the opener's object in place, so the opener sees the choice through its
    				// own reference, which is the same object passed to the caller.
    				BeanUtils.copyProperties(productData, product); 
    				
    				SearchInvestmentAccountCallerInterface caller = (SearchInvestmentAccountCallerInterface) arg.get("caller");
    				if (caller != null) {
    					caller.doAfterSelectInvAcctNo((InvestmentAccountExt) arg.get("object"));
    				}

    				// The popup closes only after a successful copy; a mismatch keeps it open so
    				// another row can be picked.
    				searchInvestmentAccountPopup.onClose();
    			} else {
    				errCurrencyCode.setVisible(true);
    			}
    		} else {
    			BeanUtils.copyProperties(productData, product); 
				
				SearchInvestmentAccountCallerInterface caller = (SearchInvestmentAccountCallerInterface) arg.get("caller");
				if (caller != null) {
					caller.doAfterSelectInvAcctNo((InvestmentAccountExt) arg.get("object"));
				}
				
				searchInvestmentAccountPopup.onClose();
    		}

		}
    }

	public void onClick$btnSearch(Event e) {
		indexSearch = 1;
		offset = 0;

		try {
			inv = new InvestmentAccountExt();

			inv.setInvAccountNo(txtInvAcctNo.getValue());
			inv.setInvAccountName(txtInvAcctName.getValue());

			// The account engine is fetched from the Spring context on each use rather than held
			// in a field.
			AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
			
			// Counted once per search click; invalid input or an engine failure is only logged,
			// and the previous result stays.
			countProduct = (int) accountEngine.getCountInvestmentAccount(inv, txtCif.getValue(), txtCustomerName.getValue());

			search();

		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException el) {
			logger.debug(el);
		}
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -884314538144230257L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (InvestmentAccountExt) data);
			}

			private void renderDataRow(Row row, final InvestmentAccountExt inv) {
				try {
					UUID invId = inv.getInvAccountId();
					
					Radio rdo = new Radio();
					// The radio's value is the account's UUID as a string.
					rdo.setValue(invId.toString());
					rdo.setParent(row);

					new Label(inv.getInvAccountNo()).setParent(row);
					new Label(inv.getInvAccountName()).setParent(row);
					new Label(inv.getCifBank()).setParent(row);
					
					CustomerEngine custEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
					Customer cust = custEngine.getCustomerById(inv.getCustomerId());
					
					// Personal customers get first, middle and last names joined by spaces, with
					// null parts treated as empty; other customer types use the company name.
					String customerName = cust.getCustomerType().equals(Short.valueOf(CustomerType.PERSONAL.getCode())) ?  
							(cust.getFirstName() == null ? "" : cust.getFirstName()) + " "
					        + (cust.getMiddleName() == null ? "" : cust.getMiddleName()) + " "
							+ (cust.getLastName() == null ? "" : cust.getLastName()) : 
							cust.getCompanyName();
					
					new Label(customerName).setParent(row);
					
					new Label(inv.getStlAccountNo()).setParent(row);
					
					new Label(inv.getCurrencyCode()).setParent(row);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		};
	}

	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -4976659990698585463L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Zero-based page times page size; for example, page 1 with limit 10 gives offset
				// 10.
				offset = pageNo * limit;

				refreshModel(offset);
			}
		}
	}

	@SuppressWarnings("unchecked")
	void refreshModel(int offset) {
		indexSearch = offset + 1;
		modelList.clear();
		List<InvestmentAccountExt> list = null;
		try {
			AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
			list = accountEngine.getListInvestmentAccount(inv, txtCif.getValue(), txtCustomerName.getValue(), offset, limit);
		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException je) {
			logger.debug(je);
		}

		paging.setTotalSize(countProduct);
		modelList = new ListModelList(filterInvestmentAccount(list));
		// Any earlier mismatch message is cleared when the page changes.
		errCurrencyCode.setVisible(false);
		gridSearchResult.setModel(modelList);
	}

	@SuppressWarnings("unchecked")
	protected void search() {
		List<InvestmentAccountExt> list = null;
		try {
			AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
			list = accountEngine.getListInvestmentAccount(inv, txtCif.getValue(), txtCustomerName.getValue(), offset, limit);
		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException je) {
			logger.debug(je);
		}
		paging.setTotalSize(countProduct);
		paging.setPageSize(limit);
		// A new search always starts at the first page.
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divSearchResult);

		modelList = new ListModelList(filterInvestmentAccount(list));
		errCurrencyCode.setVisible(false);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}

	/**
	 * Only a DraritorException falls back to 10 rows per page.
	 */
	private int getRecordSize() {
		int size = 10;
		try {
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.
					getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// The parameter is parsed as a decimal integer; for example "20" gives 20 rows per
			// page.
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return size;

	}
	
	/**
	 * Returns a new list holding every input element in the same order; no element is dropped.
	 */
	private List<InvestmentAccountExt> filterInvestmentAccount(List<InvestmentAccountExt> inputList) {
		List<InvestmentAccountExt> outputList = new ArrayList<InvestmentAccountExt>();
		for (InvestmentAccountExt inv : inputList) {
				outputList.add(inv);
		}

		return outputList;
	}
}
