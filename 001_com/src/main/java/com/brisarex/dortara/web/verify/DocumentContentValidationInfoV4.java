/*
 * Holds the result of checking a signed document's content: whether the check ran, whether the
 * structure was valid and whether it passed, each as a tri-state value, plus free-text details.
 */
package com.brisarex.dortara.web.verify;

import com.brisarex.dortara.web.common.ThreeStateEnum;

import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlType(propOrder = { "executed", "structureValid", "passed", "details" })
public class DocumentContentValidationInfoV4 {
    private ThreeStateEnum        executed;
    private ThreeStateEnum        structureValid;
    private ThreeStateEnum        passed;
    // There is no initializer, so details stays null until it is set, and JAXB writes no element
    // for a null property.
    private List<String>          details;

    public ThreeStateEnum getExecuted() {
        return executed;
    }

    public void setExecuted(ThreeStateEnum executed) {
        this.executed = executed;
    }

    public ThreeStateEnum getStructureValid() {
        return structureValid;
    }

    public void setStructureValid(ThreeStateEnum structureValid) {
        this.structureValid = structureValid;
    }

    public ThreeStateEnum getPassed() {
        return passed;
    }

    public void setPassed(ThreeStateEnum passed) {
        this.passed = passed;
    }

    public List<String> getDetails() {
        return details;
    }

    public void setDetails(List<String> details) {
        this.details = details;
    }

}
