/*
 * Runs the bank search screen. It takes code and name criteria, asks the bank engine for the
 * number of matching banks and for one page of them, and shows that page in a grid with a paging
 * bar. Each row shows a running number, the code as a view link or as plain text, the name, and
 * edit and delete links, depending on the user's privileges. A link click loads the bank's full
 * detail and opens the view, edit or delete-confirm page from the search window. The fields
 * indexSearch, offset and limit are shared by the search, paging and rendering code.
 */
package draritor.avantrade.foundation.web.bank.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BankEngine;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class BankSearchComposer extends CommonSearchComposer {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Search window; its parent must be the main search window, which the cast in doAfterCompose
	 * requires.
	 */
	private Window winBankSearch;
	private AbstractMainWindowSearch parent;
	
	//Search Parameter
	private Textbox txtBankCode;
	private Textbox txtBankName;
	/**
	 * Number shown in the next rendered row; the renderer increments it once per row, so it must
	 * be set before the grid model is replaced.
	 */
	private int indexSearch;
	private Paging paging;
	/**
	 * Zero-based position of the first record on the current page, passed to the engine query.
	 */
	private int offset;
	/**
	 * Page size, read once at composition from the system parameter.
	 */
	private int limit;
	
	private static final Logger log = LogManager.getLogger(BankSearchComposer.class);
	
	//Privileges
	private static final String BANK_VIEW = "BANK_VIEW";
	private static final String BANK_UPDATE = "BANK_UPDATE";
	private static final String BANK_DELETE = "BANK_DELETE";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Registering the search window on the parent lets the view page return to it through
		// getWinSearch.
		parent = (AbstractMainWindowSearch) winBankSearch.getParent();
		parent.setWinSearch(winBankSearch);
		
		//Get page size from system parameter
		limit = getRecordSize(); 
		
		//Set model and DATA render
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}
	
	/**
	 * Page size comes from the RECORD_PER_PAGE system parameter. It falls back to 10 when the
	 * lookup throws DraritorException.
	 */
	private int getRecordSize() {
		int size = 10; // Default page size
		
		try {
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// The parameter value is stored as text; for example "25" gives a page size of 25.
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			log.error(e.getMessage(),e);
		} 

		return size;
	}
	
	/**
	 * A new search always restarts at the first record and numbers its rows from 1.
	 */
	public void onClick$btnSearch(Event e){
		indexSearch = 1;
		offset = 0;
		search();
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4647323784217857727L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Bank)data);			
			}

			private void renderDataRow(Row row, Bank bank) throws Exception {
				final UUID bankId = bank.getBankId();
				String bankCode = bank.getBankCode();
				
				// Row numbers continue from the page offset, because refreshModel sets indexSearch
				// to offset + 1.
				new Label(indexSearch++ + "") .setParent(row);

				// Without view privilege the code is shown as a plain label, so no detail page can
				// be opened from it.
				if (SecurityContextHelper.checkPrivilege(BANK_VIEW)) {
					A code = new A(bankCode);
					code.setParent(row);
					code.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 8919958986487159274L;
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals("onClick")) {								
								// getArgs loads the bank again when the link is clicked, so the
								// view shows current detail rather than the row's data.
								navigateTo(ResourceHelper.getFoundationResource("zul.bankView"), 
										getArgs(bankId), winBankSearch);
							
							}								
						}
					});
				} else {
					new Label(bankCode).setParent(row);
				}
				new Label(bank.getBankName()).setParent(row);

				Div div = new Div();
				if (SecurityContextHelper.checkPrivilege(BANK_UPDATE)){
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 8886030278887954073L;
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals("onClick")) {
								navigateTo(ResourceHelper.getFoundationResource("zul.bankEdit"), getArgs(bankId), winBankSearch);							
							}								
						}
					});
					edit.setParent(div);
					// The space only separates edit from delete, so it is added only when the edit
					// link exists.
					div.appendChild(new Space());
				}
				if (SecurityContextHelper.checkPrivilege(BANK_DELETE)) {
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 4532036558556038464L;
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals("onClick")) {
								Map<String, Object> args = getArgs(bankId);
								// The confirm page also receives the parent's delete-confirm
								// composer, which handles the actual deletion.
								args.put("title", CommonFns.getLabel("lbl.bank.deleteconfirmbank"));
								args.put("composer", parent.getConfirmDeleteComposer());
								navigateTo(ResourceHelper.getFoundationResource("zul.bankConfirm"), args, winBankSearch);							
								
							}								
						}
					});
					delete.setParent(div);
				}
				div.setParent(row);
			}
		};
	}

	/**
	 * Builds the navigation arguments from a fresh engine load of the bank: the key fields as
	 * separate entries, plus the whole Bank object under "bank".
	 */
	public Map<String, Object> getArgs(UUID bankId) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		
		BankEngine bankEngine = (BankEngine)ContextHelper.getApplicationContext().getBean("bankEngine");
		Bank bank = bankEngine.loadBankDetail(bankId);
		
		log.debug("Bank detail : " + bank.toString());
		
		args.put("bankId", bank.getBankId());
		args.put("bankCode", bank.getBankCode());
		args.put("bankName", bank.getBankName());
		args.put("swiftCode", bank.getSwiftCode());
		args.put("bicCode", bank.getBicCode());
		args.put("bank", bank);
				
		return args;
	
	}
	
	/**
	 * The count and the page are fetched separately with the same criteria. On DraritorException
	 * the grid shows no rows and the total is 0.
	 */
	protected void search() {
		int totalSize = 0;
		List<Bank> list = new ArrayList<Bank>();

		try {
			BankEngine bankEngine = (BankEngine)ContextHelper.getApplicationContext().getBean("bankEngine");
			totalSize = bankEngine.getRowCountByCodeOrName(txtBankCode.getValue(), txtBankName.getValue());
			list = bankEngine.searchBankByCodeAndName(txtBankCode.getValue(), txtBankName.getValue(), offset, limit);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		
		paging.setPageSize(limit);
		paging.setTotalSize(totalSize);
		paging.setParent(divSearchResult);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		// The paging bar goes back to the first page to match offset 0 in a new search.
		paging.setActivePage(0);
		paging.setDetailed(true);
		
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
		
		divSearchResult.setVisible(true);
	}
	
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = -8556708546805621503L;
		
		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Converts the zero-based page into a record offset; with limit 10, page 2 gives
				// offset 20, and those rows are numbered from 21.
				offset = limit * pageNo ;
				refreshModel(offset);
			}
		}
	}
	
	/**
	 * Fetches the page at the given offset with the current textbox criteria. The total count is
	 * also read again, so the paging bar follows any change in the data.
	 */
	void refreshModel(int offset) {
		indexSearch = offset + 1;
		modelList.clear();
		
		int totalSize = 0;
		
		List<Bank> list = null;
		
		try {
			BankEngine bankEngine = (BankEngine)ContextHelper.getApplicationContext().getBean("bankEngine");
			totalSize = bankEngine.getRowCountByCodeOrName(txtBankCode.getValue(), txtBankName.getValue());
			list = bankEngine.searchBankByCodeAndName(txtBankCode.getValue(), txtBankName.getValue(), offset, limit);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}		
		
		paging.setTotalSize(totalSize);
		// Keeps the grid empty instead of failing when the engine call threw before returning a
		// list.
		if (list == null) {
			list = new ArrayList<Bank>();
		}
		 
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
	}
	
}
