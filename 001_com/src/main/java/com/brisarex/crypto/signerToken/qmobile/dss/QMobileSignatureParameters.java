/*
 * Wraps another signature-parameters object and adds a device id and a task name. Every signature
 * getter required by the interface forwards to the wrapped object, so setDssSignatureParameters
 * must be called before any of them, or they throw NullPointerException.
 */
package com.brisarex.crypto.signerToken.qmobile.dss;

import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.EncryptionAlgorithm;
import eu.europa.esig.dss.enumerations.SignatureAlgorithm;
import eu.europa.esig.dss.model.BLevelParameters;
import eu.europa.esig.dss.model.SerializableSignatureParameters;
import eu.europa.esig.dss.model.x509.CertificateToken;

public class QMobileSignatureParameters<SP extends SerializableSignatureParameters> implements SerializableSignatureParameters
{
	/**
	 * The parameters that every overridden getter reads from. Callers such as a signature service
	 * decorator can unwrap them with getDssSignatureParameters and pass them to an ordinary
	 * signing service.
	 */
	private SP dssSignatureParameters;

	/**
	 * Held next to the wrapped parameters but never forwarded to them. The wrapped object knows
	 * nothing of this value or of taskName.
	 */
	private String deviceId;

	private String taskName;

	public SP getDssSignatureParameters()
	{
		return dssSignatureParameters;
	}

	public void setDssSignatureParameters(SP dssSignatureParameters)
	{
		this.dssSignatureParameters = dssSignatureParameters;
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	public String getTaskName()
	{
		return taskName;
	}

	public void setTaskName(String taskName)
	{
		this.taskName = taskName;
	}

	@Override
	public CertificateToken getSigningCertificate()
	{
		return dssSignatureParameters.getSigningCertificate();
	}

	@Override
	public boolean isGenerateTBSWithoutCertificate()
	{
		return dssSignatureParameters.isGenerateTBSWithoutCertificate();
	}

	@Override
	public BLevelParameters bLevel()
	{
		return dssSignatureParameters.bLevel();
	}

	@Override
	public DigestAlgorithm getDigestAlgorithm()
	{
		return dssSignatureParameters.getDigestAlgorithm();
	}

	@Override
	public EncryptionAlgorithm getEncryptionAlgorithm()
	{
		return dssSignatureParameters.getEncryptionAlgorithm();
	}

	@Override
	public SignatureAlgorithm getSignatureAlgorithm()
	{
		return dssSignatureParameters.getSignatureAlgorithm();
	}

	/**
	 * Always returns true, whatever the wrapped parameters hold.
	 */
	public boolean isCheckCertificateRevocation()
	{
		return true;
	}
}
