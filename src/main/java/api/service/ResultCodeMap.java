/*
 * Fills two int tables once, when the class is loaded, giving each chosen enum ordinal or index a
 * case number from 1 upward; unset slots stay 0.
 */
package api.service;

import enums.FaceCoreError;

/**
 * Lookup tables that map enum values to the case numbers of switch statements.
 */
abstract class ResultCodeMap {
  static final int[] faceCoreErrorMap = new int[FaceCoreError.values().length];
  static final int[] codeMap;

  static {
    // Each assignment has its own try, so a NoSuchFieldError for one constant leaves the other
    // entries set.
    try {
      faceCoreErrorMap[FaceCoreError.FR_FACE_NOT_DETECTED.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      faceCoreErrorMap[FaceCoreError.FACER_NO_LICENSE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      faceCoreErrorMap[FaceCoreError.FACER_IS_NOT_INITIALIZED.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      faceCoreErrorMap[FaceCoreError.FACER_COMMAND_IS_NOT_SUPPORTED.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    try {
      faceCoreErrorMap[FaceCoreError.FACER_COMMAND_PARAMS_READ_ERROR.ordinal()] = 5;
    } catch (NoSuchFieldError e) {
    }
    // The writes below reach index 6, so copyPrefix(9) must return at least seven elements or the
    // static initializer throws.
    codeMap = new int[ScenarioUtils.copyPrefix(9).length];
    try {
      codeMap[0] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      codeMap[2] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      codeMap[3] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      codeMap[4] = 4;
    } catch (NoSuchFieldError e) {
    }
    try {
      codeMap[6] = 5;
    } catch (NoSuchFieldError e) {
    }
    try {
      codeMap[5] = 6;
    } catch (NoSuchFieldError e) {
    }
    try {
      codeMap[1] = 7;
    } catch (NoSuchFieldError e) {
    }
  }
}
