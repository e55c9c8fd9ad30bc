/*
 * Lists, by transaction date, the stamp duty fee settlements awaiting approval for the logged-in
 * user. Clicking a date opens the detail page for that date. doAfterCompose asks the engine for
 * the date groups using the user id and the CREATE_UT_STAMP_DUTY_FEE_SETTLEMENT type code. It then
 * registers this window with the parent as its per-branch window and binds the groups to the grid.
 * Each row shows the date as a link and the group's settlement count. A click builds its arguments
 * through getArgs and navigates to the detail page.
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
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

@SuppressWarnings("unchecked")
public class StampDutyFeeSettlementApprovalPerDateComposer extends CommonGridComposer {
	private static final long serialVersionUID = 1082418836555355697L;
	private Window winStampDutyFeeSettlementApprovalPerDate;
	private AbstractMainWindowAuthorizeAndSettle parent;
	/**
	 * Fixed pattern of zero-padded day and month and a four-digit year, used for the link text of
	 * each row.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	private static final String UT = "ut";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Built when the page opens, from the integer pattern in the ut resources. Every row of this
	 * page shares this instance.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));

	private Date trxDate;
	private int numberOfTransaction;
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -4222454474017107371L;			
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (StampDutyFeeList) data);				
			}			
			private void renderDataRow(Row row, final StampDutyFeeList sdfList) throws DraritorException {
				// The listener captures the final sdfList, so each date link opens the detail page
				// for its own group rather than the last one rendered.
				A code = new A(sdf.format(sdfList.getTrxDate()));
				code.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 3232586205430458538L;
					public void onEvent(Event event) throws Exception {				
						String eventName = event.getName();
						if (eventName.equals("onClick")) {							
							navigateTo(ResourceBundle.getBundle(UT)
									.getString("zul.utStampDutyFeeSettlementApprovalPerDetail"),
									getArgs(sdfList),
									winStampDutyFeeSettlementApprovalPerDate);
						}
					}
				});
				code.setParent(row);	
				// The count is the size of the group's settlement list, formatted with the shared
				// integer format.
				new Label(numberFormatInteger.format(sdfList.getListStampDutyFeeSettlements().size())).setParent(row);
			}
		};
	}


	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		StampDutyFeeSettlementEngine sdfEngine = (StampDutyFeeSettlementEngine)ContextHelper.getApplicationContext().getBean("StampDutyFeeSettlementEngine");
		// This window must be a direct child of a window whose composer is an
		// AbstractMainWindowAuthorizeAndSettle, or the cast throws ClassCastException.
		parent = (AbstractMainWindowAuthorizeAndSettle) winStampDutyFeeSettlementApprovalPerDate.getParent();
		parent.setWinPerBranch(winStampDutyFeeSettlementApprovalPerDate);	
		
		// Filtering by the authenticated user's id means each user sees only the dates the engine
		// returns for that user.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_UT_STAMP_DUTY_FEE_SETTLEMENT.getCode();		
		List<StampDutyFeeList> stampDutyFeeLists = new ArrayList<StampDutyFeeList>();
		// The engine's list is used directly as the grid model.
		stampDutyFeeLists = sdfEngine.getTrxDateApproval(userId, trxType);
				
		this.modelList = new ListModelList(stampDutyFeeLists);
		// The grid is made visible before the model and renderer are attached.
		this.gridResult.setVisible(true);
		this.gridResult.setModel(this.modelList);
		this.gridResult.setRowRenderer(createGridRowRenderer());		
	}

	/**
	 * Builds the detail page arguments. "trxDate" holds the group's date, "numberOfTransaction"
	 * the size of its settlement list, and "listSdfSettlement" the whole StampDutyFeeList object,
	 * not just its list.
	 */
	public Map<String, Object> getArgs(StampDutyFeeList sdfList) throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("trxDate", sdfList.getTrxDate());
		args.put("numberOfTransaction", sdfList.getListStampDutyFeeSettlements().size());
		args.put("listSdfSettlement",sdfList);
		return args;
	}	
}
