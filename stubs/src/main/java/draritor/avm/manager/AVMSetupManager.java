// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.manager;

import draritor.DraritorException;
import draritor.avm.dao.mybatis.MyBatisAVMDAO;
import draritor.avm.domain.AVM;
import draritor.avm.domain.AVMApprover;
import draritor.avm.domain.AVMLevel;
import draritor.avm.domain.AVMRuleLookupDetail;
import draritor.avm.domain.AVMRuleMapping;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;

/**
 * Setup of the approval models (bean "avmSetupManager"): AVMs, their levels and approvers, the
 * transaction types they serve, and the vocabulary used to show level rules.
 */
public class AVMSetupManager {

	private MyBatisAVMDAO avmDAO = new MyBatisAVMDAO();

	public MyBatisAVMDAO getAvmDAO() {
		return avmDAO;
	}

	public void setAvmDAO(MyBatisAVMDAO avmDAO) {
		this.avmDAO = avmDAO;
	}

	/** Stores the AVM with its levels. */
	public void createAVMTemplate(AVM avm, List<AVMLevel> levels) throws DraritorException {
		avmDAO.insertTemplate(avm, levels == null ? new ArrayList<AVMLevel>() : levels);
	}

	/** Adds the approvers to their AVM levels. */
	public void assignApprover(List<AVMApprover> approvers) throws DraritorException {
		if (approvers != null && !approvers.isEmpty()) {
			avmDAO.insertApprovers(approvers, new ArrayList<UUID>());
		}
	}

	public void updateAVM(AVM avm) throws DraritorException {
		avmDAO.updateAVM(avm);
	}

	/** Stores each level, in place of the stored level of its AVM and sequence if there is one. */
	public void updateAVMLevels(List<AVMLevel> levels) throws DraritorException {
		avmDAO.updateLevels(levels);
	}

	/** The approvers become the whole approver set of the AVMs they belong to. */
	public void updateAVMApprovers(List<AVMApprover> approvers) throws DraritorException {
		if (approvers == null || approvers.isEmpty()) {
			return;
		}
		Set<UUID> avmIds = new LinkedHashSet<UUID>();
		for (AVMApprover approver : approvers) {
			avmIds.add(approver.getAvmId());
		}
		avmDAO.insertApprovers(approvers, new ArrayList<UUID>(avmIds));
	}

	/** Unmaps the transaction types from the AVM; a null list unmaps all of them. */
	public void deleteMappedAVMAndTrxTypeList(UUID avmId, List<Integer> trxTypes) throws DraritorException {
		if (trxTypes == null || !trxTypes.isEmpty()) {
			avmDAO.deleteTrxTypes(avmId, trxTypes);
		}
	}

	public void mapAVMAndTransactionTypeList(UUID avmId, List<Integer> trxTypes) throws DraritorException {
		if (trxTypes != null && !trxTypes.isEmpty()) {
			avmDAO.insertTrxTypes(avmId, trxTypes);
		}
	}

	/** The AVM, or null if there is none. */
	public AVM getAVMById(UUID avmId) throws DraritorException {
		return avmDAO.getAVMById(avmId);
	}

	/** The levels of the AVM by levelSequence. */
	public List<AVMLevel> getAVMLevelList(UUID avmId) throws DraritorException {
		return avmDAO.getLevels(avmId);
	}

	public List<AVMApprover> getAVMApprovers(UUID avmId) throws DraritorException {
		return avmDAO.getApprovers(avmId);
	}

	public List<AVMApprover> getAVMApproversByLevel(UUID avmId, int levelSequence) throws DraritorException {
		return avmDAO.getApproversByLevel(avmId, levelSequence);
	}

	/** AVMs whose name contains the text, ignoring case; all of them for null or "". */
	public List<AVM> findAVM(String name) throws DraritorException {
		return avmDAO.findAVM(name, RowBounds.DEFAULT);
	}

	/** One page of findAVM(name): limit AVMs from offset. */
	public List<AVM> searchAVM(String name, int offset, int limit) throws DraritorException {
		return avmDAO.findAVM(name, new RowBounds(offset, limit));
	}

	/** Number of AVMs findAVM(name) gives. */
	public long countAVM(String name) throws DraritorException {
		return avmDAO.countAVM(name);
	}

	/** The rule attribute of the token, or null. */
	public AVMRuleMapping getAVMRuleMapping(String attributeToken) throws DraritorException {
		return avmDAO.getRuleMapping(attributeToken);
	}

	/** The operator entry of the lookup header whose value is the quoted tokens, e.g. '==''USD', or null. */
	public AVMRuleLookupDetail getAVMRuleLookupDetail(String lookupHeaderId, String lookupValue)
			throws DraritorException {
		return avmDAO.getRuleLookupDetail(lookupHeaderId, lookupValue);
	}

	public List<AVMRuleLookupDetail> getRuleLookupDetails(String lookupHeaderId) throws DraritorException {
		return avmDAO.getRuleLookupDetails(lookupHeaderId);
	}
}
