/*
 * Searches posting-fee headers by date range and fee type and shows them in a grid, each with a
 * link to its report. doAfterCompose sets both dates to today, fills the fee types and sets the
 * row renderer once. The search click validates, formats both dates as "dd-MMM-yy" with the month
 * upper-cased by changeDate, and passes them to PostingFileEngine with the type code as a
 * BigDecimal. Each row's view link opens the report viewer page as a maximized modal window,
 * passing the row's file name as the "file" report parameter.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.ut.model.constant.TrxTypeFee;
import draritor.avantrade.ut.model.domain.Posting_fee_header;
import draritor.avantrade.ut.model.engine.PostingFileEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTPostingFeeReportComposer extends CommonReportComposer
{

	/**
	 * Messages are logged under the CommonReportComposer category, not under this class.
	 */
	private final static Logger log	= LogManager.getLogger(CommonReportComposer.class);
	
	private static final long serialVersionUID = -1565272282504976773L;


	private Listbox          ltbTransactionType;
	private DateboxRefined dtbDateFrom;
	private DateboxRefined dtbDateTo;
	
	private Label          errDateFromEmpty, errDateToEmpty, errDateToMustGreaterThanDateFrom;
	
	private Div divSearchResult;
	
	private Grid gridSearchResult;
	
	/**
	 * Replaced by a new model on every successful search.
	 */
	protected ListModelList modelList  ;
	/**
	 * Built with the default locale, so the month abbreviation in the search dates follows that
	 * locale.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy");
	
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		
		dtbDateFrom.setValue(new Date());
		dtbDateTo.setValue( new Date());
		initTransactionTypeFee();
		modelList = new ListModelList();
		// The renderer is set once here and serves every model bound by later searches.
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}
	
	private void initTransactionTypeFee()
	{
		for(TrxTypeFee transaction: TrxTypeFee.values())
		{
			// The constant with code 0 is skipped, so it never appears in the list.
			if(transaction.getCode() != 0)
			{
				Listitem listitem = new Listitem();
				listitem.setValue(transaction.getCode());
				listitem.setLabel(transaction.getDescription());
				listitem.setParent(ltbTransactionType);
			}
		}
	}
	
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 4291158455358286857L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Posting_fee_header) data);
			}
			
			private void renderDataRow(Row row, final Posting_fee_header header){	
				// Finds the label by comparing a BigDecimal of each code with the header's fee
				// type. BigDecimal.equals also compares scale, and a header that matches no
				// constant gets no type label in this row.
				for(TrxTypeFee transaction: TrxTypeFee.values())
				{
					if(new BigDecimal(transaction.getCode()).equals(header.getTrxFeeType())){					
						new Label(transaction.getDescription()).setParent(row);
					}
				}
				// Concatenating with "" turns a null field into the text "null" instead of
				// failing.
				new Label("" + header.getDateFrom()).setParent(row);
				new Label("" + header.getDateTo()).setParent(row);
				new Label("" + header.getFileName()).setParent(row);
				new Label("" + header.getTotalRecord()).setParent(row);
				new Label("" + header.getAmount()).setParent(row);
				new Label("" + header.getCreatedBy()).setParent(row);
				new Label("" + header.getCreatedDate()).setParent(row);
				new Label("" + header.getStatus()).setParent(row);
				new Label("" + header.getRejectCode()).setParent(row);
				
				A code = new A("view");
				code.addEventListener("onClick", new SerializableEventListener() {
					
					private static final long serialVersionUID = 390315538619729494L;
					
					// The file name is captured when the row is rendered, so the click needs no
					// further lookup.
					private String file = "" + header.getFileName();
					
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();	   	        	   	    	
	    	    	 	
						if (eventName.equals("onClick")) {
							showReports(file);
						}
					}
				
					private void showReports(String str){
						
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("file", str);						
						Map<String, Object> args = new HashMap<String, Object>();
						
						String reportName = getReportName();
						// No viewer opens when the report resource resolves to null.
						if (reportName != null) {
							args.put("reportName", reportName);
							args.put("reportParam", param);
							log.info("show report : " + param);
							// The viewer page path comes from foundation resources, and the args
							// carry the report name and parameter map.
							Window c = (Window) Executions.createComponents(
									ResourceHelper.getFoundationResource("zul.reportViewer"), 
									null,
									args);
							c.setMaximized(true);
							
							try{								
								// A failure while showing the modal window is only logged at info
								// level.
								c.doModal();
							}catch (Exception ex) {
								log.info(ex.getMessage(), ex);
							}
						}					
					}
				});
				code.setParent(row);
			}
		};
	}
	
	public String getReportName() {
		// The report name is read from the UT resources under "report.posting_fee_report".
		return ResourceHelper.getUtResource("report.posting_fee_report");
	}
	
	public void onClick$btnSearch(Event e) throws NumberFormatException, DraritorException{
		if(doValidate())
		{
			PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("UTPostingFileEngine");
			// A selected item with a null value sends type 0. Items from initTransactionTypeFee
			// hold Integer codes, so toString gives digits that BigDecimal can parse.
			String trxType = ltbTransactionType.getSelectedItem().getValue()==null?null:ltbTransactionType.getSelectedItem().getValue().toString();
			List<Posting_fee_header> header = postingFileEngine.selectPostingFeeHeader
					(changeDate(sdf.format(dtbDateFrom.getValue())), 
					 changeDate(sdf.format(dtbDateTo.getValue())), 
					 new BigDecimal((trxType==null?"0":trxType)));		
			// Each search builds a fresh model from the returned headers.
			modelList = new ListModelList(header);
			gridSearchResult.setModel(modelList);	
			// The result area becomes visible only after the first search that passes validation.
			divSearchResult.setVisible(true);
		}
			
	}
	
	// Upper-cases the month part of a "dd-MMM-yy" date string
	private String changeDate(String date){
		String result = "";
		int j = 0;
		// j counts the dashes seen so far, and characters from the first dash up to the second are
		// upper-cased, so "dd-Mar-yy" becomes "dd-MAR-yy".
		for(int i=0;i<date.length();i++){
			if(date.charAt(i)=='-'){
				j++;
			}
			if(j==1){
				result = result+new String(date.charAt(i)+"").toUpperCase();
			}else{
				result = result+date.charAt(i);
			}
		}
		return result;
	}
	
	public boolean doValidate() throws DraritorException
	{
		// Both empty-date checks run so every empty field shows its message; the order of the dates is
		// checked only when both are given.
		boolean flag = true;
		if(ComponentValidation.isEmptyDatebox(dtbDateFrom, errDateFromEmpty)){
			flag = false;
		}
		
		if(ComponentValidation.isEmptyDatebox(dtbDateTo, errDateToEmpty)){
			flag = false;
		}
		
		if(flag && ComponentValidation.isInvalidEndDate(dtbDateFrom, dtbDateTo, errDateToMustGreaterThanDateFrom)){
			flag = false;
		}

		return flag;
	}

}
