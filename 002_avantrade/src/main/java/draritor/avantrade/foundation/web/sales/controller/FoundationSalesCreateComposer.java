/*
 * Backs a ZK form for entering a new sales person: basic details, personal details, legal (Ladr)
 * and H (Hadr) addresses, a certification list and an identification list. doAfterCompose fills
 * the dropdowns from ReferenceLookupEngine and from enums, and wires the listeners that enable or
 * clear dependent fields. Certifications live in the inherited modelList shown in gridResult, and
 * identifications live in modelIdList shown in gridIdentificationResult. Popups opened through
 * Search report back via doAfterSelectSalesAndCert, doAfterAddPersonalIdentification and
 * doAfterSelectBranch. On submit, doValidate marks every bad field, and only if all pass does
 * getArg pack the form into a map for the confirm page. Both row renderers number rows with a
 * shared counter that must be reset to 0 before the grid is rendered again.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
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
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.web.customer.controller.FoundationAddIdentificationInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerAddIdentificationInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationSearchBranchCodeCallerInterface;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.zkoss.zk.ui.event.Events;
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

/**
 * Composer for the create window, and also the callback target for the certification,
 * branch-search and identification popups, which it passes to Search as "caller".
 */
public class FoundationSalesCreateComposer extends CommonGridComposer implements FoundationSalesAddCertificationCallerInterface, FoundationSearchBranchCodeCallerInterface, FoundationCustomerAddIdentificationInterface, FoundationAddIdentificationInterface {
	
	/**
	 * The create window; its parent supplies the main window used as popup host, and it is the
	 * window navigateTo leaves on submit or error.
	 */
	private Window winCommonSalesCreate;
	/**
	 * Set once in doAfterCompose; Search.addSalesCertificate opens the certification popup against
	 * it.
	 */
	private AbstractMainWindowCreate parent;
	/**
	 * Shared formatter used by the certification row renderer for issued and expired dates; the
	 * identification renderer builds its own per row instead.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat (FormatterUtil.getDateFormat());
	private static final Logger log = LogManager.getLogger(FoundationSalesCreateComposer.class);

	// tabSalesBasicInfo
	private Textbox txtSalesCode;
	private Textbox txtSalesName;
	private Listbox cmbSalesLevel;
	private Listbox cmbSalesSupervisor1;
	private Listbox cmbSalesSupervisor2;
	private Listbox cmbSalesSupervisor3;
	private Textbox txtReferralInfo;
	private Radiogroup rgrOutsourceSalesAgent;
	private Radio rdoOutsourceSalesAgentYes;
	private Radio rdoOutsourceSalesAgentNo;
	private Listbox cmbAgent;
	private Textbox txtBranchCode;
	private Textbox txtBranchName;
	private Textbox txtPhoneNo;
	private Textbox txtMobileNo;
	private Textbox txtEmail;
	private Label errSalesCodeEmpty;
	private Label errSalesNameEmpty;
	private Label errSalesLevelEmpty;
	private Label errOutsourceSalesAgentEmpty;
	private Label errSalesNameTextOnly;
	private Label errPhoneNoEmpty;
	private Label errMobileNoEmpty;
	private Label errEmailEmpty;
	private Label errEmailInvalid;
	private Label errBranchEmpty;
	
	//Common Search
	private Div divCommonSalesCreate;
	/**
	 * Holds the object handed to the branch search popup; getArg reads branchId from this object,
	 * while doAfterSelectBranch only copies code and name into the text boxes.
	 */
	private Branch branch;
	
	//tabSalesBasicInfo
	private Textbox txtMiddleName;
	private Textbox txtLastName;
	private Radiogroup rgrSalesGender;
	private Textbox txtPlaceBirth;
	private DateboxRefined dtbDateOfBirth;
	private Listbox cmbCitizenship;
	private Textbox txtNPWP;
	private Listbox cmbEducationalBackground;
	private Listbox cmbWaperdTypeCode;
	private Radiogroup rgrActive;
	
	//Label Error
	private Label errBirthPlaceEmpty;
	private Label errDateOfBirthEmpty;
	private Label errDateOfBirthNoFuture;
	private Label errCitizenshipEmpty;
	private Label errNPWPEmpty;
	private Label errNPWPNumeric;
	private Label errEducationalEmpty;
	private Label errWaperdTypeCodeEmpty;
	
	private Div divCommonSalesIdentificationCreate;
	private Grid gridIdentificationResult;
	/**
	 * Row counter for the identification renderer; each rendered row takes the current value as
	 * its index into modelIdList, then increments it.
	 */
	private int indexIdSearch;
	/**
	 * Identifications entered so far; doValidate requires at least one, getArg hands it on as
	 * salesIds, and the identification popup receives it as customerIds.
	 */
	private ListModelList modelIdList = new ListModelList();
	
	//tabSalesAddress
	private Textbox txtLadrLine1;
	private Textbox txtLadrLine2;
	private Textbox txtLadrLine3;
	private Textbox txtLadrLine4;
	private Listbox cmbLadrCountry;
	private Listbox cmbLadrProvince;
	private Listbox cmbLadrCity;
	private Textbox txtLadrPostalCode;
	private Checkbox chkSameLegalAddress;
	private Textbox txtHadrLine1;
	private Textbox txtHadrLine2;
	private Textbox txtHadrLine3;
	private Textbox txtHadrLine4;
	private Listbox cmbHadrCountry;
	private Listbox cmbHadrProvince;
	private Listbox cmbHadrCity;
	private Textbox txtHadrPostalCode;
	
	// Error
	private Label errLadrLine1Empty;
	private Label errLadrCountryEmpty;
	private Label errLadrProvinceEmpty;
	private Label errLadrPostalCodeEmpty;
	private Label errHadrLine1Empty;
	private Label errHadrCountryEmpty;
	private Label errHadrProvinceEmpty;
	private Label errHadrPostalCodeEmpty;
	private Label errHadrPostalCodeNumericOnly;
	private Label errLadrCityEmpty;
	private Label errHadrCityEmpty;
	private Label errLadrPostalCodeNumericOnly;
	
	//Default country
	private static final String DEFAULT_COUNTRY_CODE = ResourceHelper.getFoundationResource("zul.defaultCountryCode");
	
	private Label errMissingId;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Row counter for the certification renderer, used the same way as indexIdSearch but against
	 * modelList.
	 */
	private int indexSearch;

	List<SalesCertification> list;
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires the window to sit directly inside a MainWinFoundationSalesCreate,
		// otherwise composing fails with ClassCastException; registering the window lets the
		// parent reach this create view.
		parent = (MainWinFoundationSalesCreate) winCommonSalesCreate.getParent();
		parent.setWinCreate(winCommonSalesCreate);
		// Start the certification row numbering at 0 before any row is rendered.
		indexSearch = 0;
		
		// Engine is fetched by bean name from the application context; it serves every list filled
		// below.
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		
		List<LookupDetail> levels = null;
		// Each sales level item carries the lookup detail id as value, which getArg later casts to
		// UUID as salesLevelId.
		levels = engineRef.getLookupByCategory(LookupCategory.SALES_LEVEL);
		for(LookupDetail salesLevel : levels){
			Listitem listitem = new Listitem();
			listitem.setValue(salesLevel.getLookupDtlId());
			listitem.setLabel(salesLevel.getLookupValue());
			listitem.setParent(cmbSalesLevel);
		}
		
		// Every existing sales person is offered in all three supervisor lists; a separate
		// Listitem is built per list because one component can have only one parent.
		List<Sales> listSales = engineRef.getListSales();
		for(Sales sales : listSales){
			Listitem listitem = new Listitem();
			listitem.setValue(sales.getSalesId());
			listitem.setLabel(sales.getSalesName());
			listitem.setParent(cmbSalesSupervisor1);
			
			listitem = new Listitem();
			listitem.setValue(sales.getSalesId());
			listitem.setLabel(sales.getSalesName());
			listitem.setParent(cmbSalesSupervisor2);
			
			listitem = new Listitem();
			listitem.setValue(sales.getSalesId());
			listitem.setLabel(sales.getSalesName());
			listitem.setParent(cmbSalesSupervisor3);
		}
		
		List<LookupDetail> agents = null;
		agents = engineRef.getLookupByCategory(LookupCategory.SALES_AGENT);
		for(LookupDetail agent : agents){
			Listitem listitem = new Listitem();
			listitem.setValue(agent.getLookupDtlId());
			listitem.setLabel(agent.getLookupValue());
			listitem.setParent(cmbAgent);
		}
		
		// Supervisors form a chain: level 2 is usable only when level 1 has an index above 0, and
		// level 3 only when level 2 does. On a fresh form nothing is selected (index -1), so both
		// are disabled and forced to index 0.
		if(cmbSalesSupervisor1.getSelectedIndex() <= 0){
			cmbSalesSupervisor2.setDisabled(true);
			cmbSalesSupervisor2.setSelectedIndex(0);
		} else {
			cmbSalesSupervisor2.setDisabled(false);
		}
		
		if(cmbSalesSupervisor2.getSelectedIndex() <= 0){
			cmbSalesSupervisor3.setDisabled(true);
			cmbSalesSupervisor3.setSelectedIndex(0);
		} else {
			cmbSalesSupervisor3.setDisabled(false);
		}
		
		// Choosing a real level-1 supervisor only enables level 2; choosing index 0 clears and
		// disables both level 2 and level 3, so a stale deeper choice cannot survive.
		cmbSalesSupervisor1.addEventListener(Events.ON_SELECT, new SerializableEventListener() {

			private static final long serialVersionUID = 282774016478553701L;

			@Override
			public void onEvent(Event event) throws Exception {
				if("onSelect".equals(event.getName()) && cmbSalesSupervisor1.getSelectedIndex() > 0){
					cmbSalesSupervisor2.setDisabled(false);
				}
				else if("onSelect".equals(event.getName()) && cmbSalesSupervisor1.getSelectedIndex() <= 0){
					cmbSalesSupervisor2.setSelectedIndex(0);
					cmbSalesSupervisor2.setDisabled(true);
					cmbSalesSupervisor3.setDisabled(true);
					cmbSalesSupervisor3.setSelectedIndex(0);
				}
			}
		});
		
		// Same rule one step down: level 3 follows level 2, and clearing level 2 resets level 3 to
		// index 0.
		cmbSalesSupervisor2.addEventListener(Events.ON_SELECT, new SerializableEventListener() {

			private static final long serialVersionUID = -3448158545691279352L;
	
			@Override
			public void onEvent(Event event) throws Exception {
				if("onSelect".equals(event.getName()) && cmbSalesSupervisor2.getSelectedIndex() > 0){
					cmbSalesSupervisor3.setDisabled(false);
				}
				else if("onSelect".equals(event.getName()) && cmbSalesSupervisor2.getSelectedIndex() <= 0){
					cmbSalesSupervisor3.setSelectedIndex(0);
					cmbSalesSupervisor3.setDisabled(true);
				}
			}
		});
		
		// The form starts with "No", which keeps the agent list disabled at index 0; getArg then
		// reports the agent as "-" with a null agentId.
		rdoOutsourceSalesAgentNo.setSelected(true);
		cmbAgent.setDisabled(true);
		cmbAgent.setSelectedIndex(0);
		// Picking "Yes" only unlocks the agent list; doValidate is what insists on a real agent.
		rdoOutsourceSalesAgentYes.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
			
			private static final long serialVersionUID = 1131982780543196272L;

			@Override
			public void onEvent(Event event) throws Exception {
				if("onCheck".equals(event.getName())){
					cmbAgent.setDisabled(false);
				}
			}
		});
		// Picking "No" locks the list again and drops any agent already chosen.
		rdoOutsourceSalesAgentNo.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
			
			private static final long serialVersionUID = -4478327591415790663L;

			@Override
			public void onEvent(Event event) throws Exception {
				if("onCheck".equals(event.getName())){
					cmbAgent.setDisabled(true);
					cmbAgent.setSelectedIndex(0);
				}
			}
		});
				
		List<LookupDetail> waperds = null;
		waperds = engineRef.getLookupByCategory(LookupCategory.WPR_TYPE_CODE);
		for(LookupDetail waperd : waperds){
			Listitem listitem = new Listitem();
			listitem.setValue(waperd.getLookupDtlId());
			listitem.setLabel(waperd.getLookupValue());
			listitem.setParent(cmbWaperdTypeCode);
		}
		
		// Citizenship values are the enum code turned into a String, with the enum value as label;
		// getArg forwards both.
		for (Citizenship citizenship: Citizenship.values()) {
			Listitem listitem = new Listitem(citizenship.getValue());
			listitem.setValue(String.valueOf(citizenship.getCode()));
			listitem.setParent(cmbCitizenship);
		}
		
		for (Gender gender: Gender.values()){
			Radio radio = new Radio(gender.getValue());
			radio.setValue(String.valueOf(gender.getCode()));
			radio.setParent(rgrSalesGender);
		}
		// The first gender radio is preselected, so rgrSalesGender.getSelectedItem() in getArg has
		// a selection unless the user can clear it.
		rgrSalesGender.setSelectedIndex(0);
		
		List<LookupDetail> educationalBackgrounds = null;
		educationalBackgrounds = engineRef.getLookupByCategory(LookupCategory.EDUCATIONAL_BACKGROUND);
		for(LookupDetail educationalBackground : educationalBackgrounds){
			Listitem listitem = new Listitem();
			listitem.setValue(educationalBackground.getLookupDtlId());
			listitem.setLabel(educationalBackground.getLookupValue());
			listitem.setParent(cmbEducationalBackground);
		}
		
		for (Status status: Status.values()){
			Radio radio = new Radio(status.getLabel());
			radio.setValue(String.valueOf(status.getCode()));
			radio.setParent(rgrActive);
		}
		// The first status radio is preselected for the same reason; getArg reads it as
		// waperdStatusCode.
		rgrActive.setSelectedIndex(0);
		
		// A fresh model is bound with the certification renderer before any row exists; popups add
		// to this model afterwards.
		modelList = new ListModelList();
		gridResult.setRowRenderer(createGridRowRenderer());
		gridResult.setModel(modelList);
		
		list= new ArrayList<SalesCertification>();
		
		// Both province lists start with the states of the default country; a DraritorException
		// here is not caught and aborts composing.
		getStatesAdr(cmbHadrProvince, DEFAULT_COUNTRY_CODE);
		getStatesAdr(cmbLadrProvince, DEFAULT_COUNTRY_CODE);
		
		// Countries are built after the province lists, so the preselected default country matches
		// the provinces already shown.
		initAddress();
	}
	
	/**
	 * Builds the argument map for the confirm page. Label keys carry display text, and the sales
	 * level, supervisors and agent also put their label under the *Value key, with the UUID in a
	 * separate *Id key. Dropdown index 0 counts as no choice, giving an empty label (or "-" for
	 * the agent) and a null id.
	 */
	public Map<String, Object> getArg() {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("txtSalesCode", txtSalesCode.getValue());
		arg.put("txtSalesName", txtSalesName.getValue());
		String label = "";
		String value = "";
		UUID valueUuid = null;
		// Reads the selected outsource radio through its index; doValidate has already failed when
		// that index is -1, so the lookup has an item here.
		label = rgrOutsourceSalesAgent.getItemAtIndexApi(rgrOutsourceSalesAgent.getSelectedIndex()).getLabel();
		value = rgrOutsourceSalesAgent.getItemAtIndexApi(rgrOutsourceSalesAgent.getSelectedIndex()).getValue();
		arg.put("rgrOutsourceSalesAgentValue", value);
		arg.put("lblOutSourceSalesAgent", label);
		UUID salesLevelId = null;
		label = "";
		// Example: with the level list at index 2, the label of item 2 and its UUID value are
		// taken; at index 0 or -1 both stay empty/null.
		if(cmbSalesLevel.getSelectedIndex() > 0){
			label = cmbSalesLevel.getItemAtIndex(cmbSalesLevel.getSelectedIndex()).getLabel();
			salesLevelId = (UUID) cmbSalesLevel.getSelectedItem().getValue();
		} 
		arg.put("cmbSalesLevel", label);
		arg.put("cmbSalesLevelValue", label);
		arg.put("salesLevelId", salesLevelId);
		
		UUID spvId1 = null;
		String labelSpv1  = "";
		// The null check guards the supervisor lists only; the UUID value comes from the selected
		// item, matching the index used for the label.
		if(cmbSalesSupervisor1 != null && cmbSalesSupervisor1.getSelectedIndex() > 0){
			labelSpv1 = cmbSalesSupervisor1.getItemAtIndex(cmbSalesSupervisor1.getSelectedIndex()).getLabel();
			spvId1 = (UUID) cmbSalesSupervisor1.getSelectedItem().getValue();
			
		} 
		arg.put("lblSalesSupervisor1", labelSpv1);
		arg.put("cmbSalesSupervisor1Value", labelSpv1);
		arg.put("salesSpv1Id", spvId1);
		
		String labelSpv12 = "";
		UUID spvId2 = null;
		if(cmbSalesSupervisor2 != null && cmbSalesSupervisor2.getSelectedIndex() > 0){
			labelSpv12 = cmbSalesSupervisor2.getItemAtIndex(cmbSalesSupervisor2.getSelectedIndex()).getLabel();
			spvId2 = (UUID) cmbSalesSupervisor2.getItemAtIndexApi(cmbSalesSupervisor2.getSelectedIndex()).getValue();
			
		} 
		arg.put("cmbSalesSupervisor2", labelSpv12);
		arg.put("cmbSalesSupervisor2Value", labelSpv12);
		arg.put("salesSpv2Id", spvId2);
		
		String labelSpv3 = "";
		UUID spvId3 = null;
		if(cmbSalesSupervisor3 != null && cmbSalesSupervisor3.getSelectedIndex() > 0){
			labelSpv3 = cmbSalesSupervisor3.getItemAtIndex(cmbSalesSupervisor3.getSelectedIndex()).getLabel();
			spvId3 = (UUID) cmbSalesSupervisor3.getItemAtIndexApi(cmbSalesSupervisor3.getSelectedIndex()).getValue();
			
		} 
		arg.put("cmbSalesSupervisor3", labelSpv3);
		arg.put("cmbSalesSupervisor3Value", labelSpv3);
		arg.put("salesSpv3Id", spvId3);
		
		arg.put("referralInfo", txtReferralInfo.getValue());
		// Agent fields default to "-" and null, which is what getArg sends whenever "No" is
		// chosen, since that resets the list to index 0.
		String labelAgent = "-";
		if(cmbAgent.getSelectedIndex() > 0){
			labelAgent = cmbAgent.getItemAtIndex(cmbAgent.getSelectedIndex()).getLabel();
			valueUuid = (UUID) cmbAgent.getItemAtIndexApi(cmbAgent.getSelectedIndex()).getValue();
		}
		arg.put("cmbAgent", labelAgent);
		arg.put("cmbAgentValue", labelAgent);
		arg.put("agentId", valueUuid);
		label = "";
		// Branch name is taken from the read-only text shown after the search popup.
		label = txtBranchName.getText();
		if(branch != null){
			valueUuid = branch.getBranchId();
		}
		arg.put("cmbBranch", label);
		arg.put("cmbBranchLabel", label);
		arg.put("branchId", valueUuid);
		arg.put("txtPhoneNo", txtPhoneNo.getValue());
		arg.put("txtMobileNo", txtMobileNo.getValue());
		arg.put("txtEmail", txtEmail.getValue());
		
		// The confirm page gets the class name of its composer plus the live certification grid
		// and model, so it can show the same rows without rebuilding them.
		arg.put("confirmComposer", "draritor.avantrade.foundation.web.sales.controller.FoundationSalesCreateConfirmComposer");
		arg.put("grid", gridResult);
		arg.put("modelList", gridResult.getModel());
		arg.put("title"		, CommonFns.getLabel("lbl.foundation.sales.salescreateconfirmtitle"));
		
		// These getSelectedItem() calls need a selection in every list below; getArg is only
		// reached through onClick$btnSubmit after doValidate passes, which checks each of them
		// with isEmptyCombobox first.
		arg.put("lblWaperdTypeCode", cmbWaperdTypeCode.getSelectedItem().getLabel());
		arg.put("waperdTypeCode", cmbWaperdTypeCode.getSelectedItem().getValue());
		arg.put("txtMiddleName", txtMiddleName.getValue());
		arg.put("txtLastName", txtLastName.getValue());
		arg.put("lblBirthPlace", txtPlaceBirth.getValue());
		// The birth date is sent twice: formatted with the app date pattern for display, and cut
		// to date only for storage.
		arg.put("lblBirthDate", new SimpleDateFormat(FormatterUtil.getDateFormat()).format(dtbDateOfBirth.getValue()));
		arg.put("birthDate", DateUtil.getDateOnly(dtbDateOfBirth.getValue()));
		arg.put("lblCitizenship", cmbCitizenship.getSelectedItem().getLabel());
		arg.put("citizenship", cmbCitizenship.getSelectedItem().getValue());
		arg.put("lblGender", rgrSalesGender.getSelectedItem().getLabel());
		arg.put("gender", rgrSalesGender.getSelectedItem().getValue());
		arg.put("lblNPWP", txtNPWP.getValue());
		arg.put("lblEducationalBackground", cmbEducationalBackground.getSelectedItem().getLabel());
		arg.put("educationalBackground", cmbEducationalBackground.getSelectedItem().getValue());
		arg.put("lblWaperdStatusCode", rgrActive.getSelectedItem().getLabel());
		arg.put("waperdStatusCode", rgrActive.getSelectedItem().getValue());
		
		//Address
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
		
		// The same list object bound to the identification grid is passed on, not a copy.
		List<CustomerId> salesIds = modelIdList;
		arg.put("salesIds", salesIds);
	
		return arg;
	}
	
	/**
	 * Navigation to the confirm page happens only when every check in doValidate passes; otherwise
	 * the error labels it set stay visible.
	 */
	public void onClick$btnSubmit(Event e) {
		if (doValidate()) {
			navigateTo(ResourceHelper.getFoundationResource("zul.foundationSalesConfirm"), getArg(), winCommonSalesCreate);
		}
	}
	
	/**
	 * Opens the certification popup in add mode with index -1. indexSearch is reset here because
	 * the add callback re-binds the model without resetting it.
	 */
	public void onClick$btnAddCertification(Event e) {
		indexSearch = 0;
		Map<String, Object> argData = new HashMap<String, Object>();
		argData.put("title", CommonFns.getLabel("lbl.foundation.sales.salesaddcertificationtitle"));
		argData.put("caller", this);
		argData.put("mode","add");
		argData.put("index",-1);
		argData.put("certtype",CertificateType.Certificate);
		
	
		// An empty certification is handed to the popup to be filled in; the callback receives the
		// result.
		SalesCertification object = new SalesCertification();
		Search.addSalesCertificate(parent, argData, object);
	}
	
	/**
	 * Popup callback. In add mode the certification is appended only if its document type is set,
	 * so an object left without one adds no row. In edit mode the row at idx is replaced and the
	 * counter reset so the re-render numbers rows from 0 again. A null mode throws
	 * NullPointerException.
	 */
	@Override
	public void doAfterSelectSalesAndCert(SalesCertification object, String mode, int idx) {
		if(mode.equals("add")){
			if(object.getDocumentType() != null){
				modelList.add(object);
				gridResult.setModel(modelList);
			}
		}else if(mode.equals("edit")){
			modelList.set(idx, object);
			gridResult.setModel(modelList);
			indexSearch = 0;
		}
		
	}
	
	/**
	 * Runs every check without stopping at the first failure, so all error labels are shown in one
	 * pass; the result is false if any check fails.
	 */
	public boolean doValidate(){
		boolean flag=true;
		
		if(ComponentValidation.isEmptyTextbox(txtSalesCode, errSalesCodeEmpty))
			flag = false;
		
		if(ComponentValidation.isEmptyTextbox(txtSalesName, errSalesNameEmpty))
			flag = false;
		
		if(!ComponentValidation.isTextOnly(txtSalesName, errSalesNameTextOnly))
			flag = false;
		
		if(ComponentValidation.isEmptyCombobox(cmbSalesLevel, errSalesLevelEmpty))
			flag = false;
		
		if(ComponentValidation.isEmptyTextbox(txtLadrLine1, errLadrLine1Empty))
			flag = false;
		
		// A valid phone number hides its error label explicitly, clearing a message left by an
		// earlier failed submit.
		if(!ComponentValidation.isPhoneNo(txtPhoneNo, errPhoneNoEmpty)){
			flag = false;
		}else{
			errPhoneNoEmpty.setVisible(false);
		}
		
		//Validation Mobile No
		if(ComponentValidation.isEmptyTextbox(txtMobileNo, errMobileNoEmpty))
			flag = false;
		if (!ComponentValidation.isPhoneNo(txtMobileNo, errMobileNoEmpty))
			flag = false;
		
		//Validation Email
		if(ComponentValidation.isEmptyTextbox(txtEmail, errEmailEmpty))
			flag = false;
		if (!ComponentValidation.isEmail(txtEmail, errEmailInvalid))
			flag = false;
		
		// This fails when no radio is chosen, or when "Yes" is chosen and the agent list has no
		// real selection (nothing, or the placeholder at index 0).
		if(rgrOutsourceSalesAgent.getSelectedIndex()!=-1){
			if (rdoOutsourceSalesAgentYes.isSelected() && cmbAgent.getSelectedIndex()<=0){
				flag = false;
				errOutsourceSalesAgentEmpty.setVisible(true);
			}
		}else{
			flag = false;
			errOutsourceSalesAgentEmpty.setVisible(true);
		}
		
		if(ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchEmpty))
			flag = false;
		
		if (!ComponentValidation.isPhoneNo(txtMobileNo, errMobileNoEmpty))
			flag = false;
		
		if(ComponentValidation.isEmptyCombobox(cmbWaperdTypeCode, errWaperdTypeCodeEmpty))
			flag = false;
		
		if(ComponentValidation.isEmptyTextbox(txtPlaceBirth, errBirthPlaceEmpty))
			flag = false;
		
		// The future-date check runs only when a date is present, so an empty date shows just the
		// "empty" message.
		if(ComponentValidation.isEmptyDatebox(dtbDateOfBirth, errDateOfBirthEmpty)){
			flag = false;
		} else {
			if(ComponentValidation.isFuture(dtbDateOfBirth, errDateOfBirthNoFuture))
				flag = false;
		}
		
		if(ComponentValidation.isEmptyCombobox(cmbCitizenship, errCitizenshipEmpty))
			flag = false;
		
		// The numeric-only message is hidden first, so when NPWP is empty only the "empty" message
		// can appear; it shows again only if the non-empty value fails isNumberOnly.
		errNPWPNumeric.setVisible(false);
		if(ComponentValidation.isEmptyTextbox(txtNPWP, errNPWPEmpty))
			flag = false;
		else {
			if(!ComponentValidation.isNumberOnly(txtNPWP, errNPWPNumeric))
				flag = false;
		}
		
		if(ComponentValidation.isEmptyCombobox(cmbEducationalBackground, errEducationalEmpty))
			flag = false;

		if(ComponentValidation.isEmptyTextbox(txtLadrLine1, errLadrLine1Empty))
			flag = false;
		
		if(ComponentValidation.isEmptyTextbox(txtLadrPostalCode, errLadrPostalCodeEmpty))
			flag = false;
		
		if(ComponentValidation.isEmptyCombobox(cmbLadrCountry, errLadrCountryEmpty))
			flag = false;
		
		if(ComponentValidation.isEmptyCombobox(cmbLadrProvince, errLadrProvinceEmpty))
			flag = false;
		
		if(ComponentValidation.isEmptyCombobox(cmbLadrCity, errLadrCityEmpty))
			flag = false;
		
		
		if(ComponentValidation.isEmptyTextbox(txtHadrLine1, errHadrLine1Empty))
			flag = false;
		
		if(ComponentValidation.isEmptyTextbox(txtHadrPostalCode, errHadrPostalCodeEmpty))
			flag = false;
		
		if(ComponentValidation.isEmptyCombobox(cmbHadrCountry, errHadrCountryEmpty))
			flag = false;
		
		if(ComponentValidation.isEmptyCombobox(cmbHadrProvince, errHadrProvinceEmpty))
			flag = false;
		
		if(ComponentValidation.isEmptyCombobox(cmbHadrCity, errHadrCityEmpty))
			flag = false;
		
		if(ComponentValidation.isEmptyTextbox(txtLadrPostalCode, errLadrPostalCodeNumericOnly))
			flag = false;
		
		if(!ComponentValidation.isNumberOnly(txtLadrPostalCode, errLadrPostalCodeNumericOnly))
			flag = false;
		
		if(!ComponentValidation.isNumberOnly(txtHadrPostalCode, errHadrPostalCodeNumericOnly))
			flag = false;
		
		// At least one identification is required; the message is hidden first so it disappears
		// once one has been added.
		errMissingId.setVisible(false);
		if(modelIdList.size() == 0){
			errMissingId.setVisible(true);
			flag = false;
		}
		
		return flag;
	}
	
	//Grid 
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 3325974656391347961L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SalesCertification) data);
			}

			private void renderDataRow(Row row, SalesCertification salesCertification) {
				String strCode = salesCertification.getDocumentNo();
				// Captured as final so the link listeners below keep this row's index after the
				// counter moves on.
				final Integer idx = indexSearch;
				
				new Label(strCode).setParent(row);
				new Label(salesCertification.getDocumentName()).setParent(row);
				
				LookupDetail certificate = null;
				try {
					ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
			                .getApplicationContext().getBean("ReferenceLookupEngine");
					// Document type is stored as a lookup id and resolved to its display value; on
					// DraritorException a notification page opens and rendering carries on with a
					// null result.
					certificate = engineRef.getLookupById(salesCertification.getDocumentType());
				} catch (DraritorException e) {
					Map<String, Object> argError = new HashMap<String, Object>();
					argError.put("title",CommonFns.getLabel("msg.common.systemerror"));
					argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
					navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonSalesCreate);

				}
				// When the type lookup yields null, no type cell is added for this row.
				if(certificate != null){
					new Label(certificate.getLookupValue()).setParent(row);
				}
				
				LookupDetail formatOfCert = null;
				try {
					ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
			                .getApplicationContext().getBean("ReferenceLookupEngine");
					// Format is resolved the same way, but a missing value still gets an empty
					// cell.
					formatOfCert = engineRef.getLookupById(salesCertification.getFormatCertification());
				} catch (DraritorException e) {
					Map<String, Object> argError = new HashMap<String, Object>();
					argError.put("title",CommonFns.getLabel("msg.common.systemerror"));
					argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
					navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonSalesCreate);

				}
				if(formatOfCert != null){
					new Label(formatOfCert.getLookupValue()).setParent(row);
				}else{
					new Label("").setParent(row);
				}
				
				// Missing dates render as empty labels so later cells keep their columns.
				if(salesCertification.getIssuedDate() !=null){
					new Label(sdf.format(salesCertification.getIssuedDate())).setParent(row);
				}else{
					new Label().setParent(row);
				}
				if(salesCertification.getExpiredDate()!=null){
					new Label(sdf.format(salesCertification.getExpiredDate())).setParent(row);
				}else{
					new Label().setParent(row);
				}
				
				// Edit reopens the popup with this row's certification, mode "edit" and its index;
				// doAfterSelectSalesAndCert then replaces that slot.
				Div div = new Div();
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -5770046739907317078L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							SalesCertification sc = (SalesCertification) modelList.get(idx);						
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("title",CommonFns.getLabel("lbl.foundation.sales.salesaddcertificationtitle"));
							args.put("caller", FoundationSalesCreateComposer.this);
							args.put("mode", "edit");
							args.put("index",idx);
							args.put("certtype",CertificateType.Certificate);
							
							Search.addSalesCertificate(parent, args, sc);
						}
					}
				});
				edit.setParent(div);
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = 8206955825614534466L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Delete removes this row's certification object from the grid model
							// and resets the counter so the re-render that follows numbers the
							// rows still present from 0.
							ListModelList lml = (ListModelList) gridResult.getModel();
							SalesCertification sc = (SalesCertification) lml.get(idx);
							lml.remove(sc);
							gridResult.setModel(lml);
							indexSearch = 0;
						}
					}
				});
				delete.setParent(div);
				div.setParent(row);		
				// Advance the counter for the next row rendered.
				indexSearch++;
			}	
		};
	}
	
	//Search Branch Code
	public void onClick$btnSearchBranchCode (Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("caller", this);
		branch = new Branch();
		Search.searchBranchCode(divCommonSalesCreate, args, branch);
	}

	@Override
	public void doAfterSelectBranch(Branch branch) {
		if(branch.getBranchCode() != null){
			txtBranchCode.setValue(branch.getBranchCode());
		}
		if(branch.getBranchName() != null){
			txtBranchName.setValue(branch.getBranchName());
		}
	}
	
	/**
	 * Opens the identification popup with the current list and index -1 for add. If the passed
	 * object already holds an id number when Search returns, it is appended here, given a random
	 * identification id and seq 0, and the grid is re-bound with the counter reset.
	 */
	public void onClick$btnIdentificationAdd(Event e) {
		Map<String, Object> arg = new HashMap<String, Object>();
		CustomerId object = new CustomerId();
		
		arg.put("customerIds", modelIdList);
		arg.put("caller", this);
		arg.put("ind", -1);
		Search.addPersonalIdentification(divCommonSalesIdentificationCreate, arg, object);
		
		if(object.getIdNumber() != null){
			indexIdSearch = 0;
			modelIdList.add(object);
			object.setIdentificationId(UUID.randomUUID());
			object.setSeq(0L);
			gridIdentificationResult.setModel(modelIdList);
			// The renderer is set after the model, so the identification grid has no renderer
			// until the first identification is added this way.
			gridIdentificationResult.setRowRenderer(createIdGridRowRenderer());
		}
	}
	
	/**
	 * Renders one identification per row: number, owner name, id type resolved to its display
	 * value, issued and expired dates, and edit/delete links. Rows take indexIdSearch as their
	 * index into modelIdList, with the same reset-before-render rule as the certification grid.
	 */
	protected SerializableRowRenderer createIdGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -3155454739858886657L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, CustomerId ci) {
				final int idx = indexIdSearch;
				
				new Label(ci.getIdNumber()).setParent(row);
				new Label(ci.getIdOwnerName()).setParent(row);
				// getLookupValue returns an empty string when the id type cannot be resolved, so
				// the cell is still added.
				new Label(getLookupValue(ci.getIdType())).setParent(row);
				
				SimpleDateFormat sdf = new SimpleDateFormat (FormatterUtil.getDateFormat());
				
				Label issuedDateLabel = new Label();
				if (ci.getIssuedDate()!=null) issuedDateLabel.setValue(sdf.format(ci.getIssuedDate()));
				issuedDateLabel.setParent(row);
				
				Label expiredDateLabel = new Label();
				if (ci.getExpiredDate()!=null) expiredDateLabel.setValue(sdf.format(ci.getExpiredDate()));
				expiredDateLabel.setParent(row);
				
				Div div = new Div();
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -7708883310401236483L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Edit passes this row's object and its index as "ind";
							// doAfterAddPersonalIdentification then replaces the entry at that
							// index.
							CustomerId cb = (CustomerId) modelIdList.get(idx);						
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("caller", FoundationSalesCreateComposer.this);
							args.put("ind", idx);
							Search.addPersonalIdentification(divCommonSalesIdentificationCreate, args, cb);
						}
					}
				});
				edit.setParent(div);
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = 7785008207125263799L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							ListModelList lml = (ListModelList) gridIdentificationResult.getModel();
							// idx is an int, so remove(int) removes by position here; the
							// certification grid removes by object instead.
							lml.remove(idx);
							gridIdentificationResult.setModel(lml);
							indexIdSearch = 0;
						}
					}
				});
				delete.setParent(div);
				div.setParent(row);
				
				// Advance the counter for the next identification row.
				indexIdSearch++;
			}	
		};
	}
	
	/**
	 * Resolves a lookup detail id to its display value through the bean named lookupEngine;
	 * returns an empty string when the detail is not found or loading fails, and logs the failure.
	 */
	public String getLookupValue(UUID lookupDetailId){
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		LookupDetail lookupDetail;
		String lookupValue = "";
		try {
			lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail!=null) lookupValue = lookupDetail.getLookupValue();
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		
		return lookupValue;
	} 
	
	/**
	 * Copies the legal address into the H address only when the box becomes checked; unchecking
	 * leaves the copied values in place.
	 */
	public void onCheck$chkSameLegalAddress(Event e) {
		if(chkSameLegalAddress.isChecked()){
			txtHadrLine1.setValue(txtLadrLine1.getValue());
			txtHadrLine2.setValue(txtLadrLine2.getValue());
			txtHadrLine3.setValue(txtLadrLine3.getValue());
			txtHadrLine4.setValue(txtLadrLine4.getValue());
			txtHadrPostalCode.setValue(txtLadrPostalCode.getValue());
			
			if(cmbLadrCountry.getSelectedItem() != null && cmbLadrCountry.getSelectedIndex() > 0){
				// Both country lists are built from the same country list in the same order, so
				// equal indexes mean the same country; the H provinces are then reloaded for that
				// country.
				cmbHadrCountry.setSelectedIndex(cmbLadrCountry.getSelectedIndex());
				renderListboxProvinces(cmbHadrProvince, cmbHadrCountry.getSelectedItem().getValue().toString(), "");
			}
			
			if(cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0 && cmbHadrCountry.getSelectedItem() != null){
				// Provinces are copied by index, which matches because both province lists were
				// just loaded for the same country in the same order.
				cmbHadrProvince.setSelectedIndex(cmbLadrProvince.getSelectedIndex());
			}
			
			if (cmbLadrCity.getSelectedItem() != null && cmbLadrCity.getSelectedIndex() > 0 && cmbHadrProvince.getSelectedItem() != null){
				// Cities are matched by code instead: the H city list is loaded for the copied
				// province and the legal city's code is preselected.
				renderListboxCities(cmbHadrCity, cmbHadrProvince.getSelectedItem().getValue().toString(), cmbLadrCity.getSelectedItem().getValue().toString());
			} else {
				renderListboxCities(cmbHadrCity, "", "");
			}
			
		}
	}
	
	@SuppressWarnings("unchecked")
	private void renderListboxProvinces(Listbox listbox, String countryCode, String provinceCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<State> stateList = new ArrayList<State>();
		
		try {
			stateList = referenceLookupEngine.getStates(countryCode);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e); 
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonSalesCreate);
		}
		
		//render
		listbox.getChildren().clear();
		
		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);
		
		for(State state : stateList) {
			// Each item's label is the state name and its value the state code; the province
			// selection handlers read that code back with toString().
			Listitem listitem = new Listitem(state.getStateName(), state.getStateCode());
			listitem.setParent(listbox);
			if(provinceCode.equals(state.getStateCode())){
				listbox.setSelectedItem(listitem);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void renderListboxCities(Listbox listbox, String provinceCode, String cityCode) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<City> cityList = new ArrayList<City>();
		
		try {
			cityList = referenceLookupEngine.getCities(provinceCode);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonSalesCreate);
		}
		
		//render
		listbox.getChildren().clear();
		
		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);
		
		for(City city : cityList) {
			Listitem listitem = new Listitem(city.getCityName(), city.getCityCode());
			listitem.setParent(listbox);
			if(cityCode.equals(city.getCityCode())){
				listbox.setSelectedItem(listitem);
			}
		}
	}

	/**
	 * A real country reloads its provinces and resets cities to the placeholder; choosing the
	 * placeholder at index 0 leaves both dependent lists as they were.
	 */
	public void onSelect$cmbLadrCountry(Event e) {
		if(cmbLadrCountry.getSelectedIndex() > 0){
			renderListboxProvinces(cmbLadrProvince,	cmbLadrCountry.getSelectedItem().getValue().toString(), "");
			renderListboxCities(cmbLadrCity, "", "");
		}
	}

	/**
	 * A real province reloads its cities; the placeholder or no selection asks for cities of an
	 * empty province code, so the city list is rebuilt for that.
	 */
	public void onSelect$cmbLadrProvince(Event e) {
		if(cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0){
			renderListboxCities(cmbLadrCity, cmbLadrProvince.getSelectedItem().getValue().toString(), "");
		} else {
			renderListboxCities(cmbLadrCity, "", "");
		}
	}

	/**
	 * Same cascade for the H address.
	 */
	public void onSelect$cmbHadrCountry(Event e) throws DraritorException {
		if(cmbHadrCountry.getSelectedIndex() > 0){
			renderListboxProvinces(cmbHadrProvince,	cmbHadrCountry.getSelectedItem().getValue().toString(), "");
			renderListboxCities(cmbHadrCity, "", "");
		}
	}
	
	/**
	 * Same as onSelect$cmbLadrProvince for the H address.
	 */
	public void onSelect$cmbHadrProvince(Event e) {
		if(cmbHadrProvince.getSelectedItem() != null && cmbHadrProvince.getSelectedIndex() > 0){
			renderListboxCities(cmbHadrCity, cmbHadrProvince.getSelectedItem().getValue().toString(), "");
		} else {
			renderListboxCities(cmbHadrCity, "", "");
		}
	}

	/**
	 * Fills a province list on first display: placeholder first, then one item per state with the
	 * state code as value. Unlike renderListboxProvinces it does not catch DraritorException, so
	 * failure reaches doAfterCompose.
	 */
	private void getStatesAdr(Listbox listbox, String countryCode) throws DraritorException {
		listbox.getItems().clear();
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<State> stateList;
		
		stateList = referenceLookupEngine.getStates(countryCode);
		//render
		Listitem defaultListItem = new Listitem();
	    defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
	    defaultListItem.setParent(listbox);
		
	    
		
	    for(State state : stateList) {
	    	Listitem listitem = new Listitem();
	    	listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
	    	listitem.setParent(listbox);
	    }
	}
	
	/**
	 * Loads countries once and builds both country lists from the same result; if loading fails, a
	 * notification page opens and both lists get only the placeholder.
	 */
	private void initAddress() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<Country> countryList = new ArrayList<Country>();
		
		try {
			countryList = referenceLookupEngine.getCountries();
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonSalesCreate);
		}
		
		renderListboxLadrCountries(cmbLadrCountry, countryList, "");		
		renderListboxHadrCountries(cmbHadrCountry, countryList, "");
	}
	
	@SuppressWarnings("unchecked")
	private void renderListboxLadrCountries(Listbox listbox, List<Country> countryList, String countryCode) {
		int selectedIndex = -1;
		int count = 1;
		
		//render
		listbox.getChildren().clear();
		
		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);
		
		for(Country country : countryList) {
			Listitem listitem = new Listitem(country.getShortName(), country.getCountryCode());
			if(country.getCountryCode().equals(DEFAULT_COUNTRY_CODE)) {selectedIndex = count;}
			listitem.setParent(cmbLadrCountry);
			count++;
		}
		
		cmbLadrCountry.setSelectedIndex(selectedIndex);
	}
	
	@SuppressWarnings("unchecked")
	private void renderListboxHadrCountries(Listbox listbox, List<Country> countryList, String countryCode) {
		int selectedIndex = -1;
		int count = 1;
		
		//render
		listbox.getChildren().clear();
		
		Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(listbox);
		
		for(Country country : countryList) {
			Listitem listitem = new Listitem(country.getShortName(), country.getCountryCode());
			if(country.getCountryCode().equals(DEFAULT_COUNTRY_CODE)) {selectedIndex = count;}
			listitem.setParent(cmbHadrCountry);
			count++;
		}
		
		cmbHadrCountry.setSelectedIndex(selectedIndex);
	}

	@Override
	public void doAfterAddPersonalIdentification(Integer idx, CustomerId object) {
		if (idx==-1) {
			//add
			if(object.getIdNumber() != null){
				indexIdSearch = 0;
				modelIdList.add(object);
				object.setIdentificationId(UUID.randomUUID());
				object.setSeq(0L);
				gridIdentificationResult.setModel(modelIdList);
				gridIdentificationResult.setRowRenderer(createIdGridRowRenderer());
			}
		} else if (idx!=-1) {
			//edit
			modelIdList.set(idx, object);
			gridIdentificationResult.setModel(modelIdList);
			indexIdSearch = 0;
		}
	}
	
}
