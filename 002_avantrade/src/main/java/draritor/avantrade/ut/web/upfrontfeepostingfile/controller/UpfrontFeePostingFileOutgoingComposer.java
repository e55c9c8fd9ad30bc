/*
 * Builds the summary list of pending upfront-fee posting-file submissions for the logged-in user.
 * doAfterCompose fetches the user's pending AVM transactions of that type and groups them by
 * formatted submit time. It then deserializes each payload into a ManagementFeePostingFile and
 * splits every time group by investment manager id into the groups shown in the grid. Each row
 * links the manager's name to the outgoing detail page, passing that group's posting files. The
 * window registers itself as the parent's summary so detail pages can return to it.
 */
package draritor.avantrade.ut.web.upfrontfeepostingfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.ManagementFeeAVMGroup;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFileGroup;
import draritor.avantrade.ut.model.engine.InvestmentManagerEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UpfrontFeePostingFileOutgoingComposer extends CommonComposer{
	private static final Logger log = LogManager.getLogger(UpfrontFeePostingFileOutgoingComposer.class);
	private static final long serialVersionUID = 1L;
	
	private AbstractMainWindowApproval parent;
	
	private Window winUTUpfrontFeePostingFileOutgoing;
	
	private Grid grid;
	
	private ListModelList modelList;
	
	/**
	 * Set in doAfterCompose; userName is read by the row renderer, which is safe because the model
	 * is bound only at the end of doAfterCompose.
	 */
	private UUID userId;
	private int trxType;
	private String userName;
	
	public static final String ARGS_LST_POSTING_FILE = "lstPostingFile";
	public static final String ARGS_INV_MANAGER = "invManager";
	public static final String ARGS_SUBMITTER_NAME = "submitterName";
	public static final String ARGS_SUBMIT_DATE = "submitDate";
	
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.utUpfrontFeePostingFileOutgoingDetail";
	/**
	 * Both engines are static and resolved when the class loads, so the application context must
	 * already be available then.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private static final UserEngine userEngine = (UserEngine)ContextHelper.getApplicationContext().getBean("userEngine");
	
	/**
	 * Used both to build the grouping key and to show the submit date, so grouping matches what
	 * the user sees.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowApproval)winUTUpfrontFeePostingFileOutgoing.getParent();
		parent.setWinSummary(winUTUpfrontFeePostingFileOutgoing);
		
		grid.setRowRenderer(getRowRenderer());
		
		userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		userName = userEngine.loadUser(userId).getUserName();
		
		trxType = TransactionType.CREATE_UPFRONT_FEE_POSTING_FILE.getCode();
		
		List<AVMApplicationData> resultList = avmEngine.getPendingTransactions(userId, trxType);
		// The key is a one-element list holding the formatted submit time, so transactions whose
		// times format to the same string fall into one group. groupingBy uses a HashMap, so group
		// order is not defined.
		List<ManagementFeeAVMGroup> postingFileGroups = 
				resultList
				.stream()
				.collect(Collectors.groupingBy(applicationData -> Arrays.asList(format.format(applicationData.getSubmitTime())), 
						Collectors.toList()))
				.entrySet()
				.stream().map(entry -> {
					List<String> keys = entry.getKey();
					return new ManagementFeeAVMGroup(
							keys.get(0), 
							entry.getValue());
				}).collect(Collectors.toList());
					
		log.info("postingFileGroups length: " + postingFileGroups.size());
		
		List<ManagementFeePostingFileGroup> feePostingFileGroups = new ArrayList<>();
		
		for(ManagementFeeAVMGroup postingFile : postingFileGroups){
			List<ManagementFeePostingFile> postingFiles = new ArrayList<>();
			
			for(AVMApplicationData data : postingFile.getData()){
				// Every payload must deserialize to a ManagementFeePostingFile, or the cast throws
				// and the page fails to compose.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				ManagementFeePostingFile mgtFeePostingFile = (ManagementFeePostingFile)serializedData; 
				postingFiles.add(mgtFeePostingFile);
			}
			
			// A posting file with a null manager id makes groupingBy throw NullPointerException.
			Map<UUID, List<ManagementFeePostingFile>> groupedByInvManager = postingFiles
					.stream()
					.collect(Collectors.groupingBy(ManagementFeePostingFile::getInvManagerId));
			
			log.info("groupByInvManager length: " + groupedByInvManager.size());
							
			for(Map.Entry<UUID, List<ManagementFeePostingFile>> postFile : groupedByInvManager.entrySet()){
				// The action time comes from the first AVM record of the time group, so every
				// manager group split from it shows the same time.
				ManagementFeePostingFileGroup postingFileGroup = 
						new ManagementFeePostingFileGroup(postingFile.getData().get(0).getSubmitTime(), 
								postFile.getKey(), 
								postFile.getValue());
				feePostingFileGroups.add(postingFileGroup);
			}
		}
		
		modelList = new ListModelList(feePostingFileGroups);
		grid.setModel(modelList);
		
	}
	
	/**
	 * Each row looks up the "invEngine" bean and loads the manager's details, one load per row.
	 */
	private SerializableRowRenderer getRowRenderer(){
		return new SerializableRowRenderer(){
			
			private static final long serialVersionUID = -5854258437209288189L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (ManagementFeePostingFileGroup)data);
			}
			
			private void renderRow(Row row, ManagementFeePostingFileGroup data) throws DraritorException{
				log.info("invManagerId: " + data.getInvManagerId());
				log.info("actionTime: " + data.getActionTime());
				
				InvestmentManagerEngine investmentManagerEngine = (InvestmentManagerEngine)ContextHelper.getApplicationContext().getBean("invEngine");
				InvestmentManager invManager = investmentManagerEngine.loadInvestmentManagerdetail(data.getInvManagerId());
				
				String submitDate = format.format(data.getActionTime());
				// The submitter shown, and passed on to the detail page, is the logged-in user's
				// name loaded in doAfterCompose.
				createDataLink(invManager, userName, submitDate, data.getData()).setParent(row);
				new Label(userName).setParent(row);
				new Label(submitDate).setParent(row);
			}
		};
	}
	
	/**
	 * The link text is the manager's full name; a click opens the outgoing detail page through
	 * navigateTo with this window, passing that group's files.
	 */
	private A createDataLink(final InvestmentManager invManager, final String submitterName, 
			final String submitDate, final List<ManagementFeePostingFile> data) throws DraritorException{
		A link = new A(invManager.getFullName());
		
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			
			private static final long serialVersionUID = -9129708385178080202L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				
				if(eventName.equals(Events.ON_CLICK)){
					navigateTo(ResourceHelper.getUtResource(ZUL_OUTGOING_DETAIL_PAGE_NAME), 
							getArgs(invManager, submitterName, submitDate, data), 
							winUTUpfrontFeePostingFileOutgoing);
				}
			}
		});
		
		return link;
	}
	
	/**
	 * Keys match the ARGS constants; the detail composers read the list under "lstPostingFile".
	 */
	private Map<String, Object> getArgs(InvestmentManager investmentManager, String submitterName, 
			String submitDate, List<ManagementFeePostingFile> data) throws DraritorException{
		Map<String, Object> args = new HashMap<>();
		
		args.put(ARGS_INV_MANAGER, investmentManager.getFullName());
		args.put(ARGS_LST_POSTING_FILE, data);
		args.put(ARGS_SUBMITTER_NAME, submitterName);
		args.put(ARGS_SUBMIT_DATE, submitDate);
		
		return args;
	}
}
