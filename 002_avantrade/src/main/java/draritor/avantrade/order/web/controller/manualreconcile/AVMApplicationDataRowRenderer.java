/*
 * Renders one grid row per AVMApplicationData. It deserializes the item's payload into a
 * ManualReconcile and appends one cell for each entry of the configured column array, in that
 * array's order. The caller passes in the checkbox map and keeps it, and the renderer fills it so
 * that each transaction id keeps a single Checkbox across renders; the caller can then read
 * selections from it. A row gets no cells when the data is not an AVMApplicationData or its
 * payload deserializes to null.
 */
package draritor.avantrade.order.web.controller.manualreconcile;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.order.model.domain.ManualReconcile;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;

/**
 * Represents a row renderer for OrderManagement data.
 * 
 */
public class AVMApplicationDataRowRenderer implements SerializableRowRenderer {

	private static final long serialVersionUID = -9216442947436950481L;

	/**
	 * Page opened from the product name cell; when null or empty, the product name is shown as a
	 * plain label instead of a link.
	 */
	private String manualReconcileDetailZulPage;
	public static final short SELECTION = 0;
	public static final short PRODUCT_NAME = 1;
	public static final short CUSTODY = 2;
	public static final short ISSUER = 3;
	public static final short TRANSACTION_DATE = 4;
	public static final short TRANSACTION_TYPE = 5;
	public static final short CREATED_BY = 6;
	public static final short CREATED_DATE = 7;
	
	public static final short REJECTED_BY = 8;
	public static final short REJECTION_NOTE = 9;
	
	/**
	 * Column codes picked by the caller from the constants above; cells appear in array order, and
	 * codes matching no case add nothing.
	 */
	private short[] columns;
	/**
	 * When null, SELECTION columns add no cell; otherwise the renderer adds a Checkbox per
	 * transaction id that is not yet in the map.
	 */
	private Map<UUID, Checkbox> checkboxes;

	public AVMApplicationDataRowRenderer(String manualReconcileDetailZulPage, short[] columns,
			Map<UUID, Checkbox> checkboxes) {
		this.manualReconcileDetailZulPage = manualReconcileDetailZulPage;
		this.columns = columns;
		this.checkboxes = checkboxes;
	}

	@Override
	public void render(Row row, Object data) throws Exception {
		// Any other data type leaves the row empty.
		if (data != null && data instanceof AVMApplicationData) {
			AVMApplicationData avmApplicationData = (AVMApplicationData) data;
			ManualReconcile manualReconcile = (ManualReconcile) Serialization
					.deserializedObject(avmApplicationData.getSerializedData());
			// A null payload also leaves the row empty, even for columns that read only
			// avmApplicationData.
			if (manualReconcile != null) {
				for (short column : columns) {
					switch (column) {
					case SELECTION:
						if (checkboxes != null) {
							Checkbox checkbox;
							// Keyed by the AVM transaction id, so rendering the same item again
							// (for example on returning to a page) reattaches the same Checkbox
							// and keeps its checked state.
							if (checkboxes.get(avmApplicationData.getAvmTrxId()) != null) {
								checkbox = checkboxes.get(avmApplicationData.getAvmTrxId());
							} else {
								checkbox = new Checkbox();
								checkboxes.put(avmApplicationData.getAvmTrxId(), checkbox);
							}
							row.appendChild(checkbox);
						}
						break;
					case PRODUCT_NAME:
						if (StringUtils.isNotEmpty(manualReconcileDetailZulPage)) {
							Map<String, Object> map = new HashMap<String, Object>();
							// The detail page receives the whole application data under this key,
							// which ManualReconcileApprovalConfirmationComposer reads back.
							map.put("AVM_APPLICATION_DATA", avmApplicationData);
							row.appendChild(
									ManualReconcileUiUtils.createLink(manualReconcile.getProductName(), manualReconcileDetailZulPage, map));
						} else {
							row.appendChild(new Label(manualReconcile.getProductName()));
						}
						break;
					case CUSTODY:
						row.appendChild(new Label(manualReconcile.getCustodyName()));
						break;
					case ISSUER:
						row.appendChild(new Label(manualReconcile.getIssuerName()));
						break;
					case TRANSACTION_DATE:
						row.appendChild(new Label(FormatterUtil.stringFrom(manualReconcile.getTransactionDate())));
						break;
					case TRANSACTION_TYPE:
						row.appendChild(new Label(ManualReconcileUiUtils.getLookupLabel(manualReconcile
								.getTransactionType())));

						break;
					case CREATED_BY:
						row.appendChild(new Label(manualReconcile.getCreatedBy()));
						break;
					case CREATED_DATE:
						row.appendChild(new Label(FormatterUtil.stringFrom(manualReconcile.getCreatedDate())));
						break;
					case REJECTED_BY:
						// Looked up on every REJECTED_BY cell; the name shown is the credential of
						// the application's submitter id, not a field of the ManualReconcile.
						CredentialManager credentialManager = ContextHelper.getApplicationContext().getBean("CredentialManager", CredentialManager.class);
						row.appendChild(new Label(credentialManager.getCredential(avmApplicationData.getSubmitterId()).getCredentialName()));
						break;
					case REJECTION_NOTE:
						// Remarks come from the AVM application data, not from the deserialized
						// payload.
						row.appendChild(new Label(avmApplicationData.getRemarks()));
						break;
					}
				}
			}
		}
	}
}
