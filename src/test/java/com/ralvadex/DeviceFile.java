package com.ralvadex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The test data of the NatUSB stand-in: the counts that every attached device's detector gives,
 * and the wavelength polynomial that every device file slot 1-4 holds.
 */
public class DeviceFile {

	public static final Path DIRECTORY = Paths.get("src/test/resources/natusb");

	public static int[] counts() throws IOException {
		String text = new String(Files.readAllBytes(DIRECTORY.resolve("pixels.counts"))).trim();
		return java.util.Arrays.stream(text.split("\\s+")).mapToInt(Integer::parseInt).toArray();
	}

	/** Calls the public method of that name whose parameters take these arguments, as each model declares it. */
	public static Object call(Object target, String name, Object... args) throws Exception {
		search: for (java.lang.reflect.Method m : target.getClass().getMethods()) {
			if (!m.getName().equals(name) || m.getParameterCount() != args.length)
				continue;
			for (int i = 0; i < args.length; i++)
				if (!java.lang.invoke.MethodType.methodType(m.getParameterTypes()[i]).wrap().returnType().isInstance(args[i]))
					continue search;
			return m.invoke(target, args);
		}
		throw new NoSuchMethodException(name);
	}

	/** What the call printed on System.out. */
	public static String printed(Runnable call) {
		java.io.ByteArrayOutputStream text = new java.io.ByteArrayOutputStream();
		java.io.PrintStream saved = System.out;
		System.setOut(new java.io.PrintStream(text, true));
		try {
			call.run();
		} finally {
			System.setOut(saved);
		}
		return text.toString().trim();
	}

	public static double wavelength(int pixel) {
		double p = pixel;
		return 200.5 + 0.25 * p - 1.5e-5 * p * p + 2.0e-10 * p * p * p;
	}
}
