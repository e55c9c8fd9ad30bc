/*
 * Lists the reinvest option updates waiting for the signed-in user's approval and opens the detail
 * page for one of them. After composition it registers its window as the parent's summary. It then
 * asks the AVMEngine for pending items of the reinvest option update transaction type and binds
 * them to a grid. Each row deserializes its item's payload, and only ReinvestSetupGroup payloads
 * fill cells. Clicking the CIF link passes the group, the raw item and the formatted action time
 * to the detail page.
 */
package draritor.avantrade.ut.web.dividendreinvestupdate.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.ReinvestSetup;
import draritor.avantrade.ut.model.domain.ReinvestSetupGroup;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.scheduler.model.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UTUpdateDividendReinvestOptionApprovalComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(UTUpdateDividendReinvestOptionApprovalComposer.class);
	
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.UTUpdateDividendReinvestedOptionApprovalDetail";
	
	private MainWinUTUpdateDividendReinvestOptionApproval parent;
		
	private Window winUTUDROApproval;
	
	private Grid grdDividendReinvestUpdate;
	
	private SimpleListModel updateModel;
	
	/**
	 * The pattern comes from FormatterUtil, and the grid's action-time cell and the trxDate
	 * argument both use this instance, so they show the same text.
	 */
	private SimpleDateFormat format =  new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	public void doAfterCompose(Component comp) throws Exception	{
		super.doAfterCompose(comp);
		
		// The window must be a child of MainWinUTUpdateDividendReinvestOptionApproval, or this
		// cast throws ClassCastException. The detail composer's Back button returns to the summary
		// window registered on the parent.
		parent = (MainWinUTUpdateDividendReinvestOptionApproval) winUTUDROApproval.getParent();
		parent.setWinSummary(winUTUDROApproval);
		
		try {
			UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			int trxType = TransactionType.UPDATE_REINVEST_OPTION.getCode();
			
			AVMEngine engine = ContextHelper.getBean(AVMEngine.class);
			// Only items whose approver is the authenticated user and whose transaction type is
			// the reinvest option update are fetched; an empty list gives an empty grid.
			List<AVMApplicationData> datas = engine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
			
			updateModel = new SimpleListModel(datas);
			grdDividendReinvestUpdate.setModel(updateModel);
			grdDividendReinvestUpdate.setRowRenderer(createGridRowRenderer());
			
		} catch (Exception ex) {
			// Errors are logged and then rethrown, so composition still fails instead of showing a
			// half-built grid.
			logger.error(ex.getMessage(), ex);
			throw ex;
		}
	}
	
	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;
	
			public void render(Row row, Object data) throws Exception {			
				
				renderDataRow(row, (AVMApplicationData) data);
			}
			
			private void renderDataRow(Row row, AVMApplicationData data) throws DraritorException{
				// A payload of any type other than ReinvestSetupGroup leaves the row without
				// cells.
				Object serialized = Serialization.deserializedObject(data.getSerializedData());
				if(serialized instanceof ReinvestSetupGroup){
					ReinvestSetupGroup group = (ReinvestSetupGroup) serialized;
					
					// The arguments are built once per row, before the listener is created, so the
					// click handler captures them in a final local.
					final Map<String, Object> args = getArgs(data);
					
					A code = new A(group.getCustomerCIF());
					code.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 1L;
	
						public void onEvent(Event event) throws Exception {
							if(event.getName().equals("onClick"))
								navigateTo(ResourceHelper
									.getUtResource(ZUL_APPROVE_SUBMIT_PAGE_NAME), args, winUTUDROApproval);
						}
					});
					code.setParent(row);
					
					new Label(group.getCustomerName()).setParent(row);
					// The last-updated-by cell comes from the first setup in the group, so the
					// group must hold at least one setup.
					new Label(group.getReinvestSetups().get(0).getLastUpdatedBy()).setParent(row);					
					new Label(format.format(data.getActionTime())).setParent(row);
				}
			}
		};
	}
		
	/**
	 * Deserializes the payload again, separately from the renderer, and packs the keys the detail
	 * composer reads: reinvestSetupGroup, lblCustomerCIF and AVMData. It also passes
	 * lblCustomerName and trxDate.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data){
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		ReinvestSetupGroup group = (ReinvestSetupGroup) serializedData;
		
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("reinvestSetupGroup", group);
		args.put("lblCustomerCIF", group.getCustomerCIF());
		args.put("lblCustomerName", group.getCustomerName());
		args.put("AVMData", data);
		args.put("trxDate", format.format(data.getActionTime()));
		
		return args;
	}
}
