/*
 * Lists, for the logged-in user, the transaction dates that have outgoing stamp duty fee
 * settlements awaiting approval, one grid row per date. Each row shows the date and how many
 * settlements it holds. Clicking the date opens the detail page and passes it the whole
 * StampDutyFeeList through getArgs. On compose, the window registers itself with the parent main
 * window as the per-branch window, and the detail screen's back button returns there.
 */
package draritor.avantrade.ut.web.stampdutyfeesettlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.StampDutyFeeList;
import draritor.avantrade.ut.model.engine.StampDutyFeeSettlementEngine;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class StampDutyFeeSettlementOutgoingPerDateComposer extends CommonGridComposer {
	private static final long serialVersionUID = -3503412025584407943L;
	private Window winUTStampDutyFeeSettlementOutgoingPerDate;
	private AbstractMainWindowAuthorizeAndSettle	parent;
	
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * The pattern is read from the UT resource "format.decimal.int" when the page opens, so that
	 * key must exist by then.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(
			ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	
	/**
	 * Fixed day/month/year pattern for the link text; it does not follow FormatterUtil as the
	 * detail grid's date column does.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	
	/**
	 * Base name of the resource bundle read by ResourceBundle.getBundle when resolving the detail
	 * page path.
	 */
	private static final String UT = "ut";
	
	private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger
			.getLogger(StampDutyFeeSettlementOutgoingPerDateComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		StampDutyFeeSettlementEngine sdfEngine	= (StampDutyFeeSettlementEngine) ContextHelper.getApplicationContext().getBean("StampDutyFeeSettlementEngine");
				
		parent = (AbstractMainWindowAuthorizeAndSettle)winUTStampDutyFeeSettlementOutgoingPerDate.getParent();
		// Registering as per-branch gives the detail screen a window to return to.
		parent.setWinPerBranch(winUTStampDutyFeeSettlementOutgoingPerDate);
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		// Together with the user id, this code tells the engine which kind of pending transactions
		// to collect.
		int trxType				= TransactionType.CREATE_UT_STAMP_DUTY_FEE_SETTLEMENT.getCode();
		
		List<StampDutyFeeList> stampDutyFeeLists				= new ArrayList<StampDutyFeeList>();	
		
		logger.debug("================= nama user id outgoing"+SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		logger.debug("================= user id outgoing"+SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		
		// Each element groups the settlements of one transaction date; the grid shows one row per
		// element.
		stampDutyFeeLists	= sdfEngine.getTrxDateApprovalOutgoing(userId, trxType);
		
		logger.debug("================= jumlah list outgoing"+SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		
		modelList = new ListModelList(stampDutyFeeLists);

		gridResult.setVisible(true);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -4222454474017107371L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (StampDutyFeeList) data);
			}
			
			private void renderDataRow(Row row, StampDutyFeeList sdfList) throws DraritorException{												

				
				// The date is shown as a link so that clicking it drills down into that date's
				// settlements.
				final A code = new A(sdf.format(sdfList.getTrxDate()));
				code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					
					private static final long serialVersionUID = 3232586205430458538L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// The page path comes from the "ut" bundle key, and the arguments
							// carry this row's list to the detail composer.
							navigateTo(
									ResourceBundle.getBundle(UT).getString(
											"zul.utStampDutyFeeSettlementOutgoingPerDetail"),
									getArgs(sdfList), winUTStampDutyFeeSettlementOutgoingPerDate );
							
						}								
					}
				});
				// The second cell holds the settlement count, formatted with the integer pattern.
				// For example, a date with 1200 settlements may show grouping separators,
				// depending on the configured pattern.
				code.setParent(row);
				
				(new Label(numberFormatInteger.format(sdfList.getListStampDutyFeeSettlements().size()))).setParent(row);
			}									
		};
	}
	
	// untuk pengiriman value tiap parameter ke zul berikut
	public Map<String, Object> getArgs(StampDutyFeeList sdfList) throws DraritorException {
		// "listSdfSettlement" is the key the detail composer reads. The other two entries repeat
		// values it can derive from that list: the date and the list size.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("trxDate",sdfList.getTrxDate());
		args.put("numberOfTransaction",sdfList.getListStampDutyFeeSettlements().size());
		args.put("listSdfSettlement", sdfList);
		
		return args;
	}

}
