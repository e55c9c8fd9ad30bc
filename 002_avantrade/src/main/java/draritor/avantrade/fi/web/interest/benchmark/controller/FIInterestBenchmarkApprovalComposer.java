/*
 * Lists the product benchmark creation requests that wait for the signed-in user's approval, and
 * opens a detail page for each one. doAfterCompose registers the window with its approval parent
 * and sets the renderer. It asks the AVM engine for pending items of type CREATE_PRODUCT_BENCHMARK
 * for the current user id and binds them in a SimpleListModel. For each item, the renderer
 * deserialises the stored payload. A ProductBenchmarkGroup payload gives a row with a name link,
 * the submitter and the action time. The link navigates to the detail approval page with the map
 * built by getArgs. The shared format field formats times both in the grid and in that map.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.ProductBenchmarkGroup;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FIInterestBenchmarkApprovalComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1896802640815154765L;
	
	private AbstractMainWindowApproval parent;
	private Window winInterestBenchmarkApproval;
	private Grid grdInterestBenchmarkCreate;
	
	private SimpleListModel createModel;
	
	/**
	 * A resource key, not a path; ResourceHelper.getFiResource resolves it when the link is
	 * clicked.
	 */
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME= "zul.fiInterestBenchmarkDetailApproval";
	
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	/**
	 * Static, so it is resolved once through ContextHelper when the class loads, and the
	 * application context must already be available then.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowApproval) winInterestBenchmarkApproval.getParent();
		parent.setWinSummary(winInterestBenchmarkApproval);
		
		grdInterestBenchmarkCreate.setRowRenderer(getSubmitRowRenderer());
		
		// Pending items are filtered by the id of the authenticated user, so each approver sees
		// only their own queue.
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
		int trxType = TransactionType.CREATE_PRODUCT_BENCHMARK.getCode();
		
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();

		// Copies every result as it is, in the engine's order.
		for(AVMApplicationData data : resultList){
			createList.add(data);
		}
		
		createModel = new SimpleListModel(createList);
		grdInterestBenchmarkCreate.setModel(createModel);
	}
	
	/**
	 * Deserialises the payload again and builds the detail page arguments; the cast throws for
	 * other payload types, but the renderer calls this only after its instanceof check. When the
	 * payload is null, only AVMData, title and trxDate are set. The submitter is lastUpdatedBy of
	 * the first product benchmark in the group.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		ProductBenchmarkGroup productBenchmarkGroup = (ProductBenchmarkGroup)serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		if (productBenchmarkGroup != null) {
			args.put("interestBenchmarkName", productBenchmarkGroup.getBenchmarkName());
			args.put("mapList", productBenchmarkGroup.getProductBenchmarks());
			args.put("submitterName", productBenchmarkGroup.getProductBenchmarks().get(0).getLastUpdatedBy());
		}
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.fi.productbenchmark.title.approvaldetail"));
			
		args.put("trxDate", format.format(data.getActionTime()));
		
		return args;
	}

	/**
	 * The link text is the benchmark name; args is built at render time and held by the listener,
	 * so a click passes those values to the page that replaces the approval window.
	 */
	private A createDataLink(final ProductBenchmarkGroup productBenchmarkGroup, 
			final String zulName, 
			final Map<String, Object> args) {
		A link = new A(productBenchmarkGroup.getBenchmarkName());
		link.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = 8861629766864238383L;
			public void onEvent(Event arg0) throws Exception {
				String eventName = arg0.getName();
				if(eventName.equals("onClick")){
					navigateTo(ResourceHelper.getFiResource(zulName), args, winInterestBenchmarkApproval);
				}
			}});
		return link;
	}
	
	private SerializableRowRenderer getSubmitRowRenderer() {
		return new SerializableRowRenderer(){
			private static final long serialVersionUID = -6141816711769698954L;

			@SuppressWarnings("unused")
			public void render(Row arg0, Object arg1) throws Exception {
				renderRow(arg0, (AVMApplicationData)arg1);
			}
			
			@SuppressWarnings("unused")
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				String submitterName;
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				// Only ProductBenchmarkGroup payloads produce a visible row.
				if (serializedData instanceof ProductBenchmarkGroup) {
					ProductBenchmarkGroup productBenchmarkGroup = (ProductBenchmarkGroup)serializedData;
					submitterName = productBenchmarkGroup.getProductBenchmarks().get(0).getLastUpdatedBy();
					// getArgs deserialises the same payload a second time to fill the link's
					// arguments.
					createDataLink(productBenchmarkGroup, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				} else {
					// Detaching the row removes a non-matching entry from the grid's display.
					row.setParent(null);
					row = null;
				}
				
			}
		};
	}
}
