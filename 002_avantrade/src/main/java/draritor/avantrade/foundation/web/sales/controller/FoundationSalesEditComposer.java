/*
 * Drives the edit screen for one sales record and hands the edited values to a confirm page.
 * doAfterCompose loads the record, its certifications, addresses and identification documents
 * through the engines, then fills the listboxes, radio groups and two grids. Certification rows
 * live in modelList, which is what the grid shows and which sortCertificate regroups after an add,
 * and in originalModelList, which keeps rows marked deleted so the confirm page can see removals.
 * Identification rows live in modelIdList. Dialog callbacks write their results back into these
 * models, and on submit doValidate checks the form before getArg packs every field and model into
 * the map for the confirm page.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.CertificateType;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.Gender;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesAddress;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SalesEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerAddIdentificationInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationSearchBranchCodeCallerInterface;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationSalesEditComposer extends CommonComposer implements
		FoundationSalesAddCertificationCallerInterface,
		FoundationSearchBranchCodeCallerInterface,
		FoundationCustomerAddIdentificationInterface {
	
	/**
	 * Read once when the class loads. Used only to pre-fill both province lists, which initAddress
	 * then rebuilds for the stored countries.
	 */
	private static final String DEFAULT_COUNTRY_CODE = ResourceHelper.getFoundationResource("zul.defaultCountryCode");

	private static final long serialVersionUID = 1L;
	/**
	 * Formats certification issued and expired dates in the certification grid with the
	 * application's date pattern.
	 */
	private SimpleDateFormat		sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final Logger log = LogManager.getLogger(FoundationSalesEditComposer.class);
	private Window winCommonSalesEdit;
	private MainWinFoundationSalesSearch 	parent;
	private Label 							txtSalesCode;
	private Textbox 						txtSalesName; 
	private Textbox 						txtMiddleName; 
	private Textbox 						txtLastName;
	private Listbox 						cmbSalesLevel; 
	private Listbox 						cmbSalesSupervisor1;
	private Listbox 						cmbSalesSupervisor2;
	private Listbox 						cmbSalesSupervisor3;
	private Textbox 						txtReferralInfo;
	private Radiogroup						rgrOutsourceSalesAgent;
	private Listbox 						cmbAgent;
	private Label 							errSalesNameEmpty; 
	private Label 							errSalesLevelEmpty;
	private Label 							errOutsourceSalesAgentEmpty; 
	private Label 							errMobileNoEmpty;
	private Label 							errEmailEmpty; 
	private Label 							errEmailInvalid;
	private Radio							rdoOutsourceSalesAgentYes; 
	private Radio 							rdoOutsourceSalesAgentNo;
	/**
	 * Row counter shared with the certification renderer. Each rendered row copies its current
	 * value as its position in modelList and then increments it, so it must be reset to 0 before
	 * the grid re-renders or the captured positions start past the first row.
	 */
	private int 							indexSearch;
	/**
	 * Holds the record id as text. getArg parses it with UUID.fromString, so it must contain a
	 * valid UUID string at submit.
	 */
	private Label							salesId;
	private Div 							divCommonSalesEdit;
	private Textbox 						txtBranchCode;
	private Textbox 						txtBranchName;
	/* edit */
	List<SalesCertification> 				list;
	/**
	 * Looked up from the branchId argument when the screen opens and replaced by an empty Branch
	 * when a branch search starts. getArg sends this object's id whenever it is non-null.
	 */
	private Branch							branch;
	private UUID							branchId;
	/**
	 * Certifications currently shown in the grid. Edit and delete links address it by the row
	 * position captured at render time.
	 */
	protected ListModelList 				modelList;
	/**
	 * Loaded and added certifications, including ones whose deleteStatus has been set to Yes. It
	 * is passed to the confirm page next to modelList.
	 */
	protected ListModelList 				originalModelList;
	protected Grid 							gridResult;
	/* personal info */
	private Radiogroup 						rgrGender;
	private Textbox 						txtBirthPlace;
	private Label 							errBirthPlaceEmpty;
	private DateboxRefined					dtbDateOfBirth;
	private Label 							errDateOfBirthEmpty;
	private Label 							errDateOfBirthNoFuture;
	private Listbox 						cmbCitizenship; 
	private Label 							errCitizenshipEmpty;
	private Textbox 						txtNPWP;
	private Label 							errNPWPEmpty; 
	private Label 							errNPWPNumeric;
	private Listbox 						cmbEducationalBackground;
	private Label 							errEducationalEmpty;
	private Listbox 						cmbWaperdTypeCode;
	private Label 							errWaperdTypeCodeEmpty;
	private Radiogroup						rgrActive;
	/* contact info */
	private Textbox 						txtPhoneNo; 
	private Textbox 						txtMobileNo;
	private Textbox 						txtEmail;
	/* address - ladr */
	private Textbox 						txtLadrLine1; 
	private Textbox 						txtLadrLine2; 
	private Textbox 						txtLadrLine3; 
	private Textbox 						txtLadrLine4;
	private Listbox 						cmbLadrCountry;
	private Listbox 						cmbLadrProvince; 
	private Listbox 						cmbLadrCity;
	private Textbox 						txtLadrPostalCode;
	/* address - hadr */
	private Checkbox 						chkSameLegalAddress;
	private Textbox 						txtHadrLine1; 
	private Textbox 						txtHadrLine2; 
	private Textbox 						txtHadrLine3; 
	private Textbox 						txtHadrLine4;
	private Listbox 						cmbHadrCountry;
	private Listbox 						cmbHadrProvince;
	private Listbox 						cmbHadrCity;
	private Textbox 						txtHadrPostalCode;
	/* error - address */
	private Label 							errLadrLine1Empty; 
	private Label 							errLadrCountryEmpty; 
	private Label 							errLadrProvinceEmpty;
	private Label 							errLadrPostalCodeEmpty; 
	private Label 							errHadrLine1Empty; 
	private Label 							errHadrCountryEmpty; 
	private Label 							errHadrProvinceEmpty; 
	private Label 							errHadrPostalCodeEmpty;
	private Label 							errHadrPostalCodeNumericOnly;
	private Label 							errLadrCityEmpty; 
	private Label 							errHadrCityEmpty;
	private Label 							errLadrPostalCodeNumericOnly;
	/* Identification */
	private Label 							errMissingId;
	private Div 							divCommonSalesIdentificationCreate;
	private Grid 							gridIdentificationResult;
	/**
	 * Counter for the identification grid that plays the same role as indexSearch does for
	 * certifications.
	 */
	private int indexIdSearch;
	/**
	 * Identification documents shown in the identification grid. initIdentification replaces this
	 * instance, and doValidate rejects the form while it is empty.
	 */
	private ListModelList modelIdList = new ListModelList();
	
	/**
	 * Number of years a parent certification's expiry moves by when a sub-certification is added
	 * under it or removed from it. It stays 0 when the lookup entry is missing, and then those
	 * moves change nothing.
	 */
	private int waperdUpdateYear;
	/**
	 * Runs after ZK has wired the components. It reads "branchId", "salesId" and "spv1" to "spv3"
	 * from arg, loads the record, and fills every selector with the stored choice preselected. It
	 * then attaches the listeners that keep the supervisor cascade and the agent list consistent,
	 * and finishes with addresses and identifications. An empty certification model is bound to
	 * the grid before any data is loaded, so the grid has a model even when the record has no
	 * certifications.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		SalesEngine engine = (SalesEngine) ContextHelper.getApplicationContext().getBean("salesEngine");
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// The lookup value is parsed with Integer.parseInt, so a value that is not a whole number
		// makes doAfterCompose throw NumberFormatException.
		LookupDetail waperdExpired = engineRef.getLookupByCategoryAndCode(LookupCategory.SALES_CERTIFICATION_EXPIRED_UPDATE, "WAPPERD");
		if(waperdExpired!=null){
			waperdUpdateYear = Integer.parseInt(waperdExpired.getLookupValue());
		}
		// The enclosing window must be a MainWinFoundationSalesSearch, or the cast fails. The same
		// parent is used later for getConfirmEditComposer and getWinSearch, and as the host of the
		// certification dialog.
		parent = (MainWinFoundationSalesSearch) winCommonSalesEdit.getParent();
		parent.setWinEdit(winCommonSalesEdit);
		
		indexSearch=0;
		modelList = new ListModelList();
		originalModelList = new ListModelList();
		gridResult.setRowRenderer(createGridRowRenderer());
		gridResult.setModel(modelList);
		branchId = (UUID) arg.get("branchId");
		branch = engineRef.getBranchById(branchId);
		UUID salesId = (UUID) arg.get("salesId");
		Sales sales = engine.getSalesObjectById(salesId);
		List<SalesCertification> salesCertifications = engine.getSalesCertificationById(salesId);
		// Certifications are fetched separately and attached to the record. The list field refers
		// to that same list.
		sales.setSalesCertifications(salesCertifications);
		list = sales.getSalesCertifications();
		
		LookupDetail levelSales = engineRef.getLookupById(sales.getSalesLevel());
		List<LookupDetail> levels = engineRef.getLookupByCategory(LookupCategory.SALES_LEVEL);
		for(LookupDetail salesLevel  : levels){
			Listitem listitem = new Listitem();
			listitem.setValue(salesLevel.getLookupDtlId());
			listitem.setLabel(salesLevel.getLookupValue());
			listitem.setParent(cmbSalesLevel);
			// The stored level is matched by its display value, not by its id, so getLookupById
			// must find the stored level for this comparison to run.
			if(salesLevel.getLookupValue().equals(levelSales.getLookupValue())){
				listitem.setSelected(true);
			}
		}
		
		//Sales Supervisor
		List<Sales> listSales = engineRef.getListSales();
		
		//initial condition
		Sales spv1 = (Sales) arg.get("spv1");
		// The supervisors come from the caller's arguments and may be null, in which case that
		// listbox keeps no preselection. The checks further down treat position 0 as "no
		// supervisor".
		Sales spv2 = (Sales) arg.get("spv2");
		Sales spv3 = (Sales) arg.get("spv3");
		
		//sal supervisor 1
		for(Sales supervisor : listSales){
			// The same supervisor list fills all three listboxes. An entry is preselected when its
			// salesId equals the stored supervisor's id.
			Listitem listitem = new Listitem();
			listitem.setValue(supervisor.getSalesId());
			listitem.setLabel(supervisor.getSalesName());
			listitem.setParent(cmbSalesSupervisor1);
			if(spv1!=null)
				if(supervisor.getSalesId().equals(spv1.getSalesId())) listitem.setSelected(true);
		}
		
		//sal supervisor 2
		for(Sales supervisor : listSales){
			Listitem listitem = new Listitem();
			listitem.setValue(supervisor.getSalesId());
			listitem.setLabel(supervisor.getSalesName());
			listitem.setParent(cmbSalesSupervisor2);
			if(spv2!=null)
				if(supervisor.getSalesId().equals(spv2.getSalesId())) listitem.setSelected(true);
		}
		
		//sal supervisor 3
		for(Sales supervisor : listSales){
			Listitem listitem = new Listitem();
			listitem.setValue(supervisor.getSalesId());
			listitem.setLabel(supervisor.getSalesName());
			listitem.setParent(cmbSalesSupervisor3);
			if(spv3!=null)
				if(supervisor.getSalesId().equals(spv3.getSalesId())) listitem.setSelected(true);
		}
		
		
		// When the record has an agent lookup, the agent list is filled and the outsource radio
		// follows outsourceAgent, where 1 selects Yes. Without one, No is selected and cmbAgent is
		// disabled at index 0; in that case it receives no agent items until Yes is checked.
		LookupDetail agentSales = engineRef.getLookupById(sales.getAgent());
		List<LookupDetail> agents = engineRef.getLookupByCategory(LookupCategory.SALES_AGENT);
		if(agentSales!=null){
			for(LookupDetail agent  : agents){
				Listitem listitem = new Listitem();
				listitem.setValue(agent.getLookupDtlId());
				listitem.setLabel(agent.getLookupValue());
				listitem.setParent(cmbAgent);
				if(agent.getLookupValue().equals(agentSales.getLookupValue())){
					listitem.setSelected(true);
				}
			}
			if(sales.getOutsourceAgent().shortValue()==(short)1){
				rdoOutsourceSalesAgentYes.setSelected(true);
			}else{
				rdoOutsourceSalesAgentNo.setSelected(true);
			}
		}else{
			rdoOutsourceSalesAgentNo.setSelected(true);
			cmbAgent.setDisabled(true);
			cmbAgent.setSelectedIndex(0);
		}
		
		// The loaded rows replace the empty models only when the first certification has a
		// documentId. Both new ListModelLists hold the same certification objects, so a
		// deleteStatus or expiry change made through one is seen through the other.
		if((sales.getSalesCertifications().size()>0) && (sales.getSalesCertifications().get(0).getDocumentId()!=null)){
			modelList = new ListModelList(sales.getSalesCertifications());
			originalModelList = new ListModelList(sales.getSalesCertifications());
			gridResult.setModel(modelList);
			gridResult.setRowRenderer(createGridRowRenderer());
		}
		
		// Sets up the cascade rule: supervisor 2 is enabled only once supervisor 1 is chosen, and
		// supervisor 3 only once supervisor 2 is chosen. It runs after preselection so the enabled
		// state matches the stored supervisors.
		if(cmbSalesSupervisor1.getSelectedIndex()<=0){
			cmbSalesSupervisor2.setDisabled(true);
			cmbSalesSupervisor2.setSelectedIndex(0);
		}else{
			cmbSalesSupervisor2.setDisabled(false);
		}
		
		if(cmbSalesSupervisor2.getSelectedIndex()<=0){
			cmbSalesSupervisor3.setDisabled(true);
			cmbSalesSupervisor3.setSelectedIndex(0);
		}else{
			cmbSalesSupervisor3.setDisabled(false);
		}
		
		
		// Clearing supervisor 1 back to position 0 resets and disables both lower levels, so a
		// supervisor 2 or 3 can never be left chosen without supervisor 1.
		cmbSalesSupervisor1.addEventListener("onSelect", new SerializableEventListener() {
			private static final long serialVersionUID = 7495687025835984115L;

			public void onEvent(Event event) throws Exception {
				 if("onSelect".equals(event.getName()) && cmbSalesSupervisor1.getSelectedIndex()>0){
					cmbSalesSupervisor2.setDisabled(false);
				}else if("onSelect".equals(event.getName()) && cmbSalesSupervisor1.getSelectedIndex()<=0){
					cmbSalesSupervisor2.setSelectedIndex(0);
					cmbSalesSupervisor2.setDisabled(true);
					
					cmbSalesSupervisor3.setDisabled(true);
					cmbSalesSupervisor3.setSelectedIndex(0);
				}
			}
		});
		
		
		// Applies the same rule one level down: clearing supervisor 2 resets and disables
		// supervisor 3.
		cmbSalesSupervisor2.addEventListener("onSelect", new SerializableEventListener() {
			private static final long serialVersionUID = 4995007991372280821L;

			public void onEvent(Event event) throws Exception {
				 if("onSelect".equals(event.getName()) && cmbSalesSupervisor2.getSelectedIndex()>0){
					cmbSalesSupervisor3.setDisabled(false);
				}else if("onSelect".equals(event.getName()) && cmbSalesSupervisor2.getSelectedIndex()<=0){
					cmbSalesSupervisor3.setSelectedIndex(0);
					cmbSalesSupervisor3.setDisabled(true);
				}
			}
		});
		
		
		// Checking Yes rebuilds cmbAgent from scratch, with a please-select item at index 0
		// followed by every agent captured in agents. Any previous agent selection is dropped, so
		// the user must pick again.
		rdoOutsourceSalesAgentYes.addEventListener("onCheck", new SerializableEventListener() {
			private static final long serialVersionUID = 6612945090279371044L;

			public void onEvent(Event event) throws Exception {
				 if("onCheck".equals(event.getName())){
					 cmbAgent.setDisabled(false);
				 	cmbAgent.getChildren().clear();
				 	Listitem listitemDef = new Listitem();
				 	listitemDef.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
				 	listitemDef.setParent(cmbAgent);
					for(LookupDetail agent  : agents){
						Listitem listitem = new Listitem();
						listitem.setValue(agent.getLookupDtlId());
						listitem.setLabel(agent.getLookupValue());
						listitem.setParent(cmbAgent);
					}
				}
			}
		});
		// Choosing No disables the list at index 0. getArg only reads an agent above index 0, so
		// it then sends a null agentId and an empty label.
		rdoOutsourceSalesAgentNo.addEventListener("onCheck", new SerializableEventListener() {
			private static final long serialVersionUID = -7526069509957309904L;

			public void onEvent(Event event) throws Exception {
				 if("onCheck".equals(event.getName())){
					 cmbAgent.setDisabled(true);
					 cmbAgent.setSelectedIndex(0);
				}
			}
		});
		
		List<LookupDetail> waperds = engineRef.getLookupByCategory(LookupCategory.WPR_TYPE_CODE);
		for (LookupDetail waperd : waperds) {
			Listitem listitem = new Listitem();
			listitem.setValue(waperd.getLookupDtlId());
			listitem.setLabel(waperd.getLookupValue());
			listitem.setParent(cmbWaperdTypeCode);
			// A waperd type is preselected only when the record has one stored and it matches the
			// lookup's id. The item's value is the lookup detail id that getArg sends.
			if(sales.getWaperdTypeCode()!=null)
			if (sales.getWaperdTypeCode().equals(waperd.getId()))
				listitem.setSelected(true);
		}
		List<LookupDetail> educationalBackgrounds = engineRef.getLookupByCategory(LookupCategory.EDUCATIONAL_BACKGROUND);
		for (LookupDetail educationalBackground : educationalBackgrounds) {
			Listitem listitem = new Listitem();
			listitem.setValue(educationalBackground.getLookupDtlId());
			listitem.setLabel(educationalBackground.getLookupValue());
			listitem.setParent(cmbEducationalBackground);
			if(sales.getEducationalBackground()!=null)
			if (sales.getEducationalBackground().equals(educationalBackground.getId()))
				listitem.setSelected(true);
		}
		// The item value is the enum code as a String, so getArg sends citizenship as text.
		// Preselection calls equals on the stored citizenship, so that value must be non-null.
		for (Citizenship citizenship : Citizenship.values()) {
			Listitem listitem = new Listitem(citizenship.getValue());
			listitem.setValue(String.valueOf(citizenship.getCode()));
			listitem.setParent(cmbCitizenship);
			if(sales.getCitizenship().equals(citizenship.getCode()))
			listitem.setSelected(true);
		}
		
		// One radio is added per Gender constant, with the code as a String value. The stored
		// gender must be non-null for the equals call.
		for (Gender gender : Gender.values()) {
			Radio radio = new Radio(gender.getValue());
			radio.setValue(String.valueOf(gender.getCode()));
			radio.setParent(rgrGender);
			if(sales.getGender().equals(gender.getCode()))
				radio.setSelected(true);
		}
		// One radio is added per Status constant. The one matching the stored waperd status code
		// is selected, and that stored code must be non-null.
		for (Status status : Status.values()) {
			Radio radio = new Radio(status.getLabel());
			radio.setValue(String.valueOf(status.getCode()));
			radio.setParent(rgrActive);
			if(sales.getWaperdStatusCode().equals(status.getCode()))
				radio.setSelected(true);
		}
		
		// These lists are filled for the default country first. initAddress then rebuilds them
		// through renderListboxProvinces for the countries stored on the record.
		getStatesAdr(cmbHadrProvince, DEFAULT_COUNTRY_CODE);
		getStatesAdr(cmbLadrProvince, DEFAULT_COUNTRY_CODE);
		initAddress(sales);
		initIdentification(sales);
	}
	/**
	 * Fills a province list for the country with a please-select item at index 0. A lookup failure
	 * throws DraritorException to the caller.
	 */
	private void getStatesAdr(Listbox listbox, String countryCode) throws DraritorException {
		listbox.getItems().clear();

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<State> stateList = referenceLookupEngine.getStates(countryCode);

		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(listbox);
		for (State state : stateList) {
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(listbox);
		}
	}
	/**
	 * Packs the form for the confirm page. Each choice is sent both as a display label and as a
	 * value, for example "lblGender" and "gender". btnSubmit calls this only after doValidate
	 * passes. Several getSelectedItem() calls, such as gender, citizenship and every address
	 * listbox, expect a selection to exist, because a missing one would throw
	 * NullPointerException.
	 */
	public Map<String, Object> getArg(){
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("txtSalesCode", txtSalesCode.getValue());
		arg.put("txtSalesName", txtSalesName.getValue());
		arg.put("txtMiddleName", txtMiddleName.getValue());
		arg.put("txtLastName", txtLastName.getValue());
		
		// Both strings start empty, so when no outsource radio is selected, empty strings are sent
		// for it.
		String label = "";
		String value = "";
		if(rgrOutsourceSalesAgent.getSelectedIndex()!=-1){
			label = rgrOutsourceSalesAgent.getItemAtIndexApi(rgrOutsourceSalesAgent.getSelectedIndex()).getLabel();
			value = rgrOutsourceSalesAgent.getItemAtIndexApi(rgrOutsourceSalesAgent.getSelectedIndex()).getValue();
		}
		arg.put("rgrOutsourceSalesAgentValue",value);
		arg.put("lblOutSourceSalesAgent",label);
		
		UUID salesLevelId = null;
		if(cmbSalesLevel!=null && cmbSalesLevel.getSelectedIndex()!=-1){
			label = cmbSalesLevel.getItemAtIndex(cmbSalesLevel.getSelectedIndex()).getLabel();
			salesLevelId = (UUID) cmbSalesLevel.getSelectedItem().getValue();
		}
		arg.put("salesLevelId",salesLevelId);
		arg.put("cmbSalesLevelValue",label);
		
		
		String lblSpv1 = "";
		UUID salesSpv1Id = null;
		// A supervisor is sent only above position 0. Otherwise the id is null and the label is
		// "".
		if(cmbSalesSupervisor1 !=null && cmbSalesSupervisor1.getSelectedIndex()>0){
			lblSpv1 = cmbSalesSupervisor1.getItemAtIndex(cmbSalesSupervisor1.getSelectedIndex()).getLabel();
			salesSpv1Id = (UUID) cmbSalesSupervisor1.getSelectedItem().getValue();
		}
		arg.put("salesSpv1Id", salesSpv1Id);
		arg.put("cmbSalesSupervisor1Value", lblSpv1);
		
		String lblSpv2 = "";
		UUID salesSpv2Id = null;
		if (cmbSalesSupervisor2 != null && cmbSalesSupervisor2.getSelectedIndex() > 0) {
			lblSpv2 = cmbSalesSupervisor2.getItemAtIndex(cmbSalesSupervisor2.getSelectedIndex()).getLabel();
			salesSpv2Id = (UUID) cmbSalesSupervisor2.getSelectedItem().getValue();
		}				
		arg.put("salesSpv2Id", salesSpv2Id);
		arg.put("cmbSalesSupervisor2Value", lblSpv2);	
		
		String lblSpv3 = "";
		UUID salesSpv3Id = null;
		if (cmbSalesSupervisor3 != null && cmbSalesSupervisor3.getSelectedIndex() > 0) {
			lblSpv3 = cmbSalesSupervisor3.getItemAtIndex(cmbSalesSupervisor3.getSelectedIndex()).getLabel();
			salesSpv3Id = (UUID) cmbSalesSupervisor3.getSelectedItem().getValue();
		}
		arg.put("salesSpv3Id", salesSpv3Id);
		arg.put("cmbSalesSupervisor3Value", lblSpv3);
		
		arg.put("referralInfo", txtReferralInfo.getValue());
		
		UUID agentId = null;
		label = "";					
		if(cmbAgent!=null && cmbAgent.getSelectedIndex()>0){
			label = cmbAgent.getItemAtIndex(cmbAgent.getSelectedIndex()).getLabel();
			agentId = (UUID) cmbAgent.getSelectedItem().getValue();
		}				
		arg.put("agentId", agentId);
		arg.put("cmbAgentValue", label);
		
		// The branch label comes from the txtBranchName text that doAfterSelectBranch fills. The
		// branch id is whatever the branch field holds at submit, and falls back to the id passed
		// in at open only when branch is null.
		label = "";					
		label = txtBranchName.getText();
		if(branch!=null){
			branchId = branch.getBranchId();
		}
		arg.put("cmbBranch", label);
		arg.put("cmbBranchLabel", label);				
		arg.put("branchId", branchId);
		
		arg.put("lblGender", rgrGender.getSelectedItem().getLabel());
		arg.put("gender", rgrGender.getSelectedItem().getValue());
					
		arg.put("lblBirthPlace", txtBirthPlace.getValue());
		// Date of birth is sent twice: as formatted text, and truncated by DateUtil.getDateOnly.
		// Both steps expect a date to be present, which doValidate checks first.
		arg.put("lblBirthDate", new SimpleDateFormat(FormatterUtil.getDateFormat()).format(dtbDateOfBirth.getValue()));
		arg.put("birthDate", DateUtil.getDateOnly(dtbDateOfBirth.getValue()));
		arg.put("lblNPWP", txtNPWP.getValue());
		arg.put("lblCitizenship", cmbCitizenship.getSelectedItem().getLabel());
		arg.put("citizenship", cmbCitizenship.getSelectedItem().getValue()); 					
		arg.put("lblWaperdTypeCode", cmbWaperdTypeCode.getSelectedItem().getLabel());
		arg.put("waperdTypeCode", cmbWaperdTypeCode.getSelectedItem().getValue());
		arg.put("lblEducationalBackground", cmbEducationalBackground.getSelectedItem().getLabel());					
		arg.put("educationalBackground", cmbEducationalBackground.getSelectedItem().getValue());
		arg.put("lblWaperdStatusCode", rgrActive.getSelectedItem().getLabel());
		arg.put("waperdStatusCode", rgrActive.getSelectedItem().getValue());
		
		arg.put("txtPhoneNo", txtPhoneNo.getValue());
		arg.put("txtMobileNo", txtMobileNo.getValue());
		arg.put("txtEmail", txtEmail.getValue());
		
		arg.put("txtPhoneNo", txtPhoneNo.getValue());
		arg.put("txtMobileNo", txtMobileNo.getValue());
		arg.put("txtEmail", txtEmail.getValue());
		
		arg.put("txtLadrLine1", txtLadrLine1.getValue());
		arg.put("txtLadrLine2", txtLadrLine2.getValue());
		arg.put("txtLadrLine3", txtLadrLine3.getValue());
		arg.put("txtLadrLine4", txtLadrLine4.getValue());
		arg.put("cmbLadrCountry", cmbLadrCountry.getSelectedItem().getLabel());
		arg.put("cmbLadrCountryValue", cmbLadrCountry.getSelectedItem().getValue());
		arg.put("cmbLadrProvince", cmbLadrProvince.getSelectedItem().getLabel());
		arg.put("cmbLadrProvinceValue", cmbLadrProvince.getSelectedItem().getValue());
		arg.put("cmbLadrCity", cmbLadrCity.getSelectedItem().getLabel());
		arg.put("cmbLadrCityValue", cmbLadrCity.getSelectedItem().getValue()); 
		arg.put("txtLadrPostalCode", txtLadrPostalCode.getValue());
		
		arg.put("txtHadrLine1", txtHadrLine1.getValue());
		arg.put("txtHadrLine2", txtHadrLine2.getValue());
		arg.put("txtHadrLine3", txtHadrLine3.getValue());
		arg.put("txtHadrLine4", txtHadrLine4.getValue());
		arg.put("cmbHadrCountry", cmbHadrCountry.getSelectedItem().getLabel());
		arg.put("cmbHadrCountryValue", cmbHadrCountry.getSelectedItem().getValue());
		arg.put("cmbHadrProvince", cmbHadrProvince.getSelectedItem().getLabel());
		arg.put("cmbHadrProvinceValue", cmbHadrProvince.getSelectedItem().getValue());
		arg.put("cmbHadrCity", cmbHadrCity.getSelectedItem().getLabel());
		arg.put("cmbHadrCityValue", cmbHadrCity.getSelectedItem().getValue());
		arg.put("txtHadrPostalCode", txtHadrPostalCode.getValue());
		
		// The live identification model is put in the map itself, not a separate list.
		List<CustomerId> salesIds = this.modelIdList;
		arg.put("salesIds", salesIds);
		
		// The parent's confirm composer is passed through so the confirm page can reach it.
		arg.put("confirmComposer", parent.getConfirmEditComposer());
		
		UUID idSales = UUID.fromString(salesId.getValue());
		arg.put("salesId", idSales);
		// The grid and both certification models are passed as references, so the confirm page
		// works on the very objects this screen edited.
		arg.put("grid", gridResult); 
		arg.put("modelList", modelList); 
		arg.put("originalModelList", originalModelList); 
		// Forwards the "sales" argument exactly as this screen received it.
		arg.put("sales", this.arg.get("sales")); 
 	
		arg.put("title", CommonFns.getLabel("lbl.foundation.sales.saleseditconfirmtitle"));
		return arg;
	}
	/**
	 * Navigates to the confirm page only when every check passes. Otherwise the screen stays open
	 * with the error labels that doValidate switched on.
	 */
	public void onClick$btnSubmit(Event e){
		if(doValidate())
			navigateTo(ResourceHelper.getFoundationResource("zul.foundationSalesConfirm"), 
					getArg(), winCommonSalesEdit);
	}
	
	/**
	 * Opens the certification dialog in add mode for a root certification: index -1 and no parent
	 * fields. The result returns through doAfterSelectSalesAndCert. indexSearch is reset so the
	 * next re-render numbers rows from 0.
	 */
	public void onClick$btnAddCertification(Event e){
		indexSearch=0;
		Map<String, Object> argData = new HashMap<String, Object>();
		argData.put("title", CommonFns.getLabel("lbl.foundation.sales.salesaddcertificationtitle"));
		argData.put("caller", this);
		argData.put("mode", "add");
		argData.put("index", -1);
		argData.put("certtype", CertificateType.Certificate);
		SalesCertification object = new SalesCertification();
		Search.addSalesCertificate(parent, argData, object);
	}
	/**
	 * Callback from the certification dialog. In "add" mode, the object is marked not deleted and
	 * appended to both lists, but only if the dialog set a document type. sortCertificate then
	 * regroups the grid, and for a sub-certification the parent's expiry is moved forward. In
	 * "edit" mode, only the modelList entry at idx is replaced. Any other mode is ignored.
	 */
	@Override
	public void doAfterSelectSalesAndCert(SalesCertification object, String mode, int idx) {
		if(mode.equals("add")){
			object.setDeleteStatus(BooleanStatus.No.getCode());
			if(object.getDocumentType()!=null){
				modelList.add(object);
				originalModelList.add(object);
				sortCertificate();
				// With waperdUpdateYear 2, adding a sub-certification pushes its parent's expiry
				// two years later. Deleting it later calls the same method with -1, which moves
				// the expiry back two years.
				if(object.getParentDocumentId()!=null)
					updateExpiredDate(object.getParentDocumentId(),1);
				gridResult.setModel(modelList);
			}
		}else if(mode.equals("edit")){
			modelList.set(idx, object);
			gridResult.setModel(modelList);
			indexSearch=0;
		}
	}
	/**
	 * Moves the parent's expiry by waperdUpdateYear times multiplier years, changing the shared
	 * object in place. For example, 3 and -1 moves it 3 years earlier. Nothing happens when the
	 * parent is not in modelList or has no expiry.
	 */
	private void updateExpiredDate(UUID parentDocumentId,int multiplier) {
		SalesCertification parentSalesCerts = getParentCert(parentDocumentId);
		if(parentSalesCerts!=null && parentSalesCerts.getExpiredDate()!=null){
			Calendar cal = Calendar.getInstance();
			cal.setTime(parentSalesCerts.getExpiredDate());
			cal.add(Calendar.YEAR, (waperdUpdateYear*multiplier));
			parentSalesCerts.setExpiredDate(cal.getTime());
		}
	}
	/**
	 * Scans modelList in order and returns the first entry whose documentId equals the argument,
	 * or null. The argument must be non-null because equals is called on it.
	 */
	private SalesCertification getParentCert(UUID parentDocumentId) {
		List<SalesCertification> salesCerts = this.modelList;
        SalesCertification parentSalesCerts = null;
		for (SalesCertification salesCertification : salesCerts) {
			if(parentDocumentId.equals(salesCertification.getDocumentId())){
				parentSalesCerts = salesCertification;
				break;
			}
		}
		return parentSalesCerts;
	}
	/**
	 * Rebuilds modelList so that each root certification is directly followed by its direct
	 * sub-certifications. For [A, B, a1] where a1's parent is A, the result is [A, a1, B]. A
	 * sub-certification listed before its parent is still placed after it: [a1, A] becomes [A,
	 * a1]. A sub-certification whose parent is not in modelList is dropped. contains stops entries
	 * from being added twice. originalModelList keeps its own order.
	 */
	private void sortCertificate() {
		List<SalesCertification> newSalesCerts = new ArrayList<SalesCertification>();
		List<SalesCertification> salesCerts = modelList;
		for (SalesCertification salesCertification : salesCerts) {
			// ROOT CERTIFICATION
			if (salesCertification.getParentDocumentId() == null
					&& !newSalesCerts.contains(salesCertification)) {
				newSalesCerts.add(salesCertification);
			}
			// SUB CERTIFICATION
			for (SalesCertification subCert : salesCerts) {
				if (subCert.getParentDocumentId() != null && 
							subCert.getParentDocumentId().equals(salesCertification.getDocumentId())
						 && !newSalesCerts.contains(subCert)) {
					newSalesCerts.add(subCert);
				}
			}
		}
		modelList = new ListModelList(newSalesCerts);
		gridResult.setModel(modelList);
	}
	/**
	 * Returns to the search window that the parent keeps.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winCommonSalesEdit);
	}
	/**
	 * Runs every check without stopping at the first failure, so all error labels are updated in
	 * one pass. It returns true only when no check failed. Each ComponentValidation call receives
	 * the label it should show or hide.
	 */
	public boolean doValidate() {
		boolean flag = true;
		
		if (ComponentValidation.isEmptyTextbox(txtSalesName, errSalesNameEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbSalesLevel, errSalesLevelEmpty))
			flag = false;
		
		if (ComponentValidation.isEmptyTextbox(txtMobileNo, errMobileNoEmpty)) {
			flag = false;
		}
		
		if(!ComponentValidation.isPhoneNo(txtMobileNo, errMobileNoEmpty))
			flag = false;
		
		if (ComponentValidation.isEmptyTextbox(txtEmail, errEmailEmpty)) {
			flag = false;
		}
		
		if(!ComponentValidation.isEmail(txtEmail, errEmailInvalid))
			flag = false;
		
		// Outsource rule. When the selected radio's value equals BooleanStatus.Yes's text, an
		// agent above index 0 is required. Any other selected value hides the error. With no radio
		// selected, the check fails only when cmbAgent has no selection at all (-1).
		if (rgrOutsourceSalesAgent.getSelectedItem() != null) {
			if (rgrOutsourceSalesAgent.getSelectedItem().getValue().equals(BooleanStatus.Yes.toString())) {
				if (cmbAgent.getSelectedIndex() <= 0) {
					flag = false;
					errOutsourceSalesAgentEmpty.setVisible(true);
				}
			} else {
				errOutsourceSalesAgentEmpty.setVisible(false);
			}
		} else {
			if (cmbAgent.getSelectedIndex() == -1) {
				flag = false;
				errOutsourceSalesAgentEmpty.setVisible(true);
			}
		}
		
		if (ComponentValidation.isEmptyTextbox(txtBirthPlace, errBirthPlaceEmpty)) {
			flag = false;
		}
		// The numeric error is hidden first, so a message left from an earlier attempt clears. The
		// numeric check runs only when the field is non-empty.
		errNPWPNumeric.setVisible(false);
		if (ComponentValidation.isEmptyTextbox(txtNPWP, errNPWPEmpty)) {
			flag = false;
		}else if(!ComponentValidation.isNumberOnly(txtNPWP, errNPWPNumeric)){
			flag = false;
		}
		// The future-date check runs only when a date is present, so an empty box shows only the
		// empty-date error.
		if (ComponentValidation.isEmptyDatebox(dtbDateOfBirth, errDateOfBirthEmpty)) {
			flag = false;
		}else if (ComponentValidation.isFuture(dtbDateOfBirth, errDateOfBirthNoFuture)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbEducationalBackground, errEducationalEmpty))
			flag = false;
		
		if (ComponentValidation.isEmptyCombobox(cmbWaperdTypeCode, errWaperdTypeCodeEmpty))
			flag = false;
		
		if (ComponentValidation.isEmptyCombobox(cmbCitizenship, errCitizenshipEmpty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtLadrLine1, errLadrLine1Empty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtLadrPostalCode, errLadrPostalCodeEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbLadrCountry, errLadrCountryEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbLadrProvince, errLadrProvinceEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbLadrCity, errLadrCityEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtHadrLine1, errHadrLine1Empty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtHadrPostalCode, errHadrPostalCodeEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbHadrCountry, errHadrCountryEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbHadrProvince, errHadrProvinceEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbHadrCity, errHadrCityEmpty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtLadrPostalCode, errLadrPostalCodeNumericOnly)) {
			flag = false;
		}
		
		if (!ComponentValidation.isNumberOnly(txtLadrPostalCode, errLadrPostalCodeNumericOnly)) {
			flag = false;
		}
		if (!ComponentValidation.isNumberOnly(txtHadrPostalCode, errHadrPostalCodeNumericOnly)) {
			flag = false;
		}
		// At least one identification document is required. The label is hidden first so that
		// adding a document clears the message on the next submit.
		errMissingId.setVisible(false);
		if(modelIdList.size()==0){
			errMissingId.setVisible(true);
			flag = false;
		}
		return flag;
	}	
	
	/**
	 * Renders one certification row. Only rows whose deleteStatus is No get cells and advance
	 * indexSearch, so captured positions count rendered rows only. The delete handler removes rows
	 * from modelList, which keeps those positions aligned with it.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5945566241768159003L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SalesCertification) data);
			}

			private void renderDataRow(final Row row, final SalesCertification salesCertification) {
				log.info("sales status : " + salesCertification.getDeleteStatus());
				// deleteStatus must be non-null because shortValue() is called on it. The add
				// callback sets it to No for new rows.
				if(salesCertification.getDeleteStatus().shortValue() == BooleanStatus.No.getCode()){
					String  strCode =  salesCertification.getDocumentNo();
					// Both values capture indexSearch at render time. The edit link uses index,
					// and the delete link parses idx.
					String idx = indexSearch+"";
					final Integer index = indexSearch;
					new Label(strCode).setParent(row);
					new Label(salesCertification.getDocumentName()).setParent(row);
					LookupDetail certificate = null;
					// When the type lookup fails, a notify page opens and rendering continues.
					// When it yields null, no type cell is added, whereas a missing format gets an
					// empty label.
					try {
						ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
						certificate = engineRef.getLookupById(salesCertification.getDocumentType());
					} catch (DraritorException e) {
						Map<String, Object> argError = new HashMap<String, Object>();
						argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
						argError.put("Notification", MessageHelper.getMessage(e.getCode()));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonSalesEdit);
					}
					if(certificate !=null){
						new Label(certificate.getLookupValue()).setParent(row);
					}
					
					LookupDetail formatOfCert = null;
					try {
						ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
						formatOfCert = engineRef.getLookupById(salesCertification.getFormatCertification());
					} catch (DraritorException e) {
						Map<String, Object> argError = new HashMap<String, Object>();
						argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
						argError.put("Notification", MessageHelper.getMessage(e.getCode()));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonSalesEdit);
					}
					if(formatOfCert !=null){
						new Label(formatOfCert.getLookupValue()).setParent(row);
					} else{
						new Label("").setParent(row);
					}
	
					// Empty labels stand in for missing dates so the later cells stay under their
					// columns.
					if(salesCertification.getIssuedDate()!=null)
						new Label(sdf.format(salesCertification.getIssuedDate())).setParent(row);
					else{
						new Label().setParent(row);
					}
					if(salesCertification.getExpiredDate()!=null)
						new Label(sdf.format(salesCertification.getExpiredDate())).setParent(row);
					else
						new Label().setParent(row);
					
					
					Div div = new Div();
			    	A edit = new A(CommonFns.getLabel("lbl.common.edit"));
			    	// A root certification reopens the dialog with the entry at the captured
			    	// position. A sub-certification is reopened with its rendered object, plus its
			    	// parent's id, name and type value from modelList. For that path,
			    	// getParentCert must find the parent, or parentCert is null.
			    	edit.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 8685506102407690078L;
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if(eventName.equals("onClick")){
								SalesCertification sc = (SalesCertification) modelList.get(index);
								if(salesCertification.getParentDocumentId()==null){
									editCertification(index, sc, "lbl.foundation.sales.salesaddcertificationtitle", CertificateType.Certificate, null, null, null);
								}else{
									ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
									SalesCertification parentCert = getParentCert(salesCertification.getParentDocumentId());
									LookupDetail certificateTypeLookup = engineRef.getLookupById(parentCert.getDocumentType());
									editCertification(index, salesCertification, "lbl.foundation.sales.salesaddsubcertificationtitle", 
												CertificateType.SubCertificate, parentCert.getDocumentId(), parentCert.getDocumentName(), certificateTypeLookup.getLookupValue());
								}
							}
						}
						// Builds the edit-mode argument map. The dialog returns through
						// doAfterSelectSalesAndCert with mode "edit" and this index.
						private void editCertification(Integer idx, SalesCertification sc,String title,
													CertificateType type, UUID parentCertificateId, String parentCertificate, String parentCertificationType) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("title", CommonFns.getLabel(title));
							args.put("caller", FoundationSalesEditComposer.this);
							args.put("mode", "edit");
							args.put("index", idx);
							args.put("certtype", type);
							args.put("parentcert", parentCertificate);
							args.put("parentcertid", parentCertificateId);
							args.put("parentcerttype", parentCertificationType);
							Search.addSalesCertificate(parent, args, sc);
						}
			    	} );
			    	edit.setParent(div);
			    	div.appendChild(new Space());
			    	A delete = new A(CommonFns.getLabel("lbl.common.delete"));
			    	// Delete first marks the certification and its direct sub-certifications as
			    	// deleted in originalModelList, matched by documentId, so the confirm page
			    	// sees the removal. It then takes rows out of modelList. Deleting a root also
			    	// removes its direct sub-certifications from the grid. Deleting a
			    	// sub-certification moves its parent's expiry back through
			    	// updateExpiredDate(-1).
			    	delete.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 1285901392482265886L;
						 public void onEvent(Event event) throws Exception {
							 String eventName = event.getName();
							 if(eventName.equals("onClick")){
								int index = -1;
								for (int i = 0; i < originalModelList.size(); i++) {
									Object o = originalModelList.get(i);
									if(o instanceof SalesCertification){
										SalesCertification x = (SalesCertification) o;
										// Every entry in originalModelList must have a non-null
										// documentId, because equals is called on it.
										if(x.getDocumentId().equals(salesCertification.getDocumentId())){
											index = i;
											break;
										}
									}
								}
								if(index!=-1){
									SalesCertification sc = (SalesCertification) originalModelList.get(index);
									sc.setDeleteStatus(BooleanStatus.Yes.getCode());
									originalModelList.set(index, sc);
									for (Object salesCert : originalModelList) {
										if(sc.getDocumentId().equals(((SalesCertification)salesCert).getParentDocumentId())){
											((SalesCertification)salesCert).setDeleteStatus(BooleanStatus.Yes.getCode());
										}
									}
								}
								 // The entry removed from modelList is the one at the position
								 // captured when this row was rendered.
								 SalesCertification sc = (SalesCertification) modelList.get(Integer.parseInt(idx));
								 if(salesCertification.getParentDocumentId() == null){
									 List<SalesCertification> deletedCerts = new ArrayList<SalesCertification>();
									 for (Object salesCert : modelList) {
										 if(sc.getDocumentId().equals(((SalesCertification)salesCert).getParentDocumentId()
												 )){
											 	// Each direct sub-certification found moves the
											 	// deleted root's expiry back by waperdUpdateYear,
											 	// trimmed to the date. With two sub-certifications
											 	// and waperdUpdateYear 2, it moves four years
											 	// earlier. The root must have an expiry for setTime.
											 	Calendar cal = Calendar.getInstance();
											 	cal.setTime(salesCertification.getExpiredDate());
											 	cal.add(Calendar.YEAR, (waperdUpdateYear*-1));
											 salesCertification.setExpiredDate(DateUtil.getDateOnly(cal.getTime()));
											 	deletedCerts.add((SalesCertification)salesCert);
										 }
									 }
									 // Sub-certifications are collected during the scan and
									 // removed afterwards, so modelList is not changed while it is
									 // being iterated.
									 for (SalesCertification salesCert : deletedCerts) {
										 modelList.remove(salesCert);
									}
								 }else{
									 updateExpiredDate(salesCertification.getParentDocumentId(),-1);
								 }
								 // indexSearch is reset before the model is rebound, so the
								 // re-render assigns positions from 0 that match the shortened
								 // modelList.
								 modelList.remove(sc);
						    	 indexSearch=0;
						    	 gridResult.setModel(modelList);
								 gridResult.removeChild(row);
								 row.detach();
							 }
						 }
			    	} );
			    	delete.setParent(div);
			    	div.appendChild(new Space());
			    	// Only root certifications get an add-sub link, so sub-certifications can be
			    	// created only one level deep from this screen.
			    	if(salesCertification.getParentDocumentId()==null){
				    	A addSubCert = new A(CommonFns.getLabel("lbl.foundation.sales.salesaddsubcertificationtitle"));
				    	// Looks up the root's type value and opens the dialog in add mode with the
				    	// root's id, name and type. The result comes back through
				    	// doAfterSelectSalesAndCert, which then extends this root's expiry.
				    	addSubCert.addEventListener("onClick", new SerializableEventListener() {
							@Override
							public void onEvent(Event event) throws Exception {
								ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
								LookupDetail certificateTypeLookup = engineRef.getLookupById(salesCertification.getDocumentType());
								addCertificate("lbl.foundation.sales.salesaddsubcertificationtitle", CertificateType.SubCertificate, salesCertification.getDocumentId(), 
										salesCertification.getDocumentName(), certificateTypeLookup.getLookupValue());
							}
				    	} );
				    	addSubCert.setParent(div);
			    	}
			    	div.setParent(row);
					// Advances only for rendered rows, which keeps the captured positions in step
					// with modelList.
					indexSearch++;
				}
			}
		};
	}
//FOR BRANCH
	public void onClick$btnSearchBranchCode(Event e) {
					// The fresh Branch object is handed to the branch search, and getArg later
					// reads its id. doAfterSelectBranch copies code and name from its argument
					// into the textboxes.
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("caller", this);
					branch = new Branch();
					Search.searchBranchCode(divCommonSalesEdit, args, branch);
	}
	/**
	 * Copies only non-null fields, so a result without a code or name leaves that textbox
	 * unchanged.
	 */
	@Override
	public void doAfterSelectBranch(Branch branch) {
		if (branch.getBranchCode() != null)
			this.txtBranchCode.setValue(branch.getBranchCode());
		if (branch.getBranchName() != null)
			this.txtBranchName.setValue(branch.getBranchName());
	}
	//FOR ADDRESS
	private void initAddress(Sales sales) {
		// Fills the address fields by position: the first SalesAddress is legal and the second is
		// home. Any later entries are skipped, and addressType is only logged. getSalesAddresses
		// must be non-null. If the countries cannot be loaded, a notify page opens and the country
		// lists keep only the placeholder.
		ReferenceLookupEngine 	referenceLookupEngine;
		
		referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<SalesAddress> addressList = sales.getSalesAddresses();
		List<Country> countryList = new ArrayList<Country>();
		try {
			countryList = referenceLookupEngine.getCountries();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonSalesEdit);
		}
		
		String legalCountry="";
		String legalState="";
		String legalCity="";
		String homeCountry="";
		String homeState="";
		String homeCity="";
		
		// Counts loop passes: 0 selects the legal fields and 1 selects the home fields.
		int test=0;
		for (SalesAddress salesAddress : addressList) {
			log.debug("SalesAddress : " + salesAddress.getAddressType() +", "+ salesAddress.getLine1());
			if (test==0) {
				txtLadrLine1.setValue(salesAddress.getLine1());
				txtLadrLine2.setValue(salesAddress.getLine2());
				txtLadrLine3.setValue(salesAddress.getLine3());
				txtLadrLine4.setValue(salesAddress.getLine4());
				if (salesAddress.getCountry() != null)
					legalCountry=salesAddress.getCountry();
				if (salesAddress.getProvince() != null)
					legalState=salesAddress.getProvince();
				if (salesAddress.getCity() != null)
					legalCity=salesAddress.getCity();
				txtLadrPostalCode.setValue(salesAddress.getPostalCode());
			} 
			
			if (test==1) {
				log.debug("HOME_ADDRESS");
				txtHadrLine1.setValue(salesAddress.getLine1());
				txtHadrLine2.setValue(salesAddress.getLine2());
				txtHadrLine3.setValue(salesAddress.getLine3());
				txtHadrLine4.setValue(salesAddress.getLine4());
				
				if (salesAddress.getCountry() != null)
					homeCountry=salesAddress.getCountry();
				if (salesAddress.getProvince() != null)
					homeState=salesAddress.getProvince();
				if (salesAddress.getCity() != null)
					homeCity=salesAddress.getCity();
				
				txtHadrPostalCode.setValue(salesAddress.getPostalCode());
			}
			test=test+1;
		}
		
		// Each list is rendered after its parent because provinces are fetched by country code and
		// cities by province code. An empty code leaves only the placeholder selected.
		renderListboxCountries(cmbLadrCountry, countryList, legalCountry);
		renderListboxProvinces(cmbLadrProvince, legalCountry, legalState);
		renderListboxCities(cmbLadrCity, legalState, legalCity);
		
		renderListboxCountries(cmbHadrCountry, countryList, homeCountry);
		renderListboxProvinces(cmbHadrProvince, homeCountry, homeState);
		renderListboxCities(cmbHadrCity, homeState, homeCity);
	}
	
	/**
	 * Copies the legal address into the home fields when checked. Unchecking leaves the home
	 * fields as they are. Country and province are copied by index, which works only while both
	 * listboxes hold the same entries in the same order. The city is copied by code after the home
	 * city list is rebuilt.
	 */
	public void onCheck$chkSameLegalAddress(Event e){
		if (chkSameLegalAddress.isChecked()) {
			txtHadrLine1.setValue(txtLadrLine1.getValue());
			txtHadrLine2.setValue(txtLadrLine2.getValue());
			txtHadrLine3.setValue(txtLadrLine3.getValue());
			txtHadrLine4.setValue(txtLadrLine4.getValue());
			txtHadrPostalCode.setValue(txtLadrPostalCode.getValue());
			
			if((cmbLadrCountry.getSelectedItem()!=null) && (cmbLadrCountry.getSelectedIndex()>0)){
				cmbHadrCountry.setSelectedIndex(cmbLadrCountry.getSelectedIndex());
				// The home provinces are rebuilt for the copied country before the province index
				// is copied. When no legal country is chosen, they are not rebuilt.
				renderListboxProvinces(cmbHadrProvince,cmbHadrCountry.getSelectedItem().getValue().toString(),"");
			}
			if((cmbLadrProvince.getSelectedItem()!=null) && 
					(cmbLadrProvince.getSelectedIndex()>0) && (cmbHadrCountry.getSelectedItem()!=null)){
				cmbHadrProvince.setSelectedIndex(cmbLadrProvince.getSelectedIndex());
			}
			if((cmbLadrCity.getSelectedItem()!=null) && 
					(cmbLadrCity.getSelectedIndex()>0) && (cmbHadrProvince.getSelectedItem()!=null)){
				// The home cities are rebuilt for the home province, and the legal city's code is
				// selected. Without a legal city, the list is rebuilt for an empty province code.
				renderListboxCities(cmbHadrCity,cmbHadrProvince.getSelectedItem().getValue().toString(),cmbLadrCity.getSelectedItem().getValue().toString());
			}else{
				renderListboxCities(cmbHadrCity,"","");
			}
		}
	}
	
	/**
	 * Rebuilds the list with a please-select item at index 0 and one item per state, whose value
	 * is the state code, and selects the item matching provinceCode. provinceCode must be
	 * non-null. A lookup failure opens a notify page and leaves only the placeholder.
	 */
	private void renderListboxProvinces(Listbox listbox, String countryCode,
			String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<State> stateList = new ArrayList<State>();
		try {
			stateList = referenceLookupEngine.getStates(countryCode);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonSalesEdit);
		}
		listbox.getChildren().clear();
		Listitem pleaseSelect = new Listitem(CommonFns
				.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);
		for (State state : stateList) {
			Listitem listitem = new Listitem(state.getStateName(),
					state.getStateCode());
			listitem.setParent(listbox);
			if (provinceCode.equals(state.getStateCode()))
				listbox.setSelectedItem(listitem);
		}
	}
	
	/**
	 * Works like renderListboxProvinces for cities of one province, selecting by city code.
	 * cityCode must be non-null.
	 */
	private void renderListboxCities(Listbox listbox, String provinceCode,
			String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<City> cityList = new ArrayList<City>();
		try {
			cityList = referenceLookupEngine.getCities(provinceCode);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonSalesEdit);
		}
		listbox.getChildren().clear();
		Listitem pleaseSelect = new Listitem(CommonFns
				.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);
		for (City city : cityList) {
			Listitem listitem = new Listitem(city.getCityName(),
					city.getCityCode());
			listitem.setParent(listbox);
			if (cityCode.equals(city.getCityCode()))
				listbox.setSelectedItem(listitem);
		}
	}
	
	/**
	 * Rebuilds the list from an already loaded country list, so there is no lookup call here. The
	 * country matching countryCode is selected, and countryCode must be non-null.
	 */
	private void renderListboxCountries(Listbox listbox,List<Country> countryList, String countryCode) {
		listbox.getChildren().clear();
		Listitem pleaseSelect = new Listitem(CommonFns
				.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);
		for (Country country : countryList) {
			Listitem listitem = new Listitem(country.getShortName(),
					country.getCountryCode());
			listitem.setParent(listbox);
			if (countryCode.equals(country.getCountryCode()))
				listbox.setSelectedItem(listitem);
		}
	}
	
	//FOR IDENTIFICATION
	private void initIdentification(Sales sales){
		// A new model is created on each call, and the record's identification documents are
		// copied in when present. The renderer is bound after the model.
		modelIdList = new ListModelList();
		
		if(sales.getCustomerIds()!=null)
			modelIdList.addAll(sales.getCustomerIds());
		
		gridIdentificationResult.setModel(modelIdList);
		gridIdentificationResult.setRowRenderer(createIdGridRowRenderer());
	}
	
	/**
	 * Renders one identification row. Each row captures indexIdSearch as its position in
	 * modelIdList, and the edit and delete links use that position. Deleted documents are removed
	 * outright, with no delete flag.
	 */
	protected SerializableRowRenderer createIdGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3155454739858886657L;
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}
			private void renderDataRow(final Row row, final CustomerId ci) {
				final int idx = indexIdSearch;
				new Label(ci.getIdNumber()).setParent(row);
				new Label(ci.getIdOwnerName()).setParent(row);
				
				// The document type is shown through getLookupValue, which returns an empty string
				// when the lookup is missing.
				new Label(getLookupValue(ci.getIdType())).setParent(row);
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				Label issuedDateLabel = new Label();
				if(ci.getIssuedDate()!=null)
					issuedDateLabel.setValue(sdf.format(ci.getIssuedDate()));
				issuedDateLabel.setParent(row);
				
				Label expiredDateLabel = new Label();
				if(ci.getExpiredDate()!=null)
					expiredDateLabel.setValue(sdf.format(ci.getExpiredDate()));
				expiredDateLabel.setParent(row);
				Div div = new Div();
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -7708883310401236483L;
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")){
							// Opens the identification dialog for the entry at the captured
							// position. The result comes back through
							// doAfterAddPersonalIdentification with that index in "ind".
							CustomerId cb = (CustomerId) modelIdList.get(idx);
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("caller", FoundationSalesEditComposer.this);
							args.put("ind", idx);
							Search.addPersonalIdentification(divCommonSalesIdentificationCreate,args,cb);
						}
					}
				} );
				edit.setParent(div);
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 7785008207125263799L;
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")){
							// idx is an int, so remove(int) drops by position, not by object. The
							// grid's model is the list that initIdentification or the add paths
							// bound, so the removal shows in modelIdList.
							ListModelList lml = (ListModelList) gridIdentificationResult.getModel();
							lml.remove(idx);
							gridIdentificationResult.setModel(lml);
							indexIdSearch=0;
						}
					}
				} );
				delete.setParent(div);
				div.setParent(row);
				indexIdSearch++;
			}
		};
	}

	/**
	 * Returns the lookup's display value. It returns an empty string when the detail is not found
	 * or the engine throws; the exception is logged.
	 */
	public String getLookupValue(UUID lookupDetailId){
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if(lookupDetail!=null)
				lookupValue = lookupDetail.getLookupValue();
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		return lookupValue;
	}
	
	/**
	 * Opens the identification dialog in add mode with index -1. Right after the call, the new
	 * object is appended only if it already carries an id number. It then gets a random
	 * identificationId and seq 0, and the grid is rebound with a fresh renderer and the counter at
	 * 0.
	 */
	public void onClick$btnIdentificationAdd(Event e){
		Map<String, Object> arg = new HashMap<String, Object>();
		CustomerId object = new CustomerId();
		arg.put("customerIds", this.modelIdList);
		arg.put("caller", this);
		arg.put("ind", -1);
		Search.addPersonalIdentification(divCommonSalesIdentificationCreate, arg, object);
		if (object.getIdNumber() != null) {
			indexIdSearch = 0;
			modelIdList.add(object);
			object.setIdentificationId(UUID.randomUUID());
			object.setSeq(Long.valueOf(0));
			
			gridIdentificationResult.setModel(modelIdList);
			gridIdentificationResult.setRowRenderer(createIdGridRowRenderer());
		}
	}
	
	/**
	 * Opens the dialog in add mode like btnAddCertification, and also passes the parent's name, id
	 * and type so the result is created as a sub-certification.
	 */
	private void addCertificate(String title, CertificateType type, UUID parentCertificateId, String parentCertificate, String parentCertificationType) {
		indexSearch=0;
		Map<String, Object> argData = new HashMap<String, Object>();
		argData.put("title", CommonFns.getLabel(title));
		argData.put("caller", this);
		argData.put("mode", "add");
		argData.put("index", -1);
		argData.put("certtype", type);
		argData.put("parentcert", parentCertificate);
		argData.put("parentcertid", parentCertificateId);
		argData.put("parentcerttype", parentCertificationType);
		SalesCertification object = new SalesCertification();
		Search.addSalesCertificate(parent, argData, object);
	}
	/**
	 * Callback from the identification dialog. An idx of -1 appends the object if it has an id
	 * number, with a random identificationId and seq 0. Any other idx replaces the entry at that
	 * position. The counter is reset so the re-render numbers from 0. idx must be non-null,
	 * because comparing it with -1 unboxes it.
	 */
	@Override
	public void doAfterAddPersonalIdentification(Integer idx, CustomerId object) {
		if (idx == -1) {
			if (object.getIdNumber() != null) {
				indexIdSearch = 0;
				modelIdList.add(object);
				object.setIdentificationId(UUID.randomUUID());
				object.setSeq(Long.valueOf(0));
				gridIdentificationResult.setModel(modelIdList);
				gridIdentificationResult.setRowRenderer(createIdGridRowRenderer());
			}
		} else if (idx != -1) {
			modelIdList.set(idx, object);
			gridIdentificationResult.setModel(modelIdList);
			indexIdSearch = 0;
		}
		
	}
}
