/*
 * Lists the NAV create and update records that the AVM engine returns as pending transactions for
 * the logged-in user, in two grids. The flow matches the authorization list: after composition the
 * window registers as the parent's list pane, and init fills each grid. Each row deserializes a
 * FundPriceGroup and shows its NAV date and investment manager. Unlike the authorization list,
 * every rendered row gets a View link with no pending-transfer or adjustment check. The link opens
 * the outgoing detail page with the parent's detail composer and the AVM record.
 */
package draritor.avantrade.ut.web.nav.authorization;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowListDetail;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.FundPriceGroup;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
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
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

/**
 * Controller class for outgoing NAV list.
 */
public class UTNavOutgoingListComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;

	private Window winUTNavOutgoingList;
	/**
	 * Set in doAfterCompose before init runs, because the View listeners read its detail composer.
	 */
	private AbstractMainWindowListDetail parent;
	
	/**
	 * Base name of the resource bundle that holds the outgoing detail page path.
	 */
	private final String UT = "ut";
	
	private Grid gridUploadResult;
	private Grid gridEditResult;
	private SimpleListModel modelListUpload;
	private SimpleListModel modelListEdit;
	
	/**
	 * Static and shared by all instances, so it stays outside the serialized composer state.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private static final Logger logger = LogManager.getLogger(UTNavOutgoingListComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The enclosing component must be an AbstractMainWindowListDetail; otherwise this cast
		// throws ClassCastException.
		parent = (AbstractMainWindowListDetail) winUTNavOutgoingList.getParent();
		parent.setWinList(winUTNavOutgoingList);
		
		init();
	}
	
	/**
	 * Create row renderer for the pending NAV grids.
	 * 
	 * @return renderer.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1139123526958048819L;

			@Override
			public void render(Row row, Object data) throws Exception {
				
				renderDataRow(row, (AVMApplicationData)data);
			}
			
			private void renderDataRow(Row row, final AVMApplicationData data) {
				
				// Rows whose payload is not a FundPriceGroup are left empty.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof FundPriceGroup) {
					final UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)
							ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
					
					try {
						final FundPriceGroup fundPriceGroup = (FundPriceGroup)serializedData;

						SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
						new Label(sdf.format(fundPriceGroup.getNAVDate())).setParent(row);
						UUID invManagerId = fundPriceGroup.getInvestmentManagerId();
						String invManager;
						// A null manager ID is shown as "All", meaning the group is not tied to
						// one manager.
						if (invManagerId != null) {
							invManager = utReferenceLookupEngine.getInvestmentManagerById(fundPriceGroup.getInvestmentManagerId()).getFullName();
						} else {
							invManager = "All";
						}
						new Label(invManager).setParent(row);
						
						// Added only after both labels succeed, so a failed manager lookup leaves
						// the row without a link.
						A code = new A("View");
				    	code.setParent(row);

				    	code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
							private static final long serialVersionUID = 5103131383775571750L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
						    		Map<String, Object> args = new HashMap<String, Object>();
						    		args.put("composer", parent.getDetailComposer());
									// The detail composer reads this record from its arg map under
									// the key "avmData", so the key must match.
									args.put("avmData", data);
									
				            		navigateTo(ResourceBundle.getBundle(UT).getString("zul.utNavOutgoingDetail"), args, winUTNavOutgoingList);
								}
							}
						});
					} catch (DraritorException e) {
						// The row keeps any cells already added.
						logger.error(e.getMessage(), e);
					}
				}
			}
		};
	}
	
	/**
	 * Initialize grid result.
	 */
	private void init() {
		
		try {
			gridUploadResult.setRowRenderer(createGridRowRenderer());

			UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();

			int trxType = TransactionType.CREATE_NAV.getCode();
			// Uses getPendingTransactions rather than the approver query used by the authorization
			// list, so the rows are selected by a different engine query.
			List<AVMApplicationData> resultListUpload = avmEngine.getPendingTransactions(userId, trxType);

			modelListUpload = new SimpleListModel(resultListUpload);
			gridUploadResult.setModel(modelListUpload);
			
			gridEditResult.setRowRenderer(createGridRowRenderer());

			trxType = TransactionType.UPDATE_NAV.getCode();
			List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, trxType);

			modelListEdit = new SimpleListModel(resultListEdit);
			gridEditResult.setModel(modelListEdit);
		} catch (DraritorException ex) {
			// A failure in the first query leaves the update grid without a renderer or model.
			logger.error(ex.getMessage(), ex);
		}
	}
}
