package com.ralvadex.joedriver.hr2000plus;

import com.ralvadex.joedriver.events.JoeDriverEvent;
import com.ralvadex.joedriver.plugins.USBSpectrometerPlugIn;
import com.ralvadex.joedriver.plugins.USB_LS_450;
import com.ralvadex.joedriver.spectrometer.Coefficients;
import com.ralvadex.joedriver.spectrometer.Spectrometer;

/**
 * HR2000Plus driver. Pixel data arrives as interleaved byte pairs, and most hardware settings are
 * FPGA registers reached through readFPGA/writeFPGA.
 */
public class HR2000Plus extends Spectrometer {
	// - Private Variables -
    private USB_LS_450 			ls450;
    private USBSpectrometerPlugIn	plugin;

    private final int PIPE_SPECTRUM_1 = 1;
	private final byte OP_450GETTEMP	= (byte)0x20;
    private final byte OP_450SETLEDMODE	= (byte)0x21;
    private final byte OP_SETDAVALUE	= (byte)0x25;
    private final byte OP_LOADINFO		= (byte)0x26;
    private final byte OP_SAVEINFO		= (byte)0x27;
    private final byte OP_D2SETR		= (byte)0x40;
    private final byte OP_D2WRITEDCP	= (byte)0x41;
    private final byte OP_D2READR		= (byte)0x42;

	public HR2000Plus() {
		super();
	}

	public int openSpectrometer(int numDevice) {
		numberOfPixels = 2048;
		numberOfDarkPixels = 24;

		rawData = new byte[numberOfPixels * 2 + 1];
		intData = new int[numberOfPixels * 2 + 1];
		accumulator = new double[numberOfPixels];
		coefficients = new Coefficients();
		// A positive deviceID means the open succeeded.
		deviceID = usb.openDevice(0x2457, DEV_HR2000PLUS, numDevice);
		if (deviceID > 0) {
			deviceType = DEV_HR2000PLUS;
			deviceIndex = numDevice;
 			initialize();
			getFirmwareVersion();
			getCoefficients();
			// This reads the wavelength terms from the coefficients object that readCoefficients
			// returned, so getCoefficients must run first.
			setWavelengthCoefficients(coefficients.wLIntercept, coefficients.wLFirst, coefficients.wLSecond, coefficients.wLThird);
			plugIn = new USBSpectrometerPlugIn(this);
			// ls450 stays null until an open succeeds, and the LS450 methods dereference it.
			ls450 = new USB_LS_450(this, deviceID, usb);
			return deviceID;
		} else {
			deviceType = -1;
			return deviceType;
		}
	}


	protected void scanWithAverage(int avg) {
		// Counts below 1 are raised to one scan.
		if (avg < 1)
			avg = 1;

		clearAccumulator();
		int inSync = 0;
		for (int i = 0; i < avg; i++) {
			requestSpectrum();
			readSpectrum(null);
			// An out-of-sync frame is left out of the average.
			if (formatData() == 1) {
				accumulateSpectrum();
				inSync++;
			}
			// SCAN_ACQUIRED fires after each scan is read. ALL_SCANS_ACQUIRED fires once,
			// after the accumulator has been divided.
			doEvent(JoeDriverEvent.SCAN_ACQUIRED, JoeDriverEvent.USB_SPEC);
		}
		divideAccumulator(Math.max(inSync, 1));
		doEvent(JoeDriverEvent.ALL_SCANS_ACQUIRED, JoeDriverEvent.USB_SPEC);
	}

	public int formatData() {
		for (int i = 0; i < numberOfPixels; i++) {
			byte LSB = rawData[i * 2];
			byte MSB = rawData[i * 2 + 1];
			// Bytes come as LSB, MSB pairs per pixel. The XOR flips bit 13: raw 0x0000 becomes
			// 8192, and raw 0x2000 becomes 0.
			intData[i] = byteRoutines.MAKEDWORD((byte)0, (byte)0, MSB, LSB) ^ 0x2000;
		}
		// rawData[2048 * 2] = 0x69 (105 dec)
		if (rawData[numberOfPixels * 2] != 0x69) {
			System.out.println("Out of sync");
			return 0;
		} else {
			return 1;
		}
	}

	public String getFWVersion() {
		return firmwareVersion;
	}

	///////////////////////
	// Send Data Interface
	public int readData(int index, byte[] data, int transfer) {
		return getData(index, data, transfer);
	}

	public int sendData(int index, byte[] data, int transfer) {
		return setData(index, data, transfer);
	}

	////////////////////////
	// HR2000 Plus Function
	////////////////////////
	public String getSerialNumber() {
		return coefficients.serialNumber;
	}

	public String getCoefficient(int index) {
		return getInfo(index);
	}

	public void setCoefficient(int index, String value) {
		 setInfo(index, value);
	}

	public void setIntegrationTime(int iTime) {
		setITime(iTime);
	}

	public void setStrobeEnable(boolean on) {
		setStrobe(on);
	}

	public void setPowerDown(boolean on) {
		powerDown(on);
	}

	public void getCoefficients() {
		coefficients = readCoefficients();
	}

	public void setCoefficients(int coNum, String coStr) {
		// The whole in-memory coefficients object is written. coNum and coStr are not used.
		saveCoefficients(coefficients);
	}

	public void scan(int avg) {
		scanWithAverage(avg);
	}

	public void setExternalTriggerMode(int mode) {
		setTrigMode(mode);
	}

	public HR2000PlusStatus getStatus() {
		byte[] sb = readStatus();
		HR2000PlusStatus stat = new HR2000PlusStatus();
		stat.numPixels = byteRoutines.MAKEWORD(sb[0], sb[1]);
		// The 32-bit integration time is little-endian: sb[2] is the lowest byte and sb[5] the
		// highest.
		stat.integrationTime = byteRoutines.MAKEDWORD(sb[5], sb[4], sb[3], sb[2]);
		stat.lampEnabled = (sb[6] != 0);
		stat.externalTriggerMode = sb[7];
		stat.takingScan = (sb[8] != 0);
		stat.spectralPackets = sb[9];
		stat.powerDownFlag = sb[10];
		stat.packetCount = sb[11];
		// As a byte, 0x80 is -128; Math.abs widens it to the int 128, which equals 0x80. A value
		// of 0 means 12 Mbit/s. Any other value gives 0 and prints a message.
		if (Math.abs(sb[14]) == 0x80)
			stat.usbSpeed = 480;
		else if (Math.abs(sb[14]) == 0)
			stat.usbSpeed = 12;
		else {
			stat.usbSpeed = 0;
			System.out.println("Error determining USB Communication Speed.");
		}
		return stat;
	}

	///////////////////////////////////////////////////
	// Plug-in detection
	//////////////////////////////////////////////////
	// return a array byte containing the i2c byte
	public byte[] getPlugIns() {
		return initializePlugIns();
	}

	public int getNumPlugIns() {
		return countPlugIns();
	}

	////////////////
	// I2C
	////////////////
	public byte[] getI2C(byte address, byte numBytes) {
		return readI2C(address, numBytes);
	}

	public int setI2C(byte address, byte numBytes, byte[] data) {
		return writeI2C(address, numBytes, data);
	}

	////////////
	// SPI
	////////////
	public byte [] getSPI(int numBytes) {
		return readSPI(numBytes);
	}

	public void setSPI(int numBytes,byte[] data) {
		writeSPI(numBytes, data);
	}

	public int getPSOC() {
		return readPSOC();
	}

	public String getPSOCVersion() {
		return readPSOCVersion();
	}

	public void setPSOC(int data) {
		writePSOC(data);
	}

	public void setFPGA(byte addr, int wValue) {
		// wValue is cut to 16 bits, so 70000 is written as 4464.
		writeFPGA(addr, (short)wValue);
	}

	public int getFPGA(byte addr) {
		return readFPGA(addr);
	}

	public int[] getAllFPGA() {
		return readAllFPGA();
	}


	////////////
	public double getBoardTemperature() {
		return readTemp();
	}

	/////////////
	// Not supported on this model
	public double[] getIrradianceCalibrationFactors(byte address) {
		return null;
	}

	public void setIRFactors(double[] factors) {
	}

	public void closeSpectrometer() {
		closeSpectrometerDevice();
	}

	public double[] getAccumulator() {
		return accumulator;
	}

	public int getNumberOfPixels() {
		return numberOfPixels;
	}

	public double getStartingWavelength() {
		return getWavelength(0);
	}

	public double getEndingWavelength() {
		// The last pixel index is numberOfPixels - 1, which is 2047.
		return getWavelength(numberOfPixels - 1);
	}

	public String getDeviceString() {
		return getDeviceString(deviceType);
	}

	public int getDeviceIndex() {
		return deviceIndex;
	}

	protected int getFirmwareVersionNumber() {
		return firmwareVersionNumber;
	}

	protected String getFirmwareVersionString() {
		return firmwareVersionString;
	}

	/**
	 * Reads spectrometer for its String Descriptor
	 */
	public String getStringDescriptor(int index) {
		return super.getStringDescriptor(index);
	}

	/**
	 * Sets the Master Clock Divisor
	 */
	public void setMasterClockDivisor(int divisor) {
		writeFPGA((byte)0x00, divisor);
	}

	/**
	 * Gets the Master Clock Divisor
	 */
	public int getMasterClockDivisor() {
		return readFPGA((byte)0x000);
	}

	/**
	 * Gets the FPGA Firmware version
	 * @return String representation of the current FPGA Firmware
	 */
	public String getFPGAFirmware() {
		// lo and hi are signed bytes printed in decimal. For example, v=0x0203 gives "0.30.2", and
		// bytes of 128 or more print as negative numbers.
		int v = readFPGA((byte)0x04);
		byte lo = byteRoutines.LOBYTE(byteRoutines.LOWORD(v));
		byte hi = byteRoutines.HIBYTE(byteRoutines.LOWORD(v));
		String version = new StringBuffer().
			append("0.").append(String.valueOf(lo)).
			append("0.").append(String.valueOf(hi)).
			toString();

		return version;
	}

	/**
	 * Sets the Continuous Strobe Base clock for the FPGA
	 */
	public void setContinuousStrobeBase(int frequency) {
		writeFPGA((byte)0x08, frequency);
	}

	/**
	 * Get the Continuous Strobe Base clock for the FPGA
	 */
	public int getContinuousStrobeBase() {
		return readFPGA((byte)0x08);
	}

	/**
	 * Sets the Continuous Strobe Clock for the FPGA
	 */
	public void setContinuousStrobeClock(int clock) {
		writeFPGA((byte)0x0C, clock);
	}

	/**
	 * Gets the Continuous Strobe Clock for the FPGA
	 */
	public int getContinuousStrobeClock() {
		return readFPGA((byte)0x0C);
	}

	/**
	 * Sets the Integration Time Base Clock for the FPGA
	 */
	public void setIntegrationTimeBaseClock(int clock) {
		writeFPGA((byte)0x10, clock);
	}

	/**
	 * Gets the Integration Time Base Clock for the FPGA
	 */
	public int getIntegrationTimeBaseClock() {
		return readFPGA((byte)0x10);
	}

	/**
	 * Sets the Integration Clock Timer
	 */
	public void setIntegrationClockTimer(int clock) {
		writeFPGA((byte)0x18, clock);
	}

	/**
	 * Gets the Integration Clock Timer
	 */
	public int getIntegrationClockTimer() {
		return readFPGA((byte)0x18);
	}

	/**
	 * Sets the Shutter Clock
	 */
	public void setShutterClock(int clock) {
		writeFPGA((byte)0x20, clock);
	}

	/**
	 * Gets the Shutter Clock
	 */
	public int getShutterClock() {
		return readFPGA((byte)0x20);
	}

	/**
	 * Sets the Hardware Trigger Delay Clock
	 */
	public void setHardwareTriggerDelay(int clock) {
		writeFPGA((byte)0x28, clock);
	}

	/**
	 * Gets the Hardware Trigger Delay Clock
	 */
	public int getHardwareTriggerDelay() {
		return readFPGA((byte)0x28);
	}

	/**
	 * Sets the Hardware Trigger Mode
	 */
	public void setHarewareTriggerMode(int trigMode) {
		writeFPGA((byte)0x2C, trigMode);
	}

	/**
	 * Gets the Hardware Trigger Mode
	 */
	public int getHardwareTriggerMode() {
		return readFPGA((byte)0x2C);
	}

	/**
	 * Sets the Single Strobe High clock
	 */
	public void setSingleStrobeHigh(int clock) {
		writeFPGA((byte)0x38, clock);
	}

	/**
	 * Gets the Single Strobe High clock
	 */
	public int getSingleStrobeHigh() {
		return readFPGA((byte)0x38);
	}

	/**
	 * Sets the Single Strobe Low clock
	 */
	public void setSingleStrobeLow(int clock) {
		writeFPGA((byte)0x3C, clock);
	}

	/**
	 * Gets the Single Strobe Low clock
	 */
	public int getSingleStrobeLow() {
		return readFPGA((byte)0x3C);
	}

	/**
	 * Sets the Strobe Enable register
	 */
	public void setStrobeEnable(int enable) {
		writeFPGA((byte)0x40, enable);
	}

	/**
	 * Gets the Strobe Enable register
	 */
	public int getStrobeEnable() {
		return readFPGA((byte)0x40);
	}

	/**
	 * Sets the GPIO Muxed Register
	 */
	public void setGPIOMux(int muxValue) {
		writeFPGA((byte)0x48, formatGPIO(muxValue));
	}

	/**
	 * Gets the GPIO Muxed Register
	 */
	public short getGPIOMux() {
		return formatGPIO(readFPGA((byte)0x48));
	}

	/**
	 * Clears the pin's bit in the GPIO Muxed Register
	 */
	public void setGPIOMuxReg(int pinNum) {
		// This is a read-modify-write over two USB transfers. A change made between the read and
		// the write is lost.
		short current = getGPIOMux();
		int setter = current & (~formatPin(pinNum));
		writeFPGA((byte)0x48, formatGPIO(setter));
	}

	/**
	 * Sets the pin's bit in the GPIO Muxed Register
	 */
	public void setGPIOMuxAlt(int pinNum) {
		short current = getGPIOMux();
		int setter = current | formatPin(pinNum);
		writeFPGA((byte)0x48, formatGPIO(setter));
	}

	/**
	 * Gets the pin's bit in the GPIO Muxed Register
	 * @return 1 if the bit is set, otherwise 0
	 */
	public int getGPIOPinMux(int pinNum) {
		int all = getGPIOMux();
		int mask = formatPin(pinNum);
		// formatGPIO keeps only bits 0–9, so the result is never negative. Pins 10 and above
		// always read 0.
		if ((all & mask) >= 1)
			return 1;
		else
			return 0;
	}

	/**
	 * Sets the GPIO register for Input and Output
	 * pin bit == 0 then input
	 * pin bit == 1 then ouput
	 *
	 */
	public void setGPIOIO(int value) {
		writeFPGA((byte)0x50, formatGPIO(value));
	}

	/**
	 * Gets the GPIO register for Input and Output
	 * @return pin bit == 0 then input
	 * @return pin bit == 1 then ouput
	 */
	public short getGPIOIO() {
		return formatGPIO(readFPGA((byte)0x50));
	}

	/**
	 * Sets the GPIO Pin for Input and Output
	 * value == 1 then ouput
	 * otherwise input
	 *
	 */
	public void setGPIOPinIO(int pinNumber, int value) {
		// Only the value 1 makes the pin an output; any other value makes it an input.
		if (value == 1)
			setGPIOPinOutput(pinNumber);
		else
			setGPIOPinInput(pinNumber);
	}

	/**
	 * Sets the GPIO Pin as Ouput
	 *
	 */
	public void setGPIOPinOutput(int pinNumber) {
		int mask = formatPin(pinNumber);
		short current = getGPIOIO();
		int setter = current | mask;
		writeFPGA((byte)0x50, formatGPIO(setter));
	}

	/**
	 * Sets the GPIO Pin as input
	 *
	 */
	public void setGPIOPinInput(int pinNumber) {
		int mask = formatPin(pinNumber);
		short current = getGPIOIO();
		int setter = current & (~mask);
		writeFPGA((byte)0x50, formatGPIO(setter));
	}

	/**
	 * Gets whether the GPIO pin is input or output
	 * @return value == 0 then input
	 * @return value == 1 then ouput
	 *
	 */
	public short getGPIOPinIO(int pinNumber) {
		// The mask is held as a double but cast back to int before testing. Pins 0–9 give exact
		// values.
		double mask = formatPin(pinNumber);
		short all = formatGPIO(readFPGA((byte)0x50));
		if ((all & (int)mask) == 0)
			return 0;
		else
			return 1;
	}

	/**
	 * Sets the GPIO register for the data to the pins
	 */
	public void setGPIODataReg(int value) {
		writeFPGA((byte)0x54, formatGPIO(value));
	}

	/**
	 * Gets the GPIO register for the pins data value
	 */
	public short getGPIODataReg() {
		return formatGPIO(readFPGA((byte)0x54));
	}

	// only changes the data bit of pins configured as output
	public void setGPIOPinData(int pinNumber, int value) {
		double mask = formatPin(pinNumber);
		// The data register is written only when the pin is an output and its bit actually
		// changes. Otherwise nothing is sent.
		if (getGPIOPinIO(pinNumber) == 1) {
			short all = getGPIODataReg();
			if ((all & (int)mask) == 0) {
				if (value != 0)
					setGPIODataReg(all | (int)mask);
			} else {
				if (value == 0)
					setGPIODataReg(all & (~ (int)mask));
			}
		}
	}

	/**
	 * Gets the data bit of a GPIO pin
	 */
	public short getGPIOPinData(int pinNumber) {
		double mask = formatPin(pinNumber);
		short all = getGPIODataReg();
		if ((all & (int)mask) >= 1)
			return 1;
		else
			return 0;
	}

	/**
	 * Formats the 16-bit integer to have only 10 GPIO represented
	 */
	private short formatGPIO(int value10) {
		// 0x3FF keeps the low 10 bits, so only pins 0–9 are kept. For example, 0x0FFF becomes
		// 0x03FF.
		return (short)(value10 & 0x3FF);
	}

	/**
	 * Converts the pin number to its bit mask
	 */
	private int formatPin(int pin) {
		// Java uses only the low 5 bits of the shift distance, so pin 32 gives the same mask as
		// pin 0. Pins 10–31 give bits that formatGPIO then drops.
		return 1 << pin;
	}

	public void setSpectrometerChannel(short num) {	}

	public double getExternalTemperatureCelsius() {
		// If no LS450 plug-in is detected, this returns -1 instead of a temperature.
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
		// If no LS450 is detected, this returns a 16-element array with -1 in slot 0 and zeros
		// elsewhere.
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
			// Reported as 1 for pulsed and 0 otherwise. It also returns 0 when no plug-in is
			// detected.
			if (ls450.getLS450Modulation())
				return 1;
			else
				return 0;
		} else {
			return 0;
		}
	}


	public void setLS450Modulation(int pulsed) {
		if (ls450.isPlugInDetected()) {
			// Only the value 1 selects pulsed mode; any other value selects unpulsed.
			if (pulsed == 1)
				ls450.setLS450Modulation(true);
			else
				ls450.setLS450Modulation(false);
		}
	}

	public void setLS450Da(int da) {
		if (ls450.isPlugInDetected()) {
			ls450.setLS450Da(da);
		}
	}
}
