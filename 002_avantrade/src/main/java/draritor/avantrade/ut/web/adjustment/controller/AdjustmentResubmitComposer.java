/*
 * Resubmission screen for one rejected order adjustment. It takes the OrderAdjustment's adjustment
 * lines from the composer's arg and shows them in a grid paged in memory by the RECORD_PER_PAGE
 * system parameter. Each row has read-only product cells followed by three editable cells: an
 * up/down type select, a unit Decimalbox and a remark Textbox. Rows are located by walking back
 * from the last child, so that cell order must be kept. A page change first writes the visible
 * page's edits back into the shared Adjustment objects of listAdjs and then swaps the model to the
 * next slice. Save validates the units, writes back the current page, and passes the full list
 * with the incoming arguments to the resubmit confirmation page.
 */
package draritor.avantrade.ut.web.adjustment.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.constant.AdjustmentType;
import draritor.avantrade.ut.model.domain.Adjustment;
import draritor.avantrade.ut.model.domain.OrderAdjustment;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.ZulEvents;

public class AdjustmentResubmitComposer extends CommonGridComposer
{
	private static final long serialVersionUID = 1L;
	
	private Window winAdjustmentResubmit;
	private AbstractMainWindowRejected parent;
	private Label lblAdjustmentDate;
	private Div divTransaction;
	/**
	 * The full list of adjustment lines. Each page's model holds the same Adjustment objects, so
	 * edits written back into the model are kept here across pages.
	 */
	private List<Adjustment> listAdjs;
	private Paging paging;
	/**
	 * Index in listAdjs of the first line on the current page; it is always pageNo * limit.
	 */
	private int offset;
	/**
	 * Lines per page, taken from getRecordSize.
	 */
	private int limit;
	private static final Logger logger = LogManager.getLogger(AdjustmentResubmitComposer.class);
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private Label errNoteAdjustmentUnit;
	private Row rowBranchName;
	private Row rowSellingAgent;
	/**
	 * Application type code from the APPLICATION_TYPE system parameter; it decides which header
	 * row is visible.
	 */
	private short appType;
	/**
	 * Set to each Decimalbox as rows are rendered and reassigned while saving, so it refers to
	 * whichever box was handled last.
	 */
	Decimalbox dcmBox;
	
	/**
	 * Overwritten on every rendered row, so it holds the product of the last rendered row.
	 */
	Product product;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
	  super.doAfterCompose(comp);
	  parent = (AbstractMainWindowRejected) winAdjustmentResubmit.getParent();
	  parent.setWinResubmit(winAdjustmentResubmit);
	  
	  // Requires adjustmentDate and orderAdjustment in the incoming arg, as built by the
	  // rejected-list page.
	  Date adjsDate = (Date) arg.get("adjustmentDate");
	  lblAdjustmentDate.setValue(sdf.format(adjsDate));
	  
	  OrderAdjustment orderAdjustment = (OrderAdjustment)arg.get("orderAdjustment");
	  listAdjs = orderAdjustment.getAdjustment();

	 
	  gridResult.setRowRenderer(createGridRowRenderer());
	  limit = getRecordSize();
	  offset = 0;
	  paging.setTotalSize(listAdjs.size());
	  paging.setPageSize(limit);
	  paging.setActivePage(0);
	  paging.setDetailed(true);
	  paging.addEventListener(ZulEvents.ON_PAGING, new OnPagingEventListener());
	  paging.setParent(divTransaction);
	  List<Adjustment> displayedTrx = new ArrayList<Adjustment>();
	  // Takes the first page's slice. For example, with limit 10 and 23 lines it shows indexes 0
	  // to 9, and page 2 later shows 20 to 22.
	  for (int i = offset; i < offset + limit && i < listAdjs.size(); i++) {
		displayedTrx.add(listAdjs.get(i));
	  }
	  modelList = new ListModelList(displayedTrx);
	  gridResult.setModel(modelList);
	  
	  ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	  SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
	  appType = Short.valueOf(sysPar.getParamValue());

	  // SELLINGAGENT shows the branch row and CUSTODIAN shows the selling-agent row; any other
	  // code leaves both rows as the page defines them.
	  if (appType == ApplicationType.SELLINGAGENT.getCode()){
		rowBranchName.setVisible(true);
		rowSellingAgent.setVisible(false);
	  }
	  else if (appType == ApplicationType.CUSTODIAN.getCode()){
		rowBranchName.setVisible(false);
		rowSellingAgent.setVisible(true);
	  }
	}
	
	public void onClick$btnBack(Event e) 
	{ 
		backTo(parent.getWinRejectedList(), winAdjustmentResubmit); 
	}
	
	/**
	 * Falls back to 10 when the lookup throws DraritorException; a non-numeric value is not caught.
	 */
	private int getRecordSize() 
	{
	  ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper .getApplicationContext()
	    .getBean("ReferenceLookupEngine"); 
	  int size = 10;
	  try 
	  {
		 SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
		 size = Integer.valueOf(sysParam.getParamValue()); 
	  }
	  catch (DraritorException e) 
	  	{ logger.error(e.getMessage(), e);
	  	}
	  return size; 
	}
	
	protected SerializableRowRenderer createGridRowRenderer() 
	{ 
	  return new SerializableRowRenderer() {
		
		private static final long serialVersionUID = -5804480962527770012L;

		public void render(Row row, Object data) throws Exception
		{
		  renderDataRow(row, (Adjustment) data); 
		} 

		private void renderDataRow(Row row, Adjustment adjustment) throws DraritorException 
		{			
		  TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		  UUID productId = adjustment.getProductId();
		  // Looks up the line's product to get its unit decimals and rounding for both the unit
		  // label and the editable unit box.
		  product = transactionEngine.getProductById(productId);
		  		   

		  // The unit pattern gets one zero per decimal place. A product with 4 unit decimals gives
		  // "#,##0.0000", and 0 decimals gives "#,##0".
		  StringBuilder formatUnit = new StringBuilder("#,##0");
		  if (product.getUnitDecimal().shortValue() > 0)
		  {
			  formatUnit.append(".");
		      for (int i = 0; i < product.getUnitDecimal().shortValue(); i++)
		      {
		        formatUnit.append("0"); 
		      } 
		   } 

		   NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
  
		   new Label(adjustment.getProductCategory()).setParent(row);
	       new Label(adjustment.getProductName()).setParent(row); 
		   new Label(adjustment.getCurrency()).setParent(row);
		   new Label(numberFormatInteger.format(adjustment.getCurrentUnit())).setParent(row);
		   new Label(sdf.format(adjustment.getBalanceDate())).setParent(row);
		   
		   // Offers two choices, ADJ_DOWN and ADJ_UP, each holding its type code as the item
		   // value. keepPageEdits and onClick$btnSave read that code back as a Short.
		   Listbox listbox = new Listbox();
		   Listitem listitem = new Listitem();
		   listitem.setLabel(AdjustmentType.ADJ_DOWN.getLabel());
		   listitem.setValue(AdjustmentType.ADJ_DOWN.getCode());
		   listitem.setParent(listbox);
		   
		   Listitem listitem2 = new Listitem();
		   listitem2.setLabel(AdjustmentType.ADJ_UP.getLabel());
		   listitem2.setValue(AdjustmentType.ADJ_UP.getCode());
		   listitem2.setParent(listbox);
		       
		   // Any stored type other than ADJ_DOWN's code selects ADJ_UP.
		   if (adjustment.getAdjustmentType().shortValue() == AdjustmentType.ADJ_DOWN.getCode())
		   {
			 listitem.setSelected(true);
		     listbox.setSelectedItem(listitem);
		   }
		   else 
		   {
			 listitem2.setSelected(true);
		     listbox.setSelectedItem(listitem2);
		   } 
		   
		   // The last three children must be appended in this order: listbox, then unit box, then
		   // remark box, because the readers count back from the last child.
		   listbox.setMold("select");
		   listbox.setParent(row);
		       
		   dcmBox = new Decimalbox();
		   // The box uses the product's own rounding mode and the same decimal pattern as the
		   // current-unit label.
		   int roundingUnit = FormatterUtil.getIntRoundingMode(product.getUnitRounding());
		   dcmBox.setRoundingMode(roundingUnit);
		   dcmBox.setFormat(formatUnit.toString());
		   dcmBox.setValue(adjustment.getAdjustmentUnit());
		   dcmBox.setParent(row);
		      
		   Textbox txtBox = new Textbox();
		   txtBox.setValue(adjustment.getRemark());
		   txtBox.setParent(row);
		} 
	  }; 
	}
	
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = 1430611474030004608L;

		@Override
		public void onEvent(Event event) throws Exception {
		  PagingEvent pe = (PagingEvent) event;
		  // The edits must be saved before the offset changes, because refreshModel replaces the
		  // model and the rows then show the next page. For example, page 2 with limit 10 gives
		  // offset 20.
		  int pageNo = pe.getActivePage();
		  keepPageEdits();
		  offset = pageNo * limit;
		  refreshModel(offset); } 
	}
	
	/**
	 * Writes each visible row's type, unit and remark back into the Adjustment at the same model
	 * index.
	 */
	private void keepPageEdits() throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		List<Row> listRows = gridResult.getRows().getChildren();
		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			Textbox txtNote = (Textbox) row.getLastChild();
			Decimalbox unitBox = (Decimalbox) txtNote.getPreviousSibling();
			Listbox listBox = (Listbox) unitBox.getPreviousSibling();
			Adjustment adjustment = (Adjustment) modelList.get(i);
			Product rowProduct = transactionEngine.getProductById(adjustment.getProductId());
			adjustment.setAdjustmentType((Short) listBox.getSelectedItem().getValue());
			// An empty unit box leaves the line's previous unit in place. Otherwise the value is
			// rescaled to the product's unit decimals with its rounding mode; with 2 decimals and
			// a half-up mode, 1.235 becomes 1.24.
			if (unitBox.getValue() != null) {
				adjustment.setAdjustmentUnit(unitBox.getValue().setScale(rowProduct.getUnitDecimal().shortValue(),
					FormatterUtil.getRoundingMode(rowProduct.getUnitRounding())));
			}
			adjustment.setRemark(txtNote.getValue());
		}
	}

	void refreshModel(int offset){
		// The old page model is emptied before it is replaced by a new slice of listAdjs.
		modelList.clear();
		this.offset = offset;

		List<Adjustment> displayedTrx = new ArrayList<Adjustment>();
		for (int i = offset; i < offset + limit && i < listAdjs.size(); i++) {
			  displayedTrx.add(listAdjs.get(i));
			}
		paging.setTotalSize(listAdjs.size());
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}
		
	public void onClick$btnSave(Event e){
		try 
		{
		  Map<String,Object> args = new HashMap<String,Object>();
		  // Copies the identifying arguments from the incoming arg so the confirmation page gets
		  // the same context.
		  args.put("orderAdjustment", arg.get("orderAdjustment"));
		  args.put("customerCif", arg.get("customerCif"));		
		  args.put("customerName", arg.get("customerName"));
		  args.put("invAccNo", arg.get("invAccNo"));
		  args.put("branchName", arg.get("branchName"));
		  args.put("adjustmentDate", arg.get("adjustmentDate"));
		  args.put("orderAdjustmentID", arg.get("orderAdjustmentID"));
		  args.put("SellingAgentName", arg.get("SellingAgentName"));
		  args.put("AVMData", arg.get("AVMData"));
		      
		  if(doSettle()){
			    List<Row> listRows = gridResult.getRows().getChildren();
			    List<Adjustment> listAdjustment = new ArrayList<Adjustment>();
			    Textbox txtNote = null;
			    Listbox listBox = null;

		    	TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		     
		    	 // Grid row i matches modelList index i. All lines of every page are
		    	 // collected into listAdjustment.
		    	 for (int i = 0; i < listRows.size(); i++) {
			       Row row = listRows.get(i);
			       txtNote = (Textbox) row.getLastChild();
			       dcmBox = (Decimalbox) row.getLastChild().getPreviousSibling();
			       listBox = (Listbox) row.getLastChild().getPreviousSibling().getPreviousSibling();
		     
			       Adjustment adjustment = (Adjustment)modelList.get(i);
			       Product rowProduct = transactionEngine.getProductById(adjustment.getProductId());
			       int productScale = rowProduct.getUnitDecimal().shortValue();
			       RoundingMode unitRoundingMode = FormatterUtil.getRoundingMode(rowProduct.getUnitRounding());
			       adjustment.setAdjustmentType((Short)listBox.getSelectedItem().getValue());
			       // This call does not check for null. It relies on doSettle having just
			       // validated every unit box on the page.
			       adjustment.setAdjustmentUnit(dcmBox.getValue().setScale(productScale, unitRoundingMode));
			       adjustment.setRemark(txtNote.getValue());
			     }
		    	 // The confirm page receives a copy of the complete list rather than only the
		    	 // visible slice.
		    	 listAdjustment.addAll(listAdjs);
		    	 args.put("listAdjustment", listAdjustment);
			     navigateTo(ResourceHelper.getUtResource("zul.AdjustmentResubmitConfirm"), args,winAdjustmentResubmit);
		     }
		     
		    } 
		    catch (WrongValueException wve) {
		      logger.error(wve.getMessage(), wve);
		    }
		    catch (DraritorException de) {
		      logger.error(de.getMessage(), de);
		    }
	}
	
	public boolean doSettle() 
	{ 
	  // Shows or hides errNoteAdjustmentUnit to match the result.
	  boolean result = false;
	  
	  List<Row> rows = gridResult.getRows().getChildren();
	  if (doValidateUnits(rows)) {
	    errNoteAdjustmentUnit.setVisible(false);
	    result = true;
	  } 
	  else 
	  {
	    errNoteAdjustmentUnit.setVisible(true);
	    result = false; 
	  } 

	  return result;
	} 
  
	/**
	 * Checks every row without stopping at the first empty box, so each unit box is passed to
	 * ComponentValidation. Returns false if any box is reported empty.
	 */
	public boolean doValidateUnits(List<Row> rows) { boolean check = true;
    
		for (Row row : rows)
	    {
			// The unit box is the second-to-last cell; this local variable hides the field of the
			// same name.
			Decimalbox dcmBox = (Decimalbox) row.getLastChild().getPreviousSibling();
			if (ComponentValidation.isEmptyDecimalbox(dcmBox, errNoteAdjustmentUnit)) {
				check = false;
		
			} 
	    } 
		return check; 
	}
	
	
}
