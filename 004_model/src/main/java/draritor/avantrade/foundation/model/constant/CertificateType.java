/*
 * Distinguishes a certificate, coded 0, from a sub-certificate, coded -1.
 */
package draritor.avantrade.foundation.model.constant;

public enum CertificateType {
	Certificate((short) 0), 
	SubCertificate((short) -1);

	private short code;

	private CertificateType(short code) {
		this.code = code;
	}

	public short getCode() {
		return code;
	}

	/**
	 * Compares the int argument with each short code; -1 gives SubCertificate, and any unmatched
	 * value gives null.
	 */
	public static CertificateType fromInt(int code) {
		for (CertificateType status : CertificateType.values()) {
			if (status.code == code) {
				return status;
			}
		}
		return null;
	}

}
