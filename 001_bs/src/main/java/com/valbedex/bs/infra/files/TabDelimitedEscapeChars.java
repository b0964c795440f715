/*
 * Maps each character that would break a tab-delimited field to its escape sequence, which is a
 * backslash followed by the given letter.
 */
package com.valbedex.bs.infra.files;

/**
 * Special characters of tab-delimited files and their escape sequences
 *
 */
public enum TabDelimitedEscapeChars {

	CARRIAGE('\r','r'),
	NEWLINE('\n','n'),
	TAB('\t','t'),
	/**
	 * Backslash is escaped too, so a literal backslash before r, n or t is not decoded as a
	 * special character.
	 */
	BACKSLASH('\\','\\');

	private char specialChar;
	private String specialCharAsString;
	private String escapeSequence;

	TabDelimitedEscapeChars(char specialChar, char escapeChar) {
		this.specialChar = specialChar;
		this.specialCharAsString = ""+specialChar;
		this.escapeSequence = "\\"+escapeChar;
	}

	public String getSpecialCharAsString() {
		return specialCharAsString;
	}

	public char getSpecialChar() {
		return specialChar;
	}

	public String getEscapeSequence() {
		return escapeSequence;
	}

}
