/*
 * Lists CREATE_UPLOAD_SID transactions awaiting approval by the signed-in user, as returned by the
 * AVM engine. Each grid row shows the uploaded filename as a link, a submitter name and the action
 * time. Clicking the link opens the approval detail page with arguments built from that
 * transaction. The serialized payload is deserialized when filtering, again for each rendered row
 * and again for the link arguments. Only payloads that are SingleIdentityFile instances reach the
 * grid.
 */
package draritor.avantrade.foundation.web.singleidentity.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SingleIdentityFile;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UploadSidApprovalComposer extends CommonComposer {

	private static final long serialVersionUID = -3269087888091664066L;
	
	private Window winUploadSidApproval;
	private AbstractMainWindowApproval parent;
	private Grid gridFile;
	private SimpleListModel transactionDocsModelList;
	
	/**
	 * Resource key of the detail page that each filename link opens.
	 */
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.sidUploadApprovalDetail";
	/**
	 * One formatter per composer, with its pattern taken from a resource key, used for both the
	 * grid dates and the link arguments.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat(ResourceHelper.getFoundationResource("date.format.authorizationformat"));
	/**
	 * Looked up once, when the class is loaded, and shared by every instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

	@Override
	@SuppressWarnings("unchecked")
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winUploadSidApproval.getParent();
		parent.setWinSummary(winUploadSidApproval);
		gridFile.setRowRenderer(getSubmitRowRenderer());
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();

		// The query already filters on this type; the loop below checks it again and also drops
		// any row whose payload is not a SingleIdentityFile.
		int trxType = TransactionType.CREATE_UPLOAD_SID.getCode();
		
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		for(AVMApplicationData data : resultList){
			int tType = data.getTrxType();
			if(tType == TransactionType.CREATE_UPLOAD_SID.getCode()){
				if(Serialization.deserializedObject(data.getSerializedData()) instanceof SingleIdentityFile){
					createList.add(data);
				}
			}
		}
		transactionDocsModelList = new SimpleListModel(createList);
		gridFile.setModel(transactionDocsModelList);
	}
	
	/**
	 * When the payload deserializes to null, only AVMData and title are set. Otherwise filename,
	 * submitterName and trxDate are added, and submitterName here comes from createdBy.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException{
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		SingleIdentityFile sidFile = (SingleIdentityFile) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		if(sidFile != null){
			args.put("filename", sidFile.getFilename());
			args.put("submitterName", sidFile.getCreatedBy());
			args.put("trxDate", format.format(data.getActionTime()));
		}
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.sid.upload.title.outgoing"));
		return args;
	}
	
	/**
	 * The arguments are captured when the row is rendered, so a click opens the detail page with
	 * that row's data.
	 */
	private A createDataLink(SingleIdentityFile sid, final String zulName, final Map<String, Object> args){
		
		A link = new A(sid.getFilename());
		link.addEventListener("onClick", new SerializableEventListener()
		{
			private static final long serialVersionUID = 2897471102210605963L;
			@Override
			public void onEvent(Event event) throws Exception
			{
				String eventName = event.getName();
				
				if (eventName.equals(Events.ON_CLICK))
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winUploadSidApproval);
			}
		});
		return link;
	}

	
	/**
	 * SingleIdentityFile payloads fill three cells: link, lastUpdatedBy and formatted action time.
	 * Any other payload detaches the row from the grid.
	 */
	private SerializableRowRenderer getSubmitRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = -5651408156818184691L;
			@Override
			public void render(Row row, Object value)throws Exception 
			{
				renderRow(row, (AVMApplicationData) value);
			}
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException{
				
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if(serializedData instanceof SingleIdentityFile){
					SingleIdentityFile sub = (SingleIdentityFile) serializedData;
					createDataLink(sub, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data)).setParent(row);
					String submitterName = sub.getLastUpdatedBy();
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}else{
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
