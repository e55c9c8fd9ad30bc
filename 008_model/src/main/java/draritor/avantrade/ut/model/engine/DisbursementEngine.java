package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.dao.DisbursementDAO;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.Disbursement;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <b>Description :</b> Class ini merefleksikan proses yang ada di ut.disbursement
 * <p>
 * Class ini bertanggung jawab untuk menghandle proses bisnis di ut.disbursement. Beberapa proses yang
 * dihandle adalah :
 * <ul>
 * <li>Create Disbursement (Insert ke database) </li>
 * <li>Update Disbursement (Update ke database) </li>
 * <li>View data </li>
 * <li>Authorize Disbursement </li>
 * </ul>
 * </p>
 */
public class DisbursementEngine extends CommonEngine {
	/**
	 * Data Access Object untuk Disbursement pada UT.
	 */
	private DisbursementDAO dao;
	/**
	 * Most methods reassign dao from the application context on every call rather than relying on
	 * earlier state. checkPendingDisbursement is the one exception.
	 */
	private static final Logger logger = LogManager.getLogger(DisbursementEngine.class);

	/**
	 * <b> Description :</b> Method utama untuk melakukan proses approval Disbursement. Method ini
	 * mengatur proses yang dijalankan sesuai dengan jenis transaksi saat melakukan approve di
	 * Authorization Page.
	 * 
	 * Chronology:
	 * 1.melakukan pengecekan transaction type
	 * 2.Insert data ke dalam database jika transaksi berupa create data
	 * 3.Update data ke dalam database jika transaksi berupa update data
	 * 4.Menghapus data dari pending table
	 * 
	 * @param avmData data transaksi dari avm
	 * @return hasil proses setelah melakukan approve data.
	 */
	public ReturnCode authorizeDisbursement(AVMApplicationData avmData) throws DraritorException {
		// The method returns null when the gateway code is AVM_TRANSACTION_COMPLETED but is not
		// reported as an error and does not match. Otherwise it returns the gateway's own code.
		ReturnCode returnCode = null;

		// Membuat header untuk Avantrade Gateway sebelum meng-approve data
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.DISBURSEMENT.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
				Disbursement applicationData = (Disbursement) Serialization.deserializedObject(avmData.getSerializedData());
				// The active record is loaded for every transaction type, but it is only used as
				// the previous object for updates.
				Disbursement oldDisbursement=loadDisbursementDetail(applicationData.getDisbursementId());
				if (TransactionType.fromInt(avmData.getTrxType())==TransactionType.CREATE_DISBURSEMENT){
					userHeader.setPreviousObject(null);
					userHeader.setCurrentObject(applicationData);
				}else if(TransactionType.fromInt(avmData.getTrxType())==TransactionType.UPDATE_DISBURSEMENT){
					userHeader.setPreviousObject(oldDisbursement);
					userHeader.setCurrentObject(applicationData);
				}else{
					userHeader.setPreviousObject(applicationData);
					userHeader.setCurrentObject(null);
				}

				// Approval, rejection, cancellation and resubmission go through the "avmGateway"
				// bean. Only the first submission uses "avantradeGateway".
				AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
				// Execute approval method di gateway
				returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()),
						AVMActionType.APPROVE_TRX, userHeader, applicationData);

				// Jika returnCode sukses maka daftar data di pending table
				// akan dihapus
				if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
					// Mengubah last approver, date :
					setLastApprovedBy(applicationData);
					// The version date is stamped before the insert or update, so the stored row
					// carries the new version. checkDataVersion later compares against that stored
					// value.
					setLastApprovedDate(applicationData);
					setLastVersionDate(applicationData);

					// mapping berdasarkan TrxType
					// jika create maka lakukan insert transaction
				if (TransactionType.fromInt(avmData.getTrxType())==TransactionType.CREATE_DISBURSEMENT){
					returnCode = insertDisbursementTransaction(applicationData);
				} // jika update maka lakukan update transaction
				else if (TransactionType.fromInt(avmData.getTrxType())==TransactionType.UPDATE_DISBURSEMENT){
					returnCode = updateDisbursementTransaction(applicationData);
				}
				// The pending record is removed whatever the write returned. A failed insert or
				// update (both give DATA_FAILED_INSERT) is returned instead of the unlock status.
				ReturnCode unlockCode = unlockPendingDisbursement(applicationData);
				if (!returnCode.equals(ReturnCode.DATA_FAILED_INSERT))
					returnCode = unlockCode;
				}
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}


	/**
	 * <b> Description :</b> Method untuk memeriksa apakah data disbursement mengalami perubahan atau
	 * tidak dengan cara membandingkan tanggal versi data antara
	 * objek disbursement dengan di database.
	 * 
	 * Chronology:
	 * 1.Mengambil tanggal versi data dari Disbursement object
	 * 2.Mengambil tanggal versi data dari Database
	 * 
	 * @param disbursement object data disbursement
	 * @return hasil proses dari pemeriksaan data.
	 */
	public ReturnCode checkDataVersion(Disbursement disbursement) throws DraritorException {
		ReturnCode code = null;
		try {
			logger.info("check data version");
			dao = (DisbursementDAO) ContextHelper.getApplicationContext().getBean("DisbursementDAO");

			// Despite its name, this value is the version date carried by the submitted object.
			// currentVersionDate below is the one read from the database.
			Date dbVersionDate = disbursement.getLastVersionDate();
			logger.info("DisbursementID version date=" + disbursement.getDisbursementId());

			// mendapatkan versi tanggal dari database
			Date currentVersionDate = dao.getDisbursementVersionDate(disbursement.getDisbursementId());
			logger.info("db : " + dbVersionDate);
			logger.info("current : " + currentVersionDate);

			// mengecek apakah terdapat nilai null
			// mengecek keselurahan tanggal dengan di database
			if (dbVersionDate != null && currentVersionDate != null) {
				// Date.compareTo compares to the millisecond, so the object must carry exactly the
				// version date last written by setLastVersionDate.
				code = (dbVersionDate.compareTo(currentVersionDate) == 0) ? ReturnCode.VALID_DATA_VERSION
						: ReturnCode.INVALID_DATA_VERSION;
			} else {
				code = ReturnCode.INVALID_DATA_VERSION;
			}
			return code;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}


	/**
	 * <b> Description :</b> Method untuk memeriksa duplikat data disbursement pada data pending. Method ini
	 * dimanfaatkan untuk mengecek key product id dan tanggal disbursement pada
	 * data yang masih dalam pending table.
	 * 
	 * Chronology:
	 * 1.Membentuk key dari product id dan tanggal disbursement
	 * 2.Menjumlahkan banyaknya record yang sedang dalam pending
	 * 
	 * @param disbursement object data disbursement
	 * @return hasil process dari pengecekan
	 */
	public ReturnCode checkDuplicatePendingDisbursement(Disbursement disbursement) throws DraritorException {
		ReturnCode returnCode = null;

		try {
			logger.info("check duplicate pending record");
			dao = (DisbursementDAO) ContextHelper.getApplicationContext().getBean("DisbursementDAO");

			// Membentuk key berdasarkan ProductId dan tanggal disbursement
			SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			// The key is the product id text followed by the formatted disbursement date. It must
			// be built with the same pattern as the unique code in lockPendingInsertDisbursement,
			// or pending creates for the same product and date would not be found. Only pending
			// records of type CREATE_DISBURSEMENT are counted.
			long result = dao.countDuplicatePendingRecord(
					disbursement.getProductId().toString() + sdf.format(disbursement.getDisbursementDate()),
					TransactionType.CREATE_DISBURSEMENT);
			returnCode = (result > 0) ? ReturnCode.CODE_ALREADY_USED_IN_PENDING : ReturnCode.CODE_AVAILABLE;

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}


	/**
	 * <b> Description :</b> Method untuk memeriksa duplikat data disbursement pada data yang approve.
	 * Method ini dimanfaatkan untuk mengecek disbursement duplikat dengan product id
	 * dan tanggal disbursement pada data yang sudah diapprove atau aktif.
	 * 
	 * Chronology:
	 * 1.Menghitung Disbursement aktif dengan product id dan tanggal disbursement yang sama
	 * 
	 * @param disbursement object data disbursement
	 * @return hasil dari pengecekan
	 */
	public ReturnCode checkDuplicateDisbursement(Disbursement disbursement) throws DraritorException {
		ReturnCode returnCode = null;

		try {
			logger.info("check duplicate record");
			dao = (DisbursementDAO) ContextHelper.getApplicationContext().getBean("DisbursementDAO");

			// Mencari data dengan product ID dan tanggal disbursement yang sama di
			// active table
			long result = dao.countDisbursementByCode(disbursement.getProductId(), disbursement.getDisbursementDate());

			returnCode = (result > 0) ? ReturnCode.DATA_ALREADY_EXISTS : ReturnCode.DATA_NOT_EXISTS;

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}


	/**
	 * <b> Description :</b> Method untuk memeriksa daftar data dalam pending table.
	 * 
	 * Chronology:
	 * 1.Menghitung data yang sedang dalam pending berdasarkan disbursement id
	 * 
	 * @param disbursement object disbursement
	 * @return hasil dari pengecekan
	 */
	public ReturnCode checkPendingDisbursement(Disbursement disbursement) throws DraritorException {
		ReturnCode pendingRecord = ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL;

		try {
			// dao memakai instance yang diisi oleh pemanggilan sebelumnya
			// Apakah ada data di pending table?
			if (dao.countPendingRecord(disbursement.getDisbursementId().toString()) == 0) {
				pendingRecord = ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL;
			} else {
				logger.debug("there is pending record");
			}
			return pendingRecord;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}


	/**
	 * <b> Description :</b> Method ini digunakan untuk melakukan insert data disbursement ke database
	 * 
	 * Chronology:
	 * 1.Menyimpan Disbursement ke database
	 * 2.Mendapatkan status data akibat dari proses add data
	 * 
	 * @param Disbursement object data disbursement
	 * @return hasil proses dari insert data
	 */
	public ReturnCode insertDisbursementTransaction(Disbursement Disbursement) throws DraritorException {
		ReturnCode returnCode = null;

		try {
			logger.info("insert Disbursement : " + Disbursement);

			dao = (DisbursementDAO) ContextHelper.getApplicationContext().getBean("DisbursementDAO");
			// mendapatkan status data setelah melakukan insert data
			int result = dao.addDisbursement(Disbursement);
			// result is the affected row count from the dao. Any positive count counts as success.
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_INSERT 
					: ReturnCode.DATA_FAILED_INSERT;

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}


	/**
	 * <b> Description :</b> Method untuk melakukan update data disbursement ke dalam database
	 * 
	 * Chronology:
	 * 1.Mengupdate data disbursement di database
	 * 2.Mendapatkan status data akibat dari proses update data
	 * 
	 * @param Disbursement object data disbursement
	 * @return hasil proses dari update data
	 */
	public ReturnCode updateDisbursementTransaction(Disbursement Disbursement) throws DraritorException {
		ReturnCode returnCode = null;

		try {
			logger.info("insert Disbursement : " + Disbursement);
			dao = (DisbursementDAO) ContextHelper.getApplicationContext().getBean("DisbursementDAO");
			int result = dao.updateDisbursement(Disbursement);
			// Update reports its outcome with the insert codes. Callers check
			// DATA_SUCCESSFULLY_INSERT after both insert and update.
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_INSERT 
					: ReturnCode.DATA_FAILED_INSERT;
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}


	/**
	 * <b> Description :</b> Method ini digunakan untuk melakukan pencarian data disbursement di database
	 * berdasarkan disbursementId
	 * 
	 * Chronology:
	 * 1.Mengambil Disbursement object dengan disbursementId sebagai key
	 * 
	 * @param disbursementId id dari disbursement
	 * @return data disbursement
	 */
	public Disbursement loadDisbursementDetail(UUID disbursementId) throws DraritorException {
		Disbursement disbursement = null;
		try {
			dao = (DisbursementDAO) ContextHelper.getApplicationContext().getBean("DisbursementDAO");
			// The dao result is returned unchanged. authorizeDisbursement relies on this when it
			// loads the previous object.
			disbursement = dao.getDisbursement(disbursementId);
			return disbursement;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}


	/**
	 * <b> Description :</b> Method ini digunakan untuk melakukan locking ke pending data untuk insert
	 * data.
	 * 
	 * Chronology:
	 * 1.Membentuk key unik dari product id dan tanggal disbursement
	 * 2.Mendapatkan status data dari proses insert data ke pending table
	 * 
	 * @param disbursement object data disbursement
	 * @return status proses dari insert data
	 */
	public ReturnCode lockPendingInsertDisbursement(Disbursement disbursement) throws DraritorException {
		ReturnCode returnCode = null;

		try {
			logger.info("lock pending Disbursement");

			dao = (DisbursementDAO) ContextHelper.getApplicationContext().getBean("DisbursementDAO");

			// buat keyUnik berdasarkan ProductId dan tanggal disbursement
			SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			ReservedCode reservedCode = new ReservedCode();

			reservedCode.setTrxType(TransactionType.CREATE_DISBURSEMENT.getCode());
			// This trxId is a fresh random id for the pending record. It is not the AVM
			// transaction id.
			reservedCode.setTrxId(UUID.randomUUID());
			// dataId holds the disbursement id, and unlockPendingDisbursement deletes by that id.
			// Changing what goes here changes which lock an unlock removes.
			reservedCode.setDataId(disbursement.getDisbursementId().toString());
			// The unique code ties the lock to product and date, not to the disbursement id. Two
			// creates with different ids but the same product and date therefore produce the same
			// code, which is what checkDuplicatePendingDisbursement counts.
			reservedCode.setUniqueCode(disbursement.getProductId().toString() 
					+ sdf.format(disbursement.getDisbursementDate()));
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());

			// mendapatkan status data dari proses insert ke pending table
			int result = dao.addPendingRecord(reservedCode);
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT 
					: ReturnCode.DATA_FAILED_LOCK;

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}


	/**
	 * <b> Description :</b> Method ini digunakan untuk melakukan locking ke pending data untuk update
	 * data.
	 * 
	 * Chronology:
	 * 1.Membentuk key unik dari disbursement id
	 * 2.Mendapatkan status data dari proses insert data ke pending table
	 * 
	 * @param disbursement object data disbursement
	 * @return status proses dari insert data ke pending table
	 */
	public ReturnCode lockPendingUpdateDisbursement(Disbursement disbursement) throws DraritorException {
		ReturnCode returnCode = null;

		try {
			logger.info("lock pending Disbursement");
			dao = (DisbursementDAO) ContextHelper.getApplicationContext().getBean("DisbursementDAO");

			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.UPDATE_DISBURSEMENT.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(disbursement.getDisbursementId().toString());

			// key untuk mencari data update adalah disbursementid
			reservedCode.setUniqueCode(disbursement.getDisbursementId().toString());

			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());

			// insert data ke pending table
			int result = dao.addPendingRecord(reservedCode);
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE 
					: ReturnCode.DATA_FAILED_LOCK;

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}


	/**
	 * <b> Description :</b> Method ini digunakan untuk melakukan unlocking data dari pending table
	 * 
	 * Chronology:
	 * 1.Menghapus data dari pending table berdasarkan disbursement id
	 * 2.Mendapatkan status dari penghapusan data
	 * 
	 * @param disbursement object data disbursement
	 * @return status proses penghapusan data
	 */
	public ReturnCode unlockPendingDisbursement(Disbursement disbursement) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("unlock pending Disbursement");
			dao = (DisbursementDAO) ContextHelper.getApplicationContext().getBean("DisbursementDAO");

			// Zero deleted rows yields DATA_FAILED_UNLOCK rather than an exception. A disbursement
			// that was never locked is therefore reported, not thrown.
			int result = dao.deletePendingRecordById(disbursement.getDisbursementId().toString());
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_UNLOCK 
					: ReturnCode.DATA_FAILED_UNLOCK;

			return returnCode;
		} catch (DraritorException ex) {
			// Unlike the other methods, a DraritorException is logged here before it is rethrown.
			logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}


	/**
	 * <b> Description :</b> Method ini digunakan untuk melakukan penolakan terhadap disbursement
	 * 
	 * Chronology:
	 * 1.Membuat message header
	 * 2.Menjalankan reject transaction di avm gateway
	 * 
	 * @param avmData data transaksi dari avm
	 * @param rejectionNote note yang dituliskan oleh approver terhadap penolakan
	 * @param disbursement object data disbursement
	 * @return status hasil proses
	 */
	public ReturnCode rejectDisbursement(AVMApplicationData avmData, String rejectionNote, Disbursement disbursement) throws DraritorException {
		ReturnCode returnCode = null;

		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.DISBURSEMENT.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			// This method only forwards the rejection to the gateway. It does not remove the
			// pending record.
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.REJECT_TRX, userHeader, disbursement);

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}


	/**
	 * <b> Description :</b> Method ini digunakan untuk melakukan pencarian data disbursement 
	 * berdasarkan product id dan tanggal
	 * 
	 * Chronology :
	 * 1.Mengambil data disbursement dengan product id dan tanggal sebagai key pencari
	 * 
	 * @param productId id dari produk
	 * @param navDate tanggal NAV
	 * @return object disbursement yang dicari
	 */
	public Disbursement searchDisbursement(UUID productId, Date navDate) throws DraritorException {
		Disbursement Disbursement = null;
		try {
			dao = (DisbursementDAO) ContextHelper.getApplicationContext().getBean("DisbursementDAO");
			// mencari Disbursement berdasarkan product id dan tanggal
			Disbursement = dao.getDisbursementByDate(productId, navDate);
			return Disbursement;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}


	/**
	 * <b> Description :</b> Method untuk melakukan proses submit disbursement. Method ini 
	 * mengatur proses yang dijalankan sesuai dengan jenis transaksi.
	 * 
	 *  Chronology:
	 * 1.Melakukan pengaturan terhadap userHeader dengan meletakkan session id,
	 *  node id, submitter, dan submitter id
	 * 2.Menset previous object sebagai disbursement sebelumnya dan current object
	 *  sebagai disbursement baru
	 * 3.Mengupdate last updated by dan last updated date yang merupakan;
	 * 	 -submitter terakhir
	 *   -tanggal di waktu submitter 
	 *   dengan memanfaatkan data SecurityContextHelper
	 * 4.Memeriksa memakai transaction yang mana
	 * 	 -mengecek duplikat disbursement
	 *   -mengecek data version
	 * 5.Menginisialisasi avantrade gateway
	 * 6.Memeriksa hasil dari submit data
	 *    
	 * 7.Jika hasil berupa data no workflow :
	 *   -mengatur versi tanggal dengan menggunakan tanggal saat ini
	 *   -melakukan prosess insert jika jenis transaksi berupa create data
	 *   -melakukan proses update jika jenis transaksi berupa update data
	 * 8.Jika tidak dan hasil bukan error, melakukan locking pending data untuk :
	 *   	-data create
	 *   	-data update
	 * 9.Mengembalikan hasil dari status submit
	 * 
	 *  
	 * @param trxType Transaction yang dijalankan user
	 * @param disbursement object data disbursement
	 * @param newDisbursement object data disbursement baru yang merupakan hasil dari perubahan
	 * @param prevDisbursement object data disbursement sebelumnya
	 * @return status proses
	 */
	public ReturnCode submitDisbursement(TransactionType trxType, Disbursement disbursement, Disbursement newDisbursement, Disbursement prevDisbursement)
			throws DraritorException {
		// membuat header data untuk ke gateway
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		// The approver name is filled with the submitter's own username. setLastApprovedBy and
		// setLastApprovedDate below are likewise applied at submit time.
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.DISBURSEMENT.getCode());
		userHeader.setPreviousObject(prevDisbursement);
		userHeader.setCurrentObject(newDisbursement);

		// Mengubah last updater, last updated date
		setLastUpdatedBy(disbursement);
		setLastUpdatedDate(disbursement);
		setLastApprovedBy(disbursement);
		setLastApprovedDate(disbursement);

		// Validation runs before the try block. Any failure is returned as its own code, and the
		// gateway is never called.
		if (trxType.equals(TransactionType.CREATE_DISBURSEMENT)) {
			setCreatedBy(disbursement);
			setCreatedDate(disbursement);

			// For creates, the active table is checked before the pending table, so a disbursement
			// already approved reports DATA_ALREADY_EXISTS even when a pending create also exists.
			ReturnCode duplicateRecord = checkDuplicateDisbursement(disbursement);
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
				return duplicateRecord;
			}

			ReturnCode pendingRecord = checkDuplicatePendingDisbursement(disbursement);
			if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
				return pendingRecord;
			}
		} else if (trxType.equals(TransactionType.UPDATE_DISBURSEMENT)) {
			// untuk update transaction maka dicek dulu status data apakah
			// valid atau tidak
			ReturnCode dataVersion = checkDataVersion(disbursement);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				return dataVersion;
			}

			ReturnCode pendingRecord = checkPendingDisbursement(disbursement);

			if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
				return pendingRecord;
			}
		}

		try {
			// Binding gateway
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext()
					.getBean("avantradeGateway");

			// return gateway ketika melakukan proses submission
			ReturnCode result = gateWay.submitData(trxType, disbursement, userHeader);

			// mendapatkan status proses dari gateway
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				// The version date is set only on this direct-write path. On the workflow path it
				// is set later, in authorizeDisbursement, when the transaction completes.
				setLastVersionDate(disbursement);
				// mapping berdasarkan TrxType
				// jika create maka lakukan insert transaction
				if (trxType.equals(TransactionType.CREATE_DISBURSEMENT)) {
					result = insertDisbursementTransaction(disbursement);
				} // jika update maka lakukan update transaction
				else if (trxType.equals(TransactionType.UPDATE_DISBURSEMENT)) {
					result = updateDisbursementTransaction(disbursement);
				}
			}
			// jika tidak error maka data di-lock di pending table
			else if (!result.isError()) {
				if (trxType.equals(TransactionType.CREATE_DISBURSEMENT)) {
					result = lockPendingInsertDisbursement(disbursement);
				} else if (trxType.equals(TransactionType.UPDATE_DISBURSEMENT)) {
					result = lockPendingUpdateDisbursement(disbursement);
				}
			}

			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}


	/**
	 * <b> Description :</b> Method ini digunakan untuk membatalkan data di authorization page
	 * 
	 *  Chronology:
	 * 1.Melakukan pembuatan message header
	 * 2.Memanfaatkan messageheader
	 * 3.Melakukan cancel data di avm gateway
	 * 4.Melakukan pemeriksaan terhadap hasil dari cancel data
	 * 5.Melakukan proses unlock disbursement
	 * 6.Mengembalikan hasil status dari cancellation
	 *
	 * @param avmData data transaksi dari avm
	 * @return status proses
	 */
	public ReturnCode cancelDisbursement(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;

		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		// Cancellation is sent with empty remarks, unlike rejection, which passes the approver's
		// note.
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.DISBURSEMENT.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());

			// melakukan cancel terhadap disbursement di gateway
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX,
					messageHeader, serializedData);

			// melakukan pemeriksaan terhadap status hasil proses cancellation
			// dan melakukan unlock terhadap data disbursement
			if (!returnCode.isError()) {
				// The deserialized data must be a Disbursement. Any other type fails the cast, and
				// the catch below wraps that failure as ERROR_MANAGER.
				unlockPendingDisbursement((Disbursement) serializedData);
			}

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}


	/**
	 * <b> Description :</b> Method untuk melakukan submit ulang data disbursement. Method ini
	 * membandingkan id disbursement sebelumnya dengan disbursement yang baru.
	 * Jika berbeda pada transaksi create maka lock pending data akan diganti.
	 * 
	 * Chronology:
	 * 1.Memeriksa data sebelumnya dengan disbursement yang baru.
	 * Jika id berbeda pada transaksi create maka dilakukan pengecekan duplikat.
	 * 2.Memanggil resubmit transaction di avm gateway
	 * 3.Melakukan unlock data lama dan locking pending data disbursement baru jika id berbeda
	 * 4.Mengembalikan hasil status dari resubmit data
	 * 
	 * @param avmData data transaksi disbursement di avm
	 * @param newDisbursement object data disbursement yang baru
	 * @return status proses dari resubmit data.
	 */
	public ReturnCode resubmitDisbursement(AVMApplicationData avmData, Disbursement newDisbursement) throws DraritorException {
		// membuat data disbursement dari data avm
		Disbursement currentDisbursement = (Disbursement) Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;

		// membuat header untuk digunakan dalam gateway
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.DISBURSEMENT.getCode());
		
		// menyisipkan data sebelumnya dan data baru ke header
		userHeader.setPreviousObject(currentDisbursement);
		userHeader.setCurrentObject(newDisbursement);

		// set last updater dan update date
		setLastUpdatedBy(newDisbursement);
		setLastUpdatedDate(newDisbursement);
		setLastApprovedBy(newDisbursement);
		setLastApprovedDate(newDisbursement);

		// periksa apakah id disbursement berubah pada transaksi create
		if (!currentDisbursement.getDisbursementId().equals(newDisbursement.getDisbursementId())
				&& avmData.getTrxType() == TransactionType.CREATE_DISBURSEMENT.getCode()) {
			setCreatedBy(newDisbursement);
			setCreatedDate(newDisbursement);

			// periksa apakah data sudah ada di table (duplikat data disbursement)
			ReturnCode duplicateRecord = checkDuplicateDisbursement(newDisbursement);
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
				return duplicateRecord;
			}

			// periksa apakah terdapat pending record dengan product id
			// dan tanggal disbursement yang sama
			ReturnCode pendingRecord = checkDuplicatePendingDisbursement(newDisbursement);
			if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
				return pendingRecord;
			}
		}

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			// mendapatkan status hasil dari resubmit transaction avm gateway
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.RESUBMIT_TRX, userHeader, newDisbursement);

			// melakukan pemeriksaan status pengembalian dari resubmit disbursement
			if (!returnCode.isError()
					&& !currentDisbursement.getDisbursementId().equals(newDisbursement.getDisbursementId())
					&& avmData.getTrxType() == TransactionType.CREATE_DISBURSEMENT.getCode()) {
				// hapus lock lama dan tambahkan lock untuk disbursement yang baru
				unlockPendingDisbursement(currentDisbursement);
				lockPendingInsertDisbursement(newDisbursement);
			}

			// mengembalikan status resubmit data disbursement
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	

	/**
	 * <b> Description :</b> Method ini digunakan untuk melakukan pencarian data cut off
	 * berdasarkan product id dan tipe cut off
	 * 
	 * Chronology:
	 * 1.Mengambil data cut off dari dao
	 * 2.Mengembalikan data cut off hasil pencarian
	 * 
	 * @param productId id dari produk
	 * @param cutOffType tipe cut off
	 * @return data cut off yang sesuai
	 */
	public CutOff getCutOff(UUID productId, Short cutOffType) throws DraritorException {
		CutOff result = null;

		try {
			dao = (DisbursementDAO) ContextHelper.getApplicationContext().getBean("DisbursementDAO");
			// The lookup is by product id and cut-off type, and the dao result is returned
			// unchanged.
			result = dao.getCutOff(productId, cutOffType);

			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
}
