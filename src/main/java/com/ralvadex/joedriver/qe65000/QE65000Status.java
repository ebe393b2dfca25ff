package com.ralvadex.joedriver.qe65000;

import com.ralvadex.joedriver.usb4000.USB4000Status;

/**
 * Status of the QE65000, whose status bytes carry the same fields as the USB4000's.
 */
public class QE65000Status extends USB4000Status {
}
