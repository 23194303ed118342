package validation;

/**
 * One conformance rule applied to an input of type T.
 */
public interface ValidationCheck<T> {

  CheckResult check(T input);

  String getDescription();
}
