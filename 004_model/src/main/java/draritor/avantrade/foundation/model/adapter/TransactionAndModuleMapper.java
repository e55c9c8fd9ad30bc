/*
 * MyBatis mapper interface, obtained through session.getMapper, whose methods are bound by name to
 * statements that link transaction types, modules and module groups and load workspace tasks.
 */
package draritor.avantrade.foundation.model.adapter;

import draritor.avantrade.foundation.model.domain.WorkspaceTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface TransactionAndModuleMapper {

    public List<Integer> getTrxTypesPerModule(int moduleId);

    public List<Integer> getModulesPerModuleGroup(int moduleGroup);

    public Integer getModuleFromTrxType(int trxType);

    public WorkspaceTask getWorkspaceTask(Map<String, Object> parameterMap);

    List<Integer> getTrxTypeListPerModuleGroup(int moduleGroup);

    public List<HashMap<String, Object>> listModules();

}
