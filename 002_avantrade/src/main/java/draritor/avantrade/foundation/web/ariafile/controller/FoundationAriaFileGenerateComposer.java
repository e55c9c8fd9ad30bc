/*
 * Collects an ARIA file date range, an optional investment manager and a customer-balance flag,
 * then passes them to the confirmation page. doAfterCompose registers this window with the
 * enclosing MainWinAriaFile, reads the application type from a system parameter and fills the
 * manager list. Selecting a manager toggles the checkbox. The generate button validates the dates
 * and hands the map built by getArgs to navigateTo. The application type read at compose time
 * travels in that map, so the confirm page can apply the same row visibility.
 */
package draritor.avantrade.foundation.web.ariafile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.InvestmentManager;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationAriaFileGenerateComposer extends CommonComposer 
{
	private static final long serialVersionUID = -1158958408239281428L;

	private Window winGenerateAriaFile;	
	
	private MainWinAriaFile parent;
	
	private DateboxRefined dtbAriaDateFrom;
	private DateboxRefined dtbAriaDateTo;
	private Row rowChkCustBal;
	private Checkbox chkCustBal;
	
	private Label errAriaDateEmpty;
	private Label errDateFromLessThanDateTo;
	private Label errDateToLessThanCurrentDate;
	private Listbox lbInvestmentManager;
	
	private short appType;
	
	/**
	 * Index 0 is the placeholder item added first by fillInInvetmentManagerList, so the balance
	 * checkbox is enabled only while an actual manager is chosen.
	 */
	public void onSelect$lbInvestmentManager(Event e)
	{
		if (lbInvestmentManager.getSelectedIndex() > 0)
			chkCustBal.setDisabled(false);
		else
			chkCustBal.setDisabled(true);
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);

		parent = (MainWinAriaFile)winGenerateAriaFile.getParent();
		// Registering this window as the create window is what lets the confirm page's back button
		// return here through parent.getWinCreate().
		parent.setWinCreate(winGenerateAriaFile);	
		
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine)ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		
		// The parameter text is parsed as a short, and the comparisons below match it against
		// ApplicationType codes.
		appType = Short.valueOf(sysPar.getParamValue());		
		
		fillInInvetmentManagerList();
		
		// Starts disabled because the preselected item is the placeholder. The balance row is
		// hidden for custodian, shown for selling agent, and left unchanged for any other code.
		chkCustBal.setDisabled(true);
		if (appType == ApplicationType.CUSTODIAN.getCode())
			rowChkCustBal.setVisible(false);
		else if (appType == ApplicationType.SELLINGAGENT.getCode())
			rowChkCustBal.setVisible(true);
	}
	
	private void fillInInvetmentManagerList() throws DraritorException
	{
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine)ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		
		List<InvestmentManager> invManagers = refEngine.getInvestmentManagers();
		List<UUID> allInvMgrId = new ArrayList<>();

		// The placeholder value "0" has no separator, which getArgs and the confirm page both read
		// as "no manager".
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue("0");
		pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(lbInvestmentManager);
		pleaseSelect.setSelected(true);
		
		for (InvestmentManager invMgr : invManagers) {
            Listitem listitem = new Listitem();
            // The value packs id and code as "<id>|<code>", for example "<id>|ABC" for a manager
            // coded ABC, and getArgs splits it back apart.
            listitem.setValue(invMgr.getInvManagerId() + "|" + invMgr.getInvManagerCode());
            listitem.setLabel(invMgr.getFullName());
            listitem.setParent(lbInvestmentManager);

            allInvMgrId.add(invMgr.getInvManagerId());
        }
	}
	
	@SuppressWarnings("unchecked")
	public Map<String, Object> getArgs()
	{
		Map<String, Object> args = new HashMap<>();
		
		// Both dates lose their time part through DateUtil.getDateOnly before leaving the form.
		args.put("ariaDateFrom", 
				DateUtil.getDateOnly(dtbAriaDateFrom.getValue()));		
		args.put("ariaDateTo", 
				DateUtil.getDateOnly(dtbAriaDateTo.getValue()));
		args.put("appType", appType);
		
		// Splitting "<id>|ABC" gives two parts, so both id and code are set. The placeholder "0"
		// gives one part, so invManagerCode is left out of the map.
		String invMgrInfo = (String) lbInvestmentManager.getSelectedItem().getValue();
		String[] invMgrInfos = invMgrInfo.split("\\|");
		
		args.put("invManagerId", invMgrInfos[0]);
		if(invMgrInfos.length > 1)
		{
			args.put("invManagerCode", invMgrInfos[1]);
		}
		args.put("invManagerName", lbInvestmentManager.getSelectedItem().getLabel());
		
		if (chkCustBal.isChecked())
			args.put("isCheckCustBal", true);
		else
			args.put("isCheckCustBal", false);		
		
		return args;
	}	
	
	private boolean doValidate()
	{
		boolean flag = true;
		
		if (ComponentValidation.isEmptyDatebox(dtbAriaDateFrom, errAriaDateEmpty))
			flag = false;
		
		if (ComponentValidation.isEmptyDatebox(dtbAriaDateTo, errAriaDateEmpty))
			flag = false;
		
		// Both range-error labels are hidden first, so a message from an earlier click does not
		// linger once the new input passes.
		errDateFromLessThanDateTo.setVisible(false);
		errDateToLessThanCurrentDate.setVisible(false);
		// Range checks run only after both dateboxes pass the empty check. At most one range error
		// shows, and the from/to comparison takes precedence over the comparison with the current
		// time.
		if (flag && dtbAriaDateFrom.getValue() != null && dtbAriaDateTo.getValue() != null)
		{
			if (DateUtil.isAfter(dtbAriaDateTo.getValue(), 
					dtbAriaDateFrom.getValue()))
			{
				errDateFromLessThanDateTo.setVisible(true);
				flag = false;
			}
			else if (DateUtil.isAfter(new Date(), dtbAriaDateTo.getValue()))
			{
				errDateToLessThanCurrentDate.setVisible(true);
				flag = false;				
			}
		}
		return flag;
	}
	
	public void onClick$btnGenerate(Event e)
	{
		if (doValidate())
		{
			navigateTo(ResourceHelper.getFoundationResource("zul.generateAriaConfirm"), 
					getArgs(), winGenerateAriaFile);
		}
	}
	
	
}
