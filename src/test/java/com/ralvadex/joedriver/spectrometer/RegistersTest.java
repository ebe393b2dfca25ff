/*
 * Checks the I2C, SPI, PSoC, FPGA and GPIO commands of five models. Each model's methods are
 * called by name through DeviceFile.call, so one parameterized test runs over all of them. Each
 * row gives the PSoC version, FPGA firmware and board temperature that the model's device 0
 * reports; the USB4000 and HR4000 rows expect zero versions. Temperatures are compared after
 * snapping to steps of 0.003906 degrees. Separate tests cover the QE65000's boards and TEC, and
 * the autonulling values that come from EEPROM slot 17 and the first two pixels of a frame.
 */
package com.ralvadex.joedriver.spectrometer;

import static com.ralvadex.DeviceFile.call;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.function.Supplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import com.ralvadex.DeviceFile;
import com.ralvadex.joedriver.hr2000plus.HR2000Plus;
import com.ralvadex.joedriver.hr4000.HR4000;
import com.ralvadex.joedriver.qe65000.QE65000;
import com.ralvadex.joedriver.usb2000plus.USB2000Plus;
import com.ralvadex.joedriver.usb4000.USB4000;

/** I2C, SPI, PSoC, FPGA registers, GPIO, temperatures and autonulling of the models that have them. */
class RegistersTest {

	static Stream<Arguments> models() {
		return Stream.of(
			Arguments.of((Supplier<Spectrometer>) USB2000Plus::new, "1.23.4", "0.30.2", 31.25),
			Arguments.of((Supplier<Spectrometer>) USB4000::new, "0.00.0", "0.00.0", 28.0),
			Arguments.of((Supplier<Spectrometer>) HR2000Plus::new, "0.98.7", "0.20.1", 30.0),
			Arguments.of((Supplier<Spectrometer>) HR4000::new, "0.00.0", "0.00.0", 0.0),
			Arguments.of((Supplier<Spectrometer>) QE65000::new, "1.23.4", "0.30.2", 24.5));
	}

	/**
	 * Builds the model and opens its device 0.
	 */
	static Spectrometer open(Supplier<Spectrometer> model) {
		Spectrometer spec = model.get();
		spec.openSpectrometer(0);
		return spec;
	}

	/**
	 * Snaps a temperature to the nearest multiple of 0.003906: for example, 24.5 / 0.003906 rounds
	 * to 6272 steps, and 6272 * 0.003906 = 24.498432.
	 */
	static double degrees(double celsius) {
		return Math.round(celsius / 0.003906) * 0.003906;
	}

	@ParameterizedTest
	@MethodSource("models")
	void busesReadBackWhatWasWritten(Supplier<Spectrometer> model, String psocVersion, String fpga, double board)
			throws Exception {
		Spectrometer spec = open(model);
		// Writing four bytes to I2C address 0x50 answers 8, reading them back returns the same
		// bytes, and the unwritten address 0x51 reads as zeros.
		assertEquals(8, call(spec, "setI2C", (byte) 0x50, (byte) 4, new byte[] {1, 2, -3, 4}));
		assertArrayEquals(new byte[] {1, 2, -3, 4}, (byte[]) call(spec, "getI2C", (byte) 0x50, (byte) 4));
		assertArrayEquals(new byte[2], (byte[]) call(spec, "getI2C", (byte) 0x51, (byte) 2));

		call(spec, "setSPI", 3, new byte[] {9, 8, 7});
		assertArrayEquals(new byte[] {9, 8, 7}, (byte[]) call(spec, "getSPI", 3));

		call(spec, "setPSOC", 0x0456);
		assertEquals(0x0456, call(spec, "getPSOC"));
		assertEquals(psocVersion, call(spec, "getPSOCVersion"));

		assertEquals(degrees(board), (double) call(spec, "getBoardTemperature"), 1e-9);
	}

	/**
	 * Positions follow getAllFPGA's array, and a blank name marks a position that the loop skips.
	 */
	static final String[] REGISTERS = {"MasterClockDivisor", "", "ContinuousStrobeBase", "ContinuousStrobeClock",
		"IntegrationTimeBaseClock", "IntegrationClockTimer", "ShutterClock", "HardwareTriggerDelay",
		"HardwareTriggerMode", "", "SingleStrobeHigh", "SingleStrobeLow", "StrobeEnable"};

	@ParameterizedTest
	@MethodSource("models")
	void fpgaRegistersKeepTheirLow16Bits(Supplier<Spectrometer> model, String psocVersion, String fpga, double board)
			throws Exception {
		Spectrometer spec = open(model);
		assertEquals(fpga, call(spec, "getFPGAFirmware"));
		// The value 0x12345 keeps only its low 16 bits, 0x2345.
		call(spec, "setFPGA", (byte) 0x58, 0x12345);
		assertEquals(0x2345, call(spec, "getFPGA", (byte) 0x58));

		// The array read before the loop is the baseline, and each register written in the loop
		// updates its own position, so the final read must match it.
		int[] expected = (int[]) call(spec, "getAllFPGA");
		for (int i = 0; i < REGISTERS.length; i++) {
			String name = REGISTERS[i];
			// The QE65000 skips the hardware trigger registers, so those positions keep their
			// baseline values.
			if (name.isEmpty() || (spec instanceof QE65000 && name.startsWith("Hardware")))
				continue;
			// The hardware trigger mode's setter is spelled "Hareware".
			call(spec, "set" + name.replace("HardwareTriggerMode", "HarewareTriggerMode"), 100 + i);
			assertEquals(100 + i, call(spec, "get" + name), name);
			expected[i] = 100 + i;
		}
		assertArrayEquals(expected, (int[]) call(spec, "getAllFPGA"));
	}

	@ParameterizedTest
	@MethodSource("models")
	void gpioPinsChangeAloneAndDataOnlyOnOutputs(Supplier<Spectrometer> model, String psocVersion, String fpga,
			double board) throws Exception {
		Spectrometer spec = open(model);
		// The mux written as 0x0401 reads back 0x0001, and after selecting the alternate function
		// for pin 3 and writing the register to 0, it reads 0x0008, which is pin 3's bit.
		call(spec, "setGPIOMux", 0x0401);
		assertEquals((short) 0x0001, call(spec, "getGPIOMux"));
		call(spec, "setGPIOMuxAlt", 3);
		call(spec, "setGPIOMuxReg", 0);
		assertEquals((short) 0x0008, call(spec, "getGPIOMux"));
		assertEquals(1, call(spec, "getGPIOPinMux", 3));
		assertEquals(0, call(spec, "getGPIOPinMux", 0));

		// Starting from direction 0x0003, setting pin 5 to 1 and giving pin 0 the value 2 yields
		// 0x0022: pin 0 is cleared, pin 1 is kept and pin 5 is set.
		call(spec, "setGPIOIO", 0x0003);
		call(spec, "setGPIOPinIO", 5, 1);
		call(spec, "setGPIOPinIO", 0, 2);
		assertEquals((short) 0x0022, call(spec, "getGPIOIO"));
		assertEquals((short) 1, call(spec, "getGPIOPinIO", 5));
		assertEquals((short) 0, call(spec, "getGPIOPinIO", 0));

		// With pins 1 and 5 as the directions set above, data 1 on pin 0 is not kept, while 7 on
		// pin 1 sets its bit, so the register reads 0x0022.
		call(spec, "setGPIODataReg", 0);
		call(spec, "setGPIOPinData", 5, 1);
		call(spec, "setGPIOPinData", 0, 1);
		call(spec, "setGPIOPinData", 1, 7);
		assertEquals((short) 0x0022, call(spec, "getGPIODataReg"));
		call(spec, "setGPIOPinData", 5, 0);
		assertEquals((short) 0, call(spec, "getGPIOPinData", 5));
		assertEquals((short) 1, call(spec, "getGPIOPinData", 1));
	}

	@Test
	void theQE65000ReadsItsBoardsAndTec() {
		QE65000 spec = new QE65000();
		spec.openSpectrometer(0);
		// The main board reads 24.5 and the detector board -9.5, both in 0.003906 steps, and the
		// TEC reads -10.0 before a set point is sent.
		assertEquals(degrees(24.5), spec.getMainBoardTemperature(), 1e-9);
		assertEquals(degrees(-9.5), spec.getDetectorBoardTemperature(), 1e-9);
		assertEquals(-10.0, spec.getTECTemperature());
		spec.setTECEnable(true);
		spec.setFanEnable(true);
		spec.setTECSetPoint(15.0);
		assertEquals(15.0, spec.getTECTemperature());
		// Sent in tenths of a degree, cut toward zero.
		spec.setTECSetPoint(-10.25);
		// -10.25 is sent as -102 tenths, so it reads back as -10.2.
		assertEquals(-10.2, spec.getTECTemperature());
	}

	@Test
	void autonullingComesFromSlot17AndTheFirstTwoPixels() throws Exception {
		// Device 0's USB4000 reports autonulling on, temperature compensation on, a dark level of
		// 10000 and a saturation value of 20000.
		int[] counts = DeviceFile.counts();
		USB4000 usb4000 = new USB4000();
		usb4000.openSpectrometer(0);
		AutonullingStatus status = usb4000.getAutonullingStatus();
		assertEquals(1, status.getAutonullingEnabled());
		assertEquals(1, status.getTemperatureCompensationEnabled());
		assertEquals(10000, status.getDefaultDarkLevel());
		assertEquals(20000, usb4000.getAutonullingSaturationValue());

		USB2000Plus plus = new USB2000Plus();
		plus.openSpectrometer(0);
		assertEquals(0, plus.getAutonullingStatus().getTemperatureCompensationEnabled());
		assertEquals(1000, plus.getAutonullingStatus().getDefaultDarkLevel());
		assertEquals(65535, plus.getAutonullingSaturationValue());

		// After a scan, the last status and dark values are pixels 0 and 1 of the frame.
		plus.scan(1);
		assertEquals(counts[0], plus.getLastAutonullingStatusValue());
		assertEquals(counts[1], plus.getLastAutonullingDarkValue());
		// An out-of-sync frame leaves the last values and its own first pixels as they came.
		plus.rawData[0] = 0x11;
		// Byte 4096 follows the 2048 pixels of two bytes each, and zeroing it puts the frame out
		// of sync, so formatData answers 0.
		plus.rawData[2048 * 2] = 0;
		assertEquals(0, plus.formatData());
		assertEquals(counts[0], plus.getLastAutonullingStatusValue());
		// Pixel 0 takes its low byte from rawData[0], so it holds counts[0]'s high byte with 0x11
		// below it.
		assertEquals((counts[0] & 0xFF00) | 0x11, plus.intData[0]);
	}
}
