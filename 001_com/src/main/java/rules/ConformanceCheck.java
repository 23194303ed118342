package rules;

import java.util.LinkedHashMap;
import java.util.Map;

import validation.CheckResult;
import validation.ValidationCheck;

/**
 * Collects the results of conformance checks, one result per check (a later result for the same
 * check replaces the earlier one), in the order they were applied.
 */
public class ConformanceCheck {

  /**
   * Insertion-ordered; re-applying a check replaces its result but keeps its first position.
   */
  private final Map<ValidationCheck<?>, CheckResult> rules = new LinkedHashMap<>();

  public void applyResult(ValidationCheck<?> check, CheckResult result) {
    rules.put(check, result);
  }

  public Map<ValidationCheck<?>, CheckResult> getRules() {
    // Returns the live map, not a copy.
    return rules;
  }
}
