/*
 * Holds a subscriber's credit balance, read from JSON by Jackson with unknown keys ignored, and
 * works out how many credits remain.
 */
package com.brisarex.dortara.web.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreditInfo {
    @JsonProperty("subscriber")
    private String subscriber;

    /**
     * Has no getter and is read only through getRemainingCredits.
     */
    @JsonProperty("consumed_credits")
    private Integer consumedCredits;

    @JsonProperty("purchased_credits")
    private Integer purchasedCredits;

    @JsonProperty("is_unlimited")
    private boolean unlimited;

    @JsonProperty("valid_to")
    private String validTo;

    public String getSubscriber() {
        return subscriber;
    }

    public Integer getPurchasedCredits() {
        return purchasedCredits;
    }

    public boolean isUnlimited() {
        return unlimited;
    }

    public String getValidTo() {
        return validTo;
    }


    /**
     * Returns null when the plan is unlimited or either count is absent, otherwise purchased minus
     * consumed: 100 purchased and 30 consumed gives 70, and the result goes negative if consumed
     * exceeds purchased.
     */
    public Integer getRemainingCredits() {
        if (unlimited || (purchasedCredits == null || consumedCredits == null)) {
            return null;
        }
        return purchasedCredits - consumedCredits;
    }
}
