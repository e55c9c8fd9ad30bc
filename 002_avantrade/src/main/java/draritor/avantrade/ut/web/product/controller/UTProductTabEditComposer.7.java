package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.constant.CutOffType;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.DistributionBranch;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.entity.api.manager.DomainManager;
import draritor.infinity.web.ui.SerializableRowRenderer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Window;

/**
 * Controller for the product edit tab. It keeps the branch, redemption cut-off and disbursement
 * grids, and each popup it opens calls back into it through the implemented caller interfaces.
 */
public class UTProductTabEditComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface,
		UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface,
	        UTProductFeeStructurePopupCallerInterface, UTProductEditFeeStructurePopupCallerInterface,
	        UTSearchQuotaManagementPopupCallerInterface, UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface,
	        UTBranchQuotaEditCallerInterface, UTProductAddCashAccountInterface, UTProductEditCashAccountInterface {

	private Window                winUTProductTabEdit;
	private AbstractMainWindowSearch parent;
	
	/**
	 * Running row counters that the grid renderers increment once per rendered row. Every path
	 * that changes a model sets its counter back to 0, so the next render numbers rows from 1
	 * again.
	 */
	private int                   indexCutOff;
	private int                   indexDis;
	private int                   indexBranch;
	
	//Tab Profil
	private Listbox               cmbDividendReinvest;
	
	private Label                 errWarnDividendReinvested;
	
	//Tab Distribution
	private Grid                  gridBranch;
	private ListModelList         modelListBranch;
	
	
	//Tab Schedule setup
	private Div                   divScheduleSetup;
	private Grid                  gridCutOffRedemption;
	private ListModelList         modelListCutOffRed;
	private Grid                  gridDisbursement;
	private ListModelList         modelListDisbursement;
	
	
	
	private Label                 errDeleteCutOff;
	
	/**
	 * Dates use the application-wide format. Times use 24-hour hours and minutes, so 14:05 is
	 * shown as "14:05".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private SimpleDateFormat time = new SimpleDateFormat("HH:mm");
	private Div                      divBranch;
	/**
	 * The dividend reinvest index that the warning compares against.
	 */
	private int dividenReinvestSelected;
		
	public void onClick$rgrDevidendReinvested(Event e){
		int selected = cmbDividendReinvest.getSelectedIndex();
		// The warning stays visible only while the current selection differs from the stored
		// index. Switching back to the stored index hides it again.
		if(selected!= dividenReinvestSelected){
			errWarnDividendReinvested.setVisible(true);
		}else{
			errWarnDividendReinvested.setVisible(false);
		}
	}
	
	public void onClick$btnSubmit(Event e) throws Exception {
		if (doValidate()) {
			navigateTo(ResourceHelper.getUtResource("zul.utProductTabConfirm"), getArg(), winUTProductTabEdit);
		}
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winUTProductTabEdit);
	}
	
	public void onClick$btnAddBranch(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		List<Branch> branches = new ArrayList<Branch>();
		args.put("branches", branches);
		args.put("processName", ProcessName.EDIT);
		args.put("MLB", this.modelListBranch);
		args.put("caller", this);
		Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.utProductSearchBranch"),
				divBranch, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");	
		try {
			win.doModal();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	@Override
	public void doAfterSelectBranch(List<Branch> branches) {
		// This adds the branches as given, with no duplicate filtering like the one in
		// getBranches.
		this.modelListBranch.addAll(branches);
		gridBranch.setModel(this.modelListBranch);
		gridBranch.setRowRenderer(createGridBranchRowRenderer());
	}

	
	/**
	 * Entries that are already in the model are removed from the incoming list first, so a branch
	 * picked twice appears only once in the grid.
	 */
	public void getBranches(List<Branch> branchs) {
		indexBranch = 0;
	    if (modelListBranch != null) {
	       for (int i = 0; i < modelListBranch.size(); i++) {
	          Branch branch = ((Branch) modelListBranch.get(i));
	          if (modelListBranch.contains(branch)) {
	              branchs.remove(branch);
	          }
	       }
	    }
	    modelListBranch.addAll(branchs);
	    gridBranch.setModel(modelListBranch);
	    gridBranch.setRowRenderer(createGridBranchRowRenderer());
	}
	

	private void distributionBranchList() throws DraritorException {
		List<DistributionBranch> list = (List<DistributionBranch>) arg.get("distributionBranchList");
		indexBranch = 0;
		if (list != null) {
			// Only the first entry is checked. A list whose first branch has a null id counts as
			// empty and gives an empty model.
			if (list.get(0).getBranchId() != null) {
				modelListBranch = new ListModelList(list);
			} else {
				modelListBranch = new ListModelList();
			}
		} else {
			modelListBranch = new ListModelList();
		}
		gridBranch.setModel(modelListBranch);
		gridBranch.setRowRenderer(createGridBranchRowRenderer());
		// renderAll builds every row now instead of on demand, so the indexBranch numbering is
		// assigned in model order.
		gridBranch.renderAll();
	}
	
	
	private SerializableRowRenderer createGridBranchRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 1414725734630327813L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Branch) data);
			}

			// The hidden labels carry the branch id and class inside the row next to the visible
			// code.
			private void renderDataRow(Row row, Branch branch) throws Exception {
				Hbox hbox = new Hbox();
				Label lblId = new Label();
				lblId.setVisible(false);
				if(branch.getBranchId() != null) {
					lblId.setValue(branch.getBranchId().toString());
				}
				lblId.setParent(hbox);
				
				Label lblBranchClass = new Label();
				lblBranchClass.setVisible(false);
				if(branch.getBranchClass() != null) {
					lblBranchClass.setValue(branch.getBranchClass().toString());
				}
				lblBranchClass.setParent(hbox);
				
				Label lblCode = new Label();
				if(branch.getBranchCode() != null) {
					lblCode.setValue(branch.getBranchCode());
				}
				lblCode.setParent(hbox);
				hbox.setParent(row);
				new Label(branch.getBranchName()).setParent(row);
				DomainManager manager = (DomainManager) ContextHelper.getBean(DomainManager.class);
				// The class column is filled from the domain's name resolved through the reference
				// lookup. It is blank when either the domain or the lookup entry is missing.
				if (manager.getDomain(branch.getBranchClass()) == null) {
					new Label("").setParent(row);
				}else {
					ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
							.getBean("ReferenceLookupEngine");
					String code = manager.getDomain(branch.getBranchClass()).getDomainName();
					LookupDetail lookupDetail = refEngine.getLookupByCode(code);
					if(lookupDetail == null) {
						new Label("").setParent(row);
					}else {
						String lookUpDescription = lookupDetail.getDescription();
						new Label(lookUpDescription).setParent(row);
					}
				}
				
				
				// Only branches that have an id get a delete link. Rows without an id cannot be
				// removed from here.
				if(branch.getBranchId() != null) {
					Div div = new Div();
					Label lbl = new Label();
					lbl.setValue(++indexBranch+"");
					lbl.setVisible(false);
					lbl.setParent(div);
					
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = -3429323753582702184L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								modelListBranch.remove(branch);
								gridBranch.setModel(modelListBranch);
								// Reset so the numbering restarts at 1 when the remaining rows are
								// re-rendered.
								indexBranch=0;
							}
						}
					});
					delete.setParent(div);
					div.setParent(row);
				}
			}
		};
	}
	
	/**
	 * Returns an empty string when the detail does not exist or loading it throws. The exception
	 * is printed and not rethrown.
	 */
	public String getLookupValue(UUID lookupDetailId)throws DraritorException{
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			e.printStackTrace();
		}
		return lookupValue;
	}
	
	
	//bagian schedule_setup
	public void onClick$btnAddCutOffRed(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		CutOff cutOff = new CutOff();
		args.put("addedList", this.modelListCutOffRed);
		args.put("object", cutOff);
		args.put("processName", ProcessName.EDIT);
		args.put("caller", this);
		Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.cutOffRedemptionPopup"),
				divScheduleSetup, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");	
		try {
			win.doModal();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	@Override
	public void doAfterEditCutOffRedemption(CutOff cutOff) {
		// A cut-off that comes back without an id is ignored. getCutOffRedemption, by contrast,
		// adds whatever it receives.
		if(cutOff.getCutOffId()!= null){
			indexCutOff = 0;
			modelListCutOffRed.add(cutOff);
			gridCutOffRedemption.setModel(modelListCutOffRed);
		}
	}
	
	public void getCutOffRedemption(CutOff cutOff) {
		indexCutOff = 0;
	    modelListCutOffRed.add(cutOff);
	    gridCutOffRedemption.setModel(modelListCutOffRed);
	}

	public void getEditCutOffRedemption(CutOff cutOff, int index) {
		indexCutOff = 0;
		// This replaces the entry in place, so index must be an existing zero-based position in
		// the model.
		modelListCutOffRed.set(index, cutOff);
	    gridCutOffRedemption.setModel(modelListCutOffRed);		
	}
	
	public void onClick$btnAddDisburement(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		CutOff cutOff = new CutOff();
		args.put("addedList", this.modelListDisbursement);
		args.put("object", cutOff);
		args.put("processName", ProcessName.EDIT);
		args.put("caller", this);
		Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.disbursementPopup"),
				divScheduleSetup, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");	
		try {
			win.doModal();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	@Override
	public void doAfterEditCutOffDisbursement(CutOff cutOff) {
		if(cutOff.getCutOffId()!= null){
			indexDis = 0;
			modelListDisbursement.add(cutOff);
			gridDisbursement.setModel(modelListDisbursement);
		}
		
	}

	private SerializableRowRenderer createGridCutOffRedRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8003786180310605896L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CutOff) data);
			}

			private void renderDataRow(Row row, CutOff cutOff) throws DraritorException {
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				// This is queried once per rendered row, each time the grid renders, and the count
				// is frozen into the row's edit and delete handlers. The productId argument must
				// parse as a UUID, or rendering fails.
				final long countOngoingTrxRedemption = transactionEngine.countOngoingRedemptionWithinCutOff(UUID.fromString(arg.get("productId").toString()), cutOff.getCutOffDate(), cutOff.getCutOffDateTo());
				// Captured before the increment, so idx is the zero-based model position. The
				// visible number and the hidden label are one-based. For the third row, idx is
				// "2", the label is "3" and the index passed to the edit popup is 2.
				final String idx = indexCutOff +"";
				new Label(++indexCutOff+"").setParent(row);
				Hbox hbox = new Hbox();
				Label lblCutOffId = new Label();
				Label lblCutOffType = new Label();
				Label lblCutOffDate= new Label();
				// Cut-off id and type are assumed non-null here. A null in either one stops the
				// row from rendering.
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
				if (cutOff.getCutOffDateTo() != null) {
					new Label(sdf.format(cutOff.getCutOffDateTo())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				if (cutOff.getCutOffTime()!= null) {
					new Label(time.format(cutOff.getCutOffTime())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				if (cutOff.getCutOffTimeTo() != null) {
					new Label(time.format(cutOff.getCutOffTimeTo())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				if (cutOff.getValueDate() != null) {
					new Label(sdf.format(cutOff.getValueDate())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				
				
				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(indexCutOff+"");
				lbl.setVisible(false);
				lbl.setParent(div);
				
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 7464885680669389222L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// This re-reads the entry from the model by its captured position
							// instead of using the rendered object, so it picks up replacements
							// made through set().
							CutOff co = (CutOff) modelListCutOffRed.get(Integer.parseInt(idx));
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("addedList", modelListCutOffRed);
							args.put("modelCutOff", co);
							// The dates as they were before editing and the ongoing-transaction
							// count go to the popup alongside the entry.
							args.put("cutOffDateFromBefore", co.getCutOffDate());
							args.put("cutOffDateToBefore", co.getCutOffDateTo());
							args.put("countTrxRed", countOngoingTrxRedemption);
							args.put("processName", ProcessName.EDIT_EDIT);
							args.put("index", Integer.parseInt(lbl.getValue())-1);
							args.put("caller", UTProductTabEditComposer.this);
							Window win = (Window) Executions.createComponents(
									ResourceHelper.getUtResource("zul.cutOffRedemptionPopupEdit"), divScheduleSetup,
									args);
							// Edit popups cannot be closed from the title bar, while add popups
							// can.
							win.setClosable(false);
							win.setMaximized(false);
							win.setWidth("50%");
							try {
								win.doModal();
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}
				});
				edit.setParent(div);
				div.setParent(row);
				
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 1140035203809460086L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// A cut-off whose date range has ongoing redemptions cannot be
							// deleted. Only the error label is shown and the model is left
							// unchanged.
							if(countOngoingTrxRedemption > 0){
								errDeleteCutOff.setVisible(true);
							}else{
							modelListCutOffRed.remove(cutOff);
							gridCutOffRedemption.setModel(modelListCutOffRed);
							indexCutOff = 0;
							}
						}
					}
				});
				delete.setParent(div);
				div.setParent(row);
							
			}

		};
	}

	
	@Override
	public void doAfterEditCutOffRedemption(int index, CutOff cutOff) {
		indexCutOff = 0;
		modelListCutOffRed.set(index, cutOff);
	    gridCutOffRedemption.setModel(modelListCutOffRed);
		
	}

	private void cutOffList() throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		// The product is loaded first and its own id, not the raw argument, is used to search the
		// redemption-type cut-offs.
		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));
		indexCutOff =0;
		List<CutOff> listCutOffRed = productEngine.searchCutOffByProductIdAndType(product.getProductId(),
				CutOffType.CutOffRedemption.getCode());
		modelListCutOffRed = new ListModelList<CutOff>(listCutOffRed);
		gridCutOffRedemption.setModel(modelListCutOffRed);
		gridCutOffRedemption.setRowRenderer(createGridCutOffRedRowRenderer());; 

	}

	private SerializableRowRenderer createGridDisbursementRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1274120444393573730L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CutOff) data);
			}

			private void renderDataRow(Row row, CutOff cutOff) throws DraritorException {
				// The disbursement grid keeps its own counter, indexDis, independent of the
				// redemption numbering.
				new Label(++indexDis+"").setParent(row);
				Hbox hbox = new Hbox();
				Label lblCutOffId = new Label();
				Label lblCutOffType = new Label();
				Label lblCutOffDate= new Label();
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
				if (cutOff.getCutOffTime()!= null) {
					new Label(time.format(cutOff.getCutOffTime())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				if (cutOff.getValueDate() != null) {
					new Label(sdf.format(cutOff.getValueDate())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(indexDis+"");
				lbl.setVisible(false);
				lbl.setParent(div);
				
				
				
				
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 8924975667518546245L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// This uses the object captured at render time. The redemption edit
							// instead looks the entry up again by position.
							CutOff co = cutOff;
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("addedList", modelListDisbursement);
							args.put("modelDisbursement", co);
							args.put("processName", ProcessName.EDIT_EDIT);
							// The hidden label holds the one-based row number, so subtracting 1
							// gives the model position. The second row passes index 1.
							args.put("index", Integer.parseInt(lbl.getValue())-1);
							args.put("caller", UTProductTabEditComposer.this);
							Window win = (Window) Executions.createComponents(
									ResourceHelper.getUtResource("zul.disbursementPopupEdit"), divScheduleSetup,
									args);
							win.setClosable(false);
							win.setMaximized(false);
							win.setWidth("50%");
							try {
								win.doModal();
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}
				});
				edit.setParent(div);
				div.setParent(row);
				
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -2595835312771732070L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Disbursement deletes have no ongoing-transaction check, unlike
							// redemption cut-offs.
							modelListDisbursement.remove(cutOff);
							gridDisbursement.setModel(modelListDisbursement);
							indexDis=0;
						}
					}
				});
				delete.setParent(div);
				div.setParent(row);
				
			}
		};
	}
	
	

}
