/*
 * Runs the transaction upload screen, which loads staging transaction rows from two sources. A TXT
 * file chosen with the browse button is kept in media. The first upload button turns it into a
 * reader, clears the IG staging rows and inserts one row per pipe-separated line. The second
 * upload button clears the AVANTRADE staging rows and copies every AVM staging row into them. Both
 * buttons report through a status label: success, a count of failed rows, Failed once an insert
 * throws, or Try again when clearing fails.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.ut.model.domain.TransactionSTG;
import draritor.avantrade.ut.model.domain.TransactionSTGAVM;
import draritor.avantrade.ut.model.engine.TransactionEngine;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.media.Media;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Label;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTUploadTransactionFileComposer extends CommonComposer{

	private static final long serialVersionUID = -3714888776869225322L;
	private static final Logger logger = LogManager.getLogger(UTUploadTransactionFileComposer.class);
	private AbstractMainWindowCreate parent;
	private Window winUTUploadTransactionFile;
	private Label errTransactionUpload;
	private Textbox txtTransactionFile;
	private Label txtStatus;
	private Label txtStatus2;
	/**
	 * Set by processMoveTransaction and closed by readTheFile, which is passed this same reader.
	 * onClick$btnUpload resets it to null before building a new one.
	 */
	BufferedReader br = null;
	/**
	 * Holds the last upload event's media. It stays set across clicks, so each upload click builds
	 * a fresh reader from it; a rejected or null upload clears it.
	 */
	private Media media;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent must be an AbstractMainWindowCreate, so this zul fails with a
		// ClassCastException under any other window type.
		this.parent = (AbstractMainWindowCreate) this.winUTUploadTransactionFile.getParent();
        this.parent.setWinCreate(this.winUTUploadTransactionFile);
        
	}
	
	
	/**
	 * Accepts only media whose format is txt, ignoring case. Anything else is dropped and a
	 * warning is shown, so a later upload click finds no media and does nothing.
	 */
	public void onUpload$btnBrowseTransaction(UploadEvent e) throws InterruptedException{
		media = e.getMedia();
		
		if (media != null) {
            if (media.getFormat().equalsIgnoreCase("txt")) {
            	this.errTransactionUpload.setVisible(false);
            	this.errTransactionUpload.setValue(null);
            	this.txtTransactionFile.setText(media.getName());
               
            } else {
                media = null;
                Messagebox.show("File extension is not valid. Only TXT file allowed.", CommonFns.getLabel("common.warning"), 1, "z-msgbox z-msgbox-exclamation");
            }
            
        }
		
	}
	
	/**
	 * There is one branch for each of the four binary and in-memory combinations, so br is always
	 * set once this runs. Binary data is decoded with the platform default charset.
	 */
	private void processMoveTransaction(Media media){

		if (media.isBinary() && media.inMemory()) {
			
			this.br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(media.getByteData())));
		} else if (!media.isBinary() && !media.inMemory()) {
			
			this.br = new BufferedReader(media.getReaderData());
		} else if (!media.isBinary() && media.inMemory()) {
			
			this.br = new BufferedReader(new StringReader(media.getStringData()));
		} else if (media.isBinary() && !media.inMemory()) {
			
			this.br = new BufferedReader(new InputStreamReader(media.getStreamData()));
		}
	}
	
	/**
	 * Clears the IG staging rows before reading the new file. temp is set to -1 when the delete
	 * throws, and then nothing is read and "Try again" appears.
	 */
	public void onClick$btnUpload(Event e){
	
		// This reset keeps a reader from an earlier click from being read again when no file is
		// chosen.
		this.br = null;
		if (media != null) {
			processMoveTransaction(media);
		}
	    TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
	    	    
	    // With no file chosen, nothing runs and the status label keeps its old text.
	    if (br != null) {
	    	int temp = 0;
	    	try {
				transactionEngine.deleteSTGUtTransactions("IG");
				// readTheFile sets the status label itself, and its return value is not used here.
				readTheFile(br);
			} catch (DraritorException e1) {
				logger.error(e1.getMessage(), e1);
				temp = -1;
			}
	    	if( temp == -1){
	    		this.txtStatus.setValue("Try again");
	    	}
	    	
	    }
	}
	
	/**
	 * Clears the AVANTRADE staging rows, then copies every AVM staging row across. The delete
	 * returns -1 once it has run, so cek stays 0 only when it throws, and then nothing is copied.
	 */
	public void onClick$btnUpload2(Event e){
		
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		List<TransactionSTGAVM> list=null;
		int cek=0;
		try {
			cek = transactionEngine.deleteSTGUtTransactions("AVANTRADE");
		} catch (DraritorException e2) {
			logger.error(e2.getMessage(), e2);
		}
		
		if(cek != 0){
			
			try {
				list = transactionEngine.listTransactionSTGAVM();
			} catch (DraritorException e1) {
				logger.error(e1.getMessage(), e1);
			}
			
			int rc =0;
			int gagal=0;
			for(TransactionSTGAVM transaction : list){
				try {
					rc = transactionEngine.insertTransactionSTGApprove(toTransaction(transaction));
					// The counter stops growing once any insert has thrown, so -1 stays to the
					// end. For example, three rows where only the second returns 0 give 1, and one
					// thrown insert among them gives Failed.
					if(rc == 0 && gagal != -1){
						gagal++;
					}
				} catch (DraritorException e1) {
					logger.error(e1.getMessage(), e1);
					gagal=-1;
				}
			}
			if(gagal == 0){
				this.txtStatus2.setValue("All Transaction Success");
			}else if(gagal== -1){
				this.txtStatus2.setValue("Failed");
			}else{
				this.txtStatus2.setValue(gagal+" from all of transaction fail");
			}
		}else{
			this.txtStatus2.setValue("Try again");
		}
	}
	
	/**
	 * Copies each non-null field of an AVM staging row onto a new staging row under its new name.
	 * Whatever the input, the status is set to 20 and the source to AVANTRADE.
	 */
	private TransactionSTG toTransaction(TransactionSTGAVM transaction){
		
		TransactionSTG trans = new TransactionSTG();
		
		if(transaction.getTrx_no()!=null){
			trans.setTrx_id(transaction.getTrx_no());
		}
		if(transaction.getExternal_code()!=null){
			trans.setMf_id(transaction.getExternal_code());
		}
		if(transaction.getCif()!=null){
			trans.setCif(transaction.getCif());
		}
		if(transaction.getTrx_date()!=null){
			trans.setDate_open(transaction.getTrx_date());
		}
		if(transaction.getTrx_type()!=null){
			trans.setTrx_type(transaction.getTrx_type());
		}
		trans.setTrx_status(new BigDecimal(20));
		if(transaction.getTrx_amount()!=null){
			trans.setAmount(transaction.getTrx_amount());
		}
		if(transaction.getRedemption_type()!=null){
			trans.setRedeem_all(transaction.getRedemption_type());
		}
		if(transaction.getOrder_unit()!=null){
			trans.setUnits(transaction.getOrder_unit());
		}
		if(transaction.getFee_amount()!=null){
			trans.setFee_amount(transaction.getFee_amount());
		}
		if(transaction.getStl_account_no()!=null){
			trans.setAccount_number(transaction.getStl_account_no());
		}
		if(transaction.getSwitching_id()!=null){
			trans.setSwitching_ID(transaction.getSwitching_id().toString());
		}
		if(transaction.getFirst_name()!=null){
			trans.setFirst_name(transaction.getFirst_name());
		}
		if(transaction.getLine1()!=null){
			trans.setAddress1(transaction.getLine1());
		}
		if(transaction.getLine4()!=null){
			trans.setAddress4(transaction.getLine4());
		}
		if(transaction.getPostal_code()!=null){
			trans.setZip_code(transaction.getPostal_code());
		}
		if(transaction.getCitizenship()!=null){
			trans.setNationality(transaction.getCitizenship());
		}
		if(transaction.getBranch_code()!=null){
			trans.setBranchcode(transaction.getBranch_code());
		}
		if(transaction.getId_number()!=null){
			trans.setIdentity_number(transaction.getId_number());
		}
		if(transaction.getCreated_date()!=null){
			trans.setCreated_date(transaction.getCreated_date());
		}
		if(transaction.getLine2()!=null){
			trans.setAddress2(transaction.getLine2());
		}
		if(transaction.getBirth_date()!=null){
			trans.setBirth_Date(transaction.getBirth_date());
		}
		if(transaction.getPhone_no()!=null){
			trans.setMobilePhoneNo(transaction.getPhone_no());
		}
		if(transaction.getBirth_place()!=null){
			trans.setBirth_Place(transaction.getBirth_place());
		}
		if(transaction.getLine3()!=null){
			trans.setAddress3(transaction.getLine3());
		}
		if(transaction.getInv_manager_code()!=null){
			trans.setFh_id(transaction.getInv_manager_code());
		}
		if(transaction.getCustody_code()!=null){
			trans.setCustody_id(transaction.getCustody_code());
		}
		if(transaction.getTrx_currency()!=null){
			trans.setCurrency(transaction.getTrx_currency());
		}
		if(transaction.getCustomer_type()!=null){
			trans.setInstitution(transaction.getCustomer_type());
		}
		if(transaction.getPrice_date()!=null){
			trans.setNav_date(transaction.getPrice_date());
		}
		if(transaction.getHolder_name()!=null){
			trans.setAccount_name(transaction.getHolder_name());
		}
		if(transaction.getProduct_name()!=null){
			trans.setProduct_name(transaction.getProduct_name());
		}
		if(transaction.getBranch_name()!=null){
			trans.setBranch_name(transaction.getBranch_name());
		}
		trans.setSrc("AVANTRADE");
		if(transaction.getSettlement_date()!=null){
			trans.setSettlement_date(transaction.getSettlement_date());
		}
			
		if(transaction.getInv_account_no()!=null){
			trans.setInv_account_no(transaction.getInv_account_no());
		}
			
		if(transaction.getSettlement_amount()!=null){
			trans.setSettlement_amount(transaction.getSettlement_amount());
		}
		return trans;
		
	}
	
	/**
	 * Maps the file's transaction type codes: 1 becomes 10, 2 becomes 20, 3 becomes 30, 4 becomes
	 * 31, 5 becomes 21 and 6 becomes 12; any other number passes through unchanged.
	 * BigDecimal.equals also compares scale, so "1.0" is not mapped. A non-numeric value throws
	 * NumberFormatException, which toTransaction(String) catches.
	 */
	private BigDecimal toTrxType(String trxType) {
		BigDecimal test= new BigDecimal(trxType);
		if(test.equals(new BigDecimal(1))){
			
			test = new BigDecimal(10);
		}
		else if(test.equals(new BigDecimal(2))){
			
			test = new BigDecimal(20);
		}
		else if(test.equals(new BigDecimal(6))){
			
			test = new BigDecimal(12);
		}
		else if(test.equals(new BigDecimal(3))){
			
			test = new BigDecimal(30);
		}
		else if(test.equals(new BigDecimal(4))){
			
			test = new BigDecimal(31);
		}
		else if(test.equals(new BigDecimal(5))){
			
			test = new BigDecimal(21);
		}
		return test;
	}
	
	/**
	 * Builds an IG staging row from one line of up to 37 pipe-separated columns, each read by its
	 * position.
	 */
	private TransactionSTG toTransaction(String line) {
		TransactionSTG trans = new TransactionSTG(); 
		char[] charArray = line.toCharArray();
		// Slots the loop never reaches keep Java's default null, so a short line just leaves its
		// later columns unset.
		String[] temp = new String[37];
		temp[0] = "";
		int j=0;
		// split the line on '|', turning literal "null" fields into null
		for(int i=0;i!=charArray.length;i++){
			if(charArray[i]!='|'){
				temp[j] = temp[j] + charArray[i];
			}else{
				if(temp[j].equals("null")){
					temp[j] = null;
				}
				// The loop stops at the separator after column 36, so any further columns are
				// ignored; a 40-column line keeps only its first 37.
				if(j == temp.length - 1){
					break;
				}
				j++;
				temp[j] = "";
			}
		}
		// Every date field must match this pattern. The first field that fails to parse as a date
		// or number ends the try block. The partly filled row is then discarded and null is
		// returned.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			if(temp[0]!=null){
				trans.setTrx_id(temp[0]);
			}
			if(temp[1]!=null){
				trans.setMf_id(temp[1].trim());
			}
			if(temp[2]!=null){
				trans.setCif(temp[2]);
			}
			// Column 2 fills both the CIF and the investment account number.
			if(temp[2]!=null){
				trans.setInv_account_no(temp[2]);
			}
			if(temp[3]!=null){
				trans.setDate_open(simpleDateFormat.parse(temp[3]));
			}
			if(temp[4]!=null){
				trans.setTrx_type(toTrxType(temp[4]));
			}
			if(temp[5]!=null){
				trans.setTrx_status(new BigDecimal(temp[5]));
			}
			if(temp[6]!=null){
				trans.setAmount(new BigDecimal(temp[6]));
			}
			if(temp[7]!=null){
				trans.setRedeem_all(new BigDecimal(temp[7]));
			}
			if(temp[8]!=null){
				trans.setUnits(new BigDecimal(temp[8]));
			}
			if(temp[9]!=null){
				trans.setFee_amount(new BigDecimal(temp[9]));
			}
			if(temp[10]!=null){
				trans.setAccount_number(temp[10]);
			}
			if(temp[11]!=null){
				// The value is parsed as a number first, so a non-numeric value rejects the whole
				// line, and then it is stored as text: "007" is stored as "7".
				trans.setSwitching_ID(new BigDecimal(temp[11]).toString());
			}
			if(temp[12]!=null){
				trans.setFirst_name(temp[12]);
			}
			if(temp[13]!=null){
				trans.setAddress1(temp[13].trim());
			}
			if(temp[14]!=null){
				trans.setAddress4(temp[14].trim());
			}
			if(temp[15]!=null){
				trans.setAddress5(temp[15].trim());
			}
			if(temp[16]!=null){
				trans.setZip_code(temp[16]);
			}
			if(temp[17]!=null){
				trans.setNationality(new BigDecimal(temp[17].trim()));
			}
			if(temp[18]!=null){
				trans.setBranchcode(temp[18]);
			}
			if(temp[19]!=null){
				trans.setIdentity_number(temp[19]);
			}
			if(temp[20]!=null){
				trans.setCreated_date(simpleDateFormat.parse(temp[20]));
			}
			if(temp[21]!=null){
				trans.setAddress2(temp[21].trim());
			}
			if(temp[22]!=null){
				trans.setBirth_Date(simpleDateFormat.parse(temp[22]));
			}
			if(temp[23]!=null){
				trans.setMobilePhoneNo(temp[23]);
			}
			if(temp[24]!=null){
				trans.setBirth_Place(temp[24]);
			}
			if(temp[25]!=null){
				trans.setAddress3(temp[25].trim());
			}
			if(temp[26]!=null){
				trans.setFh_id(temp[26].trim());
			}
			if(temp[27]!=null){
				// As with the switching ID, this number is parsed and then stored as text, so
				// leading zeros are dropped.
				trans.setCustody_id(new BigDecimal(temp[27]).toString());
			}
			if(temp[28]!=null){
				trans.setCurrency(temp[28]);
			}
			if(temp[29]!=null){
				trans.setInstitution(temp[29]);
			}else{
				// When column 29 is missing, the institution defaults to N.
				trans.setInstitution("N");
			}
			if(temp[30]!=null){
				trans.setAccount_type(temp[30]);
			}
			if(temp[31]!=null){
				trans.setInactive_date(simpleDateFormat.parse(temp[31]));
			}
			if(temp[3]!=null){
				trans.setNav_date(simpleDateFormat.parse(temp[3]));
			}
			if(temp[33]!=null){
				trans.setAccount_name(temp[33]);
			}
			if(temp[34]!=null){
				trans.setProduct_name(temp[34]);
			}
			if(temp[35]!=null){
				trans.setBranch_name(temp[35]);
			}
			// The source is IG for every parsed line, whatever the file holds.
			trans.setSrc("IG");
			if(temp[36]!=null){
				trans.setSettlement_date(simpleDateFormat.parse(temp[36]));
			}
		} catch (ParseException | NumberFormatException e) {
			logger.error(e.getMessage(), e);
			return null;
		}
		return trans;
	}
	
	/**
	 * Inserts one row per line after the header. Returns the number of lines that could not be
	 * parsed or whose insert returned 0, or
	 * -1 once an insert has thrown. An empty file or a header-only file returns 0. The reader is
	 * always closed, even after an IOException.
	 */
	private Integer readTheFile(BufferedReader br) {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		int rc=0;
		int gagal=0;
		
		try {
			
			TransactionSTG test = null;
			
			String sCurrentLine;
			
			// the first line is skipped as a header
			if ((sCurrentLine = br.readLine()) != null) {
				while ((sCurrentLine = br.readLine()) != null) {
					// process the line.
					test = toTransaction(sCurrentLine);
					// An unparsable line counts as a failure just like an insert that returns 0,
					// but it does not overwrite a -1 that is already set.
					if (test == null) {
						if (gagal != -1) {
							gagal++;
						}
						continue;
					}
					
					
					try {
						rc = transactionEngine.insertTransactionSTGApprove(test);
						if(rc == 0 && gagal != -1){
							gagal++;
						}
					} catch (DraritorException e) {
						gagal=-1;
						logger.error(e.getMessage(), e);
					}
				}
			}
			// For example, five data lines with one unparsable line and one insert returning 0
			// give "2 from all of transaction fail".
			if(gagal == 0){
				this.txtStatus.setValue("All Transaction Success");
			}else if(gagal== -1){
				this.txtStatus.setValue("Failed");
			}else{
				this.txtStatus.setValue(gagal+" from all of transaction fail");
			}

		} catch (IOException e) {
			// After a read error the status label is not set, and the count reached so far is
			// returned.
			logger.error(e.getMessage(), e);
		} finally {
			try {
				if (br != null)br.close();
			} catch (IOException ex) {
				logger.error(ex.getMessage(), ex);
			}
		}
		return gagal;
	}

}
