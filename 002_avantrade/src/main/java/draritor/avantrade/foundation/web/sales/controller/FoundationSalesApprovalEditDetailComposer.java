/*
 * Drives the approval screen where a reviewer compares a sales record's pending values with its
 * current ones and then approves or rejects the change. doAfterCompose deserializes the pending
 * Sales from the AVMApplicationData in arg and fills the old and new certification grids. It then
 * reveals each old-value label whose text differs from its new counterpart and fills the two
 * identification grids from lists passed in arg. The Approve and Reject buttons put an action into
 * a map and open a confirm dialog, and confirmDialogDoYes reads that action back to call
 * SalesEngine and open the notify page. The enclosing MainWinFoundationSalesApproval receives this
 * window and supplies the create zul and the summary window.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SalesEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Class Function : Controller for the sales approval edit detail window, showing new and old sales data.
 */
public class FoundationSalesApprovalEditDetailComposer extends CommonComposer {

	private static final Logger log = LogManager.getLogger(FoundationSalesApprovalEditDetailComposer.class);
	
	private static final long 	serialVersionUID 	= 1L;
	
	/**
	 * Created once per composer and shared by both certification renderers, so every certification
	 * date uses the FormatterUtil pattern; the identification renderer builds its own formatter
	 * per row instead.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Key in arg for the AVMApplicationData whose serialized payload is the pending Sales; both
	 * doAfterCompose and confirmDialogDoYes read it.
	 */
	private static final String AVM_DATA			= "AVMData";
	/**
	 * Passed as a message parameter next to the sales code in every approve and reject
	 * notification.
	 */
	private static final String MODULE_NAME			= "Sales";
	
	/**
	 * Root window of this screen; its parent must be a MainWinFoundationSalesApproval, and it is
	 * the anchor for every navigateTo and backTo call.
	 */
	private Window winSalesApprovalEditDetail;
	
	/**
	 * Set in doAfterCompose; confirmDialogDoYes and onClick$btnBack dereference it, so they depend
	 * on composition having finished.
	 */
	private MainWinFoundationSalesApproval parent;

//	General Information	
	// new 
	private Label lblSalesCodeConfirm;
	private Label lblSalesName;
	private Label lblMiddleName;
	private Label lblLastName;
	private Label lblSalesLevel;
	private Label lblSalesSupervisor1;
	private Label lblSalesSupervisor2;
	private Label lblSalesSupervisor3;
	private Label lblOutsourceSalesAgent;
	private Label lblAgent;
	private Label lblBranchCode;
	private Label lblBranchName;
	private Label lblPhoneNo;
	private Label lblMobileNo;
	private Label lblEmail;
	private Label lblSalesReferralInfo;
	private Label lblOutsourceSalesAgentName;
	// old
	private Label lblSalesCodeConfirmOld;
	private Label lblSalesNameConfirmOld;
	private Label lblMiddleNameConfirmOld;
	private Label lblLastNameConfirmOld;
	private Label lblSalesLevelConfirmOld;
	private Label lblSalesSupervisor1Old;
	private Label lblSalesSupervisor2Old;
	private Label lblSalesSupervisor3Old;
	private Label lblOutsourceSalesAgentOld;
	private Label lblAgentOld;
	private Label lblBranchCodeOld;
	private Label lblBranchNameOld;
	private Label lblPhoneNoOld;
	private Label lblMobileNoOld;
	private Label lblEmailOld;
	private Label lblSalesReferralInfoOld;
	/**
	 * The note is sent to rejectSales and must be non-empty before a rejection is confirmed;
	 * errRejectionNoteEmpty is handed to the emptiness check with it.
	 */
	private Textbox 	txtRejectionNote;
	private Label 		errRejectionNoteEmpty;
	/**
	 * New and old certification grids; modelList is assigned only when the new certifications pass
	 * the checks in doAfterCompose, so otherwise it stays null and gridSearchResult gets no model.
	 */
	private Grid 		gridSearchResult;
	private Grid 		gridSearchResultOld;
	private ListModelList modelList;
	private ListModelList modelOldList;

	//	Variable to Store arguments
	private static final String Action					= "Action";
	private static final String Approve					= "Approve";
	private static final String Reject					= "Reject";
	
	private Label lblGender;
	private Label lblGenderOld;
	private Label lblBirthPlace;
	private Label lblBirthPlaceOld;
	private Label lblBirthDate;
	private Label lblBirthDateOld;
	private Label lblCitizenship;
	private Label lblCitizenshipOld;
	private Label lblNPWP;
	private Label lblNPWPOld;
	private Label lblEducationalBackground;
	private Label lblEducationalBackgroundOld;
	private Label lblWaperdTypeCode;
	private Label lblWaperdTypeCodeOld;
	private Label lblWaperdStatusCode;
	private Label lblWaperdStatusCodeOld;
	private Grid gridIdentificationResult;
	private Grid gridIdentificationResultOld;
	/**
	 * These start as empty lists and are replaced only when initIdentification runs its branch.
	 */
	private ListModelList identificationModelList = new ListModelList();
	private ListModelList identificationModelListOld = new ListModelList();
	private Label lblLadrLine1;
	private Label lblLadrLine1Old;
	private Label lblLadrLine2;
	private Label lblLadrLine2Old;
	private Label lblLadrLine3;
	private Label lblLadrLine3Old;
	private Label lblLadrLine4;
	private Label lblLadrLine4Old;
	private Label lblLadrCountryValue;
	private Label lblLadrCountryValueOld;
	private Label lblLadrProvinceValue;
	private Label lblLadrProvinceValueOld;
	private Label lblLadrCityValue;
	private Label lblLadrCityValueOld;
	private Label lblLadrPostalCode;
	private Label lblLadrPostalCodeOld;
	private Label lblHadrLine1;
	private Label lblHadrLine1Old;
	private Label lblHadrLine2;
	private Label lblHadrLine2Old;
	private Label lblHadrLine3;
	private Label lblHadrLine3Old;
	private Label lblHadrLine4;
	private Label lblHadrLine4Old;
	private Label lblHadrCountryValue;
	private Label lblHadrCountryValueOld;
	private Label lblHadrProvinceValue;
	private Label lblHadrProvinceValueOld;
	private Label lblHadrCityValue;
	private Label lblHadrCityValueOld;
	private Label lblHadrPostalCode;
	private Label lblHadrPostalCodeOld;
	
	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The base setup runs before any component field or arg entry below is read.
		super.doAfterCompose(comp);
	
		// Set parent
		parent = (MainWinFoundationSalesApproval) winSalesApprovalEditDetail.getParent();
		// Registers this window with the parent so that it can reach the edit-detail window.
		parent.setWinEditDetail(winSalesApprovalEditDetail);
		// Deserialize the AVM data
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
		Sales sales = (Sales) serializedObject;
			
		// The old grid comes only from the arg list "salesCertificationOld" and does not depend on
		// the deserialized Sales.
		initOldGrid();
		// The new grid is filled only when the list is non-empty and its first element has a
		// documentId; only element 0 is tested, so for [no id, id X] the grid gets no model at
		// all.
		if ((sales.getSalesCertifications() != null) && (sales.getSalesCertifications().size() > 0)) {
			if (sales.getSalesCertifications().get(0).getDocumentId() != null) {
				List<SalesCertification> salesCertifications = sales.getSalesCertifications();
				modelList = new ListModelList();
				for(SalesCertification sc: salesCertifications) {
					// Keeps only certifications whose delete status equals BooleanStatus.No, so
					// three entries with one flagged deleted give two rows; every entry needs a
					// non-null delete status here.
					if(sc.getDeleteStatus().shortValue() == BooleanStatus.No.getCode()) modelList.add(sc);
				}
				// The model is set before the renderer, and the renderer applies the same
				// delete-status test again per row.
				gridSearchResult.setModel(modelList);
				gridSearchResult.setRowRenderer(createGridRowRenderer());
			}
		}

		// Show old values that differ from the new ones
		if  (!lblSalesCodeConfirm.getValue().equals(lblSalesCodeConfirmOld.getValue())) {
			lblSalesCodeConfirmOld.setVisible(true);
		}
		if  (!StringUtil.nullStr(lblSalesName.getValue()).equals(StringUtil.nullStr(lblSalesNameConfirmOld.getValue()))) {
			lblSalesNameConfirmOld.setVisible(true);
		}
		if  (!StringUtil.nullStr(lblMiddleName.getValue()).equals(StringUtil.nullStr(lblMiddleNameConfirmOld.getValue()))) {
			lblMiddleNameConfirmOld.setVisible(true);
		}
		if  (!StringUtil.nullStr(lblLastName.getValue()).equals(StringUtil.nullStr(lblLastNameConfirmOld.getValue()))) {
			lblLastNameConfirmOld.setVisible(true);
		}
		if  (!StringUtil.nullStr(lblSalesLevel.getValue()).equals(StringUtil.nullStr(lblSalesLevelConfirmOld.getValue()))) {
			lblSalesLevelConfirmOld.setVisible(true);
		}
        if  (!StringUtil.nullStr(lblSalesSupervisor1.getValue()).equals(StringUtil.nullStr(lblSalesSupervisor1Old.getValue()))) {
        	lblSalesSupervisor1Old.setVisible(true);
		}
        if  (!StringUtil.nullStr(lblSalesSupervisor2.getValue()).equals(StringUtil.nullStr(lblSalesSupervisor2Old.getValue()))) {
        	lblSalesSupervisor2Old.setVisible(true);
		}
        if  (!StringUtil.nullStr(lblSalesSupervisor3.getValue()).equals(StringUtil.nullStr(lblSalesSupervisor3Old.getValue()))) {
        	lblSalesSupervisor3Old.setVisible(true);
		}
        if  (!StringUtil.nullStr(lblSalesReferralInfo.getValue()).equals(StringUtil.nullStr(lblSalesReferralInfoOld.getValue()))) {
        	lblSalesReferralInfoOld.setVisible(true);
		}
        // This is the only comparison that also reveals a new-side label, the outsource agent
        // name, beside the old value.
        if  (!lblOutsourceSalesAgent.getValue().equals(lblOutsourceSalesAgentOld.getValue())) {
        	lblOutsourceSalesAgentOld.setVisible(true);
        	lblOutsourceSalesAgentName.setVisible(true);
		}
        if  (!StringUtil.nullStr(lblAgent.getValue()).equals(StringUtil.nullStr(lblAgentOld.getValue()))) {
        	lblAgentOld.setVisible(true);
		}
        if  (!StringUtil.nullStr(lblBranchCode.getValue()).equals(StringUtil.nullStr(lblBranchCodeOld.getValue()))) {
        	lblBranchCodeOld.setVisible(true);
		}
        if  (!StringUtil.nullStr(lblBranchName.getValue()).equals(StringUtil.nullStr(lblBranchNameOld.getValue()))) {
        	lblBranchNameOld.setVisible(true);
		}
        if  (!lblPhoneNo.getValue().equals(lblPhoneNoOld.getValue())) {
        	lblPhoneNoOld.setVisible(true);
		}
        if  (!StringUtil.nullStr(lblMobileNo.getValue()).equals(StringUtil.nullStr(lblMobileNoOld.getValue()))) {
        	lblMobileNoOld.setVisible(true);
		}
        if  (!StringUtil.nullStr(lblEmail.getValue()).equals(StringUtil.nullStr(lblEmailOld.getValue()))) {
        	lblEmailOld.setVisible(true);
		}
        if (!StringUtil.nullStr(lblGender.getValue()).equals(StringUtil.nullStr(lblGenderOld.getValue()))) {
        	lblGenderOld.setVisible(true);
		}
        if (!StringUtil.nullStr(lblBirthPlace.getValue()).equals(StringUtil.nullStr(lblBirthPlaceOld.getValue()))) {
        	lblBirthPlaceOld.setVisible(true);
		}
        if (!StringUtil.nullStr(lblBirthDate.getValue()).equals(StringUtil.nullStr(lblBirthDateOld.getValue()))) {
        	lblBirthDateOld.setVisible(true);
		}
        if (!StringUtil.nullStr(lblNPWP.getValue()).equals(StringUtil.nullStr(lblNPWPOld.getValue()))) {
        	lblNPWPOld.setVisible(true);
		}
        if (!StringUtil.nullStr(lblCitizenship.getValue()).equals(StringUtil.nullStr(lblCitizenshipOld.getValue()))) {
        	lblCitizenshipOld.setVisible(true);
		}
        if (!StringUtil.nullStr(lblEducationalBackground.getValue()).equals(StringUtil.nullStr(lblEducationalBackgroundOld.getValue()))) {
        	lblEducationalBackgroundOld.setVisible(true);
		}
        if (!StringUtil.nullStr(lblWaperdTypeCode.getValue()).equals(StringUtil.nullStr(lblWaperdTypeCodeOld.getValue()))) {
        	lblWaperdTypeCodeOld.setVisible(true);
		}
        if (!StringUtil.nullStr(lblWaperdStatusCode.getValue()).equals(StringUtil.nullStr(lblWaperdStatusCodeOld.getValue()))) {
        	lblWaperdStatusCodeOld.setVisible(true);
		}
        if (!StringUtil.nullStr(lblLadrLine1.getValue()).equals(StringUtil.nullStr(lblLadrLine1Old.getValue()))) {
        	lblLadrLine1Old.setVisible(true);
		}
        if (!StringUtil.nullStr(lblLadrLine2.getValue()).equals(StringUtil.nullStr(lblLadrLine2Old.getValue()))) {
        	lblLadrLine2Old.setVisible(true);
		}
        if (!StringUtil.nullStr(lblLadrLine3.getValue()).equals(StringUtil.nullStr(lblLadrLine3Old.getValue()))) {
        	lblLadrLine3Old.setVisible(true);
		}
        if (!StringUtil.nullStr(lblLadrLine4.getValue()).equals(StringUtil.nullStr(lblLadrLine4Old.getValue()))) {
        	lblLadrLine4Old.setVisible(true);
		}
        if (!StringUtil.nullStr(lblLadrCountryValue.getValue()).equals(StringUtil.nullStr(lblLadrCountryValueOld.getValue()))) {
        	lblLadrCountryValueOld.setVisible(true);
		}
        if (!StringUtil.nullStr(lblLadrProvinceValue.getValue()).equals(StringUtil.nullStr(lblLadrProvinceValueOld.getValue()))) {
        	lblLadrProvinceValueOld.setVisible(true);
		}
        if (!StringUtil.nullStr(lblLadrCityValue.getValue()).equals(StringUtil.nullStr(lblLadrCityValueOld.getValue()))) {
        	lblLadrCityValueOld.setVisible(true);
		}
        if (!StringUtil.nullStr(lblLadrPostalCode.getValue()).equals(StringUtil.nullStr(lblLadrPostalCodeOld.getValue()))) {
        	lblLadrPostalCodeOld.setVisible(true);
		}
        if (!StringUtil.nullStr(lblHadrLine1.getValue()).equals(StringUtil.nullStr(lblHadrLine1Old.getValue()))) {
        	lblHadrLine1Old.setVisible(true);
		}
        if (!StringUtil.nullStr(lblHadrLine2.getValue()).equals(StringUtil.nullStr(lblHadrLine2Old.getValue()))) {
        	lblHadrLine2Old.setVisible(true);
		}
        if (!StringUtil.nullStr(lblHadrLine3.getValue()).equals(StringUtil.nullStr(lblHadrLine3Old.getValue()))) {
        	lblHadrLine3Old.setVisible(true);
		}
        if (!StringUtil.nullStr(lblHadrLine4.getValue()).equals(StringUtil.nullStr(lblHadrLine4Old.getValue()))) {
        	lblHadrLine4Old.setVisible(true);
		}
        if (!StringUtil.nullStr(lblHadrCountryValue.getValue()).equals(StringUtil.nullStr(lblHadrCountryValueOld.getValue()))) {
        	lblHadrCountryValueOld.setVisible(true);
		}
        if (!StringUtil.nullStr(lblHadrProvinceValue.getValue()).equals(StringUtil.nullStr(lblHadrProvinceValueOld.getValue()))) {
        	lblHadrProvinceValueOld.setVisible(true);
		}
        if (!StringUtil.nullStr(lblHadrCityValue.getValue()).equals(StringUtil.nullStr(lblHadrCityValueOld.getValue()))) {
        	lblHadrCityValueOld.setVisible(true);
		}
        if (!StringUtil.nullStr(lblHadrPostalCode.getValue()).equals(StringUtil.nullStr(lblHadrPostalCodeOld.getValue()))) {
        	lblHadrPostalCodeOld.setVisible(true);
		}
        // Identification grids are filled last; they use arg lists and the Sales and do not depend
        // on the label comparisons above.
        initIdentification(sales);
	}
	
	
	/**
	 * Method to init for identification
	 */
	@SuppressWarnings("unchecked")
	private void initIdentification(Sales sales) {
		// The gate tests the Sales' customer ids, but the rows come from the arg lists "salesIds"
		// and "oldSalesIds"; when the gate fails neither identification grid gets a model.
		if (sales.getCustomerIds() != null) {
			List<CustomerId> salesIds = (List<CustomerId>) arg.get("salesIds");
			 
			identificationModelList = new ListModelList(salesIds);

			// Both identification grids share one renderer factory, so new and old rows have the
			// same five columns.
			gridIdentificationResult.setModel(identificationModelList);
			gridIdentificationResult.setRowRenderer(createIdentificationGridRowRenderer());
			
			List<CustomerId> oldSalesIds = (List<CustomerId>) arg.get("oldSalesIds");
			 
			identificationModelListOld = new ListModelList(oldSalesIds);
			
			gridIdentificationResultOld.setModel(identificationModelListOld);
			gridIdentificationResultOld.setRowRenderer(createIdentificationGridRowRenderer());
		}
	}
	
	/**
	 * Method to create a grid renderer for Sales Identification list
	 */
	@SuppressWarnings("deprecation")
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		// Each row holds id number, owner name, id type text, issued date and expiry date; a
		// missing date becomes an empty label so the columns stay aligned.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 163742644409118036L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			private void renderDataRow(Row row, CustomerId salesId) {
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				new Label(salesId.getIdNumber()).setParent(row);
				new Label(salesId.getIdOwnerName()).setParent(row);
				// The id type is a lookup UUID resolved to display text, which comes back as ""
				// when it cannot be found.
				new Label(getLookupValue(salesId.getIdType())).setParent(row);
				if (salesId.getIssuedDate() != null) {
					new Label(sdf.format(salesId.getIssuedDate())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				if (salesId.getExpiredDate() != null) {
					new Label(sdf.format(salesId.getExpiredDate())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
		};
	}

	/**
	 * Method to retrieve lookup value
	 * @param lookupDetailId
	 * @return String a lookup value
	 */
	public String getLookupValue(UUID lookupDetailId) {
		// Fetches the lookupEngine bean from the application context on every call, which is once
		// per rendered identification row.
		LookupEngine lookupEngine = (LookupEngine)ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		// Both a null detail and a DraritorException leave the result as "", so an unknown UUID
		// shows a blank cell and the exception is only logged.
		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			log.error(e);
		}
		log.debug("lookupValue : " + lookupValue);
		return lookupValue;
	}
	
	/* call method yes button func on confirm dialog
	 * 
	 * @param args
	 * */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		AVMApplicationData avmData;
		Map<String, Object> args2;
		// The action comes from the map built by onClick$btnApprove or onClick$btnReject; these
		// are the only two values handled, and any other value does nothing.
		String action = (String)args.get(Action);

		if(action.equals(Approve)) {
			args2 = new HashMap<String, Object>();
			// The notify page receives the parent's create zul and a title along with the outcome
			// message.
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.sales.approvenotify"));
			avmData = (AVMApplicationData)arg.get(AVM_DATA);
			// Without AVM data in arg the method returns silently, with no engine call and no
			// navigation.
			if (avmData != null) {
				try {
					// The Sales is deserialized only to put its sales code into the messages;
					// authorizeSales itself receives the AVM data.
					Sales sales = (Sales) Serialization.deserializedObject(avmData.getSerializedData());
					SalesEngine engine = (SalesEngine)ContextHelper.getApplicationContext().getBean("salesEngine");
					ReturnCode returnCode = engine.authorizeSales(avmData);
					if (! returnCode.isError()) {
						// On success the message carries the command description of the
						// transaction type, the module name and the sales code; on an error return
						// code it carries the module name and sales code.
						args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, sales.getSalesCode()}));
					} else {
						args2.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] {MODULE_NAME, sales.getSalesCode()}));
					}
				} catch (DraritorException e1) {
					// A thrown DraritorException produces a message with no parameters, so the module
					// name and sales code are absent from it.
					args2.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[]{}));
				}
				// Navigation happens in every case that reaches this point, whether the result was
				// success, an error code or an exception.
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winSalesApprovalEditDetail);
			}
		} else if(action.equals(Reject)) {
			avmData = (AVMApplicationData)arg.get(AVM_DATA);
			if (avmData != null) {
				Map<String, Object> args3 = new HashMap<String, Object>();
				args3.put("zul", parent.getCreateZul());
				args3.put("title", CommonFns.getLabel("lbl.sales.rejectnotify"));
				try {
					Sales sales = (Sales) Serialization.deserializedObject(avmData.getSerializedData());
					SalesEngine engine = (SalesEngine)ContextHelper.getApplicationContext().getBean("salesEngine");
					// Unlike approval, rejection passes the typed note and the deserialized Sales
					// to the engine along with the AVM data.
					ReturnCode returnCode = engine.rejectSales(avmData, txtRejectionNote.getValue(), sales);
							
					if (! returnCode.isError()) {
						args3.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, sales.getSalesCode()}));
					} else {
						args3.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] {MODULE_NAME, sales.getSalesCode()}));
					}
				} catch (DraritorException e1) {
					// As in approval, an exception yields a message built with no parameters.
					args3.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[]{}));
				}
				// Opens the same notify page as approval, with the reject title and outcome.
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args3, winSalesApprovalEditDetail);
			}
		}

	}
	
	/* Method to approve data on AVM*/
	public void onClick$btnApprove(Event e)throws DraritorException {
		// Approval needs no input check; it only asks for confirmation before confirmDialogDoYes
		// does the work.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}
	
	/* Method to reject data on AVM */
	public void onClick$btnReject(Event e)throws DraritorException {
		// The confirm dialog opens only after the rejection note passes validation, so rejectSales
		// never runs with a note this screen judged empty.
		if (doValidate()) {
		 	Map<String, Object> map = new HashMap<String, Object>();
		 	map.put(Action, Reject);
		 	showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}
	
	/** Method for data Validation on the components
	 * @return boolean */
	public boolean doValidate() {
		// The result is false exactly when ComponentValidation reports the note textbox empty; the
		// error label is passed along with it.
		boolean flag = true;
		if(ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}
		return flag;
	}

	/* Method to add Sales Certification data */
	public void onClick$btnAddCertification(Event e) {
		// Hands a fresh SalesCertification, a title and this window to Search.addSalesCertificate;
		// this method adds nothing to modelList itself.
		Map<String, Object> argData = new HashMap<String, Object>();
		argData.put("title", CommonFns.getLabel("lbl.foundation.sales.salesaddcertificationtitle"));
		
		SalesCertification object = new SalesCertification();
		
		Search.addSalesCertificate(winSalesApprovalEditDetail, argData, object);
	}
	
	/* Method to back to sales approval screen */
	public void onClick$btnBack(Event e) {
		// Returns to the summary window the parent holds, leaving this window.
		backTo(parent.getWinSummary(), winSalesApprovalEditDetail);
	}

	/**
	 * Renders a new certification as document number, name, type text, format text, issued date
	 * and expiry date.
	 */
	protected SerializableRowRenderer createGridRowRenderer(){
	return new SerializableRowRenderer() {
				private static final long serialVersionUID = 6945314070604898491L;
				@Override
				public void render(Row row, Object data) throws Exception {
					renderDataRow(row, (SalesCertification) data);
				} 
				
					@SuppressWarnings("deprecation")
					private void renderDataRow(Row row, SalesCertification data) {
												
						// Rows for entries flagged deleted get no cells at all; the model built in
						// doAfterCompose already excludes them.
						if(data.getDeleteStatus().shortValue() == BooleanStatus.No.getCode()) {	
							new Label(data.getDocumentNo()).setParent(row);
							new Label(data.getDocumentName()).setParent(row);
							// The issued date is formatted without a null test, so every
							// certification shown needs one; only the expiry date may be null and
							// then shows as "".
							String issueDate = format.format(data.getIssuedDate());
							String expiredDate = data.getExpiredDate() != null ? format.format(data.getExpiredDate()) : "";
							
							LookupDetail certificate = null;
							// A failed type lookup opens the notify page with a system-error title
							// and then keeps rendering with a null result, so no type cell is
							// added for that row.
							try {
								ReferenceLookupEngine engineRef = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
								certificate = engineRef.getLookupById(data.getDocumentType());
							} catch (DraritorException e) {
								Map<String, Object> argError = new HashMap<String, Object>();
								argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
								argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
								navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winSalesApprovalEditDetail);
							}
							if (certificate != null){
								new Label(certificate.getLookupValue()).setParent(row);
							}
							
							// A missing or failed format lookup still adds an empty cell in its
							// column.
							LookupDetail formatOfCert = null;
							try {
								ReferenceLookupEngine engineRef = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
								formatOfCert = engineRef.getLookupById(data.getFormatCertification());
							} catch (DraritorException e) {
								Map<String, Object> argError = new HashMap<String, Object>();
								argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
								argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
								navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winSalesApprovalEditDetail);
							}
							if (formatOfCert != null) {
								new Label(formatOfCert.getLookupValue()).setParent(row);
							} else {
								new Label("").setParent(row);
							}
							
							new Label(issueDate).setParent(row);
							new Label(expiredDate).setParent(row);
						}
				}
			};		
		}
		
	/**
	 * Same columns and lookups as the new-grid renderer, but with no delete-status test, so every
	 * entry in the old list is rendered.
	 */
	private SerializableRowRenderer createOldGridRowRenderer(){
		return new SerializableRowRenderer() {
					private static final long serialVersionUID = 6293781261162069279L;
					@Override
					public void render(Row row, Object data) throws Exception {
						renderDataRow(row, (SalesCertification) data);
					} 
					
						@SuppressWarnings("deprecation")
						private void renderDataRow(Row row, SalesCertification data) {
													
							new Label(data.getDocumentNo()).setParent(row);
							new Label(data.getDocumentName()).setParent(row);
							// As in the new grid, the issued date must be set, while a null expiry
							// date becomes "".
							String issueDate = format.format(data.getIssuedDate());
							String expiredDate = data.getExpiredDate() != null ? format.format(data.getExpiredDate()) : "";
							
							LookupDetail certificate = null;
							// Lookup failures here also open the system-error notify page from
							// inside rendering and continue with a null result.
							try {
								ReferenceLookupEngine engineRef = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
								certificate = engineRef.getLookupById(data.getDocumentType());
							} catch (DraritorException e) {
								Map<String, Object> argError = new HashMap<String, Object>();
								argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
								argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
								navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winSalesApprovalEditDetail);
							}
							if (certificate != null){
								new Label(certificate.getLookupValue()).setParent(row);
							}
							
							LookupDetail formatOfCert = null;
							try {
								ReferenceLookupEngine engineRef = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
								formatOfCert = engineRef.getLookupById(data.getFormatCertification());
							} catch (DraritorException e) {
								Map<String, Object> argError = new HashMap<String, Object>();
								argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
								argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
								navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winSalesApprovalEditDetail);
							}
							if (formatOfCert != null) {
								new Label(formatOfCert.getLookupValue()).setParent(row);
							} else {
								new Label("").setParent(row);
							}
							
							new Label(issueDate).setParent(row);
							new Label(expiredDate).setParent(row);
					}
				};		
			}
	
	private void initOldGrid() {		
		// Raw list from arg; null yields an empty grid, and each element must be a
		// SalesCertification or the cast below fails.
		List mapList = (List) arg.get("salesCertificationOld");
		List<SalesCertification> list = new ArrayList<SalesCertification>();
		SalesCertification salesCertification = null;
		
		if(mapList != null){
			// Copies the elements one by one into a typed list, so a list of two certifications
			// gives two rows.
			for(int i = 0; i < mapList.size(); i++) {
				salesCertification = (SalesCertification)(mapList.get(i));
				list.add(salesCertification);
			}
		}
		
		// Model and renderer are set here before doAfterCompose handles the new certifications.
		modelOldList = new ListModelList(list);
		gridSearchResultOld.setModel(modelOldList);
		gridSearchResultOld.setRowRenderer(createOldGridRowRenderer());
	}
}
