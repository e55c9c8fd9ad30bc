/*
 * Popup that lists the dividend accounts passed in the window arguments under the key
 * dividendAccount. Each account gets one numbered row showing CIF, customer, product, currencies
 * and settlement account. The grid page size comes from the record-per-page system parameter, and
 * the close button closes the popup window.
 */
package draritor.avantrade.ut.web.nav.authorization;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.ProtectedAccountInformation;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTDividendAccountCurrencyPopupComposer extends CommonComposer {
	
	private static final long serialVersionUID = -691830086859191368L;
	private static final Logger logger = LogManager.getLogger(UTDividendAccountCurrencyPopupComposer.class);
	

	private Window winDividendAccountCurrencyInformation;

	

	protected ListModelList modelList;
	protected Grid gridSearchResult;

	/**
	 * Running row number shown in the first cell; it is set to 1 on compose and incremented by
	 * each row render, so the numbers follow render order.
	 */
	Integer indexSearch;

	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		indexSearch = 1;
		
		// The argument must be a List of ProtectedAccountInformation, because the renderer casts
		// each element to that type.
		modelList = new ListModelList((List<ProtectedAccountInformation>) arg.get("dividendAccount"));
		
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		gridSearchResult.setModel(modelList);
		// With the fallback of 10 from getRecordSize, 25 accounts span three pages.
		gridSearchResult.setPageSize(getRecordSize());
		
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3453434367747792535L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProtectedAccountInformation) data);
			}

			private void renderDataRow(Row row, ProtectedAccountInformation account) {
				StringBuilder builder = new StringBuilder();
				
				// The post-incremented counter is turned into text, so the first rendered row
				// shows 1 and the counter then holds 2.
				new Label(builder.append(indexSearch++).append("").toString()).setParent(row);
				new Label(account.getCifBank()).setParent(row);
				new Label(account.getCustomerName()).setParent(row);
				new Label(account.getProductName()).setParent(row);
				new Label(account.getProductCurrency()).setParent(row);
				new Label(account.getStlAccountNo()).setParent(row);
				new Label(account.getStlAccountCurrency()).setParent(row);
				
			}
		};
	}
	
	/**
	 * Falls back to 10 when the lookup throws DraritorException. A non-numeric parameter value throws
	 * NumberFormatException, which is not caught here.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10;
		try {
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}
 
	
	
	@Override
	public void onClick$btnClose(Event e){
		// Overrides the base close handler so that it closes only this popup window.
		winDividendAccountCurrencyInformation.onClose();
	}

}
