/*
 * Works out the highest baseline conformance level that a set of rule results reaches, stepping
 * through NONE, B, T, LT and LTA in that order. Each call to applyRuleResults passes the current
 * rule results to the tracker. The tracker moves up one level only when every result passed and no
 * earlier batch failed. After the first failure the level stays where it is. markUnknown changes
 * only the name that getLevelName2 reports, not the answer from isAtLeast.
 */
package com.brisarex.conformance.eidas;

import validation.CheckResult;
import rules.ConformanceCheck;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class EidasConformance extends ConformanceCheck {

	public ConformanceLevelTracker levelTracker = new ConformanceLevelTracker();
	private boolean forcedUnknown = false;

	public void markUnknown() {
		this.forcedUnknown = true;
	}

	public void applyRuleResults() {
		levelTracker.advanceLevel(this.getRules().values());
	}

	/**
	 * Returns the current highest level to which all rules comply
	 */
	public String getLevelName2() {
		if (this.forcedUnknown) {
			return BaselineConformanceLevelEnum.UNKNOWN.getLevelName();
		}
		return levelTracker.currentLevel().getLevelName();
	}

	public boolean isAtLeast(BaselineConformanceLevelEnum level) {
		return levelTracker.currentLevel().isHigherOrEqualLevel(level);
	}

	static class ConformanceLevelTracker {
		/**
		 * The order of this list is the order of levels. Index 0 (NONE) means no batch has passed
		 * yet.
		 */
		final List<BaselineConformanceLevelEnum> levels = Arrays.asList(new BaselineConformanceLevelEnum[] {
				BaselineConformanceLevelEnum.NONE, BaselineConformanceLevelEnum.B, BaselineConformanceLevelEnum.T,
				BaselineConformanceLevelEnum.LT, BaselineConformanceLevelEnum.LTA });
		private int levelIndex = 0;
		private boolean allPassed = true;

		public boolean advanceLevel(Collection<CheckResult> ruleResults) {
			if (ruleResults == null || ruleResults.isEmpty()) {
				throw new IllegalArgumentException("argument ruleResults could not be null or empty");
			}
			// The check runs before the results are looked at, so a call made at LTA (index 4)
			// throws even after an earlier failure. Four passing batches reach LTA, and a fifth
			// call throws.
			if (levelIndex == levels.size() - 1) {
				throw new IllegalStateException("There is no next level. Please provide rules for one level only once");
			}

			// once a level has failed, no higher level can be reached
			if (allPassed) {
				for (CheckResult result : ruleResults) {
					// A null result from getPassed counts as a failure, because
					// Boolean.TRUE.equals(null) is false.
					if (!Boolean.TRUE.equals(result.getPassed())) {
						allPassed = false;
						return false;
					}
				}

				levelIndex++;
				return true;
			} else {
				return false;
			}

		}

		public BaselineConformanceLevelEnum currentLevel() {
			return levels.get(levelIndex);
		}
	}

}
