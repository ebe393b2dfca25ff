package com.ralvadex.joedriver.exceptions;

/**
 * Thrown when a command is not supported by the firmware version of the spectrometer.
 */
public class InvalidVersionException extends Exception {

	public InvalidVersionException() {
		super("This command is not supported by the spectrometer's firmware version.");
	}
}
