/*
 * Adds to the inherited Document a sequence number and a UUID reference to a certification format;
 * toString puts the Document's own text first.
 */
package draritor.avantrade.foundation.model.domain;

import java.util.UUID;

public class SalesCertification extends Document {
	private static final long serialVersionUID = 1L;
	
    /**
     * seq is a boxed Long, so an unset sequence reads as null rather than zero.
     */
    private Long seq;
    
    private UUID formatCertification;

	public Long getSeq() {
		return seq;
	}

	public void setSeq(Long seq) {
		this.seq = seq;
	}

	public UUID getFormatCertification() {
		return formatCertification;
	}

	public void setFormatCertification(UUID formatCertification) {
		this.formatCertification = formatCertification;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		return "SalesCertification [document=" + super.toString() + ", seq=" + seq + "], format certification="
				+ formatCertification + "]";
	}

}
