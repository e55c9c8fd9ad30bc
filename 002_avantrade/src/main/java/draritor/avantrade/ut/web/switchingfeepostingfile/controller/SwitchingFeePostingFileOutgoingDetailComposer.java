/*
 * Shows the posting files of one investment-manager group chosen on the outgoing summary page.
 * doAfterCompose registers this window as the parent's detail window. It reads the list passed
 * under "lstPostingFile" and binds it to the grid, where each row shows month, year, product, LCY
 * fee, exchange rate, IDR fee and tax. The Back handler returns to the summary window that the
 * summary composer registered with the same parent.
 */
package draritor.avantrade.ut.web.switchingfeepostingfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.foundation.model.constant.MonthShort;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class SwitchingFeePostingFileOutgoingDetailComposer extends CommonComposer{

	private static final Logger log = LogManager.getLogger(SwitchingFeePostingFileOutgoingDetailComposer.class);
	
	private static final long serialVersionUID = 1L;
	
	private AbstractMainWindowApproval parent;

	private Window winUTSwitchingFeePostingFileOutgoingDetail;

	private Grid grid;

	public static final String ARGS_LST_POSTING_FILE = "lstPostingFile";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		this.parent = (AbstractMainWindowApproval) this.winUTSwitchingFeePostingFileOutgoingDetail.getParent();
		// The parent must be an AbstractMainWindowApproval; onClick$btnBack later reads the
		// summary window from that same parent.
		this.parent.setWinDetail(this.winUTSwitchingFeePostingFileOutgoingDetail);

		this.grid.setRowRenderer(this.createGridRowRenderer());

		// The cast is unchecked; the list must hold ManagementFeePostingFile objects, because
		// renderDataRow casts each element.
		List<ManagementFeePostingFile> data = (List<ManagementFeePostingFile>)this.arg.get(ARGS_LST_POSTING_FILE);
		ListModelList lstModel = new ListModelList(data);
		this.grid.setModel(lstModel);
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7917878847075503170L;
			@Override
			public void render(Row row, Object data) throws Exception {
				SwitchingFeePostingFileOutgoingDetailComposer.this.renderDataRow(row, (ManagementFeePostingFile)data);
			}
		};
	}

	private void renderDataRow(Row row, ManagementFeePostingFile data)
		throws DraritorException {
			// begin date range holds the month at positions 2-3 and the year at positions 4-7
			String period = data.getBeginDateRange().substring(2, 4);
			// The two-digit period is mapped to a display value through MonthShort.fromCode.
			new Label(MonthShort.fromCode(period).getValue()).setParent(row);
			String year = data.getBeginDateRange().substring(4, 8);
			new Label(year).setParent(row);
			new Label(data.getProductName()).setParent(row);
			// The amounts are printed with toString, so a null amount or rate would throw while
			// rendering.
			new Label(data.getFeeAmountLcy().toString()).setParent(row);
			new Label(data.getExchangeRate().toString()).setParent(row);
			new Label(data.getFeeAmountIdr().toString()).setParent(row);
			new Label(data.getTaxAmount().toString()).setParent(row);
		}

		/**
		 * Hides this detail window and shows the summary window stored in the parent, reusing it
		 * instead of rebuilding it.
		 */
		public void onClick$btnBack() {
			this.backTo(this.parent.getWinSummary(), this.winUTSwitchingFeePostingFileOutgoingDetail);
		}
}
