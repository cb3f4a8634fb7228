package com.alsabex.util;

/**
 * Checked exception for input that fails validation; callers must catch or declare it.
 */
public class ValidationException extends Exception {
	      private static final long serialVersionUID = 1L;

	      public ValidationException() {
	            super();
	      }

	      public ValidationException(String s) {
	            super(s);
	      }
}
