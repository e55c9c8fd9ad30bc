/*
 * Drives a ZK pop-up window that searches investment accounts and hands the chosen one back to
 * whatever opened it. On compose it reads the page size and the application type from system
 * parameters, and the type decides whether the client account number row and column are shown. A
 * search click stores the criteria, counts the matches once and loads the first page. Paging
 * events then reload other pages with the stored criteria and the same count. The add click copies
 * the selected row into the object passed in the window arguments, notifies the optional caller
 * and closes the window.
 */
package draritor.avantrade.ut.web.common.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Column;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class SearchAllInvestmentAccountComposer extends CommonSearchComposer {
	private static final long serialVersionUID = -5389485771725830858L;
	
	private static final Logger logger 			= LogManager.getLogger(SearchAllInvestmentAccountComposer.class);
	
	private Window		winSearchInvestmentAccount;
	private Radiogroup rgrSelect;
	private Textbox txtInvAcctNo;
	private Textbox txtInvAcctName;
	private Textbox txtCif;
	private Textbox txtCustomerName;
	private Textbox txtInvestmentAccountNumberSA;
	private Column  colInvAccNoSA;
	private Row rowInvAccountNoSA;
	private Paging  paging;
	
	/**
	 * Paging state shared by search, the paging listener and refreshModel: offset is the first row
	 * of the current page, limit is the page size and countProduct is the total shown by the
	 * pager.
	 */
	private int		offset;
	private int		limit;
	private int		countProduct;
	/**
	 * Application type code set in initUI; the row renderer reads it again to blank the client
	 * account cell for the selling-agent type.
	 */
	private short	appType;
	
	/*
	 * ---------------------------------------------------------------------------
	 * doAfterCompose
	 * ---------------------------------------------------------------------------
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);		
		modelList = new ListModelList();
		
		// The renderer is set once here; search and refreshModel only replace the grid's model.
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		// The page size is read once when the window is composed. It falls back to 10 only when
		// the lookup throws DraritorException.
		this.limit 			= getRecordSize();
		initUI();
	}
	
	/*
	 * ---------------------------------------------------------------------------
	 * initUI
	 * ---------------------------------------------------------------------------
	 */
	private void initUI() throws DraritorException{
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		// The parameter must parse as a short, otherwise a NumberFormatException propagates out of
		// doAfterCompose.
		appType = Short.valueOf(sysPar.getParamValue());
		
		// Only the selling-agent and custodian codes change visibility; any other code leaves the
		// row and column as the page declares them.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowInvAccountNoSA.setVisible(false);
			colInvAccNoSA.setVisible(false);
		} else if(appType == ApplicationType.CUSTODIAN.getCode()) {
			rowInvAccountNoSA.setVisible(true);
			colInvAccNoSA.setVisible(true);
		}
	}
	
	/*
	 * ---------------------------------------------------------------------------
	 * event from click button cancel
	 * ---------------------------------------------------------------------------
	 */
	public void onClick$btnCancel(Event e) {
		winSearchInvestmentAccount.onClose();
	}
	
	/*
	 * ---------------------------------------------------------------------------
	 * event from click button add
	 * ---------------------------------------------------------------------------
	 */
	public void onClick$btnResultAdd(Event e) throws DraritorException{
		// With no radio selected the index is -1, so the click does nothing and the window stays
		// open.
		if (rgrSelect.getSelectedIndex() != -1) {
			InvestmentAccountExt product 	= (InvestmentAccountExt)arg.get("object");
			// The selected radio index is used as the model index, which relies on each rendered
			// row holding one radio, in model order.
			InvestmentAccountExt productData	= (InvestmentAccountExt)modelList.get(rgrSelect.getSelectedIndex());
			
			// Properties are copied into the instance from the arguments rather than replacing it,
			// so the opener sees the selection through the object it passed in.
			BeanUtils.copyProperties(productData, product);
				
		    SearchInvestmentAccountCallerInterface caller = (SearchInvestmentAccountCallerInterface)arg.get("caller");
		    
		    if(caller != null)
		    {
		        // The caller receives the same instance that was just filled by the copy above.
		        caller.doAfterSelectInvAcctNo((InvestmentAccountExt)arg.get("object"));
		    }
		    
		    winSearchInvestmentAccount.onClose();
		}
	}
	
	/**
	 * Criteria captured when Search is clicked; refreshModel reuses them, so paging ignores edits
	 * made to the text boxes after the search.
	 */
	private InvestmentAccountExt inv;
	private String searchCif;
	private String searchCustomerName;
	private String searchInvAcctNoSA;
	/*
	 * ---------------------------------------------------------------------------
	 * event from click button search
	 * ---------------------------------------------------------------------------
	 */
	public void onClick$btnSearch(Event e) {
		// A new search always starts from the first page.
		offset = 0;
		
		try {
			inv = new InvestmentAccountExt();
			inv.setInvAccountNo(txtInvAcctNo.getValue());
			inv.setInvAccountName(txtInvAcctName.getValue());
			searchCif = txtCif.getValue();
			searchCustomerName = txtCustomerName.getValue();
			searchInvAcctNoSA = txtInvestmentAccountNumberSA.getValue();
			
			AccountEngine accountEngine = ((AccountEngine)ContextHelper.getApplicationContext().getBean("accountEngine"));
			// The count is taken once per search and reused on every page change; if it or a text
			// box read throws, search() is skipped and the earlier results stay on screen.
			countProduct = (int)accountEngine.getCountInvestmentAccount(inv, txtCif.getValue(), txtCustomerName.getValue(), txtInvestmentAccountNumberSA.getValue());
			
			search();
		} catch (WrongValueException wve) {
			logger.error(wve.getMessage(), wve);
		} catch (DraritorException el) {
			logger.error(el.getMessage(), el);
		}
	}
	
	/*
	 * ---------------------------------------------------------------------------
	 * render data to the list
	 * ---------------------------------------------------------------------------
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -884314538144230257L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (InvestmentAccountExt)data);
			}
			
			/*
			 * ---------------------------------------------------------------------------
			 * renderDataRow
			 * ---------------------------------------------------------------------------
			 */
			private void renderDataRow(Row row, InvestmentAccountExt inv) {
				try {
					UUID invId = inv.getInvAccountId();
					Radio rdo = new Radio();
					// The radio value is the account id; a null id throws here and is handled by
					// the catch below.
					rdo.setValue(invId.toString());
					rdo.setParent(row);
					
					new Label(inv.getInvAccountNo()).setParent(row);
					new Label(inv.getInvAccountName()).setParent(row);
					// Mirrors initUI, where the selling-agent type hides this column.
					if (appType == ApplicationType.SELLINGAGENT.getCode()) {
						new Label().setParent(row);
					} else {
						new Label(inv.getClientInvestmentAccount()).setParent(row);
					}
					new Label(inv.getCifBank()).setParent(row);
					
					CustomerEngine custEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
					// The customer is looked up once for each rendered row.
					Customer cust		= custEngine.getCustomerById(inv.getCustomerId());
					
					String custName;
					// Personal customers get first, middle and last names joined by single spaces,
					// with null parts turned into empty strings, so first "A", no middle and last
					// "B" gives "A  B" with two spaces; other types use the company name.
					if(cust.getCustomerType().equals(CustomerType.PERSONAL.getCode())) {
						custName = (cust.getFirstName()==null?"":cust.getFirstName()) + " " + 
								   (cust.getMiddleName()==null?"":cust.getMiddleName()) + " " + 
								   (cust.getLastName()==null?"":cust.getLastName());
					} else {
						custName = cust.getCompanyName();
					}
					new Label(custName).setParent(row);
				} catch (Exception e) {
					// Any exception is logged, and the row keeps only the cells added before the
					// failure.
					logger.error(e.getMessage(), e);
				}
			}
		};
	}
	
	/* ----------------------------------------------------------------------------------
	 * OnPagingEventListener
	 * ---------------------------------------------------------------------------------- */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -4976659990698585463L;
		
		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				 PagingEvent pe = (PagingEvent) event;
			     int pageNo = pe.getActivePage();
			     // Pages are zero-based, so page 2 with a limit of 10 gives offset 20.
			     offset = pageNo * limit;
			     refreshModel(offset);
		    }		    
		}
	}
	
	/*
	 * ---------------------------------------------------------------------------
	 * refreshModel
	 * ---------------------------------------------------------------------------
	 */
	void refreshModel(int offset) {
		modelList.clear();		
		
		List<InvestmentAccountExt> list = null;
		try {
			AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
			// Uses the criteria stored by the last search rather than the current text box values.
			list = accountEngine.getListInvestmentAccount(inv, searchCif, searchCustomerName, searchInvAcctNoSA, offset, limit);
		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException je) {
			logger.debug(je);
		}
		// The total stays the one counted by the last search.
		paging.setTotalSize(countProduct);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
	}
	
	/*
	 * ---------------------------------------------------------------------------
	 * search
	 * ---------------------------------------------------------------------------
	 */
	protected void search(){
		List<InvestmentAccountExt> list = null;
		try {
			AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
			// Reads the text boxes directly; when called from the search click these match the
			// criteria that were just stored.
			list = accountEngine.getListInvestmentAccount(inv, txtCif.getValue(), txtCustomerName.getValue(), txtInvestmentAccountNumberSA.getValue(), offset, limit);
		} catch (WrongValueException wve) {
			logger.error(wve.getMessage(), wve);
		} catch (DraritorException je) {
			logger.error(je.getMessage(), je);
		}
		
		paging.setTotalSize(countProduct);
		paging.setPageSize(limit);
		// The pager is reset to page 0 to match the offset of 0 set by the search click.
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divSearchResult);
		
		logger.debug("result list : "+list);
		
		modelList = new ListModelList();
		// A null or empty result still gives an empty model, so the grid is cleared instead of
		// keeping old rows.
		if(list != null && list.size()>0)
			modelList.addAll(list);
		
		gridSearchResult.setModel(modelList);
		
		divSearchResult.setVisible(true);
	}

	/*
	 * ---------------------------------------------------------------------------
	 * getRecordSize
	 * ---------------------------------------------------------------------------
	 */
	private int getRecordSize()
	{
		ReferenceLookupEngine refEngine =  (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Only a DraritorException falls back to this value. A non-numeric RECORD_PER_PAGE throws
		// NumberFormatException.
		int size = 10; // default
		
		try
		{
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			
			size = Integer.valueOf(sysParam.getParamValue());
		}
		catch (DraritorException e)
		{
			logger.error(e.getMessage(), e);
		}
		
		return size;
	}
}
