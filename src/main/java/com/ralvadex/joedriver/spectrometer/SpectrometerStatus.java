/*
 * Carries a status snapshot in public fields that callers set directly. The getters just return
 * those fields, and toString writes one labelled line for each field from numPixels to dataReady.
 */
package com.ralvadex.joedriver.spectrometer;

public class SpectrometerStatus {
		public int numPixels;
		public int integrationTime;
		public boolean lampEnabled;
		public byte externalTriggerMode;
		public boolean takingScan;
		public boolean dataReady;
		public byte timerSwap;
		public boolean failed;
		
		/**
		 * timerSwap and failed are not in this text, so failed can only be read through isFailed.
		 */
		public String toString() {
			String returnString = new StringBuffer()
				.append("Number of pixels: ")
				.append(numPixels)
				.append("\nIntegration time: ")
				.append(integrationTime)
				.append("\nLamp enabled: ")
				.append(lampEnabled)
				.append("\nTrigger mode value: ")
				.append(externalTriggerMode)
				.append("\nSpectral acquisition status: ")
				.append(takingScan)
				.append("\nSpectral data ready: ")
				.append(dataReady)
				.toString();
			return returnString;
		}
		

		public boolean isLampEnabled() {
			return lampEnabled;
		}
		public boolean isTakingScan() {
			return takingScan;
		}
		public boolean isDataReady() {
			return dataReady;
		}
		public boolean isFailed() {
			return failed;
		}
		public int getNumPixels() {
			return numPixels;
		}
		public int getIntegrationTime() {
			return integrationTime;
		}
}
