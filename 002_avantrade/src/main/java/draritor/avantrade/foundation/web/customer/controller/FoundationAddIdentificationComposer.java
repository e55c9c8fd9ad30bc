/*
 * Backs a popup for adding or editing one customer identification record passed in as the "object"
 * argument. On compose it prefills the fields from that record and fills the ID type listbox from
 * a reference lookup, choosing corporate or personal ID types from the "flagCustomer" argument.
 * The OK handler runs doValidate, writes the form into the same record through addOrEdit, and
 * scans the "customerIds" list for clashes. Only then does it hand the record to the "caller" and
 * close. The upload handler keeps the chosen file's bytes in uploadedFile, which addOrEdit later
 * copies into the record.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.zkoss.util.media.Media;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationAddIdentificationComposer extends CommonComposer {

    private static final long serialVersionUID = -5989629764047941568L;
    private Window winCommonAddPersonalIdentification;
    private Textbox txtAddIdNumber;
    private Textbox txtAddIdOwnerName;
    private Listbox cmbAddIdType;
    private DateboxRefined dtbAddIssuedDate;
    private DateboxRefined dtbAddExpirationDate1;
    private Textbox txtFileName;

    /**
     * Bytes of the last accepted upload, or the record's existing file when editing; null until
     * one of those sets it, and copied into the record by addOrEdit.
     */
    private byte[] uploadedFile;
    private Label errAddIdNumberEmpty;
    private Label errAddIdOwnerNameEmpty;
    private Label errAddIdOwnerNameTextOnly;
    private Label errAddIdTypeEmpty;
    private Label errIssuedDateEmpty;
    private Label errExpirationDateEmpty;
    private Label errDuplicateId;
    private Label errExpirationDateActive1;
    /**
     * Prefills only when the passed record already has an ID number, so a new record with a null
     * number leaves every field blank; typeId then stays null and no lookup item is preselected.
     */
    @Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		CustomerId ci = (CustomerId) this.arg.get("object");
		UUID typeId = null;
		if (ci.getIdNumber() != null) {
			this.txtAddIdNumber.setValue(ci.getIdNumber());
			this.txtAddIdOwnerName.setValue(ci.getIdOwnerName());
			typeId = ci.getIdType();

			if (ci.getIssuedDate() != null) {
				this.dtbAddIssuedDate.setValue(ci.getIssuedDate());
			}
			if (ci.getExpiredDate() != null) {
				this.dtbAddExpirationDate1.setValue(ci.getExpiredDate());
			}

			if (ci.getFileName() != null) {
				this.txtFileName.setValue(ci.getFileName());
			}

			if (ci.getUploadedFile() != null) {
				this.uploadedFile = ci.getUploadedFile();
			}

		}

		// corporate customers get the corporate ID types
		if (this.arg.get("flagCustomer") != null) {
			// The flag arrives as a Short; only the corporate code switches to corporate ID types,
			// while any other value, like a missing flag, uses the personal ID types.
			Short flagCustomer = (Short) this.arg.get("flagCustomer");
			if(flagCustomer == CustomerType.CORPORATE.getCode())
				this.getLookupCategory(LookupCategory.CORPORATE_ID_TYPE, this.cmbAddIdType, typeId);
			else
				this.getLookupCategory(LookupCategory.ID_TYPE, this.cmbAddIdType, typeId);
		} else {
			this.getLookupCategory(LookupCategory.ID_TYPE, this.cmbAddIdType, typeId);
		}
	}

	protected ListModelList modelList;

    private Label errAddIdNumberFixedLength;
    private Label errAddIdNumberAlphaNumeric;
    private Label errAddIdNumberFixedLengthNew;

    /**
     * addOrEdit runs before the duplicate scan, so the passed record already holds the form values
     * even when the scan then rejects it.
     */
    public void onClick$btnAddIdentificationOk(Event e) {
        if (this.doValidate()) {
            this.addOrEdit();
            boolean flag = true;
            // Entries are compared by reference with the edited record so the record itself is
            // skipped; a null list skips the scan and lets the record through.
            List<CustomerId> availableCustId = (ListModelList) this.arg.get("customerIds");
            CustomerId ci = (CustomerId) this.arg.get("object");
            if(availableCustId != null) {
            	for (final CustomerId customerId : availableCustId) {
            		// Another entry matching either the ID number or the ID type counts as a duplicate
            		// and stops the scan at the first hit.
            		if (customerId != ci && (Objects.equals(customerId.getIdNumber(), ci.getIdNumber())
            				|| Objects.equals(customerId.getIdType(), ci.getIdType()))) {
            			flag = false;
                    	// On a duplicate the number is cleared and the window stays open.
                    	ci.setIdNumber(null);
            			errDuplicateId.setVisible(true);
            			break;
            		}
            		else {
            			errDuplicateId.setVisible(false);
            		}
            	}
            }

            // The index handed back is parsed from the text of the "ind" argument, so that
            // argument must be present and numeric whenever a caller is given.
            FoundationCustomerAddIdentificationInterface caller = (FoundationCustomerAddIdentificationInterface) this.arg.get("caller");
            if (caller != null && flag)
            	caller.doAfterAddPersonalIdentification(Integer.valueOf(arg.get("ind").toString()), ci);
			if (flag)
				this.winCommonAddPersonalIdentification.onClose();
        }
    }

    public void onClick$btnAddIdentificationCancel(Event e) {
        winCommonAddPersonalIdentification.onClose();
    }

    private static final String NID = "National ID Card";

    /**
     * Runs every check without stopping at the first failure, so each field's error label is
     * refreshed in one pass; returns true only when all checks pass.
     */
    public boolean doValidate() {
        boolean flag = true;

        Customer cust = null;
        if ((Customer) this.arg.get("customer") != null) {
        	cust = (Customer)this.arg.get("customer");
        }

        //Id Number
        if (ComponentValidation.isEmptyTextbox(txtAddIdNumber, errAddIdNumberEmpty)) {
            flag = false;
        } else if (this.cmbAddIdType.getSelectedItem() != null && this.cmbAddIdType.getSelectedItem().getLabel().equals(NID)
				&& this.txtAddIdNumber.getValue().length() != 16) {
			// Reached when the selected type's label is exactly the NID text and the number is not
			// 16 characters long, so a 15-character number shows this message.
			this.errAddIdNumberFixedLength.setVisible(true);
			this.errAddIdNumberFixedLength.setValue(CommonFns
					.getLabel("msg.customer.identification.personal.idnumberlengthwithoutsid"));
			flag = false;
		} else {
			// The length message is hidden only on this branch, so an empty number leaves it as it
			// was.
			this.errAddIdNumberFixedLength.setVisible(false);
        }

        // Checked even when the number is empty, independently of the emptiness test above.
        if (!ComponentValidation.isCharacterOnly(txtAddIdNumber, errAddIdNumberAlphaNumeric)) {
            flag = false;
        }

        //Owner Name

          if (ComponentValidation.isEmptyTextbox(txtAddIdOwnerName, errAddIdOwnerNameEmpty)) {
            flag = false;
        } else if (!ComponentValidation.isTextOnly(txtAddIdOwnerName, errAddIdOwnerNameTextOnly)) {
            flag = false;
        }

        //Id Type
        if (ComponentValidation.isEmptyCombobox(cmbAddIdType, errAddIdTypeEmpty)) {
            flag = false;
        }

        //Issued Date
        if (ComponentValidation.isEmptyDatebox(dtbAddIssuedDate, errIssuedDateEmpty)) {
            // The future check here and the past check on the expiration date both report into
            // errExpirationDateActive1, so either date failing shows that one label.
            flag = false;
        } else if (ComponentValidation.isFuture(dtbAddIssuedDate, errExpirationDateActive1))
            flag = false;

        //Expiration Date
        if (ComponentValidation.isEmptyDatebox(dtbAddExpirationDate1, errExpirationDateEmpty)) {
            flag = false;
        } else if (ComponentValidation.isPast(dtbAddExpirationDate1, errExpirationDateActive1)) {
            flag = false;
        }

        return flag;
    }

    /**
     * Writes the form values into the record from the "object" argument in place, so anything
     * holding that same reference sees the change.
     */
    protected void addOrEdit() {
        CustomerId ci = (CustomerId) this.arg.get("object");

        ci.setIdNumber(this.txtAddIdNumber.getValue());
        ci.setIdOwnerName(this.txtAddIdOwnerName.getValue());

        // The type is reset first, so index 0 or no selection stores null instead of the previous
        // type; any other item's value is parsed back into a UUID from its text.
        ci.setIdType(null);
        if (!(this.cmbAddIdType.getSelectedIndex() == 0 || this.cmbAddIdType.getSelectedIndex() == -1))
        	ci.setIdType(UUID.fromString(cmbAddIdType.getSelectedItem().getValue().toString()));
        ci.setIssuedDate(DateUtil.getDateOnly(this.dtbAddIssuedDate.getValue()));
        ci.setExpiredDate(DateUtil.getDateOnly(this.dtbAddExpirationDate1.getValue()));

        // Stores whatever upload is current, which is the record's original file when no new one
        // was accepted.
        ci.setUploadedFile(this.uploadedFile);
        ci.setFileName(this.txtFileName.getValue());
    }

	/**
	 * Appends one item per lookup entry, with the entry ID as value and its text as label, and
	 * selects the entry whose ID equals lookupId; a null lookupId selects nothing.
	 */
	private void getLookupCategory(LookupCategory lookupCategory, Listbox listbox, UUID lookupId) {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {
			// On a lookup failure a notice page opens and the list stays empty, so no items are
			// added.
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonAddPersonalIdentification);
		}

		for (LookupDetail lookupDetail : lookupDetailList) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(listbox);

			if (lookupId != null && lookupId.equals(lookupDetail.getLookupDtlId())) {
				listbox.setSelectedItem(listitem);
			}
		}
	}

	/**
	 * The four branches below cover each mix of binary and in-memory media; text media are turned
	 * into bytes with the platform's default charset.
	 */
	@SuppressWarnings("deprecation")
	public void onUpload$btnUpload(UploadEvent e) throws IOException, InterruptedException {
		Media media = e.getMedia();
		if (media != null) {

			// Format is compared case-insensitively, so "PNG" and "png" both pass; any other
			// format only shows a warning and leaves the stored file unchanged.
			if (!(media.getFormat().equalsIgnoreCase("jpg") || media.getFormat().equalsIgnoreCase("jpeg")
					|| media.getFormat().equalsIgnoreCase("pdf") || media.getFormat().equalsIgnoreCase("png"))) {
				Messagebox.show("please use the right format", CommonFns.getLabel("common.warning"), Messagebox.OK,
						Messagebox.EXCLAMATION);
			} else {
				Integer maxUploadSize = this.getLookupCategoryMaxUploadSize(LookupCategory.LAPN_MAX_UPLOAD_SIZE);
				// The lookup value is multiplied by 1024 and compared with the upload size in
				// whole kilobytes: a value of 2 gives 2048, so a 3,000,000-byte file (2929 after
				// integer division) is rejected.
				BigDecimal maxSize = new BigDecimal(maxUploadSize * 1024);

				byte[] previousFile = this.uploadedFile;
				BigDecimal uploadSize = new BigDecimal(0);

				if (media.isBinary() && media.inMemory()) {
					byte[] testingByte = media.getByteData();
					// Integer division truncates, so a 1,500-byte file counts as 1 and anything
					// under 1,024 bytes counts as 0.
					uploadSize = new BigDecimal(testingByte.length / 1024);
					this.uploadedFile = testingByte;
				} else if (!media.isBinary() && !media.inMemory()) {
					byte[] uploadFile = IOUtils.toByteArray(media.getReaderData());
					uploadSize = new BigDecimal(uploadFile.length / 1024);
					this.uploadedFile = uploadFile;
				} else if (!media.isBinary() && media.inMemory()) {
					byte[] testingString = IOUtils.toByteArray(media.getStringData());
					uploadSize = new BigDecimal(testingString.length / 1024);
					this.uploadedFile = testingString;
				} else if (media.isBinary() && !media.inMemory()) {
					byte[] uploadFile = IOUtils.toByteArray(media.getStreamData());
					uploadSize = new BigDecimal(uploadFile.length / 1024);
					this.uploadedFile = uploadFile;
				}

				// The bytes were already stored above, so an oversize file must restore the previous ones here.
				// The file name is set only after the size check passes.
				if (uploadSize.compareTo(maxSize) > 0) {
					Messagebox.show(CommonFns.getLabel("msg.common.maximumsize"), CommonFns.getLabel("common.warning"),
							Messagebox.OK, Messagebox.EXCLAMATION);
					this.uploadedFile = previousFile;
					return;
				}

				this.txtFileName.setText(media.getName());
			}
		}
	}

	/**
	 * Reads the first entry of the category and parses its value text as an Integer; an empty list
	 * returns null, and a non-numeric value throws NumberFormatException.
	 */
	private Integer getLookupCategoryMaxUploadSize(LookupCategory lookupCategory) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {
			// A failure opens the notice page and leaves the list empty, which makes this method
			// return null.
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonAddPersonalIdentification);
		}

		LookupDetail lookupDetail = new LookupDetail();
		if (lookupDetailList.size() > 0) {
			lookupDetail = lookupDetailList.get(0);
			return Integer.valueOf(lookupDetail.getLookupValue());
		}
		return null;
	}
}
