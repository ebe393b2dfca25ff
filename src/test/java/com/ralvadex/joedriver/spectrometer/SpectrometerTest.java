/*
 * Drives the models through the test device file: finding attached devices, opening and closing by
 * index, parsing firmware versions, scanning and averaging frames, raising events, reading status,
 * and reading and writing the EEPROM's calibration slots. Parameter rows pair a model with a
 * device index and what that device should report. Methods that belong to particular models are
 * reached by name through DeviceFile.call. Expected spectra come from DeviceFile.counts and
 * expected wavelengths from DeviceFile.wavelength, so the assertions rest on the shared test data.
 */
package com.ralvadex.joedriver.spectrometer;

import static com.ralvadex.DeviceFile.call;
import static com.ralvadex.DeviceFile.wavelength;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import com.ralvadex.DeviceFile;
import com.ralvadex.joedriver.adc1000usb.ADC1000USB;
import com.ralvadex.joedriver.events.JoeDriverEvent;
import com.ralvadex.joedriver.hr2000.HR2000;
import com.ralvadex.joedriver.hr2000.HR2000Status;
import com.ralvadex.joedriver.hr2000plus.HR2000Plus;
import com.ralvadex.joedriver.hr4000.HR4000;
import com.ralvadex.joedriver.qe65000.QE65000;
import com.ralvadex.joedriver.usb2000.USB2000;
import com.ralvadex.joedriver.usb2000plus.USB2000Plus;
import com.ralvadex.joedriver.usb4000.USB4000;
import com.ralvadex.joedriver.usb650.USB650;
import com.ralvadex.joedriver.usbinterface.USBInterface;

/** Finding, opening, scanning, settings, EEPROM and status, through the device file's spectrometers. */
class SpectrometerTest {

	@Test
	void identifiesTheAttachedDevicesOfTheProbedTypesOnly() {
		List<String> found = new ArrayList<>();
		// identifyAllOOIDevices is called on a QE65000, yet it lists devices of several types,
		// each recorded as its type in hex followed by its index.
		for (USBSpectrometerInfo info : new QE65000().identifyAllOOIDevices())
			found.add(Integer.toHexString(info.spectrometerType) + ":" + info.deviceIndex);
		// The USB2000+ and USB4000 are attached too, but their types are not among DEVICE_TYPES.
		assertEquals(Arrays.asList("1002:0", "1002:1", "1002:2", "1004:0", "1004:1", "100a:0", "100a:1",
			"1012:0", "1012:1", "1014:0", "1016:0", "1018:0"), found);

		int[] types = new int[3];
		// getNumberOfMatchingDevices returns the match count and fills the array with each match's
		// type followed by zeros; DEV_SAS matches nothing.
		USBInterface usb = new USBInterface();
		assertEquals(2, usb.getNumberOfMatchingDevices(0x2457, Spectrometer.DEV_USB4000, types));
		assertArrayEquals(new int[] {0x1022, 0x1022, 0}, types);
		assertEquals(0, usb.getNumberOfMatchingDevices(0x2457, Spectrometer.DEV_SAS, types));
	}

	/**
	 * Each row gives the model, device index, device type, firmware number and serial; the
	 * ADC1000-USB's serial is not checked, and the USB650's firmware is skipped.
	 */
	static Stream<Arguments> models() {
		return Stream.of(
			Arguments.of((Supplier<Spectrometer>) USB2000::new, 0, 0x1002, 2041003, "USB2A001"),
			Arguments.of((Supplier<Spectrometer>) USB2000::new, 1, 0x1002, 1099000, "USB2B002"),
			Arguments.of((Supplier<Spectrometer>) USB2000Plus::new, 0, 0x101E, 1000000, "USB2P001"),
			Arguments.of((Supplier<Spectrometer>) USB4000::new, 0, 0x1022, 1001000, "USB4H001"),
			Arguments.of((Supplier<Spectrometer>) HR2000::new, 0, 0x100A, 2000000, "HR2A001"),
			Arguments.of((Supplier<Spectrometer>) HR2000Plus::new, 0, 0x1016, 1000000, "HR2P001"),
			Arguments.of((Supplier<Spectrometer>) HR4000::new, 1, 0x1012, 1000000, "HR4F002"),
			Arguments.of((Supplier<Spectrometer>) QE65000::new, 0, 0x1018, 1001002, "QEP00001"),
			Arguments.of((Supplier<Spectrometer>) USB650::new, 0, 0x1014, 0, "USB65001"),
			Arguments.of((Supplier<Spectrometer>) ADC1000USB::new, 0, 0x1004, 1020000, null));
	}

	@ParameterizedTest
	@MethodSource("models")
	void opensReadsTheDeviceAndClosesIt(Supplier<Spectrometer> model, int index, int type, int firmware, String serial) {
		Spectrometer spec = model.get();
		int id = spec.openSpectrometer(index);
		// Opening returns a positive id, and after closeSpectrometer the USB layer answers -1 when
		// asked to close that id again.
		assertEquals(true, id > 0);
		assertEquals(type, spec.deviceType);
		assertEquals(index, spec.deviceIndex);
		if (type != Spectrometer.DEV_USB650)
			assertEquals(firmware, spec.firmwareVersionNumber);
		if (serial != null) {
			assertEquals(serial, spec.coefficients.serialNumber);
			assertEquals(type == Spectrometer.DEV_USB650 ? 1.0 : 0.25, spec.coefficients.wLFirst);
		}
		spec.closeSpectrometer();
		assertEquals(-1, spec.deviceIndex);
		assertEquals(-1, spec.usb.closeDevice(id));

		// No device sits at index 5, so opening answers -1 and deviceType stays -1.
		Spectrometer absent = model.get();
		assertEquals(-1, absent.openSpectrometer(5));
		assertEquals(-1, absent.deviceType);
	}

	@Test
	void parsesTheFirmwareVersionAfterTheFirstSpace() {
		// The text after the first space splits into major, minor and build, so 2.41.13 becomes
		// 2*1000000 + 41*1000 + 13 = 2041013. A trailing letter, as in 1.2.3b, shows up only in
		// firmwareVersionString as 1002003b; without one, that string is null.
		QE65000 spec = new QE65000();
		spec.firmwareVersion = "USB2000 2.41.13";
		spec.parseFirmwareVersion(spec.firmwareVersion);
		assertEquals(2041013, spec.firmwareVersionNumber);
		assertNull(spec.firmwareVersionString);
		spec.firmwareVersion = "USB2000 1.2.3b";
		spec.parseFirmwareVersion(spec.firmwareVersion);
		assertEquals(1002003, spec.firmwareVersionNumber);
		assertEquals("1002003b", spec.firmwareVersionString);
	}

	/**
	 * Each row gives the model, index, pixel count, whether pixels 0 and 1 are zeroed for
	 * autonulling, and how many pixels carry counts; the QE65000 fills 1034 of its 1280.
	 */
	static Stream<Arguments> scanning() {
		return Stream.of(
			Arguments.of((Supplier<Spectrometer>) USB2000Plus::new, 0, 2048, true, 2048),
			Arguments.of((Supplier<Spectrometer>) USB4000::new, 0, 3840, true, 3840),
			Arguments.of((Supplier<Spectrometer>) USB4000::new, 1, 3840, true, 3840),
			Arguments.of((Supplier<Spectrometer>) HR2000Plus::new, 0, 2048, false, 2048),
			Arguments.of((Supplier<Spectrometer>) HR4000::new, 0, 3840, false, 3840),
			Arguments.of((Supplier<Spectrometer>) HR4000::new, 1, 3840, false, 3840),
			Arguments.of((Supplier<Spectrometer>) QE65000::new, 0, 1280, false, 1034));
	}

	@ParameterizedTest
	@MethodSource("scanning")
	void averagesTheCountsOfEachFrameLayout(Supplier<Spectrometer> model, int index, int pixels, boolean autonulling,
			int filled) throws Exception {
		int[] counts = DeviceFile.counts();
		Spectrometer spec = model.get();
		spec.openSpectrometer(index);
		call(spec, "scan", 3);
		// Every frame repeats the same counts, so the average of three scans equals the counts
		// themselves.
		double[] spectrum = (double[]) call(spec, "getAccumulator");
		assertEquals(pixels, spectrum.length);
		for (int i = 0; i < pixels; i++) {
			double expected = i >= filled || (autonulling && i < 2) ? 0 : counts[i];
			assertEquals(expected, spectrum[i], "pixel " + i);
		}
		// A count below one takes one scan.
		call(spec, "scan", 0);
		assertEquals(counts[filled - 1], ((double[]) call(spec, "getAccumulator"))[filled - 1]);

		// The byte at pixels * 2, just after the pixel data, decides sync: formatData answers 1
		// for the frame as read and 0 once that byte is 0x68.
		assertEquals(1, spec.formatData());
		spec.rawData[pixels * 2] = 0x68;
		assertEquals(0, spec.formatData());
	}

	@Test
	void anOutOfSyncFrameIsLeftOutOfTheAverage() throws Exception {
		int[] counts = DeviceFile.counts();
		// The subclass corrupts the sync byte of the first frame only, so after two scans the
		// average equals one good frame, meaning the bad frame is neither summed nor counted.
		USB4000 spec = new USB4000() {
			int reads;

			public void readSpectrum(byte[] data) {
				super.readSpectrum(data);
				if (reads++ == 0)
					rawData[3840 * 2] = 0x68;
			}
		};
		spec.openSpectrometer(0);
		spec.scan(2);
		// Pixel 0 reads 0 because the USB4000 zeroes it for autonulling.
		assertEquals(0, spec.getAccumulator()[0]);
		assertEquals(counts[2], spec.getAccumulator()[2]);
	}

	@Test
	void theUSB2000sSpectrumComesFromItsPacketPairs() throws Exception {
		int[] counts = DeviceFile.counts();
		USB2000 spec = new USB2000();
		spec.openSpectrometer(0);
		// All 2048 pixels must match the counts in order once the USB2000's packet pairs are
		// assembled.
		spec.getSpectrum();
		double[] spectrum = spec.getAccumulator();
		for (int i = 0; i < 2048; i++)
			assertEquals(counts[i], spectrum[i], "pixel " + i);
	}

	@Test
	void raisesOneEventPerScanAndOneAfterAveraging() {
		USB4000 spec = new USB4000();
		spec.openSpectrometer(0);
		List<String> events = new ArrayList<>();
		com.ralvadex.joedriver.events.JoeDriverEventListener listener =
			e -> events.add(Integer.toHexString(e.getID()) + " " + e.getActionCommand());
		spec.addEventListener(listener);
		spec.scan(2);
		String scan = Integer.toHexString(JoeDriverEvent.SCAN_ACQUIRED) + " USBBaseSpec";
		String all = Integer.toHexString(JoeDriverEvent.ALL_SCANS_ACQUIRED) + " USBBaseSpec";
		// Two scans give two SCAN_ACQUIRED events followed by one ALL_SCANS_ACQUIRED.
		assertEquals(Arrays.asList(scan, scan, all), events);

		// A count below one takes one scan.
		events.clear();
		spec.scan(0);
		assertEquals(Arrays.asList(scan, all), events);

		events.clear();
		// Once the listener is removed, it receives nothing from a later scan.
		spec.removeEventListener(listener);
		spec.scan(1);
		assertEquals(0, events.size());
	}

	/**
	 * Each row gives the model, index, pixel count, spectral packets and USB speed; the index 1
	 * devices report 12 Mbit/s, full speed, while the others report 480, high speed.
	 */
	static Stream<Arguments> statuses() {
		return Stream.of(
			Arguments.of((Supplier<Spectrometer>) USB2000Plus::new, 0, 2048, 9, 480),
			Arguments.of((Supplier<Spectrometer>) USB4000::new, 0, 3840, 16, 480),
			Arguments.of((Supplier<Spectrometer>) USB4000::new, 1, 3840, 121, 12),
			Arguments.of((Supplier<Spectrometer>) HR2000Plus::new, 0, 2048, 9, 480),
			Arguments.of((Supplier<Spectrometer>) HR4000::new, 1, 3840, 121, 12),
			Arguments.of((Supplier<Spectrometer>) QE65000::new, 0, 1280, 6, 480));
	}

	@ParameterizedTest
	@MethodSource("statuses")
	void statusReadsBackTheSettings(Supplier<Spectrometer> model, int index, int pixels, int packets, int speed)
			throws Exception {
		Spectrometer spec = model.get();
		spec.openSpectrometer(index);
		// setStrobeEnable appears in the status as "Lamp enabled", and setPowerDown as a power
		// down flag of 1 or 0.
		call(spec, "setIntegrationTime", 70000);
		call(spec, "setStrobeEnable", true);
		call(spec, "setPowerDown", true);
		call(spec, "setExternalTriggerMode", 3);
		assertEquals("Number of pixels: " + pixels + "\nIntegration time: 70000\nLamp enabled: true"
			+ "\nTrigger mode value: 3\nSpectral acquisition status: false\nSpectral data ready: false"
			+ "\nSpectral packets: " + packets + "\nPower down flag: 1\nPacket count: 0"
			+ "\nUSB communications speed: " + speed, call(spec, "getStatus").toString());

		call(spec, "setStrobeEnable", false);
		call(spec, "setPowerDown", false);
		SpectrometerStatus status = (SpectrometerStatus) call(spec, "getStatus");
		assertEquals(false, status.isLampEnabled());
		assertEquals(true, status.toString().contains("\nPower down flag: 0\n"));
	}

	@Test
	void theHR2000StatusHasItsOwnLayoutAndNeedsFirmware1_10() {
		HR2000 spec = new HR2000();
		spec.openSpectrometer(0);
		// Only the low 16 bits, 0x2345, reach the HR2000's status.
		spec.setITime(0x12345);
		spec.setStrobe(true);
		spec.setTrigMode(2);
		HR2000Status status = spec.getStatus();
		assertEquals(2048, status.getNumPixels());
		assertEquals(0x2345, status.getIntegrationTime());
		assertEquals(true, status.isLampEnabled());
		assertEquals(2, status.externalTriggerMode);
		assertEquals(false, status.isTakingScan());
		assertEquals(0, status.timerSwap);
		assertEquals(true, status.isDataReady());
		assertEquals(false, status.isFailed());

		// Device 1's HR2000 is below firmware 1.10, so getStatus answers null.
		HR2000 old = new HR2000();
		old.openSpectrometer(1);
		assertNull(old.getStatus());
	}

	/**
	 * Each row gives the model, index, serial and pixel count for the EEPROM tests.
	 */
	static Stream<Arguments> eeproms() {
		return Stream.of(
			Arguments.of((Supplier<Spectrometer>) USB2000Plus::new, 0, "USB2P001", 2048),
			Arguments.of((Supplier<Spectrometer>) USB4000::new, 0, "USB4H001", 3840),
			Arguments.of((Supplier<Spectrometer>) HR2000Plus::new, 0, "HR2P001", 2048),
			Arguments.of((Supplier<Spectrometer>) HR4000::new, 0, "HR4H001", 3840),
			Arguments.of((Supplier<Spectrometer>) QE65000::new, 0, "QEP00001", 1280));
	}

	@ParameterizedTest
	@MethodSource("eeproms")
	void writesAndReadsCalibrationSlots(Supplier<Spectrometer> model, int index, String serial, int pixels)
			throws Exception {
		Spectrometer spec = model.get();
		spec.openSpectrometer(index);
		assertEquals(serial, call(spec, "getSerialNumber"));
		// Slot 2 holds the first-order coefficient 0.25, and the start and end wavelengths are the
		// polynomial evaluated at pixel 0 and at the last pixel.
		assertEquals("0.25", call(spec, "getCoefficient", 2));
		assertEquals(wavelength(0), (double) call(spec, "getStartingWavelength"), 1e-9);
		assertEquals(wavelength(pixels - 1), (double) call(spec, "getEndingWavelength"), 1e-9);

		call(spec, "setCoefficient", 15, "gain 2");
		assertEquals("gain 2", call(spec, "getCoefficient", 15));
		// Only 15 characters of the text reach the slot, and a shorter text leaves none behind.
		call(spec, "setCoefficient", 16, "0123456789ABCDEFGH");
		assertEquals("0123456789ABCDE", call(spec, "getCoefficient", 16));
		call(spec, "setCoefficient", 16, "xy");
		assertEquals("xy", call(spec, "getCoefficient", 16));
	}

	@Test
	void savesTheWholeCoefficientsObject() {
		USB4000 spec = new USB4000();
		spec.openSpectrometer(1);
		// setCoefficients(0, null) writes the whole object to device 1's USB4000, and a fresh
		// Coefficients is then filled from the device, so each field must survive the round trip.
		spec.coefficients.wLSecond = -2.5e-5;
		// A full-precision value is rounded to fit its slot's 15 characters, exponent and all.
		spec.coefficients.wLThird = -1.2345678901234567e-9;
		spec.coefficients.nLOrder = 7;
		spec.coefficients.config1 = "first";
		spec.setCoefficients(0, null);
		spec.coefficients = new Coefficients();
		spec.getCoefficients();
		assertEquals(-2.5e-5, spec.coefficients.wLSecond);
		assertEquals(-1.23456789e-9, spec.coefficients.wLThird);
		assertEquals(7, spec.coefficients.nLOrder);
		assertEquals("first", spec.coefficients.config1);
		assertEquals("USB4F002", spec.getSerialNumber());
		// getCoefficient returns the slot's text, which here is Java's own form -2.5E-5.
		assertEquals("-2.5E-5", spec.getCoefficient(Coefficients.S_WL_SECOND));
	}

	@Test
	void aUSB2000Below2_00KeepsItsEepromBehindOtherOpcodes() {
		// Device 1's USB2000 runs firmware 1.99.0 and reaches its EEPROM through opcode 0x23, and
		// the coefficients still round-trip.
		USB2000 spec = new USB2000();
		spec.openSpectrometer(1);
		assertEquals(0x23, spec.OP_GETINFO);
		spec.coefficients.config1 = "old eeprom";
		spec.setCoefficients(0, null);
		spec.coefficients = new Coefficients();
		spec.getCoefficients();
		assertEquals("old eeprom", spec.coefficients.config1);
		assertEquals("USB2B002", spec.coefficients.serialNumber);
	}
}
