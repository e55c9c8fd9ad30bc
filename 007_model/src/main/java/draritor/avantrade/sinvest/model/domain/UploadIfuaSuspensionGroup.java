/*
 * Wraps one UploadIfuaSuspensionSTG row together with a group id, a file name and an int flag, so
 * the row and its upload context travel and serialize as one object.
 */
package draritor.avantrade.sinvest.model.domain;

import java.io.Serializable;
import java.util.UUID;

public class UploadIfuaSuspensionGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Held by reference; toString prints it through the row's own toString.
     */
    private UploadIfuaSuspensionSTG uploadIfuaStructure;

    private UUID uploadIfuaGroupId;

    /**
     * Separate from the wrapped row's fileName; nothing copies one into the other.
     */
    private String fileName;

    /**
     * Primitive int, so a flag that was never set reads as 0 rather than null.
     */
    private int flagType;

    public UploadIfuaSuspensionSTG getUploadIfuaStructure() {
        return uploadIfuaStructure;
    }

    public void setUploadIfuaStructure(UploadIfuaSuspensionSTG uploadIfuaStructure) {
        this.uploadIfuaStructure = uploadIfuaStructure;
    }

    public UUID getUploadIfuaGroupId() {
        return uploadIfuaGroupId;
    }

    public void setUploadIfuaGroupId(UUID uploadIfuaGroupId) {
        this.uploadIfuaGroupId = uploadIfuaGroupId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFlagType() {
        return flagType;
    }

    public void setFlagType(int flagType) {
        this.flagType = flagType;
    }

    @Override
    public String toString() {
        return "UploadIfuaSuspensionGroup{" +
                "uploadIfuaStructure=" + uploadIfuaStructure +
                ", uploadIfuaGroupId=" + uploadIfuaGroupId +
                ", fileName='" + fileName + '\'' +
                ", flagType=" + flagType +
                '}';
    }
}
