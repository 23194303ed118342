/*
 * Describes a signature policy by its OID, with tri-state validity and trust results, the list of
 * rules it violated and the raw policy bytes.
 */
package com.brisarex.dortara.web.verify;

import com.brisarex.dortara.web.common.ThreeStateEnum;

import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlType(propOrder = { "oid", "valid", "trusted", "violatedRules", "content" })
public class SignaturePolicyInfoV4 {
    private String                      oid;
    // Both results start as UNKNOWN, so a policy that was never evaluated reports unknown rather
    // than null.
    private ThreeStateEnum              valid   = ThreeStateEnum.UNKNOWN;
    private ThreeStateEnum                trusted = ThreeStateEnum.UNKNOWN;
    // JAXB writes a byte array as Base64 text and leaves the element out when the array is null.
    private byte[]                      content;
    private List<String> violatedRules;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public ThreeStateEnum getValid() {
        return valid;
    }

    public void setValid(ThreeStateEnum valid) {
        this.valid = valid;
    }

    public ThreeStateEnum getTrusted() {
        return trusted;
    }

    public void setTrusted(ThreeStateEnum trusted) {
        this.trusted = trusted;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public List<String> getViolatedRules() {
        return violatedRules;
    }

    public void setViolatedRules(List<String> violatedRules) {
        this.violatedRules = violatedRules;
    }
}
