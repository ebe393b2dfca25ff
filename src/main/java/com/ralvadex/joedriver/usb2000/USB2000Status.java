/*
 * Package-private subtype that adds no members to SpectrometerStatus.
 */
package com.ralvadex.joedriver.usb2000;

import com.ralvadex.joedriver.spectrometer.SpectrometerStatus;

class USB2000Status extends SpectrometerStatus {
}
