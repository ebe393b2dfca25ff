package com.ralvadex.joedriver.usb650;

import com.ralvadex.joedriver.spectrometer.SpectrometerStatus;

/**
 * Status of the USB650
 *
 */
public class USB650Status extends SpectrometerStatus {
}
