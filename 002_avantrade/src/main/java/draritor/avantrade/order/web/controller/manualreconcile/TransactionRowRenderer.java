/*
 * Renders one grid row from a map of column values, driven by the column description that the
 * holder returns for that map. For each column entry it looks up the value and an optional
 * per-column scale and rounding, builds an editable box or a read-only label, and appends the cell
 * to the row in description order. Editable cells get a change listener bound to that row's map
 * and key.
 */
package draritor.avantrade.order.web.controller.manualreconcile;

import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.Rounding;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.HtmlBasedComponent;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.impl.api.InputElement;

public class TransactionRowRenderer implements SerializableRowRenderer {
    private static final long serialVersionUID = -5081371395941616130L;
	/**
	 * Holder that supplies the column description for each row; it is consulted on every render
	 * call.
	 */
	private TransactionGridHolder parent;
	
	public TransactionRowRenderer (TransactionGridHolder parent) {
		this.parent = parent;
	}
	
	@Override
	public void render(Row row, Object data) throws Exception {
		// Null data, or data that is not a map, leaves the row empty instead of failing.
		if (data == null || !(data instanceof Map)) {
			return;
		}
		
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) data;
		// Each inner array describes one column: index 1 is the map key and index 2 the cell type.
		// A null description leaves the row empty.
		String[][] meta = parent.getMeta (map);
		if (meta == null) {
			return;
		}
		
		for (String[] columnMeta: meta) {
			String type = columnMeta[2];
			String key = columnMeta[1];			
			Object value = map.get (key);
			// Scale and rounding come from sibling entries named after the key plus a suffix. For
			// example, for key PRICE a BigDecimal 4 stored under PRICE_SCALE gives scale 4, while
			// a missing or non-BigDecimal entry falls back to the formatter default.
			Object object = map.get (key + "_SCALE");
			int scale = (object != null && object instanceof BigDecimal)? ((BigDecimal) object).intValue (): FormatterUtil.DEFAULT_SCALE;
			object = map.get (key + "_ROUNDING");
			RoundingMode roundingMode = (object != null && object instanceof BigDecimal)? Rounding.roundingFrom(((BigDecimal) object).intValue ()).getRoundingMode (): FormatterUtil.DEFAULT_ROUNDING_MODE;
			
			HtmlBasedComponent cell = null;
			String style = "";
			
			// Any type other than the four handled here gets an empty label and no alignment
			// style.
			if (type.equals ("INPUT_DECIMAL")) {
				Decimalbox decimalbox = new Decimalbox ((BigDecimal) value);
				decimalbox.setFormat (FormatterUtil.decimalFormatFrom (scale, roundingMode).toPattern ());
				cell = decimalbox; 
				style = "text-align:right;";
			} else if(type.equals ("INPUT_TEXT")) {
				cell = new Textbox(value.toString ());
				style = "text-align:left;";
			} else if (type.equals ("LABEL_DECIMAL")) {
				cell = new Label (value == null? "": FormatterUtil.decimalFormatFrom (scale, roundingMode).format (value));
				style = "text-align:right;";
			} else if(type.equals ("LABEL_TEXT")) {
				cell = new Label(value.toString ());
				style = "text-align:left;";
			} else {
				cell = new Label ();
			}
			// Only input cells listen for changes, so label columns are read-only.
			if (cell instanceof InputElement) {
				cell.addEventListener ("onChange", new TransactionCellEventListener(map, key));
			}
			// Labels are wrapped in a Div, and the width and style below are then set on the Div
			// rather than on the label.
			if (cell instanceof Label) {
				Div div = new Div ();
				div.appendChild (cell);
				cell = div;
			}
			cell.setWidth ("99%");
			cell.setStyle (style);
			row.appendChild (cell);
		}
	}
}
