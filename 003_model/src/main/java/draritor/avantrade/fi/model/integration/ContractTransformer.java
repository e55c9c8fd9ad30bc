/*
 * Turns a Transaction message payload into a new Contract: it copies the trxId and face value,
 * then adds a freshly generated contract number and a random contract UUID.
 */
package draritor.avantrade.fi.model.integration;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.Contract;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.integration.Message;

public class ContractTransformer {
	private static final Logger log = LogManager.getLogger(ContractTransformer.class);
	private ReferenceNoGenerator transactionNoGenerator;

	public Contract transformTransactionObject(Message<Object> message)
			throws Exception {
		log.info("begin transform transaction to contract");
		// The generator bean is fetched from the application context on every call and stored in
		// the field, replacing any earlier value.
		transactionNoGenerator = (ReferenceNoGenerator) ContextHelper.getApplicationContext()
				.getBean("FITransactionNoGenerator");
		
		// The payload must be a Transaction; any other type fails the cast with a
		// ClassCastException.
		Transaction transaction = (Transaction) message.getPayload();
		
		Contract contract = new Contract();
		contract.setTrxId(transaction.getTrxId());
		// The number is always generated with the BUY type code, whatever the transaction itself
		// is.
		contract.setContractNo(transactionNoGenerator.generateContractNo(TrxType.BUY.getCode()));
		contract.setFaceValue(transaction.getFaceValue());
		// A new contract starts with its remaining face value equal to its full face value.
		contract.setRemainingFaceValue(transaction.getFaceValue());
		contract.setTrxContractId(UUID.randomUUID());
		
		log.info("end transform transaction to contract");
		return contract;
	}	
}
