/*
 * Exercises the ADC1000-USB driver from outside its package, using two devices from the test
 * device file. Device 0 carries eight-channel coefficients and a DAC, while device 1 reports
 * firmware 1.10.0 and has no DAC. Coefficients saved through one instance are read back by a fresh
 * instance opened on the same device.
 */
package com.ralvadex;

import static com.ralvadex.DeviceFile.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.ralvadex.joedriver.adc1000usb.ADC1000USB;
import com.ralvadex.joedriver.adc1000usb.ADC1000USBCoefficients;
import com.ralvadex.joedriver.spectrometer.Coefficients;

/** The ADC1000-USB's eight-channel coefficients, channel and strobe settings, and DAC, as a caller outside its package uses them. */
class ADC1000USBTest {

	@Test
	void coefficientsOfEightChannelsAndSlot44RoundTrip() {
		ADC1000USB adc = new ADC1000USB();
		adc.openSpectrometer(0);
		Coefficients read = adc.getCoefficients();
		assertEquals("ADC00001", read.serialNumber);
		// getCoefficients returns the base type, and this cast depends on the ADC1000USB handing
		// back its own subclass.
		ADC1000USBCoefficients coefficients = (ADC1000USBCoefficients) read;
		assertEquals(-1, coefficients.channelsEnabled);
		assertEquals(300.5, coefficients.wLInterceptCh0);
		assertEquals(307.5, coefficients.wLInterceptCh7);
		assertEquals(1.0e-9, coefficients.wLThirdCh7);
		assertEquals("CPLD 2.1", coefficients.cPLDVersion);

		coefficients.channelsEnabled = 5;
		coefficients.wLFirstCh3 = 0.75;
		coefficients.cPLDVersion = "CPLD 3.0";
		adc.saveCoefficients(coefficients);
		// A second instance shows the values were written to the device rather than kept in the
		// first object, and wLFirstCh2 staying 0.5 shows that untouched channels survive the save.
		ADC1000USB again = new ADC1000USB();
		again.openSpectrometer(0);
		ADC1000USBCoefficients back = (ADC1000USBCoefficients) again.getCoefficients();
		assertEquals(5, back.channelsEnabled);
		assertEquals(0.75, back.wLFirstCh3);
		assertEquals(0.5, back.wLFirstCh2);
		assertEquals("CPLD 3.0", back.cPLDVersion);
	}

	@Test
	void setsChannelStrobeAndDacWords() {
		ADC1000USB adc = new ADC1000USB();
		adc.openSpectrometer(0);
		assertEquals(1, adc.setChannel(3));
		assertEquals(1, adc.setContinuousStrobeDelay(1000));
		// Channel 0's stored word 1000 reads back with its top four bits flipped, above 240.
		assertEquals(1000 ^ 0xF000, adc.getDAC(0));
		adc.setDAC(2, 0x0123);
		assertEquals(0xF123, adc.getDAC(2));
		// Channels 8 and -1 print a message instead of throwing, and getDAC then answers -1.
		assertEquals("Invalid Channel.", printed(() -> adc.setDAC(8, 1)));
		assertEquals("Invalid Channel.", printed(() -> assertEquals(-1, adc.getDAC(-1))));
	}

	@Test
	void firmware1_10_0HasNoDac() {
		ADC1000USB adc = new ADC1000USB();
		adc.openSpectrometer(1);
		// Firmware 1.10.0 encodes as 1*1000000 + 10*1000 + 0 = 1010000.
		assertEquals(1010000, adc.firmwareVersionNumber);
		assertEquals("Cannot init the DAC. DAC may not be present.", printed(adc::initDAC));
		assertEquals(-1, adc.getDAC(0));
		assertEquals("Can not write to DAC. May not be initialized or is not present.", printed(() -> adc.setDAC(0, 5)));
	}
}
