/*
 * Shows the signed-in user's pending CREATE_IFUA_SUSPENSION transactions from the AVM engine as
 * grid rows and opens a detail page for one of them. doAfterCompose registers this window as the
 * approval parent's summary window, installs the row renderer and then sets the model, so each
 * AVMApplicationData is drawn by renderRow. renderRow deserializes the payload. For an upload
 * group it adds a file-name link, the submitter and the formatted submit time. The link carries
 * the map built by getArgs into navigateTo for the detail page. One date formatter serves both
 * rendering and getArgs.
 */
package draritor.avantrade.sinvest.web.ifua.suspension.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UploadIfuaSuspensionOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = 449577081977436000L;
	private Window winUploadIfuaSuspensionOutgoing;
	private AbstractMainWindowApproval parent;
	private Grid gridFile;

	private SimpleListModel transactionDocsModelList;

	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.UploadIfuaSuspensionOutgoingDetail";

	/**
	 * The pattern comes from the foundation resource date.format.authorizationformat and is used
	 * for both the grid's date cell and the trxDate argument.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat(ResourceHelper.getFoundationResource("date.format.authorizationformat"));
	/**
	 * Looked up once per class from the application context and shared by every instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class); 


	@Override
	public void doAfterCompose(Component comp) throws Exception {
		
		super.doAfterCompose(comp);
		
		// The window's parent must be an AbstractMainWindowApproval or the cast throws; the detail
		// composer later returns to the summary window set here.
		parent = (AbstractMainWindowApproval) winUploadIfuaSuspensionOutgoing .getParent();
		parent.setWinSummary(winUploadIfuaSuspensionOutgoing);
		
		// The renderer is installed before the model so the rows created by setModel go through
		// renderRow.
		gridFile.setRowRenderer(getSubmitRowRenderer());

		UUID submitterid = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_IFUA_SUSPENSION.getCode();

		
		List<AVMApplicationData> resultList = avmEngine.getPendingTransactions(submitterid, trxType);
		transactionDocsModelList = new SimpleListModel(resultList);
		
		gridFile.setModel(transactionDocsModelList);	

	}

	/**
	 * Deserializes the payload a second time; the detail page reads AVMData from this map, and a
	 * null payload still yields AVMData and title but no file name, submitter or date.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		UTTransactionUploadGroup ifua = (UTTransactionUploadGroup) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		
		if(ifua != null) {
			args.put("fileName", ifua.getTrxIfuaSuspensionUpload().getFileName());
			args.put("submitterName", ifua.getCreatedBy());
			args.put("trxDate", format.format(data.getSubmitTime()));
		}		
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.sinvest.invfund.upload.title.outgoing"));
		return args;
	}

	private A createDataLink(final UTTransactionUploadGroup obj, final String zulName, final Map<String, Object> args) {
		final A link = new A(obj.getTrxIfuaSuspensionUpload().getFileName());
		link.addEventListener("onClick", new SerializableEventListener() {

			private static final long serialVersionUID = 2897471102210605963L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onClick")) {
					navigateTo(SinvestResourceHelper.getSinvestResource(zulName), args, winUploadIfuaSuspensionOutgoing);
				}

			}
		});
		return link;
	}

	private SerializableRowRenderer getSubmitRowRenderer()
	{
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -5651408156818184691L;

			@Override 
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data); 		
			}

			private void renderRow(Row row, final AVMApplicationData data) throws DraritorException
			{
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());

				// Only upload-group payloads produce cells; the argument map is built at render
				// time and captured by the link's click listener.
				if (serializedData instanceof UTTransactionUploadGroup)
				{

					UTTransactionUploadGroup sub = (UTTransactionUploadGroup)serializedData;
					createDataLink(sub, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data)).setParent(row);
					String submitterName = sub.getTrxIfuaSuspensionUpload().getCreatedBy();
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime())).setParent(row);
				} 
				else
				{
					// detach rows whose payload is not an upload group
					row.setParent(null);
					row = null;
				}
			}
		}; 
	}
}
