package com.ralvadex.joedriver.usb2000plus;

import com.ralvadex.joedriver.spectrometer.AutonullingStatus;
import com.ralvadex.joedriver.spectrometer.Coefficients;
import com.ralvadex.joedriver.spectrometer.Spectrometer;

/**
 * Ocean Optics USB2000+ Spectrometer
 *
 */
public class USB2000Plus extends Spectrometer {

	private final int PIPE_SPECTRUM_1 = 1;
	private AutonullingStatus autonullingStatus = new AutonullingStatus();
	private int lastAutonullingStatusValue;
	private int lastAutonullingDarkValue;
	private double autonullingSaturationValue;

	/**
	 * Opens spectrometer.
	 * 
	 * @param index
	 * 
	 * @return int. The deviceID of the opened spectrometer if successful, -1 otherwise.
	 */
	public int openSpectrometer( int index ) {
		numberOfPixels = 2048;
		numberOfDarkPixels = 24;
		   
		// Two bytes per pixel plus one trailing sync byte. For 2048 pixels that is 4097 bytes,
		// with the sync byte at index 4096.
		rawData = new byte[ numberOfPixels * 2 + 1 ];
		intData = new int[ numberOfPixels * 2 + 1 ];

		accumulator = new double[ numberOfPixels ];

		coefficients = new Coefficients();

		// The index picks among several attached devices that share this vendor and product ID. A
		// deviceID above zero counts as success.
		deviceID = usb.openDevice( 0x2457, 0x101e, index ); // Vendor ID and Product ID
		if ( deviceID > 0 ) {
			deviceType = 0x101e;
			deviceIndex = index;

			// On success the order matters. Coefficients are read before setWavelengthCoefficients
			// uses their fields. The autonulling status is read before the saturation value, which
			// comes from that cached status.
			initialize();
			getFirmwareVersion();

			getCoefficients();
			setWavelengthCoefficients( coefficients.wLIntercept, coefficients.wLFirst, coefficients.wLSecond, coefficients.wLThird );

			autonullingStatus = getAutonullingStatus();
			// getAutonullingSaturationValue does not query the device. It returns the level held
			// in the status just read.
			autonullingSaturationValue = getAutonullingSaturationValue();

			return deviceID;
		}

		// If not found it will return -1
		deviceType = -1;    // if deviceType < 0, device doesn't exist
		return deviceType;
	}
	
	/**
	 * Acquires and averages a number of spectra into the accumulator
	 * 
	 * @param scanAverage	number of spectra to average
	 */
	protected void scanWithAverage( int scanAverage ) {

		// Only negative counts are replaced with 1. Zero passes through, so the loop does not run.
		if ( scanAverage < 0 ) scanAverage = 1;

		// Cleared first so the average covers only the spectra read in this call.
		clearAccumulator();

		for ( int i = 0; i < scanAverage; i++ ) {
			// Each pass must run request, read, format, accumulate in this order. formatData
			// zeroes pixels 0 and 1 before they reach the accumulator.
			requestSpectrum();
			readSpectrum( null );
			formatData();
			accumulateSpectrum();
			// Raised once per spectrum read.
			doEvent( -1048576, "USBBaseSpec" );
		}

		divideAccumulator( scanAverage );

		// Raised once, after the accumulator has been divided.
		doEvent( -983040, "USBBaseSpec" );
		
	}
	
	/**
	 * Format the raw data and convert it into 2 byte chunks.
	 * The first two pixels hold the autonulling status and dark values and are zeroed out
	 */
	public int formatData() {
		// Pixel i is little-endian at bytes 2i (low) and 2i+1 (high). The upper two bytes are
		// zero, so values range 0..65535. Example: LSB 0x34, MSB 0x12 gives 0x1234 = 4660.
		for ( int i = 0; i < numberOfPixels; i++ ) {
			byte LSB = rawData[ i * 2 ];
			byte MSB = rawData[ i * 2 + 1 ];
			intData[ i ] = byteRoutines.MAKEDWORD( ( byte ) 0x00, ( byte ) 0x00, MSB, LSB );
		}

		// The byte after the last pixel must be 0x69. When it is not, the pixels are already
		// converted, but pixels 0 and 1 keep their raw values and the last autonulling values stay
		// from the previous good read.
		if ( rawData[ numberOfPixels * 2 ] != 0x69 ) {
			System.out.println( "Out of sync" );
			return 0;
		}

		// Saved before zeroing, because pixels 0 and 1 carry the autonulling status and dark
		// values rather than spectral counts.
		lastAutonullingStatusValue = intData[ 0 ];
		lastAutonullingDarkValue = intData[ 1 ];
		intData[ 0 ] = 0;
		intData[ 1 ] = 0;

		return 1;
	}

	/**
	 * @return	Firmware Version
	 */
	public String getFWVersion() {
		return firmwareVersion;
	}

	/**
	 * Gets data from the given pipe
	 * 
	 * @param	pipe		reference to pipe 
	 * @param	data		reference to data
	 * @param	bytes		amount of data to get
	 */
	public int readData( int pipe, byte[] data, int bytes ) {
		return getData( pipe, data, bytes );
	}
	/**
	 * Sends data to the given pipe
	 * 
	 * @param	pipe		reference to pipe 
	 * @param	data		reference to data
	 * @param	bytes		amount of data to set
	 */
	public int sendData( int pipe, byte[] data, int bytes ) {
		return setData( pipe, data, bytes );
	}

	/**
	 * Gets the Serial Number
	 * 
	 * @return	The serial number of the spectrometer
	 */
	public String getSerialNumber() {
		return ( ( Coefficients )coefficients ).serialNumber; 
	}
	
	/**
	 * Gets a coefficient
	 * 
	 * @param 	coefficient	coefficient to get
	 * 
	 * @return	String the info from the given coefficient location
	 */
	public String getCoefficient( int coefficient ) {
		return getInfo( coefficient );
	}

	/**
	 * Sets a coefficient in the spectrometer
	 * 
	 * @param 	coefficient	coefficient to set
	 * @param 	data 		to set to the coefficient
	 */
	public void setCoefficient( int coefficient, String data ) {
		setInfo( coefficient, data );
	}

	/**
	 * Sets the Integration time
	 * 
	 * @param	iTime	Value to set the integration time to
	 */
	public void setIntegrationTime( int iTime ) {
		setITime( iTime );;
	}

	/**
	 * Set the strobe \ lamp enabled/disabled
	 * 
	 * @param	enable	flag to enable or disable the combination strobe lamp
	 */
	public void setStrobeEnable( boolean enable ) {
		setStrobe( enable );
	}

	/**
	 * Sets the spectrometer into power down mode
	 * 
	 * @param	enable	Boolean to set or reset the power down
	 */
	public void setPowerDown( boolean enable ) {
		powerDown( enable );
	}

	/**
	 * Gets the coefficients stored in Flash
	 */
	public void getCoefficients() {
		coefficients = readCoefficients();
	}

	/**
	 * Saves the current coefficients
	 * 
	 * CAUTION - should not use unless you know what you're doing
	 * Destructive - can destroy calibration data!
	 *
	 * @param coefficient	ignored
	 * @param data			ignored
	 */
	public void setCoefficients( int coefficient, String data ) {
		// Writes whatever getCoefficients last loaded, including any changes made to that object
		// since.
		saveCoefficients( coefficients );
	}

	/**
	 * Scan the Spectrometer
	 * 
	 * @param scanAverage	integer number of values to average
	 */
	public void scan( int scanAverage ) {
		scanWithAverage( scanAverage );
	}

	/**
	* Sets the external trigger mode
	* 
	* @param mode	trigger mode
	*/
	public void setExternalTriggerMode( int mode ) {
		setTrigMode( mode );
	}

	/**
	 * Returns the Status of the Spectrometer
	 * 
	 * @return	status read from the spectrometer
	 */
	public USB2000PlusStatus getStatus() {
		byte[] data = readStatus();
		USB2000PlusStatus status = new USB2000PlusStatus();
		status.numPixels = byteRoutines.MAKEWORD( data[0], data[1] );
		// Bytes 2..5 hold the integration time with byte 2 least significant, hence the reversed
		// argument order.
		status.integrationTime = byteRoutines.MAKEDWORD( data[5], data[4], data[3], data[2] );
		status.lampEnabled = ( ( data[ 6 ] != 0x00 ) ? true : false );
		status.externalTriggerMode = data[ 7 ];
		status.lampEnabled = ( ( data[ 8 ] != 0x00 ) ? true : false );
		status.spectralPackets = data[ 9 ];
		status.powerDownFlag = data[ 10 ];
		status.packetCount = data[ 11 ];
		// data[14] is a signed byte, so 0x80 reads as -128 and Math.abs gives 128. 128 maps to 480
		// (High-Speed), 0 to 12 (Full-Speed), and anything else to 0.
		if ( Math.abs( data[ 14 ] ) == 128 ) {
			status.usbSpeed = 480;
		}
		else {
			if ( Math.abs( data[ 14 ] ) == 0 ) {
				status.usbSpeed = 12;
			}
			else {
					status.usbSpeed = 0;
					System.out.println( "Error determining USB Communication Speed." );
			}
		}
		
		return status;
	}

	/**
	 * Returns Plugins found
	 * 
	 * @return
	 */
	public byte[] getPlugIns() {
		return initializePlugIns();
	}

	/**
	 * @return Number of Plugins attached
	 */
	public int getNumPlugIns() {
		return countPlugIns();
	}

	/**
	 * @return I2C data
	 * 
	 * @param i2cAddress
	 * @param bytesToRead
	 * 	
	 */
	public byte[] getI2C( byte i2cAddress, byte bytesToRead ){
		return readI2C( i2cAddress, bytesToRead );
	}

	/**
	 * @return	result of the write
	 * 
	 * @param	i2cAddress
	 * @param	bytesToWrite
	 * @param	data
	 * 
	 */
	public int setI2C( byte i2cAddress, byte bytesToWrite, byte[] data ){
		return writeI2C( i2cAddress, bytesToWrite, data );
	}

	/**
	 * Gets SPI data
	 * 
	 * @param	address	number of bytes to read
	 * 
	 * @return
	 */
	public byte[] getSPI( int address ) {
		
		return readSPI( address );
		
	}

	/**
	 * Set SPI data
	 * 
	 * @param address	number of bytes to write
	 * @param data
	 */
	public void setSPI( int address, byte[] data ) {
		
		writeSPI( address, data );
		
	}

	/**
	 * reads the PSOC value
	 * @return
	 */
	public int getPSOC() {

		return readPSOC(); 
		
	}

	/**
	 * gets the PSOC's version information
	 * @return
	 */
	public String getPSOCVersion() {

		return readPSOCVersion(); 
		
	}
	
	/**
	 * @param	value
	 */
	public void setPSOC( int value ) {
		writePSOC( value );
	}

	/**
	 * Set value into the fpga register
	 * 
	 * @param	address to fpga set data to
	 * @param value
	 */
	public void setFPGA( byte address, int value ) {
		// Narrowed to short, so only the low 16 bits are sent. Example: 70000 becomes 4464.
		writeFPGA( address, ( short ) value );
	}

	/**
	 * Get data from FPGA
	 * 
	 * @param	address
	 * 
	 * @return
	 */
	public int getFPGA( byte address ) {
		return readFPGA( address );
	}

	/**
	 * get all FPGA register values
	 * 
	 * @return
	 */
	public int[] getAllFPGA() {
		return readAllFPGA();
	}

	/**
	 * Gets Board temperature
	 * 
	 * @return	temperature
	 */
	public double getBoardTemperature() {
		return readTemp();
	}

	/**
	 * Not supported; always returns null
	 * 
	 * @param	address
	 * 
	 * @return	null
	 */
	public double[] getIrradianceCalibrationFactors( byte address ) {
		return null;
	}

	/**
	 * Not supported; does nothing
	 * 
	 * @param	factors		array of doubles to set factors to
	 */
	public void setIRFactors( double[] factors ) {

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
		return getWavelength( 0 );  
	}

	public double getEndingWavelength() {
		return getWavelength( numberOfPixels - 1 );
	}

	public String getDeviceString() {
		return getDeviceString( deviceType );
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
	
	public String getStringDescriptor( int location ) {
		return super.getStringDescriptor( location );
	}

	/**
	 * Set the Master Clock divisor register. 
	 * 
	 * @param value - divisor that will divide the master clock to produce a lower frequency.
	 */
	public void setMasterClockDivisor( int value ) {
		writeFPGA( ( byte ) 0x00, value );	
	}
	
	/**
	 * Get the Master Clock divisor register. 
	 * 
	 * @return - Value of the Master Clock register
	 */
	public int getMasterClockDivisor() {
		return readFPGA( ( byte ) 0x00 );	
	}
	
	/**
	 * Get a String representation of the FPGA firmware version
	 * 
	 * @return - FPGA firmware version as a String
	 */
	public String getFPGAFirmware() {
		
		int value = readFPGA( ( byte ) 0x04 );
		// Register 0x04 is split into the low and high byte of its low 16 bits. These are signed
		// bytes, so values of 128 and above print negative. Example: lo 1, hi 2 gives "0.10.2".
		byte lo = byteRoutines.LOBYTE( byteRoutines.LOWORD( value ) );
		byte hi = byteRoutines.HIBYTE( byteRoutines.LOWORD( value ) );
		String str = "0." + String.valueOf( lo ) + "0." + String.valueOf( hi );
		return str;	
	}
	
	/**
	 * Set the Continuous Strobe Base register. 
	 * 
	 * @param value - value of Continuous Strobe Base register
	 */
	public void setContinuousStrobeBase( int value ) {
		writeFPGA( ( byte ) 0x08, value );	
	}
	
	/**
	 * Get the Continuous Strobe Base register. 
	 * 
	 * @return - value of Continuous Strobe Base register
	 */
	public int getContinuousStrobeBase() {
		return readFPGA( ( byte ) 0x08 );	
	}
	
	/**
	 * Set the Continuous Strobe Clock.
	 * 
	 * @param value - value of Continuous Strobe Clock
	 */
	public void setContinuousStrobeClock( int value ) {
		writeFPGA( ( byte ) 0x0C, value );	
	}

	/**
	 * Get the Continuous Strobe Clock. 
	 * 
	 * @return - value of Continuous Strobe Clock
	 */
	public int getContinuousStrobeClock() {
		return readFPGA( ( byte ) 0x0C );	
	}

	/**
	 * Set the Integration Time Base Clock.
	 * 
	 * @param value - value of the Integration Time Base Clock
	 */
	public void setIntegrationTimeBaseClock( int value ) {
		writeFPGA( ( byte ) 0x10, value );	
	}

	/**
	 * Get the Integration Time Base Clock. 
	 * 
	 * @return - value of the Integration Time Base Clock
	 */
	public int getIntegrationTimeBaseClock() {
		return readFPGA( ( byte ) 0x10 );	
	}

	/**
	 * Set the Integration Timer.
	 * 
	 * @param value - value of the Integration Timer
	 */
	public void setIntegrationClockTimer( int value ) {
		writeFPGA( ( byte ) 0x18, value );	
	}

	/**
	 * Get the Integration Timer. 
	 * 
	 *  @return - value of the Integration Timer
	 */
	public int getIntegrationClockTimer() {
		return readFPGA( ( byte ) 0x18 );	
	}

	/**
	 * Set the Shutter Clock.
	 * 
	 * @param value - value of the Shutter Clock
	 */
	public void setShutterClock( int value ) {
		writeFPGA( ( byte ) 0x20, value );	
	}

	/**
	 * Get the Shutter Clock. 
	 * 
	 * @return - value of the Shutter Clock
	 */
	public int getShutterClock() {
		return readFPGA( ( byte ) 0x20 );	
	}

	/**
	 * Set the Hardware Trigger Delay
	 * 
	 * @param value - Hardware Trigger Delay
	 */
	public void setHardwareTriggerDelay( int value ) {
		writeFPGA( ( byte ) 0x28, value );	
	}

	/**
	 * Get the Hardware Trigger Delay 
	 * 
	 * @return - value of the Hardware Trigger Delay
	 */
	public int getHardwareTriggerDelay() {
		return readFPGA( ( byte ) 0x28 );	
	}

	/**
	 * Set the Hardware Trigger Mode.
	 * 
	 * @param value - value of the Hardware Trigger Mode
	 */
	public void setHarewareTriggerMode( int value ) {
		writeFPGA( ( byte ) 0x2C, value );	
	}

	/**
	 * Get the Hardware Trigger Mode. 
	 * 
	 * @return - value of the Hardware Trigger Mode
	 */
	public int getHardwareTriggerMode() {
		return readFPGA( ( byte ) 0x2C );	
	}

	/**
	 * Set the Single Strobe High.
	 * 
	 * @param value - value of the Single Strobe High
	 */
	public void setSingleStrobeHigh( int value ) {
		writeFPGA( ( byte ) 0x38, value );	
	}

	/**
	 * Get the Single Strobe High. 
	 * 
	 * @return - value of the Single Strobe High
	 */
	public int getSingleStrobeHigh() {
		return readFPGA( ( byte ) 0x38 );	
	}

	/**
	 * Set the Single Strobe Low.
	 * 
	 * @param value - value of the Single Strobe Low
	 */
	public void setSingleStrobeLow( int value ) {
		writeFPGA( ( byte ) 0x3C, value );	
	}

	/**
	 * Get the Single Strobe Low. 
	 * 
	 * @return - value of the Single Strobe Low
	 */
	public int getSingleStrobeLow() {
		return readFPGA( ( byte ) 0x3C );	
	}

	/**
	 * Set the Strobe Enable register.
	 * 
	 * @param value - value of the Strobe Enable register
	 */
	public void setStrobeEnable( int value ) {
		writeFPGA( ( byte ) 0x40, value );	
	}

	/**
	 * Get the Strobe Enable register.
	 * 
	 * @return	value of the Strobe Enable register
	 */
	public int getStrobeEnable() {
		return readFPGA( ( byte ) 0x40 );	
	}
	
	/**
	 * Set the selectable Mux GPIO pins. 
	 * 
	 * @param value - Bit n: GPIO pin n; only the low 10 bits are used
	 */
	public void setGPIOMux( int value ) {
		
		// Bits above 9 are dropped. Example: 0x7FF is written as 0x3FF.
		short setter = formatGPIO( value );
		
		writeFPGA( ( byte ) 0x48, setter );	
		
	}

	/**
	 * Get the selectable Mux GPIO pins. 
	 * 
	 * @return	Bit n: GPIO pin n; only the low 10 bits are kept
	 */
	public short getGPIOMux() {
		return formatGPIO( readFPGA( ( byte ) 0x48 ) );	
	}

	/**
	 * Set a Specific GPIO Pin to Register Mode.
	 * 
	 * Example: setGPIOMuxReg(7) will set GPIO Pin 7 to Register Mode
	 * 
	 * @param pin	GPIO pin number
	 */
	public void setGPIOMuxReg( int pin ) {
		
		// Read-modify-write: only the given pin's bit is cleared and the other pins keep their mux
		// setting.
		short mask = getGPIOMux();
		mask = ( short ) ( mask & ~( formatPin( pin ) ) );	
		
		short setter = formatGPIO( mask );

		writeFPGA( ( byte ) 0x48, setter );
		
	}
	
	/**
	 * Set a specific GPIO Pin to a Alternate Peripheral Mode.
	 * 
	 * Example: setGPIOMuxAlt(7) will set GPIO Pin 7 to Alternate Peripheral Mode
	 * 
	 * @param pin	GPIO pin number
	 */
	public void setGPIOMuxAlt( int pin) {

		short mask = getGPIOMux();
		// Sets only the given pin's bit. Pins 10 and up fall outside the 10-bit mask, so the
		// register is written back unchanged.
		mask = ( short ) ( mask | formatPin( pin ) );	
		
		short setter = formatGPIO( mask );

		writeFPGA( ( byte ) 0x48, setter );
		
	}
	
	/**
	 * Gets the pin mux value for specified pin. 
	 * 
	 * @param	pin	GPIO pin number
	 * 
	 * @return	1 if the pin's mux bit is set, 0 otherwise
	 */
	public int getGPIOPinMux( int pin) {

		int mask = getGPIOMux();
		
		// Pins 10 and up always give 0 here, since their bit is masked off by getGPIOMux.
		if ( ( mask & formatPin( pin ) ) >= 1) 
			return 1;
		else 
			return 0;
		
	}
	
	/**
	 * Set the selectable I/O GPIO pins. 
	 * 
	 * @param value - Bit n: GPIO pin n; only the low 10 bits are used
	 */
	public void setGPIOIO( int value ) {
		
		short setter = formatGPIO( value );
		
		writeFPGA( ( byte) 0x50, setter);	
		
	}

	/**
	 * Get the selectable I/O GPIO pins. 
	 * 
	 * @return	Bit n: GPIO pin n; only the low 10 bits are kept
	 */
	public short getGPIOIO() {
		return formatGPIO( readFPGA( ( byte ) 0x50 ) );	
	}

	/**
	 * This call sets a specified pin on the GPIO for input or output. 
	 * 
	 * @param pin	GPIO pin number
	 * 
	 * @param	value	a value of 1 sets the pin to output, any other value
	 * 					sets the pin to input
	 */
	public void setGPIOPinIO( int pin, int value ) {

		// Only exactly 1 selects output; 0, 2 or -1 all select input.
		if ( value == 1 ) 
			setGPIOPinOutput( pin );
		else 
			setGPIOPinInput( pin );
		
	}

	public void setGPIOPinOutput( int pin ) {

		int mask = formatPin( pin );
		
		short setter = getGPIOIO();
		
		// The OR yields an int that is cast back to short. formatGPIO then removes any bit above
		// pin 9.
		setter = ( short	 ) ( setter | mask );
		
		setter = formatGPIO( setter );

		writeFPGA( ( byte ) 0x50, setter);	
		
	}

	public void setGPIOPinInput( int pin ) {

		int mask = formatPin( pin );
		
		short setter = getGPIOIO();
		
		// Clears only this pin's bit and leaves the direction of the other pins as read.
		setter = ( short	 ) ( setter & ~mask );
		
		setter = formatGPIO( setter );
		
		writeFPGA( ( byte ) 0x50, setter );	
		
	}
	
	/**
	 * Gets whether the given pin is an output or an input
	 * 
	 * @return	1 for output, 0 for input
	 * 
	 * @param pin
	 */
	public short getGPIOPinIO( int pin ) {

		double mask = formatPin( pin );
		
		short data = formatGPIO( readFPGA( ( byte ) 0x50 ) );	
		
		if ( ( data & ( int ) mask ) == 0 ) 
			return 0;

		else return 1;
		
	}

	/**
	 *  Sets the GPIO pins
	 *  
	 * @param value	Bit n: GPIO pin n; only the low 10 bits are used
	 * 
	 */
	public void setGPIODataReg( int value ) {
		
		short setter = formatGPIO( value );
		
		writeFPGA( ( byte ) 0x54, setter );	
		
	}

	/**
	 * Gets the GPIO pin data register. 
	 * 
	 * Read/write value of the pins
	 *  
	 * @return	Bit n: GPIO pin n; only the low 10 bits are kept
	 */
	public short getGPIODataReg() {
		return formatGPIO( readFPGA( ( byte ) 0x54 ) );	
	}

	/**
	 * Sets the GPIO Pin Data.
	 * 
	 * Note: This call will do nothing if the pin is set to Input
	 * 
	 * @param pin	GPIO pin number
	 * @param value	Values of zero will set pin to low and any other value
	 *			  	will set the pin to high
	 */
	public void setGPIOPinData( int pin, int value ) {
		
		double mask = formatPin( pin );
		
		// Data is written only for pins whose I/O bit is set (output). For input pins this call
		// does nothing.
		if ( getGPIOPinIO( pin ) == 1 ) {
			short setter = getGPIODataReg();

			// The register is written only when the pin's current level differs from the requested
			// one.
			if ( ( setter & ( int ) mask ) == 0 ) {
				if (value != 0) setGPIODataReg( ( int ) ( setter | ( int ) mask ) );
			} else {
				if ( value == 0 ) setGPIODataReg( ( int ) ( setter & ~( int ) mask ) );
			}

		}
		
	}
	
	/**
	 * This call gets the data of a specified pin on the GPIO.
	 * 
	 * @param pin 	GPIO pin number
	 * 
	 * @return 	short representing data
	 */
	public short getGPIOPinData( int pin ) {
		
		double mask = formatPin( pin );
		
		short data = getGPIODataReg();
		
		if ( ( data & ( int ) mask ) >= 1 ) 
			return 1;

		else return 0;
	}
	
	/**
	 * Format the GPIO register to keep any value longer than 10 bits out.
	 * 
	 * @param data	Data to format the GPIO pins to
	 * 
	 * @return	short representing the format data
	 */
	private short formatGPIO( int data ) {
		 
		return ( short ) ( data & 0x000003FF );

	}
	
	/**
	 * Returns 2 raised to the power of the given pin number, i.e. the bit mask for that pin.
	 * 
	 * Example: 	formatPin(5) = 32 
	 * 
	 * @param pin	Pin value to format into
	 * 
	 * @return	Int value of the format mask
	 */
	private int formatPin( int pin ) {
		
		// Java uses only the low 5 bits of the shift count, so pin 32 yields 1 like pin 0, and pin
		// 31 yields a negative int.
		return ( 1 << pin );

	}

	public void setSpectrometerChannel( short channel) {
		//Not used by this spectrometer
	}
	
	public AutonullingStatus getAutonullingStatus() {
		// Refreshes the cached status from the device. The saturation getter reads this cache, so
		// call this first for a current value.
		autonullingStatus = readAutonullingStatus();
		return autonullingStatus;
	}
	
	/**
	 * Updated only by formatData on a correct sync byte. It is 0 until the first such scan.
	 */
	public int getLastAutonullingStatusValue() {
		return lastAutonullingStatusValue;
	}
	
	public int getLastAutonullingDarkValue() {
		return lastAutonullingDarkValue;
	}
	
	public double getAutonullingSaturationValue() {
		return autonullingStatus.getSaturationLevel();
	}
	
} // end of joedriver.usb2000plus.USB2000Plus
