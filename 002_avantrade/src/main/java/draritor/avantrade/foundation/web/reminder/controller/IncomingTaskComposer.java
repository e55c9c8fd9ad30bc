/*
 * Shows a fixed grid of thirteen reference-data areas, each a numbered row with a link that opens
 * that area's approval page and its rejection page as two desktop windows. search builds the
 * DummyFunction list from resource keys, resets the row counter and binds the list and a row
 * renderer to grdIncomingTask, and doAfterCompose calls it once after the super call. The renderer
 * numbers rows from the shared index field, which search resets to 1 before the model is bound.
 */
package draritor.avantrade.foundation.web.reminder.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;

public class IncomingTaskComposer extends CommonSearchComposer {

	private Grid grdIncomingTask;

	/**
	 * Row counter shared by every render call; it holds the number the next rendered row will show
	 * and is reset only by search.
	 */
	private int index = 1;
	
	/**
	 * One grid entry: the display name plus the approval and rejection page paths resolved from
	 * resources; it is Serializable because the serializable renderer and link listener capture
	 * it.
	 */
	private final class DummyFunction implements Serializable{
		private static final long serialVersionUID = 2166914808667218719L;
		
		private String name;
		private String fileApproved;
		private String fileRejected;
		
		@Override
		public String toString() {
			return "DummyFunction [name=" + name + ", fileApproved="
					+ fileApproved + ", fileRejected=" + fileRejected + "]";
		}

		public DummyFunction(String name, String fileApproved, String fileRejected){
			this.name = name;
			this.fileApproved = fileApproved;
			this.fileRejected = fileRejected;
		}
		
		public String getName() {
			return name;
		}

		public String getFileApproved() {
			return fileApproved;
		}

		public String getFileRejected() {
			return fileRejected;
		}
		
	}

	private static final Logger log = LogManager.getLogger(IncomingTaskComposer.class);

	private static final long serialVersionUID = -8079407776100614852L;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		search();
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -4244538872739346769L;
			@Override
			public void render(Row row, Object obj) throws Exception {
				renderDataRow(row, (DummyFunction) obj);
			}

			
			// Each row gets two cells, the current index as text and then a link named after the
			// entry; index rises only after the label is built, so rows drawn in list order read 1
			// to 13.
			private void renderDataRow(Row row, final DummyFunction pt) {
				new Label(index+"").setParent(row);
				A link = new A(pt.getName());
				// The listener captures pt, which is why it is final, so each link opens the pages
				// of its own entry.
				link.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = 3681227211845391167L;
					@Override
					public void onEvent(Event arg0) throws Exception {
						String eventName = arg0.getName();
						if (eventName.equals("onClick")) {
							DefaultDesktop desktop = (DefaultDesktop) SessionManager.getAppDesktop();
							// Two windows open per click, approval page first and rejection page
							// second, each with its own random UUID; for the CURRENCY row the
							// titles are "AUTHORIZATION CURRENCY" and "REJECTED CURRENCY".
							desktop.openWindow(UUID.randomUUID(), pt.getFileApproved(), "AUTHORIZATION " + pt.getName(),
									null);
							desktop.openWindow(UUID.randomUUID(), pt.getFileRejected(), "REJECTED " + pt.getName(),
									null);
						}
					}
				});
				index++;
				link.setParent(row);
			}
		};
	}

	protected void search() {
		// Reset before the model is bound so numbering restarts at 1 each time the grid is
		// rebuilt.
		index = 1;
		List<DummyFunction> list = new ArrayList<DummyFunction>();

		{
			// Each block adds one entry and block order is row order; paths come from
			// ResourceHelper by key, from getFoundationResource for the first ten entries and
			// getUtResource for the last three.
			DummyFunction menu = new DummyFunction("CURRENCY", ResourceHelper.getFoundationResource("zul.currencyMainApproval"), 
					ResourceHelper.getFoundationResource("zul.currencyMainRejected"));
			list.add(menu);
		}
		{
			DummyFunction menu = new DummyFunction("COUNTRY", ResourceHelper.getFoundationResource("zul.countryMainApproval"),
					ResourceHelper.getFoundationResource("zul.countryMainRejected"));
			list.add(menu);
		}
		{
			DummyFunction menu = new DummyFunction("CITY", ResourceHelper.getFoundationResource("zul.cityMainApproval"),
					ResourceHelper.getFoundationResource("zul.cityMainRejected"));
			list.add(menu);
		}
		{
			DummyFunction menu = new DummyFunction("STATE", ResourceHelper.getFoundationResource("zul.stateMainApproval"),
							ResourceHelper.getFoundationResource("zul.stateMainRejected"));
			list.add(menu);
		}
		{
			DummyFunction menu = new DummyFunction("SYS PARAM", ResourceHelper.getFoundationResource("zul.foundationSystemParameterMainApproval"),
					ResourceHelper.getFoundationResource("zul.foundationSystemParameterMainRejected"));
			list.add(menu);
		}
		{
			DummyFunction menu = new DummyFunction("BUSINESS PARAMETER", ResourceHelper.getFoundationResource("zul.businessParameterMainApproval"),
					ResourceHelper.getFoundationResource("zul.businessParameterMainRejected"));
			list.add(menu);
		}
		{
			DummyFunction menu = new DummyFunction("CUSTODY", ResourceHelper.getFoundationResource("zul.foundationCustodyMainApproval"),
					ResourceHelper.getFoundationResource("zul.foundationCustodyMainRejected"));
			list.add(menu);
		}
		{
			DummyFunction menu = new DummyFunction("EXCHANGE RATE", ResourceHelper.getFoundationResource("zul.exchangeRateMainApproval"),
					ResourceHelper.getFoundationResource("zul.exchangeRateMainRejected"));
			list.add(menu);
		}
		{
			DummyFunction menu = new DummyFunction("CUSTOMER", ResourceHelper.getFoundationResource("zul.foundationCustomerCorporateMainApproval"),
					ResourceHelper.getFoundationResource("zul.foundationCustomerCorporateMainRejected"));
			list.add(menu);
		}
		{
			DummyFunction menu = new DummyFunction("HOLIDAY", ResourceHelper.getFoundationResource("zul.foundationHolidaySettingsMainApproval"),
					ResourceHelper.getFoundationResource("zul.foundationHolidaySettingsMainRejected"));
			list.add(menu);
		}
		{
			DummyFunction menu = new DummyFunction("INVESTMENT MANAGER", ResourceHelper.getUtResource("zul.utInvestmentManagerMainApproval"),
					ResourceHelper.getUtResource("zul.utInvestmentManagerMainRejected"));
			list.add(menu);
		}
		{
			DummyFunction menu = new DummyFunction("PRODUCT TYPE", ResourceHelper.getUtResource("zul.foundationProductTypeMainApproval"),
					ResourceHelper.getUtResource("zul.foundationProductTypeMainRejected"));
			list.add(menu);
		}
		{
			DummyFunction menu = new DummyFunction("PROMO CODE", ResourceHelper.getUtResource("zul.foundationPromoCodeMainApproval"),
					ResourceHelper.getUtResource("zul.foundationPromoCodeMainRejected"));
			list.add(menu);
		}

		// Binding errors are logged and not rethrown, so doAfterCompose still completes if setting
		// the model or renderer fails.
		try {
			// Stored in the inherited modelList field rather than a local.
			modelList = new ListModelList(list);
			grdIncomingTask.setModel(modelList);
			grdIncomingTask.setRowRenderer(createGridRowRenderer());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Does nothing here; the grid's rows come only from search.
	 */
	void refreshModel(int offset) throws WrongValueException, DraritorException {
	}
	
	/**
	 * Reads the records-per-page system parameter and parses it as an int, so a stored "25" yields
	 * 25; it returns 10 when the lookup throws DraritorException. Only that exception is caught,
	 * so a non-numeric value raises NumberFormatException to the caller.
	 */
	private int getRecordSize(){
		int size = 10;
		try{
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		return size;
	}
}
