/*
 * Groups a list of AVMApplicationData under a key string and an optional submitter id, and holds a
 * list of ManagementFeeDtl attached afterwards through setListFeeDtl. Unlike the fee details it
 * carries, it is not Serializable.
 */
package draritor.avantrade.ut.model.domain;

import draritor.avm.domain.AVMApplicationData;

import java.util.List;

public class ManagementFeeAVMGroup
{

    private String submitterId;
    private String keyGroup;
    private List<AVMApplicationData> data;
    private List<ManagementFeeDtl> listFeeDtl;

    public ManagementFeeAVMGroup(String submitterId, String keyGroup, List<AVMApplicationData> data)
    {
        this.submitterId = submitterId;
        this.keyGroup = keyGroup;
        // Keeps the caller's list reference and does not copy it.
        this.data = data;
    }

    /**
     * Leaves submitterId null; after either constructor, listFeeDtl stays null until it is set.
     */
    public ManagementFeeAVMGroup(String keyGroup, List<AVMApplicationData> data)
    {
        this.keyGroup = keyGroup;
        this.data = data;
    }

    public String getSubmitterId()
    {
        return submitterId;
    }

    public void setSubmitterId(String submitterId)
    {
        this.submitterId = submitterId;
    }

    public String getKeyGroup()
    {
        return keyGroup;
    }

    public void setKeyGroup(String keyGroup)
    {
        this.keyGroup = keyGroup;
    }

    public List<AVMApplicationData> getData()
    {
        return data;
    }

    public void setData(List<AVMApplicationData> data)
    {
        this.data = data;
    }

    public List<ManagementFeeDtl> getListFeeDtl()
    {
        return listFeeDtl;
    }

    public void setListFeeDtl(List<ManagementFeeDtl> listFeeDtl)
    {
        this.listFeeDtl = listFeeDtl;
    }
}
