package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.entity.api.manager.DomainManager;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Window;

/**
 * Composer for the product creation tab. It holds the branch, cut-off redemption and disbursement
 * lists and is passed to the popups as "caller", so they can hand their results back through the
 * callback methods below.
 */
public class UTProductTabCreateComposer extends CommonComposer
		implements UTProductSearchBranchComposerCallerInterface,
		UTSearchScheduleSetupPopupCallerInterface,
		UTCutOffPopupEditCallerInterface,
		UTDisbursementEditCallerInterface,
		UTProductFeeStructurePopupCallerInterface,
		UTProductEditFeeStructurePopupCallerInterface,
		UTSearchQuotaManagementPopupCallerInterface,
		UTRegionQuotaEditCallerInterface,
		UTAreaQuotaEditCallerInterface,
		UTBranchQuotaEditCallerInterface,
		UTProductAddCashAccountInterface,
		UTProductEditCashAccountInterface {
	
  private Window winUTProductTabCreate;
  
  /**
   * Row counters for the three grids. Each renderer pre-increments its counter per row, so it must
   * be 0 when a full render of that grid starts or the numbering continues from the previous
   * render.
   */
  private int indexCutOff;
  private int indexDis;
  
  private int indexBranch;
  
  private DateboxRefined dtbMaturyDate;
  
  private Grid gridBranch;
  private ListModelList modelListBranch;
  private Div divScheduleSetup;
  private Grid gridCutOffRedemption;
  private ListModelList modelListCutOffRed;
  private Grid gridDisbursement;
  private ListModelList modelListDisbursement;

  private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
  private SimpleDateFormat tdf = new SimpleDateFormat(FormatterUtil.getTimeFormat());
  
  private Div divBranch;
  

  /** Log4j */
  private static final Logger log = LogManager.getLogger(UTProductTabCreateComposer.class);

  public void onClick$btnSubmit(Event e) throws Exception {
    // validate form if all contents are valid or not
    Boolean formValid = doValidate();

    if (formValid) {
  
    	navigateTo(ResourceHelper.getUtResource("zul.utProductTabConfirm"), getArg(), winUTProductTabCreate);
    	
    }
  }
  
  /**
   * Sets the upper level's current subscription amount, redemption amount and redemption unit to
   * the sums over the lower-level quotas that belong to it, and returns the same object it was
   * given. For example, two matching rows with subscription amounts 100 and null and one
   * non-matching row with 50 give a current subscription amount of 100.
   */
  public ProductQuota setCorrespondentUsedQuota(ProductQuota upperLevelQuota,List<ProductQuota>  lowerLevelListQuota) throws DraritorException{
	  // hitung used subsAmount dari level yang lebih rendah. correspondentUsedSubsAm = sum(lowerLevelList.subsAmount)
	  // hanya item list yang memiliki branch yang ternaungi oleh level yang lebih tinggi 
	  // cek dari parent dari lower level list item.branch = upper level quota.branch
	  BigDecimal subsAmount = new BigDecimal(0);
	  BigDecimal redmAmount = new BigDecimal(0);
	  BigDecimal redmUnit = new BigDecimal(0);
	  
	  // With an empty list the branch engine is never fetched, and all three totals are set to
	  // zero.
	  if (!lowerLevelListQuota.isEmpty()) {
	  BranchEngine branchEngine = (BranchEngine) ContextHelper
       .getApplicationContext().getBean("branchEngine");
	  
	  for (ProductQuota quota : lowerLevelListQuota) {
		  // A lower-level quota belongs to the upper level only when its branch's affiliate branch
		  // is the upper level's branch. This costs one branch lookup per item.
		  UUID affiliateBranch = branchEngine.loadBranchDetail(quota.getBranchId()).getAffiliateBranchId();
		  if(upperLevelQuota.getBranchId().equals(affiliateBranch)) {
			  
			  // A null quota field counts as zero, so one missing value does not break the sum.
			  subsAmount = subsAmount.add(quota.getSubsQuotaAmount() == null ? 
					  new BigDecimal(0) : quota.getSubsQuotaAmount());
			  redmAmount = redmAmount.add(quota.getRedmQuotaAmount() == null ? 
					  new BigDecimal(0) : quota.getRedmQuotaAmount());
			  redmUnit = redmUnit.add(quota.getRedmQuotaUnit() == null ? 
					  new BigDecimal(0) : quota.getRedmQuotaUnit());
		  }
	  }
	
	  }
	  
	  
	  // These setters overwrite any current values the upper-level quota already had.
	  upperLevelQuota.setCurrSubsAmount(subsAmount);
	  upperLevelQuota.setCurrRedmAmount(redmAmount);
	  upperLevelQuota.setCurrRedmUnit(redmUnit);
	  
	  
	  
	  return upperLevelQuota;
  }
  
  private SerializableRowRenderer createGridBranchRowRenderer() {
    return new SerializableRowRenderer() {

      private static final long serialVersionUID = -7426100084296702873L;

      @Override
      public void render(Row row, Object data) throws Exception {
        renderDataRow(row, (Branch) data);

      }

      // Branch id and class go in hidden labels beside the visible code, so the row carries them
      // without showing them.
      private void renderDataRow(final Row row, final Branch branch) throws Exception {
        // put branch id and class id hidden to hbox
        Hbox hbox = new Hbox();
        Label lblId = new Label();
        lblId.setVisible(false);
        lblId.setValue(branch.getBranchId().toString());
        lblId.setParent(hbox);
        Label lblBranchClass = new Label();
        lblBranchClass.setVisible(false);
        lblBranchClass.setValue(branch.getBranchClass().toString());
        lblBranchClass.setParent(hbox);
        Label lblCode = new Label();
        lblCode.setValue(branch.getBranchCode());
        lblCode.setParent(hbox);
        hbox.setParent(row);

        new Label(branch.getBranchName()).setParent(row);

        DomainManager manager = (DomainManager) ContextHelper.getBean(DomainManager.class);

        // The class column is left blank when the branch class has no domain or its domain name
        // has no lookup. The row keeps the same number of cells either way.
        if (manager.getDomain(branch.getBranchClass()) == null) {
          new Label("").setParent(row);
        } else {
          ReferenceLookupEngine refEngine =
              (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
                  "ReferenceLookupEngine");
          String code = manager.getDomain(branch.getBranchClass()).getDomainName();

          LookupDetail lookupDetail = refEngine.getLookupByCode(code);
          if (lookupDetail == null) {
        	  new Label("").setParent(row);
          } else {
            String lookUpDescription = lookupDetail.getDescription();
            new Label(lookUpDescription).setParent(row);
          }
        }

        // delete
        Div div = new Div();
        // index
        Label lbl = new Label();
        // Hidden 1-based row number. The branch delete handler removes by object, not by this
        // number.
        lbl.setValue(++indexBranch + "");
        lbl.setVisible(false);
        lbl.setParent(div);
        A delete = new A(CommonFns.getLabel("lbl.common.delete"));
        delete.addEventListener("onClick", new SerializableEventListener() {

          private static final long serialVersionUID = 6524446054726737039L;

          @Override
          public void onEvent(Event event) throws Exception {
            String eventName = event.getName();

            if (eventName.equals("onClick")) {
              modelListBranch.remove(branch);

              gridBranch.setModel(modelListBranch);
              // Counter cleared so the rows are numbered from 1 again after the model is reset.
              indexBranch = 0;
            }

          }
        });
        delete.setParent(div);

        div.setParent(row);

      }

    };
  }

  
  
  /**
   * Opens the branch search as a modal over divBranch. The current model list goes along as "MLB"
   * so the popup can see what is already chosen, and it reports back through this caller.
   */
  public void onClick$btnAddBranch(Event e) {
    Map<String, Object> args = new HashMap<String, Object>();
    List<Branch> branches = new ArrayList<Branch>();
    args.put("branches", branches);
    args.put("processName",ProcessName.CREATE);
    args.put("MLB", modelListBranch);

    args.put("caller", this);
    Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.utProductSearchBranch"), divBranch, args);
    win.setClosable(true);
    win.setMaximized(false);
    win.setWidth("50%");

    // A failure of the modal is logged and not rethrown, so the tab stays open.
    try {
      win.doModal();
    } catch (Exception e2) {
      log.error(e2.getMessage(), e2);
    }
  }

  @Override
  public void doAfterSelectBranch(List<Branch> branches) {
    modelListBranch.addAll(branches);

    gridBranch.setModel(modelListBranch);
    gridBranch.setRowRenderer(createGridBranchRowRenderer());
  }

  /**
   * Removes branches that are already in the grid from the incoming list, then appends the rest,
   * so the same branch is not shown twice. This relies on Branch equality and changes the caller's
   * list.
   */
  public void getBranches(List<Branch> branchs) {
	  indexBranch = 0;
	//to avoid previously selected
	  if (modelListBranch != null ) {
	  for (int i = 0; i < modelListBranch.size(); i++) {
		  Branch branch = (Branch) modelListBranch.get(i);
		  if (modelListBranch.contains(branch)) branchs.remove(branch);
	  }
	  }
    

    modelListBranch.addAll(branchs);

    gridBranch.setModel(modelListBranch);
    gridBranch.setRowRenderer(createGridBranchRowRenderer());

  }

  /**
   * Returns an empty string when the lookup detail is missing or the engine throws DraritorException.
   * The exception is logged and not passed on.
   */
  public String getLookupValue(UUID lookupDetailId)throws DraritorException {
	  LookupEngine lookupEngine = (LookupEngine) ContextHelper
              .getApplicationContext().getBean("lookupEngine");
	  
	  String lookupValue = "";
	  
	  try {
		  LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
		  
		  if (lookupDetail != null) lookupValue = lookupDetail.getLookupValue();
		 
	  } catch(DraritorException e) {
		  log.error(e.getMessage(),e);
	  }
	  
	 
	  return lookupValue;
	}
  
  private SerializableRowRenderer createGridCutOffRedRowRenderer() {
    return new SerializableRowRenderer() {

    	private static final long serialVersionUID = 5459618115717211648L;

      @Override
      public void render(Row row, Object data) throws Exception {
        renderDataRow(row, (CutOff) data);

      }
      

      // Every field gets a cell even when its value is null, so the columns stay lined up with the
      // grid header.
      private void renderDataRow(final Row row, final CutOff cutOff) throws DraritorException {
        // index
        new Label(++indexCutOff + "").setParent(row);

        // cut off date
        Hbox hbox = new Hbox();
        Label lblCutOffId = new Label();
        Label lblCutOffType = new Label();

        Label lblCutOffDate = new Label();
        // The cut-off id and type are dereferenced without a null check. Every cut-off in this
        // model needs both.
        lblCutOffId.setValue(cutOff.getCutOffId().toString());
        lblCutOffId.setParent(hbox);
        lblCutOffId.setVisible(false);
        lblCutOffType.setValue(cutOff.getCutOffType().toString());
        lblCutOffType.setParent(hbox);
        lblCutOffType.setVisible(false);

        if (cutOff.getCutOffDate() != null) {
          lblCutOffDate.setValue(sdf.format(cutOff.getCutOffDate()));
        } else {
          lblCutOffDate.setValue("");
        }

        lblCutOffDate.setParent(hbox);
        hbox.setParent(row);
        
        // Cut Off Date To
        if (cutOff.getCutOffDateTo() != null) {
          new Label(sdf.format(cutOff.getCutOffDateTo())).setParent(row);
        } else {
          new Label("").setParent(row);
        }

        // cut off time
        if (cutOff.getCutOffTime() != null) {
          new Label(tdf.format(cutOff.getCutOffTime())).setParent(row);
        } else {
          new Label().setParent(row);
        }
        
        // Cut Off Time To
        if (cutOff.getCutOffTimeTo() != null) {
          new Label(tdf.format(cutOff.getCutOffTimeTo())).setParent(row);
        } else {
          new Label().setParent(row);
        }

        if (cutOff.getValueDate() != null) {
          new Label(sdf.format(cutOff.getValueDate())).setParent(row);
        } else {
          new Label().setParent(row);
        }

        // edit and delete
        Div div = new Div();
        // index
        Label lbl = new Label();
        // Same 1-based number as the visible first cell. The edit handler turns it back into a
        // model position.
        lbl.setValue(indexCutOff + "");
        lbl.setVisible(false);
        lbl.setParent(div);

        A edit = new A(CommonFns.getLabel("lbl.common.edit"));
        edit.addEventListener("onClick", new SerializableEventListener() {

          private static final long serialVersionUID = 651328986083282096L;

          @Override
          public void onEvent(Event event) throws Exception {
            String eventName = event.getName();

            if (eventName.equals("onClick")) {
              CutOff co = cutOff;

              Map<String, Object> args = new HashMap<String, Object>();
              args.put("addedList", modelListCutOffRed);
              args.put("modelCutOff", co);
              args.put("processName",ProcessName.CREATE);
              // Converts the row number to a zero-based list index, e.g. the row labelled 3 is
              // passed as 2. doAfterEditCutOffRedemption(int, CutOff) later uses it with set().
              args.put("index", Integer.parseInt(lbl.getValue()) - 1);
              args.put("caller", UTProductTabCreateComposer.this);
              Window win =
                  (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.cutOffRedemptionPopupEdit"),
                      divScheduleSetup, args);
              // The edit popup cannot be closed from its title bar, unlike the add popups.
              win.setClosable(false);
              win.setMaximized(false);
              win.setWidth("50%");

              try {
                win.doModal();
              } catch (Exception e2) {
                log.error(e2.getMessage(), e2);
              }

        
            }

          }
        });

        edit.setParent(div);
        div.setParent(row);

        div.appendChild(new Space());
        A delete = new A(CommonFns.getLabel("lbl.common.delete"));
        delete.addEventListener("onClick", new SerializableEventListener() {

          private static final long serialVersionUID = 5349721440493544250L;

          @Override
          public void onEvent(Event event) throws Exception {
            String eventName = event.getName();

            if (eventName.equals("onClick")) {
              // Removes by object identity or equality, not by position, so a stale row number
              // does not matter here.
              modelListCutOffRed.remove(cutOff);
              gridCutOffRedemption.setModel(modelListCutOffRed);
              indexCutOff = 0;
            }

          }
        });

        delete.setParent(div);

        div.setParent(row);
      }

    };
  }

/**
 * Replaces the entry at the zero-based index that the edit handler passed to the popup. An index
 * outside the list throws from set().
 */
@Override
public void doAfterEditCutOffRedemption(int index, CutOff cutOff) {
	indexCutOff = 0; 
	  modelListCutOffRed.set(index, cutOff);
	    
	    gridCutOffRedemption.setModel(modelListCutOffRed);
	
}

  /**
   * The maturity date goes to the popup as it stands, and it is null when the datebox is empty.
   */
  public void onClick$btnAddCutOffRed(Event e) {
    Map<String, Object> args = new HashMap<String, Object>();
    CutOff cutOff = new CutOff();
    args.put("addedList", modelListCutOffRed);
    args.put("object", cutOff);
    args.put("processName",ProcessName.CREATE);
    args.put("caller", this);
    args.put("maturityDate", dtbMaturyDate.getValue());
    Window win =
        (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.cutOffRedemptionPopup"), divScheduleSetup, args);
    win.setClosable(true);
    win.setMaximized(false);
    win.setWidth("50%");

    try {
      win.doModal();
    } catch (Exception e2) {
      log.error(e2.getMessage(), e2);
    }
  }

  @Override
  public void doAfterEditCutOffRedemption(CutOff cutOff) {
	  // A cut-off without an id is ignored, because the renderer calls getCutOffId().toString()
	  // and would fail on it.
	  if (cutOff.getCutOffId() != null) {
		  indexCutOff = 0; 
		  modelListCutOffRed.add(cutOff);
		    
		    gridCutOffRedemption.setModel(modelListCutOffRed);
	  }
	 
  }

  /**
   * Unlike the callback above, this adds the cut-off with no id check.
   */
  public void getCutOffRedemption(CutOff cutOff) {
	  indexCutOff = 0;
	    modelListCutOffRed.add(cutOff);
	    gridCutOffRedemption.setModel(modelListCutOffRed);
	  
  }

  public void getEditCutOffRedemption(CutOff cutOff, int index) {
    indexCutOff = 0;
    modelListCutOffRed.set(index, cutOff);
    
    gridCutOffRedemption.setModel(modelListCutOffRed);

  }
  
  // Disbursement
  
  public void onClick$btnAddDisburement(Event e) {
	    Map<String, Object> args = new HashMap<String, Object>();
	    CutOff cutOff = new CutOff();
	    args.put("addedList", modelListDisbursement);
	    args.put("object", cutOff);
	    args.put("processName",ProcessName.CREATE);
	    args.put("caller", this);
	    args.put("maturityDate", dtbMaturyDate.getValue());
	    Window win =
	        (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.disbursementPopup"), divScheduleSetup, args);
	    win.setClosable(true);
	    win.setMaximized(false);
	    win.setWidth("50%");

	    try {
	      win.doModal();
	    } catch (Exception e2) {
	      log.error(e2.getMessage(), e2);
	    }
	  }

	  /**
	   * Same id guard as for cut-off redemption, for the same rendering reason.
	   */
	  @Override
	  public void doAfterEditCutOffDisbursement(CutOff cutOff) {
		  if (cutOff.getCutOffId() != null) {
		  indexDis = 0;
		      modelListDisbursement.add(cutOff);
		    
		    gridDisbursement.setModel(modelListDisbursement);
		  }	    
		      
	  }

private SerializableRowRenderer createGridDisbursementRowRenderer() {
   return new SerializableRowRenderer() {

   	private static final long serialVersionUID = 5187273149942524122L;

     @Override
     public void render(Row row, Object data) throws Exception {
       renderDataRow(row, (CutOff) data);

     }
     

     // Same layout as the cut-off redemption row, but without the date-to and time-to columns.
     private void renderDataRow(final Row row, final CutOff cutOff) throws DraritorException {
       // index
       new Label(++indexDis + "").setParent(row);

       // cut off date
       Hbox hbox = new Hbox();
       Label lblCutOffId = new Label();
       Label lblCutOffType = new Label();
       
       Label lblCutOffDate = new Label();
       lblCutOffId.setValue(cutOff.getCutOffId().toString());
       lblCutOffId.setParent(hbox);
       lblCutOffId.setVisible(false);     
       lblCutOffType.setValue(cutOff.getCutOffType().toString());
       lblCutOffType.setParent(hbox);
       lblCutOffType.setVisible(false);

       if (cutOff.getCutOffDate() != null) {
         lblCutOffDate.setValue(sdf.format(cutOff.getCutOffDate()));
       } else {
         lblCutOffDate.setValue("");
       }

       lblCutOffDate.setParent(hbox);
       hbox.setParent(row);
       

       // cut off time
       if (cutOff.getCutOffTime() != null) {
         new Label(tdf.format(cutOff.getCutOffTime())).setParent(row);
       } else {
         new Label().setParent(row);
       }

       if (cutOff.getValueDate() != null) {
         new Label(sdf.format(cutOff.getValueDate())).setParent(row);
       } else {
         new Label().setParent(row);
       }

       // edit and delete
       Div div = new Div();
       // index
       Label lbl = new Label();
       lbl.setValue(indexDis + "");
       lbl.setVisible(false);
       lbl.setParent(div);

       A edit = new A(CommonFns.getLabel("lbl.common.edit"));
       edit.addEventListener("onClick", new SerializableEventListener() {

         private static final long serialVersionUID = -6855882131167127856L;

         @Override
         public void onEvent(Event event) throws Exception {
           String eventName = event.getName();

           if (eventName.equals("onClick")) {
             CutOff co = cutOff;

             Map<String, Object> args = new HashMap<String, Object>();
             args.put("addedList", modelListDisbursement);
             args.put("modelDisbursement", co);
             args.put("processName",ProcessName.CREATE);
             // Zero-based position of this row in the disbursement model, e.g. row 1 becomes 0.
             args.put("index", Integer.parseInt(lbl.getValue()) - 1);
             
             args.put("caller", UTProductTabCreateComposer.this);
             Window win =
                 (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.disbursementPopupEdit"),
                     divScheduleSetup, args);
             win.setClosable(false);
             win.setMaximized(false);
             win.setWidth("50%");

             try {
               win.doModal();
             } catch (Exception e2) {
               log.error(e2.getMessage(), e2);
             }

       
           }

         }
       });

       edit.setParent(div);
       div.setParent(row);

       div.appendChild(new Space());
       A delete = new A(CommonFns.getLabel("lbl.common.delete"));
       delete.addEventListener("onClick", new SerializableEventListener() {

         private static final long serialVersionUID = 5882021257479027860L;

         @Override
         public void onEvent(Event event) throws Exception {
           String eventName = event.getName();

           if (eventName.equals("onClick")) {
             modelListDisbursement.remove(cutOff);
             gridDisbursement.setModel(modelListDisbursement);
             indexDis = 0;
           }

         }
       });

       delete.setParent(div);

       div.setParent(row);
     }

   };
 }



}
