/*
 * Lists the system parameter updates waiting for the signed-in user's approval and opens one of
 * them for review. doAfterCompose registers the window with its approval parent, fetches the
 * pending update-system-parameter items for the current user's id and binds them to the grid. The
 * grid's renderer deserializes each item's SysParam, builds the detail page's arguments through
 * getEditArgs and adds a link that navigates to that page with them. getEditArgs pairs the
 * submitted values with the ones currently stored, and masks both when the data type is Password.
 */
package draritor.avantrade.foundation.web.systemparameter.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.SysParamEngine;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationSystemParameterApprovalComposer extends CommonComposer{
	private static final long serialVersionUID = 1L;

	/**
	 * The enclosing approval window, cast from the window's parent. This summary window is
	 * registered on it, and the detail composer later reads a summary window back through
	 * getWinSummary.
	 */
	private AbstractMainWindowApproval parent;
	
	private Window winSystemParameterApproval;
	private Grid grdSystemParameterEdit;
	
	private SimpleListModel editModel;

	/**
	 * Static, so the engine is looked up once when the class loads rather than once per composer
	 * instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private static final String ENGINE_ID = "sysParamEngine";
	
	private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.foundationSystemParameterApprovalEditDetail";
	
	/**
	 * Formats action times for both the grid cell and the trxDate argument. It is kept per
	 * instance because SimpleDateFormat is not thread-safe.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	/**
	 * Compared case-insensitively with SysParam.getDataType() to decide whether a value is masked.
	 */
	private static final String PASSWORD = "Password"; 

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Called first: the window and grid fields are never assigned in this class, so they must
		// already be set when the code below reads them.
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowApproval) winSystemParameterApproval.getParent();
		parent.setWinSummary(winSystemParameterApproval);
		
		// The renderer is set before the model, so the rows created when the model is bound are
		// drawn by it.
		grdSystemParameterEdit.setRowRenderer(getEditRowRenderer());
		
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();

		// Only items of the update-system-parameter transaction type that wait on this approver
		// are fetched.
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, TransactionType.UPDATE_SYSTEM_PARAMETER.getCode());
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		for (final AVMApplicationData data : resultList){
			editList.add(data);
		}

		// The grid gets one row per pending item; an empty result leaves the grid empty.
		editModel = new SimpleListModel(editList);
		grdSystemParameterEdit.setModel(editModel);
	}
	
private A createDataLink(final SysParam sysParam, final String zulName, final Map<String, Object> args){
		
		// The link text is the parameter's id, so each row shows which key the pending change
		// targets.
		final A link = new A(sysParam.getSysParamId());
		link.addEventListener("onClick", new SerializableEventListener() {

			private static final long serialVersionUID = 5678157629636302128L;

			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				// The listener is registered only for onClick, so this check passes for every
				// event it receives.
				if(eventName.equals("onClick")){
					// args is built when the row is rendered, so the detail page sees the values
					// as they were then, including the old value loaded at that time.
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winSystemParameterApproval);
				}
			}
		});
		return link;
	}
	
	/**
	 * Builds the detail page's arguments. Keys without the old prefix carry the submitted change;
	 * keys with the old prefix carry what the engine currently stores for the same parameter.
	 */
	private Map<String, Object> getEditArgs(AVMApplicationData data) throws DraritorException{
		Map<String, Object> args = null;
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		
		// Throws ClassCastException if the payload is not a SysParam; the row renderer checks
		// instanceof before calling here.
		SysParam sysParam = (SysParam)serializedData;
		SysParam oldSysParam = null;
		args = new HashMap<String, Object>();
		
		// With a null payload, only AVMData, title and trxDate are filled in below.
		if(sysParam != null){
			SysParamEngine sysParamEngine = (SysParamEngine)ContextHelper
					.getApplicationContext().getBean(ENGINE_ID);
			// The stored version is looked up from the submitted object, giving the before value
			// shown next to the after value.
			oldSysParam = sysParamEngine.loadSysParamDetail(sysParam);
			
			args.put("sysParamCat", sysParam.getSysParamCat());
			args.put("sysParamKey", sysParam.getSysParamId());
			args.put("sysParamValue", sysParam.getParamValue());
			// The submitted parameter's own data type decides its masking, separately from the old
			// parameter's type below.
			if(sysParam.getDataType().equalsIgnoreCase(PASSWORD)){
				// mask the password before showing it
				String password = sysParam.getParamValue().replaceAll("[A-Za-z0-9 ]", "*");
				// Two passes: first letters, digits and spaces, then the listed punctuation. Each
				// matched character becomes one asterisk, so the length is kept; for example "ab
				// 12" becomes "*****".
				String passwordsc = password.replaceAll("[$&+,:;=?@#|'<>.-^*()%!]", "*");
				args.put("sysParamValue", passwordsc);
			}else{
				args.put("sysParamValue", sysParam.getParamValue());
			}
			
			args.put("sysParamDesc", sysParam.getParamDescription());
			args.put("submitterName", sysParam.getLastUpdatedBy());
		}
		
		if(oldSysParam != null){
			args.put("oldSysParamCat", oldSysParam.getSysParamCat());
			args.put("oldSysParamKey", oldSysParam.getSysParamId());
			args.put("oldSysParamValue", oldSysParam.getParamValue());
			if(oldSysParam.getDataType().equalsIgnoreCase(PASSWORD)){
				String password = oldSysParam.getParamValue().replaceAll("[A-Za-z0-9 ]", "*");
				String passwordsc = password.replaceAll("[$&+,:;=?@#|'<>.-^*()%!]", "*");
				args.put("oldSysParamValue", passwordsc);
			}else{
				args.put("oldSysParamValue", oldSysParam.getParamValue());
			}
			args.put("oldSysParamDesc", oldSysParam.getParamDescription());
		}
		
		// The raw approval item is passed on so the detail page can authorize or reject exactly
		// this entry.
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.currency.title.approval"));
		// trxDate is the item's action time in the configured date-time format, the same text the
		// grid shows.
		args.put("trxDate", format.format(data.getActionTime()));
		
		return args;
	}
	
	private SerializableRowRenderer getEditRowRenderer(){
		return (new SerializableRowRenderer(){

			private static final long serialVersionUID = -4906661894606911442L;

			public void render(Row row, Object value) throws Exception {
				renderRow(row, (AVMApplicationData)value);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException{
			
				// The payload is deserialized here for the row, and getEditArgs below deserializes
				// it a second time.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				
				if (serializedData instanceof SysParam){
					SysParam sysParam = (SysParam)serializedData;
					String submitterName = sysParam.getLastUpdatedBy();
					final Map<String, Object> args = getEditArgs(data);
					if (args != null){
						// Three cells are added in this order: the id link, the submitter name,
						// then the formatted action time.
						createDataLink(sysParam, ZUL_APPROVE_UPDATE_PAGE_NAME, args).setParent(row);
							
						new Label(submitterName).setParent(row);
						
						new Label(format.format(data.getActionTime())).setParent(row);
					}
				
				} else {
					// not a system parameter: drop the row from the grid
					row.setParent(null);
					row = null;
				}
				
			}
			
		});
		
	}
}
