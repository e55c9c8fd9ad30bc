/*
 * Declares insert, select, update and delete for PPN journal posting groups. Writes take the
 * entity, and the id-based calls bind one UUID under the name ppnJournalPostingGroupId.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.PpnJournalPostingGroup;

import java.util.UUID;

import org.apache.ibatis.annotations.Param;

public interface PpnJournalPostingGroupMapper {
    public void insertGroup(PpnJournalPostingGroup ppnJournalPostingGroup);
    public PpnJournalPostingGroup selectGroupById(@Param("ppnJournalPostingGroupId") UUID ppnJournalPostingGroupId);
    public void updateGroup(PpnJournalPostingGroup ppnJournalPostingGroup);
    public void deleteGroup(@Param("ppnJournalPostingGroupId") UUID ppnJournalPostingGroupId);
    
}
