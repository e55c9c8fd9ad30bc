/*
 * Shows a fixed grid of nine reference-data areas, each a numbered row with a link that opens that
 * area's outgoing page in one desktop window. search builds the DummyFunction list from resource
 * keys, resets the shared index counter and binds list and renderer to grdOutgoingTask;
 * doAfterCompose runs it once after the super call. refreshModel instead gives the inherited
 * gridSearchResult a new model over an empty list, with numbering set from the paging offset.
 */
package draritor.avantrade.foundation.web.reminder.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.notification.message.WorkspaceMessage;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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

public class OutgoingTaskComposer extends CommonSearchComposer {

	private Grid grdOutgoingTask;

	/**
	 * Number the next rendered row will show; search sets it to 1 and refreshModel to offset + 1.
	 */
	private int index = 1;
	
	/**
	 * One grid entry: the display name plus the single page path its link opens.
	 */
	private final class DummyFunction implements Serializable{
		private static final long serialVersionUID = 2166914808667218719L;
		
		private String name;
		private String file;
		
		@Override
		public String toString() {
			return "DummyFunction [file=" + file + ", name=" + name + "]";
		}

		public DummyFunction(String name, String file){
			this.name = name;
			this.file = file;
		}
		
		public String getName() {
			return name;
		}

		public String getFile() {
			return file;
		}
		
	}

	private static final Logger log = LogManager.getLogger(OutgoingTaskComposer.class);

	private static final long serialVersionUID = -8079407776100614852L;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		search();
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -2937511422491383048L;
			@Override
			public void render(Row row, Object obj) throws Exception {
				renderDataRow(row, (DummyFunction) obj);
			}

			// Cells are the index label and then the link; index rises after each row, so rows
			// drawn in list order read 1 to 9.
			private void renderDataRow(Row row, final DummyFunction pt) {
				new Label(index+"").setParent(row);
				A link = new A(pt.getName());
				link.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -4213170398446368103L;
					@Override
					public void onEvent(Event arg0) throws Exception {
						String eventName = arg0.getName();
						if (eventName.equals("onClick")) {
							DefaultDesktop desktop = (DefaultDesktop) SessionManager.getAppDesktop();
							// A fresh random UUID is passed for each window, and the title is
							// "OUTGOING " plus the name, e.g. "OUTGOING COUNTRY".
							desktop.openWindow(UUID.randomUUID(), pt.getFile(), "OUTGOING " + pt.getName(),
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
		index = 1;
		List<DummyFunction> list = new ArrayList<DummyFunction>();

		{
			// Block order sets row order; each path is looked up by its exact resource key, the
			// last entry through getUtResource.
			DummyFunction menu = new DummyFunction("CURRENCY", ResourceHelper.getFoundationResource("zul.currencyMainOutGoing"));
			list.add(menu);
		}
		{
			DummyFunction menu = new DummyFunction("COUNTRY", ResourceHelper.getFoundationResource("zul.countryMainOutGoing"));
			list.add(menu);
		}
		{
			DummyFunction menu = new DummyFunction("SYS PARAM", ResourceHelper.getFoundationResource("zul.foundationSystemParameterMainOutGoing"));
			list.add(menu);
		}
		{
			DummyFunction menu = new DummyFunction("BUSINESS PARAMETER", ResourceHelper.getFoundationResource("zul.businessParameterMainOutGoing"));
			list.add(menu);
		}
		
		{
			DummyFunction menu = new DummyFunction("CUSTODY", ResourceHelper.getFoundationResource("zul.foundationCustodyMainOutgoing"));
			list.add(menu);
		}
		{
			DummyFunction menu = new DummyFunction("EXCHANGE RATE", ResourceHelper.getFoundationResource("zul.exchangeRateMainOutGoing"));
			list.add(menu);
		}
		{
		DummyFunction menu = new DummyFunction("HOLIDAY", ResourceHelper.getFoundationResource("zul.foundationHolidaySettingsMainOutgoing"));
		list.add(menu);
		}
		{
			DummyFunction menu = new DummyFunction("CUSTOMER", ResourceHelper.getFoundationResource("zul.foundationCustomerMainOutgoing"));
			list.add(menu);
		}
		{
			DummyFunction menu = new DummyFunction("INVESTMENT MANAGER", ResourceHelper.getUtResource("zul.utInvestmentManagerMainOutgoing"));
			list.add(menu);
		}

		// Failures are logged and not rethrown, so composing continues.
		try {
			modelList = new ListModelList(list);
			grdOutgoingTask.setModel(modelList);
			grdOutgoingTask.setRowRenderer(createGridRowRenderer());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	void refreshModel(int offset) throws WrongValueException, DraritorException {
		// Numbering continues from the page offset: offset 20 makes the first row show 21.
		index = offset + 1;
		// modelList must already be set, as search does, or this call throws NullPointerException.
		modelList.clear();
		List<WorkspaceMessage> list = new ArrayList<WorkspaceMessage>();
		Set<UUID> receiver = new HashSet<UUID>();
		receiver.add(UUID.randomUUID());
		modelList = new ListModelList(list);
		// The new model wraps an empty list and is bound to the inherited gridSearchResult, not
		// grdOutgoingTask, so that grid shows no rows.
		gridSearchResult.setModel(modelList);
	}
	
	/**
	 * Returns the records-per-page system parameter as an int, defaulting to 10 when the lookup
	 * throws DraritorException; other failures, such as a non-numeric value, reach the caller.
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
