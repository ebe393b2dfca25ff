package com.ralvadex.joedriver.usb4000;

import com.ralvadex.joedriver.plugins.USBSpectrometerPlugIn;
import com.ralvadex.joedriver.plugins.USB_LS_450;
import com.ralvadex.joedriver.spectrometer.AutonullingStatus;
import com.ralvadex.joedriver.spectrometer.Coefficients;
import com.ralvadex.joedriver.spectrometer.Spectrometer;

/**This class represents the USB4000-family of Ocean Optics spectrometers.<br><br>
 *
 * The USB4000 spectrometer uses a combination of pipes to send data to the
 * host computer.
 *  
 */
public class USB4000 extends Spectrometer {
	//  Pipes used
	private final int PIPE_SPECTRUM_1 = 1;
	private final int PIPE_SPECTRUM_2 = 2;
	
	// Sizes of the pipes used
	int	PIPE_SIZE_1 = 2048;
	int	PIPE_SIZE_2 = 5633;  // also transmits status (last byte) and internal autonulling data
	
	// Time optimization, declare these data buffers only once
	private byte[] inb1 = new byte[PIPE_SIZE_1];
	/**
	 * These buffers are reused by every split read, so only one readSpectrum may run at a time on
	 * this object.
	 */
	private byte[] inb2 = new byte[PIPE_SIZE_2];
	
	/**
	 * This placeholder is replaced during openSpectrometer and on every later getAutonullingStatus
	 * call.
	 */
	private AutonullingStatus autonullingStatus = new AutonullingStatus();
	private int lastAutonullingStatusValue;
	private int lastAutonullingDarkValue;
	private double autonullingSaturationValue;
	
	private USB_LS_450 ls450;
	private USBSpectrometerPlugIn plugin;

	//****************************************************USB4000 specific commands
	private final byte OP_450GETTEMP = (byte)0x20;
	private final byte OP_450SETLEDMODE = (byte)0x21;
	  
	private final byte OP_SETDAVALUE = (byte)0x25;
	private final byte OP_LOADINFO = (byte)0x26;
	private final byte OP_SAVEINFO = (byte)0x27;

	private final byte OP_D2SETR = (byte)0x40;
	private final byte OP_D2WRITEDCP = (byte)0x41;
	private final byte OP_D2READR = (byte)0x42;

	/**
	 * Opens and initializes this spectrometer.  This method also creates the plugin used to access
	 * advanced functions of the provided external devices.
	 * 
	 * @param index The spectrometer device index.
	 * @returns The device ID if successfully opened, -1 otherwise.
	 */
	public int openSpectrometer(int index) {
		// values are for USB4000
		numberOfPixels = 3840;
		// rawData and intData below depend on this pixel count: 3840 pixels need 7680 data bytes.
		numberOfDarkPixels = 13;
		// 2048 + 5633 = 7681 bytes: 3840 pixels at 2 bytes each is 7680, plus one trailing byte
		// that formatData checks for sync.
		rawData = new byte[PIPE_SIZE_1 + PIPE_SIZE_2];
		// Only the first numberOfPixels entries are filled by formatData; the rest stay 0.
		intData = new int[PIPE_SIZE_1 + PIPE_SIZE_2];
		accumulator = new double[numberOfPixels];
		coefficients = new Coefficients(); 
		//  find and open the device with specified index
		deviceID = usb.openDevice(0x2457, DEV_USB4000, index);
		// A device ID of 0 or less means the open failed. In that case -1 is returned and the
		// plug-ins are never created, so ls450 stays null and every LS-450 method below throws
		// NullPointerException.
		if (deviceID > 0) {
			deviceType = DEV_USB4000;
			deviceIndex = index;
			initialize();  //  set deviceHandle & alternateSetting1 for the spectrometer
			//  get the firmware version of the device
			getFirmwareVersion();  //  set firmwareVersion String
			//  get the coefficients of the device
			getCoefficients();  //  set coefficients.wLIntercept, wLFirst, wLSecond, wLThird
			//  Set up wavelength
			setWavelengthCoefficients(coefficients.wLIntercept, coefficients.wLFirst, coefficients.wLSecond, coefficients.wLThird);  //  set wavelengths array
			// This is the only read of the autonulling status during open.
			// getAutonullingSaturationValue keeps using it until getAutonullingStatus is called
			// again.
			autonullingStatus = getAutonullingStatus();
			
			plugIn = new USBSpectrometerPlugIn(this);
			ls450 = new USB_LS_450(this, deviceID, usb);
			return deviceID;
		} else {
			deviceType = -1;
			return deviceType;
		}	
	}
	
	/**
	 * Reads data from the appropriate pipes to the device's internal 
	 * data buffer.  If the data buffer parameter is not null, then 
	 * this data buffer is also filled with the spectrum data.
	 * 
	 * @param data A data buffer to put the spectral data.  Values can be null.
	 */
	public void readSpectrum(byte[] data) {
		int ps = usb.getPacketSize(2);
		// A 64-byte packet size on pipe 2 means a full-speed link, where all 7681 bytes are read
		// from pipe 1 in one call. Any other size splits the frame across two pipes.
		if (ps == 64) {
			readData(1, rawData, PIPE_SIZE_1+PIPE_SIZE_2);  //  whole spectrum from pipe 1
		} else {
			// In the split case, pipe 2's 2048 bytes become the start of rawData and pipe 1's 5633
			// bytes follow them, so the pixel layout matches the single-pipe case.
			readData(2, inb1, PIPE_SIZE_1);
			readData(1, inb2, PIPE_SIZE_2);
			System.arraycopy(inb1, 0, rawData, 0, PIPE_SIZE_1);
			System.arraycopy(inb2, 0, rawData, PIPE_SIZE_1, PIPE_SIZE_2);
		}
		if (data != null) {
			// When non-null, the caller's buffer must hold at least 7681 bytes, or arraycopy
			// throws IndexOutOfBoundsException.
			System.arraycopy(rawData, 0, data, 0, PIPE_SIZE_1 + PIPE_SIZE_2);
		}
	}

	/**
	 * Collects the specified number of spectra.  This method is
	 * called from the super class Spectrometer.
	 * 
	 */
	protected void scanWithAverage(int numAverages) {
		// Counts below 1 become 1, so at least one spectrum is read and divideAccumulator never
		// divides by zero.
		if (numAverages < 1) {
			numAverages = 1;
		}
		clearAccumulator();
		int inSync = 0;
		for(int i = 0; i < numAverages; i++) {
			requestSpectrum();
			readSpectrum(null);  //  this data is stored in the "rawData" byte array
			// An out-of-sync frame is left out of the average.
			if (formatData() == 1) {  //  this formats the byte data into intData and extracts the autonulling values
				accumulateSpectrum();  //  add to the double array "accumulator[]"
				inSync++;
			}
			// One event is raised after each spectrum is read, and a different code is raised
			// once after averaging.
			doEvent(SCAN_ACQUIRED, USB_SPEC);
		}
		// accumulateSpectrum and divideAccumulator work on accumulator, which has numberOfPixels
		// (3840) entries.
		divideAccumulator(Math.max(inSync, 1));  //  divide the double array "accumulator[i]/i"
		doEvent(ALL_SCANS_ACQUIRED, USB_SPEC);
	}

	/**
	 * Formats the raw byte data into results that can be used.
	 * 
	 * @return int The success or failure of formatting the data.
	 */
	public int formatData() {
		for(int i = 0; i < numberOfPixels; i++) { // Make intData
			byte LSB = rawData[2 * i];
			byte MSB = rawData[2 * i + 1];
			// Each pixel is little-endian with the low byte at the even index, giving 0 to 65535.
			// For example, bytes 0x34 then 0x12 give 0x1234 = 4660.
			intData[i] = byteRoutines.MAKEDWORD((byte) 0x00, (byte) 0x00, MSB, LSB);
		}
		// Byte 7680 (numberOfPixels * 2) is the last byte of the 7681-byte transfer and must hold
		// 105 for the frame to count as in sync. On a mismatch this returns 0 after intData has
		// been refilled, and pixels 0 and 1 keep their raw words instead of being cleared.
		if(rawData[numberOfPixels * 2] != 105){ System.out.println("Out of sync"); return 0;}
		// The first two pixel words carry autonulling status and dark values, not light. They are
		// saved here and zeroed so they never reach the accumulator or the averaged spectrum.
		lastAutonullingStatusValue = intData[0];  
		lastAutonullingDarkValue = intData[1];
		intData[0] = 0;
		intData[1] = 0;	
		return 1;
	}
	
	/**
	 * Returns the firmware version of this spectrometer.
	 * 
	 * @return String The firmware version of this spectrometer.
	 */
	public String getFWVersion() {
		return firmwareVersion;
	}
	
	/**
	 * This method reads the specified number of bytes from the provided pipe.
	 * 
	 * @param pipe The pipe to read data from.
	 * @param data The buffer to fill with data from the spectrometer.
	 * @param length The number of bytes of data to read from the spectrometer.
	 * @returns int The return value from the Usb call.
	 */
	public int readData(int pipe, byte[] data, int length) {
		return getData(pipe, data, length);
	}
	
	/**
	 * This method sends the sendData command to the provided pipe for the specified
	 * number of bytes.
	 * 
	 * @param pipe The pipe to send data to.
	 * @param data The data to send to the spectrometer.
	 * @param length The number of bytes of data to send to the spectrometer.
	 * @returns int The return value from the Usb call, bytes sent on success.
	 */
	public int sendData(int pipe, byte[] data, int length) {
		return setData(pipe, data, length);
	}
	
	/**
	 * Gets the serial number of this spectrometer.  
	 * 
	 * @returns String  the serial number
	 */
	public String getSerialNumber() {
		return coefficients.serialNumber;
	}
  
	/**
	 * This method returns the nth coefficient value from the spectrometer.
	 * 
	 * @param coefficient The coefficient value to get.
	 * @returns The specified coefficient value.
	 */
	public String getCoefficient(int coefficient) {
		return getInfo(coefficient);
	}
	
	/**
	 * This method sets the nth coefficient to the specified value.
	 * 
	 * @param coefficient The coefficient to change.
	 * @param value The value of the new coefficient.
	 */
	public void setCoefficient(int coefficient, String value) {
		setInfo(coefficient, value);
	}
  
	/**
	 * This method sets the spectrometer's integration time.
	 * 
	 * @param iTime The integration time in microseconds.
	 */
	public void setIntegrationTime(int iTime) {
		setITime(iTime);
	}

	/**
	 * This method turns the spectrometer's strobe on or off.
	 * 
	 * @param strobe True to enable the strobe, false to disable it.
	 */
	public void setStrobeEnable(boolean strobe) {
		setStrobe(strobe);
	}

	/**
	 * This method places the spectrometer into power down mode to save 
	 * energy and reduce heat.
	 * 
	 * @param power True places the spectrometer into power down mode;
	 * false brings it out of power down mode.
	 */
	public void setPowerDown(boolean power) {
		powerDown(power);
	}

	/**
	 * This method gets the wavelength coefficients stored in the spectrometer
	 * and uses these coefficients to recalculate the wavelengths with which
	 * the intensity is associated.
	 */
	public void getCoefficients() {
		coefficients = readCoefficients();
		
	}
  
	/**
	 * This method sets the spectrometer's coefficients.
	 * 
	 * @param coefficient The type of coefficient to set.
	 * @param value The coefficient value.
	 * @see #saveCoefficients
	 */
	public void setCoefficients(int coefficient, String value) {
		saveCoefficients(coefficients);
		
	}

	/**
	 * This method is called internally by JDI to collect and pull apart the spectra. 
	 * @param avg The number of spectra to collect and average.
	 */
	public void scan(int avg) {
		scanWithAverage(avg);
	}
  
	/**
	 * This method sets the external trigger mode.
	 * 
	 * @param mode The trigger mode.
	 */
	public void setExternalTriggerMode(int mode) {
		setTrigMode(mode);
	}
  
	/**
	 * This method returns a USB4000Status object with the
	 * various hardware parameters that comprise the spectrometer's state.
	 * 
	 * @return USB4000Status The spectrometer's status.
	 */
	public USB4000Status getStatus() {
		byte[] statusBytes = readStatus();
		USB4000Status stat = new USB4000Status();
		// Bytes 0 and 1 hold the pixel count, and the first byte is passed first to MAKEWORD.
		stat.numPixels = byteRoutines.MAKEWORD(statusBytes[0], statusBytes[1]);
		// The first MAKEDWORD argument is the most significant byte, so bytes 2 through 5 form a
		// little-endian integration time.
		stat.integrationTime = byteRoutines.MAKEDWORD(statusBytes[5], statusBytes[4], statusBytes[3], statusBytes[2]);
    	stat.lampEnabled     = (statusBytes[6] != 0);
    	stat.externalTriggerMode    = statusBytes[7];
    	stat.takingScan  = (statusBytes[8] != 0);
    	stat.spectralPackets = statusBytes[9];
    	stat.powerDownFlag = statusBytes[10];
    	stat.packetCount = statusBytes[11];
    	// The byte is signed, so 0x80 arrives as -128, and Math.abs makes it 128. A +128 byte
    	// cannot occur, so only 0x80 maps to 480 and only 0x00 maps to 12.
    	if (Math.abs(statusBytes[14])==128) {
    		stat.usbSpeed=480;
    	} else if (Math.abs(statusBytes[14])==0) {
    		stat.usbSpeed=12;
    	} else {
    		// Any other byte value reports a speed of 0 rather than throwing.
    		stat.usbSpeed=0;
    		System.out.println("Error determining USB Communication Speed.");
    	}
		return stat;
	}
  
	/**
	 * This method returns a byte array with the various parts of the
	 * spectrometer's hardware available using valid embedded USB commands.
	 * The results of this method call should cause the 
	 * USBSpectrometerPlugIn object
	 * to reset itself with the returned values.  
	 * 
	 * @return byte The byte array of queued plug in data.
	 */
	public byte[] getPlugIns() {
		return initializePlugIns();
	}

	/**
	 * This method returns the number of plug in sections that are connected
	 * to the spectrometer.
	 */
	public int getNumPlugIns() {
		return countPlugIns();
	}

	/**
	 * Read up to 32 bytes of data from I2C.
	 * 
	 * @param address The I2C address to read from.
	 * @param numBytes The number of bytes to read back.
	 * @returns byte[] An array of bytes from I2C.
	 */
  public byte[] getI2C(byte address, byte numBytes) {
	  return readI2C(address, numBytes);
  }
  
  /**
   * Write up to 32 bytes of data to I2C.
   * 
   * @param address The I2C address to write to.
   * @param numBytes The number of bytes to write to I2C.
   * @param data The data to write to I2C.
   * @returns int The result of writing to I2C, number of bytes written on success.
   */
  public int setI2C(byte address, byte numBytes, byte[] data) {
	  return writeI2C(address, numBytes, data);
  }
  
  /**
   * Read up to 32 bytes from SPI.
   * 
   * @param numBytes The number of bytes to read from SPI.
   * @returns byte[] An array of bytes read from SPI.
   */
  public byte[] getSPI(int numBytes) {
	  return readSPI(numBytes);
  }
  
  /**
   * Write up to 32 bytes to SPI.
   * 
   * @param numBytes The number of bytes to write to SPI.
   * @param data The data to write to SPI.
   */
  public void setSPI(int numBytes, byte[] data) {
	  writeSPI(numBytes, data);
  }
  
  /**
   * Gets the current PSoC value.
   * 
   * @returns int The value read from the PSoC.
   */
  public int getPSOC() {
	  return readPSOC();
  }
  
  /**
   * Gets the PSoC version data.
   * 
   * @returns String The value read from the PSoC.
   */
  public String getPSOCVersion() {
	  return readPSOCVersion();
  }
  
  /**
   * Writes the specified value to PSoC.
   * 
   * @param data The byte to write to PSoC.
   */
  public void setPSOC(int data) {
	  writePSOC(data);
  }
  
  /**
   * Writes the register:data pair to the FPGA.
   * 
   * @param register The register to set the value on.
   * @param data The data to set on the specified register.
   */
  public void setFPGA(byte register, int data) {
	  writeFPGA(register, (short)data);
  }
  
  /**
   * Gets the value from the provided FPGA register.
   * 
   * @param register The FPGA register to read from.
   * @returns int The result of the read from this register.
   */
  public int getFPGA(byte register) {
	  return readFPGA(register);
  }
  
  /**
   * Gets an array of values from the FGPA.
   * 
   * @returns int[] The array of values read from the FPGA.
   */
  public int[] getAllFPGA() {
	  return readAllFPGA();
  }
  
  /**
   * Returns the board temperature of this spectrometer.
   * 
   * @returns double The value of temperature of this device.
   */
  public double getBoardTemperature() {
	  return readTemp();
  }
  
  /**
   * Always returns null, so callers must handle a null result.
   */
  public double[] getIrradianceCalibrationFactors(byte type) {
	  /*
	   * This method does not apply to a USB4000
	   */
	  return null;
  }
  
  public void setIRFactors(double[] factors) {
	  /*
	   * This method does not apply to a USB4000
	   */
  }
  
  /**
   * Closes down this spectrometer.
   * 
   */
  public void closeSpectrometer() {
	  closeSpectrometerDevice();
  }
  
  /**
   * Gets a reference to the raw data accumulation array.
   * 
   * @returns double[] The raw data array.
   */
  public double[] getAccumulator() {
	  return accumulator;
  }
  
  /**
   * Gets the number of pixels of this spectrometer.
   * 
   * @returns int The number of pixels of this spectrometer.
   */
  public int getNumberOfPixels() {
	  return numberOfPixels;
  }
  
  /**
   * Gets the starting wavelength of this spectrometer.
   * 
   * @returns double The starting wavelength in nm.
   */
  public double getStartingWavelength() {
	  return getWavelength(0);
  }
  
  /**
   * Gets the ending wavelength of this spectrometer.
   * 
   * @returns double The ending wavelength in nm.
   */
  public double getEndingWavelength() {
	  // With 3840 pixels the last index is 3839.
	  return getWavelength(numberOfPixels-1);
  }
  
  /**
   * Gets the string representation of the spectrometer type.
   * 
   * @returns String The string representation of the spectrometer type.
   */
  public String getDeviceString() {
	  return getDeviceString(deviceType);
  }
  
  /**
   * Gets the device index of this spectrometer.
   * 
   * @returns int The device index of this spectrometer.
   */
  public int getDeviceIndex() {
	  return deviceIndex;
  }
  
  /**
   * Gets the firmware version number from this spectrometer.
   * 
   * @returns int The firmware version number from this spectrometer.
   */
  protected int getFirmwareVersionNumber() {
	  return firmwareVersionNumber;
  }
  
  /**
   * Gets the firmware version string from this spectrometer.
   * 
   * @returns String The firmware version string from this spectrometer.
   */
  protected String getFirmwareVersionString() {
	  return firmwareVersionString;
  }
  
  /**
   * Gets the string descriptor data from the spectrometer.
   * 
   * @returns String The string descriptor data.
   */
  public String getStringDescriptor(int index) {
	  return super.getStringDescriptor(index);
  }
  
  
	/** Set the CPLD system clock
	 * Value is 8bit
	 * @returns void
	 */
	public void setMasterClockDivisor(int value) {
		writeFPGA((byte)0x00, value);
	}
	
	/**
	 * Get the master clock divisor
	 * @returns int
	 */
	public int getMasterClockDivisor() {
		return readFPGA((byte)0x00);
	}
	
	/**
	 * Gets the CPLD firmware version
	 * @returns String
	 */
	public String getFPGAFirmware() {
		// Register 0x04 is read and only its low 16 bits are used.
		int fpgaValue = readFPGA((byte)0x04);
		byte lo = byteRoutines.LOBYTE(byteRoutines.LOWORD(fpgaValue));
		byte hi = byteRoutines.HIBYTE(byteRoutines.LOWORD(fpgaValue));
		// Both bytes print as signed decimals, so values of 0x80 and above show as negative. For
		// example, lo = 1 and hi = 2 give "0.10.2".
		String version = "0." + String.valueOf(lo) + "0." + String.valueOf(hi);
		return version;
	}
	
	/**
	 * Set the continuous strobe base
	 * 16-bit register
	 * @returns void
	 */
	public void setContinuousStrobeBase(int value) {
		writeFPGA((byte)0x08, value);
	}
	
	/**
	 * Get the continuous strobe base
	 * 16-bit register
	 * @returns int
	 */
	public int getContinuousStrobeBase() {
		return readFPGA((byte)0x08);
	}
	
	/** Set the continuous strobe clock
	 * 16-bit register
	 * @returns void
	 */
	public void setContinuousStrobeClock(int value) {
		writeFPGA((byte)0x0C, value);
	}
	
	/**
	 * Get the continuous strobe clock
	 * 16-bit register
	 * @returns int
	 */
	public int getContinuousStrobeClock() {
		return readFPGA((byte)0x0C);
	}
	
	/**
	 * Set the integration time base clock
	 * 24-bit register
	 * @returns void
	 */
	public void setIntegrationTimeBaseClock(int value) {
		writeFPGA((byte)0x10, value);
	}
	
	/**
	 * Get the integration time base clock
	 * 24-bit register
	 * @returns int
	 */
	public int getIntegrationTimeBaseClock() {
		return readFPGA((byte)0x10);
	}
	
	/** Set the integration clock timer
	 * 8-bit register
	 * @returns void
	 */
	public void setIntegrationClockTimer(int value) {
		writeFPGA((byte)0x18, value);
	}
	
	/**
	 * Get the integration clock time
	 * 8-bit register
	 * @returns int
	 */
	public int getIntegrationClockTimer() {
		return readFPGA((byte)0x18);
	}
	
	/**
	 * Set the shutter clock
	 * 24-bit register
	 * @returns void
	 */
	public void setShutterClock(int value) {
		writeFPGA((byte)0x20, value);
	}
	
	/**
	 * Get the shutter clock
	 * 24-bit register
	 * @returns int
	 */
	public int getShutterClock() {
		return readFPGA((byte)0x20);
	}
	
	/**
	 * Set the hardware trigger delay
	 * 24-bit register
	 * @returns void
	 */
	public void setHardwareTriggerDelay(int value) {
		writeFPGA((byte)0x28, value);
	}

	/**
	 * Get the hardware trigger delay
	 * 24-bit register
	 * @returns int
	 */
	public int getHardwareTriggerDelay() {
		return readFPGA((byte)0x28);
	}
	
	/**
	 * Set the hardware trigger mode and pulse width base clock
	 * 8-bit register
	 * @returns void
	 */
	public void setHarewareTriggerMode(int value) {
		writeFPGA((byte)0x2C, value);
	}
	
	/**
	 * Get the hardware trigger mode and pulse width base clock
	 * 8-bit register
	 * @returns int
	 */
	public int getHardwareTriggerMode() {
		return readFPGA((byte)0x2C);
	}
	
	/**
	 * Set the single strobe high
	 * 16-bit register
	 * @returns void
	 */
	public void setSingleStrobeHigh(int value) {
		writeFPGA((byte)0x38, value);
	}
	
	/**
	 * Get the single strobe high
	 * 16-bit register
	 * @returns int
	 */
	public int getSingleStrobeHigh() {
		return readFPGA((byte)0x38);
	}
	
	/**
	 * Set the single strobe low
	 * 16-bit register
	 * @returns void
	 */
	public void setSingleStrobeLow(int value) {
		writeFPGA((byte)0x3C, value);
	}
	
	/**
	 * Get the single strobe low
	 * 16-bit register
	 * @returns int
	 */
	public int getSingleStrobeLow() {
		return readFPGA((byte)0x3C);
	}
	
	/**
	 * Set the strobe enable
	 * 8-bit register
	 * @returns void
	 */
	public void setStrobeEnable(int value) {
		writeFPGA((byte)0x40, value);
	}
	
	/**
	 * Get the strobe enable
	 * 8-bit register
	 * @returns int
	 */
	public int getStrobeEnable() {
		return readFPGA((byte)0x40);
	}
	
	/**
	 * Sets the FPGA's GPIO mux settings
	 * 10-bit register
	 * @returns void
	 */
	public void setGPIOMux(int value) {
		// The value is masked to 10 bits before writing.
		writeFPGA((byte)0x48, formatGPIO(value));
	}
	
	/**
	 * Gets the FPGA's GPIO mux settings
	 * 10-bit register
	 * @returns short
	 */
	public short getGPIOMux() {
		// Bits above bit 9 of the read value are discarded.
		return formatGPIO(readFPGA((byte)0x48));
	}
	
	/**
	 * Sets the GPIO multiplexer control register for the given pin to the default
	 * GPIO function.
	 * @param pin The pin number whose multiplexer register should be selected
	 * @return void
	 */
	public void setGPIOMuxReg(int pin) {
		//  Set the GPIO multiplexer control register to the default GPIO function
		short current = getGPIOMux();
		// This is a read followed by a separate write. Clearing the pin's bit selects the default
		// function, and every other pin's bit is written back as read.
		int setter = current & ~formatPin(pin);
		writeFPGA((byte)0x48, formatGPIO(setter));
	}
	
	/**
	 * Sets the GPIO multiplexer control register for the given pin to the alternate
	 * function of the pin.
	 * @param pin The pin number whose multiplexer register should be selected
	 * @return void
	 */
	public void setGPIOMuxAlt(int pin) {
		//  Set the GPIO multiplexer control register to the alternate function for this pin
		short current = getGPIOMux();
		// Setting the pin's bit selects the alternate function, and every other pin's bit is
		// preserved from the read.
		int setter = current | formatPin(pin);
		writeFPGA((byte)0x48, formatGPIO(setter));
	}
	
	/**
	 * Returns the multiplexer register value for the given GPIO pin
	 * @param pin The pin number whose multiplexer register should be read
	 * @return int gpioPinMux The register value
	 */
	public int getGPIOPinMux(int pin) {
		int all = getGPIOMux();
		int mask = formatPin(pin);
		// Any set bit under the mask reports 1, which means the alternate function.
		if ((all&mask)>=1) {
			return 1;  //  value is high = alternate pin function
		} else {
			return 0;  //  value is low = default pin function
		}
	}
	
	/**
	 * Sets the FPGA's GPIO input/output value
	 * 10-bit register
	 * @returns void
	 */

	public void setGPIOIO(int value) { 
		writeFPGA((byte)0x50, formatGPIO(value));
	}
	
	/**
	 * Gets the FPGA's GPIO input/output value
	 * 10-bit register
	 * @returns short
	 */
	public short getGPIOIO() {
		return formatGPIO(readFPGA((byte)0x50)); 
	}
	/**
	 * Sets the given GPIO pin as output or input
	 * @param pin The pin number whose input/output register should be written
	 * @param value 1 sets the pin as output, anything else as input
	 * @returns void
	 */
	public void setGPIOPinIO(int pin, int value) { 
		// Only 1 selects output; 0 and every other value select input.
		if (value == 1) {
			setGPIOPinOutput(pin);
		} else {
			setGPIOPinInput(pin);
		}
	}

	/**
	 * Sets the FPGA's GPIO input/output pin value
	 * 10-bit register
	 * @returns void
	 */
	public void setGPIOPinOutput(int pin) { 
		
		int mask = formatPin(pin);
		short current = getGPIOIO();
		int setter = current | mask;
		// A set bit in register 0x50 makes the pin an output. The other pins are rewritten with
		// the values just read.
		writeFPGA((byte)0x50, formatGPIO(setter));
	}
	
	/**
	 * Sets the FPGA's GPIO input/output pin value
	 * 10-bit register
	 * @returns void
	 */
	public void setGPIOPinInput(int pin) { 
		
		int mask = formatPin(pin);
		short current = getGPIOIO();
		int setter = current&~mask;
		// Clearing the bit makes the pin an input. Like the output case, this is a
		// read-modify-write with no locking between the two calls.
		writeFPGA((byte)0x50, formatGPIO(setter));
	}
	/**
	 * Gets the FPGA's GPIO input/output pin value
	 * 10-bit register
	 * @returns short
	 */
	
	public short getGPIOPinIO(int pin) { 
		// The double holds 1 << pin exactly, so casting it back to int recovers the same mask.
		double mask = formatPin(pin);
		
		// The register is read fresh on every call, not from any cached copy.
		short all = formatGPIO(readFPGA((byte)0x50));
		
		if ((all&(int)mask)==0) {
			return 0; //  value is low = input pin
		} else {
			return 1; //  value is high = output pin
		}
	}
	
	/**
	 * Sets the FPGA's GPIO data register value
	 * 10-bit register
	 * @returns void
	 */
	public void setGPIODataReg(int value) { 
		writeFPGA((byte)0x54, formatGPIO(value));
	}
	
	/**
	 * Gets the FPGA's GPIO data register value
	 * 10-bit register
	 * @returns short
	 */
	public short getGPIODataReg() {
		return formatGPIO(readFPGA((byte)0x54));
	}
	/**
	 * Sets the high or low level for the given GPIO pin in the data register 
	 * @param pin The pin number whose data register should be written to
	 * @param value The data value to write to the register for the given pin
	 * @returns void
	 */
	public void setGPIOPinData(int pin, int value) { 
		
		double mask = formatPin(pin);
		
		// Pins configured as inputs are left untouched and the call returns silently. For outputs,
		// the data register is written only when the pin's current bit differs from the requested
		// level.
		if( getGPIOPinIO(pin)==1) {
			short all = getGPIODataReg(); 
			if ((all&(int)mask)==0) {  //  Read PinData
				// Any non-zero value counts as high.
				if(value != 0) {
					setGPIODataReg(all | (int)mask);	//  Set the pin's data bit high
				}
			} else {
				if(value == 0) {
					setGPIODataReg(all & ~(int)mask);	//  Set the pin's data bit low
				}	
			}
		}
	}
	
	
	/**
	 * Gets the FPGA's GPIO data value for the given pin from the data register
	 * 10-bit register
	 * @returns short
	 */
	public short getGPIOPinData(int pin) {
		double mask = formatPin(pin);
		short all = getGPIODataReg();
		if ((all&(int)mask)>=1) {
			return 1;  //  value is high
		} else {
			return 0; //  value is low
		}
	}
	
	 /**
	   * Keeps the GPIO value in a valid range for the FPGA register
	   * 
	   * @param gpio
	   *            The value to adjust
	   * @return short gpio The modified value 1 to 10 bits
	   */
	  private short formatGPIO(int gpio) {
		  // 1023 is 0x3FF and keeps bits 0 to 9 only. For example, 0x7FF becomes 0x3FF and -1
		  // becomes 1023.
		  gpio = gpio&1023;
		  return (short) gpio;
	  }
	
	/**
	   * Converts a pin number into a bit mask
	   * 
	   * @param pin
	   *            The value to shift by
	   * @return int temp The shifted value
	   */
	  private int formatPin(int pin) {
		  int temp = 1;
		  // Java uses only the low five bits of the shift count, so pin 32 yields the same mask as
		  // pin 0. Pins 10 and above produce bits that formatGPIO strips off, so any write using
		  // them leaves the register unchanged.
		  temp = temp<<pin;
		  return temp;
	  }

	  /**
	   * This method does not apply to a USB4000.
	   */
	  public void setSpectrometerChannel(short channel) {
	  }
		  
	/**
	 * Retrieves the autoNullingStatus object
	 * @return AutonullingStatus The returned object
	 */
	public AutonullingStatus getAutonullingStatus() {
		autonullingStatus = readAutonullingStatus();
		return autonullingStatus;
	}
	
	/**
	 * The last Autonulling status
	 * @return The last autonulling status value
	 */
	public int getLastAutonullingStatusValue() {
		return lastAutonullingStatusValue;
	}
	
	/**
	 * The last autonulling dark value
	 * @return The last autonulling dark value
	 */
	public int getLastAutonullingDarkValue() {
		return lastAutonullingDarkValue; 
	}
	
	/**
	 * The last autonulling saturation value
	 * @return The last autonulling saturation value
	 */
	public double getAutonullingSaturationValue() {
		// This reads from the status object last fetched by getAutonullingStatus, not from the
		// per-spectrum values that formatData extracts.
		return autonullingStatus.getSaturationLevel();
	}
	
	/**
	 * Gets the temperature data
	 * @return double
	 */
	public double getExternalTemperatureCelsius() {
		// Returns -1.0 when no LS-450 is detected, so callers cannot tell this apart from a real
		// reading of -1.0 °C.
		if (ls450.isPlugInDetected()) 
			return ls450.getExternalTemperatureCelsius();
		else
			return -1.0d;
	}

	
	/**
	 * Returns the external temperature coefficient 0 for tempco
	 * @return float coefficient
	 */
	public float getTemperatureCoefficient(int coefNum) {
		// Returns -1.0f when no LS-450 is detected.
		if (ls450.isPlugInDetected()) 
			return ls450.getTemperatureCoefficient(coefNum);
		else
			return -1.0f;
	}
	
	/**
	 * Set the external temperature coefficient 0 and 1 for tempco
	 * @returns void
	 */
	public void setTemperatureCoefficients(float tempCoefficient0, float tempCoefficient1) {
		// Without a detected LS-450 the coefficients are dropped without error.
		if (ls450.isPlugInDetected()) 
			ls450.setTemperatureCoefficients(tempCoefficient0, tempCoefficient1);
	}
	
	/**
	 * Get the coefficients for the LS-450 O2 Probe accessory 
	 * @return coef Array of doubles coefficients
	 */
	public double[] getO2ProbeCalibrationCoefficients() {
		// The fallback array has 16 entries with only the first set to -1, which marks that no
		// probe was detected. The others stay 0.
		double[] temp = new double[16];
		temp[0] = -1d;
		if (ls450.isPlugInDetected()) 
			return ls450.getO2ProbeCalibrationCoefficients();
		else
			return temp;
	}
	
	/**
	 * Set the coefficients for the LS-450 O2 Probe accessory
	 * @param coefficients
	 * @returns void
	 */
	public void setO2ProbeCalibrationCoefficients(double[] coefficients) {
		// Without a detected LS-450 the coefficients are dropped without error.
		if (ls450.isPlugInDetected()) 
			ls450.setO2ProbeCalibrationCoefficients(coefficients);
	}
	
	/**
	 * Returns the modulation state of the LS-450 LEDs
	 * @returns int The state of the LS-450 LEDs, 1 for high
	 */
	public int getLS450Modulation() {
		if (ls450.isPlugInDetected()) {
			// The boolean modulation state maps to 1 for true and 0 for false. No plug-in also
			// gives 0, so 0 does not prove that a plug-in is present.
			if (ls450.getLS450Modulation()) 
				return 1;
			return 0;
		} else
			return 0;
	}
	
	/**
	 * Sets the frequency of LS-450 LEDs modulation
	 * @param pulsed 1 for high, otherwise low--
	 * @returns void
	 */
	public void setLS450Modulation(int pulsed) {
		if (ls450.isPlugInDetected()) { 
			// Only 1 enables modulation; every other value disables it.
			if (pulsed == 1)
				ls450.setLS450Modulation(true);
			else
				ls450.setLS450Modulation(false);
		}
	}
	  /**
	   * Set the 12-Bit D/A value
	   * 
	   * @param daValue
	   *            12-bit value 
	   */
	public void setLS450Da(int daValue) {
		// The call is ignored when no LS-450 is detected.
		if (ls450.isPlugInDetected()) 
			  ls450.setLS450Da(daValue);
	}
}
