/*
 * Shows the logged-in approver the NAV submissions awaiting their approval, in two grids: one for
 * created NAVs and one for updated NAVs. After composition the window registers itself as the list
 * pane of its enclosing list/detail parent, and then init loads each grid from the AVM engine.
 * Each row deserializes a stored FundPriceGroup and shows its NAV date and investment manager. It
 * then shows either a blocking message per affected product or an Approve link. The link opens the
 * authorization detail page and passes it the parent's detail composer and the AVM record.
 */
package draritor.avantrade.ut.web.nav.authorization;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowListDetail;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.FundPriceGroup;
import draritor.avantrade.ut.model.engine.AdjustmentEngine;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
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

/**
 * Controller class for NAV authorization list.
 */
public class UTNavAuthorizationListComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;

	private Window winUTNavAuthorizationList;
	/**
	 * Set in doAfterCompose before init runs; the Approve listeners later read its detail
	 * composer.
	 */
	private AbstractMainWindowListDetail parent;
	
	/**
	 * Base name of the resource bundle that holds the detail page path.
	 */
	private final String UT = "ut";
	
	private Grid gridUploadResult;
	private Grid gridEditResult;
	private SimpleListModel modelListUpload;
	private SimpleListModel modelListEdit;
	
	/**
	 * Resolved once when the class loads and shared by every instance; because it is static, it is
	 * not part of the composer's serialized state.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private static final Logger logger = LogManager.getLogger(UTNavAuthorizationListComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// super.doAfterCompose must run first so that the window field is wired; the enclosing
		// component must be an AbstractMainWindowListDetail or this cast throws
		// ClassCastException.
		parent = (AbstractMainWindowListDetail) winUTNavAuthorizationList.getParent();
		parent.setWinList(winUTNavAuthorizationList);
		
		// Runs only after parent is set, because the row listeners created here read parent when
		// clicked.
		init();
	}
	
	/**
	 * Create row renderer for the pending NAV grids.
	 * 
	 * @return renderer.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6550117056142713620L;

			@Override
			public void render(Row row, Object data) throws Exception {
				
				renderDataRow(row, (AVMApplicationData)data);
			}
			
			private void renderDataRow(Row row, final AVMApplicationData data) {
				
				// Payloads that are not a FundPriceGroup produce a row with no cells.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof FundPriceGroup) {
					final UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)
							ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
					
					final FundPriceEngine fundPriceEngine = (FundPriceEngine)
							ContextHelper.getApplicationContext().getBean("FundPriceEngine");
					
					final AdjustmentEngine adjustmentEngine = (AdjustmentEngine)
							ContextHelper.getApplicationContext().getBean("AdjustmentEngine");
					
					try {
						final FundPriceGroup fundPriceGroup = (FundPriceGroup)serializedData;

						SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
						new Label(sdf.format(fundPriceGroup.getNAVDate())).setParent(row);
						UUID invManagerId = fundPriceGroup.getInvestmentManagerId();
						String invManager;
						// A null manager ID means the group applies to all investment managers.
						if (invManagerId != null) {
							invManager = utReferenceLookupEngine.getInvestmentManagerById(fundPriceGroup.getInvestmentManagerId()).getFullName();
						} else {
							invManager = "All";
						}
						new Label(invManager).setParent(row);

						// Approval is offered only when no product has a pending asset transfer or adjustment
						boolean validate=true;
						// The loop does not stop at the first problem. For example, a group of
						// three products where two are blocked adds two message cells and no link.
						// For each product, a pending asset transfer is reported instead of a
						// pending adjustment.
						for(FundPrice fundPrice : fundPriceGroup.getFundPrices()){
							if(fundPriceEngine.validatePendingAssetTransfer(fundPrice.getProductId(), fundPriceGroup.getNAVDate())){
								validate = false;
								new Label(CommonFns.getLabel("msg.ut.ordermanagement.rejectnav")).setParent(row);
							}
							else if(adjustmentEngine.countPendingAdjustmentByProduct(fundPrice.getProductId())>0){
								validate=false;
								new Label(CommonFns.getLabel("msg.ut.error.pendingadjustment")).setParent(row);
							}
						}

						// Only a group in which no product was flagged gets the Approve link.
						if(validate){
							A code = new A("Approve");
							code.setParent(row);

							// The listener captures data and this composer, so it is serializable
							// along with the row.
							code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
								private static final long serialVersionUID = -6811992979844023495L;

								@Override
								public void onEvent(Event event) throws Exception {
									String eventName = event.getName();
									if (eventName.equals(Events.ON_CLICK)) {
										Map<String, Object> args = new HashMap<String, Object>();
										args.put("composer", parent.getDetailComposer());
										// The detail page receives the whole AVM record, not only
										// the deserialized group, so it can act on the pending
										// approval itself.
										args.put("avmData", data);

										navigateTo(ResourceBundle.getBundle(UT).getString("zul.utNavAuthorizationDetail"), args, winUTNavAuthorizationList);
									}
								}
							});
						}

					} catch (DraritorException e) {
						// Cells already added stay in the row, so a failed lookup leaves a partly
						// rendered row.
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
			// Each grid gets its own renderer instance, although both instances behave the same.
			gridUploadResult.setRowRenderer(createGridRowRenderer());

			UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();

			int trxType = TransactionType.CREATE_NAV.getCode();
			// The user ID and transaction code together select the records; the same user ID is
			// reused below for the UPDATE_NAV query.
			List<AVMApplicationData> resultListUpload = avmEngine.getPendingApprovalByApproverIdAndTrxType(userId, trxType);

			modelListUpload = new SimpleListModel(resultListUpload);
			gridUploadResult.setModel(modelListUpload);


			gridEditResult.setRowRenderer(createGridRowRenderer());

			trxType = TransactionType.UPDATE_NAV.getCode();
			List<AVMApplicationData> resultListEdit = avmEngine.getPendingApprovalByApproverIdAndTrxType(userId, trxType);

			modelListEdit = new SimpleListModel(resultListEdit);
			gridEditResult.setModel(modelListEdit);
		} catch (DraritorException ex) {
			// If the first query fails, the update grid never gets a renderer or model.
			logger.error(ex.getMessage(), ex);
		}
	}
}
