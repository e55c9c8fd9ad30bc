/*
 * Drives a confirmation window that appears before a rejected sales record is resubmitted. When
 * composed, it registers itself with its parent window and fills two grids from the caller's
 * arguments: certifications not marked deleted, and identification records. On confirm,
 * getSalesObject rebuilds a Sales by deserializing the stored AVM application data and overwriting
 * its fields from the argument map. doResubmit then hands that Sales and the same AVM data to the
 * sales engine. The result leads either to a notification page or to an inline error label, and
 * Back returns to the parent's resubmit window.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesAddress;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.domain.SalesSupervisor;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SalesEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationSalesResubmitConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = -2040071108935941891L;
	private static final Logger log = LogManager.getLogger
			(FoundationSalesResubmitConfirmComposer.class);
	/**
	 * Window and grid fields are filled by the composer from components with matching ids;
	 * doAfterCompose relies on them being non-null.
	 */
	private Window winCommonSalesResubmitConfirm;
	private AbstractMainWindowRejected parent;
	
	private Label errCommonError;
	
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Sales";
	/**
	 * Shared by the certification renderer for the issued and expired dates, using the
	 * application's configured date pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	protected Div divAddData;
	protected ListModelList modelList;
	
	protected Grid gridAddData;
	
	private Grid grdIdentificationInformation;
	private ListModelList identificationModelList = new ListModelList();
	
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must sit inside an AbstractMainWindowRejected, or this cast fails.
		// Registering the window lets the parent refer to this confirm step.
		parent = (AbstractMainWindowRejected) winCommonSalesResubmitConfirm.getParent();
		parent.setWinConfirm(winCommonSalesResubmitConfirm);
		
		modelList = new ListModelList(); 
		// The caller must pass "modelList"; only SalesCertification entries whose delete status
		// equals the No code are copied for display. Any other object type is dropped.
		ListModelList temp = (ListModelList)arg.get("modelList");
		for(Object o:temp){
			if(o instanceof SalesCertification){
				SalesCertification sc = (SalesCertification) o;
				if(sc.getDeleteStatus() == BooleanStatus.No.getCode()){
					modelList.add(o);
				}
			}
		}
		
		// The renderer is set before the model, so rows are drawn with it from the start.
		gridAddData.setRowRenderer(createGridRowRenderer());
		gridAddData.setModel(modelList);
		divAddData.setVisible(true) ;
		initIdentification();
		
		
	}
	
	private void initIdentification() {
		// This replaces the field's initial empty list with the caller's list. getSalesObject
		// reads the same "salesIds" entry, so the grid shows exactly the identifications that get
		// submitted.
		identificationModelList =  (ListModelList)arg.get("salesIds");
		grdIdentificationInformation.setModel(identificationModelList);
		grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
	}
	
	protected SerializableRowRenderer createIdentificationGridRowRenderer(){
		return new SerializableRowRenderer(){
			
			private static final long serialVersionUID = 1185882413748199167L;

			@Override
			public void render(Row row, Object data) throws Exception { 
				renderDataRow(row, (CustomerId)data);
			}
			
			// Cells are ID number, owner name, ID type resolved through lookup, and issued date. A
			// missing issued date gets an empty label, so each row keeps four cells.
			private void renderDataRow(Row row, CustomerId salesId){
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				new Label(salesId.getIdNumber()).setParent(row);
				new Label(salesId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(salesId.getIdType())).setParent(row);
				if(salesId.getIssuedDate() != null){
					new Label(sdf.format(salesId.getIssuedDate())).setParent(row);
				}else{
					new Label("").setParent(row);
				}
			}
			
		};		
	}	
	
	/**
	 * The lookup engine bean is fetched from the application context on every call. The result is
	 * "" when no detail is found or when a DraritorException occurs; in the latter case the error
	 * is logged and the notification page is opened before returning.
	 */
	private String getLookupValue(UUID lookupDetailId){
		LookupEngine lookupEngine = (LookupEngine)ContextHelper
				.getApplicationContext().getBean(
						"lookupEngine");
		String lookupValue = "";
		try{
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if(lookupDetail != null){
				lookupValue = lookupDetail.getLookupValue();
			}
		}catch (DraritorException e) {
			log.error(e.getMessage(), e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns
					.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonSalesResubmitConfirm);	
		}
		return lookupValue;
		
	}
	
	/**
	 * The starting point is the deserialized Sales stored in the AVM data, and values from the
	 * confirm arguments overwrite it. Every key read with toString must be present in arg, or a
	 * NullPointerException ends the resubmit.
	 */
	private Sales getSalesObject(){
		
		AVMApplicationData AVMData =(AVMApplicationData)arg.get("AVMData");
		Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
		Sales sales = (Sales) serializedObject;
		
		sales.setSalesCode(arg.get("txtSalesCode").toString());
		sales.setSalesName(arg.get("txtSalesName").toString());
		sales.setMiddleName(arg.get("txtMiddleName").toString());
		sales.setLastName(arg.get("txtLastName").toString());
		sales.setSalesLevel((UUID)arg.get("salesLevelId"));
		sales.setReferralInfo(arg.get("referralInfo").toString());
		sales.setAgent((UUID)arg.get("agentId"));
		// The outsource-agent flag follows the agent id: 1 when an agent was chosen, 0 when the id
		// is null.
		if(sales.getAgent() != null){
			sales.setOutsourceAgent((short)1);
		}else{
			sales.setOutsourceAgent((short)0);
		}
		sales.setBranchId((UUID)arg.get("branchId"));
		sales.setDeleteStatus(BooleanStatus.No.getCode());
		
		List<SalesSupervisor> salesSupervisors = new ArrayList<SalesSupervisor>();
		SalesSupervisor salesSupervisor1 = new SalesSupervisor();
		SalesSupervisor salesSupervisor2 = new SalesSupervisor();
		SalesSupervisor salesSupervisor3 = new SalesSupervisor();
		// Each supervisor slot keeps its own sequence number, not its position in the list. For
		// example, if only slots 1 and 3 are filled, the list holds two entries with seq 1 and 3.
		if(arg.get("salesSpv1Id") != null){
			salesSupervisor1.setSupervisorSalesId((UUID)arg.get("salesSpv1Id"));
			salesSupervisor1.setSeq(1L);
			salesSupervisors.add(salesSupervisor1);
		}
		if(arg.get("salesSpv2Id") != null){
			salesSupervisor2.setSupervisorSalesId((UUID)arg.get("salesSpv2Id"));		
			salesSupervisor2.setSeq(2L);
			salesSupervisors.add(salesSupervisor2);
		}
		if(arg.get("salesSpv3Id") != null){
			salesSupervisor3.setSupervisorSalesId((UUID)arg.get("salesSpv3Id"));
			salesSupervisor3.setSeq(3L);
			salesSupervisors.add(salesSupervisor3);
		}
		
		// When no supervisor id is given, the supervisors already in the deserialized Sales are
		// left untouched.
		if(salesSupervisors.size()>0){
			sales.setSalesSupervisors(salesSupervisors);
		}
		
		List<SalesAddress> salesAddresses = sales.getSalesAddresses();
		if (salesAddresses != null) {
			// The first stored address is treated as the legal address and the second, if any, as
			// the home address.
			SalesAddress lSalesAddress = salesAddresses.get(0);
			lSalesAddress.setLine1(arg.get("txtLadrLine1").toString());
			lSalesAddress.setLine2(arg.get("txtLadrLine2").toString());
			lSalesAddress.setLine3(arg.get("txtLadrLine3").toString());
			lSalesAddress.setLine4(arg.get("txtLadrLine4").toString());
			
			lSalesAddress.setPhoneNo(arg.get("txtPhoneNo").toString());
			lSalesAddress.setAddressType(AddressType.LEGAL_ADDRESS.getCode());
			lSalesAddress.setPostalCode(arg.get("txtLadrPostalCode").toString());				
			lSalesAddress.setDeleteStatus(BooleanStatus.No.getCode());
			lSalesAddress.setMobilePhoneNo(arg.get("txtMobileNo").toString());
			lSalesAddress.setEmailAddress(arg.get("txtEmail").toString());		
			
			lSalesAddress.setProvince(arg.get("cmbLadrProvinceValue").toString());
			lSalesAddress.setCity(arg.get("cmbLadrCityValue").toString());
			lSalesAddress.setCountry(arg.get("cmbLadrCountryValue").toString());
			lSalesAddress.setProvinceValue(arg.get("cmbLadrProvince").toString());
			lSalesAddress.setCityValue(arg.get("cmbLadrCity").toString());
			lSalesAddress.setCountryValue(arg.get("cmbLadrCountry").toString());
			
			
			// The home address is updated only when a second address already exists; none is
			// created here.
			if(salesAddresses.size()>1){			
				SalesAddress hSalesAddress = salesAddresses.get(1);
				hSalesAddress.setLine1(arg.get("txtHadrLine1").toString());
				hSalesAddress.setLine2(arg.get("txtHadrLine2").toString());
				hSalesAddress.setLine3(arg.get("txtHadrLine3").toString());
				hSalesAddress.setLine4(arg.get("txtHadrLine4").toString());
				
				// The home address reuses the same phone-number argument as the legal address.
				hSalesAddress.setPhoneNo(arg.get("txtPhoneNo").toString());
				hSalesAddress.setAddressType(AddressType.HOME_ADDRESS.getCode());
				hSalesAddress.setPostalCode(arg.get("txtHadrPostalCode").toString());
				hSalesAddress.setDeleteStatus(BooleanStatus.No.getCode());	
				hSalesAddress.setProvince(arg.get("cmbHadrProvinceValue").toString());
				hSalesAddress.setCity(arg.get("cmbHadrCityValue").toString());
				hSalesAddress.setCountry(arg.get("cmbHadrCountryValue").toString());
				hSalesAddress.setProvinceValue(arg.get("cmbHadrProvince").toString());
				hSalesAddress.setCityValue(arg.get("cmbHadrCity").toString());
				hSalesAddress.setCountryValue(arg.get("cmbHadrCountry").toString());
			}
		}
		sales.setCustomerIds((List<CustomerId>)arg.get("salesIds"));
		// Gender, citizenship and WAPERD status come in as text and are parsed with Short.valueOf.
		// A non-numeric value throws NumberFormatException.
		sales.setGender(Short.valueOf(arg.get("gender").toString()));
		sales.setBirthPlace(arg.get("lblBirthPlace").toString());
		sales.setBirthDate(DateUtil.getDateOnly((Date)arg.get("birthDate")));
		sales.setNpwp(arg.get("lblNPWP").toString());
		sales.setCitizenship(Short.valueOf(arg.get("citizenship").toString()));
		sales.setEducationalBackground((UUID)arg.get("educationalBackground"));
		sales.setEducationalBackgroundValue(arg.get("lblEducationalBackground").toString());
		sales.setWaperdTypeCode((UUID)arg.get("waperdTypeCode"));
		sales.setWaperdTypeCodeValue(arg.get("lblWaperdTypeCode").toString());
		sales.setWaperdStatusCode(Short.valueOf(arg.get("waperdStatusCode").toString()));
		
		// Certifications come from "originalModelList", not from the filtered display list, so
		// entries marked deleted are submitted too. They are renumbered 1..n in list order; for
		// example, three entries get seq 1, 2 and 3. If the key is absent, certifications are
		// cleared to null. If the list is present but empty, the deserialized certifications stay.
		if(arg.get("originalModelList") != null){
			ListModelList modelList = (ListModelList) arg
					.get("originalModelList");
			if(modelList.size() > 0)
			{
				List<SalesCertification> documents = modelList;
				long i = 1;
				for (SalesCertification salesCertification : documents) {
					salesCertification.setSeq(i);
					i++;
				}
				sales.setSalesCertifications(documents);
			}
		}else{
			sales.setSalesCertifications(null);
		}

		
		return sales;
	}
	
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer(){
			
			private static final long serialVersionUID = 4136785307577616837L;

			@Override
			public void render(Row row, Object data) throws Exception { 
				renderDataRow(row, (SalesCertification)data);
			}
			
			// Cells are document number, document name, type and format looked up by id, issued
			// date and expired date. A lookup failure opens the notification page and leaves that
			// lookup's value null.
			private void renderDataRow(Row row, SalesCertification salesCertification){	
				
				String strCode = salesCertification.getDocumentNo();
				new Label(strCode).setParent(row);

				new Label(salesCertification.getDocumentName()).setParent(row);
				LookupDetail certificate = null;
				try {
					ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
					   				"ReferenceLookupEngine");
					certificate = engineRef.getLookupById(salesCertification.getDocumentType());
				}catch (DraritorException e) {
					Map<String, Object> argError = new HashMap<String, Object>();
			    	argError.put("title", CommonFns
							.getLabel("msg.common.systemerror"));
			    	argError.put("Notification", MessageHelper
							.getMessage(e.getCode()));
			    	navigateTo(ResourceHelper
			    			.getFoundationResource("zul.notify"), argError,
			    			winCommonSalesResubmitConfirm);
				}				

				// The type label is added only when the lookup returns a detail.
				if(certificate !=null){
					new Label(certificate.getLookupValue()).setParent(row);
				}		
				
				LookupDetail formatOfCert = null;
				try {
					ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
					   				"ReferenceLookupEngine");
					formatOfCert = engineRef.getLookupById(salesCertification.getFormatCertification());
				}catch (DraritorException e) {
					Map<String, Object> argError = new HashMap<String, Object>();
			    	argError.put("title", CommonFns
							.getLabel("msg.common.systemerror"));
			    	argError.put("Notification", MessageHelper
							.getMessage(e.getCode()));
			    	navigateTo(ResourceHelper
			    			.getFoundationResource("zul.notify"), argError,
			    			winCommonSalesResubmitConfirm);
				}				

				// The format cell always gets a label, empty when no detail is found.
				if(formatOfCert !=null){
					new Label(formatOfCert.getLookupValue()).setParent(row);
				}else{
					new Label("").setParent(row);
				}
				
				if(salesCertification.getIssuedDate() != null){
					new Label(sdf.format(salesCertification.getIssuedDate())).setParent(row);
				}else{
					new Label().setParent(row);
				}
				if (salesCertification.getExpiredDate() != null) {
					new Label(sdf.format(salesCertification.getExpiredDate())).setParent(row);
				}else{
					new Label().setParent(row);
				}
			}
		};		
	}
		
	
	/**
	 * The Sales is built first, then passed with the same AVM data object to resubmitSales. The
	 * engine's ReturnCode reports business failures, and DraritorException propagates to the
	 * caller.
	 */
	public ReturnCode doResubmit() throws DraritorException{				
		SalesEngine engine =  (SalesEngine) ContextHelper.
				getApplicationContext().getBean("salesEngine");		
		Sales sales =  getSalesObject();
		AVMApplicationData avmData = (AVMApplicationData) arg
				.get("AVMData");		
		return engine.resubmitSales(avmData, sales);		
	}

	public void onClick$btnConfirm(Event e) {
		// Hiding the error label first clears any message left from an earlier failed attempt.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The parent's create page is passed on to the notification page along with the title.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.sales.resubmitnotify"));
		try {
			ReturnCode result = doResubmit();
			if (!result.isError()) {
				// The success message is filled with the module name and the sales name argument.
				args.put("Notification", CommonFns
						.getLabel("msg.common.resubmitsuccess",new Object[]{MODULE_NAME, arg.get("txtSalesName")}));
				navigateTo(ResourceHelper
			    			.getFoundationResource("zul.notify"), args,
			    			winCommonSalesResubmitConfirm);
					
			} else {
				// On a business failure the label is shown and scrolled into view, and the
				// ReturnCode's message is wrapped in the resubmit-failed text.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				// show the error detail
				errCommonError.setValue(CommonFns.getLabel(
						"msg.common.resubmitfailed", new Object[] {
								MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException e1) {
			// Only DraritorException is shown inline. Other exceptions propagate out of the handler.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(e1
					.getCode()));
		}
	}

	public void onClick$btnBack(Event e) {
		// This returns to the parent's resubmit window and leaves this confirm window, with
		// nothing submitted.
		backTo(parent.getWinResubmit(), winCommonSalesResubmitConfirm);
	}
}
