package com.ralvadex.joedriver.hr2000;

import com.ralvadex.joedriver.spectrometer.SpectrometerStatus;

/**
 * Status of the HR2000; it adds nothing to SpectrometerStatus.
 */
public class HR2000Status extends SpectrometerStatus {
}
