/*
 * Lists the pending approval records of the CREATE_FI_IPO_ALLOTMENT transaction type that await
 * the logged-in user, in a grid. doAfterCompose registers this window as the summary window on the
 * enclosing approval container and then calls show. show fetches the records through the AVM
 * engine, puts them in a list model and attaches a row renderer. The renderer deserializes each
 * record's stored payload and fills a row only when that payload is an AllotmentGroup. Clicking a
 * row's link opens the detail page and passes the record to it under the key "AVMData".
 */
package draritor.avantrade.fi.web.allotmentupload.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.AllotmentGroup;
import draritor.avantrade.foundation.model.constant.TransactionType;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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

public class FIAllotmentApprovalComposer extends CommonComposer {
	private static final long serialVersionUID = 7307366834441828159L;
	private static Logger log = LogManager.getLogger(FIAllotmentApprovalComposer.class);
	private AbstractMainWindowApproval parent;
	private Window winFIAllotmentApproval;
	/**
	 * Date-time pattern from FormatterUtil, used to format each row's action time.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	private Grid grdResult;
	private ListModelList resultModelList;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowApproval, or this cast throws.
		// Registering the window as the summary lets the detail page's back button return to it.
		parent = (AbstractMainWindowApproval) winFIAllotmentApproval.getParent();
		parent.setWinSummary(winFIAllotmentApproval);
		log.debug("doAfterCompose");
		show();
	}

	private void show() {
		List<AVMApplicationData> avmDataList = getAVMApplicationDataList();
		resultModelList = new ListModelList();
		// A null or empty result leaves the model empty, so the grid shows no rows.
		if (avmDataList != null && avmDataList.size() > 0) {
			resultModelList.addAll(avmDataList);
		}
		grdResult.setModel(resultModelList);
		grdResult.setRowRenderer(createRenderData());
	}

	private SerializableRowRenderer createRenderData() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 2158682135336692122L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderData(row, (AVMApplicationData) data);
			}

			protected void renderData(Row row, final AVMApplicationData data) {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				// A record whose payload is not an AllotmentGroup still gets a row, but no cells
				// are added to it.
				if (serializedData instanceof AllotmentGroup) {
					AllotmentGroup allotmentGroup = (AllotmentGroup) serializedData;
					A link = createDataLink(data);
					link.setLabel(allotmentGroup.getProductCode());
					link.setParent(row);

					// The first allotment's creator is shown as the maker for the whole group.
					// When the group has no allotments, maker stays null.
					String maker = null;
					if(allotmentGroup.getAllotments().size() > 0){
						maker = allotmentGroup.getAllotments().get(0).getCreatedBy();
					}
					new Label(maker).setParent(row);
					new Label(sdf.format(data.getActionTime())).setParent(row);
				}

			}
		};
	}

	private A createDataLink(final AVMApplicationData data) {
		A link = new A();
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = 5927922744320185456L;

			@Override
			public void onEvent(Event event) throws Exception {
				// Only the click event opens the detail page, matching the name under which the
				// listener was registered.
				if (event.getName().equals(Events.ON_CLICK)) {
					final Map<String, Object> args = new HashMap<String, Object>();
					// The key "AVMData" must match the key that
					// FIAllotmentApprovalDetailComposer.getAVMData reads.
					args.put("AVMData", data);
					navigateTo(ResourceHelper.getFiResource("zul.fiAllotmentApprovalDetail"), args, winFIAllotmentApproval);
				}
			}
		});
		return link;
	}

	private List<AVMApplicationData> getAVMApplicationDataList() {
		List<AVMApplicationData> avmDataList = new ArrayList<AVMApplicationData>();
		// If the engine throws a DraritorException, the error is logged and an empty list is
		// returned, so the grid shows no rows instead of the page failing.
		try {
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			avmDataList = avmEngine.getPendingApprovalByApproverIdAndTrxType(userId, TransactionType.CREATE_FI_IPO_ALLOTMENT.getCode());
			return avmDataList;
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
		}
		return avmDataList;
	}
}
