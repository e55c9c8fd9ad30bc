/*
 * Prepares a new set of security prices, all stamped with one creation time, for a confirmation
 * page. doAfterCompose sorts the products by code, fills the listbox, and creates one blank Price
 * per product. Choosing a code, or uploading a comma-separated file, replaces the prices list and
 * rebinds the grid. The renderer builds each row's components with ids productCode{n}, bidPrice{n}
 * and offerPrice{n}, numbered from indexPrice, which is reset to 1 before each rebind. doValidate
 * and onClick$btnSubmit look up those components by the same ids for n from 1 to the model size.
 * Submit then passes the accepted rows to the confirmation page.
 */
package draritor.avantrade.fi.web.securityprice.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Price;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.PriceEngine;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class SecurityPriceUpdateComposer extends CommonComposer {
	private static final long serialVersionUID = -2706093060280155303L;
	private Window winSecurityPriceUpdate;
	
	private AbstractMainWindowCreate parent;
	private Listbox ltbSecurityCode;
	private Label lblSecurityName;
	private Label errFileInvalid;
	private Label lblPriceDate;
	private Label errPriceInvalid;
	private Label errPriceEmpty;
	private Label errPriceInvalid2;
	/**
	 * Holds the next row number, used both as the displayed number and as the component id suffix.
	 * It must start at 1 so the ids match the loops in doValidate and onClick$btnSubmit.
	 */
	private int indexPrice;
	private static final String style = "text-align:right";
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private ListModelList modelList;
	private Grid grdSecurityPrice;
	/**
	 * Set once when the window is composed; every Price created on this screen, including uploaded
	 * and submitted ones, gets this date, and the label shows it.
	 */
	private Date now;
	private List<Product> products;
	/**
	 * Backing list for the grid; upload and selection clear and refill it rather than replacing
	 * it.
	 */
	private List<Price> prices = new ArrayList<Price>();
	private Textbox txtFileName;
	
	private static final Logger log = LogManager
			.getLogger(SecurityPriceUpdateComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		PriceEngine priceEngine = (PriceEngine) ContextHelper.getApplicationContext()
				.getBean("PriceEngine");
		this.parent = (AbstractMainWindowCreate) this.winSecurityPriceUpdate
				.getParent();
		this.parent.setWinCreate(this.winSecurityPriceUpdate);
		indexPrice = 1;
		now = new Date();
		Listitem all = new Listitem("ALL", null);
		all.setParent(this.ltbSecurityCode);
		products = priceEngine.getListPrice(null);
		
		// The sort ignores case, so for example "abc" comes before "ABD" in both the listbox and
		// the grid.
		Collections.sort(products, new SerializableComparator<Product>(){

			private static final long serialVersionUID = -1702830645860158316L;

			@Override
			public int compare(Product first, Product second) {
				return first.getProductCode().compareToIgnoreCase(second.getProductCode());
			}
			
		});
		
		for (Product product : this.products) {
			Listitem listitem = new Listitem(product.getProductCode(), product);
			listitem.setParent(ltbSecurityCode);
		}
		this.ltbSecurityCode.setSelectedItem(all);
		
		// Each blank price has no sell or buy price, so its row renders with empty bid and offer
		// boxes.
		for(Product product : this.products){
			Price price = new Price();
			price.setPriceId(UUID.randomUUID());
			price.setPriceDate(now);
			price.setProductId(product.getProductId());
			prices.add(price);
		}
		
		modelList = new ListModelList(prices);
		grdSecurityPrice.setModel(modelList);
		grdSecurityPrice.setRowRenderer(getRowRenderer());
		lblPriceDate.setValue(format.format(now));
	}
	
	
	// event start here
	public void onUpload$btnUpload(UploadEvent e) {
		errFileInvalid.setVisible(false);
		
		boolean flag = false;
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		// The row numbering and the list are reset before parsing, so the grid then shows only
		// rows from this file.
		indexPrice = 1;
		prices.clear();
		
		UploadEvent ue = e;
		Media media = ue.getMedia();
		txtFileName.setValue(media.getName());

		BufferedReader in = null;
		// The four branches cover every combination of isBinary and inMemory, so a reader is
		// always created. The byte-based readers use the platform default charset.
		if (media.isBinary() && media.inMemory()) {
			in = new BufferedReader(new InputStreamReader(
					new ByteArrayInputStream(media.getByteData())));
		} else if (!media.isBinary() && !media.inMemory()) {
			in = new BufferedReader(media.getReaderData());
		} else if (!media.isBinary() && media.inMemory()) {
			in = new BufferedReader(new StringReader(media.getStringData()));
		} else { // media.isBinary() && !media.inMemory()
			in = new BufferedReader(new InputStreamReader(media.getStreamData()));
		}
		
		if (in != null) {
			String line = "";
			String[] data;
			Product product = null;
			try {
				// each line: <ignored>,<product code>,<bid price>,<offer price>
				while ((line = in.readLine()) != null) {
					data = line.split(",");
					// Only lines with exactly four fields are used; for example, "x,ABC,98.5,99.1"
					// gives bid 98.5 and offer 99.1. Any other field count sets the error flag,
					// and that line is skipped.
					if(data.length == 4){
						String strBidPrice = data[2];
						String strOfferPrice = data[3];
						
						BigDecimal bidPrice = null;
						BigDecimal offerPrice = null;
						
						// Both values are parsed in one try block: if the bid fails to parse, the
						// offer is never parsed, and the line is skipped with the flag set.
						try{
							bidPrice = new BigDecimal(strBidPrice);
							offerPrice = new BigDecimal(strOfferPrice);
						}catch(NumberFormatException ne){
							log.error(ne.getMessage(), ne);
							flag = true;
						}
						
						if(bidPrice != null && offerPrice != null){
							// An unknown product code sets the flag and skips the line, while
							// valid lines are still kept.
							product = fiReferenceLookupEngine.getProductByCode(data[1]);
							if(product != null){
								Price price = new Price();
								price.setPriceId(UUID.randomUUID());
								price.setPriceDate(now);
								price.setProductId(product.getProductId());
								// The bid maps to the sell price and the offer to the buy price,
								// which matches how the renderer fills the bid and offer boxes.
								price.setBuyPrice(offerPrice);
								price.setSellPrice(bidPrice);
								
								prices.add(price);
							}else{
								flag = true;
							}
						}
					}else{
						flag = true;
					}
				}
			} catch (IOException e1) {
				log.error(e1.getMessage(), e1);
			} catch (DraritorException e1) {
				log.error(e1.getMessage(), e1);
			} finally{
				if(in != null){
					try {
						in.close();
					} catch (IOException e1) {
						log.info(e1.getMessage(), e1);
					}
				}				
			}			
		}
		
		modelList = new ListModelList(prices);
		grdSecurityPrice.setModel(modelList);
		grdSecurityPrice.setRowRenderer(getRowRenderer());
		
		// The error label appears if any line was rejected, even though the valid lines are still
		// shown in the grid.
		if(flag){
			errFileInvalid.setVisible(flag);
		}
	}
	
	public void onSelect$ltbSecurityCode(Event event) throws DraritorException{
		PriceEngine priceEngine = (PriceEngine) ContextHelper.getApplicationContext()
				.getBean("PriceEngine");
		// The file name is cleared because the grid no longer reflects the upload.
		txtFileName.setValue(null);
		prices.clear();
		indexPrice = 1;
		// The selected item's Product, which is null for "ALL", is passed to getListPrice, and the
		// result replaces the products field.
		products = priceEngine.getListPrice((Product) ltbSecurityCode.getSelectedItem().getValue());
		// The name label changes only when exactly one product comes back; otherwise it keeps its
		// previous value.
		if(products.size() == 1){
			Product product = products.get(0);
			lblSecurityName.setValue(product.getProductName());
		}
		
		for(Product product : products){
			Price price = new Price();
			price.setPriceId(UUID.randomUUID());
			price.setPriceDate(now);
			price.setProductId(product.getProductId());
			prices.add(price);
		}		
		
		modelList = new ListModelList(prices);
		grdSecurityPrice.setModel(modelList);
		grdSecurityPrice.setRowRenderer(getRowRenderer());
	}
	
	// row renderer
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -7141236096571195442L;

			@Override
			public void render(Row row, Object item) throws Exception {
				this.renderRow(row, (Price) item);
			}

			private void renderRow(Row row, Price price)
					throws DraritorException {
				FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("FIReferenceLookupEngine");
				new Label(indexPrice + "").setParent(row);
				// The number is captured before the increment at the end, so all three component
				// ids in this row share the same suffix.
				Integer ind = indexPrice;
				
				Product product = fiReferenceLookupEngine.getProductById(price.getProductId());
					
				Label lblProductCode = new Label();
				// Submit reads the product code back from this label, so the code shown is the one
				// that gets submitted.
				lblProductCode.setId("productCode"+ind);
				lblProductCode.setValue(product.getProductCode());
				lblProductCode.setParent(row);
				new Label(product.getProductName()).setParent(row);
				
				Decimalbox tb = new Decimalbox();
				tb.setId("bidPrice"+ind);
				tb.setParent(row);
				tb.setWidth("99%");
				tb.setStyle(style);
				tb.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
				if(price.getSellPrice() != null){
					tb.setValue(price.getSellPrice());
				}
				
				Decimalbox tb2 = new Decimalbox();
				tb2.setId("offerPrice"+ind);
				tb2.setParent(row);
				tb2.setWidth("99%");
				tb2.setStyle(style);
				tb2.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
				if(price.getBuyPrice() != null){
					tb2.setValue(price.getBuyPrice());
				}
				// Incrementing last gives the next rendered row the next suffix, so rows are
				// numbered 1 to n in model order.
				indexPrice++;
			}
		};
	}
	
	/**
	 * Hides all error labels and then checks every row. A bid above the offer shows
	 * errPriceInvalid; otherwise, either value above 999.99 shows errPriceInvalid2. For example,
	 * bid 101 and offer 100 fail the first check, while bid 1000 and offer 1000.5 fail the second.
	 * A row with either box empty passes, and a null model returns false.
	 */
	public boolean doValidate(){
		errPriceInvalid.setVisible(false);
		errPriceEmpty.setVisible(false);
		errFileInvalid.setVisible(false);
		errPriceInvalid2.setVisible(false);
		
		boolean flag = true;
		
		if(modelList != null){
			for(int i = 1; i <= modelList.size(); i++){
				Decimalbox db = (Decimalbox) winSecurityPriceUpdate.getFellowIfAny(
						"bidPrice"+i);
				
				Decimalbox db2 = (Decimalbox) winSecurityPriceUpdate.getFellowIfAny(
						"offerPrice"+i);
				
				if(db.getValue() != null && db2.getValue() != null){
					if(db.getValue().compareTo(db2.getValue()) > 0){
						errPriceInvalid.setVisible(true);
						flag = false;
					}else{
						if(db.doubleValue() > 999.99 
								|| db2.doubleValue() > 999.99){
							errPriceInvalid2.setVisible(true);
							flag = false;
						}
					}
				}
			}
		}else{
			flag = false;
		}
		
		return flag;
	}
	
	public void onClick$btnSubmit(Event e){
		if(this.doValidate()){
			FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("FIReferenceLookupEngine");
			List<Product> productSelected = new ArrayList<Product>();
			// This local list shadows the field, so the grid's backing list is left unchanged.
			List<Price> prices = new ArrayList<Price>();
			
			for(int i = 1; i <= modelList.size(); i++){
				Label lblProductCode = (Label) winSecurityPriceUpdate.getFellowIfAny(
						"productCode"+i);
				
				Product product = null;
				try {
					// The product is fetched again by the code shown in the row's label, not by
					// the Price's product id.
					product = fiReferenceLookupEngine.getProductByCode(lblProductCode.getValue());
				} catch (DraritorException e1) {
					log.error(e1.getMessage(), e1);
				}
				
				if(product != null){
					Price price = new Price();
					price.setPriceId(UUID.randomUUID());
					price.setProductId(product.getProductId());
					price.setPriceDate(now);
					
					Decimalbox db = (Decimalbox) winSecurityPriceUpdate.getFellowIfAny(
							"bidPrice"+i);
					price.setSellPrice(db.getValue());
					
					Decimalbox db2 = (Decimalbox) winSecurityPriceUpdate.getFellowIfAny(
							"offerPrice"+i);
					price.setBuyPrice(db2.getValue());
					
					// Only rows with both prices filled in and both at or below 999.99 are
					// collected; rows with one or both boxes empty are left out without any
					// message.
					if(db.getValue() != null && db2.getValue() != null
							&& db.doubleValue() <= 999.99 
							&& db2.doubleValue() <= 999.99){
						prices.add(price);
						productSelected.add(product);
					}
				}
			}
			
			// If no row qualified, the empty-price error is shown instead of navigating.
			if(prices.size() > 0){
				Map<String, Object> args = new HashMap<String, Object>();
				// The products and prices lists are filled in step, so index i in one matches
				// index i in the other.
				args.put("products", productSelected);
				args.put("prices", prices);
				args.put("now", now);
				
				this.navigateTo(ResourceHelper.getFiResource("zul.fiSecurityPriceUpdateConfirm"),
						args, winSecurityPriceUpdate);
			}else{
				errPriceEmpty.setVisible(true);
			}			
		}
	}
}
