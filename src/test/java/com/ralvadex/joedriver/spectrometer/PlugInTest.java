/*
 * Checks plug-in detection and the LS-450 plug-in across models. Plug-in ids are read from the
 * device when it opens, and later replies do not disturb them. A model without an LS-450 answers
 * -1 or ignores settings. The LS-450 methods are reached by name through DeviceFile.call, so one
 * parameterized test covers every model in carriers().
 */
package com.ralvadex.joedriver.spectrometer;

import static com.ralvadex.DeviceFile.call;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import com.ralvadex.joedriver.hr2000.HR2000;
import com.ralvadex.joedriver.hr2000plus.HR2000Plus;
import com.ralvadex.joedriver.hr4000.HR4000;
import com.ralvadex.joedriver.plugins.LS450Coefficients;
import com.ralvadex.joedriver.plugins.USB_LS_450;
import com.ralvadex.joedriver.usb2000.USB2000;
import com.ralvadex.joedriver.usb2000plus.USB2000Plus;
import com.ralvadex.joedriver.usb4000.USB4000;

/** The plug-ins the devices report, and the LS-450 through each model that carries it. */
class PlugInTest {

	@Test
	void reportsThePlugInIdsOfTheDevice() {
		USB2000Plus spec = new USB2000Plus();
		spec.openSpectrometer(0);
		// Device 0's USB2000+ reports plug-in ids 2 and 6, and id 3 reads as not detected.
		assertEquals(true, spec.plugIn.isPlugInDetected(2));
		assertEquals(true, spec.plugIn.isPlugInDetected(6));
		assertEquals(false, spec.plugIn.isPlugInDetected(3));
		// Later replies leave the ids the device reported as they are.
		spec.getBoardTemperature();
		assertEquals(true, spec.plugIn.isPlugInDetected(2));
		assertEquals(true, spec.plugIn.isPlugInDetected(6));
		assertEquals(2, spec.getNumPlugIns());
		// detectPlugIns refills the id array; only its first seven entries are compared, which are
		// the reported ids followed by zeros.
		spec.detectPlugIns();
		assertArrayEquals(new byte[] {2, 6, 0, 0, 0, 0, 0}, Arrays.copyOf(spec.getPlugIns(), 7));

		// Device 1's USB4000 reports no plug-ins, so the count is zero and id 2 is not detected.
		USB4000 bare = new USB4000();
		bare.openSpectrometer(1);
		assertEquals(0, bare.getNumPlugIns());
		assertEquals(false, bare.plugIn.isPlugInDetected(2));
	}

	/**
	 * Each row is a model and the device index to open; every row here opens index 0, which
	 * carries an LS-450 in the device file.
	 */
	static Stream<Arguments> carriers() {
		return Stream.of(
			Arguments.of((Supplier<Spectrometer>) HR2000::new, 0),
			Arguments.of((Supplier<Spectrometer>) HR2000Plus::new, 0),
			Arguments.of((Supplier<Spectrometer>) HR4000::new, 0),
			Arguments.of((Supplier<Spectrometer>) USB4000::new, 0),
			Arguments.of((Supplier<Spectrometer>) USB2000Plus::new, 0));
	}

	@ParameterizedTest
	@MethodSource("carriers")
	void computesTheLS450sValuesFromItsStringsAndReading(Supplier<Spectrometer> model, int index) throws Exception {
		Spectrometer spec = model.get();
		spec.openSpectrometer(index);
		// intercept (string 2) + reading * slope (string 1): -40 + 600 * 0.1
		assertEquals(20.0, (double) call(spec, "getExternalTemperatureCelsius"), 1e-9);
		// Coefficient 0 is the slope (string 1) and coefficient 1 is the intercept (string 2);
		// index 2 answers -1.
		assertEquals(0.1f, (float) call(spec, "getTemperatureCoefficient", 0));
		assertEquals(-40f, (float) call(spec, "getTemperatureCoefficient", 1));
		assertEquals(-1f, (float) call(spec, "getTemperatureCoefficient", 2));

		// The sixteen O2 probe coefficients 0, 0.5, ... 7.5 are written and must read back
		// unchanged.
		double[] o2 = new double[16];
		for (int i = 0; i < 16; i++)
			o2[i] = i * 0.5;
		call(spec, "setO2ProbeCalibrationCoefficients", o2);
		assertArrayEquals(o2, (double[]) call(spec, "getO2ProbeCalibrationCoefficients"));

		// Modulation starts at 0 and holds a 1, but a value of 2 reads back as 0.
		assertEquals(0, call(spec, "getLS450Modulation"));
		call(spec, "setLS450Modulation", 1);
		assertEquals(1, call(spec, "getLS450Modulation"));
		call(spec, "setLS450Modulation", 2);
		assertEquals(0, call(spec, "getLS450Modulation"));
		// setLS450Da has no getter here, so the call only has to complete without an exception.
		call(spec, "setLS450Da", 300);
	}

	@Test
	void withoutTheLS450TheMinusOneAnswers() {
		// Device 1's USB4000 has no LS-450: reads answer -1, the O2 array holds -1 followed by
		// zeros, and the modulation setter leaves 0.
		USB4000 spec = new USB4000();
		spec.openSpectrometer(1);
		assertEquals(-1, spec.getExternalTemperatureCelsius());
		assertEquals(-1f, spec.getTemperatureCoefficient(0));
		double[] none = new double[16];
		none[0] = -1;
		assertArrayEquals(none, spec.getO2ProbeCalibrationCoefficients());
		spec.setLS450Modulation(1);
		assertEquals(0, spec.getLS450Modulation());
	}

	@Test
	void readsAndWritesAllTheLS450Strings() {
		USB2000 spec = new USB2000();
		spec.openSpectrometer(0);
		// The plug-in object is built on the open USB2000's device id and USB handle, so it talks
		// to the same device as the spectrometer.
		USB_LS_450 ls450 = new USB_LS_450(spec, spec.deviceID, spec.usb);
		assertEquals(true, ls450.isPlugInDetected());
		LS450Coefficients read = ls450.getAllLS450Info();
		assertEquals(0.1, read.temperatureCalibrationConstant1);
		assertEquals(-40, read.temperatureCalibrationConstant0);
		// The probe values come in four groups of four: 1.5 to 4.5, 10 to 13, 20 to 23, and 30 to
		// 33.
		assertArrayEquals(new double[] {1.5, 2.5, 3.5, 4.5, 10, 11, 12, 13, 20, 21, 22, 23, 30, 31, 32, 33},
			read.getO2ProbeCalibrationCoefficients());

		LS450Coefficients written = new LS450Coefficients();
		written.setTemperatureCalibrationConstant1(0.2);
		written.setTemperatureCalibrationConstant0(-35);
		double[] o2 = new double[16];
		for (int i = 0; i < 16; i++)
			o2[i] = 100 + i;
		written.setO2ProbeCalibrationCoefficients(o2);
		ls450.setAllLS450Info(written);
		LS450Coefficients back = ls450.getAllLS450Info();
		assertEquals(0.2, back.temperatureCalibrationConstant1);
		assertEquals(-35, back.temperatureCalibrationConstant0);
		assertArrayEquals(o2, back.getO2ProbeCalibrationCoefficients());
		// The external temperature uses the device's reading of 600, so -35 + 600 * 0.2 = 85.
		assertEquals(-35 + 600 * 0.2, ls450.getExternalTemperatureCelsius(), 1e-9);
		// A full-precision value is rounded to fit the string's 15 characters.
		written.setTemperatureCalibrationConstant1(1 / 3.0);
		ls450.setAllLS450Info(written);
		// 1/3 becomes 0.3333333333333, where "0." plus thirteen digits fills the fifteen
		// characters.
		assertEquals("0.3333333333333", ls450.getLS450Info(1));

		// A string that does not parse zeroes its whole group, and only that group.
		ls450.setLS450Info(LS450Coefficients.O2_PROBE_K_1, "n/a");
		back = ls450.getAllLS450Info();
		// Group O2_PROBE_K_1 covers coefficients 4 to 7, while o2_IO_2 at 103 and o2_K1_No at 108
		// show that coefficients outside it keep their 100 + i values.
		assertArrayEquals(new double[] {0, 0, 0, 0}, Arrays.copyOfRange(back.getO2ProbeCalibrationCoefficients(), 4, 8));
		assertEquals(103, back.o2_IO_2);
		assertEquals(108, back.o2_K1_No);
	}

	@Test
	void storesTheTemperatureCoefficients() {
		HR4000 spec = new HR4000();
		spec.openSpectrometer(1);
		// Device 1's HR4000 takes slope 0.25 and intercept -50, which gives -50 + 600 * 0.25 = 100
		// degrees.
		spec.setTemperatureCoefficients(0.25f, -50f);
		assertEquals(0.25f, spec.getTemperatureCoefficient(0));
		assertEquals(-50f, spec.getTemperatureCoefficient(1));
		assertEquals(-50 + 600 * 0.25, spec.getExternalTemperatureCelsius(), 1e-9);
	}
}
