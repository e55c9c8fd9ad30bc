/*
 * Fills the form from the "object" document when it already has a name, loads the document types
 * for the customer's kind into the list, and keeps uploaded file bytes in a field until OK. OK
 * validates the name and type, copies every field back into the same Document and passes it with
 * its row index to whichever callback interface the "caller" implements, then closes. Cancel
 * closes without writing anything, so the document keeps its earlier values.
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
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.Document;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.media.Media;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Create/edit: the popup that adds or edits one document of a customer, with its file
 * (Search.addPersonalDocument, zul.commonAddPersonalDocument). The document being edited is the
 * "object" argument and is changed in place; "ind" (the customer pages) or "index" (the document
 * grid) is its row, -1 for a new one. OK hands it to the caller: a customer page through
 * FoundationCustomerAddDocumentInterface, the document grid through
 * FoundationAddDocumentCallerInterface.
 */
public class FoundationAddDocumentComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private static final Logger log = LogManager.getLogger(FoundationAddDocumentComposer.class);
	private Window winCommonAddPersonalDocument;
	private Textbox txtDocumentNo;
	private Textbox txtDocumentName;
	private Listbox cmbDocumentType;
	private DateboxRefined dtbIssuedDate;
	private DateboxRefined dtbExpiredDate;
	private Textbox txtFileName;
	private Label errDocumentNameEmpty;
	private Label errDocumentTypeEmpty;
	/**
	 * The file OK stores: an edited document's stored bytes until an upload replaces them, so OK
	 * without a new upload keeps the old file.
	 */
	private byte[] uploadedFile;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		Document doc = (Document) this.arg.get("object");
		// A document that has a name is filled in as an existing one; a new one has no name yet
		// and leaves the form empty.
		if (doc.getDocumentName() != null) {
			txtDocumentNo.setValue(doc.getDocumentNo());
			txtDocumentName.setValue(doc.getDocumentName());
			dtbIssuedDate.setValue(doc.getIssuedDate());
			dtbExpiredDate.setValue(doc.getExpiredDate());
			txtFileName.setValue(doc.getFileName());
			uploadedFile = doc.getUploadedFile();
		}
		// a corporate customer's documents are of the corporate document types
		Object flagCustomer = this.arg.get("flagCustomer");
		// The flag must be a Short when present; a missing flag or any code other than corporate
		// gives the general document types.
		LookupCategory category = (flagCustomer != null && ((Short) flagCustomer).shortValue() == CustomerType.CORPORATE.getCode())
				? LookupCategory.CORPORATE_DOC_TYPE : LookupCategory.DOCUMENT_TYPE;
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		try {
			List<LookupDetail> lookupDetailList = referenceLookupEngine.getLookupByCategory(category);
			for (LookupDetail lookupDetail : lookupDetailList) {
				// Each item's value is the lookup detail id, which OK stores as the document type.
				Listitem listitem = new Listitem(lookupDetail.getLookupValue(), lookupDetail.getLookupDtlId());
				listitem.setParent(cmbDocumentType);
				// Preselects the stored type; for a new document no id matches and nothing is
				// selected.
				if (lookupDetail.getLookupDtlId().equals(doc.getDocumentType())) {
					cmbDocumentType.setSelectedItem(listitem);
				}
			}
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			// A lookup failure sends the user to the notify page with the message for the error
			// code.
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonAddPersonalDocument);
		}
	}

	public void onUpload$btnUpload(UploadEvent e) throws IOException {
		Media media = e.getMedia();
		if (media != null) {
			// Binary media are taken as bytes and text media through their string or reader, each
			// read from memory when held there and from the stream otherwise.
			uploadedFile = media.isBinary()
					? (media.inMemory() ? media.getByteData() : IOUtils.toByteArray(media.getStreamData()))
					: (media.inMemory() ? media.getStringData().getBytes() : IOUtils.toByteArray(media.getReaderData()));
			// The shown file name follows the latest upload and is what OK stores.
			txtFileName.setValue(media.getName());
		}
	}

	public void onClick$btnAddDocumentOk(Event e) {
		boolean valid = !ComponentValidation.isEmptyTextbox(txtDocumentName, errDocumentNameEmpty);
		// The compound assignment still runs the second check, so both error labels can show
		// together.
		valid &= !ComponentValidation.isEmptyCombobox(cmbDocumentType, errDocumentTypeEmpty);
		if (!valid) {
			return;
		}
		Document doc = (Document) this.arg.get("object");
		doc.setDocumentNo(txtDocumentNo.getValue());
		doc.setDocumentName(txtDocumentName.getValue());
		// Validation has passed, so an item is selected; its value is the lookup id set in
		// doAfterCompose.
		doc.setDocumentType((UUID) cmbDocumentType.getSelectedItem().getValue());
		// Only the date part of each date is kept.
		doc.setIssuedDate(DateUtil.getDateOnly(dtbIssuedDate.getValue()));
		doc.setExpiredDate(DateUtil.getDateOnly(dtbExpiredDate.getValue()));
		doc.setFileName(txtFileName.getValue());
		doc.setUploadedFile(uploadedFile);

		// "ind" wins whenever its key exists, even with a null value; the value may be a number or
		// a numeric string, so "2" gives 2, and null gives -1.
		Object ind = this.arg.containsKey("ind") ? this.arg.get("ind") : this.arg.get("index");
		int index = ind == null ? -1 : Integer.parseInt(ind.toString());
		Object caller = this.arg.get("caller");
		// The customer-page callback needs the object to be a CustomerDocument, or the cast fails.
		if (caller instanceof FoundationCustomerAddDocumentInterface) {
			((FoundationCustomerAddDocumentInterface) caller).doAfterAddDocument(index, (CustomerDocument) doc);
		} else if (caller instanceof FoundationAddDocumentCallerInterface) {
			((FoundationAddDocumentCallerInterface) caller).doAfterAddPersonalDocument(index, doc);
		}
		winCommonAddPersonalDocument.onClose();
	}

	public void onClick$btnAddDocumentCancel(Event e) {
		winCommonAddPersonalDocument.onClose();
	}
}
