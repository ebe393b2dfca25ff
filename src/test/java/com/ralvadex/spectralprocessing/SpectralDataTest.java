/*
 * Builds a SpectralData of two channels with three pixels each and checks which processing modes
 * become available as dark, sample and reference spectra are set. It then runs each mode on
 * channel 1 and checks its formula, including zero where the reference equals the dark or the
 * ratio is negative. The irradiance conversion array is shown to be a blackbody curve that moves
 * with the reference colour temperature.
 */
package com.ralvadex.spectralprocessing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SpectralDataTest {

	/**
	 * Pixel 1 has reference equal to dark, a zero denominator; pixel 2 has sample below dark.
	 */
	static final double[] DARK = {100, 100, 100}, REFERENCE = {1100, 100, 1100}, SAMPLE = {600, 600, 50};

	/**
	 * Processing runs over the data after the mode is set, and channel 1's result is returned.
	 */
	static double[] processed(SpectralData data, int mode) {
		data.setProcessingMode(mode);
		data.processSpectra();
		return data.getProcessed(1);
	}

	@Test
	void eachModesFormulaWithZeroWhereItIsUndefined() {
		SpectralData data = new SpectralData(2, 3);
		assertArrayEquals(new boolean[] {true, false, false, false, false, false}, data.getProcessedModesAvailable());
		for (int chan = 0; chan < 2; chan++) {
			data.setDark(chan, DARK);
			data.setSample(chan, SAMPLE);
		}
		assertArrayEquals(new boolean[] {true, false, false, false, false, true}, data.getProcessedModesAvailable());
		data.setReference(0, REFERENCE);
		// A reference on only one channel leaves the reference-based modes off; both channels need
		// one.
		assertArrayEquals(new boolean[] {true, false, false, false, false, true}, data.getProcessedModesAvailable());
		data.setReference(1, REFERENCE);
		assertArrayEquals(new boolean[] {true, true, true, true, true, true}, data.getProcessedModesAvailable());

		assertArrayEquals(SAMPLE, processed(data, SpectralData.MODESCOPE));
		assertArrayEquals(new double[] {500, 500, -50}, processed(data, SpectralData.MODESCOPEMINUSDARK));
		// 100 * (S - D) / (R - D): 100 * 500 / 1000 = 50, zero denominator gives 0, 100 * -50 /
		// 1000 = -5.
		assertArrayEquals(new double[] {50, 0, -5}, processed(data, SpectralData.MODETRANSMISSION));
		assertArrayEquals(new double[] {50, 0, -5}, processed(data, SpectralData.MODEREFLECTION));
		// log10((R - D) / (S - D)): 1000 / 500 gives log10 2; the zero denominator and the
		// negative ratio both give 0.
		assertArrayEquals(new double[] {Math.log10(2), 0, 0}, processed(data, SpectralData.MODEABSORBANCE), 1e-12);

		data.setWavelength(1, new double[] {400, 500, 600});
		// The conversion is copied before processing so the expected values use the array as set
		// by the wavelengths.
		double[] conversion = data.getIrradConvArray(1).clone();
		assertArrayEquals(new double[] {0.5 * conversion[0], 0, -0.05 * conversion[2]},
			processed(data, SpectralData.MODEIRRADIANCE), 1e-12);
		assertEquals("Relative Irradiance", data.getYAxisLabel());
		data.setProcessingMode(SpectralData.MODEABSORBANCE);
		assertEquals("Absorbance", data.getYAxisLabel());
	}

	@Test
	void theIrradianceConversionIsABlackbodyAtTheReferenceColourTemperature() {
		// 61 points from 400 to 1600 nm in 20 nm steps.
		SpectralData data = new SpectralData(1, 61);
		double[] wavelengths = new double[61];
		for (int i = 0; i < 61; i++)
			wavelengths[i] = 400 + 20 * i;
		data.setWavelength(0, wavelengths);
		// Wien's law puts the peak at 2898 um K / T: 935 nm at 3100 K, 483 nm at 6000 K.
		assertEquals(940, wavelengths[peak(data.getIrradConvArray(0))]);
		// At 6000 K the grid point nearest 483 nm is 480.
		data.setReferenceColorTemperature(6000);
		assertEquals(6000, data.getReferenceColorTemperature());
		assertEquals(480, wavelengths[peak(data.getIrradConvArray(0))]);
	}

	/**
	 * Returns the first index of the largest value.
	 */
	static int peak(double[] values) {
		int best = 0;
		for (int i = 1; i < values.length; i++)
			if (values[i] > values[best])
				best = i;
		return best;
	}
}
