/*
 * Lists the signed-in user's pending country-update transactions in a grid and opens a read-only
 * detail page for any one of them. doAfterCompose registers this window as the parent's summary
 * window, installs the row renderer and then loads the model. ZK passes each AVMApplicationData
 * row through the renderer, which deserializes the stored Country and adds a code link, a
 * submitter label and a submit-time label. The link carries the argument map that getArgs built
 * when the row was rendered, so the detail page shows the values as they were at that moment.
 */
package draritor.avantrade.foundation.web.country.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class CountryOutgoingComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Approval container for this window, set in doAfterCompose; the detail page reads the
	 * registered summary window back from it through getWinSummary.
	 */
	private AbstractMainWindowApproval parent;
	private Window winCountryOutGoing;
	private Grid grdCountryEdit;

	private SimpleListModel editModel;
	
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.countryOutGoingDetail";
	/**
	 * Shared by getArgs and the renderer, so the grid and the detail page show submit time in the
	 * same pattern.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The window must sit inside an AbstractMainWindowApproval; any other parent makes this
		// cast throw ClassCastException.
		parent = (AbstractMainWindowApproval) winCountryOutGoing.getParent();
		parent.setWinSummary(winCountryOutGoing);
		// The renderer is set before the model so that the rows created by setModel already use
		// it.
		grdCountryEdit.setRowRenderer(getRowRenderer());
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		// Only UPDATE_COUNTRY transactions pending for this user are loaded.
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId,
				TransactionType.UPDATE_COUNTRY.getCode());
		editModel = new SimpleListModel(resultListEdit);
		grdCountryEdit.setModel(editModel);
	
	}

	private Map<String, Object> getArgs(AVMApplicationData data) {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Country country = (Country) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		if (country != null) {
			args.put("countryCode", country.getCountryCode());
			args.put("numericCode", country.getNumericCode());
			args.put("alpha3Code", country.getAlpha3Code());
			args.put("countryName", country.getShortName());
			// Any status code other than Active's, whether inactive or unrecognised, is shown with
			// the Inactive label.
			args.put("status", (country.getStatus().shortValue() == Status.Active.getCode()) ? Status.Active.getLabel()
					: Status.Inactive.getLabel());
			args.put("submitterName", country.getLastUpdatedBy());
		}

		// title and trxDate are added even when the payload deserializes to null, so the detail
		// page always gets these two keys.
		args.put("title", CommonFns.getLabel("lbl.country.title.outgoingdetail"));
		args.put("trxDate", format.format(data.getSubmitTime()));
		return args;
	}

	private A createDataLink(final Country country, final String zulName, final Map<String, Object> args) {
		// The country code is the visible link text.
		A link = new A(country.getCountryCode());

		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = 122515558127463419L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();

				if (eventName.equals(Events.ON_CLICK)) {
					// Opens the detail page with the args captured at render time, with
					// winCountryOutGoing as the window being navigated from.
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winCountryOutGoing);
				}

			}
		});

		return link;
	}

	private SerializableRowRenderer getRowRenderer() {
	
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 628898512129377500L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}
			
			private void renderRow(Row row, AVMApplicationData data) {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				// A payload that is not a Country gets no cells; the row is detached from the grid
				// instead.
				if (serializedData instanceof Country) {
					Country country = (Country) serializedData;
					String submitterName = country.getLastUpdatedBy();
					// getArgs deserializes the same payload a second time to build the link's
					// arguments.
					createDataLink(country, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime())).setParent(row);
				} else {
					row.setParent(null);
					row = null;
				}
			}
				
		};
		
		
	}

	/**
	 * Closes whichever window is active on the application desktop, not necessarily only this one.
	 */
	@Override
	public void onClick$btnClose(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}


}
