package com.ralvadex.joedriver.usb2000;

import com.ralvadex.joedriver.exceptions.InvalidVersionException;
import com.ralvadex.joedriver.plugins.USBSpectrometerPlugIn;
import com.ralvadex.joedriver.spectrometer.Coefficients;
import com.ralvadex.joedriver.spectrometer.Spectrometer;

/**
 * The USB2000 is a subclass of Spectrometer, and gives support to many of the
 * specific functions/commands required for the USB2000 alone.
 */

public class USB2000 extends Spectrometer {
	
	
	/* 
	 * RalvaDex specific commands 
	 * These commands vary from spectrometer to spectrometer.
	 */ 

	private final byte OP_450GETTEMP= 0x20;
	private final byte OP_450SETLEDMODE= 0x21; 
	private final byte OP_SETDAVALUE= 0x25;
	private final byte OP_LOADINFO= 0x26;
	private final byte OP_SAVEINFO= 0x27;
	private final byte OP_D2SETR= 0x40;
	private final byte OP_D2WRITEDCP= 0x41; 
    private final byte OP_D2READR= 0x42; 
	
	
	/**
	* Opens the USB2000 with the given index and initializes it.
	*
	* @return the device ID, or -1 if the USB2000 could not be detected
	*/
	public int openSpectrometer( int index ) {

		// DEV_USB2000, the product id passed to openDevice, becomes deviceType on success.
		System.out.println("Opening the USB2000");
		//Initialize the opening of the spectrometer.
		
		//hard coded number of pixels for USB2000 series spectrometers
		numberOfPixels = 2048;
		// Buffer sizes follow from these counts. rawData is 2048 * 2 + 1 = 4097 bytes: two per
		// pixel plus the trailing sync byte that formatData checks.
		numberOfDarkPixels = 24;
				
		// raw data buffer - 1 multiple of extra bytes is for the "i" packet 
		rawData = new byte[numberOfPixels * 2 + 1];
		
		// formatted data buffer - 1 multiple of extra integers is for the "i" packet 
		intData = new int[numberOfPixels * 2 + 1];

		// formatted data as a double
		accumulator = new double[numberOfPixels];

		// coefficients
		coefficients = new Coefficients();

		//Open the USB2000 device
		deviceID = usb.openDevice( 0x2457, DEV_USB2000, index );
		
		System.out.println(deviceID);

		// An ID of zero or below counts as a failed open, and the method then returns -1 instead
		// of the ID.
		if ( deviceID > 0 ){

			deviceType = DEV_USB2000;
			deviceIndex = index;
			
			//perform standard inititalization for Spectromer.java
			initialize();
			System.out.println("USB2000 Initialized");

			//find out the version number
        	System.out.println("Firmware Version: "+getFirmwareVersion());
        	
			//firmware version is known, now set commands.
	        if ( firmwareVersionNumber < makeVersion( 2,50,0 ) ) {
	            // These opcode overrides depend on firmwareVersionNumber. They are set only after
	            // the firmware version is read, and before the coefficients are read from flash
	            // below.
	            OP_SETMCLK = 0x0D;
	            
	            // Below 2.0.0 both conditions hold, so OP_SETMCLK and both info opcodes are
	            // overridden. From 2.0.0 up to 2.50.0, only OP_SETMCLK is.
	            if ( firmwareVersionNumber <  makeVersion( 2,0,0 ) ) {
	                OP_PUTINFO = 0x24;
	                OP_GETINFO = 0x23;
	            }
	        }
			//firmware version complete.
			
			//Read the coefficients from flash
			getCoefficients();

			//Initialize wavelength information
			setWavelengthCoefficients(coefficients.wLIntercept, coefficients.wLFirst, coefficients.wLSecond, coefficients.wLThird);
			
			//Initialize PlugIn array
			plugIn = new USBSpectrometerPlugIn( this );
			
			return deviceID;
		}else{
			
			deviceType = -1;
			System.out.println("Could not detect the USB2000");
		} 
		return deviceType;
	}
	
	/**
	* Converts raw hex values to formatted data.
	* LSB and MSB bytes arrive in alternating 64-byte packets.
	*
	* @return 1 for success, 0 for fail
	*/
	public int formatData(){
		
		// The indexing assumes rawData holds one spectrum of 2 * numberOfPixels bytes from offset
		// 0, followed by the trailing byte at index 4096.
		int LSBPacket, MSBPacket;
		byte LSB, MSB;
		int start=0 ; //the start of the first i-packet
		
		for (int i=0 ; i < numberOfPixels ; i++){
			
			LSBPacket= i/64;
			MSBPacket= LSBPacket+1;
			
			// Bytes arrive in alternating 64-byte packets. LSB packet k fills bytes 128k to
			// 128k+63, and its MSB packet fills the next 64. For i = 64, LSBPacket is 1, so the
			// LSB is at 128 and the MSB at 192. For pixel 2047 they are at 4031 and 4095.
			LSB= rawData[ start + LSBPacket*64 + i ];
			MSB= rawData[ start + MSBPacket*64 + i ];
		
			// intData is filled before the sync check below. On a return of 0 it already holds
			// values taken from the out-of-sync buffer.
			intData[i]= byteRoutines.MAKEDWORD( (byte) 0x00,(byte) 0x00, MSB, LSB );
			
		}
		//Check for the trailing "i" (0x69) byte.
		if ( rawData[ start + numberOfPixels*2 ] != 105 ) {
			System.out.println("Out of sync");
			return 0;
		}
		
		return 1;
	}
	
	/**
	* Sets the integration time, in microseconds.
	*/
	public void setIntegrationTime( int iTime ) {
		setITime(iTime);	
	}
	
	/**
	* Enables/Disables the strobe.
	*/
	public void setStrobeEnable( boolean strobe ) {
		setStrobe(strobe);
	}
	
	/**
	* Enables/Disables powersave
	*/
	public void setPowerDown( boolean power ) {
		powerDown(power);
	}
	
	/**
	* Reads a Coefficients object from EEPROM.
	*/
	public void getCoefficients() {
		coefficients = readCoefficients();
	}
	
	/**
	* Saves the current Coefficients object to EEPROM.
	* The arguments are ignored.
	*/
	public void setCoefficients( int coefficient, String value ) {
		//Save the entire object to EEPROM
		saveCoefficients(coefficients);
	}
	
	/**
	* Collects a spectrum and prints the values of the "accumulator" buffer.
	*/
	public void getSpectrum() {
		requestSpectrum();
		scanWithAverage(1);
		double[] values = getAccumulator();
		for ( int i = 0; i < values.length; i++ ) {
			System.out.println(i + ":  " + values[i]);
		}
		System.out.println("");
	}
	
	/**
	* sets the trigger mode (int)
	*/
	public void setTriggerMode( int mode ) {
		setTrigMode(mode);
	}
	
	/**
	* Reads current settings of the spectrometer, and returns a Status object.
	*/
	public USB2000Status getStatus() {
		
		//this command is only supported in 2.41 or later
		if (firmwareVersionNumber < makeVersion( 2,41,0 ))
			return null;
		
		// Callers must handle null, which is returned for firmware below 2.41.0 before any command
		// is sent. Bytes 2 to 5 hold the integration time, with byte 5 passed as most significant.
		byte[] statusBytes = readStatus();
		USB2000Status status = new USB2000Status();
		
		status.numPixels = byteRoutines.MAKEWORD( statusBytes[0], statusBytes[1] );
		status.integrationTime = byteRoutines.MAKEDWORD( statusBytes[5], statusBytes[4], 
				statusBytes[3], statusBytes[2] );
		status.lampEnabled = (statusBytes[6] != 0);  // returns 1 if enabled, 0 if disabled
		status.externalTriggerMode = statusBytes[7];
		status.takingScan = (statusBytes[8] != 0);  // returns 1 while a spectrum is being acquired

		return status;
	}	
	
	protected byte[] getPlugIns() {
		return initializePlugIns();
	}
	
	public int getNumPlugins() {
		return countPlugIns();
	}
	
	
	/**
	 * Sets the wiper values in a USB2000 (both of them).
	 * @param b the pot to be changed (1 or 2)
	 * @param p the pot's new value
	 */
	public void setPOTValue(int b, int p) {

		// Requires firmware strictly above 2.40.0. At or below that, the call sends nothing and
		// prints nothing.
		if (firmwareVersionNumber > makeVersion( 2,40,0 )){
			
			//Check for valid pot value (there are only 2 pots in the USB2000)
			if (b > 0  &&  b < 3 ) {
				
				//First byte of OP_D2SETR controls which pot to set
				//the second byte sets the new value of the pot
				
				out[0] = OP_D2SETR;
				out[1] = (byte) b;
				// The casts keep only the low 8 bits, so p = 300 is sent as 44.
				out[2] = (byte) p;
				
				super.setData(0, out, 3);
				try {
					// An interrupt during this pause is printed and otherwise ignored; the command
					// has already been sent.
					Thread.sleep( 10 );
				}
				catch (InterruptedException err) {
					System.out.println("");
					err.printStackTrace();
				}
			} // if
			
			else
				System.out.println("Invalid pot value.");
		}
	}
	
	/**
	 * Reads the pot values of a USB2000 (both of them).
	 * @return b[], an array holding values of all pots
	 */
	public byte[]getPOTValue() {

		// Stays all zeros when firmware is 2.40.0 or earlier, since nothing is read then.
		byte b[] = new byte[4];
		
		if (firmwareVersionNumber > makeVersion( 2,40,0 )){
			out[0] = OP_D2READR;
			out[1] = (byte) 0x00;
			// pot values are returned as 4 bytes
			
			super.setData( 0, out, 2);
			super.getData( b, 4 );
		}
		
		return b;
	}
		
		
	/**
	 * Sets the USB2000's pots at startup to a default value.
	 */
	public void setPowerUpPOTValues() {
		
		if (firmwareVersionNumber > makeVersion( 2,40,0 )){
			//OP_D2WRITEDCP sets power-up values for both pots
			out[0]= OP_D2WRITEDCP ;
			out[1] = (byte) 0x01;
			out[2] = (byte) 0x80;
			
			super.setData( 0, out, 3);
			try {
				Thread.sleep( 10 );
			}
			catch (InterruptedException err) {
				System.out.println("");
				err.printStackTrace();
			}
		}
		
	}
	
	/**
	* Gets the temperature of the USB-LS-450 attachment to the USB2000.
	* This is an extra-USB2000 command.
	*/
	public int getLS450Temp(){
		
		int temp=0;
		
        try {
        	// Below 2.0.0 the exception path skips the device exchange, and the method returns 0.
        	if ( firmwareVersionNumber < makeVersion( 2,0,0 ) ) {
            	throw new InvalidVersionException();
        	}
        	
        	//prepare the array for writing
        	out[0] = OP_450GETTEMP;
        	out[1] = 0x00;
        	
        	super.setData( 0, out , 2 );
        	super.getData( in, 4 );
        	
        	// Bytes are passed highest index first, the same order formatData uses for (0, 0, MSB,
        	// LSB), so in[0] is the least significant byte.
        	temp= byteRoutines.MAKEDWORD( in[3], in[2], in[1], in[0] );
        	
        } catch (InvalidVersionException e) {
            System.out.println(e.getMessage());
        } finally {
            return temp;
        }
	}
	
	/**
	* Sets the LED on the USB-LS-450 to pulsed or not.
	* This is an extra-USB2000 command.
	*/
	public void setLS450LEDMode( int pulsed ) {

        try {
        	// Unlike getLS450Temp, this command is sent only for firmware at or below 2.0.0. Above
        	// that, a message is printed and nothing is sent.
        	if ( firmwareVersionNumber > makeVersion( 2,0,0 ) ) {
            	throw new InvalidVersionException();
        	}
        	
	        out[0] = OP_450SETLEDMODE;
	        // Only the low 16 bits are sent, low byte first: 0x1234 goes out as 0x34 then 0x12,
	        // and any higher bits are dropped.
	        out[1] = byteRoutines.LOBYTE( byteRoutines.LOWORD( pulsed ) );
	        out[2] = byteRoutines.HIBYTE( byteRoutines.LOWORD( pulsed ) );
	        
	        super.setData( 0, out, 3 );
        } catch (InvalidVersionException e) {
            System.out.println(e.getMessage());
        }
	}
	
	/**
	* Sets the DA value for the USB-LS-450.
	* This is an extra-USB2000 command.
	*/
	public void setLS450DAValue( int daValue ) {
		
        try {
        	// Same rule as setLS450LEDMode: sent only for firmware at or below 2.0.0.
        	if ( firmwareVersionNumber > makeVersion( 2,0,0 ) ) {
            	throw new InvalidVersionException();
        	}
        	
	        out[0] = OP_SETDAVALUE;
	        // Low byte first, from the low 16 bits only, as in setLS450LEDMode.
	        out[1] = byteRoutines.LOBYTE( byteRoutines.LOWORD( daValue ) );
	        out[2] = byteRoutines.HIBYTE( byteRoutines.LOWORD( daValue ) );
	        
	        super.setData( 0, out, 3 );
        } catch (InvalidVersionException e) {
            System.out.println(e.getMessage());
        } 
	}
	
	/**
	* Saves the info for the USB-LS-450.
	* This is an extra-USB2000 command.
	*/
	public void saveLS450Info() {
		
        try {
        	// Sent only for firmware at or below 2.0.0; otherwise only a message is printed.
        	if ( firmwareVersionNumber > makeVersion( 2,0,0 ) ) {
            	throw new InvalidVersionException();
        	}
        	
        	//prepare the data to write
        	out[0] = OP_SAVEINFO;
        	out[1] = 0x00;
        	
        	super.setData( 0, out, 2 );
        } catch (InvalidVersionException e) {
            System.out.println(e.getMessage());
        }
		
	}
	
	/**
	* Stops the acquiring of spectral packets.
	* Only sent for firmware versions up to 2.0.0.
	*/
	public void stopSpectralAcquisition() {
        try {
        	if ( firmwareVersionNumber > makeVersion( 2,0,0 ) ) {
            	throw new InvalidVersionException();
        	}
	        stopSpectrum();
        } catch (InvalidVersionException e) {
            System.out.println(e.getMessage());
        }		
	}
	
	/**
	* Sets the master clock speed.
	*
	* @param freq the frequency of the new clock
	*/
	public void setMClock( int freq) {
		try {
			// Sent only for firmware at or below 2.50.0. The opcode used also depends on the
			// OP_SETMCLK override chosen in openSpectrometer.
			if ( firmwareVersionNumber > makeVersion( 2,50,0 ) ) {
				throw new InvalidVersionException();
			}
			
	        setMasterClock( freq );
	        
        } catch (InvalidVersionException e) {
            System.out.println(e.getMessage());
        }
	}
	
	/**
	* Reads Irradiance Factors
	*
	* @param address The address in the EEPROM.
	* @return A byte array with the factors.
	*/
	public byte[] getIRFactors (byte address) {
		
		// Returned unchanged, as 60 zero bytes, when firmware is above 2.50.0.
		byte[] factors = new byte[60];
		
		try {
			if ( firmwareVersionNumber > makeVersion( 2,50,0 ) ) {
				throw new InvalidVersionException();
			}
			
			factors = readIRFactors(address);
			
        } catch (InvalidVersionException e) {
            System.out.println(e.getMessage());
        } finally {
        	return factors;
        }
	}
	
	/**
	* Writes Irradiance Factors
	*
	* @param address The address in the EEPROM.
	* @param info The data array
	*/
	public void setIRFactors (byte address, byte[] info) {
		
		try {
			// Above 2.50.0 nothing is written, and only a message is printed.
			if ( firmwareVersionNumber > makeVersion( 2,50,0 ) ) {
				throw new InvalidVersionException();
			}
			
			writeIRFactors(address, info);
			
        } catch (InvalidVersionException e) {
            System.out.println(e.getMessage());
        }
		
	}
	
	/**
	* Reads from the SPI.
	* This is a PlugIn command only.
	* 
	* @param numBytes Number of bytes to read.
	* @return SPIData array result.
	*/
	public byte[] getSPI(int numBytes) {
		
		byte[] spi = new byte[numBytes];
		
		try {
			if ( firmwareVersionNumber > makeVersion( 0,0,0 ) ) {
				throw new InvalidVersionException();
			}
			
			spi = readSPI( numBytes );
			
        } catch (InvalidVersionException e) {
            System.out.println(e.getMessage());
        } finally {
        	return spi;
        }

	}
	
	/**
	* Returns the accumulator used to average spectra.
	*
	* @return accumulator The accumulator as a double array.
	*/
	public double[] getAccumulator() {
		return accumulator;
	}
	
	/**
	* Returns the number of pixels associated with the spectrometer.
	*
	* @return numberOfPixels The number of pixels in the spectrometer.
	*/
	public int getNumberOfPixels() {
		return numberOfPixels;	
	}
	

}
