/*
 * Runs DummyMain and checks what it writes to System.err, which is captured in a buffer and
 * restored in finally. The expected lines are the QE65000's serial, its 1280 pixels, 25 numbered
 * counts of pixel 100, and finally the count of pixel 500.
 */
package com.ralvadex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class DummyMainTest {

	@Test
	void printsTheSerialThePixelCountAndTheCountsOfTheQE65000() throws Exception {
		int[] counts = DeviceFile.counts();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream saved = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			DummyMain.main(new String[0]);
		} finally {
			System.setErr(saved);
		}
		String[] lines = err.toString().split("\\R");
		assertEquals("Serial number is QEP00001", lines[0]);
		assertEquals("1280", lines[1]);
		for (int i = 0; i < 25; i++)
			assertEquals(i + " - " + (double) counts[100], lines[2 + i]);
		assertEquals(String.valueOf((double) counts[500]), lines[lines.length - 1]);
	}
}
