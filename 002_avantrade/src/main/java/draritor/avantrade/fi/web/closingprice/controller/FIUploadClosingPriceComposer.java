/*
 * Lets a user upload a comma-separated text file of closing prices and turns each valid line into
 * a ClosingPrice dated when the window was composed. The rows are shown in a grid whose price
 * boxes stay editable, and the list goes to the confirm page on submit. onUpload$btnUpload resets
 * the shared row counter and the list, parses the file and binds the grid. The row renderer
 * numbers rows from that counter and gives each price box and error label matching ids, which
 * doValidate later finds again, so validation depends on the grid having been rendered. Lines that
 * fail any check are skipped and only raise the invalid-file label.
 */
package draritor.avantrade.fi.web.closingprice.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowListDetail;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.ClosingPrice;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.media.Media;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FIUploadClosingPriceComposer extends CommonComposer {

	private static final long serialVersionUID = 1657914095268967687L;

	private Window winFIUploadClosingPrice;
	
	private AbstractMainWindowListDetail parent;
	
	private static final String FI = "fi";

	/**
	 * Row counter shared by onUpload, which resets it to 1, and the renderer, which uses it for
	 * the shown number and for the price_ and errLabel_ ids that doValidate looks up, then adds
	 * one per row.
	 */
	private int index = 1;
	
	private Label lblSecurityDate;
	
	private Grid gridSearchResult;
	
	private SimpleListModel closingPriceListModel;
	
	private Textbox txtFileName;
	
	private Label errFileInvalid;
	
	private Label errUploadFile;
	
	private Button btnSubmit;
	
	/**
	 * Rows parsed from the last upload; the renderer's change listeners write edited prices into
	 * these elements, and the list is what submit passes on.
	 */
	private List<ClosingPrice> closingPrices = new ArrayList<ClosingPrice>();
	
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	private static final Logger log = LogManager.getLogger(FIUploadClosingPriceComposer.class);
	
	private static final String CLOSING_PRICE_FORMAT_PROPERTIES = "format.decimal.closing.price";
	
	private final NumberFormat numberFormatClosingPrice = new DecimalFormat(ResourceHelper.getFiResource(CLOSING_PRICE_FORMAT_PROPERTIES));
	
	private static final String style = "text-align:right";
	
	private static final String errorStyle = "color:red";
	
	/**
	 * Price date stamped on every parsed row; it is set again in doAfterCompose, so rows carry the
	 * moment the window was composed, not the upload time.
	 */
	private Date now = new Date();
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The upload window must sit directly inside an AbstractMainWindowListDetail or this cast
		// fails; it then registers itself as that window's list window.
		parent = (AbstractMainWindowListDetail) winFIUploadClosingPrice.getParent();
		parent.setWinList(winFIUploadClosingPrice);
		
		now = new Date();
		
		lblSecurityDate.setValue(format.format(now));
	}
	
	public void onUpload$btnUpload(UploadEvent e) {
		// Set when any line is skipped for a wrong field count, an unparsable price or an unknown
		// product code; it only shows the error label, and valid rows are still loaded.
		boolean flag = false;
		errFileInvalid.setVisible(flag);
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		index = 1;
		closingPrices.clear();
		UploadEvent ue = e;
		Media media = ue.getMedia();
		txtFileName.setValue(media.getName());
		
		BufferedReader in = null;
		
		// The four branches cover each combination of binary and in-memory media; binary data is
		// decoded with the platform default charset because none is given to InputStreamReader.
		if (media.isBinary() && media.inMemory()) {
			in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(media.getByteData())));
        } else if (!media.isBinary() && !media.inMemory()) {
        	in = new BufferedReader(media.getReaderData());
        } else if (!media.isBinary() && media.inMemory()) {
        	in = new BufferedReader(new StringReader(media.getStringData()));
        } else if (media.isBinary() && !media.inMemory()) {
        	in = new BufferedReader(new InputStreamReader(media.getStreamData()));
        }
		if (in != null) {
			String line = "";
			Product product = null;
			try {
				// each line: <any>,<product code>,<price>
				while((line = in.readLine()) != null){
					// split drops trailing empty strings, so a line ending in a comma such as
					// "x,ABC," yields two fields and is flagged; field 0 is never read.
					String[] data = line.split(",");
					if (data.length == 3) {
						String strPrice = data[2];
						BigDecimal price = null;
						try {
							// BigDecimal accepts no spaces or grouping commas, so " 12.5" fails
							// here and the line is flagged, while "1.2E3" parses as 1200.
							price = new BigDecimal(strPrice);
						} catch (NumberFormatException ne) {
							log.error(ne.getMessage(), ne);
							flag = true;
						}
						if (price != null) {
							try {
								// A lookup exception is logged and treated like an unknown code,
								// so that line is flagged instead of ending the upload.
								product = fiReferenceLookupEngine.getProductByCode(data[1]);
							} catch (DraritorException de) {
								log.error(de.getMessage(), de);
								product = null;
							}
							if (product != null) {
								ClosingPrice closingPrice = new ClosingPrice();
								closingPrice.setClosingPriceId(UUID.randomUUID());
								closingPrice.setPriceDate(now);
								closingPrice.setProductId(product.getProductId());
								closingPrice.setProductCode(data[1]);
								closingPrice.setPrice(new BigDecimal(data[2]));
								closingPrices.add(closingPrice);
							} else {
								flag = true;
							}
						}
						
					} else {
						flag = true;
					}
				}
			} catch (IOException e1) {
				// A read failure keeps the rows parsed so far and does not set the flag.
				log.error(e1.getMessage(), e1);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e1) {
						log.info(e1.getMessage(), e1);
					}
				}
			}
		}
		
		// The model is rebuilt after index was reset to 1, so the first rendered row gets the id
		// suffix 1.
		closingPriceListModel = new SimpleListModel(closingPrices);
		gridSearchResult.setModel(closingPriceListModel);
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		if (flag) {
			errFileInvalid.setVisible(flag);
		}
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -8543973425520249092L;
	
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ClosingPrice) data);
			}
	
			private void renderDataRow(Row row, final ClosingPrice closingPrice) {
				Label lblIdx = new Label(index + "");
				lblIdx.setParent(row);
				
				Label lblcode = new Label(closingPrice.getProductCode());
				lblcode.setParent(row);
				
				Hbox hbox = new Hbox();
				
				Label lblMsg = new Label();
				lblMsg.setId("errLabel_" + index);
				lblMsg.setVisible(false);
				lblMsg.setStyle(errorStyle);
				// The message stays hidden until doValidate shows it; the same text serves for an
				// empty box and for a price that is too large.
				lblMsg.setValue(CommonFns.getLabel("msg.fi.closingprice.invalidminmaxprice"));
				 
				
				final Decimalbox priceBox = new Decimalbox();
				priceBox.setId("price_" + index);
				priceBox.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

					private static final long serialVersionUID = 7188438789175412177L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals(Events.ON_CHANGE)) {
							// Clearing the box leaves the previous price in the object; only
							// doValidate blocks an empty box, at submit.
							if(priceBox.getValue() != null) {
								closingPrice.setPrice(priceBox.getValue());
							} 
						}
					}
				});
				priceBox.setStyle(style);
				priceBox.setValue(numberFormatClosingPrice.format(closingPrice.getPrice()));
				priceBox.setFormat(ResourceHelper.getFiResource(CLOSING_PRICE_FORMAT_PROPERTIES));
				priceBox.setParent(hbox);
				lblMsg.setParent(hbox);
				hbox.setParent(row);
				
				index++;
			}
		};
		return rowRenderer;
		
	}
	
	/**
	 * Checks rows 1 to the model size by id and stops at the first bad one, showing its label; an
	 * empty box or a value of 999.99 or more fails, so 999.98 passes and 999.99 does not. Returns
	 * false before any upload and true for an upload with zero rows; rows whose components are not
	 * found are skipped.
	 */
	public boolean doValidate() {
		if (closingPriceListModel != null) {
			int size = closingPriceListModel.getSize();

			for (int i = 1; i <= size; i++) {
				Decimalbox db = (Decimalbox) winFIUploadClosingPrice.getFellowIfAny("price_" + i);
				Label errLabel = (Label) winFIUploadClosingPrice.getFellowIfAny("errLabel_" + i);
				if (db != null && errLabel != null) {
					if (ComponentValidation.isEmptyDecimalbox(db, errLabel)) {
						errLabel.setVisible(true);
						return false;
					} else if (db.doubleValue() >= 999.99){
						errLabel.setVisible(true);
						return false;
					}
				}
			}
			return true;
			
		}
		return false;
	}
	
	public void onClick$btnSubmit(Event e) {
		if(doValidate()){
			Map<String, Object> args = new HashMap<String, Object>();
			// The confirm composer class name comes from the parent main window.
			args.put("composer", parent.getConfirmComposer());
			args.put("title", CommonFns.getLabel("lbl.fi.uploadclosingprice.confirmtitle"));
			args.put("closingPrices", closingPrices);
			navigateTo(ResourceBundle.getBundle(FI).getString("zul.fiUploadClosingPriceConfirm"), args, winFIUploadClosingPrice);
		}
	}
	
	

}
