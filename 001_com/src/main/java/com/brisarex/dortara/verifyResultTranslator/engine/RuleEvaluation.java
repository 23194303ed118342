package com.brisarex.dortara.verifyResultTranslator.engine;

/**
 * Holder class only; the evaluation outcomes are defined by the nested enum.
 */
public class RuleEvaluation {
    /**
     * There are three possible rule evaluation results:
     * <ul>
     *     <li>Reason - reason linked to the rule has been provided</li>
     *     <li>NotReason - the rule itself has not been applied, the reason linked to the rule will not be considered</li>
     *     <li>CouldNotEvaluate - the rule could not be evaluated</li>
     * </ul>
     */
    public enum RuleEvaluationResult {
        /**
         * Only this value lets the linked reason count toward the result.
         */
        Reason,
        NotReason,
        CouldNotEvaluate
    }
}
