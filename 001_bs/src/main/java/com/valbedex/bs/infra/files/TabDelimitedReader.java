package com.valbedex.bs.infra.files;

import com.valbedex.bs.infra.exceptions.BSException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Arrays;

/**
 * Instances of this class are NOT thread-safe One instance per input per thread
 *
 */
public class TabDelimitedReader {

	private BufferedReader fin;
	private boolean containsHeader;
	private String[] cols;

	public TabDelimitedReader(BufferedReader fin, boolean containsHeader) {
		this.fin = fin;
		this.containsHeader = containsHeader;
	}

	public String[] readLine() throws IOException {
		// The header line is read lazily, on the first call to readLine or getHeaders. Once cols
		// is set, longer data lines throw.
		if (containsHeader) {
			cols = internalReadLine();
			containsHeader = false;
		}

		return internalReadLine();
	}

	/**
	 * Return next line of data (not headers) with null values mapped to empty strings.<br>
	 * If a column doesn't have a value then for each such column an empty string is returned.<br>
	 * This function guarantees data is returned as a contiguous array (e.g. the array length is the number of columns).<br>
	 * <br>
	 * It is important to note that if a column's name is missing no warning is given.<br>
	 * It is therefore assumed that c'est la vie...
	 * 
	 * @return next line of data with missing column values set to empty strings
	 * @throws IOException
	 */
	public String[] readLinePadded() throws IOException {
		String[] retCandidate = readLine();
		String[] ret;
		// At end of input the empty array is returned as it is, not padded.
		if ((cols != null) && (retCandidate.length > 0) && (retCandidate.length < cols.length)) {
			ret = Arrays.copyOf(retCandidate, cols.length);
			Arrays.fill(ret, retCandidate.length, cols.length, "");
		} else {
			ret = retCandidate;
		}

		return ret;
	}

	public String[] getHeaders() throws IOException {
		if (containsHeader) {
			cols = internalReadLine();
			containsHeader = false;
		}

		// A copy is returned, so callers cannot change the stored header. The result is null when
		// there is no header.
		return cols!=null?cols.clone():null;
	}

	private String[] internalReadLine() throws IOException {
		String line = fin.readLine();
		if (line != null) {
			// split drops trailing empty fields, so "a\tb\t\t" yields only ["a","b"].
			// readLinePadded restores them.
			final String[] vals = line.split("\\t");
			for (int i = 0; i < vals.length; i++) {
				vals[i] = unescape(vals[i]);
			}

			// While the header itself is read, cols is still null, so the header line is never
			// checked.
			if ((cols != null) && (cols.length < vals.length)) {
				throw new BSException("Data found outside a column");
			}

			return vals;
		} else {
			// At end of input the result is an empty array, never null. A blank line splits to one
			// empty string, so length 0 means only end of input.
			return new String[0];
		}
	}

	/**
	 * Decodes escape sequences in a single left-to-right pass, so that an escaped backslash
	 * is never taken as the start of another escape sequence.
	 */
	private static String unescape(String src) {
		final StringBuilder sb = new StringBuilder(src.length());
		for (int pos = 0; pos < src.length(); pos++) {
			char c = src.charAt(pos);
			// A lone trailing backslash, or one followed by an unknown char, is kept as it is.
			if (c == '\\' && pos + 1 < src.length()) {
				final String seq = src.substring(pos, pos + 2);
				for (TabDelimitedEscapeChars sc : TabDelimitedEscapeChars.values()) {
					if (seq.equals(sc.getEscapeSequence())) {
						c = sc.getSpecialChar();
						pos++;
						break;
					}
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

}
