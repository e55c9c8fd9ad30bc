/*
 * Builds the approver's summary screen for pending interest benchmark changes. On compose it
 * fetches the logged-in user's pending approval records for the create, update and delete
 * transaction types. It splits them into three lists and binds each list to its own grid and row
 * renderer. Each row shows a link with the benchmark code, the submitter and the action time.
 * Clicking the link opens a detail page with an argument map built when the row rendered: getArgs
 * for create and delete, and getEditArgs, which adds the stored old values, for update.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.engine.InterestBenchmarkEngine;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FIInterestBenchmarkReferenceApprovalComposer extends CommonComposer {

	/**
	 * Shared with every summary row, so all dates use the application's configured date-time
	 * pattern.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set in doAfterCompose; it keeps this window as the summary that the detail screen navigates
	 * back to.
	 */
	private AbstractMainWindowApproval parent;
	private Window winInterestBenchmarkReferenceApproval;
	
	private Grid grdInterestBenchmarkCreate;
	private Grid grdInterestBenchmarkEdit;
	private Grid grdInterestBenchmarkDelete;
	
	/**
	 * Built fresh in each doAfterCompose from the filtered pending lists; each model feeds exactly
	 * one grid.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel; 
	
	/**
	 * Spring bean name used by getEditArgs to look up the InterestBenchmarkEngine on every call.
	 */
	private static final String ENGINE_ID = "intBenchRefEngine";
	
	/**
	 * Create and delete share the same detail page key, and both use getArgs; only update opens a
	 * separate page with getEditArgs.
	 */
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.fiInterestBenchmarkReferenceApprovalDetail";
	private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.fiInterestBenchmarkReferenceApprovalEditDetail";
	private static final String ZUL_APPROVE_DELETE_PAGE_NAME = "zul.fiInterestBenchmarkReferenceApprovalDetail";
	
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent is cast to AbstractMainWindowApproval, so this page only works when
		// embedded in such a container.
		parent = (AbstractMainWindowApproval) winInterestBenchmarkReferenceApproval.getParent();
		parent.setWinSummary(winInterestBenchmarkReferenceApproval);
		// Renderers are installed before the models are set further down, so the first render
		// already uses them.
		grdInterestBenchmarkCreate.setRowRenderer(getSubmitRowRenderer());
		grdInterestBenchmarkEdit.setRowRenderer(getEditRowRenderer());
		grdInterestBenchmarkDelete.setRowRenderer(getDeleteRowRenderer());
		final UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		final int trxType = TransactionType.CREATE_INTEREST_BENCHMARK.getCode();
				
		// The three lookups differ only in transaction type, and their results are concatenated
		// into one list, which the loop below splits again.
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		
		final int trxType2 = TransactionType.UPDATE_INTEREST_BENCHMARK.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType2));
		
		final int trxType3 = TransactionType.DELETE_INTEREST_BENCHMARK.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType3));
		
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();		
				
		// Only records whose code matches one of the three types and whose payload deserializes to
		// an InterestBenchmark are kept. Anything else is dropped silently, so a record with a
		// null or foreign payload never reaches the renderers or getArgs.
		for(final AVMApplicationData data: resultList){
			int tType = data.getTrxType();
			if( (tType == TransactionType.CREATE_INTEREST_BENCHMARK.getCode()) && 
				(Serialization.deserializedObject(data.getSerializedData()) instanceof InterestBenchmark)
			){
				createList.add(data);
			}else if( (tType == TransactionType.UPDATE_INTEREST_BENCHMARK.getCode()) && 
					(Serialization.deserializedObject(data.getSerializedData()) instanceof InterestBenchmark)
					){
				editList.add(data);
			}else if( (tType == TransactionType.DELETE_INTEREST_BENCHMARK.getCode()) && 
					(Serialization.deserializedObject(data.getSerializedData()) instanceof InterestBenchmark)
					){
				deleteList.add(data);
			}
		}
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		deleteModel = new SimpleListModel(deleteList);
		grdInterestBenchmarkCreate.setModel(createModel);
		grdInterestBenchmarkEdit.setModel(editModel);
		grdInterestBenchmarkDelete.setModel(deleteModel);
	}

	/**
	 * Builds the navigation arguments for the create and delete detail page, keyed by the names
	 * that page reads (txtBRCode, txtBRName, txtBRDescription, intBenchId).
	 */
	private Map<String,Object> getArgs(final AVMApplicationData data){
		final Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		// The cast relies on the doAfterCompose filter, which lists only records whose payload is
		// an InterestBenchmark.
		final InterestBenchmark interestBenchmark = (InterestBenchmark) serializedData;
		final Map<String,Object> args = new HashMap<String,Object>();
		
		if (interestBenchmark!=null){
			args.put("txtBRCode", interestBenchmark.getBenchmarkCode());
			args.put("txtBRName", interestBenchmark.getBenchmarkName());
			args.put("txtBRDescription", interestBenchmark.getBenchmarkDescription());
			args.put("intBenchId", interestBenchmark.getBenchmarkId());
			
			// For a create record the submitter is the creator; for update and delete it is the
			// last updater.
			if(data.getTrxType() == TransactionType.CREATE_INTEREST_BENCHMARK.getCode())
			{
				args.put("submitterName", interestBenchmark.getCreatedBy());
			}
			else
			{
				args.put("submitterName", interestBenchmark.getLastUpdatedBy());
			}
		}
		// These three entries are added even when the payload is null, so the detail page always
		// receives the raw record under AVMData.
		args.put("title", CommonFns.getLabel("lbl.fi.ib.title.approval"));
		args.put("AVMData", data);
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}
	
	/**
	 * Renders a create row: a code link to the submit detail page, then the creator's name, then
	 * the action time.
	 */
	private SerializableRowRenderer getSubmitRowRenderer() {
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = 6524108537865921331L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);	
			}
			
			private void renderRow(Row row, AVMApplicationData data){
				final Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				
				if (serializedData instanceof InterestBenchmark){		
					
					final InterestBenchmark interestBenchmark = (InterestBenchmark) serializedData;
					final String submitterName = interestBenchmark.getCreatedBy();		
					
					createDataLink(interestBenchmark, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}else{
					// A row whose payload is not an InterestBenchmark is detached from the grid,
					// leaving no visible entry for that record.
					row.setParent(null);
					row = null;
				}			
			}
		};
	}

	/**
	 * Renders an update row the same way, but the submitter column shows the last updater and the
	 * link's arguments come from getEditArgs.
	 */
	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = -5572499263190724548L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);	
			}
			
			// Unlike the other renderers, this one can throw DraritorException, because getEditArgs
			// loads the stored benchmark for every rendered row.
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException{
				final Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				
				if (serializedData instanceof InterestBenchmark){		
					
					final InterestBenchmark interestBenchmark = (InterestBenchmark) serializedData;
					final String submitterName = interestBenchmark.getLastUpdatedBy();		
					
					createDataLink(interestBenchmark, ZUL_APPROVE_UPDATE_PAGE_NAME, getEditArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}else{
					row.setParent(null);
					row = null;
				}			
			}
		};
	}

	/**
	 * Renders a delete row with the last updater as submitter, using getArgs and the same page key
	 * as create.
	 */
	private SerializableRowRenderer getDeleteRowRenderer() {
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = -820062170159326649L;

			@Override
			public void render(final Row row, final Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);	
			}
			
			private void renderRow(Row row, final AVMApplicationData data){
				final Object serializedData = Serialization.deserializedObject(data.getSerializedData());
								
				if (serializedData instanceof InterestBenchmark){
					final InterestBenchmark interestBenchmark = (InterestBenchmark) serializedData;
					final String submitterName = interestBenchmark.getLastUpdatedBy();		
					
					createDataLink(interestBenchmark, ZUL_APPROVE_DELETE_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}else{
					row.setParent(null);
					row = null;
				}			
			}
		};
	}
	
	/**
	 * Builds the update detail arguments by pairing the proposed values from the pending payload
	 * (code, name, description) with the currently stored values (oldCode, oldName,
	 * oldDescription). The stored values come from loadInterestBenchmarkDetail on the benchmark
	 * id.
	 */
	private Map<String,Object> getEditArgs(final AVMApplicationData data) throws DraritorException{
		final InterestBenchmarkEngine interestBenchmarkEngine = (InterestBenchmarkEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);		
		
		final Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		final InterestBenchmark interestBenchmark = (InterestBenchmark) serializedData;
		InterestBenchmark oldInterestBenchmark = null;
		final Map<String,Object> args = new HashMap<String,Object>();
		
		if (interestBenchmark!=null){
			// The stored benchmark is loaded only when the payload is present. If the load returns
			// null, the old* keys are absent and the page gets only the new values.
			oldInterestBenchmark = interestBenchmarkEngine.loadInterestBenchmarkDetail(interestBenchmark.getBenchmarkId());
			args.put("code", interestBenchmark.getBenchmarkCode());
			args.put("name", interestBenchmark.getBenchmarkName());
			args.put("description", interestBenchmark.getBenchmarkDescription());
			args.put("submitterName", interestBenchmark.getLastUpdatedBy());
		}
		
		if(oldInterestBenchmark!=null){
			args.put("oldCode", oldInterestBenchmark.getBenchmarkCode());
			args.put("oldName", oldInterestBenchmark.getBenchmarkName());
			args.put("oldDescription", oldInterestBenchmark.getBenchmarkDescription());
		}
		args.put("title", CommonFns.getLabel("lbl.fi.ib.title.approval"));
		args.put("AVMData", data);
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}

	private A createDataLink(final InterestBenchmark interestBenchmark, final String zulName,
			final Map<String, Object> args) {
		// The link text is the benchmark code. The args map is captured now, at render time, so a
		// later click shows the values loaded when the grid rendered.
		final A link = new A(interestBenchmark.getBenchmarkCode());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -4179095230737633933L;
			@Override
			public void onEvent(Event event) throws Exception {
				final String eventName = event.getName();	
				// The listener is registered only for ON_CLICK, so this check always passes;
				// navigation replaces the summary window with the chosen detail page.
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(
							ResourceHelper.getFiResource(zulName), args,
							winInterestBenchmarkReferenceApproval);
				}
			}
		});
		return link;
	}	
}
