/*
 * Shows one pending reinvest option update for approval and carries out the approver's decision.
 * On composition it reads the ReinvestSetupGroup passed by the approval list and shows either the
 * selling-agent or the branch columns, depending on the configured application type. It loads the
 * customer's investment balances keyed by reinvest id and fills two grids from the same setups.
 * The old grid takes its percentages from the balances and the new grid takes them from the
 * setups. Approve and Reject each open a confirm dialog. confirmDialogDoYes then calls
 * UpdateDividendReinvestEngine and either goes to the notification page or shows the error on this
 * page.
 */
package draritor.avantrade.ut.web.dividendreinvestupdate.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.InvestmentBalance;
import draritor.avantrade.ut.model.domain.ReinvestSetup;
import draritor.avantrade.ut.model.domain.ReinvestSetupGroup;
import draritor.avantrade.ut.model.engine.UpdateDividendReinvestEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Column;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTUpdateDividendReinvestOptionApprovalDetailComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	
	private AbstractMainWindowApproval parent;
	
	private Window winUTUDROApprovalDetail;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	private Label lblCustomerCIF;
	private Label lblCustomerName;
	
	private Column colSellingAgentOld;
	private Column colBranchNameOld;	
	private Column colSellingAgentNew;
	private Column colBranchNameNew;
	
	private Grid grdDividendReinvestUpdateOldValue;
	private Grid grdDividendReinvestUpdateNewValue;
	
	/**
	 * Running row numbers for the two grids. Each is reset to zero before its grid is bound and
	 * goes up by one per render call, so the number counts render calls, not model positions.
	 */
	private int indexNoOld;
	private int indexNoNew;
	/**
	 * Application type code read from the APPLICATION_TYPE system parameter; it decides which
	 * columns are visible and which of the selling-agent and branch cells the renderer fills.
	 */
	private short appType;
	
	/**
	 * Balances keyed by reinvest id. Both renderers look up each setup here, and a setup with no
	 * matching balance gets null, which then throws when its cells are built.
	 */
	private Map<UUID, InvestmentBalance> updatedValue;
	
	private static final String MODULE_NAME = "Update Dividend Reinvested Option";
	
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.percent"));
	
	private static final Logger logger =  LogManager.getLogger(UTUpdateDividendReinvestOptionApprovalDetailComposer.class);
	
	/**
	 * Stored values are multiplied by this before formatting, so a stored 0.25 reaches the
	 * formatter as 25.00.
	 */
	private static final BigDecimal ONE_HUNDREAD = new BigDecimal("100");
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The cast only needs an AbstractMainWindowApproval. The Back button returns to that
		// parent's summary window.
		parent = (AbstractMainWindowApproval) winUTUDROApprovalDetail.getParent();
		parent.setWinDetail(winUTUDROApprovalDetail);
		
		// The group must be among the arguments built by the approval list; without it the next
		// lines throw.
		ReinvestSetupGroup group = (ReinvestSetupGroup) arg.get("reinvestSetupGroup");
		
		lblCustomerCIF.setValue(group.getCustomerCIF());
		lblCustomerName.setValue(group.getCustomerName());
		
		try {
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam syspar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
			// Short.valueOf throws NumberFormatException for a non-numeric parameter; the catch
			// below logs it and rethrows it.
			appType = Short.valueOf(syspar.getParamValue());
			
			// Selling-agent installations show the branch columns and custodian installations show
			// the selling-agent columns; for any other code the columns keep their ZUL settings.
			if(appType == ApplicationType.SELLINGAGENT.getCode()){
				colSellingAgentNew.setVisible(false);
				colSellingAgentOld.setVisible(false);
				colBranchNameNew.setVisible(true);
				colBranchNameOld.setVisible(true);
			}
			else if(appType == ApplicationType.CUSTODIAN.getCode()){
				colSellingAgentNew.setVisible(true);
				colSellingAgentOld.setVisible(true);
				colBranchNameNew.setVisible(false);
				colBranchNameOld.setVisible(false);
			}

			UpdateDividendReinvestEngine udrEngine = (UpdateDividendReinvestEngine)ContextHelper.getApplicationContext().getBean("updateDividendReinvestEngine");
			// These balances supply the old grid's percentages, and the group's setups supply the
			// new grid's.
			List<InvestmentBalance> balances = udrEngine.listInvestmentBalance(group.getCustomerUUID());
			
			updatedValue = new HashMap<UUID, InvestmentBalance>();
			// If two balances share a reinvest id, the later one replaces the earlier in the map.
			for (InvestmentBalance balan : balances) 
				updatedValue.put(balan.getReinvestId(), balan);
			
			SimpleListModel modelList = new SimpleListModel(group.getReinvestSetups());
			indexNoOld=0;
			grdDividendReinvestUpdateOldValue.setModel(modelList);
			grdDividendReinvestUpdateOldValue.setRowRenderer(createGridRowRenderer(true));
			
			// Each grid gets its own model over the same setup list, so both grids list the setups
			// in the same order.
			modelList = new SimpleListModel(group.getReinvestSetups());
			indexNoNew=0;
			grdDividendReinvestUpdateNewValue.setModel(modelList);
			grdDividendReinvestUpdateNewValue.setRowRenderer(createGridRowRenderer(false));
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw ex;
		}
	}
	
	/**
	 * A flag of true builds the old-value renderer and false builds the new-value one. Both add
	 * the same leading cells and differ only in where the two percentages come from.
	 */
	private SerializableRowRenderer createGridRowRenderer(final boolean flag) {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;
	
			public void render(Row row, Object data) throws Exception {
				if(flag)
					renderDataRowOld(row, (ReinvestSetup) data);
				else
					renderDataRowNew(row, (ReinvestSetup) data);
			}
			
			// Adds the account, settlement, agent-or-branch, product and currency cells. The
			// agent/branch pair takes two cells, with a dash in the one not used; for any other
			// appType neither cell is added.
			private void renderFirstRow(Row row, InvestmentBalance balan){
				new Label(balan.getInvAccountNo()).setParent(row);
				new Label(balan.getInvAccountName()).setParent(row);
				new Label(balan.getStlAccountNo()).setParent(row);
				if(appType == ApplicationType.CUSTODIAN.getCode()){
					new Label(balan.getSellingAgentName()).setParent(row);
					new Label("-").setParent(row);
				}
				else if(appType == ApplicationType.SELLINGAGENT.getCode()){
					new Label("-").setParent(row);			
					new Label(balan.getBranchName()).setParent(row);
				}
				new Label(balan.getProductName()).setParent(row);
				new Label(balan.getCurrency()).setParent(row);
			}
			
			private void renderDataRowOld(Row row, ReinvestSetup reinvest) {
				InvestmentBalance balan = updatedValue.get(reinvest.getReinvestId());
				
				// The pre-increment makes numbering start at 1 on the first rendered row.
				new Label(Integer.toString(++indexNoOld)).setParent(row);
				
				renderFirstRow(row, balan);
				
				Label reinvested = new Label();
				reinvested.setParent(row);
				reinvested.setStyle("text-align: right;");
				// Old values: the reinvested and cash dividend shares come from the balance looked
				// up for this setup.
				reinvested.setValue(numberFormatPercentage.format(balan.getReinvested().multiply(ONE_HUNDREAD)));
				
				Label cash = new Label();
				cash.setParent(row);
				cash.setStyle("text-align: right;");
				cash.setValue(numberFormatPercentage.format(balan.getCashDividend().multiply(ONE_HUNDREAD)));					
			}
			
			private void renderDataRowNew(Row row, ReinvestSetup reinvest) {
				InvestmentBalance balan = updatedValue.get(reinvest.getReinvestId());
				
				new Label(Integer.toString(++indexNoNew)).setParent(row);
				
				renderFirstRow(row, balan);
				
				Label reinvested = new Label();
				reinvested.setParent(row);
				reinvested.setStyle("text-align: right;");
				// New values come from the setup in the submitted group, not from the balance.
				reinvested.setValue(numberFormatPercentage.format(reinvest.getReinvested().multiply(ONE_HUNDREAD)));
				
				Label cash = new Label();
				cash.setParent(row);
				cash.setStyle("text-align: right;");
				cash.setValue(numberFormatPercentage.format(reinvest.getCashDividend().multiply(ONE_HUNDREAD)));					
			}
		};
	}
	
	public void onClick$btnBack(Event e){		
		backTo(parent.getWinSummary(), winUTUDROApprovalDetail);
	}

	public void onClick$btnApprove(Event e) throws Exception{
		// Approve needs no rejection note, so it runs no validation; it only clears any earlier
		// error before opening the dialog.
		errCommonError.setVisible(false);
		Map<String,Object> args = new HashMap<String, Object>();
        args.put("Action", "Approve");
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), args);
	}
	
	public void onClick$btnReject(Event e) throws DraritorException{
		errCommonError.setVisible(false);
        // Reject needs a non-empty rejection note. isEmptyTextbox is given errRejectionNoteEmpty
        // for the empty case, and when it reports empty no dialog opens.
        boolean result = doValidate();
        
        if(result){
        	Map<String,Object> args = new HashMap<String, Object>();
            args.put("Action", "Reject");
            showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), args);
    	}
	}
	
	public void onClick$btnCancel(Event e){
        // Cancel does exactly what the base class's Close handler does.
        onClick$btnClose(e);
    }
	
	public boolean doValidate(){
		boolean flag=true;
		 if(ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty))
	        	flag=false;
		 
		 return flag;
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		// The Action value put in place by the Approve or Reject handler picks the branch; any
		// other value does nothing.
		String action = map.get("Action").toString();
		
		UpdateDividendReinvestEngine udrEngine = (UpdateDividendReinvestEngine)ContextHelper.getApplicationContext().getBean("updateDividendReinvestEngine");
		Map<String, Object> args = new HashMap<String, Object>();
		
		if(action.equals("Approve")){						
			// The parent's ZUL and a title go to the notification page, and the success message is
			// added only when the engine reports no error.
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.ut.dividendreinvestupdate.approval.notification"));
			
			AVMApplicationData data = (AVMApplicationData) arg.get("AVMData");
			
			ReturnCode result;				
			// Without AVMData in the page arguments, approval does nothing and shows no message.
			if(data != null){
				try{
					result = udrEngine.authorizeReinvestSetups(data);
					
					// An error ReturnCode keeps the user on this page and shows the message for
					// its code, with the module name and the CIF as parameters.
					if(!result.isError()){
						args.put("Notification",
								CommonFns.getLabel("msg.common.approvesuccess",
										new Object[]{TransactionType.getCommandDescription(data.getTrxType()),
												MODULE_NAME,
												arg.get("lblCustomerCIF")}));
						navigateTo(ResourceHelper
								.getFoundationResource("zul.notify"), args, winUTUDROApprovalDetail);
					}
					else{					
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);   
						errCommonError.setValue(MessageHelper.getMessage(result.getCode(), new Object[]{MODULE_NAME, arg.get("lblCustomerCIF")}));
					}
				}
				catch(DraritorException ex){
					// An engine exception shows the message for its code with no parameters,
					// unlike the ReturnCode path.
					logger.error(ex.getMessage(), ex);
					errCommonError.setVisible(true);
	    			Clients.scrollIntoView(errCommonError);   
	    			errCommonError.setValue(MessageHelper.getMessage(ex.getCode(), new Object[]{}));
				}
			}
		}
		else if(action.equals("Reject")){
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.ut.dividendreinvestupdate.rejected.notification"));
			
			AVMApplicationData data = (AVMApplicationData) arg.get("AVMData");
			
			ReturnCode result;
			
			if(data != null){
				try{		
					// Rejection reads the group again from the stored payload instead of using the
					// group from the page arguments, and sends it together with the note text.
					ReinvestSetupGroup group = (ReinvestSetupGroup) Serialization.deserializedObject(data.getSerializedData());
					result = udrEngine.rejectReinvestSetups(data, txtRejectionNote.getValue(), group);
					
					if(!result.isError()){
						args.put("Notification",
								CommonFns.getLabel("msg.common.rejectsuccess",
										new Object[]{TransactionType.getCommandDescription(data.getTrxType()),
												MODULE_NAME,
												arg.get("lblCustomerCIF")}));
						navigateTo(ResourceHelper
								.getFoundationResource("zul.notify"), args, winUTUDROApprovalDetail);
					}
					else{					
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);   
						errCommonError.setValue(MessageHelper.getMessage(result.getCode(), new Object[]{MODULE_NAME, arg.get("lblCustomerCIF")}));
					}
				}
				catch(DraritorException ex){
					logger.error(ex.getMessage(), ex);
					errCommonError.setVisible(true);
	    			Clients.scrollIntoView(errCommonError);   
	    			errCommonError.setValue(MessageHelper.getMessage(ex.getCode(), new Object[]{}));
				}
			}
		}
	}
}
