/*
 * Shows the corrected benchmark rates read-only and resubmits them on confirm. The product
 * benchmark group arrives ready-built in the arguments from the resubmit page and is rendered as
 * label rows. On confirm it is handed, together with the AVM data, to the productBenchmarkEngine
 * bean, and the outcome becomes a notification shown on the notify page.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.ProductBenchmark;
import draritor.avantrade.fi.model.domain.ProductBenchmarkGroup;
import draritor.avantrade.fi.model.engine.ProductBenchmarkEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIInterestBenchmarkResubmitConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = 3833564517714671654L;
	Window winFIInterestBenchmarkResubmitConfirm;
	AbstractMainWindowRejected parent;
	private Grid grdInterestBenchmarkConfirm;
	private ListModelList modelList;
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Benchmark Rate";
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final String COUPON_FORMAT_PROPERTIES ="format.decimal.coupon";
	private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	private ProductBenchmarkGroup productBenchmarkGroup;
	/**
	 * Scales stored rates for display: a stored 0.0525 times 100 gives 5.25, which couponFormat
	 * then formats with its pattern.
	 */
	private static final BigDecimal BD_100 =new BigDecimal(100);

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winFIInterestBenchmarkResubmitConfirm.getParent();
		// Registers this window with the parent; the cast requires the window to sit inside an
		// AbstractMainWindowRejected.
		parent.setWinConfirm(winFIInterestBenchmarkResubmitConfirm);
		init();
	}

	private void init() {
		// The group under this key is the one the resubmit page's getArg builds, with its product
		// list rebuilt from the edited rows.
		productBenchmarkGroup = (ProductBenchmarkGroup) arg.get("productBenchmarkGroup");
		List<ProductBenchmark> mapList  = productBenchmarkGroup.getProductBenchmarks();
		modelList = new ListModelList(mapList);
		grdInterestBenchmarkConfirm.setModel(modelList);
		grdInterestBenchmarkConfirm.setRowRenderer(createGridRowRenderer());
	}

	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4520896046356567843L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductBenchmark) data);
			}

			// Uses the same column order as the resubmit grid, but with plain labels, so nothing
			// here can be edited.
			private void renderDataRow(Row row, ProductBenchmark productBenchmark) {
				new Label(productBenchmark.getProductCode()).setParent(row);
				new Label(productBenchmark.getProductName()).setParent(row);
				new Label(sdf.format(productBenchmark.getEffectiveDate())).setParent(row);
				new Label(couponFormat.format(productBenchmark.getBenchmarkRate().multiply(BD_100))).setParent(row);
				new Label(couponFormat.format(productBenchmark.getAdditionalRate().multiply(BD_100))).setParent(row);
			}
		};
	}

	/**
	 * Every outcome ends on the notify page. Success, an error return code and a DraritorException
	 * each put a Notification message built from the module name and the benchmark name.
	 */
	public void onClick$btnConfirm() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.ib.resubmit.confirm.title"));
		ReturnCode result;
		try {
			result = doResubmit();
			if (!result.isError()) {
				args.put("Notification",
				        CommonFns.getLabel("msg.common.resubmitsuccess", new Object[] { MODULE_NAME,
				                        arg.get("interestBenchmarkName") }));
			} else {
				// An error ReturnCode becomes a message through its code, the same way a thrown
				// exception is handled below.
				args.put("Notification", MessageHelper.getMessage(
				        result.getCode(),
				        new Object[] { MODULE_NAME, arg
				                .get("interestBenchmarkName") }));
			}
		} catch (DraritorException e1) {
			args.put("Notification", MessageHelper.getMessage(
			        e1.getCode(),
			        new Object[] { MODULE_NAME, arg
			                .get("interestBenchmarkName") }));
		}
		navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFIInterestBenchmarkResubmitConfirm);
	}

	/**
	 * Looks up the engine bean by name on each call and passes it the stored AVM data together
	 * with the edited group.
	 */
	private ReturnCode  doResubmit() throws DraritorException {
		ProductBenchmarkEngine engine = (ProductBenchmarkEngine) ContextHelper
		        .getApplicationContext().getBean("productBenchmarkEngine");
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		return engine.resubmitProductBenchmark(avmData, productBenchmarkGroup);
	}

	public void onClick$btnBack() {
		// Goes back to the resubmit window, which that page registered on the parent.
		backTo(parent.getWinResubmit(),	winFIInterestBenchmarkResubmitConfirm);
	}
}
