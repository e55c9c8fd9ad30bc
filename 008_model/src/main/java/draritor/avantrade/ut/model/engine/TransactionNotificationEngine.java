/*
 * Sends customer e-mail notifications for fund transactions from roughly the last day.
 * processEmailNotification reads its subject, message templates and mail server settings from the
 * EMAIL_NOTIF system parameter category. If a required setting is missing, it throws before any
 * transaction is touched. It then loads subscription/redemption and switching transactions through
 * selectTransactionForNotification, builds a placeholder map for each one and hands it to the mail
 * engine with a template chosen by transaction type. Each transaction is handled in its own try
 * block, so a failure is written to notification history and the loop moves on; setTrxDate
 * supplies the displayed transaction date.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.engine.SysParamEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.notification.domain.MailMessage;
import draritor.avantrade.notification.engine.MailEngine;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.dao.TransactionNotificationDAO;
import draritor.avantrade.ut.model.domain.TransactionForNotification;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Collaborating beans (DAO, mail engine, system parameter engine) are looked up from the
 * application context on every call rather than held in fields.
 */
public class TransactionNotificationEngine extends CommonEngine {

    private static final Logger log = LogManager.getLogger(TransactionNotificationEngine.class);

    /**
     * Fallback subject, used only when the MAIL_SUBJECT parameter is absent.
     */
    private static final String SUBJECT = "Notifikasi Transaksi Reksa Dana";
    /**
     * Upper bound on the failure reason stored in notification history; longer exception messages
     * are cut to their first 3000 characters.
     */
    private static final int MAX_LENGTH_ERROR_MESSAGE = 3000;
    /**
     * Shared formatter for the instructionDate and trxDate placeholders: day/month/year followed
     * by 24-hour hours and minutes.
     */
    private static final SimpleDateFormat sdfformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    /**
     * Resource key whose value is the DecimalFormat pattern used for the subscription amount
     * placeholder.
     */
    String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";


    /**
     * Picks the DAO query by type code: SUBSCRIPTION or REDEMPTION go to the general query, and
     * every other type goes to the switching query, so trxType must not be null. DraritorException
     * passes through unchanged; any other exception is logged and wrapped with the ERROR_MANAGER
     * code.
     */
    public List<TransactionForNotification> selectTransactionForNotification(Date dateFrom, Date dateTo, TrxType trxType) throws DraritorException {

        try {
            List<TransactionForNotification> listTransactions;
            TransactionNotificationDAO dao = (TransactionNotificationDAO) ContextHelper.getApplicationContext().getBean("TransactionNotificationDAO");
            if (TrxType.SUBSCRIPTION.getCode() == trxType.getCode() || TrxType.REDEMPTION.getCode() == trxType.getCode()) {
                listTransactions = dao.getTransactionForNotification(dateFrom, dateTo);
            } else {
                listTransactions = dao.getSwiTransactionForNotification(dateFrom, dateTo);
            }
            return listTransactions;
        } catch (DraritorException je) {
            throw je;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Runs one notification batch; traceCode only tags log lines and is passed on to the mail
     * engine.
     */
    public void processEmailNotification(String traceCode) throws DraritorException {

        MailEngine mailEngine = (MailEngine) ContextHelper.getApplicationContext().getBean("mailEngine");

        Date currentTime = DateUtil.getTime();
        // The query window runs from one day before the current time up to the current time.
        Date minusDayTime = DateUtil.getDateMinusDay(currentTime, 1);

        SysParamEngine sysParamEngine = (SysParamEngine) ContextHelper.getApplicationContext().getBean("sysParamEngine");
        // All parameters are fetched once and then picked out of the list by id; each lookup takes
        // the first match.
        List<SysParam> sysParams = sysParamEngine.listSysParamByCategory("EMAIL_NOTIF");

        // The subject is the only optional setting here; every other lookup below throws if its
        // parameter is absent.
        SysParam subjectSyspar = sysParams.stream().filter(sysParam -> sysParam.getId().equals(SysParamId.MAIL_SUBJECT.getId())).findFirst().orElse(null);
        String subjectEmail = (subjectSyspar == null) ? SUBJECT : subjectSyspar.getParamValue();

        SysParam templateSubSyspar = sysParams.stream().filter(sysParam -> sysParam.getId().equals(SysParamId.MAIL_TEMPLATE_SUB.getId())).findFirst().orElse(null);
        if (templateSubSyspar == null) {
            log.error("[{}] [ENGINE] message template subscription is not set in system parameter", traceCode);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "Message Template Subscription is not set in system parameter.");
        }
        String templateSubs = templateSubSyspar.getParamValue();

        SysParam templateRedSyspar = sysParams.stream().filter(sysParam -> sysParam.getId().equals(SysParamId.MAIL_TEMPLATE_RED.getId())).findFirst().orElse(null);
        if (templateRedSyspar == null) {
            log.error("[{}] [ENGINE] message template redemption is not set in system parameter", traceCode);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "Message Template Redemption is not set in system parameter.");
        }
        String templateRed = templateRedSyspar.getParamValue();

        SysParam templateSwiSyspar = sysParams.stream().filter(sysParam -> sysParam.getId().equals(SysParamId.MAIL_TEMPLATE_SWI.getId())).findFirst().orElse(null);
        if (templateSwiSyspar == null) {
            log.error("[{}] [ENGINE] message template subscription is not set in system parameter", traceCode);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "Message Template Subscription is not set in system parameter.");
        }
        String templateSwi = templateSwiSyspar.getParamValue();

        SysParam hostSyspar = sysParams.stream().filter(sysParam -> sysParam.getId().equals(SysParamId.MAIL_HOST.getId())).findFirst().orElse(null);
        if (hostSyspar == null) {
            log.error("[{}] [ENGINE] mail host is not set in system parameter", traceCode);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "Mail Host is not set in system parameter.");
        }
        String mailHost = hostSyspar.getParamValue();

        SysParam portSyspar = sysParams.stream().filter(sysParam -> sysParam.getId().equals(SysParamId.MAIL_PORT.getId())).findFirst().orElse(null);
        if (portSyspar == null) {
            log.error("[{}] [ENGINE] mail port is not set in system parameter", traceCode);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "Mail Port is not set in system parameter.");
        }
        String mailPort = portSyspar.getParamValue();

        SysParam unameSyspar = sysParams.stream().filter(sysParam -> sysParam.getId().equals(SysParamId.MAIL_USER.getId())).findFirst().orElse(null);
        if (unameSyspar == null) {
            log.error("[{}] [ENGINE] mail user is not set in system parameter", traceCode);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "Mail User is not set in system parameter.");
        }
        String mailUser = unameSyspar.getParamValue();

        SysParam passwdSyspar = sysParams.stream().filter(sysParam -> sysParam.getId().equals(SysParamId.MAIL_PASSWORD.getId())).findFirst().orElse(null);
        if (passwdSyspar == null) {
            log.error("[{}] [ENGINE] mail password is not set in system parameter", traceCode);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "Mail Password is not set in system parameter.");
        }
        String mailPasswd = passwdSyspar.getParamValue();

        SysParam senderSyspar = sysParams.stream().filter(sysParam -> sysParam.getId().equals(SysParamId.MAIL_SENDER.getId())).findFirst().orElse(null);
        if (senderSyspar == null) {
            log.error("[{}] [ENGINE] sender mail address is not set in system parameter", traceCode);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "Sender Mail Address is not set in system parameter.");
        }
        String senderMailAdress = senderSyspar.getParamValue();

        SysParam templatePathSyspar = sysParams.stream().filter(sysParam -> sysParam.getId().equals(SysParamId.MAIL_TEMPLATE_PATH.getId())).findFirst().orElse(null);
        if (templatePathSyspar == null) {
            log.error("[{}] [ENGINE] template path is not set in system parameter", traceCode);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "Template Path is not set in system parameter.");
        }
        String templatePath = templatePathSyspar.getParamValue();

        List<TransactionForNotification> allTransactions = new ArrayList<>();

        // Passing SUBSCRIPTION and then SWITCHING_OUT makes each DAO query run exactly once; the
        // combined list holds the general-query rows first and the switching rows after them.
        List<TransactionForNotification> listSubRedTrx = selectTransactionForNotification(minusDayTime, currentTime, TrxType.SUBSCRIPTION);
        List<TransactionForNotification> listSwiTrx = selectTransactionForNotification(minusDayTime, currentTime, TrxType.SWITCHING_OUT);
        allTransactions.addAll(listSubRedTrx);
        allTransactions.addAll(listSwiTrx);

        log.info("[{}] [ENGINE] total transaction batch for email notification {} ", traceCode, allTransactions.size());
        for (TransactionForNotification transaction : allTransactions) {
            log.info("[{}] [ENGINE] processing email notification for transaction {}", traceCode, transaction.getTrxNo());

            try {

                // recipient null validation
                if (transaction.getCustomerEmail() == null || transaction.getCustomerEmail().isEmpty()) {
                    // A missing or empty address is recorded in history with recipient "N/A"
                    // before the already-sent check, so a transaction with no address gets a new
                    // history row on every run that selects it.
                    log.info("[{}] [ENGINE] no recepient for transaction {}", traceCode, transaction.getTrxNo());
                    // insert email history
                    String failReason = "email address is not valid";
                    mailEngine.insertNotificationHistory(subjectEmail, "N/A", transaction.getTrxNo(), failReason);
                    continue;
                }

                log.info("[{}] [ENGINE] recipient : {}", traceCode, transaction.getCustomerEmail());

                // The displayed transaction date may move to the price date (see setTrxDate); the
                // instruction date always shows the creation time.
                Date trxDateAfterCompared = setTrxDate(transaction.getCreatedDate(), transaction.getPriceDate());

                Map messageMap = new HashMap();

                //add params
                messageMap.put("refNo", transaction.getTrxNo());
                messageMap.put("instructionDate", sdfformat.format(transaction.getCreatedDate()));
                messageMap.put("trxDate", sdfformat.format(trxDateAfterCompared));
                messageMap.put("sid", transaction.getCustomerSid());
                // The stored type is a Number and is narrowed to short for the enum lookup.
                messageMap.put("trxType", TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription());


                //already send notification check
                if (mailEngine.isAlreadySendNotificationSuccessfully(transaction.getTrxNo())) {
                    // Only a previous successful send skips the transaction, so transactions whose
                    // earlier attempts failed are tried again whenever they fall in the window.
                    log.debug("[{}] [ENGINE] transaction with order no {} already have success notification", traceCode, transaction.getOrderNo());
                    continue;
                }

                String templateFileName;

                // Subscription, redemption and RSP share the product name and settlement account
                // placeholders. Redemption then switches to its own template and shows units,
                // while subscription and RSP show a formatted amount. Any other type is treated as
                // switching, with origin and destination product names and units.
                if (TrxType.SUBSCRIPTION.getCode() == transaction.getTrxType().shortValue() || TrxType.REDEMPTION.getCode() == transaction.getTrxType().shortValue() || TrxType.RSP.getCode() == transaction.getTrxType().shortValue()) {

                    templateFileName = templateSubs;
                    messageMap.put("prdName", transaction.getPrdName());
                    messageMap.put("accNo", transaction.getStlAccNo());

                    if (TrxType.REDEMPTION.getCode() == transaction.getTrxType().shortValue()) {
                        templateFileName = templateRed;
                        messageMap.put("orderUnit", transaction.getOrderUnit());
                    } else {

                        // The amount is the currency code, a space, then the amount rendered by
                        // the configured pattern; for example, currency "USD" and an amount of
                        // 1500 give "USD " followed by that pattern's rendering of 1500.
                        NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
                        BigDecimal trxAmount = transaction.getTrxAmount();
                        String trxCurrency = transaction.getTrxCurrency();
                        String amountFormated = trxCurrency + " " + numberFormatDecimal.format(trxAmount);
                        messageMap.put("amount", amountFormated);

                    }
                } else {
                    templateFileName = templateSwi;
                    messageMap.put("prdNameOrigin", transaction.getPrdNameOrigin());
                    messageMap.put("prdNameDest", transaction.getPrdNameDestination());
                    messageMap.put("orderUnit", transaction.getOrderUnit());
                }

                //send email

                MailMessage mailMessage = new MailMessage();
                mailMessage.setSubject(subjectEmail);
                mailMessage.setTo(transaction.getCustomerEmail());
                mailMessage.setMessageMap(messageMap);
                // The host, port, credentials, sender and template path read above are passed on
                // every send, together with the transaction number and trace code.
                mailEngine.sendEmailCustomTemplate(mailMessage, templateFileName, transaction.getTrxNo(), mailHost, mailPort, mailUser, mailPasswd, senderMailAdress, templatePath, traceCode);

            } catch (Exception ex) {
                // insert into email history
                String logMessage = "[{" + traceCode + "}| [ENGINE] " + ex.getMessage();
                log.error(logMessage, ex);
                // Some exceptions carry no message, so toString is used to keep the failure reason
                // non-null.
                String exMessage = ex.getMessage() == null ? ex.toString() : ex.getMessage();
                // For example, a 4000-character message is stored as its first 3000 characters,
                // and a 200-character message is stored whole.
                String failReason = exMessage.length() > MAX_LENGTH_ERROR_MESSAGE ? exMessage.substring(0, MAX_LENGTH_ERROR_MESSAGE) : exMessage;
                // A failure is recorded against the transaction number with recipient "N/A", and
                // the loop continues with the next transaction.
                mailEngine.insertNotificationHistory(subjectEmail, "N/A", transaction.getTrxNo(), failReason);
            }

        }

    }


    /**
     * Returns createdDate unchanged unless priceDate is strictly later. In that case it returns
     * priceDate's calendar day with the hour set to 0 and the minute to 1, while keeping
     * priceDate's seconds and milliseconds, in the default time zone. For example, a transaction
     * created in the afternoon and priced the next day shows that next day at 00:01, while equal
     * or earlier price dates keep the creation time. Both arguments must be non-null.
     */
    public Date setTrxDate(Date createdDate, Date priceDate) {

        if (priceDate.compareTo(createdDate) > 0) {
            Calendar priceDateTime = Calendar.getInstance();
            priceDateTime.setTime(priceDate);
            priceDateTime.set(Calendar.HOUR_OF_DAY, 0);
            priceDateTime.set(Calendar.MINUTE, 1);
            createdDate = priceDateTime.getTime();

        }

        return createdDate;

    }

}
