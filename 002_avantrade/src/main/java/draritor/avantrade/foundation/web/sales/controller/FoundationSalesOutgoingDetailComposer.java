/*
 * Shows the details of one pending sales request, opened from the outgoing list. doAfterCompose
 * registers its window as the detail view of the parent approval window and reads the AVM record
 * passed in as "AVMData". It then deserializes the Sales and fills two grids: certifications and
 * customer identifications. Both rows resolve lookup IDs to display values, and blank cells stand
 * in for missing dates or lookups. The back button returns to the summary window that the list
 * composer registered.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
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
import org.zkoss.zul.Window;

public class FoundationSalesOutgoingDetailComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private static final Logger log = LogManager.getLogger(FoundationSalesOutgoingDetailComposer.class);
	private Window winFoundationSalesoOutgoingDetail;

	private AbstractMainWindowApproval parent;

	private Grid gridSearchResult;

	private ListModelList modelList;

	/**
	 * Date-only pattern used for the certification issue and expiry dates.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());

	private Grid gridIdentificationResult;

	/**
	 * Starts empty and is replaced only when the sales record carries customer IDs, so the grid
	 * keeps no model otherwise.
	 */
	private ListModelList identificationModelList = new ListModelList();
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winFoundationSalesoOutgoingDetail.getParent();
		parent.setWinDetail(winFoundationSalesoOutgoingDetail);

		// This key is set by the outgoing list composer's getArgs, and the cast and
		// deserialization assume it is present and holds a Sales payload.
		AVMApplicationData AVMData = (AVMApplicationData) arg.get("AVMData");
		
		Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
		Sales sales = (Sales) serializedObject;

		// Only the first certification's document ID is checked. If it is null, no certification
		// is shown, even when later entries have IDs.
		if (sales.getSalesCertifications() != null && sales.getSalesCertifications().size() > 0 && sales.getSalesCertifications().get(0).getDocumentId() != null) {
			List<SalesCertification> salesCertifications = sales.getSalesCertifications();
			modelList = new ListModelList();
			for (SalesCertification sc : salesCertifications) {
				modelList.add(sc);
			}
			gridSearchResult.setModel(modelList);
			// The model and the renderer are attached only inside this branch, so a request
			// without certifications leaves the grid unbound.
			gridSearchResult.setRowRenderer(createGridRowRenderer());
		}
		
		initIdentification(sales);
	}
	
	private void initIdentification(Sales sales) {
		// With null customer IDs, the identification grid stays unbound.
		if (sales.getCustomerIds() != null) {
			List<CustomerId> salesIds = sales.getCustomerIds();
			identificationModelList = new ListModelList(salesIds);
			gridIdentificationResult.setModel(identificationModelList);
			gridIdentificationResult.setRowRenderer(createIdentificationGridRowRenderer());
		}
	}
	
	protected SerializableRowRenderer createIdentificationGridRowRenderer() {
		return new SerializableRowRenderer() {
			/**
			 * auto generated
			 */
			private static final long serialVersionUID = 163742644409118036L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerId) data);
			}

			// Each row gets five cells: ID number, owner name, resolved ID type, issued date and
			// expired date. Either date is blank when null, and the formatter is created per row.
			private void renderDataRow(Row row, final CustomerId salesId) {
				final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				new Label(salesId.getIdNumber()).setParent(row);
				new Label(salesId.getIdOwnerName()).setParent(row);
				new Label(getLookupValue(salesId.getIdType())).setParent(row);
				if(salesId.getIssuedDate() != null) {
					new Label(sdf.format(salesId.getIssuedDate())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				if(salesId.getExpiredDate() != null) {
					new Label(sdf.format(salesId.getExpiredDate())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
		};
	}

	/**
	 * Resolves a lookup detail ID through the lookup engine to its display value. It returns an
	 * empty string when no detail is found or the engine throws; in that case the error is logged
	 * and nothing is rethrown.
	 */
	public String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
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

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			/**
			 * auto generated rev
			 */
			private static final long serialVersionUID = 6114271843639876020L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SalesCertification) data);
			}

			// Each row gets six cells in order: document number, document name, resolved document
			// type, resolved certification format, issue date and expiry date. The issue date is
			// formatted without a null check, while a null expiry date becomes an empty string.
			private void renderDataRow(Row row, SalesCertification data) {
				new Label(data.getDocumentNo()).setParent(row);
				new Label(data.getDocumentName()).setParent(row);
				String issueDate = format.format(data.getIssuedDate());
				String expiredDate = (data.getExpiredDate() != null ? format.format( data.getExpiredDate()) : "");
				LookupDetail certificate = null;
				// If the lookup throws, the notify page opens with a system-error title and the
				// message for the error code. The row still renders, with a blank type cell.
				try {
					ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
							.getApplicationContext().getBean("ReferenceLookupEngine");
					certificate = engineRef.getLookupById(data
							.getDocumentType());
				} catch (DraritorException e) {
					Map<String, Object> argError = new HashMap<String, Object>();
					argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
					argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
					navigateTo(ResourceHelper.getFoundationResource("zul.notify"),	argError, winFoundationSalesoOutgoingDetail);
				}
				if(certificate != null) {
					new Label(certificate.getLookupValue()).setParent(row);
				} else {
					new Label("").setParent(row);
				}

				LookupDetail formatOfCert = null;
				try {
					ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
							.getApplicationContext().getBean("ReferenceLookupEngine");
					// Resolved and handled the same way as the document type. A failure both opens
					// the notify page and leaves a blank format cell.
					formatOfCert = engineRef.getLookupById(data.getFormatCertification());
				} catch (DraritorException e) {
					Map<String, Object> argError = new HashMap<String, Object>();
					argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
					argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
					navigateTo(ResourceHelper.getFoundationResource("zul.notify"),	argError, winFoundationSalesoOutgoingDetail);
				}
				if(formatOfCert != null) {
					new Label(formatOfCert.getLookupValue()).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				new Label(issueDate).setParent(row);
				new Label(expiredDate).setParent(row);
			}
		};
	}

	public void onClick$btnBack(Event e) {
		// Returns to the summary window registered by the outgoing list composer, leaving this
		// detail window.
		backTo(parent.getWinSummary(), winFoundationSalesoOutgoingDetail);
	}
}
