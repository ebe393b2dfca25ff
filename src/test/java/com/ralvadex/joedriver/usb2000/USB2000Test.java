/*
 * Checks that USB2000 spectrometers opened at indexes 0, 1 and 2 each send a different set of
 * commands and refuse the rest. A refused command prints the REFUSED text, which each test
 * captures through printed, while an accepted setter prints nothing. Each test opens its own
 * instance through open, so no state is shared between tests.
 */
package com.ralvadex.joedriver.usb2000;

import static com.ralvadex.DeviceFile.printed;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** The USB2000's commands that its firmware version sends or refuses. */
class USB2000Test {

	/**
	 * Assertions compare printed output to this text exactly, so it must match the driver's
	 * message character for character.
	 */
	static final String REFUSED = "This command is not supported by the spectrometer's firmware version.";

	/**
	 * The result of openSpectrometer is ignored; tests learn the device's behaviour only from the
	 * commands that follow.
	 */
	static USB2000 open(int index) {
		USB2000 spec = new USB2000();
		spec.openSpectrometer(index);
		return spec;
	}

	@Test
	void firmware2_41SendsStatusPotsAndIrradianceButRefusesTheLS450Setters() {
		USB2000 spec = open(0);
		spec.setIntegrationTime(3000);
		spec.setStrobeEnable(true);
		spec.setTriggerMode(1);
		// The status text reports back the integration time, lamp and trigger values set just
		// above, so those setters were sent.
		assertEquals("Number of pixels: 2048\nIntegration time: 3000\nLamp enabled: true\nTrigger mode value: 1"
			+ "\nSpectral acquisition status: false\nSpectral data ready: false", spec.getStatus().toString());

		assertEquals(600, spec.getLS450Temp());
		assertEquals(REFUSED, printed(() -> spec.setLS450LEDMode(1)));
		assertEquals(REFUSED, printed(() -> spec.setLS450DAValue(100)));
		assertEquals(REFUSED, printed(spec::saveLS450Info));
		assertEquals(REFUSED, printed(spec::stopSpectralAcquisition));
		assertEquals(REFUSED, printed(() -> spec.getSPI(4)));
		// An empty capture means setMClock was accepted on this device.
		assertEquals("", printed(() -> spec.setMClock(100)));

		// Pot values wrap to a byte: 300 reads back as 300 - 256 = 44.
		spec.setPOTValue(1, 300);
		spec.setPOTValue(2, 7);
		// Only pots 1 and 2 are accepted; pot 3 is rejected with its own message, not the firmware
		// one.
		assertEquals("Invalid pot value.", printed(() -> spec.setPOTValue(3, 1)));
		assertArrayEquals(new byte[] {44, 7, 0, 0}, spec.getPOTValue());
		// Copies the two current pot values into the last two slots, giving {44, 7, 44, 7}.
		spec.setPowerUpPOTValues();
		assertArrayEquals(new byte[] {44, 7, 44, 7}, spec.getPOTValue());

		byte[] factors = new byte[60];
		for (int i = 0; i < 60; i++)
			factors[i] = (byte) (i * 3);
		spec.setIRFactors((byte) 5, factors);
		byte[] back = spec.getIRFactors((byte) 5);
		// Only the first 60 returned bytes are compared, so the factors for slot 5 may come back
		// in a longer array.
		assertArrayEquals(factors, java.util.Arrays.copyOf(back, 60));
		assertEquals(1, spec.getNumPlugins());
	}

	@Test
	void firmwareBelow2_00SendsTheLS450SettersButNotStatusOrPots() {
		USB2000 spec = open(1);
		assertNull(spec.getStatus());
		// The temperature query is refused here and still returns 0.
		assertEquals(REFUSED, printed(() -> assertEquals(0, spec.getLS450Temp())));
		assertEquals("", printed(() -> spec.setLS450LEDMode(1)));
		assertEquals("", printed(() -> spec.setLS450DAValue(100)));
		assertEquals("", printed(spec::saveLS450Info));
		assertEquals("", printed(spec::stopSpectralAcquisition));
		spec.setPOTValue(1, 9);
		// The pot setter has no effect on this device, so all four values stay zero.
		assertArrayEquals(new byte[4], spec.getPOTValue());
	}

	@Test
	void firmwareAbove2_50RefusesTheClockAndIrradiance() {
		USB2000 spec = open(2);
		assertEquals(REFUSED, printed(() -> spec.setMClock(100)));
		assertEquals(REFUSED, printed(() -> spec.setIRFactors((byte) 1, new byte[60])));
		// After the refused set, reading the factors gives 60 zero bytes.
		assertArrayEquals(new byte[60], spec.getIRFactors((byte) 1));
	}
}
