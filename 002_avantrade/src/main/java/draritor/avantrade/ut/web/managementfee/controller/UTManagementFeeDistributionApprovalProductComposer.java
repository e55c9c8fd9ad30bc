/*
 * Groups the fee detail rows received under listFeeDtl by product name and shows one grid row per
 * product, with a link and the sum of its distributed fee amounts. doAfterCompose registers this
 * window as the parent main window's detail window, and the detail composer's Back button returns
 * to that window. A product link leads to the detail page with only that product's rows, the
 * invManager arg, the submitter, the submit date, and three column labels picked by fee type. Back
 * returns to the parent's summary window.
 */
package draritor.avantrade.ut.web.managementfee.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.ut.model.constant.ManagementFeeType;
import draritor.avantrade.ut.model.domain.ManagementFeeAVMGroup;
import draritor.avantrade.ut.model.domain.ManagementFeeDtl;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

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
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTManagementFeeDistributionApprovalProductComposer extends CommonComposer {

	private static final Logger		log									= LogManager
			.getLogger(UTManagementFeeDistributionApprovalProductComposer.class);

	private static final String		ZUL_APPROVAL_DETAIL_PAGE_NAME		= "zul.utManagementFeeDistributionApprovalDetail";
	private static final String		ARGS_LIST_FEE_DTL					= "listFeeDtl";
	private static final String		ARGS_INV_MANAGER					= "invManager";
	private static final String		ARGS_SUBMITTER_NAME					= "submitterName";
	private static final String		ARGS_SUBMIT_DATE					= "submitDate";
	private static final String		ARGS_COL_FEE_AVT					= "colFeeAvtLabel";
	private static final String		ARGS_COL_FEE_MI						= "colFeeMILabel";
	private static final String		ARGS_COL_FEE_EXECUTED				= "colFeeExecutedLabel";

	private AbstractMainWindowApproval	parent;
	private Window						winUTManagementFeeDistributionApprovalProduct;
	private Grid						grid;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// parent is Main Window
		parent = (AbstractMainWindowApproval) winUTManagementFeeDistributionApprovalProduct.getParent();
		// The detail composer's Back calls parent.getWinDetail(), so this registration has to be
		// in place before any product link is followed.
		parent.setWinDetail(winUTManagementFeeDistributionApprovalProduct);

		grid.setRowRenderer(createGridRowRenderer());
		// getListAvmGroup groups through groupingBy's default HashMap, so product row order need
		// not follow the incoming list.
		ListModelList lstModel = new ListModelList(getListAvmGroup());
		grid.setModel(lstModel);
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3543102066774887215L;

			@Override
			public void render(Row row, Object data) throws Exception {

				ManagementFeeAVMGroup feeAVMGroup = (ManagementFeeAVMGroup) data;
				String productName = feeAVMGroup.getKeyGroup();
				List<ManagementFeeDtl> listFeeDtl = feeAVMGroup.getListFeeDtl();
				// Null amounts are skipped and an empty list sums to BigDecimal.ZERO. For example,
				// 10, null and 5.5 give 15.5.
				BigDecimal totalExecutedFee = listFeeDtl.stream().map(ManagementFeeDtl::getDistFeeAmount)
						.filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
				createProductLink(productName, listFeeDtl).setParent(row);
				new Label(getBigDecimalAsString(totalExecutedFee)).setParent(row);
			}
		};
	}

	private A createProductLink(String productName, List<ManagementFeeDtl> listFeeDtl) throws DraritorException {
		// Submitter and date become strings once, when the row renders. When absent they stay null
		// rather than becoming the text "null", and the click listener captures these values.
		String submitterName = arg.get(ARGS_SUBMITTER_NAME) != null
				? String.valueOf(arg.get(ARGS_SUBMITTER_NAME))
				: null;
		String submitDate = arg.get(ARGS_SUBMIT_DATE) != null ? String.valueOf(arg.get(ARGS_SUBMIT_DATE))
				: null;
		A link = new A(productName);
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -8718639355249690807L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				// The listener is registered only for onClick, so this name check passes for every
				// event it receives.
				if (eventName.equals(Events.ON_CLICK)) {
					// Only this product's rows are passed on, so the detail page authorizes or
					// rejects that product alone.
					navigateTo(ResourceHelper.getUtResource(ZUL_APPROVAL_DETAIL_PAGE_NAME),
							getArgs(submitterName, submitDate, listFeeDtl), winUTManagementFeeDistributionApprovalProduct);
				}
			}
		});
		return link;
	}

	/**
	 * The arg map must hold a non-null list under listFeeDtl. groupingBy throws
	 * NullPointerException for a row with a null product name. Each group keeps its rows in their
	 * original relative order.
	 */
	private List<ManagementFeeAVMGroup> getListAvmGroup() {

		List<ManagementFeeDtl> listFeeDtl = (List<ManagementFeeDtl>) arg.get(ARGS_LIST_FEE_DTL);
		return listFeeDtl.stream().collect(Collectors.groupingBy(ManagementFeeDtl::getProductName, Collectors.toList()))
				.entrySet().stream().map(entry -> {
					// The empty list given to the constructor is replaced at once by the grouped
					// rows.
					ManagementFeeAVMGroup avmGroup = new ManagementFeeAVMGroup(entry.getKey(), new ArrayList<>());
					avmGroup.setListFeeDtl(entry.getValue());
					return avmGroup;
				}).collect(Collectors.toList());

	}

	private Map<String, Object> getArgs(String submitterName, String submitDate,
			List<ManagementFeeDtl> listFeeDtl) {

		Map<String, Object> args = new HashMap<>();
		args.put(ARGS_LIST_FEE_DTL, listFeeDtl);
		args.put(ARGS_INV_MANAGER, arg.get(ARGS_INV_MANAGER));
		args.put(ARGS_SUBMITTER_NAME, submitterName);
		args.put(ARGS_SUBMIT_DATE, submitDate);

		// Labels are set only for a non-empty list, using the first row's fee type, so a product
		// that mixes types gets the first row's labels. Groups built by getListAvmGroup are never
		// empty.
		if (listFeeDtl != null && !listFeeDtl.isEmpty()) {
			short feeType = listFeeDtl.get(0).getFeeType();
			// Codes are compared as numbers. Any code other than the upfront or switching one
			// falls through to the management fee labels.
			if (ManagementFeeType.UPFRONT_FEE.getCode() == feeType) {
				args.put(ARGS_COL_FEE_AVT, CommonFns.getLabel("lbl.ut.managementfee.upfrontfeeavt"));
				args.put(ARGS_COL_FEE_MI, CommonFns.getLabel("lbl.ut.managementfee.upfrontfeemi"));
				args.put(ARGS_COL_FEE_EXECUTED, CommonFns.getLabel("lbl.ut.managementfee.executeupfrontfee"));
			} else if (ManagementFeeType.SWITCHING_FEE.getCode() == feeType) {
				args.put(ARGS_COL_FEE_AVT, CommonFns.getLabel("lbl.ut.managementfee.switchingfeeavt"));
				args.put(ARGS_COL_FEE_MI, CommonFns.getLabel("lbl.ut.managementfee.switchingfeemi"));
				args.put(ARGS_COL_FEE_EXECUTED, CommonFns.getLabel("lbl.ut.managementfee.executeswitchingfee"));
			} else {
				args.put(ARGS_COL_FEE_AVT, CommonFns.getLabel("lbl.ut.managementfee.managementfeeavt"));
				args.put(ARGS_COL_FEE_MI, CommonFns.getLabel("lbl.ut.managementfee.managementfeemi"));
				args.put(ARGS_COL_FEE_EXECUTED, CommonFns.getLabel("lbl.ut.managementfee.executemanagementfee"));
			}
		}
		return args;
	}

	public void onClick$btnBack() {
		backTo(parent.getWinSummary(), winUTManagementFeeDistributionApprovalProduct);
	}

	/**
	 * Formats the same way as the detail page: default-locale NumberFormat, at most three fraction
	 * digits, and empty text for null. A zero total shows as 0.
	 */
	private String getBigDecimalAsString(BigDecimal value) {
		if (value != null) {
			NumberFormat numberFormat = NumberFormat.getInstance();
			return numberFormat.format(value);
		}
		return "";
	}

}
