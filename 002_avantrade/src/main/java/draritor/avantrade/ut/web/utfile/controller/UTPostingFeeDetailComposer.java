/*
 * Drives a form that generates posting-fee files for one fee transaction type over a date range.
 * doAfterCompose sets both dates to today and fills the fee-type list from TrxTypeFee. It also
 * fills the investment-manager list from UTReferenceLookupEngine and leaves it disabled until the
 * trailing type is picked in onSelect$cmbTransactionTypeFee. The generate click first runs
 * doValidate, then looks up the last posted date for the type, narrowed to the manager when one is
 * selected. Files are generated only when the chosen start date is the day after that last date,
 * and the returned file names are joined into the success message.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.TrxTypeFee;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.engine.PostingFileEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

public class UTPostingFeeDetailComposer extends CommonComposer
{

	private static final long  serialVersionUID          = -39584040808394377L;

	/**
	 * Messages are logged under the UTPostingFeeComposer category, not under this class.
	 */
	private static final Logger logger                    = LogManager
	                                                          .getLogger(UTPostingFeeComposer.class);

	private Window              winUTPostingFeeDetail;
	private UTPostingFeeComposer parent;

	private DateboxRefined      dtbDateFrom;
	private DateboxRefined      dtbDateTo;
	
	private Label               errTrxType, errDateFrom, errDateFrom2, errDateTo, errInvestManager;
	
	private Listbox 			cmbTransactionTypeFee;
	private Listbox 			cmbInvestManager;
	
	/**
	 * Holds the file names returned by the most recent generation and is overwritten on each
	 * successful click.
	 */
	private List<String>	listFileName;
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		dtbDateFrom.setValue(new Date());
		dtbDateTo.setValue(new Date());
		// The cast requires the window's parent component to be a UTPostingFeeComposer, or a
		// ClassCastException stops the compose.
		parent = (UTPostingFeeComposer) winUTPostingFeeDetail.getParent();

		initTransactionTypeFee();
		initInvetmentManager();
	}


	private void initTransactionTypeFee()
	{
		for(TrxTypeFee transaction: TrxTypeFee.values())
		{
			// The constant with code 0 is skipped, so it can never be chosen as a fee type.
			if(transaction.getCode() != 0)
			{
				Listitem listitem = new Listitem();
				// The item value is the Integer code, which the generate handler casts back to
				// Integer and doValidate compares with the TRAILING code.
				listitem.setValue(transaction.getCode());
				listitem.setLabel(transaction.getDescription());
				listitem.setParent(cmbTransactionTypeFee);
			}
		}
	}


	private void initInvetmentManager()
	{
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		try
		{
			List<InvestmentManager> listMi = utReferenceLookupEngine.getInvestmentManagers();
			for(InvestmentManager invMan : listMi)
			{
				Listitem listitem = new Listitem();
				// The value is the manager id, which the generate handler casts to UUID.
				listitem.setValue(invMan.getInvManagerId());
				listitem.setLabel(invMan.getFullName());
				listitem.setParent(cmbInvestManager);
			}
		}
		catch(DraritorException e)
		{
			// A failed lookup is only logged; the list stays empty and is still disabled below.
			logger.error(e.getMessage(), e);
		}
		cmbInvestManager.setDisabled(true);
	}


	public void onClick$btnGeneratePostingFee()
	{
		logger.debug("### composer ");
		if(doValidate())
		{
			try
			{
				Integer trxType = (Integer) cmbTransactionTypeFee.getSelectedItem().getValue();
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
				        .getApplicationContext().getBean("UTReferenceLookupEngine");
				Date dateFrom = DateUtil.getDateOnly(dtbDateFrom.getValue());
				Date dateTo = DateUtil.getDateOnly(dtbDateTo.getValue());
				
				UUID invManId = null;
				Date lastRange = null;
				// A selected item whose value is the empty string counts as no manager, so the
				// type-wide lookup is used.
				if(cmbInvestManager.getSelectedItem() != null && !cmbInvestManager.getSelectedItem().getValue().equals(""))
				{
					invManId = (UUID) cmbInvestManager.getSelectedItem().getValue();
					
					lastRange =  utReferenceLookupEngine.getLastPostingFee(trxType, invManId);
				}else{
					lastRange =  utReferenceLookupEngine.getLastPostingFee(trxType);
				}
				
				// The next allowed start is one day after the last posted date, e.g. a last range
				// ending on day 10 gives day 11.
				Date nextStart= DateUtil.addDays(lastRange, 1);
				
				
				// dateFrom must equal nextStart exactly. With nextStart on day 11, a start on day
				// 11 generates, while day 9 or day 12 shows the error dialog. A null nextStart
				// always allows generation.
				if(nextStart == null || dateFrom.compareTo(nextStart)==0)
				{
					PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean(
					        "UTPostingFileEngine");
					// Only the trailing fee type sends the manager id; the other types always
					// generate with a null manager.
					if(trxType.equals(TrxTypeFee.TRAILING.getCode()))
					{
						logger.debug("### composer trailing");
						listFileName = postingFileEngine.generatePostingFee(dateFrom, dateTo, trxType, invManId);
					}
					else
					{
						logger.debug("### composer sub & swc");
						listFileName = postingFileEngine.generatePostingFee(dateFrom, dateTo, trxType, null);
					}
					
					String fileGenerated = "";
					int idx=0;
					// Names are joined with ", ", so ["a","b"] gives "a, b" and an empty list
					// gives an empty string.
					for(String file : listFileName)
					{
						if(idx==0)
						{
							fileGenerated = fileGenerated + listFileName.get(idx);
						}else
						{
							fileGenerated = fileGenerated+", "+listFileName.get(idx);
						}
						idx++;
					}
					
					showInformationDialog("Posting Fee file has been successfully generated : "+fileGenerated);
				}else
				{
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
					showErrorDialog("Posting Fee has been generated for selected date. Next generate start from " + sdf.format(nextStart));
				}
				
			}
			catch(DraritorException ex)
			{
				logger.error(ex.getMessage(), ex);
			}
		}
	}
	
	public boolean doValidate()
	{
		// Only these three labels are reset here; the two empty-date labels are handed to
		// ComponentValidation.isEmptyDatebox.
		errTrxType.setVisible(false);
		errInvestManager.setVisible(false);
		errDateFrom2.setVisible(false);
		boolean flag = true;
		// Every check runs even after one fails, so all failing fields show their messages at
		// once.
		if(ComponentValidation.isEmptyDatebox(dtbDateFrom, errDateFrom)){
			flag = false;
		}
		
		if(ComponentValidation.isEmptyDatebox(dtbDateTo, errDateTo)){
			flag = false;
		}

		if(!ComponentValidation.isSelected(cmbTransactionTypeFee))
		{
			errTrxType.setVisible(true);
			flag = false;
		}
		
		// A manager is required only when the selected fee type is TRAILING.
		if(cmbTransactionTypeFee.getSelectedItem()!=null && cmbTransactionTypeFee.getSelectedItem().getValue().equals(TrxTypeFee.TRAILING.getCode())){
			if(!ComponentValidation.isSelected(cmbInvestManager))
			{
				errInvestManager.setVisible(true);
				flag = false;
			}
		}
		Date dateFrom = DateUtil.getDateOnly(dtbDateFrom.getValue());
		Date dateTo = DateUtil.getDateOnly(dtbDateTo.getValue());
		// Equal dates pass because only a strictly earlier end date is rejected.
		if(dateFrom != null && dateTo != null && dateTo.before(dateFrom))
		{
			errDateFrom2.setVisible(true);
			flag = false;
		}
		
		return flag;
	}
	
	public void onSelect$cmbTransactionTypeFee(Event e)
	{
		if(cmbTransactionTypeFee.getSelectedItem().getValue().equals(TrxTypeFee.TRAILING.getCode())){
			cmbInvestManager.setDisabled(false);
		}else
		{
			// Switching to another type selects the first manager item before disabling the list,
			// replacing any earlier choice.
			cmbInvestManager.setSelectedIndex(0);
			cmbInvestManager.setDisabled(true);
		}
	}
	
}
