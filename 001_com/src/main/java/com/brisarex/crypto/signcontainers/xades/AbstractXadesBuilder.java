/*
 * Holds the signer settings shared by XAdES signature builders, and every setter returns the
 * concrete builder so calls can be chained. Each subclass passes itself as the type parameter, and
 * self() casts this to that type. The setters only store values, except that policy bytes are
 * parsed at once. An unset signing time falls back to the clock when it is read.
 */
package com.brisarex.crypto.signcontainers.xades;

import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.dortara.crypto.policy.SignaturePolicy2;
import com.brisarex.dortara.web.common.CommitmentEnum;

import com.brisarex.dortara.crypto.DigestUtil;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractXadesBuilder<T extends AbstractXadesBuilder<T>>
{

    /**
     * A fresh identifier is generated for each builder instance when it is constructed.
     */
    protected String policyId = DigestUtil.generateId();
    protected SignerDetailsResult verification;
    protected CommitmentEnum commitment;
    protected SignaturePolicy2 policy = null;
    protected String role;
    protected Date signingTime;

    public T setVerification(SignerDetailsResult verification)
    {
        // A null argument leaves the stored verification untouched. So does one whose city, state
        // or province, postal code and country name are all empty. Any one non-empty field is
        // enough to store it.
        if (verification != null)
        {
            if (StringUtils.isEmpty(verification.getCity())
                    && StringUtils.isEmpty(verification.getStateOrProvince())
                    && StringUtils.isEmpty(verification.getPostalCode())
                    && StringUtils.isEmpty(verification.getCountryName()))

            {

            }
            else
            {
                this.verification = verification;
            }
        }
        return self();
    }

    public T setCommitment(CommitmentEnum commitment)
    {
        this.commitment = commitment;
        return self();
    }


    public T setPolicy(byte[] policy)
    {

        // Null bytes keep the current policy, and bytes that SignaturePolicy2 cannot parse come
        // out as an unchecked exception wrapping the cause.
        try
        {
            if (policy != null)
                this.policy = new SignaturePolicy2(policy);
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Could not read policy.", ex);
        }

        return self();
    }

    public T setRole(String role)
    {
        this.role = role;
        return self();
    }

    public T setSigningTime(Date signingTime)
    {
        this.signingTime = signingTime;
        return self();
    }

    public SignerDetailsResult getVerification()
    {
        return this.verification;
    }

    public CommitmentEnum getCommitment()
    {
        return this.commitment;
    }


    public SignaturePolicy2 getPolicy()
    {
        return this.policy;
    }

    public Date getSigningTime()
    {
        // With no signing time set, each call returns the current time, so two calls can return
        // different instants.
        if (this.signingTime == null)
            return new Date();
        else
            return this.signingTime;
    }

    @SuppressWarnings("unchecked")
    final T self()
    {
        return (T) this;
    }

}
