/*
 * Shows the upload lines inside one pending investment-fund mapping, with client code and unit
 * account number for each. It is opened from the outgoing list, which passes the
 * AVMApplicationData under "AVMData". doAfterCompose registers this window as the parent's detail
 * window, deserializes the payload and fills a paged grid. The page size comes from a system
 * parameter. Back returns to the summary window that the list composer registered.
 */
package draritor.avantrade.sinvest.web.importdata.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountUpload;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UploadInvFundOutgoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = -3149247774674357835L;

	private static final Logger log = LogManager.getLogger(UploadInvFundOutgoingDetailComposer.class);
	private Window winInvFundUploadFileOutgoingDetail;

	private AbstractMainWindowApproval parent;
	private Grid gridListSid;

	private ListModelList sidListModel;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The parent must be an AbstractMainWindowApproval, the same container the summary screen
		// registers itself with.
		parent = (AbstractMainWindowApproval) winInvFundUploadFileOutgoingDetail.getParent();
		parent.setWinDetail(winInvFundUploadFileOutgoingDetail);

		// Put there by the summary composer's getArgs. If the entry is missing, the next line
		// throws NullPointerException.
		AVMApplicationData data = (AVMApplicationData) arg.get("AVMData");

		Object serializedData = Serialization.<Object> deserializedObject(data.getSerializedData());

		// A null payload gives a null invFundFile, and getInvUploads then throws
		// NullPointerException.
		InvestmentAccountMapping invFundFile = (InvestmentAccountMapping) serializedData;

		sidListModel = new ListModelList(invFundFile.getInvUploads());

		// The renderer is set before the model, and the page size is applied afterwards from
		// getRecordSize.
		gridListSid.setRowRenderer(createGridRowRenderer());
		gridListSid.setModel(sidListModel);
		gridListSid.setPageSize(getRecordSize());

	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (InvestmentAccountUpload) data);
			}

			// Each row gets two cells, client code then unit account number.
			private void renderDataRow(Row row, InvestmentAccountUpload invFundUpload) throws DraritorException {

				new Label(invFundUpload.getClientCode()).setParent(row);

				new Label(invFundUpload.getInvFundUnitAccountNo()).setParent(row);

			}
		};
	}

	/**
	 * Falls back to 10 rows only when the lookup throws DraritorException. The parameter value is
	 * parsed as a decimal integer, so "25" gives 25.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		int size = 10;
		try {
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// A non-numeric parameter value makes Integer.valueOf throw NumberFormatException, and
			// that exception leaves this method.
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		return size;
	}

	public void onClick$btnBack(Event e) {
		// Goes back to the window stored by the summary composer's setWinSummary call.
		backTo(parent.getWinSummary(), winInvFundUploadFileOutgoingDetail);
	}

}
