/*
 * Sets up a grid whose rows are drawn by a custom renderer once the composer's components are
 * composed. The renderer casts every model item to Sales and fills each row with four Label cells.
 */
package draritor.avantrade.foundation.web.combinedstatement.cotroller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.infinity.web.ui.SerializableRowRenderer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;

public class CombinedStatementOverviewComposer extends CommonComposer {

	private static final long serialVersionUID = 8828973710198931862L;
	
	private Grid grdJobsOverview;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Installed only after super.doAfterCompose, since this class never assigns
		// grdJobsOverview itself and reads it only once composition has run.
		grdJobsOverview.setRowRenderer(createGridRowRenderer());
	}
	
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8973074327796151064L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Sales) data);
			}

			private void renderDataRow(Row row, Sales sales) throws DraritorException {
				new Label("tesss").setParent(row);
				new Label("tesss").setParent(row);
				new Label("tesss").setParent(row);
				new Label("tesss").setParent(row);
			
			}
		};
	}

}
