/*
 * Checks an account's investment accounts so that no settlement currency is reached by more than
 * one of them. validate walks every investment holder of every investment account and resolves the
 * holder's settlement account, first from the account's own list and then through the
 * AccountEngine. It groups investment account numbers by that settlement account's currency code.
 * Currencies with two or more distinct numbers go into the shared map, which then sets isValid and
 * the text for getErrorMessage, so callers must run validate before reading either result.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.avantrade.foundation.model.domain.Account;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.InvestmentHolder;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.AccountEngine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.Logger;

/**
 * Validates that each settlement currency of an account is associated with at
 * most one investment account.
 */
public class OneCurrencyToOneInvestmentAccountValidator {
    private AccountEngine accountEngine;
    private Logger logger;
    private Account account;
    private String errorMessage;
    /**
     * Holds only offending currencies, each mapped to the set of distinct investment account
     * numbers that use it; an empty map after validate means the check passed.
     */
    private Map<String, Set<String>> oneCurrencyWithManyInvestmentAccountsMap;
    private boolean isValid;

    /**
     * Starts as valid with an empty message, so isValid and getErrorMessage report success if read
     * before validate runs.
     */
    protected OneCurrencyToOneInvestmentAccountValidator(
            AccountEngine accountEngine, Logger logger, Account account) {
        this.accountEngine = accountEngine;
        this.logger = logger;
        this.account = account;
        this.errorMessage = "";
        this.oneCurrencyWithManyInvestmentAccountsMap = new HashMap<String, Set<String>>();
        this.isValid = true;
    }

    /**
     * Any exception from the lookup is logged and marks the account invalid, with the exception
     * text placed in the message instead of the currency list.
     */
    protected void validate() {
        try {
            retrieveOneCurrencyWithManyInvestmentAccountsMap();

            // Example: INV1 has holders on USD and HKD settlement accounts and INV2 on a USD one;
            // USD maps to {INV1, INV2} and is flagged, while HKD maps to {INV1} and is not.
            if (oneCurrencyWithManyInvestmentAccountsMap.size() > 0) {
                isValid = false;
                buildErrorMessage();
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            isValid = false;
            errorMessage = "Error occurred: ".concat(e.getMessage());
        }
    }

    protected boolean isValid() {
        return isValid;
    }

    protected String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Builds one sentence that lists every flagged currency with its account numbers in
     * parentheses, adds separators only between items, and appends the rule after the last
     * currency. For the example above the result reads: Many investment accounts are associated to
     * the following currency(s): USD (INV1, INV2). Only 1 investment account is allowed for 1
     * currency. The order follows HashMap and HashSet iteration, so it is not fixed.
     */
    private void buildErrorMessage() {
        StringBuilder messageStringBuilder = new StringBuilder();

        messageStringBuilder
                .append("Many investment accounts are associated to the following currency(s): ");

        Iterator<String> currencyCodeIterator = oneCurrencyWithManyInvestmentAccountsMap
                .keySet().iterator();

        while (currencyCodeIterator.hasNext()) {
            String currencyCode = currencyCodeIterator.next();
            messageStringBuilder.append(currencyCode).append(" (");

            Iterator<String> investmentAccountNoIterator = oneCurrencyWithManyInvestmentAccountsMap
                    .get(currencyCode).iterator();

            while (investmentAccountNoIterator.hasNext()) {
                String investmentAccountNo = investmentAccountNoIterator.next();
                messageStringBuilder.append(investmentAccountNo);

                if (investmentAccountNoIterator.hasNext()) {
                    messageStringBuilder.append(", ");
                }
            }

            messageStringBuilder.append(")");

            if (currencyCodeIterator.hasNext()) {
                messageStringBuilder.append(", ");
            } else {
                messageStringBuilder
                        .append(". Only 1 investment account is allowed for 1 currency.");
            }
        }

        errorMessage = messageStringBuilder.toString();
    }

    private void retrieveOneCurrencyWithManyInvestmentAccountsMap()
            throws Exception {
        Map<String, Set<String>> currencyInvestmentAccounts = new HashMap<String, Set<String>>();

        List<InvestmentAccount> investmentAccounts = account
                .getInvestmentAccounts();
        Iterator<InvestmentAccount> investmentAccountIterator = investmentAccounts
                .iterator();

        while (investmentAccountIterator.hasNext()) {
            InvestmentAccount investmentAccount = investmentAccountIterator
                    .next();

            List<InvestmentHolder> investmentHolders = investmentAccount
                    .getInvestmentHolders();
            String investmentAccountNo = investmentAccount.getInvAccountNo();

            Iterator<InvestmentHolder> investmentHolderIterator = investmentHolders
                    .iterator();

            while (investmentHolderIterator.hasNext()) {
                InvestmentHolder investmentHolder = investmentHolderIterator
                        .next();

                // Settlement accounts already held on the account object take precedence; the
                // engine is asked only when none of them has this id.
                SettlementAccount settlementAccount = retrieveTransientSettlementAccountDataById(investmentHolder
                        .getStlAccountId());

                if (settlementAccount == null) {
                    settlementAccount = accountEngine
                            .loadSettlementAccount(investmentHolder
                                    .getStlAccountId());
                }

                // A holder whose settlement account is found in neither place is skipped and adds
                // nothing to any currency.
                if (settlementAccount != null) {
                    String currencyCode = settlementAccount.getCurrencyCode();
                    String settlementAccountNo = settlementAccount
                            .getStlAccountNo();

                    if (!currencyInvestmentAccounts.containsKey(currencyCode)) {
                        currencyInvestmentAccounts.put(currencyCode,
                                new HashSet<String>());
                    }

                    // Numbers are kept per currency in a set, so an investment account with
                    // several holders in the same currency counts once and cannot trigger the
                    // check on its own.
                    if (!currencyInvestmentAccounts.get(currencyCode)
                            .contains(investmentAccountNo)) {
                        currencyInvestmentAccounts.get(currencyCode).add(
                                investmentAccountNo);
                    }
                }
            }
        }

        Iterator<String> currencyCodeIterator = currencyInvestmentAccounts
                .keySet().iterator();

        // Only currencies reached by more than one distinct investment account number are copied
        // into the shared map.
        while (currencyCodeIterator.hasNext()) {
            String currencyCode = currencyCodeIterator.next();

            if (currencyInvestmentAccounts.get(currencyCode).size() > 1) {
                oneCurrencyWithManyInvestmentAccountsMap.put(currencyCode,
                        currencyInvestmentAccounts.get(currencyCode));
            }
        }
    }

    /**
     * Retrieve the transient object of settlement account by the account id in
     * Account object.
     * 
     * @param settlementAccountId
     *            Settlement account id
     * 
     * @return Settlement account object of which Id is settlementAccountId
     */
    private SettlementAccount retrieveTransientSettlementAccountDataById(
            UUID settlementAccountId) {
        // The scan does not stop at a match, so if several settlement accounts carry the id the
        // last one wins; null is returned when none matches.
        SettlementAccount settlementAccount = null;

        Iterator<SettlementAccount> settlementAccountIterator = account
                .getSettlementAccounts().iterator();

        while (settlementAccountIterator.hasNext()) {
            SettlementAccount transientSettlementAccount = settlementAccountIterator
                    .next();

            if (settlementAccountId.equals(transientSettlementAccount
                    .getStlAccountId())) {
                settlementAccount = transientSettlementAccount;
            }
        }

        return settlementAccount;
    }
}
