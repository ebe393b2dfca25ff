package com.ralvadex.joedriver.qe65000;

import com.ralvadex.joedriver.spectrometer.Coefficients;
import com.ralvadex.joedriver.spectrometer.Spectrometer;

/**
 * Pixel count is fixed at 1280, and openSpectrometer allocates the buffers. Calling it again
 * replaces them, so arrays taken earlier from getAccumulator no longer update.
 */
public class QE65000 extends Spectrometer {

    int tempIntData[];

    /**
     * Open spectrometer with given device index (starting at 0)
     * 
     * @param index
     *            Device index (typically 0)
     * @return -1 if open failed for some reason, otherwise returns the
     *         spectrometer device Id
     */
	public int openSpectrometer(int index) {

		numberOfPixels = 1280;
		numberOfDarkPixels = 0;
		// Two bytes per pixel plus one trailing sync byte: 1280*2+1 = 2561. The buffers exist even
		// when the open below fails.
		rawData = new byte[ numberOfPixels*2 + 1];
		intData = new int[ numberOfPixels*2 + 1];
		tempIntData = new int[ numberOfPixels*2 + 1];
		accumulator = new double[ numberOfPixels ];
		coefficients = new Coefficients();
	
		deviceID = usb.openDevice(0x2457, DEV_QE65000, index);
		// Only a positive id counts as opened. Zero or negative ids leave deviceType at -1, which
		// is returned.
		if (deviceID > 0)
		{
			deviceType = DEV_QE65000;
			deviceIndex = index;
			initialize();
			getFirmwareVersion();
			getCoefficients();
			// Must follow getCoefficients, because it reads the wavelength terms from the object
			// that call has just replaced.
			setWavelengthCoefficients(coefficients.wLIntercept, coefficients.wLFirst, coefficients.wLSecond,coefficients.wLThird);
			return deviceID;
		} 
		else 
		{
			deviceType = -1;
			return deviceType;
		}
	}
 	public int formatData() {
		
		byte LSB, MSB;
		
		for (int i = 0; i < numberOfPixels; i++) {
			LSB = rawData[i*2];
			MSB = rawData[i*2+1];
			// Each pixel arrives low byte first. XOR with 0x8000 flips bit 15, so a raw 0x0000
			// becomes 32768 and 0xFFFF becomes 32767.
			tempIntData[i] = byteRoutines.MAKEDWORD((byte)0,(byte)0, MSB, LSB) ^ 0x8000;
		}
		
		
		// Rotates the first 1034 values: intData[0] takes tempIntData[10], and the first ten raw
		// values land at intData[1024..1033].
		System.arraycopy(tempIntData, 10, intData, 0, 1024);
		System.arraycopy(tempIntData, 0, intData, 1024, 10);

		// Index 2560 is the byte after the last pixel. Only the value 105 counts as in sync
		// (returns 1); otherwise it returns 0.
		if (rawData[numberOfPixels*2] == 105) {
			return 1;
		} else {
			System.out.println("Out of sync");
			return 0;
		}
	}
	
	/**
	 * @return String containing firmware version 
	 */
		
	public String getFWVersion() {
		return firmwareVersion;
	}

	// read data from specified endpoint for specified number of bytes 
	
	public int readData(int pipe, byte[] data, int length) {	
		return getData(pipe, data, length);
	}
	
	public int sendData(int pipe, byte[] data, int length) {	
		return setData(pipe, data, length);
	}
	
	public String getSerialNumber() {
		return coefficients.serialNumber;
	}
	
	public String getCoefficient(int num) {
		return getInfo(num);
	}
	
	/**
	 * Sets coefficient specified by index number
	 * 
	 * @param coeffNum
	 *            Coefficient index number
	 * @param value
	 *            String with new coefficient value
	 */
	public void setCoefficient(int coeffNum, String value) {
		setInfo(coeffNum, value);
	}
	
	/**
	 * Set integration time for the spectrometer
	 * 
	 * @param iTime
	 *            integration time
	 */
	public void setIntegrationTime(int iTime) {
		setITime(iTime);
	}
	
	/**
	 * Sets the state of the strobe lamp
	 * 
	 * @param strobe
	 *            true to turn the strobe lamp on, false to turn it off
	 */
	public void setStrobeEnable(boolean strobe) {
		setStrobe(strobe);	
	}
	
	/**
	 * Sets the spectrometer in standby mode
	 * 
	 * @param power
	 *            true turns the spectrometer off, false to turn it on
	 */
	public void setPowerDown(boolean power) {
		powerDown(power);
	}
	
	public void getCoefficients() {
		coefficients = readCoefficients(); 
	}
	

	public void setCoefficients(int num, String value) {
		saveCoefficients(coefficients);
	}
	
	/**
	 * Takes a scan with the given averaging
	 * 
	 * @param avg averaging mode
	 */
	public void scan(int avg) {
	   scanWithAverage(avg);
	}
	
	
	/**
	 * Sets the spectrometer's trigger mode
	 *
	 * @param mode
	 *            integer corresponding to external trigger mode
	 */
	public void setExternalTriggerMode(int mode) {
		setTrigMode(mode);

	}
		
	public QE65000Status getStatus() {
		byte[] sb;

		sb = readStatus();
		QE65000Status stat = new QE65000Status();
		
		stat.numPixels = byteRoutines.MAKEWORD( sb[0], sb[1] );
		// Bytes are passed highest first, the same order formatData uses with MSB before LSB, so
		// sb[2] is the least significant byte.
		stat.integrationTime = byteRoutines.MAKEDWORD(sb[5], sb[4], sb[3], sb[2]);
		stat.lampEnabled = (sb[6] == 0) ? false : true;
		stat.externalTriggerMode = sb[7];
		stat.takingScan = ( sb[8] == 0) ? false : true;
		stat.spectralPackets = sb[9];
		stat.powerDownFlag = sb[10];
		stat.packetCount = sb[11];
		
		// A signed byte 0x80 reads as -128, and Math.abs on the int promotion yields 128. Any
		// value other than 0x80 or 0 gives a speed of 0.
		if ( Math.abs(sb[14]) == 128 ) {
		stat.usbSpeed = 480;
		} else if (Math.abs( sb[14] ) == 0 ) {
		stat.usbSpeed = 12;
		} else {
		stat.usbSpeed = 0;
		System.out.println("Error determining USB Communication Speed.");
	}
	return stat;
	}
		
	/**
	 * Read in the PlugIn bits
	 * 
	 * @return byte array containing plugIn data
	 *
	*/
	public byte[] getPlugIns() {
		return initializePlugIns();
	}
	
	/**
	 * Detects the number of plugins installed on a QE65000 spectrometer
	 * 
	 *@return Number of plugIns installed   
	 */
	public int getNumPlugIns() {
		return countPlugIns();
	}
	
	/**
	 * Performs I2C read operation
	 * 
	 * @param deviceAddress
     *            8-bit hardware address
     * 
     * @param bytesToRead
     *            Number of bytes to read
     *            
     * @return bytes read
	 */
	public byte[] getI2C(byte deviceAddress, byte bytesToRead) {
		return readI2C(deviceAddress, bytesToRead);	
	}
	
	/**
	 * Performs I2C write operation
	 * 
	 * @param deviceAddress
     *            8-bit hardware address
     * 
     * @param bytesToWrite
     *            Number of bytes to write
     * 
     * @param data
     *          byte array containing data that is to be written          
     *            
     * @return numBytes Number of bytes successfully written    
	 */
	public int setI2C(byte deviceAddress, byte bytesToWrite, byte[] data) {
		return writeI2C(deviceAddress, bytesToWrite, data);	
	}
	
	/**
	 * Sends SPI read operation
	 * 
     * @param bytesToRead
     *            Number of bytes to read
     *            
     * @return data returned by slave     
	 */
	public byte[] getSPI(int bytesToRead) {
		return readSPI(bytesToRead);
	}
	
	/**
	 * Sends SPI write operation
	 * 
	 * @param bytesToWrite
     *            Number of bytes to write
     * @param data
     *          byte array containing data that is to be written 
	 */
	public void setSPI(int bytesToWrite, byte[] data) {
		writeSPI(bytesToWrite, data);
	}
	
	/**
	 * Read PSOC port
	 * 
	 * @return value of port as integer     
	 */
	public int getPSOC() {
		return readPSOC();
	}
	
	/**
	 * Read version of PSOC
	 * 
	 * @return version of PSOC
	 */
	public String getPSOCVersion() {
		return readPSOCVersion();
	}
	
	/**
	 * Write to the PSOC port
	 * 
	 * @param data data to be written
	 */
	public void setPSOC(int data) {
		writePSOC(data);
	}
	
	public void setFPGA(byte regNum, int data) {
		writeFPGA(regNum, (short) data);	
	}
	
	public int getFPGA(byte regNum) { 
		return readFPGA(regNum);
	}
	public int[] getAllFPGA() {
		return readAllFPGA();
	}
	
	
	/**
	 * @return double containing board temperature
	 */
	public double getBoardTemperature() {
		return readTemp();
	}
	
	public double[] getIrradianceCalibrationFactors( byte blockNumber ) { return null; }
	
	public void setIRFactors( double[] irFactors ) {}
	
	/**
	 * Send request to close the spectrometer device.
	 */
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
		 return getWavelength(numberOfPixels - 1);
	 }
	 
	 public String getDeviceString() {
		 return getDeviceString(deviceType);
	 }

	/**
	 * Gets spectrometer's device index.
	 * 
	 * @return spectrometer's device index
	 */
	public int getDeviceIndex() {
		return deviceIndex;
	}
	
	protected int getFirmwareVersionNumber() {
		  return firmwareVersionNumber;
	  }

	 protected String getFirmwareVersionString() {
		  return firmwareVersionString;
	  }
	 
	 public String getStringDescriptor(int which) {
	 return super.getStringDescriptor(which);
	 }
	
	public void setMasterClockDivisor(int divisor) {
		writeFPGA( (byte) 0, divisor);
	}
	
	public int getMasterClockDivisor() {
		return readFPGA((byte) 0 );
	}
	
	public String getFPGAFirmware() {
		int version = readFPGA((byte) 4);
		// only the low word of the register holds the version bytes
		byte LSB = byteRoutines.LOBYTE(byteRoutines.LOWORD(version));
		byte MSB = byteRoutines.HIBYTE(byteRoutines.LOWORD(version));
		// For example, LSB 3 and MSB 1 produce "0.30.1".
		String fwversion = "0." + String.valueOf(LSB) + "0." +  String.valueOf(MSB);
		return fwversion;
	}
	
	public void setContinuousStrobeBase(int period) {
		writeFPGA((byte) 8, period);
	}
	
	public int getContinuousStrobeBase() { 
		return readFPGA((byte) 8);
	}

	public void setContinuousStrobeClock(int clock) {
		writeFPGA((byte) 12, clock);
	}
	
	public int getContinuousStrobeClock() { 
		return readFPGA((byte) 12);
	}
	
	public void setIntegrationTimeBaseClock(int clock) {
		writeFPGA((byte) 16, clock);
	}
	
	public int getIntegrationTimeBaseClock() { 
		return readFPGA((byte) 16);
	}
	
	public void setIntegrationClockTimer(int period) {
		writeFPGA((byte) 24, period);
	}

	public int getIntegrationClockTimer() { 
		return readFPGA((byte) 24); 
	}
	
	public void setShutterClock(int clock) {
		writeFPGA((byte) 32, clock);
	}
	
	public int getShutterClock() { 
		return readFPGA((byte) 32);
	}

	public void setSingleStrobeHigh(int clock) {
		writeFPGA((byte) 56, clock);
	}
	
	public int getSingleStrobeHigh() { 
		return readFPGA((byte) 56);
	}
	
	public void setSingleStrobeLow(int clock) {
		writeFPGA((byte) 60, clock);
	}
	
	public int getSingleStrobeLow() { 
		return readFPGA((byte) 60);
	}
	
	public void setStrobeEnable(int bitPattern) {
		writeFPGA((byte) 64, bitPattern);
	}
	
	public int getStrobeEnable() { 
		return readFPGA((byte) 64);
	}
	
	public void setGPIOMux(int bitPattern) {
		writeFPGA((byte) 72, formatGPIO(bitPattern));
	}
	
	public short getGPIOMux() {
	
		return formatGPIO(readFPGA((byte) 72));
	}
	
	/**
	 * Set a pin to be gpio io as opposed to the internal multiplexer
	 * @param pin (0 bit index)
	 */
	
	public void setGPIOMuxReg( int pin) {
		// This is a read-modify-write of register 72. Only the pin's bit changes, and the other
		// pins keep their mux setting.
		short current = this.getGPIOMux();
		int setter = current & (~ formatPin(pin));
		this.writeFPGA((byte) 72, formatGPIO(setter));
	}
	
	
	/**
	 * Set a pin to be for the internal multiplexer as opposed to a gpio
	 * @param pin (0 bit index)
	 */
	
	public void setGPIOMuxAlt( int pin) { 
		short current = this.getGPIOMux();
		int setter = current | (formatPin(pin));
		this.writeFPGA((byte) 72, formatGPIO(setter));
	}
	
	/**
	 * get the state of the gpio mux for the requested pin
	 * @param pin (0 bit index)
	 * @return 1 if internal multiplexer 0 for gpio
	 */
	public int getGPIOPinMux ( int pin) {
		int all = this.getGPIOMux();
		int mask = formatPin( pin);
		// The value from getGPIOMux is masked to bits 0 to 9 and cannot be negative, so any set
		// bit tests as at least 1.
		if ((all & mask) >= 1) return 1;
		return 0;
	}
	
	public void setGPIOIO(int bitPattern) {
		writeFPGA((byte) 80, formatGPIO(bitPattern));
	}
	
	public short getGPIOIO() {
		
		return formatGPIO(readFPGA((byte) 80));
	}
	
	/**
	 * Set pin for gpio based on pin index
	 * @param pin (0 bit index)
	 * @param value 1 to set output, 0 to set input 
	 */
	public void setGPIOPinIO(int pin, int value) {
		
		// Any value other than exactly 1, including 2 or -1, makes the pin an input.
		if ( value == 1) {
			this.setGPIOPinOutput(pin);
		}	else 	{ 
			this.setGPIOPinInput(pin);
		}	
	}
	
	/**
	 * Set pin for gpio to operate as an output
	 * @param pin (0 bit Index)
	 */
	public void setGPIOPinOutput( int pin ) {
		int mask = formatPin( pin);
		short current = this.getGPIOIO();
		int setter = current | mask;
		this.writeFPGA((byte) 80, formatGPIO(setter));
	}
	
	 /**
	 * Set pin for gpio to operate as an input
	 * @param pin ( 0 bit index)
	 */
		 public void setGPIOPinInput( int pin ) {
			int mask = formatPin(pin);
			short current = this.getGPIOIO();
			int setter = current & (~ mask);  // just mask off bit on the pin index 
			this.writeFPGA((byte) 80, formatGPIO(setter));
		}
	
	 /**
	  * Get the input/ouput state of the requested gpio pin
	  * @param pin ( 0 bit index)
	  *  @return 0 for input 1 for ouput
	  */
	 public short getGPIOPinIO( int pin ) {
		 // The double holds 1 << pin exactly, so the int cast gives back the same mask.
		 double mask = formatPin(pin);
		 short all = formatGPIO(readFPGA((byte) 80));
		 if ((all & (int) mask) == 0) {  // 0 = input
			 return 0; 
		 }
		 return 1;
	 }
	 
	 /**
	  * Set the data register
	  * @param bitPattern to go to data register
	  */
	 public void setGPIODataReg(int bitPattern) {
		writeFPGA((byte) 84, formatGPIO(bitPattern));
	}
	
	public short getGPIODataReg() {
		
		return formatGPIO(readFPGA((byte) 84));
	}
	
	/**
	 * Set the data for the pin. Note: if the pin is not programmed for
	 * output (IO) this will request as a noop.
	 * @param pin ( 0 bit index)
	 * @param value 
	 */
	public void setGPIOPinData(int pin, int value) {
	
		double mask = formatPin(pin);
		//try to access it only if it's an OUTPUT PIN ( ORed with 1)
		if ((this.getGPIOPinIO(pin) == 1) ) {
			short all = getGPIODataReg();
			if ( (all & (int) mask) == 0 ) {
				if (value != 0) {
					this.setGPIODataReg(all | (int) mask);
				}
			} else {
				if (value == 0) {
					this.setGPIODataReg( all & (~(int) mask));
				}
			}
				
		}
	}
	
	/**
	 * Get the data state for the pin as shown in the data register
	 * @param pin (0 bit Index)
	 * @return short value of the state of the pin either 0,1
	 */
	public short getGPIOPinData ( int pin ) {
		double mask = formatPin( pin);
		short all = getGPIODataReg();
		if ((all & (int) mask) >= 1) return 1;
		return 0;
	}
	
	// keeps only the 10 GPIO bits
	private short formatGPIO(int bitPattern ) {
		// The mask 0x3FF keeps bits 0 to 9, so 0x7FF becomes 0x3FF. The result always fits a short
		// and is never negative.
		return (short) (bitPattern & 0x0000003FF);
	}
	
	private int formatPin( int pin ) {
		// Java uses only the low five bits of the shift count, so pin 33 yields bit 1. Pins 10 and
		// above are later dropped by formatGPIO.
		return (1 << pin);
	}
	
	
	
	
	public void setSpectrometerChannel( short data) {}

	public double getMainBoardTemperature() {
	return this.readMainBoardTemp();
	}
	
	public double getDetectorBoardTemperature() {
		return this.readDetectorBoardTemp();
	}
	
	public void setFanEnable( boolean on) {
		this.setFanQE(on);
	}

	public void setTECEnable(boolean on) {
		this.setTECQE(on);
	}
	
	public void setTECSetPoint(double temp) {
		this.writeTECSetPoint(temp);
	}
	
	public double getTECTemperature() {
		return this.readTECTemperature();
	}

}
