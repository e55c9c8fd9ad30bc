package draritor.avantrade.ut.model.dao;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.BdCiCustmastMapper;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.CustomerMapper;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.BdCiCustmast;
import draritor.avantrade.foundation.model.domain.BdMisChAcctMast;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.infinity.util.CacheHelper;

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Inherits getSession() and closeSession() from CommonDAO and declares no instance fields of its
 * own. Every method that takes the inherited session releases it with closeSession() in its
 * finally block, whether the work succeeds or throws. The BATCH staging loaders instead open and
 * close a separate SqlSession of their own.
 */
public class IntegrationWithCoreBankingDAO extends CommonDAO {

    private static final Logger logger = LogManager.getLogger(IntegrationWithCoreBankingDAO.class);
    private static final boolean useBigData = true;
    
    public static final String limitRow = "";
    public final static boolean isHardCode = false;
    public final static String hardCodeDatePR = "20191130";
    /**
     * Passed as the fourth procedure parameter by the no-argument overloads of
     * getBdCiCustmastFromMIS and getBdMisChAcctMastFromMIS, so scheduled runs carry this fixed
     * name instead of a caller-supplied one.
     */
    public static final String SCHEDULER_DEFAULT_USERNAME = "Scheduler";
    
    /**
     * Returns at most desiredLength characters of the trimmed input, and getCifStaffFromMIS uses
     * it to cap each name field it reads. Null, empty or all-blank input gives "" rather than
     * null. Example: left("  ABCDEF ", 3) trims to the six characters "ABCDEF" and returns "ABC",
     * while left(" AB ", 5) returns "AB" because the trimmed text is already short enough. A
     * desiredLength of 0 returns "". A negative one makes substring throw on any non-blank input.
     */
    public String left(String str, int desiredLength) {
        if (str == null) {
            return "";
        }
        
        if(str.length() < 1){
            return "";
        }
        
        String strText = str;
        // Trimming happens before the length test, so leading and trailing spaces never count
        // toward desiredLength.
        strText = strText.trim();
        if(strText.length() < 1){
            return "";
        }
        
        int actualLength = strText.length();
        if (actualLength <= desiredLength) {
            return strText;
        } else {
            return strText.substring(0, desiredLength);
        }
    };
    
    /**
     * Checks that the text before the first space parses as a JDBC date in yyyy-[m]m-[d]d form. If
     * it does, the whole input comes back unchanged, time part included, and callers split it
     * again and keep only the date token. Any failure falls back to the fixed default date,
     * including null input (split throws NullPointerException) and text such as "abc". A value
     * shaped like yyyy-MM-dd HH:mm:ss.S therefore comes back exactly as given.
     */
    public String validateNullDate (String valDate) {
        String result = "1980-01-01";
        try{
            String inputDate = valDate;
            String[] arrDate = inputDate.split("\\ ");
            // Both branches do the same work: with or without a time part, only the first
            // space-separated token is parsed, and the original string is what gets returned.
            if(arrDate.length >= 2){
                Date.valueOf(arrDate[0]);
                result = valDate;
            }else{
                Date.valueOf(arrDate[0]);
                result = valDate;
            }
            
        }catch(Exception e){
            // Each failure is logged and its stack trace printed. A result set with many missing
            // dates therefore produces one trace per bad field, for every row.
            result = "1980-01-01";
            logger.info(e.getMessage());
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Parses val as a signed decimal long. Null, text with surrounding spaces, decimals and values
     * outside the long range all give 0 after logging, so a 0 result also stands for unreadable
     * input. Example: "007" gives 7, but " 7" gives 0 because Long.valueOf does not trim, and
     * "9223372036854775808" gives 0 because it is one past Long.MAX_VALUE.
     */
    public Long validateLong (String val) {
        Long result = 0L;
        try{
            result = Long.valueOf(val);
            
        }catch(Exception e){
            result = 0L;
            logger.info(e.getMessage());
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Runs the probe under a fresh UUID reference so its two log lines can be matched to each
     * other.
     */
    public boolean testBigDataQuery(){
        String refno = UUID.randomUUID().toString();
        return testBigDataQuery(refno);
    }
    
    /**
     * Sends a one-row select on BD_CI_CUSTMAST through HiveQuery.testQuery and returns its
     * outcome, logging success or failure with refno. getAllCustomerMIS and getAllAccountMIS use
     * it as a gate and skip their main query when it returns false.
     */
    public boolean testBigDataQuery(String refno){
        boolean result = false;
        String SQL = "select DATE_PR from BD_CI_CUSTMAST limit 1";
        if(HiveQuery.testQuery(SQL, refno)){
            logger.info(refno+" BIG-DATA TEST QUERY SUCCESSFUL!");
            result = true;
        }else{
            logger.info(refno+" BIG-DATA TEST QUERY FAILED!");        
        }
        return result;
    }    

    /**
     * Runs the customer staging procedure under a new UUID reference and
     * SCHEDULER_DEFAULT_USERNAME.
     */
    public void getBdCiCustmastFromMIS() throws DataAccessException{
        String refno = UUID.randomUUID().toString();
        String username = SCHEDULER_DEFAULT_USERNAME;
        getBdCiCustmastFromMIS(refno, username);
    }

    /**
     * Calls PCKG_FN_BIGDATA_STAGING.get_bd_ci_custmast with five parameters in this order:
     * reference, partition date string, update date, username and the current timestamp. Both
     * dates are today shifted by the cached day offset. SQLException becomes DataAccessException
     * carrying the database-access return code. Any other exception is logged and rethrown
     * unchanged.
     */
    public void getBdCiCustmastFromMIS(String refno, String username) throws DataAccessException{
        // The callable statement comes from the connection of the inherited session.
        // Try-with-resources closes the statement before the catch and finally blocks run, and
        // closeSession() then releases the session on every path.
        try (CallableStatement callableStatement = getSession().getConnection().prepareCall("{call PCKG_FN_BIGDATA_STAGING.get_bd_ci_custmast(?, ?, ?, ?, ?)}")){
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            DateFormat datePrFormat = new SimpleDateFormat("yyyyMMdd");

            java.util.Date now = new java.util.Date();

            java.util.Date currentDate = DateUtil.getDateOnly(now);
            // Reads the offset as a string from the SYS_PARAM cache, with "0" passed as the
            // default argument. A non-numeric value makes parseInt throw NumberFormatException,
            // which the generic catch logs and rethrows. Example: an offset of -1 makes parameter
            // 2 the previous day as yyyyMMdd and parameter 3 the same day as an SQL date.
            String datePrOffsetStr = (String) CacheHelper.getObjectInCache(CacheHelper.SYS_PARAM, SysParamId.MIS_BIGDATA_DATEPR_OFFSET.getId(), "0");
            int datePrOffset = Integer.parseInt(datePrOffsetStr);
            java.util.Date datePr = DateUtil.addDays(currentDate, datePrOffset);
            String datePrString = datePrFormat.format(datePr);
            // dateUpdate is computed exactly as datePr is, so the string parameter and the date
            // parameter always name the same day.
            java.util.Date dateUpdate = DateUtil.addDays(currentDate, datePrOffset);
            java.sql.Timestamp nowSqlTimestamp = new java.sql.Timestamp(now.getTime());
            java.sql.Date dateUpdateSqlDate = new java.sql.Date(dateUpdate.getTime());

            callableStatement.setString(1, refno);
            callableStatement.setString(2, datePrString);
            callableStatement.setDate(3, dateUpdateSqlDate);
            callableStatement.setString(4, username);
            callableStatement.setTimestamp(5, nowSqlTimestamp);

            // Logs the call as SQL text with the same values the statement binds, so a run can be
            // repeated by hand with the logged parameters and matched to its refno.
            logger.info(refno + " execute PCKG_FN_BIGDATA_STAGING.get_bd_ci_custmast('" + refno + "', '" + datePrString + "', to_date('" + df.format(dateUpdate) + "', 'yyyy-mm-dd'), '" + username + "', to_timestamp('" + dtf.format(now) + "', 'yyyy-mm-dd hh24:mi:ss.ff'));");

            callableStatement.execute();
        } catch (SQLException se) {
            logger.error(refno + " " + se.getMessage(), se);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), se);
        } catch (Exception e){
            logger.error(refno + " " + e.getMessage(), e);
            throw e;
        } finally {
            closeSession();
        }
    }
    
    /**
     * Returns the customers linked through BD_CH_ACCT_CUST_XREF to accounts whose product type is
     * L or A, read from yesterday's partition. The list is empty, never null, when the probe fails
     * or no rows come back. Any failure is wrapped in DataAccessException, including a row shorter
     * than 38 fields, and the wrapping discards whatever was already mapped.
     */
    public List<BdCiCustmast> getAllCustomerMIS() throws DataAccessException{
        
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        
        List<BdCiCustmast> listBdCiCustmasts = new ArrayList<>();
        
        try{
            logger.info("Use Big Data start getAllCustomerMIS");
            
            // When the probe fails, nothing is queried and the empty list is returned without an
            // error. Callers can tell a failed probe from an empty partition only through the
            // logs.
            if(testBigDataQuery()){
                logger.info("Starting scheduler use Big Data getAllCustomerMIS");
                
                java.util.Date date = new java.util.Date();
                SimpleDateFormat dateFormatPR = new SimpleDateFormat("yyyyMMdd");
                // The partition date is always now minus one day, formatted as yyyyMMdd. It does
                // not depend on the MIS_BIGDATA_DATEPR_OFFSET parameter that the staging
                // procedures use.
                String datePR = dateFormatPR.format(DateUtil.addDays(date, -1));     
                
                logger.info("Start Query getAllCustomerMIS");  
                
                // The column order of this outer select fixes the row positions read below.
                // COD_CUST_ID is 0 and COD_CUST_STAT is 35, followed by TIN at 36 and TOTAL_INCOME
                // at 37. Adding or moving a column shifts every later index in the mapping loop.
                String sql = "select newresultset.COD_CUST_ID as COD_CUST_ID, newresultset.DAT_CUST_OPEN as DAT_CUST_OPEN, ";
                          sql += "newresultset.DAT_LAST_MNT as DAT_LAST_MNT, newresultset.NAM_CUST_FIRST as NAM_CUST_FIRST, ";
                          sql +=  "newresultset.NAM_CUST_MID as NAM_CUST_MID, newresultset.NAM_CUST_LAST as NAM_CUST_LAST, ";
                          sql +=  "newresultset.NAM_CUST_SHRT as NAM_CUST_SHRT, newresultset.FLG_STAFF as FLG_STAFF, ";
                          sql +=  "newresultset.COD_EMPLOYEE_ID as COD_EMPLOYEE_ID, newresultset.TXT_CUST_SEX as TXT_CUST_SEX, ";
                          sql +=  "newresultset.DAT_BIRTH_CUST as DAT_BIRTH_CUST, newresultset.COD_CUST_MARSTAT as COD_CUST_MARSTAT, ";
                          sql +=  "newresultset.NAM_CUST_SPOUSE as NAM_CUST_SPOUSE, newresultset.TXT_CUST_EDUCN as TXT_CUST_EDUCN, ";
                          sql +=  "newresultset.TXT_ETHNIC_ORIGIN as TXT_ETHNIC_ORIGIN, newresultset.TXT_CUST_NATNLTY as TXT_CUST_NATNLTY, ";
                          sql +=  "newresultset.COD_CC_HOMEBRN as COD_CC_HOMEBRN, newresultset.REF_CUST_IT_NUM as REF_CUST_IT_NUM, ";
                          sql +=  "newresultset.COD_CUST_NATL_ID as COD_CUST_NATL_ID, newresultset.REF_CUST_PHONE as REF_CUST_PHONE, ";
                          sql +=  "newresultset.REF_PHONE_MOBILE as REF_PHONE_MOBILE, newresultset.REF_CUST_PHONE_OFF as REF_CUST_PHONE_OFF, ";
                          sql +=  "newresultset.REF_CUST_FAX as REF_CUST_FAX, newresultset.REF_CUST_EMAIL as REF_CUST_EMAIL, ";
                          sql +=  "newresultset.TXT_PROFESS_CAT as TXT_PROFESS_CAT, newresultset.TXT_CUSTADR_ADD1 as TXT_CUSTADR_ADD1, ";
                          sql +=  "newresultset.TXT_CUSTADR_ADD2 as TXT_CUSTADR_ADD2, newresultset.TXT_CUSTADR_ADD3 as TXT_CUSTADR_ADD3, ";
                          sql +=   "newresultset.NAM_CUSTADR_CNTRY as NAM_CUSTADR_CNTRY, newresultset.TXT_CUSTADR_ZIP as TXT_CUSTADR_ZIP, ";
                          sql +=   "newresultset.TXT_PERMADR_ADD1 as TXT_PERMADR_ADD1, newresultset.TXT_PERMADR_ADD2 as TXT_PERMADR_ADD2, ";
                          sql +=   "newresultset.TXT_PERMADR_ADD3 as TXT_PERMADR_ADD3, newresultset.NAM_PERMADR_CNTRY as NAM_PERMADR_CNTRY, ";
                          sql +=   "newresultset.TXT_PERMADR_ZIP as TXT_PERMADR_ZIP, newresultset.COD_CUST_STAT as COD_CUST_STAT, ";
                          sql +=   "newresultset.TIN as TIN, ";
                          sql +=   "udftotalincome.FIELD_VALUE as TOTAL_INCOME ";
                          sql +=   "from "; 
                          sql +=   "( "; 
                          sql +=   "   select resultset.COD_CUST_ID, resultset.DAT_CUST_OPEN, "; 
                          sql +=   "   resultset.DAT_LAST_MNT, resultset.NAM_CUST_FIRST, "; 
                          sql +=   "   resultset.NAM_CUST_MID, resultset.NAM_CUST_LAST, "; 
                          sql +=   "   resultset.NAM_CUST_SHRT, resultset.FLG_STAFF, ";
                          sql +=   "   resultset.COD_EMPLOYEE_ID, resultset.TXT_CUST_SEX, ";
                          sql +=   "   resultset.DAT_BIRTH_CUST, resultset.COD_CUST_MARSTAT, ";
                          sql +=   "   resultset.NAM_CUST_SPOUSE, resultset.TXT_CUST_EDUCN, ";
                          sql +=   "   resultset.TXT_ETHNIC_ORIGIN, resultset.TXT_CUST_NATNLTY, ";
                          sql +=   "   resultset.COD_CC_HOMEBRN, resultset.REF_CUST_IT_NUM, ";
                          sql +=   "   resultset.COD_CUST_NATL_ID, resultset.REF_CUST_PHONE, ";
                          sql +=   "   resultset.REF_PHONE_MOBILE, resultset.REF_CUST_PHONE_OFF, ";
                          sql +=   "   resultset.REF_CUST_FAX, resultset.REF_CUST_EMAIL, ";
                          sql +=   "   resultset.TXT_PROFESS_CAT, resultset.TXT_CUSTADR_ADD1, ";
                          sql +=   "   resultset.TXT_CUSTADR_ADD2, resultset.TXT_CUSTADR_ADD3, ";
                          sql +=   "   resultset.NAM_CUSTADR_CNTRY, resultset.TXT_CUSTADR_ZIP, ";
                          sql +=   "   resultset.TXT_PERMADR_ADD1, resultset.TXT_PERMADR_ADD2, ";
                          sql +=   "   resultset.TXT_PERMADR_ADD3, resultset.NAM_PERMADR_CNTRY, ";
                          sql +=   "   resultset.TXT_PERMADR_ZIP, resultset.COD_CUST_STAT, ";
                          sql +=   "   udftin.FIELD_VALUE as TIN ";    
                          sql +=   "   from "; 
                          sql +=   "   ( "; 
                          // distinct collapses the join, which yields one row per account, back to
                          // one row per customer, because only customer columns are selected.
                          // Example: a customer with three qualifying accounts appears once.
                          sql +=   "      select distinct a.COD_CUST_ID, a.DAT_CUST_OPEN, "; 
                          sql +=   "      a.DAT_LAST_MNT, a.NAM_CUST_FIRST, "; 
                          sql +=   "      a.NAM_CUST_MID, a.NAM_CUST_LAST, ";
                          sql +=   "      a.NAM_CUST_SHRT, a.FLG_STAFF, ";
                          sql +=   "      a.COD_EMPLOYEE_ID, a.TXT_CUST_SEX, ";
                          sql +=   "      a.DAT_BIRTH_CUST, a.COD_CUST_MARSTAT, ";
                          sql +=   "      a.NAM_CUST_SPOUSE, a.TXT_CUST_EDUCN, ";
                          sql +=   "      a.TXT_ETHNIC_ORIGIN, a.TXT_CUST_NATNLTY, ";
                          sql +=   "      a.COD_CC_HOMEBRN, a.REF_CUST_IT_NUM, ";
                          sql +=   "      a.COD_CUST_NATL_ID, a.REF_CUST_PHONE, ";
                          sql +=   "      a.REF_PHONE_MOBILE, a.REF_CUST_PHONE_OFF, ";
                          sql +=   "      a.REF_CUST_FAX, a.REF_CUST_EMAIL, ";
                          sql +=   "      a.TXT_PROFESS_CAT, a.TXT_CUSTADR_ADD1, ";
                          sql +=   "      a.TXT_CUSTADR_ADD2, a.TXT_CUSTADR_ADD3, ";
                          sql +=   "      a.NAM_CUSTADR_CNTRY, a.TXT_CUSTADR_ZIP, ";
                          sql +=   "      a.TXT_PERMADR_ADD1, a.TXT_PERMADR_ADD2, ";
                          sql +=   "      a.TXT_PERMADR_ADD3, a.NAM_PERMADR_CNTRY, ";
                          sql +=   "      a.TXT_PERMADR_ZIP, a.COD_CUST_STAT ";                             
                          sql +=   "      from BD_CI_CUSTMAST a, BD_CH_ACCT_CUST_XREF b, ";
                          sql +=   "      BD_MIS_CH_ACCT_MAST c, BD_CH_PROD_MAST d ";
                          sql +=   "      where b.COD_CUST = a.COD_CUST_ID ";
                          sql +=   "      and c.COD_ACCT_NO = b.COD_ACCT_NO ";
                          sql +=   "      and d.COD_PROD = c.COD_PROD ";
                          // Only products whose COD_TYP_PROD is L or A qualify, and all four
                          // tables must match on the same DATE_PR. A customer with no qualifying
                          // account in that partition is therefore left out entirely.
                          sql +=   "      and d.COD_TYP_PROD in ('L','A') ";
                          // The {date_pr} token stays in the SQL text literally in every DATE_PR
                          // filter. The formatted date is handed to HiveQuery.executeQuery as a
                          // separate argument.
                          sql +=   "      and a.DATE_PR = '{date_pr}' ";
                          sql +=   "      and b.DATE_PR = '{date_pr}' ";
                          sql +=   "      and c.DATE_PR = '{date_pr}' ";
                          sql +=   "      and d.DATE_PR = '{date_pr}' ";
                          sql +=   "   ) resultset ";
                          // The two left joins keep customers that have no UDF row for the tag,
                          // leaving TIN or TOTAL_INCOME null. Two rows with the same tag for one
                          // customer would repeat that customer in the result.
                          sql +=   "   left join ";
                          sql +=   "   ( ";
                          sql +=   "      select * from BD_UDF_CUST_LOG_DETAILS where COD_FIELD_TAG = 'TXT_881' and DATE_PR = '{date_pr}' ";
                          sql +=   "   ) udftin ";
                          sql +=   "   on udftin.COD_CUST_ID = resultset.COD_CUST_ID ";
                          sql +=   ") newresultset ";
                          sql +=   "left join ";
                          sql +=   "( ";
                          sql +=   "   select * from BD_UDF_CUST_LOG_DETAILS where COD_FIELD_TAG = 'TXT_759' and DATE_PR = '{date_pr}' ";
                          sql +=   ") udftotalincome ";
                          sql +=   "on udftotalincome.COD_CUST_ID = newresultset.COD_CUST_ID ";                 
                          sql +=   " ";
                                 
                logger.info("ORI: "+sql);
                
                logger.info("End Query getAllCustomerMIS");            

                //execute Query              
                boolean executeResult = HiveQuery.executeQuery(sql,datePR,null,1);
                // The call passes 1 as its final argument, and the rows are then read from
                // HiveQuery.resultSet1; the account query passes 3 and reads resultSet3. The rows
                // sit in a static field of HiveQuery, so they are read right after executeQuery
                // returns.
                if(executeResult && HiveQuery.resultSet1.size() > 0){
                    logger.info("Found record getAllCustomerMIS = "+String.valueOf(HiveQuery.resultSet1.size()));
                    
                    // Index 0 of resultSet1 is never mapped because the loop starts at 1. The size
                    // logged above can therefore be one higher than the number of customers
                    // mapped: a size of 101 maps at most 100.
                    for(int i = 1; i < HiveQuery.resultSet1.size(); i++){
                        ArrayList<String> rowBody = HiveQuery.resultSet1.get(i);
                        // Empty rows are skipped. A non-empty row with fewer than 38 fields throws
                        // IndexOutOfBoundsException and aborts the whole read through the catch.
                        if(rowBody.size() > 0){
                            logger.info(String.valueOf(i)+". "+rowBody.get(0));
                            
                            //Data Body
                            BdCiCustmast cust = new BdCiCustmast();
                            // Numeric fields go through validateLong, so an unparsable customer
                            // id, marital status or branch becomes 0 instead of failing the row.
                            cust.setCOD_CUST_ID(validateLong(rowBody.get(0)));
                            // Each date field first passes through validateNullDate, and then only
                            // the part before the first space is parsed. A timestamp string is cut
                            // down to its date, and a bad or null value becomes the fallback date.
                            String strDatAcctOpen = validateNullDate(rowBody.get(1));
                            String strDatLastMnt = validateNullDate(rowBody.get(2));
                            String[] datAcctOpen = strDatAcctOpen.split("\\ ");
                            String[] datLastMnt = strDatLastMnt.split("\\ ");
                            cust.setDAT_CUST_OPEN(Date.valueOf(datAcctOpen[0]));
                            cust.setDAT_LAST_MNT(Date.valueOf(datLastMnt[0]));
                            cust.setNAM_CUST_FIRST(rowBody.get(3));
                            cust.setNAM_CUST_MID(rowBody.get(4));
                            cust.setNAM_CUST_LAST(rowBody.get(5));
                            // NAM_CUST_SHRT at position 6 is what gets stored as the full name.
                            cust.setNAM_CUST_FULL(rowBody.get(6));
                            cust.setFLG_STAFF(rowBody.get(7));
                            cust.setCOD_EMPLOYEE_ID(rowBody.get(8));
                            cust.setTXT_CUST_SEX(rowBody.get(9));
                            String strDatBirthCust = validateNullDate(rowBody.get(10));
                            String[] datBirthCust = strDatBirthCust.split("\\ ");
                            cust.setDAT_BIRTH_CUST(Date.valueOf(datBirthCust[0]));
                            cust.setCOD_CUST_MARSTAT(validateLong(rowBody.get(11)));
                            cust.setNAM_CUST_SPOUSE(rowBody.get(12));
                            cust.setTXT_CUST_EDUCN(rowBody.get(13));
                            cust.setTXT_ETHNIC_ORIGIN(rowBody.get(14));
                            cust.setTXT_CUST_NATNLTY(rowBody.get(15));
                            cust.setCOD_CC_HOMEBRN(validateLong(rowBody.get(16)));
                            cust.setREF_CUST_IT_NUM(rowBody.get(17));
                            cust.setCOD_CUST_NATL_ID(rowBody.get(18));
                            cust.setREF_CUST_PHONE(rowBody.get(19));
                            cust.setREF_PHONE_MOBILE(rowBody.get(20));
                            cust.setREF_CUST_PHONE_OFF(rowBody.get(21));
                            cust.setREF_CUST_FAX(rowBody.get(22));
                            cust.setREF_CUST_EMAIL(rowBody.get(23));
                            // TXT_PROFESS_CAT is converted to a Long, so a non-numeric category
                            // becomes 0.
                            cust.setTXT_PROFESS_CAT(validateLong(rowBody.get(24)));
                            cust.setTXT_CUSTADR_ADD1(rowBody.get(25));
                            cust.setTXT_CUSTADR_ADD2(rowBody.get(26));
                            cust.setTXT_CUSTADR_ADD3(rowBody.get(27));
                            cust.setNAM_CUSTADR_CNTRY(rowBody.get(28));
                            cust.setTXT_CUSTADR_ZIP(rowBody.get(29));
                            cust.setTXT_PERMADR_ADD1(rowBody.get(30));
                            cust.setTXT_PERMADR_ADD2(rowBody.get(31));
                            cust.setTXT_PERMADR_ADD3(rowBody.get(32));
                            cust.setNAM_PERMADR_CNTRY(rowBody.get(33));
                            cust.setTXT_PERMADR_ZIP(rowBody.get(34));
                            cust.setCOD_CUST_STAT(rowBody.get(35));
                            cust.setTIN(rowBody.get(36));
                            cust.setTOTAL_INCOME(rowBody.get(37));
                            // Only rows that map completely are added; a row that throws part-way
                            // through is never added and ends the read.
                            listBdCiCustmasts.add(cust);
                        }
                    }

                    logger.info("Mapped customers getAllCustomerMIS = " + listBdCiCustmasts.size());
                    
                    // The extra direct-JDBC step runs only after rows were found, and only when
                    // HiveQuery.useExtraJdbcDirect is set.
                    if(HiveQuery.useExtraJdbcDirect){
                        HiveQuery.executeExtraJdbcDirectSql();
                    }                    
                }                 

                logger.info("Finish Time Sync MIS: "+new java.util.Date());
                logger.info("Sync MIS Size: "+listBdCiCustmasts.size());
                
                logger.info("Finish Time Sync MIS: "+new java.util.Date());
                logger.info("Sync MIS Size: "+listBdCiCustmasts.size());
                
            }
            // Reached whether or not the probe succeeded; the list may be empty but is never null.
            return listBdCiCustmasts;
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            // Every exception is wrapped with the database-access return code, including those
            // raised inside HiveQuery and during row mapping.
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
            if (connection != null) {
              try {
                connection.close();
              } catch(SQLException sqle2) {
                logger.error(sqle2.getMessage(), sqle2);
              }
            }
        }
    }

    /**
     * Stages customers under a fresh UUID reference that is used only to tag log lines.
     */
    public Integer insertBdCiCustmastToTemp(List<BdCiCustmast> listBdCiCustmasts) throws DataAccessException{
        String refno = UUID.randomUUID().toString();
        return insertBdCiCustmastToTemp(listBdCiCustmasts, refno);
    }
    
    /**
     * Inserts each customer through the insertToTempBdCiCustmast statement and commits every 1000
     * rows, plus once at the end. The return value is the sum of the values that insert returned.
     * A failure while reading the configuration or opening the session is wrapped before any
     * insert runs. A failure during the inserts leaves the 1000-row groups already committed in
     * place.
     */
    public Integer insertBdCiCustmastToTemp(List<BdCiCustmast> listBdCiCustmasts, String refno) throws DataAccessException{
        int result = 0;
        SqlSession sqlSession = null;
        String resource = "draritor/avantrade/configuration/mybatis.xml";
        
        try{
            Reader reader = Resources.getResourceAsReader(resource);
            // A new SqlSessionFactory is built from mybatis.xml on every call (a system property
            // overrides its database settings, as for the program's own sessions). The session is
            // separate from the DAO's own session and uses the BATCH executor.
            SqlSessionFactory sqlSessionFactory = new SqlSessionFactoryBuilder().build(reader, System.getProperties());
            sqlSession = sqlSessionFactory.openSession(ExecutorType.BATCH);
        }catch(Exception e){
            logger.error(refno + " " + e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        }
        
        try{
            int i = 0;   
            // Example: 2500 customers are committed at 1000 and 2000 inside the loop, and the
            // final commit sends the last 500, so the log shows 1000, 2000 and 2500. An empty list
            // still commits once and logs 0.
            for(BdCiCustmast bdCiCustmast : listBdCiCustmasts){                 
                result += sqlSession.insert("draritor.avantrade.ut.model.domain.IntegrationWithCoreBanking.insertToTempBdCiCustmast", bdCiCustmast);
                i++;
                if (i % 1000 == 0) {
                    logger.info(refno + " Flush : " + i);
                    sqlSession.commit();
                }
            }  
            logger.info(refno + " Flush : " + i);
            sqlSession.commit();       
        }catch(Exception ex){
           logger.error(refno + " " +ex.getMessage(), ex);
           throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
           // sqlSession cannot be null here, because a failure to open it throws before this try
           // is entered.
           sqlSession.close();
        }       
        return result;       
    }

    /**
     * Stages customers into the ...New target under a fresh UUID reference.
     */
    public Integer insertBdCiCustmastToTempNew(List<BdCiCustmast> listBdCiCustmasts) throws DataAccessException{
        String refno = UUID.randomUUID().toString();
        return insertBdCiCustmastToTempNew(listBdCiCustmasts, refno);
    }

    /**
     * Uses the same batching and commit rhythm as insertBdCiCustmastToTemp, but each row goes
     * through the insertToTempBdCiCustmastNew statement. Nothing is deleted first, so the new rows
     * are added to whatever the target already holds.
     */
    public Integer insertBdCiCustmastToTempNew(List<BdCiCustmast> listBdCiCustmasts, String refno) throws DataAccessException{
        int result = 0;
        SqlSession sqlSession = null;
        String resource = "draritor/avantrade/configuration/mybatis.xml";
        
        try{
            Reader reader = Resources.getResourceAsReader(resource);
            SqlSessionFactory sqlSessionFactory = new SqlSessionFactoryBuilder().build(reader, System.getProperties());
            sqlSession = sqlSessionFactory.openSession(ExecutorType.BATCH);
        }catch(Exception e){
            logger.error(refno + " " + e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        }
        
        try{
            int i = 0;   
            for(BdCiCustmast bdCiCustmast : listBdCiCustmasts){
                result += sqlSession.insert("draritor.avantrade.ut.model.domain.IntegrationWithCoreBanking.insertToTempBdCiCustmastNew", bdCiCustmast);
                i++;
                if (i % 1000 == 0) {
                    logger.info(refno + " Flush : " + i);
                    sqlSession.commit();
                }
            } 
            logger.info(refno + " Flush : " + i);
            sqlSession.commit();
            
        }catch(Exception ex){
           logger.error(refno + " " + ex.getMessage(), ex);
           throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
           sqlSession.close();
        }       
        return result;       
    }    
    
    /**
     * Empties the staging target with deleteStgBdCiCustmastNew, then inserts every customer with
     * insertToTempBdCiCustmastNew, committing every 1000 rows and at the end. It takes no refno,
     * so its log lines are untagged.
     */
    public Integer insertAllBdCiCustmastToTempNew(List<BdCiCustmast> listBdCiCustmasts) throws DataAccessException{
        int result = 0;
        SqlSession sqlSession = null;
        String resource = "draritor/avantrade/configuration/mybatis.xml";
        
        try{
            Reader reader = Resources.getResourceAsReader(resource);
            SqlSessionFactory sqlSessionFactory = new SqlSessionFactoryBuilder().build(reader, System.getProperties());
            sqlSession = sqlSessionFactory.openSession(ExecutorType.BATCH);
        }catch(Exception e){
            logger.error(e.getMessage(), e);
            logger.info(e.getMessage());
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        }
        
        try{
            
            //delete table first
            sqlSession.delete("draritor.avantrade.ut.model.domain.IntegrationWithCoreBanking.deleteStgBdCiCustmastNew");
            // The delete is committed on its own before any insert. An insert failure therefore
            // leaves the staging table empty or only partly refilled.
            sqlSession.commit();
            logger.info("Deleted table stg_bd_ci_custmast_new");
            logger.info("Deleted table stg_bd_ci_custmast_new");

            int i = 0;   
            for(BdCiCustmast bdCiCustmast : listBdCiCustmasts){
                result += sqlSession.insert("draritor.avantrade.ut.model.domain.IntegrationWithCoreBanking.insertToTempBdCiCustmastNew", bdCiCustmast);
                i++;
                if (i % 1000 == 0) {
                    logger.info("Flush : " + i);
                    logger.info("Flush : " + i);
                    sqlSession.commit();
                }
                // Logs one line per row with its 1-based position and COD_CUST_ID, so log volume
                // grows with the size of the list.
                logger.info("ROW-"+i+" = "+bdCiCustmast.getCOD_CUST_ID());
            }

            logger.info("Flush : " + i);
            logger.info("Flush : " + i);
            sqlSession.commit();
            
        }catch(Exception ex){
           logger.error(ex.getMessage(), ex);
           logger.info(ex.getMessage());
           throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
           sqlSession.close();
        }       
        return result;       
    }    
    
    /**
     * Returns the list from SettlementAccount.getListSettlementNo as MyBatis gives it. The session
     * is closed on every path, and failures become DataAccessException.
     */
    public List<String> getListSettlementNo() throws DataAccessException{
        List<String>  listSettlementNo = null;
        
        try{
            listSettlementNo = getSession().selectList("draritor.avantrade.foundation.model.domain.SettlementAccount.getListSettlementNo");
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            logger.info(ex.getMessage());
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
            closeSession();
        }
        
        return listSettlementNo;
    }
    
    /**
     * Runs the account staging procedure under a new UUID reference and
     * SCHEDULER_DEFAULT_USERNAME.
     */
    public void getBdMisChAcctMastFromMIS() throws DataAccessException{
        String refno = UUID.randomUUID().toString();
        String username = SCHEDULER_DEFAULT_USERNAME;
        getBdMisChAcctMastFromMIS(refno, username);
    }

    /**
     * Calls get_bd_mis_ch_acct_mast with the same five parameters, the same cached day offset and
     * the same error handling as getBdCiCustmastFromMIS uses. The two methods compute their dates
     * identically, so changing the date rule in only one of them would make the two procedures run
     * for different days.
     */
    public void getBdMisChAcctMastFromMIS(String refno, String username) throws DataAccessException{
        try (CallableStatement callableStatement = getSession().getConnection().prepareCall("{call PCKG_FN_BIGDATA_STAGING.get_bd_mis_ch_acct_mast(?, ?, ?, ?, ?)}")){
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            DateFormat datePrFormat = new SimpleDateFormat("yyyyMMdd");

            java.util.Date now = new java.util.Date();

            java.util.Date currentDate = DateUtil.getDateOnly(now);
            String datePrOffsetStr = (String) CacheHelper.getObjectInCache(CacheHelper.SYS_PARAM, SysParamId.MIS_BIGDATA_DATEPR_OFFSET.getId(), "0");
            int datePrOffset = Integer.parseInt(datePrOffsetStr);
            java.util.Date datePr = DateUtil.addDays(currentDate, datePrOffset);
            String datePrString = datePrFormat.format(datePr);
            java.util.Date dateUpdate = DateUtil.addDays(currentDate, datePrOffset);
            java.sql.Timestamp nowSqlTimestamp = new java.sql.Timestamp(now.getTime());
            java.sql.Date dateUpdateSqlDate = new java.sql.Date(dateUpdate.getTime());

            callableStatement.setString(1, refno);
            callableStatement.setString(2, datePrString);
            callableStatement.setDate(3, dateUpdateSqlDate);
            callableStatement.setString(4, username);
            callableStatement.setTimestamp(5, nowSqlTimestamp);

            logger.info(refno + " execute PCKG_FN_BIGDATA_STAGING.get_bd_mis_ch_acct_mast('" + refno + "', '" + datePrString + "', to_date('" + df.format(dateUpdate) + "', 'yyyy-mm-dd'), '" + username + "', to_timestamp('" + dtf.format(now) + "', 'yyyy-mm-dd hh24:mi:ss.ff'));");

            callableStatement.execute();
        } catch (SQLException se) {
            logger.error(refno + " " + se.getMessage(), se);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), se);
        } catch (Exception e){
            logger.error(refno + " " + e.getMessage(), e);
            throw e;
        } finally {
            closeSession();
        }
    }
    
    /**
     * Returns the accounts whose product type is L or A, read from yesterday's partition, each
     * carrying its customer number and an optional SOURCE_INCOME. The list is empty, never null,
     * when the probe fails or no rows come back, and any failure is wrapped in
     * DataAccessException.
     */
    public List<BdMisChAcctMast> getAllAccountMIS() throws DataAccessException{
        
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        
        List<BdMisChAcctMast> bdMisChAcctMasts = new ArrayList<>(); 
              
        try{
            logger.info("Use Big Data start getAllAccountMIS");
            
            if(testBigDataQuery()){
                logger.info("Starting scheduler use Big Data getAllAccountMIS");
                
                java.util.Date date = new java.util.Date();
                SimpleDateFormat dateFormatPR = new SimpleDateFormat("yyyyMMdd");
                String datePR = dateFormatPR.format(DateUtil.addDays(date, -1));     
                
                logger.info("Start Query getAllAccountMIS");  
       
                String sql = "select resultset.COD_ACCT_NO as COD_ACCT_NO, resultset.DAT_ACCT_OPEN as DAT_ACCT_OPEN, ";
                          sql +=  "resultset.DAT_LAST_MNT as DAT_LAST_MNT, resultset.NAM_CUST_SHRT as NAM_CUST_SHRT, resultset.COD_CCY as COD_CCY, ";
                          sql +=  "resultset.COD_CC_BRN as COD_CC_BRN, resultset.FLG_JOINT_ACCT as FLG_JOINT_ACCT, ";
                          sql +=  "resultset.FLG_ACCT_CLOSE as FLG_ACCT_CLOSE, resultset.COD_CUST as COD_CUST, resultset.COD_TYP_PROD as COD_TYP_PROD, ";
                          sql +=  "udf.FIELD_VALUE as SOURCE_INCOME ";
                          sql +=  "from "; 
                          sql +=  "( "; 
                          // distinct is applied to the account number together with the customer.
                          // An account linked to several customers in the cross-reference
                          // therefore still gives one row per customer.
                          sql +=  "\tselect distinct acctxref.COD_ACCT_NO, acct.DAT_ACCT_OPEN, ";
                          sql +=  "  acct.DAT_LAST_MNT, acct.NAM_CUST_SHRT, acct.COD_CCY, ";
                          sql +=  "  acct.COD_CC_BRN, acct.FLG_JOINT_ACCT, ";
                          sql +=  " acct.FLG_ACCT_CLOSE, acctxref.COD_CUST, prod.COD_TYP_PROD ";
                          sql +=  "from BD_CH_ACCT_CUST_XREF acctxref, BD_MIS_CH_ACCT_MAST acct, "; 
                          // The join with BD_BA_CUST_ACCT_AO_LOB_XREF drops any account that has
                          // no row there for the same DATE_PR, even though none of that table's
                          // columns are selected.
                          sql +=  "BD_CH_PROD_MAST prod, BD_BA_CUST_ACCT_AO_LOB_XREF d ";
                          sql +=  "where acct.COD_ACCT_NO = acctxref.COD_ACCT_NO ";
                          sql +=  "and prod.COD_PROD = acct.COD_PROD ";
                          sql +=  "and d.COD_ACCT_NO = acct.COD_ACCT_NO ";
                          sql +=  "and prod.COD_TYP_PROD in ('L','A') ";
                          sql +=  "and acctxref.DATE_PR = '{date_pr}' ";
                          sql +=  "and acct.DATE_PR = '{date_pr}' ";
                          sql +=  "and prod.DATE_PR = '{date_pr}' ";
                          sql +=  "and d.DATE_PR = '{date_pr}' ";
                          sql +=  ") resultset ";
                          sql +=  "left join "; 
                          sql +=  "( ";
                          // The left join keeps accounts that have no TXT_748 row; SOURCE_INCOME
                          // is then null.
                          sql +=  "   select * from BD_UDF_ACCT_LOG_DETAILS where COD_FIELD_TAG = 'TXT_748' and DATE_PR = '{date_pr}' ";
                          sql +=  ") udf ";
                          sql +=  "on udf.COD_ACCT_NO = resultset.COD_ACCT_NO ";                 
                          sql +=  " ";

                logger.info("ORI: "+sql);
                
                logger.info("End Query getAllAccountMIS");            

                //execute Query              
                boolean executeResult = HiveQuery.executeQuery(sql,datePR,null,3);
                // Reads resultSet3, the list paired with the final argument 3, which is separate
                // from the resultSet1 list used for customers.
                if(executeResult && HiveQuery.resultSet3.size() > 0){
                    logger.info("Found record getAllAccountMIS = "+String.valueOf(HiveQuery.resultSet3.size()));
                    
                    // As in getAllCustomerMIS, index 0 is skipped, so the logged size can exceed
                    // the mapped count by one.
                    for(int i = 1; i < HiveQuery.resultSet3.size(); i++){
                        ArrayList<String> rowBody = HiveQuery.resultSet3.get(i);
                        if(rowBody.size() > 0){
                            logger.info(String.valueOf(i)+". "+rowBody.get(0));
                            
                            //Data Body
                            BdMisChAcctMast custAcc = new BdMisChAcctMast();
                            // Account numbers are trimmed. A null account number throws
                            // NullPointerException, and the catch turns that into a failure of the
                            // whole read.
                            custAcc.setCOD_ACCT_NO(rowBody.get(0).trim());
                            custAcc.setCOD_ACCT_NO((custAcc.getCOD_ACCT_NO()).trim());
                            String strDatAcctOpen = validateNullDate(rowBody.get(1));
                            String strDatLastMnt = validateNullDate(rowBody.get(2));
                            String[] datAcctOpen = strDatAcctOpen.split("\\ ");
                            String[] datLastMnt = strDatLastMnt.split("\\ ");
                            custAcc.setDAT_ACCT_OPEN(Date.valueOf(datAcctOpen[0]));
                            custAcc.setDAT_LAST_MNT(Date.valueOf(datLastMnt[0]));
                            custAcc.setNAM_CUST_SHRT(rowBody.get(3));
                            // Currency, branch and customer codes go through validateLong, so an
                            // unparsable value becomes 0 instead of failing the row.
                            custAcc.setCOD_CCY(validateLong(rowBody.get(4)));
                            custAcc.setCOD_CC_BRN(validateLong(rowBody.get(5)));
                            custAcc.setFLG_JOINT_ACCT(rowBody.get(6));
                            custAcc.setFLG_ACCT_CLOSE(rowBody.get(7));
                            custAcc.setCOD_CUST(validateLong(rowBody.get(8)));
                            custAcc.setCOD_TYP_PROD(rowBody.get(9));
                            // Position 10 is SOURCE_INCOME from the left join, so each row needs
                            // at least 11 fields.
                            custAcc.setSOURCE_INCOME(rowBody.get(10));
                            bdMisChAcctMasts.add(custAcc);                    
                        }
                    }

                    logger.info("Mapped accounts getAllAccountMIS = " + bdMisChAcctMasts.size());
                }                 
                
                logger.info("Finish Time Sync MIS: "+new java.util.Date());
                logger.info("Sync MIS Size: "+bdMisChAcctMasts.size());            
                logger.info("Finish Time Sync MIS: "+new java.util.Date());
                logger.info("Sync MIS Size: "+bdMisChAcctMasts.size());            
            }
            // Unlike getAllCustomerMIS, no extra direct-JDBC step follows the mapping here.
            return bdMisChAcctMasts;
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
            if (connection != null) {
              try {
                connection.close();
              } catch(SQLException sqle2) {
                logger.error(sqle2.getMessage(), sqle2);
              }
            }
        }
    }

    /**
     * Stages accounts under a fresh UUID reference used to tag log lines.
     */
    public Integer insertBdMisChAcctMastToTemp(List<BdMisChAcctMast> listBdMisChAcctMasts) throws DataAccessException{
        String refno = UUID.randomUUID().toString();
        return insertBdMisChAcctMastToTemp(listBdMisChAcctMasts, refno);
    }

    /**
     * Inserts accounts one at a time through IntegrationWithCoreBankingMapper on the inherited
     * session and sums the returned counts. Unlike the BATCH loaders, it issues no commit of its
     * own, and it releases the session with closeSession(refno).
     */
    public Integer insertBdMisChAcctMastToTemp(List<BdMisChAcctMast> listBdMisChAcctMasts,String refno) throws DataAccessException{
        int result = 0;
        try{              
            IntegrationWithCoreBankingMapper integrationWithCoreBankingMapper = getSession().getMapper(IntegrationWithCoreBankingMapper.class);  
            int i = 0;                 
            for(BdMisChAcctMast custAcc : listBdMisChAcctMasts){
                result += integrationWithCoreBankingMapper.insertToTempBdMisChAcctMast(custAcc);
                // The check runs before i is incremented, so each logged number counts the rows
                // done before the current one. Example: 1200 accounts log 0, 500 and 1000, then
                // the final line logs 1200.
                if (i % 500 == 0) {  
                    logger.info(refno + " insert account MIS:" + i);
                }
                i++;
            }                 
            logger.info(refno + " insert account MIS: " + i);
        }catch(Exception ex){
            logger.error(refno + " " + ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
            closeSession(refno);
        }      
            
        return result;
    }  

    /**
     * Empties staging with deleteStgBdMisChAcctMast and commits that delete on its own. It then
     * batch-inserts every account with insertToTempBdMisChAcctMast, committing every 1000 rows and
     * at the end. An insert failure therefore leaves the staging table emptied or partly refilled.
     */
    public Integer insertAllBdMisChAcctMast(List<BdMisChAcctMast> listBdMisChAcctMasts) throws DataAccessException{
        int result = 0;
        SqlSession sqlSession = null;
        
        String resource = "draritor/avantrade/configuration/mybatis.xml";
        
        try{
            Reader reader = Resources.getResourceAsReader(resource);
            SqlSessionFactory sqlSessionFactory = new SqlSessionFactoryBuilder().build(reader, System.getProperties());
            sqlSession = sqlSessionFactory.openSession(ExecutorType.BATCH);
        }catch(Exception e){
            logger.error(e.getMessage(), e);
            logger.info(e.getMessage());
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        }
        
        try{
            
            //delete table first
            sqlSession.delete("draritor.avantrade.ut.model.domain.IntegrationWithCoreBanking.deleteStgBdMisChAcctMast");
            sqlSession.commit();
            logger.info("Deleted table StgBdMisChAcctMast");
            logger.info("Deleted table StgBdMisChAcctMast");
            
            int i = 0;   
            for(BdMisChAcctMast bdMisChAcctMast : listBdMisChAcctMasts){
                result += sqlSession.insert("draritor.avantrade.ut.model.domain.IntegrationWithCoreBanking.insertToTempBdMisChAcctMast", bdMisChAcctMast);
                i++;
                // The commit comes before the log line, so each logged count is already committed.
                if (i % 1000 == 0) { 
                    sqlSession.commit();
                    logger.info("Commit : " + i);
                    logger.info("Commit : " + i);
                }
            }  
            // The final commit sends the remainder, such as the last 234 rows of 3234. With an
            // empty list there is nothing left to send, and the log shows 0.
            sqlSession.commit();
            logger.info("Commit Last: "+i);
            logger.info("Commit Last: "+i);
            
        }catch(Exception ex){
           logger.error(ex.getMessage(), ex);
           logger.info(ex.getMessage());
           throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
           sqlSession.close();
        }       
        return result;       
    }     
  
    /**
     * Calls the no-argument PCKG_FN_REPORT_STAGING.fetch_data_cif_stage on the connection of the
     * inherited session. SQLException becomes DataAccessException, runtime exceptions are logged
     * and rethrown unchanged, and the session is closed on every path.
     */
    public void fetchCifStaffFromMISToTemp() throws DataAccessException{
        try (CallableStatement callableStatement = getSession().getConnection().prepareCall("{call PCKG_FN_REPORT_STAGING.fetch_data_cif_stage()}"))
        {
            logger.info("Execute PCKG_FN_REPORT_STAGING.fetch_data_cif_stage()");
            callableStatement.execute();
        } catch (SQLException se) {
            logger.error("Failed to execute PCKG_FN_REPORT_STAGING.fetch_data_cif_stage() : " + se.getMessage(), se);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), se);
        } catch (RuntimeException e) {
            logger.error("Failed to execute PCKG_FN_REPORT_STAGING.fetch_data_cif_stage() : " + e.getMessage(), e);
            throw e;
        } finally {
            closeSession();
        }  
    }
    
    /**
     * Follows the same pattern for PCKG_FN_BIGDATA_STAGING.daily_update_process. The success line
     * is logged only when execute returns without throwing.
     */
    public void executeDailyUpdateProcess() throws DataAccessException {
        try (CallableStatement callableStatement = getSession().getConnection().prepareCall("{call PCKG_FN_BIGDATA_STAGING.daily_update_process()}")) {
            logger.info("Execute PCKG_FN_BIGDATA_STAGING.daily_update_process");
            callableStatement.execute();
            logger.info("Success execute PCKG_FN_BIGDATA_STAGING.daily_update_process");
        } catch (SQLException se) {
            logger.error("Failed to execute PCKG_FN_BIGDATA_STAGING.daily_update_process : " + se.getMessage(), se);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), se);
        } catch (RuntimeException e) {
            logger.error("Failed to execute PCKG_FN_BIGDATA_STAGING.daily_update_process : " + e.getMessage(), e);
            throw e;
        } finally {
            closeSession();
        }
    }
    
    /**
     * Reads the reporting rows under a fresh UUID reference.
     */
    public List<BdCiCustmast> getCifStaffFromMIS() throws DataAccessException{
        String refno = UUID.randomUUID().toString();
        return getCifStaffFromMIS(refno);
    }

    /**
     * Reads the customer id, names and employee id of every row in ci_custmast on the reporting
     * Oracle database. It uses its own JDBC connection, not the DAO's session. The connection
     * settings come from six SysParam entries, and a missing entry leads to a failure that is
     * wrapped as DataAccessException.
     */
    public List<BdCiCustmast> getCifStaffFromMIS(String refno) throws DataAccessException{
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        List<BdCiCustmast> bdCiCustmasts = new ArrayList<>();      
        try{
            // The engine is fetched by the bean name ReferenceLookupEngine from the application
            // context returned by ContextHelper.
            ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
            
            SysParam db_ip = refEngine.getSysParamById(SysParamId.DB_REPORT_IP);
            SysParam db_port = refEngine.getSysParamById(SysParamId.DB_REPORT_PORT);
            SysParam db_name = refEngine.getSysParamById(SysParamId.DB_REPORT_NAME);
            SysParam username = refEngine.getSysParamById(SysParamId.DB_REPORT_USERNAME);
            SysParam password = refEngine.getSysParamById(SysParamId.DB_REPORT_PASSWORD);
            SysParam schema = refEngine.getSysParamById(SysParamId.DB_REPORT_SCHEMA);
            
            logger.info(refno + " Start lagi nih untuk reporting");
            
            // Loads the Oracle driver class by name before DriverManager is asked for an oracle
            // URL.
            Class.forName("oracle.jdbc.OracleDriver");
            
            String strPassword = password.getParamValue();
            // The stored password is passed through HiveQuery.decrypt only when
            // HiveQuery.useEncryption is true; otherwise it is used exactly as stored.
            strPassword = (HiveQuery.useEncryption) ? HiveQuery.decrypt(strPassword) : strPassword;
            
            // The URL uses the host:port:name form after @. Example: host H, port P and name N
            // give jdbc:oracle:thin:@H:P:N.
            String strConnection = "jdbc:oracle:thin:@"+db_ip.getParamValue()+":"+db_port.getParamValue()+":"+db_name.getParamValue();
            logger.info(refno + " DB Reporting Connection: "+strConnection);            
            logger.info(refno + " DB Reporting Username: "+username.getParamValue());
            // The password is logged only as a mask, while the connection string, username and
            // schema are logged in full.
            logger.info(refno + " DB Reporting Password: ********");
            logger.info(refno + " DB Reporting Schema: "+schema.getParamValue());

            connection = DriverManager.getConnection(strConnection,username.getParamValue(), strPassword);    
            
            // Setting current_schema makes the unqualified ci_custmast in the query resolve in the
            // configured schema, not in the login user's default schema.
            String alter = "alter session set current_schema = "+schema.getParamValue();
            
            String sql = "select COD_CUST_ID, NAM_CUST_FIRST, NAM_CUST_MID, NAM_CUST_LAST, NAM_CUST_SHRT, COD_EMPLOYEE_ID from ci_custmast";
            
            logger.info(refno + " Get Data DB Reporting Start Time : "+new java.util.Date());
            
            statement = connection.createStatement();
            // The alter statement must run on this connection before the select, because the
            // schema setting applies only to this session.
            statement.execute(alter);
            resultSet = statement.executeQuery(sql);       
            
            logger.info(refno + " Get Data DB Reporting End Time : "+new java.util.Date());
            
            // Every row is built into memory before the method returns, so memory use grows with
            // the size of ci_custmast.
            while (resultSet.next()) {
                BdCiCustmast cust = new BdCiCustmast();
                // getLong returns 0 for an SQL NULL id, so a missing id is stored as 0.
                cust.setCOD_CUST_ID(resultSet.getLong(1));
                // Each name is trimmed and capped at 60 characters, the short name at 200 (stored
                // as the full name), and the employee id at 100. Null values become "".
                cust.setNAM_CUST_FIRST(left(resultSet.getString(2),60));
                cust.setNAM_CUST_MID(left(resultSet.getString(3),60));
                cust.setNAM_CUST_LAST(left(resultSet.getString(4),60));
                cust.setNAM_CUST_FULL(left(resultSet.getString(5),200));
                cust.setCOD_EMPLOYEE_ID(left(resultSet.getString(6),100));
                bdCiCustmasts.add(cust);   
            }
            
            logger.info(refno + " Get Data DB Reporting Finish Time : "+new java.util.Date());
            
            logger.info(refno + " Get Data DB Reporting Size : "+bdCiCustmasts.size());

            return bdCiCustmasts;
        }catch(Exception ex){
            logger.error(refno + " " + ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
            // The connection is closed on success and on failure. A close error is only logged, so
            // it never replaces the list or the exception the method is already returning.
            if (connection != null) {
              try {
                connection.close();
              } catch(SQLException sqle2) {
                logger.error(refno + " " + sqle2.getMessage(), sqle2);
              }
            }
        }
    }
    
    /**
     * Stages staff rows under a fresh UUID reference.
     */
    public Integer insertCifStaffToTemp(List<BdCiCustmast> listStaffCif) throws DataAccessException{
        String refno = UUID.randomUUID().toString();
        return insertCifStaffToTemp(listStaffCif, refno);
    }
    
    /**
     * Deletes all rows via deleteStgTblCifStaff, then batch-inserts each entry via
     * insertToStgTblCifStaff, committing every 1000 rows and at the end. The delete is not
     * committed on its own; it reaches the database with the first commit, together with up to
     * 1000 inserts. The returned value adds the delete's result to the sum from the inserts.
     */
    public Integer insertCifStaffToTemp(List<BdCiCustmast> listStaffCif, String refno) throws DataAccessException{
        int result = 0;
        SqlSession sqlSession = null;
        String resource = "draritor/avantrade/configuration/mybatis.xml";
        
        try{
            Reader reader = Resources.getResourceAsReader(resource);
            SqlSessionFactory sqlSessionFactory = new SqlSessionFactoryBuilder().build(reader, System.getProperties());
            sqlSession = sqlSessionFactory.openSession(ExecutorType.BATCH);
        }catch(Exception e){
            logger.error(e.getMessage(), e);
            logger.info(e.getMessage());
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        }
        
        try{            
            result += sqlSession.delete("draritor.avantrade.ut.model.domain.IntegrationWithCoreBanking.deleteStgTblCifStaff");
            // The wording depends only on whether the delete returned a non-zero value. "Failed"
            // here means zero was returned, not that an exception occurred.
            logger.info(refno + " delete from STG_TBL_CIF_STAFF : " + (result != 0 ? "Success" : "Failed"));

            int i = 0;   
            for(BdCiCustmast cifStaff : listStaffCif){
                result += sqlSession.insert("draritor.avantrade.ut.model.domain.IntegrationWithCoreBanking.insertToStgTblCifStaff", cifStaff);
                i++;
                // Example: 1500 rows are committed at 1000 inside the loop, and the final commit
                // sends the other 500; the log shows "Commit : 1000" and then "Commit Last: 1500".
                if (i % 1000 == 0) {
                    sqlSession.commit();
                    logger.info(refno + " Commit : " + i);
                }
            }
            
            sqlSession.commit();
            logger.info(refno + " Commit Last: "+i);
            
        }catch(Exception ex){
           logger.error(refno + " " + ex.getMessage(), ex);
           throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
           sqlSession.close();
        }       
        return result;       
    }    
    
    /**
     * Returns the mapper's getCustomerEmployeeName list. The session is closed on every path, and
     * failures become DataAccessException.
     */
    public List<Customer> getCustomerEmployeeName() throws DataAccessException{
        List<Customer>  customerEmployeeNames = null;
        
        try{
            IntegrationWithCoreBankingMapper integrationWithCoreBankingMapper = getSession().getMapper(IntegrationWithCoreBankingMapper.class);
            customerEmployeeNames = integrationWithCoreBankingMapper.getCustomerEmployeeName();             
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            logger.info(ex.getMessage());
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
            closeSession();
        }
        
        return customerEmployeeNames;
    }
    
    /**
     * Like getCustomerEmployeeName, but the list comes from the mapper's
     * getNewCustomerEmployeeName query.
     */
    public List<Customer> getNewCustomerEmployeeName() throws DataAccessException{
        List<Customer>  customerEmployeeNames = null;
        
        try{
            IntegrationWithCoreBankingMapper integrationWithCoreBankingMapper = getSession().getMapper(IntegrationWithCoreBankingMapper.class);
            customerEmployeeNames = integrationWithCoreBankingMapper.getNewCustomerEmployeeName();             
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            logger.info(ex.getMessage());
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
            closeSession();
        }
        
        return customerEmployeeNames;
    }
    
    /**
     * Like getCustomerEmployeeName, but the list comes from the mapper's getAccountEmployeeName
     * query.
     */
    public List<Customer> getAccountEmployeeName() throws DataAccessException{
        List<Customer>  customerEmployeeNames = null;
        
        try{
            IntegrationWithCoreBankingMapper integrationWithCoreBankingMapper = getSession().getMapper(IntegrationWithCoreBankingMapper.class);
            customerEmployeeNames = integrationWithCoreBankingMapper.getAccountEmployeeName();             
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            logger.info(ex.getMessage());
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
            closeSession();
        }
        
        return customerEmployeeNames;
    }
    
    /**
     * Runs updateCustomerEmployeeName once per customer on one inherited session and returns the
     * sum of the affected-row counts. A failure part-way through throws after the earlier updates
     * were already issued, and this method neither commits nor rolls them back itself.
     */
    public Integer updateCustomerEmployeeName(List<Customer> customers) throws DataAccessException {
        int result = 0;
        
        try{
            IntegrationWithCoreBankingMapper integrationWithCoreBankingMapper = getSession().getMapper(IntegrationWithCoreBankingMapper.class);
            for(Customer customer : customers){
                result += integrationWithCoreBankingMapper.updateCustomerEmployeeName(customer);
            }     
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            logger.info(ex.getMessage());
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
            closeSession();
        }
            
        return result;
    }

    /**
     * Same loop as updateCustomerEmployeeName, but each customer goes through
     * updateNewCustomerEmployeeName.
     */
    public Integer updateNewCustomerEmployeeName(List<Customer> customers) throws DataAccessException {
        int result = 0;

        try{
            IntegrationWithCoreBankingMapper integrationWithCoreBankingMapper = getSession().getMapper(IntegrationWithCoreBankingMapper.class);
            for(Customer customer : customers){
                result += integrationWithCoreBankingMapper.updateNewCustomerEmployeeName(customer);
            }     
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            logger.info(ex.getMessage());
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
            closeSession();
        }
            
        return result;
    }

    /**
     * Each customer is passed to the mapper as an Object array of CIF and company name, so the
     * updated name is taken from companyName.
     */
    public Integer updateAccountEmployeeName(List<Customer> customers) throws DataAccessException {
        int result = 0;
        
        try{
            IntegrationWithCoreBankingMapper integrationWithCoreBankingMapper = getSession().getMapper(IntegrationWithCoreBankingMapper.class);
            String holderName = null;
            for(Customer customer : customers){
                holderName = customer.getCompanyName();
                result += integrationWithCoreBankingMapper.updateAccountEmployeeName(new Object[] {customer.getCif(), holderName});
            }     
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            logger.info(ex.getMessage());
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
            closeSession();
        }
        
        return result;
    }

    /**
     * For each customer, updates the customer row, its first CustomerId, every address and every
     * contact. It then deletes that CIF's row through BdCiCustmastMapper.deleteBdCiCustmast. The
     * result sums every affected-row count, deletes included, so it is not a count of customers.
     */
    public int updateCustomerByMIS(List<Customer> listCustomers) throws DataAccessException{
        int result = 0;
        try{
            CustomerMapper customerMapper = getSession().getMapper(CustomerMapper.class);
            
            int i = 0;
            logger.info("TOTAL LIST CUSTOMER = "+listCustomers.size());
            for(Customer customer : listCustomers){
                result += customerMapper.updateCustomerByMIS(customer);
                // Only the first CustomerId is updated. A customer with an empty id list throws
                // IndexOutOfBoundsException, which the catch wraps, and the remaining customers
                // are not processed.
                result += customerMapper.updateCustomerIdsByMIS(customer.getCustomerIds().get(0));
                // Addresses and contacts are updated in list order, and an empty list simply
                // updates none.
                for(CustomerAddress address : customer.getCustomerAddresses()){
                    result += customerMapper.updateCustomerAddressByMIS(address);
                }
                for(CustomerContact contact : customer.getCustomerContacts()){
                    result += customerMapper.updateCustomerContactByMIS(contact);
                }
                BdCiCustmastMapper bdCiCustmastMapper = getSession().getMapper(BdCiCustmastMapper.class);
                // The delete follows the updates for the same customer, so a customer whose update
                // throws keeps its row.
                result += bdCiCustmastMapper.deleteBdCiCustmast(new Object[] {customer.getCif()});
                
                // The check runs after a customer is processed and before i is incremented, so
                // "500" appears after the 501st customer. Example: 1200 customers log 500 and
                // 1000, then 1200 at the end, each line twice.
                if(i > 0 && i % 500 == 0) {
                    logger.info("Update Customer Data :" + i);
                    logger.info("Update Customer Data :" + i);
                }
                i++;
            } 
            logger.info("Update Customer Data :" + i);
            logger.info("Update Customer Data :" + i);
            
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            logger.info(ex.getMessage());
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
            closeSession();
        }
        return result;
    }

    /**
     * For each staged record, runs updateBdCiCustmastNew and then deleteBdCiCustmast keyed by
     * COD_CUST_ID, all on one inherited session, with a progress line every 500 records.
     */
    public int updateNewBdCiCustmast(List<BdCiCustmast> listbdBdCiCustmasts) throws DataAccessException{
        int result = 0;
        try{
            BdCiCustmastMapper bdCiCustmastMapper = getSession().getMapper(BdCiCustmastMapper.class);
            
            int i = 0;   
            for(BdCiCustmast bdCiCustmast : listbdBdCiCustmasts){
                bdCiCustmastMapper.updateBdCiCustmastNew(bdCiCustmast);
                bdCiCustmastMapper.deleteBdCiCustmast(new Object[] {bdCiCustmast.getCOD_CUST_ID()});
                
                if(i > 0 && i % 500 == 0) {
                    logger.info("Update New Customer Data :" + i);
                    logger.info("Update New Customer Data :" + i);
                }
                i++;
            } 
            logger.info("Update Customer Data :" + i);
            logger.info("Update Customer Data :" + i);
            
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            logger.info(ex.getMessage());
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
            closeSession();
        }
        return result;
    }
    
    /**
     * Applies SettlementAccount.updateSettlementAccountByMIS, addressed by statement id, to each
     * account on the inherited session, with a progress line every 500 accounts.
     */
    public int updateSettlementAccountByMIS(List<SettlementAccount> listSettlementAccounts) throws DataAccessException{
        int result = 0;
        try{
            
            int i = 0;   
            for(SettlementAccount account: listSettlementAccounts){
                getSession().update("draritor.avantrade.foundation.model.domain.SettlementAccount.updateSettlementAccountByMIS", account);
                
                if(i > 0 && i % 500 == 0) {
                    logger.info("Update Account Data :" + i);
                    logger.info("Update Account Data :" + i);
                }
                i++;
            } 
            logger.info("Update Account Data :" + i);
            logger.info("Update Account Data :" + i);
            
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            logger.info(ex.getMessage());
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
            closeSession();
        }
        return result;
    }    

    /**
     * Returns the mapper's getCustomerNotExistStaging list. The session is closed on every path,
     * and failures become DataAccessException.
     */
    public List<Customer> getCustomerNotExistStaging() throws DataAccessException{
        List<Customer>  resultListCustomer = null;
        
        try{
            IntegrationWithCoreBankingMapper integrationWithCoreBankingMapper = getSession().getMapper(IntegrationWithCoreBankingMapper.class); 
            resultListCustomer = integrationWithCoreBankingMapper.getCustomerNotExistStaging();             
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            logger.info(ex.getMessage());
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
            closeSession();
        }
        
        return resultListCustomer;
    }
    
    /**
     * Updates only the customer row through updateCustomerByMIS and returns the summed counts.
     * Unlike updateCustomerByMIS in this class, it leaves ids, addresses, contacts and
     * BdCiCustmast rows untouched.
     */
    public int updateCustomerByDbReporting(List<Customer> listCustomer) throws DataAccessException  {
        int result = 0;
        try{
            CustomerMapper customerMapper = getSession().getMapper(CustomerMapper.class);            
            for(Customer customer : listCustomer){
                result += customerMapper.updateCustomerByMIS(customer);                
            } 
            logger.info("updateCustomerByDbReporting : "+result);
            logger.info("updateCustomerByDbReporting : "+result);
            
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            logger.info(ex.getMessage());
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
            closeSession();
        }
        return result;       
    }     
    
    /**
     * For each customer, sets the name of the investment account derived from its CIF to the
     * company name through updateInvestmentAccountName and sums the affected rows. A customer with
     * no matching account adds 0. A null CIF throws NullPointerException, which the catch wraps.
     */
    public int updateInvAccountByDbReporting(List<Customer> listCustomer) throws DataAccessException  {
        int result = 0;
        try{
            for(Customer customer : listCustomer){
                String holderName = customer.getCompanyName();
                InvestmentAccount invAcct = new InvestmentAccount();
                // The account number is "INV" followed by the CIF's string form passed through
                // StringUtil.padZeros with width 12. An update affects a row only when this string
                // equals a stored account number.
                invAcct.setInvAccountNo("INV"+StringUtil.padZeros(customer.getCif().toString(), 12));
                invAcct.setInvAccountName(holderName);
                result += getSession().update("draritor.avantrade.foundation.model.domain.InvestmentAccount.updateInvestmentAccountName", invAcct);
            } 
            
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            logger.info(ex.getMessage());
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally{
            closeSession();
        }
        
        return result;       
    }     
    
}
