/*
 * Detail page for one pending IFUA suspension upload, opened with the AVMData argument from the
 * outgoing list. doAfterCompose registers this window as the approval parent's detail window,
 * deserializes the AVMApplicationData payload into an upload group and builds a list model from
 * its IFUA list; the Back button returns to the summary window registered by the outgoing
 * composer.
 */
package draritor.avantrade.sinvest.web.ifua.suspension.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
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

public class UploadIfuaSuspensionOutgoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = -3149247774674357835L;
	private final static  Logger log = LogManager.getLogger(UploadIfuaSuspensionOutgoingDetailComposer.class);
	
	private Window winUploadIfuaSuspensionOutgoingDetail;
	private AbstractMainWindowApproval parent;
	
	private Grid gridListSid; 
		
	private ListModelList sidListModel;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winUploadIfuaSuspensionOutgoingDetail.getParent();
		parent.setWinDetail(winUploadIfuaSuspensionOutgoingDetail);
		
		// The caller must pass AVMData, and its payload must be an UTTransactionUploadGroup or the
		// cast below throws.
		AVMApplicationData data = (AVMApplicationData) arg.get("AVMData");

		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		
		UTTransactionUploadGroup utTransactionUploadGroup = (UTTransactionUploadGroup)serializedData;
		sidListModel = new ListModelList(utTransactionUploadGroup.getTrxIfuaSuspensionUpload().getIfuaList());

	}
	
	/**
	 * Each row item is read as an UTTransactionUploadGroup and shown as two cells: selling agent
	 * code, then the upload's file name.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1L;

			@Override
			public void render(Row row, Object data) {
				renderDataRow(row, (UTTransactionUploadGroup) data);
			}

			private void renderDataRow(Row row, final UTTransactionUploadGroup ifua) {
				new Label(ifua.getSellingAgentCode()).setParent(row);
				new Label(ifua.getTrxIfuaSuspensionUpload().getFileName()).setParent(row);				
			}
		};
	}
		
	/**
	 * backTo receives the summary window first and this detail window second.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winUploadIfuaSuspensionOutgoingDetail);
	}
}
