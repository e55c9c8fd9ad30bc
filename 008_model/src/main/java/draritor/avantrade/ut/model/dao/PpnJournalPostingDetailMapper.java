/*
 * Declares the statements for PPN journal posting detail rows. Writes take the entity, the
 * id-based select and delete bind one UUID by name through @Param, and the searches and the
 * header-and-transaction lookup take the positional Object[] that PpnJournalPostingDao builds.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.PpnJournalPostingDetail;

import java.util.List;
import java.util.UUID;

import org.apache.ibatis.annotations.Param;

public interface PpnJournalPostingDetailMapper {
    public void insertDetail(PpnJournalPostingDetail ppnJournalPostingDetail);
    public PpnJournalPostingDetail selectDetailById(@Param("ppnJournalPostingDetailId") UUID ppnJournalPostingDetailId);
    public List<PpnJournalPostingDetail> searchTrxForPpnJournalPostingDetail(Object[] params);
    public List<PpnJournalPostingDetail> searchMgtFeeForPpnJournalPostingDetail(Object[] params);
    public void updateDetail(PpnJournalPostingDetail ppnJournalPostingDetail);
    public void deleteDetail(@Param("ppnJournalPostingDetailId") UUID ppnJournalPostingDetailId);
    public PpnJournalPostingDetail selectDetailByHdrAndTrxId(Object[] params);
    
}
