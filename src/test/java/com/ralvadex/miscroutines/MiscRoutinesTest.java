/*
 * Exercises small helpers: packing and unpacking signed bytes and words, inserting into and
 * removing from double arrays, building a file's version string from its modification time, and
 * parsing numbers in plain, exponent or locale form. Global settings the tests change, the class
 * path and the default locale, are restored in finally blocks.
 */
package com.ralvadex.miscroutines;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MiscRoutinesTest {

	@Test
	void bytesPackAndUnpackWithSignedBytes() {
		ByteRoutines b = new ByteRoutines();
		assertEquals((byte) 0xAB, b.LOBYTE((short) 0x12AB));
		assertEquals((byte) 0xAB, b.HIBYTE((short) 0xABCD));
		assertEquals(0x12F0, b.MAKEWORD((byte) 0x12, (byte) 0xF0));
		// 0xFF9C read as a signed 16-bit value is 0xFF9C - 0x10000 = -100.
		assertEquals(-100, b.MAKEWORD((byte) 0xFF, (byte) 0x9C));
		assertEquals(0x00018000, b.MAKEDWORD((short) 1, (short) 0x8000));
		// The four bytes are packed high first.
		assertEquals(0xF2345678, b.MAKEDWORD((byte) 0xF2, (byte) 0x34, (byte) 0x56, (byte) 0x78));
		assertEquals((short) 0x5678, b.LOWORD(0xF2345678));
		assertEquals((short) 0xF234, b.HIWORD(0xF2345678));
		// The byte is read as unsigned: -16 + 256 = 240.
		assertEquals(240, b.byteToShort((byte) -16));
		assertEquals(255, ByteRoutines.signedByteToUnsignedByte((byte) -1));
		// 200 - 256 = -56.
		assertEquals(-56, ByteRoutines.unsignedByteToSignedByte(200));
		// Hex digits are lowercase with no leading zero.
		assertEquals("a", ByteRoutines.byteToHex((byte) 0x0A));
		assertEquals("ff", ByteRoutines.byteToHex((byte) -1));
	}

	@Test
	void arraysGrowAndShrinkIntoNewArrays() {
		DoubleArrayManipulation d = new DoubleArrayManipulation();
		double[] in = {1, 2, 3};
		// Inserts before the given position; position equal to the length appends.
		assertArrayEquals(new double[] {1, 9, 2, 3}, d.addElement(in, 1, 9));
		assertArrayEquals(new double[] {1, 2, 3, 9}, d.addElement(in, 3, 9));
		// A position past the end returns the very same array unchanged, as does removeElement
		// below.
		assertSame(in, d.addElement(in, 4, 9));
		assertArrayEquals(new double[] {1, 3}, d.removeElement(in, 1));
		assertSame(in, d.removeElement(in, 3));
		// The input array is left as it was; every change goes into a new array.
		assertArrayEquals(new double[] {1, 2, 3}, in);

		int[] positions = {5, 2};
		assertArrayEquals(new double[] {0, 1, 3, 4}, d.removeElements(new double[] {0, 1, 2, 3, 4, 5}, positions));
		// removeElements sorts the caller's position array in place.
		assertArrayEquals(new int[] {2, 5}, positions);
	}

	@Test
	void fileVersionsFromTheNameTheClassPathOrNowhere(@TempDir Path dir) throws Exception {
		File file = Files.writeString(dir.resolve("driver.dat"), "x").toFile();
		Calendar when = Calendar.getInstance();
		// Calendar months are zero-based, so MARCH shows as 3; each field prints unpadded as
		// year.month.day.hour.minute.second.
		when.set(2024, Calendar.MARCH, 5, 9, 7, 2);
		file.setLastModified(when.getTimeInMillis());

		FileVersion version = new FileVersion(file.getPath());
		assertEquals(file.getAbsolutePath() + ": 2024.3.5.9.7.2", version.getVersionString());
		version.setshowFullPath(false);
		assertEquals("driver.dat: 2024.3.5.9.7.2", version.getVersionString());

		String classPath = System.getProperty("java.class.path");
		// The class path entry that lacks the file is skipped and the search goes on to the next
		// one.
		System.setProperty("java.class.path", "nowhere" + File.pathSeparator + dir);
		try {
			assertEquals("driver.dat: 2024.3.5.9.7.2", version.getVersionString("driver.dat"));
			assertEquals("absent.dat: Not found", version.getVersionString("absent.dat"));
		} finally {
			System.setProperty("java.class.path", classPath);
		}
		// A FileVersion with no name reports null as the name.
		assertEquals("null: Not found", new FileVersion().getVersionString());
	}

	@Test
	void parsesPlainExponentAndLocalNumbers() {
		assertEquals(1.5, Localization.parseLocalizedDouble("1.5"));
		// Exponents may carry a sign and use either case of e.
		assertEquals(1500, Localization.parseLocalizedDouble("1.5e+3"));
		assertEquals(0.02, Localization.parseLocalizedDouble("2E-2"));
		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(1.5, Localization.parseLocalizedDouble("1,5"));
			// Trailing text makes the whole string fail rather than being ignored.
			assertThrows(NumberFormatException.class, () -> Localization.parseLocalizedDouble("1,5 V"));
		} finally {
			Locale.setDefault(saved);
		}
		NumberFormatException e = assertThrows(NumberFormatException.class, () -> Localization.parseLocalizedDouble("abc"));
		// The message quotes the input in brackets.
		assertEquals("Cannot parse number [abc]", e.getMessage());
	}
}
