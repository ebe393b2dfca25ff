/*
 * Drives one USB spectrometer model on top of the shared Spectrometer base. openSpectrometer sizes
 * the pixel buffers and opens the device, then reads the firmware version and calibration
 * coefficients that later firmware-gated commands and the wavelength mapping rely on. formatData
 * turns the raw byte buffer into per-pixel counts and reports whether the trailing sync byte
 * matched. LS-450 calls go through the ls450 helper, which exists only after a successful open,
 * and fall back to sentinel values when no plug-in is detected.
 */
package com.ralvadex.joedriver.hr2000;

import com.ralvadex.joedriver.plugins.USBSpectrometerPlugIn;
import com.ralvadex.joedriver.plugins.USB_LS_450;
import com.ralvadex.joedriver.spectrometer.Coefficients;
import com.ralvadex.joedriver.spectrometer.Spectrometer;

public class HR2000 extends Spectrometer {
	// - Private Variables -
    private USB_LS_450 			ls450;
    private USBSpectrometerPlugIn	plugin;

	private final byte OP_450GETTEMP	= (byte)0x20;
    private final byte OP_450SETLEDMODE	= (byte)0x21;
    private final byte OP_SETDAVALUE	= (byte)0x25;
    private final byte OP_LOADINFO		= (byte)0x26;
    private final byte OP_SAVEINFO		= (byte)0x27;
    private final byte OP_D2SETR		= (byte)0x40;
    private final byte OP_D2WRITEDCP	= (byte)0x41;
    private final byte OP_D2READR		= (byte)0x42;

	public HR2000() {
		super();
	}

	public int openSpectrometer(int numDevice) {
		System.out.println("Opening the HR2000");
		numberOfPixels = 2048;
		numberOfDarkPixels = 24;
		// Two bytes per pixel plus one trailing sync byte gives 2048 * 2 + 1 = 4097 bytes, with
		// the sync byte at index 4096.
		rawData = new byte[numberOfPixels * 2 + 1];
		intData = new int[numberOfPixels * 2 + 1];
		accumulator = new double[numberOfPixels];

		coefficients = new Coefficients();

		// A positive ID means the device opened; anything else sets deviceType to -1 and returns
		// it.
		deviceID = usb.openDevice(0x2457, DEV_HR2000, numDevice);
		if (deviceID > 0) {
			deviceType = DEV_HR2000;
			if (deviceType != -1) {
				deviceIndex = numDevice;
				initialize();
				requestSpectrum();
				readSpectrum(null);
				// Firmware must be read before stopSpectrum or getStatus, which compare
				// firmwareVersionNumber against 1.10, and coefficients must be read before their
				// wavelength fields are used just below.
				getFirmwareVersion();
				getCoefficients();

				setWavelengthCoefficients(coefficients.wLIntercept, coefficients.wLFirst, coefficients.wLSecond, coefficients.wLThird);

				plugIn = new USBSpectrometerPlugIn(this);
				ls450 = new USB_LS_450(this, deviceID, usb);
			}
			return deviceID;
		} else {
			deviceType = -1;
			return deviceType;
		}

	}

	// Intentionally does nothing for this model
	public void readSpectrum(byte[] data) {
	}

	public int formatData() {
		for (int i = 0; i < numberOfPixels; i++) {
			// LSB and MSB bytes come in alternating 64-byte packets
			int LSBPacket = i / 64;
			int MSBPacket = LSBPacket + 1;
			// The index LSBPacket * 64 + i puts pixel i's low byte in an even packet and its high
			// byte in the packet after it; for example, i = 64 gives LSBPacket 1, so the low byte
			// is at 128 and the high byte at 192, while i = 2047 reads 4031 and 4095.
			byte LSB = rawData[LSBPacket * 64 + i];
			byte MSB = rawData[MSBPacket * 64 + i];
			intData[i] = byteRoutines.MAKEDWORD((byte)0, (byte)0, MSB,  LSB);
		}
		// rawData[2048 * 2] = 0x69 (105 dec)
		if (rawData[numberOfPixels * 2] != 0x69) {
			System.out.println("Out of sync");
			// Returns 0 on a wrong sync byte and 1 otherwise, and intData is filled in either
			// case.
			return 0;
		} else {
			return 1;
		}
	}

	///////////////////////////
	// Spectrometer Commands //
	///////////////////////////

	//////////////////////
	// Stop Spectrum
	// Firmware level 1.10
	/////////////////////
	public void stopSpectrum() {
		if (firmwareVersionNumber >= makeVersion(1, 10, 0)) {
			byte[] usbMsg = new byte[4];
			usbMsg[0] = OP_STOPSPEC;
			usbMsg[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(0));
			usbMsg[2] = byteRoutines.HIBYTE(byteRoutines.LOWORD(0));
			// Sends the opcode followed by the low and high byte of a zero value, three bytes in
			// all.
			super.setData(usbMsg, 3);
		}
	}

	/////////////////////////
	// Status Request
	// Firmware level 1.10
	/////////////////////////
	public HR2000Status getStatus() {
		// Returns null on firmware older than 1.10, so callers must check the result before using
		// the status.
		if (firmwareVersionNumber < makeVersion(1, 10, 0))
			return null;
		else {
			byte[] sb = readStatus();
			HR2000Status stat = new HR2000Status();
			stat.numPixels = byteRoutines.MAKEWORD(sb[0], sb[1]);
			// Integration time comes from status bytes 2 and 3 alone, with the two upper bytes
			// passed as zero.
			stat.integrationTime = byteRoutines.MAKEDWORD((byte)0, (byte)0, sb[2], sb[3]);
			stat.lampEnabled = (sb[4] != 0);
			stat.externalTriggerMode = sb[5];
			stat.takingScan = (sb[6] != 0);
			stat.timerSwap = sb[7];
			stat.dataReady = (sb[8] != 0);
			stat.failed = (sb[9] != 0);
			return stat;
		}
	}

	/////////////////////
	// Get Coefficents
	//////////////////
	public void getCoefficients() {
		// Replaces the empty Coefficients object that openSpectrometer created with the values
		// read from the device.
		coefficients = readCoefficients();
	}

	public int getNumberOfPixels() {
		return numberOfPixels;
	}

	/////////////////////////////////////////
	// Get the External Temperature in 'C
	/////////////////////////////////////////
	public double getExternalTemperatureCelsius() {
		// Returns -1 when no LS-450 plug-in is detected, so -1 also means no reading.
		if (ls450.isPlugInDetected())
			return ls450.getExternalTemperatureCelsius();
		else
			return -1;
	}

	/////////////////////////////////////////
	// Get the temperature Coefficients from LS450 card
	/////////////////////////////////////////
	public float getTemperatureCoefficient(int coefficient) {
		if (ls450.isPlugInDetected())
			return ls450.getTemperatureCoefficient(coefficient);
		else
			return -1;
	}

	////////////////////////////////////////////
	// Set the Temperature coefficients
	////////////////////////////////////////////
	public void setTemperatureCoefficients(float coefficient, float real) {
		if (ls450.isPlugInDetected())
			ls450.setTemperatureCoefficients(coefficient, real);
	}

	////////////////////
	// O2 coefficients
	///////////////////
	public double[] getO2ProbeCalibrationCoefficients() {
		// Without a plug-in, the caller gets a 16-element array whose first element is -1 and
		// whose other elements are 0.0.
		double temp[] = new double[16];
		temp[0] = -1;
		if (ls450.isPlugInDetected())
			return ls450.getO2ProbeCalibrationCoefficients();
		else
			return temp;
	}

	public void setO2ProbeCalibrationCoefficients(double coefficients[]) {
		if (ls450.isPlugInDetected())
			ls450.setO2ProbeCalibrationCoefficients(coefficients);
	}

	/////////////////////////
	// Is the 450 led pulsed
	//////////////////////////
	public int getLS450Modulation() {
		if (ls450.isPlugInDetected()) {
			if (ls450.getLS450Modulation())
				return 1;
			else
				return 0;
		} else {
			// Returns 0 both when the LED is not pulsed and when no plug-in is detected.
			return 0;
		}
	}


	public void setLS450Modulation(int pulsed) {
		if (ls450.isPlugInDetected()) {
			// Only exactly 1 turns pulsing on; any other value turns it off.
			if (pulsed == 1)
				ls450.setLS450Modulation(true);
			else
				ls450.setLS450Modulation(false);
		}
	}

	public void setLS450Da(int da) {
		// Does nothing, silently, when no plug-in is detected.
		if (ls450.isPlugInDetected()) {
			ls450.setLS450Da(da);
		}
	}
}
