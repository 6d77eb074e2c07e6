/*
 * Unchecked exception for CSV handling, created with or without a message.
 */
package com.vellalio.smafdz.csv;

public final class CsvException extends RuntimeException {

	public CsvException(final String s) {
		super(s);
	}

	public CsvException() {

	}

}
