/*
 * Drives a dialog that creates or edits the SalesCertification passed in as arg "object". On
 * compose it fills the certificate-type and format list boxes from reference lookups. It switches
 * to edit mode and pre-selects values when the object already has a document number. For
 * sub-certificates it hides the expiry and format rows and shows the parent's details instead. On
 * OK, doValidate runs, then add copies the form into that same object, then an optional caller
 * implementing FoundationSalesAddCertificationCallerInterface is notified, and then the window
 * closes.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.CertificateType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationSalesAddCertificationComposer extends CommonComposer {
	private static final long serialVersionUID = 8624677131112730195L;
	/**
	 * The main detail window.
	 */
	private Window winCommonSalesAddCertification;
	private Textbox txtAddCertificateId;
	private Textbox txtAddCertificateName;
	
	private Listbox cmbAddCertificateType;
	private Listbox cmbAddFormatCertification;
	private DateboxRefined dtbAddIssuedDate;
	private DateboxRefined dtbAddExpiredDate;
	
	private Label errAddCertificateIdEmpty;
	private Label errAddCertificateNameEmpty;
	private Label errAddCertificateTypeEmpty;
	private Label errAddIssuedDateEmpty;
	private Label errAddExpiredDateEmpty;
	private Label errAddExpiredDateBigger;
	private Label lblMandatoryFormatCertification;
	
	private Row rowFormatCertification;
	
	/**
	 * Full certificate or sub-certificate, taken from arg "certtype"; it decides which rows show,
	 * which checks doValidate runs and whether add stores a format or a parent id.
	 */
	private CertificateType certType;
	
	/**
	 * Type label for which a format of certification becomes mandatory; it is compared against the
	 * selected item's label, not its lookup id.
	 */
	private final static String WAPERD = "WAPERD CERTIFICATE";
	private Label errFormatCertificateEmpty;
	
	
	protected ListModelList modelList;
	/**
	 * True only when the passed object already has a document number; add then keeps the object's
	 * document id and parent id.
	 */
	protected boolean edit;
	private String dateFormat = FormatterUtil.getDateFormat();
	
	private Row rowExpiredDate;
	private Row rowSubcertificateFor;
	
	private Label lblSubCertificateId;
	private Label lblSubCertificateType;
	
	private Label lblCertificateId;
	private Label lblCertificateName;
	private Label lblCertificateType;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// This same instance is later filled by add and handed to the caller, so arg "object" must
		// be present.
		SalesCertification sc = (SalesCertification)arg.get("object");
		
		dtbAddExpiredDate.setFormat(dateFormat);
		dtbAddIssuedDate.setFormat(dateFormat);
		
		certType = (CertificateType) arg.get("certtype");
		
		// A non-null document number marks edit mode; the id box is made read-only so the number
		// cannot change.
		if (sc.getDocumentNo() != null) {
			//EDIT MODE
			this.edit = true;
			txtAddCertificateId.setValue(sc.getDocumentNo());
			txtAddCertificateId.setReadonly(true);
			txtAddCertificateName.setValue(sc.getDocumentName());
			dtbAddIssuedDate.setValue(sc.getIssuedDate());
			dtbAddExpiredDate.setValue(sc.getExpiredDate());
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			// The stored type id is resolved to its lookup so the matching list item can be
			// selected by lookup code rather than by id.
			LookupDetail certificateComparator = engineRef.getLookupById(sc.getDocumentType());
			List<LookupDetail> certifications = engineRef.getLookupByCategory(LookupCategory.SALES_CERTIFICATION);
				for (LookupDetail certificate : certifications) {
	                Listitem listitem = new Listitem();
	                listitem.setValue(certificate.getLookupDtlId());
	                listitem.setLabel(certificate.getLookupValue());
	                listitem.setParent(cmbAddCertificateType);
	                
	                if (certificate.getLookupCode().equals(certificateComparator.getLookupCode())) {
	                	listitem.setSelected(true);
	                }
	            }
			List<LookupDetail> formatCertifications = engineRef.getLookupByCategory(LookupCategory.FORMAT_OF_CERTIFICATION);
			// In edit mode the format list is filled only for full certificates; for
			// sub-certificates it stays empty and its row is hidden below.
			if (certType==CertificateType.Certificate) {
				for(LookupDetail formatCertificate : formatCertifications) {
					Listitem listitem = new Listitem();
					listitem.setValue(formatCertificate.getLookupDtlId());
					listitem.setLabel(formatCertificate.getLookupValue());
					listitem.setParent(cmbAddFormatCertification);
	                if(sc.getFormatCertification()!=null){
	                	if (formatCertificate.getLookupDtlId().equals(sc.getFormatCertification())) {
		                	listitem.setSelected(true);
		                }
	                }
				}
				// Must run after the type list is filled, because it reads the selected item's
				// label to decide whether the format marker shows.
				setMandatoryFormatCert();
			}
		}
		else {
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			List<LookupDetail> certifications = engineRef.getLookupByCategory(LookupCategory.SALES_CERTIFICATION);
			for (LookupDetail certificate : certifications) {
				Listitem listitem = new Listitem();
				listitem.setValue(certificate.getLookupDtlId());
				listitem.setLabel(certificate.getLookupValue());
				listitem.setParent(cmbAddCertificateType);
			}
			List<LookupDetail> formatCertifications = engineRef.getLookupByCategory(LookupCategory.FORMAT_OF_CERTIFICATION);
			for(LookupDetail formatCertificate : formatCertifications) {
				Listitem listitem = new Listitem();
				listitem.setValue(formatCertificate.getLookupDtlId());
				listitem.setLabel(formatCertificate.getLookupValue());
				listitem.setParent(cmbAddFormatCertification);
			}
		}
		// Sub-certificates have no expiry or format, so those rows are hidden. The parent's number
		// and type from arg "parentcert" and "parentcerttype" are shown, and the field labels are
		// switched to their sub-certificate wording.
		if(certType == CertificateType.SubCertificate) {
			rowExpiredDate.setVisible(false);
			rowFormatCertification.setVisible(false);
			rowSubcertificateFor.setVisible(true);
			lblSubCertificateId.setValue(arg.get("parentcert").toString());
			lblSubCertificateType.setValue(arg.get("parentcerttype").toString());
			lblCertificateId.setValue(CommonFns.getLabel("lbl.sales.create.subcertificateid"));
			lblCertificateName.setValue(CommonFns.getLabel("lbl.sales.create.subcertificatename"));
			lblCertificateType.setValue(CommonFns.getLabel("lbl.sales.create.subcertificatetype"));
			
		}
	}
	
	/**
	 * Shows the mandatory marker only when the selected type label equals WAPERD; a selected item
	 * must exist.
	 */
	private void setMandatoryFormatCert() {
		String certType = cmbAddCertificateType.getSelectedItem().getLabel();
		lblMandatoryFormatCertification.setVisible(certType.equals(WAPERD));
	}
	
	/**
	 * Order matters: add writes the form into the shared object before the caller reads it. The
	 * window closes only after validation passes, so error labels stay visible otherwise.
	 */
	public void onClick$btnOk(Event e) {
		if (this.doValidate()) {
			add();
			// The caller is optional; arg "mode" and "index" are read only when it is present, and
			// index must parse as an integer.
			if (arg.get("caller") != null &&
					arg.get("caller") instanceof FoundationSalesAddCertificationCallerInterface) {
				FoundationSalesAddCertificationCallerInterface caller = (FoundationSalesAddCertificationCallerInterface)arg.get("caller");
				caller.doAfterSelectSalesAndCert((SalesCertification)arg.get("object"),
						arg.get("mode").toString(), Integer.valueOf(arg.get("index").toString()));
			}
			winCommonSalesAddCertification.onClose();
		}
		
	}
	
	public void onClick$btnCancel(Event e) {
		winCommonSalesAddCertification.onClose();	
	}

	/**
	 * Every check runs even after one fails, so all error labels show together; returns true only
	 * if none failed.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtAddCertificateId, errAddCertificateIdEmpty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtAddCertificateName, errAddCertificateNameEmpty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbAddCertificateType, errAddCertificateTypeEmpty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyDatebox(dtbAddIssuedDate, errAddIssuedDateEmpty)) {
			flag = false;
		}
		
		// Expiry must be strictly after issue. Issued 1 March with expiry 1 March gives compareTo
		// 0 and fails, while expiry 2 March passes.
		if(dtbAddExpiredDate.getValue()!=null && dtbAddIssuedDate.getValue()!=null){
			if(dtbAddExpiredDate.getValue().compareTo(dtbAddIssuedDate.getValue())<=0){
				errAddExpiredDateBigger.setVisible(true);
				flag = false;
			}else{
				errAddExpiredDateBigger.setVisible(false);
			}			
		}
		
		// Full certificates also need an expiry date, plus a format when the chosen type is the
		// WAPERD one. The format error is hidden first, so it shows only for that type.
		if(this.certType==CertificateType.Certificate){
			//SET EXPIRED DATE VALIDATION || MANDATORY
			errFormatCertificateEmpty.setVisible(false);
			String certType = cmbAddCertificateType.getSelectedItem().getLabel();
			if(certType.equals(WAPERD)){
				if(ComponentValidation.isEmptyCombobox(this.cmbAddFormatCertification, this.errFormatCertificateEmpty)){
					flag = false;
				}
			}
			if (ComponentValidation.isEmptyDatebox(dtbAddExpiredDate, errAddExpiredDateEmpty)) {
				flag = false;
			}
			if(dtbAddExpiredDate.getValue()!=null && dtbAddIssuedDate.getValue()!=null){
				if(dtbAddExpiredDate.getValue().compareTo(dtbAddIssuedDate.getValue())<=0){
					errAddExpiredDateBigger.setVisible(true);
					flag = false;
				}else{
					errAddExpiredDateBigger.setVisible(false);
				}			
			}
		}
		
		return flag;
	}
	
	/**
	 * Copies the form into the object from arg "object" in place; nothing is returned or saved
	 * here.
	 */
	protected void add() {
		SalesCertification im = (SalesCertification)arg.get("object");
		
		if (!this.edit) {
			// New entries get a random document id, which later edits keep.
			UUID uuid = UUID.randomUUID();
			im.setDocumentId(uuid);
			im.setDocumentNo(txtAddCertificateId.getValue());
			im.setDocumentName(txtAddCertificateName.getValue());
			String label="";
			UUID value=null;
			
			// Type and format are read only when the selected index is above 0; otherwise the
			// document type is stored as null.
			if (cmbAddCertificateType.getSelectedIndex()>0){
				 label = cmbAddCertificateType.getItemAtIndex(cmbAddCertificateType.getSelectedIndex()).getLabel();
				 value = (UUID) cmbAddCertificateType.getItemAtIndexApi(cmbAddCertificateType.getSelectedIndex()).getValue();
			}
			
			im.setDocumentType(value);
			if(certType==CertificateType.Certificate){
				if(cmbAddFormatCertification.getSelectedIndex() > 0){
					im.setFormatCertification((UUID)cmbAddFormatCertification.getItemAtIndexApi(cmbAddFormatCertification.getSelectedIndex()).getValue());
				}
			} else {
				// Sub-certificates never carry a format, and only they get a parent id, taken from
				// arg "parentcertid".
				im.setFormatCertification(null);
			}
			
			if(certType == CertificateType.SubCertificate) {
				im.setParentDocumentId((UUID)arg.get("parentcertid"));
			} else {
				im.setParentDocumentId(null);
			}
			
			
			
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("label", label);
			// Dates go through DateUtil.getDateOnly; an empty box leaves the object's earlier date
			// unchanged.
			if(dtbAddIssuedDate.getValue()!=null)
				im.setIssuedDate(DateUtil.getDateOnly(dtbAddIssuedDate.getValue()));
			if(dtbAddExpiredDate.getValue()!=null)
				im.setExpiredDate(DateUtil.getDateOnly(dtbAddExpiredDate.getValue()));
		} else {
			// Edit mode leaves the document id and parent id as they were. Unlike new mode, a
			// missing format selection clears the stored format.
			im.setDocumentNo(txtAddCertificateId.getValue());
			im.setDocumentName(txtAddCertificateName.getValue());
			UUID value=null;
			if (cmbAddCertificateType.getSelectedIndex()>0){
				value = (UUID) cmbAddCertificateType.getItemAtIndexApi(cmbAddCertificateType.getSelectedIndex()).getValue();
			}

			im.setDocumentType(value);
			
			if(certType==CertificateType.Certificate){
				if(cmbAddFormatCertification.getSelectedIndex() > 0){
					im.setFormatCertification((UUID)cmbAddFormatCertification.getItemAtIndexApi(cmbAddFormatCertification.getSelectedIndex()).getValue());
				} else {
					im.setFormatCertification(null);
				}
			} else {
				im.setFormatCertification(null);
			}
			
			
			if(dtbAddIssuedDate.getValue()!=null)
				im.setIssuedDate(DateUtil.getDateOnly(dtbAddIssuedDate.getValue()));
			if(dtbAddExpiredDate.getValue()!=null)
				im.setExpiredDate(DateUtil.getDateOnly(dtbAddExpiredDate.getValue()));
		}
	}
	

}
