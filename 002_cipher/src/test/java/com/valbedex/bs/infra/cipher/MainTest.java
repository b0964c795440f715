/*
 * Checks that Main prints, on the Scala console, one Base64 line that the AES singleton decrypts
 * back to its argument, and prints nothing when given no argument.
 */
package com.valbedex.bs.infra.cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

import scala.Console$;
import scala.runtime.AbstractFunction0;
import scala.runtime.BoxedUnit;

public class MainTest {

	private static String runMain(final String... args) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Console.withOut redirects Scala console output into the buffer only while the function
		// runs.
		Console$.MODULE$.withOut(out, new AbstractFunction0<BoxedUnit>() {
			public BoxedUnit apply() {
				Main.main(args);
				return BoxedUnit.UNIT;
			}
		});
		return out.toString();
	}

	@Test
	public void printsOneBase64LineThatDecryptsToTheArgument() {
		String printed = runMain("some text");
		// split drops trailing empty strings, so a final newline adds no extra line.
		String[] lines = printed.split("\\R");
		assertEquals(1, lines.length);
		assertTrue(lines[0].matches("[A-Za-z0-9+/]+=*"));
		assertEquals("some text", AES.getInstance().Decrypt(lines[0]));
	}

	@Test
	public void printsNothingWithoutArgument() {
		assertEquals("", runMain());
	}
}
