package com.ralvadex.joedriver.hr4000;

import com.ralvadex.joedriver.usb4000.USB4000Status;

/**
 * Status of the HR4000, whose status bytes carry the same fields as the USB4000's.
 */
public class HR4000Status extends USB4000Status {
}
