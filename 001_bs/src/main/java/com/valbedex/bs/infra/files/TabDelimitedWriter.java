package com.valbedex.bs.infra.files;

import com.valbedex.bs.infra.exceptions.BSException;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Instances of this class are NOT thread-safe. One instance per output per
 * thread
 *
 */
public class TabDelimitedWriter {

	private final static int SB_INITIAL_SIZE = 1024;

	private OutputStreamWriter fout;
	private String[] cols;
	private boolean headerRequired;

	public TabDelimitedWriter(OutputStreamWriter fout, String... cols) {
		this.fout = fout;
		this.headerRequired = (cols != null) && (cols.length > 0);
		if (headerRequired) {
			// The array is copied, so later changes by the caller do not alter the header.
			this.cols = cols.clone();
		}
	}

	/**
	 * Wrapper to {@link #write(Object...)} for strings only. Only exists to provide a cleaner API when 'values' is
	 * a single string.
	 */
	public void write(String...values) throws IOException {
		// The cast makes this call resolve to the Object... overload instead of calling itself.
		write((Object[])values);
	}

	public void write(Object... values) throws IOException {
		if (headerRequired) {
			// headerRequired is cleared by the first write, so this count check runs only on the
			// first write. Fewer values than columns are allowed.
			if (values.length > cols.length) {
				throw new BSException("Number of values exceeds number of columns");
			}
		}

		final StringBuffer sb = new StringBuffer(SB_INITIAL_SIZE);

		if (headerRequired) {
			buildDelimitedLine(cols, sb, true, true);
			headerRequired = false;
		}

		buildDelimitedLine(values, sb, true, true);

		// The header and the row are appended in one call. The writer is not flushed here.
		fout.append(sb.toString());
	}

	private void buildDelimitedLine(Object[] values, StringBuffer tgt, boolean first, boolean closeLine) {
		for (Object v : values) {
			if (first) {
				first = false;
			} else {
				tgt.append(TabDelimitedEscapeChars.TAB.getSpecialChar());
			}

			// A null value gives an empty field and still keeps its separator.
			if (v != null) {
				if (!(v instanceof Object[])) {
					escape(v.toString(), tgt);
				} else {
					// the separator before the nested values was already written above
					buildDelimitedLine((Object[])v, tgt, true, false);
				}
			}
		}

		if (closeLine) {
			tgt.append(TabDelimitedEscapeChars.NEWLINE.getSpecialChar());
		}
	}

	private void escape(String src, StringBuffer tgt) {
		final int len = src.length();
		for(int pos=0; pos<len;pos++) {
			char c = src.charAt(pos);
			boolean escaped = false;
			for(TabDelimitedEscapeChars sc : TabDelimitedEscapeChars.values()) {
				if (c == sc.getSpecialChar()) {
					tgt.append(sc.getEscapeSequence());
					escaped = true;
					break;
				}
			}

			if (!escaped) {
				tgt.append(c);
			}
		}
	}	
}
