/*
 * Declares the statements for PPN journal posting headers: entity-based writes, a name-bound UUID
 * select and delete, and two count-and-search pairs taking positional arrays. The counts return a
 * boxed Long, but PpnJournalPostingDao calls only the searches, so it receives a page without a
 * total.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.PpnJournalPostingHeader;

import java.util.List;
import java.util.UUID;

import org.apache.ibatis.annotations.Param;

public interface PpnJournalPostingHeaderMapper {
    public void insertHeader(PpnJournalPostingHeader ppnJournalPostingHeader);
    public PpnJournalPostingHeader selectHeaderById(@Param("ppnJournalPostingHeaderId") UUID ppnJournalPostingHeaderId);
    public Long countTrxForPpnJournalPosting(Object[] params);
    public List<PpnJournalPostingHeader> searchTrxForPpnJournalPosting(Object[] params);
    public Long countMgtFeeForPpnJournalPosting(Object[] params);
    public List<PpnJournalPostingHeader> searchMgtFeeForPpnJournalPosting(Object[] params);
    public void updateHeader(PpnJournalPostingHeader ppnJournalPostingHeader);
    public void deleteHeader(@Param("ppnJournalPostingHeaderId") UUID ppnJournalPostingHeaderId);
    
}
