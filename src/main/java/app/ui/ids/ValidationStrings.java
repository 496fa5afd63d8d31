package app.ui.ids;

/** Messages of the input validation. */
public final class ValidationStrings {
  /**
   * A validation rule that has no message of its own: takes the field and the rule.
   */
  public static final int unknownValidation = R.string.unknown_validation;
}
