/*
 * Backs the resubmit form for one rejected exchange rate. On compose it registers the window with
 * its parent, sets the value box's format and, when an "AVMData" argument is present, prefills the
 * rate date and fills the currency list, preselecting the rejected rate's currency. Save checks
 * only that the value is not empty, then navigates to the resubmit-confirm page with the form
 * values and the rejection details passed on. Back returns to the rejected-list window that the
 * parent holds.
 */
package draritor.avantrade.foundation.web.exchangerate.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.ExchangeRate;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationExchangeRateResubmitComposer extends CommonComposer {
    private static final long serialVersionUID = -2829882208618839971L;

    private Window winExchangeParameterResubmit;
    private AbstractMainWindowRejected parent;
    private Textbox txtExchangeRateId;
    private Listbox ltbCurrency;
    private Decimalbox txtValue;
    private DateboxRefined dtbExchangeRate;
    private Label errValueEmpty;
    
    private static final String AVM_DATA = "AVMData";
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
        .getDateFormat());    
    
    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    
    /**
     * Returns false when isEmptyDecimalbox reports the value box empty; that is the only check
     * before Save navigates.
     */
    public boolean doValidate () {
        boolean flag = true; 
        if (ComponentValidation.isEmptyDecimalbox (txtValue, errValueEmpty)) {
            flag = false;
        }
        return flag;
    }
    
    @Override
    public void doAfterCompose (Component comp) throws Exception {
        super.doAfterCompose (comp);
        ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
        .getApplicationContext ().getBean ("ReferenceLookupEngine");
        parent = (AbstractMainWindowRejected) winExchangeParameterResubmit
        .getParent ();
        // Registering the window lets the parent keep track of this form alongside the
        // rejected-list window it already holds.
        parent.setWinResubmit (winExchangeParameterResubmit);
        
        /** Set the format to the decimal box **/
        txtValue.setFormat (ResourceHelper
                .getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
        
        // Without an "AVMData" argument nothing is prefilled and the currency list stays empty.
        AVMApplicationData AVMData = (AVMApplicationData) arg.get("AVMData");
        if (AVMData != null) {
            Object serializedObject = Serialization
                    .deserializedObject (AVMData.getSerializedData ());
            ExchangeRate exRate = (ExchangeRate) serializedObject;
            // Starts as an empty list so that, if the lookup throws, the loop below adds nothing.
            // The error is sent to the notify page, but the date is still set afterwards.
            List<Currency> currencies = new ArrayList<Currency>();
            try {
                currencies = engineRef.getCurrencies ();
            } catch (DraritorException e) {
                Map<String, Object> argError = new HashMap<String, Object>();
                argError.put ("title", CommonFns.getLabel("msg.common.systemerror"));
                argError.put ("Notification", MessageHelper.getMessage(e.getCode (), new Object[] {}));
                navigateTo (ResourceHelper
                        .getFoundationResource("zul.notify"),argError,
                        winExchangeParameterResubmit);
            }
            
            /** Set before user action **/
            dtbExchangeRate.setValue (exRate.getExchangeRateDate ());
            for (Currency currency : currencies) {
                Listitem listitem = new Listitem ();
                listitem.setValue (currency.getCurrencyCode ());
                listitem.setLabel (currency.getCurrencyCode ());
                listitem.setParent (ltbCurrency);
                
                // Selects the item whose code equals the rejected rate's currency; if no code
                // matches, no item is selected.
                if (currency.getCurrencyCode ().equals (exRate.getCurrency())) {
                    listitem.setSelected (true);
                }
            }
            
        }
   }
    
    /**
     * Reads the currency code and label from the selected list item and copies "rejectionNote",
     * "rejectBy" and "AVMData" from the incoming arguments; these are the same keys the rejected
     * list's getArgs and row renderer put into the map they navigate with.
     */
    public Map<String, Object> getArgs () {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put ("exchangeRateId", txtExchangeRateId.getValue ());
        args.put ("date", dtbExchangeRate.getValue ());
        args.put ("dateLabel" ,sdf.format (dtbExchangeRate.getValue ()));
        args.put ("currency", ltbCurrency.getItemAtIndex 
                (ltbCurrency.getSelectedIndex ()).getValue ());
        args.put ("currencyDesc", ltbCurrency.getItemAtIndex 
                (ltbCurrency.getSelectedIndex ()).getLabel ());
        args.put ("value", txtValue.getValue ());
        args.put ("title" , CommonFns.getLabel("lbl.foundation.exchangerate.title.resubmitconfirm"));
        args.put ("rejectionNote", arg.get ("rejectionNote"));
        args.put ("rejectBy", arg.get("rejectBy"));
        args.put (AVM_DATA, arg.get("AVMData"));
        return args;
    }
    
    /**
     * Navigates to the confirm page only when validation passes, so an empty value keeps the user
     * on this form.
     */
    public void onClick$btnSave (Event e) {
        if (doValidate ()) {
            navigateTo(ResourceHelper
                    .getFoundationResource("zul.exchangeRateResubmitConfirm"),
                    getArgs(), winExchangeParameterResubmit);
        }
    }
    
    public void onClick$btnBack (Event e) {
        // Returns to the list window that the rejected-list composer stored in the parent.
        backTo (parent.getWinRejectedList(), winExchangeParameterResubmit);
    }
    
}
