/*
 * Drives an eight-channel USB spectrometer by building short opcode buffers and passing them to
 * the inherited setData and getData calls. openSpectrometer must run first: it sizes the pixel
 * buffers, opens the device, reads the firmware version and loads the calibration slots through
 * getCoefficients, then pushes four wavelength values to each channel. formatData rebuilds 2048
 * pixel values from the raw byte block and checks a trailing sync byte. The DAC methods share the
 * inherited out and in buffers and two flags: initDAC sets dacInitialized and dacPresent, getDAC
 * initializes on demand, and setDAC refuses to write until dacPresent is true.
 */
package com.ralvadex.joedriver.adc1000usb;

import com.ralvadex.joedriver.spectrometer.Coefficients;
import com.ralvadex.joedriver.spectrometer.Spectrometer;

public class ADC1000USB extends Spectrometer
{
	/**
	 * Command codes placed in byte 0 of each outgoing buffer; the bytes after them carry the
	 * channel, delay or DAC value.
	 */
	protected final byte	OP_SETCHANNEL = 0x0B,
				OP_CONTSTROBE = 0x0C,
				OP_DACINIT = 0x50,
				OP_DACREAD = 0x51,
				OP_DACWRITE = 0x52;

	/**
	 * dacInitialized is set only by initDAC on firmware above 1.10.0 and makes getDAC read instead
	 * of initializing; dacPresent is set only when the probe read in initDAC exceeds 240, and it
	 * gates setDAC. Neither flag is ever cleared.
	 */
	boolean	dacInitialized = false,		// Previously initialized DAC?	
			dacPresent = false;			// Optional DAC present?

	/**
	 * Created in openSpectrometer and filled in place by getCoefficients, which returns this same
	 * object; calling getCoefficients before openSpectrometer meets a null here.
	 */
	protected ADC1000USBCoefficients coefficients;
	
	/**
	 * Does no setup: the buffers, sizes and coefficients object all come from openSpectrometer,
	 * which has to run before the other methods.
	 */
	public ADC1000USB()
	{
		
	}	

	public int openSpectrometer( int iIndex )
	{
		// Sizes are fixed before the device is opened so that formatData and the accumulator
		// agree: 2048 pixels at 2 bytes each plus one sync byte gives 4097 raw bytes.
		numberOfPixels = 2048;
		numberOfDarkPixels = 24;
		rawData = new byte[(numberOfPixels * 2) + 1];
		intData = new int[(numberOfPixels * 2) + 1];
		// Replaces the inherited info opcode before getCoefficients issues its getInfo calls
		// below.
		OP_GETINFO = 0x23;
		accumulator = new double[numberOfPixels];

		coefficients = new ADC1000USBCoefficients();
		
		// A positive ID means the open succeeded; any other value falls to the else branch, and
		// the method then returns -1.
		deviceID = usb.openDevice( 0x2457, DEV_ADC1000USB, iIndex);

		if( deviceID > 0 )
		{
			deviceType = DEV_ADC1000USB;
			if( deviceType != -1 )
			{
				// getCoefficients must parse the slots before the eight setWavelengthCoefficients
				// calls below read their fields; a malformed slot makes the parse throw and aborts
				// the open partway.
				deviceIndex = iIndex;
				initialize();
				requestSpectrum();
				readSpectrum( null );
				getFirmwareVersion();

				// Get the coefficients
				getCoefficients( );
				
				// Set the wavelength coefficients for each channel
				setWavelengthCoefficients( 0, coefficients.wLInterceptCh0, coefficients.wLFirstCh0, coefficients.wLSecondCh0, coefficients.wLThirdCh0 ); 
				setWavelengthCoefficients( 1, coefficients.wLInterceptCh1, coefficients.wLFirstCh1, coefficients.wLSecondCh1, coefficients.wLThirdCh1 ); 
				setWavelengthCoefficients( 2, coefficients.wLInterceptCh2, coefficients.wLFirstCh2, coefficients.wLSecondCh2, coefficients.wLThirdCh2 ); 
				setWavelengthCoefficients( 3, coefficients.wLInterceptCh3, coefficients.wLFirstCh3, coefficients.wLSecondCh3, coefficients.wLThirdCh3 ); 
				setWavelengthCoefficients( 4, coefficients.wLInterceptCh4, coefficients.wLFirstCh4, coefficients.wLSecondCh4, coefficients.wLThirdCh4 ); 
				setWavelengthCoefficients( 5, coefficients.wLInterceptCh5, coefficients.wLFirstCh5, coefficients.wLSecondCh5, coefficients.wLThirdCh5 ); 
				setWavelengthCoefficients( 6, coefficients.wLInterceptCh6, coefficients.wLFirstCh6, coefficients.wLSecondCh6, coefficients.wLThirdCh6 ); 
				setWavelengthCoefficients( 7, coefficients.wLInterceptCh7, coefficients.wLFirstCh7, coefficients.wLSecondCh7, coefficients.wLThirdCh7 ); 
			}
			// On success the caller gets the device ID, not the device type.
			return deviceID;
		}
		else
		{
			deviceType = -1;
		}
		
		return deviceType;
	}
	
	public void readSpectrum( byte[] aStrobeControl )
	{
	}		

	/**
	 * Fills intData from rawData, then returns 1 when the sync byte is found at index 4096 and 0
	 * otherwise. intData is filled in either case, so callers must check the result before using
	 * it.
	 */
	protected int formatData()
	{
		int nLSBPacket, nMSBPacket;
		byte lsb, msb;

		for( int i=0; i<numberOfPixels; i++ )
		{
			// Raw bytes arrive in 64-byte blocks that alternate low and high bytes. Pixels 0-63
			// take their low bytes from indices 0-63 and their high bytes from 64-127, and pixels
			// 64-127 use 128-191 and 192-255. For i = 2047 the low byte is at 31*64 + 2047 = 4031
			// and the high byte is at 4095, which leaves index 4096 for the sync byte.
			nLSBPacket = i/64;
			nMSBPacket = nLSBPacket+1;		

			lsb = rawData[(nLSBPacket * 64) + i ];
			msb = rawData[(nMSBPacket * 64) + i];
			intData[i] = byteRoutines.MAKEDWORD( (byte) 0, (byte) 0, msb, lsb );
		}
			
		// Sync byte should now be in the last element of the rawData array
		if( rawData[numberOfPixels*2] != 0x69 )
		{
			System.out.println( "Out of sync" );
			return 0;
		}
		else
		{
			// Successful spectrum read
			return 1;
		}
	}
	
	// Get the detailed string-encoded information and convert to individual fields of coefficients
	public Coefficients getCoefficients()
	{
		// Slots 0 to NUM_SLOTS-1 (0 to 33) map one-to-one onto array indices; the SCPLD version
		// lives at slot 44, so it is read separately into index 34.
		String[] info = new String[coefficients.NUM_SLOTS+1];		// Extra slot for SCPLD version
		
		for( int i=0; i<coefficients.NUM_SLOTS; i++ )
			info[i] = getInfo( i );
			
		// Now get the SCPLD version string
		info[coefficients.NUM_SLOTS] = getInfo( (int) coefficients.SCPLD_VERSION );	

		// Now convert from strings to appropriate types
		coefficients.serialNumber = info[0];		
		// The int is narrowed to a byte, so a stored 255 becomes -1. A non-numeric slot makes
		// parseInt or parseDouble throw NumberFormatException, and the fields assigned before it
		// stay changed.
		coefficients.channelsEnabled = (byte) Integer.parseInt( info[(int) coefficients.S_CHANNELS_ENABLED] );
		coefficients.wLInterceptCh0 = Double.parseDouble( info[(int) coefficients.S_WL_INTERCEPT_0] );
		coefficients.wLFirstCh0 = Double.parseDouble( info[(int) coefficients.S_WL_FIRST_0] );
		coefficients.wLSecondCh0 = Double.parseDouble( info[(int) coefficients.S_WL_SECOND_0] );
		coefficients.wLThirdCh0 = Double.parseDouble( info[(int) coefficients.S_WL_THIRD_0] );
		coefficients.wLInterceptCh1 = Double.parseDouble( info[(int) coefficients.S_WL_INTERCEPT_1] );
		coefficients.wLFirstCh1 = Double.parseDouble( info[(int) coefficients.S_WL_FIRST_1] );
		coefficients.wLSecondCh1= Double.parseDouble( info[(int) coefficients.S_WL_SECOND_1] );
		coefficients.wLThirdCh1 = Double.parseDouble( info[(int) coefficients.S_WL_THIRD_1] );
		coefficients.wLInterceptCh2 = Double.parseDouble( info[(int) coefficients.S_WL_INTERCEPT_2] );
		coefficients.wLFirstCh2 = Double.parseDouble( info[(int) coefficients.S_WL_FIRST_2] );
		coefficients.wLSecondCh2 = Double.parseDouble( info[(int) coefficients.S_WL_SECOND_2] );
		coefficients.wLThirdCh2 = Double.parseDouble( info[(int) coefficients.S_WL_THIRD_2] );
		coefficients.wLInterceptCh3 = Double.parseDouble( info[(int) coefficients.S_WL_INTERCEPT_3] );
		coefficients.wLFirstCh3 = Double.parseDouble( info[(int) coefficients.S_WL_FIRST_3] );
		coefficients.wLSecondCh3 = Double.parseDouble( info[(int) coefficients.S_WL_SECOND_3] );
		coefficients.wLThirdCh3 = Double.parseDouble( info[(int) coefficients.S_WL_THIRD_3] );
		coefficients.wLInterceptCh4 = Double.parseDouble( info[(int) coefficients.S_WL_INTERCEPT_4] );
		coefficients.wLFirstCh4 = Double.parseDouble( info[(int) coefficients.S_WL_FIRST_4] );
		coefficients.wLSecondCh4 = Double.parseDouble( info[(int) coefficients.S_WL_SECOND_4] );
		coefficients.wLThirdCh4 = Double.parseDouble( info[(int) coefficients.S_WL_THIRD_4] );
		coefficients.wLInterceptCh5 = Double.parseDouble( info[(int) coefficients.S_WL_INTERCEPT_5] );
		coefficients.wLFirstCh5 = Double.parseDouble( info[(int) coefficients.S_WL_FIRST_5] );
		coefficients.wLSecondCh5 = Double.parseDouble( info[(int) coefficients.S_WL_SECOND_5] );
		coefficients.wLThirdCh5 = Double.parseDouble( info[(int) coefficients.S_WL_THIRD_5] );
		coefficients.wLInterceptCh6 = Double.parseDouble( info[(int) coefficients.S_WL_INTERCEPT_6] );
		coefficients.wLFirstCh6 = Double.parseDouble( info[(int) coefficients.S_WL_FIRST_6] );
		coefficients.wLSecondCh6 = Double.parseDouble( info[(int) coefficients.S_WL_SECOND_6] );
		coefficients.wLThirdCh6 = Double.parseDouble( info[(int) coefficients.S_WL_THIRD_6] );
		coefficients.wLInterceptCh7 = Double.parseDouble( info[(int) coefficients.S_WL_INTERCEPT_7] );
		coefficients.wLFirstCh7 = Double.parseDouble( info[(int) coefficients.S_WL_FIRST_7] );
		coefficients.wLSecondCh7 = Double.parseDouble( info[(int) coefficients.S_WL_SECOND_7] );
		coefficients.wLThirdCh7 = Double.parseDouble( info[(int) coefficients.S_WL_THIRD_7] );		
		coefficients.cPLDVersion = info[coefficients.NUM_SLOTS];			// Extra slot for SCPLD version
			
		return coefficients;					// Return object reference as generic Coefficients object
	}
	
	// Take the detailed values and encode them as strings for storage
	public void saveCoefficients( ADC1000USBCoefficients coef )
	{
		// Writes only to the device; the coefficients field keeps its old values until
		// getCoefficients runs again.
		String[]	info = new String[coef.NUM_SLOTS+1];		// Extra slot for SCPLD version
				
		// Builds the same slot layout that getCoefficients reads. String.valueOf output such as
		// 1.5E-4 or -1 parses back with parseDouble and parseInt, so a save followed by
		// getCoefficients returns the same values.
		info[0] = coef.serialNumber;
		info[(int) coef.S_CHANNELS_ENABLED] = String.valueOf( coef.channelsEnabled );
		info[(int) coef.S_WL_INTERCEPT_0] = String.valueOf( coef.wLInterceptCh0 );
		info[(int) coef.S_WL_FIRST_0] = String.valueOf( coef.wLFirstCh0 );
		info[(int) coef.S_WL_SECOND_0] = String.valueOf( coef.wLSecondCh0 );
		info[(int) coef.S_WL_THIRD_0] = String.valueOf( coef.wLThirdCh0 );
		info[(int) coef.S_WL_INTERCEPT_1] = String.valueOf( coef.wLInterceptCh1 );
		info[(int) coef.S_WL_FIRST_1] = String.valueOf( coef.wLFirstCh1 );
		info[(int) coef.S_WL_SECOND_1] = String.valueOf( coef.wLSecondCh1 );
		info[(int) coef.S_WL_THIRD_1] = String.valueOf( coef.wLThirdCh1 );
		info[(int) coef.S_WL_INTERCEPT_2] = String.valueOf( coef.wLInterceptCh2 );
		info[(int) coef.S_WL_FIRST_2] = String.valueOf( coef.wLFirstCh2 );
		info[(int) coef.S_WL_SECOND_2] = String.valueOf( coef.wLSecondCh2 );
		info[(int) coef.S_WL_THIRD_2] = String.valueOf( coef.wLThirdCh2 );
		info[(int) coef.S_WL_INTERCEPT_3] = String.valueOf( coef.wLInterceptCh3 );
		info[(int) coef.S_WL_FIRST_3] = String.valueOf( coef.wLFirstCh3 );
		info[(int) coef.S_WL_SECOND_3] = String.valueOf( coef.wLSecondCh3 );
		info[(int) coef.S_WL_THIRD_3] = String.valueOf( coef.wLThirdCh3 );
		info[(int) coef.S_WL_INTERCEPT_4] = String.valueOf( coef.wLInterceptCh4 );
		info[(int) coef.S_WL_FIRST_4] = String.valueOf( coef.wLFirstCh4 );
		info[(int) coef.S_WL_SECOND_4] = String.valueOf( coef.wLSecondCh4 );
		info[(int) coef.S_WL_THIRD_4] = String.valueOf( coef.wLThirdCh4 );
		info[(int) coef.S_WL_INTERCEPT_5] = String.valueOf( coef.wLInterceptCh5 );
		info[(int) coef.S_WL_FIRST_5] = String.valueOf( coef.wLFirstCh5 );
		info[(int) coef.S_WL_SECOND_5] = String.valueOf( coef.wLSecondCh5 );
		info[(int) coef.S_WL_THIRD_5] = String.valueOf( coef.wLThirdCh5 );
		info[(int) coef.S_WL_INTERCEPT_6] = String.valueOf( coef.wLInterceptCh6 );
		info[(int) coef.S_WL_FIRST_6] = String.valueOf( coef.wLFirstCh6 );
		info[(int) coef.S_WL_SECOND_6] = String.valueOf( coef.wLSecondCh6 );
		info[(int) coef.S_WL_THIRD_6] = String.valueOf( coef.wLThirdCh6 );
		info[(int) coef.S_WL_INTERCEPT_7] = String.valueOf( coef.wLInterceptCh7 );
		info[(int) coef.S_WL_FIRST_7] = String.valueOf( coef.wLFirstCh7 );
		info[(int) coef.S_WL_SECOND_7] = String.valueOf( coef.wLSecondCh7 );
		info[(int) coef.S_WL_THIRD_7] = String.valueOf( coef.wLThirdCh7 );
		
		// Write each slot
		for( int i=0; i<coef.NUM_SLOTS; i++ )
			setInfo( i, info[i] );

		// Now set the SCPLD version string
		setInfo( (int) coef.SCPLD_VERSION, coef.cPLDVersion );	// Extra slot for SCPLD version	
	}
		
	/**
	 * Sends the channel as the low byte and then the high byte of its low word; for channel 3 that
	 * gives 0x0B, 0x03, 0x00. Always returns 1, and no reply is read.
	 */
	public int setChannel( int nChannel )
	{
		byte[] out = new byte[5];

		// Set the currently read channel
		out[0] = OP_SETCHANNEL;
		out[1] = byteRoutines.LOBYTE( byteRoutines.LOWORD(nChannel) );		
		out[2] = byteRoutines.HIBYTE( byteRoutines.LOWORD(nChannel) );		
		super.setData( 0, out, 3 );

		return 1;
	}

	// Set the delay between strobes in continuous strobe mode
	public int setContinuousStrobeDelay( int nMicroseconds )
	{
		// Only the low 16 bits of the delay are sent, low byte first, so 70000 arrives as 4464
		// (0x1170, sent as bytes 0x70 then 0x11). Unlike setChannel, this uses the two-argument
		// setData overload.
		byte[] out = new byte[5];

		out[0] = OP_CONTSTROBE;
		out[1] = byteRoutines.LOBYTE( byteRoutines.LOWORD(nMicroseconds) );		
		out[2] = byteRoutines.HIBYTE( byteRoutines.LOWORD(nMicroseconds) );		
		super.setData( out, 3 );
		return 1;
	}	

	// Initialize the optional DAC. Requires firmware newer than 1.10.0
	public void  initDAC()
	{
		// The test is strict, so firmware at exactly 1.10.0 is refused; dacInitialized then stays
		// false and getDAC returns -1.
		if( firmwareVersionNumber > makeVersion( 1, 10, 0) )
		{
			// Reuses the shared out buffer, which getDAC then overwrites with its read command.
			out[0] = OP_DACINIT;
			super.setData( out, 1 );
			// Must be set before the probe read, or getDAC(0) would call initDAC again.
			dacInitialized = true;

			// If the first channel DAC value is greater than 240, consider the DAC present
			if( getDAC( 0 ) > 240 )
			{
				dacPresent = true;
			}
		}
		else
		{
			System.out.println( "Cannot init the DAC. DAC may not be present." );
		}
	} 

	// Get the DAC value of the given channel. Returns -1 in case of error
	public int getDAC( int nChannel )
	{
		// Stays -1 for a bad channel and when the firmware is too old for initDAC to succeed.
		int nResult = -1;
	
		if( dacInitialized )
		{
			// Only channels 0 to 7 are accepted; the channel is sent as a single byte.
			if( (nChannel >= 0 ) && (nChannel <= 7 ) )
			{
				// Get the setting of the specified channel
				out[0] = OP_DACREAD;
				out[1] = (byte) nChannel;
				super.setData( 0, out, 2 );

				// The 3-byte reply carries the value in bytes 1 and 2, and byte 0 is not used. XOR
				// with 0xF000 toggles bits 12 to 15, so a reply word of 0xF0FF yields 0x00FF =
				// 255.
				super.getData( in, 3 );
				nResult = byteRoutines.MAKEWORD( in[1], in[2] ) ^ 0xF000;	// Flip the top four bits
			}
			else
			{
				System.out.println( "Invalid Channel." );
			}
		}
		else
		{
			// Initialize the DAC and retry
			initDAC();
			// On firmware newer than 1.10.0, initDAC sets dacInitialized before this call, so the
			// nested call takes the read branch; older firmware gets -1 instead of retrying forever.
			if( dacInitialized )
				nResult = getDAC( nChannel );
		}

		return nResult;
	} 

	// Set the DAC value of the given channel
	public void setDAC( int nChannel, int nValue )
	{
		// Only initDAC sets dacPresent, so callers must run initDAC, or getDAC, which calls it,
		// before writing; otherwise the write is refused with a message.
		if( dacPresent )
		{
			if( (nChannel >= 0 ) && (nChannel <= 7 ) )
			{
				// Set the value of the specified channel
				out[0] = OP_DACWRITE;
				out[1] = (byte) nChannel;
				// The value goes out high byte first, the reverse of setChannel's order: 0x0123 is
				// sent as 0x01 then 0x23.
				out[2] = byteRoutines.HIBYTE( byteRoutines.LOWORD(nValue) );		
				out[3] = byteRoutines.LOBYTE( byteRoutines.LOWORD(nValue) );		
				super.setData( 0, out, 4 );
			}
			else
			{
				System.out.println( "Invalid Channel." );
			}
		}
		else
			System.out.println( "Can not write to DAC. May not be initialized or is not present." );
	}

	/**
	 * Holds 2048 only after openSpectrometer has run; before that it has whatever value the
	 * inherited field holds.
	 */
	public int getNumberOfPixels()
	{
		return numberOfPixels;
	}

}
