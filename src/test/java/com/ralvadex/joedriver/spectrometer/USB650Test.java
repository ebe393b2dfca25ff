package com.ralvadex.joedriver.spectrometer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.ralvadex.DeviceFile;
import com.ralvadex.joedriver.usb650.USB650;

class USB650Test {

	/** The last sample whose wavelength lies below the given one, as a bisection finds it. */
	static int below(double[] wavelengths, double wavelength) {
		int j = 0;
		while (j + 1 < wavelengths.length && wavelengths[j + 1] < wavelength)
			j++;
		return j;
	}

	@Test
	void averagesThe2048SamplesOnto651PixelsAtTheStoredWavelengths() throws Exception {
		int[] counts = DeviceFile.counts();
		USB650 spec = new USB650();
		// The detector's own calibration is the caller's; the EEPROM holds the output one, 350 + p.
		spec.actualWLIntercept = 340;
		spec.actualWLFirst = 0.33;
		assertEquals(true, spec.openSpectrometer(0) > 0);
		assertEquals(651, spec.getNumberOfPixels());
		spec.requestSpectrum();
		spec.readSpectrum(new byte[1303]);
		assertEquals(1, spec.formatData());
		spec.accumulateSpectrum();

		double[] samples = new double[2048];
		for (int j = 0; j < 2048; j++)
			samples[j] = 340 + j * 0.33;
		for (int i = 0; i < 651; i++) {
			double wavelength = 350 + i, sum = 0;
			int first = below(samples, wavelength - .5), last = below(samples, wavelength + .499);
			for (int j = first; j <= last; j++)
				sum += counts[j];
			assertEquals(sum / (last - first + 1), spec.accumulator[i], 1e-9, "pixel " + i);
		}
	}
}
