/*
 * Finds the products that are due for notices around disbursement, offering period, settlement,
 * redemption cut-off and maturity, as of a given date. Each method fetches the UTNotificationDAO
 * bean from ContextHelper's application context, passes currentDate through DateUtil.getDateOnly,
 * runs one DAO query and returns its list untouched. The methods come in pairs: the plain variant
 * passes a before and an after count, and the email variant passes only the before count to a
 * separate email query. The class keeps no state apart from a static logger, so the methods need
 * no call order, but the application context must hold a UTNotificationDAO bean before any call.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.dao.UTNotificationDAO;
import draritor.avantrade.ut.model.domain.Product;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UTNotificationEngine {
	
	/**
	 * One static logger serves every instance and method, and it is the class's only field, so an
	 * instance can be shared or created per call.
	 */
	private static final Logger log = LogManager.getLogger(UTNotificationEngine.class);
	
	
	/**
	 * beforeDisburse and afterDisburse go to the DAO in that order. The list is returned as the
	 * DAO builds it, with no null or empty check here.
	 */
	public List<Product> selectProductDisbursementForNotification(Date currentDate,int beforeDisburse, int afterDisburse) throws DraritorException {
		List<Product> products = null;
		try {			
			// The bean is looked up on every call instead of being held in a field. A failed
			// lookup, or a ClassCastException when the bean is of another type, falls into the
			// Exception catch and reaches the caller as ERROR_MANAGER.
			UTNotificationDAO dao= (UTNotificationDAO) ContextHelper.getApplicationContext().getBean("UTNotificationDAO");
			// Every method in this class applies DateUtil.getDateOnly to currentDate before
			// querying, so all the notification queries receive the date in the same form.
			products = dao.selectProductDisbursmentForNotification(DateUtil.getDateOnly(currentDate), beforeDisburse, afterDisburse);
			return products;
		} catch (DraritorException ex) {
			// Rethrown as is so a DraritorException raised below keeps its own return code. This
			// catch has to stay ahead of the Exception catch, or the error would be wrapped again
			// under ERROR_MANAGER.
			throw ex;
		} catch (Exception ex) {
			// Logged here because the wrapper carries only the code and the cause. Callers see
			// ReturnCode.ERROR_MANAGER for every failure that is not a DraritorException.
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}
	
	
	/**
	 * Email variant of the disbursement query: only beforeDisburse is forwarded, and the DAO's
	 * email query gets no after value.
	 */
	public List<Product> selectProductDisbursementForEmailNotification(Date currentDate,int beforeDisburse) throws DraritorException {
		List<Product> products = null;
		try {			
			UTNotificationDAO dao= (UTNotificationDAO) ContextHelper.getApplicationContext().getBean("UTNotificationDAO");
			products = dao.selectProductDisbursmentForEmailNotification(DateUtil.getDateOnly(currentDate), beforeDisburse);
			return products;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}	
	
	/**
	 * beforeOfferingStart and afterOfferingEnd are forwarded unchanged to
	 * selectProductOfferingPeriodForNotification.
	 */
	public List<Product> selectProductOfferingForNotification(Date currentDate,int beforeOfferingStart, int afterOfferingEnd) throws DraritorException {		
		List<Product> products = null;
		try {
			
			UTNotificationDAO dao= (UTNotificationDAO) ContextHelper.getApplicationContext().getBean("UTNotificationDAO");
			products = dao.selectProductOfferingPeriodForNotification(DateUtil.getDateOnly(currentDate), beforeOfferingStart, afterOfferingEnd);			
			return products;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}	
	
	/**
	 * Email variant of the offering-period query, forwarding only beforeOfferingStart.
	 */
	public List<Product> selectProductOfferingForEmailNotification(Date currentDate,int beforeOfferingStart) throws DraritorException {		
		List<Product> products = null;
		try {
			
			UTNotificationDAO dao= (UTNotificationDAO) ContextHelper.getApplicationContext().getBean("UTNotificationDAO");
			products = dao.selectProductOfferingPeriodForEmailNotification(DateUtil.getDateOnly(currentDate), beforeOfferingStart);	
			return products;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}	
	
	/**
	 * beforeOfferingStart and afterOfferingEnd are passed, in that order, to
	 * selectProductSettlementForNotification.
	 */
	public List<Product> selectProductSettlementNotification(Date currentDate,int beforeOfferingStart, int afterOfferingEnd) throws DraritorException {				
		List<Product> products = null;
		try {
			
			UTNotificationDAO dao= (UTNotificationDAO) ContextHelper.getApplicationContext().getBean("UTNotificationDAO");
			products = dao.selectProductSettlementForNotification(DateUtil.getDateOnly(currentDate), beforeOfferingStart, afterOfferingEnd);
			return products;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}	
	
	/**
	 * Email variant of the settlement query. beforeOfferingStart is its only window argument.
	 */
	public List<Product> selectProductSettlementEmailNotification(Date currentDate,int beforeOfferingStart) throws DraritorException {				
		List<Product> products = null;
		try {
			
			UTNotificationDAO dao= (UTNotificationDAO) ContextHelper.getApplicationContext().getBean("UTNotificationDAO");
			products = dao.selectProductSettlementForEmailNotification(DateUtil.getDateOnly(currentDate), beforeOfferingStart);
			return products;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}	
	
	/**
	 * beforeCutOff and afterCutOff go to selectProductCutOffForNotification as the second and
	 * third arguments.
	 */
	public List<Product> selectProductCutOffRedemptionForNotification(Date currentDate,int beforeCutOff,int afterCutOff) throws DraritorException {		
		List<Product> products = null;
		try {
			
			UTNotificationDAO dao= (UTNotificationDAO) ContextHelper.getApplicationContext().getBean("UTNotificationDAO");
			products = dao.selectProductCutOffForNotification(DateUtil.getDateOnly(currentDate), beforeCutOff, afterCutOff);
			return products;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}
	
	
			
	/**
	 * Email variant of the cut-off query, forwarding only beforeCutOff.
	 */
	public List<Product> selectProductCutOffRedemptionForEmailNotification(Date currentDate,int beforeCutOff) throws DraritorException {		
		List<Product> products = null;
		try {
			
			UTNotificationDAO dao= (UTNotificationDAO) ContextHelper.getApplicationContext().getBean("UTNotificationDAO");
			products = dao.selectProductCutOffForEmailNotification(DateUtil.getDateOnly(currentDate), beforeCutOff);
			return products;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}	
	
	/**
	 * beforeMature and afterMature are forwarded unchanged to the DAO's maturity query of the same
	 * name.
	 */
	public List<Product> selectProductMatureForNotification(Date currentDate,int beforeMature,int afterMature) throws DraritorException {		
		List<Product> products = null;
		try {
			
			UTNotificationDAO dao= (UTNotificationDAO) ContextHelper.getApplicationContext().getBean("UTNotificationDAO");
			products = dao.selectProductMatureForNotification(DateUtil.getDateOnly(currentDate), beforeMature,afterMature);
			return products;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}	
	
		
	/**
	 * Email variant of the maturity query. It has the same error handling as the others: a
	 * DraritorException is rethrown, and any other exception is logged and wrapped as
	 * ERROR_MANAGER.
	 */
	public List<Product> selectProductMatureForEmailNotification(Date currentDate,int beforeMature) throws DraritorException {		
		List<Product> products = null;
		try {
			
			UTNotificationDAO dao= (UTNotificationDAO) ContextHelper.getApplicationContext().getBean("UTNotificationDAO");
			products = dao.selectProductMatureForEmailNotification(DateUtil.getDateOnly(currentDate), beforeMature);
			return products;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}
}
