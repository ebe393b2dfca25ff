package com.ralvadex.joedriver.spectrometer;

import com.ralvadex.joedriver.events.JoeDriverEvent;
import com.ralvadex.joedriver.plugins.USBSpectrometerPlugIn;
import com.ralvadex.joedriver.usbinterface.USBInterface;
import com.ralvadex.miscroutines.ByteRoutines;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.MathContext;

/**
Provides the low-level spectrometer functionality of the JoeDriver library.
All calls to the USB communication library are made from this class:
initialization, integration time, strobe, EEPROM information slots,
serial number, plug-ins, I2C, SPI, PSoC, FPGA registers, temperatures,
TEC and fan control, and spectrum acquisition and averaging.
<p>
Concrete spectrometers extend this class and supply the opening of the
device, the number of pixels and the formatting of the raw spectrum data.

 @see com.ralvadex.joedriver.usbinterface.USBInterface
 @see com.ralvadex.joedriver.spectrometer.Coefficients
 */
public abstract class Spectrometer extends JoeDriverEvent
{

	/** This communication function initializes the spectrometer */
	protected final byte OP_INIT = 0x01;

	/** This communication function sets the integration time */
	protected final byte OP_ITIME = 0x02;

	/** This communication function turns on or off the strobe */
	protected final byte OP_STROBE = 0x03;

	/** This communication function powers down the spectrometer */
	protected final byte OP_POWERDOWN = 0x04;

	/** This communication function gets information about the
	 * spectrometer from the EEPROM */
	protected byte OP_GETINFO = 0x05;

	/** This communication function saves information about the
	 * spectrometer to the EEPROM */
	protected byte OP_PUTINFO = 0x06;

	/** This communication function stores the spectrometer's
	 * serial number */
	protected final byte OP_PUTSERIAL = 0x07;

	/** This communication function gets the spectrometer's serial number */
	protected final byte OP_GETSERIAL = 0x08;

	/** This communication function requests a spectrum */
	protected final byte OP_REQUESTSPEC = 0x09;

	/** This communication function sets the trigger mode */
	protected final byte OP_SETTRIGMODE = 0x0a;

	/** This communication function counts the plug-ins */
	protected final byte OP_PLUGINCOUNT = 0x0b;

	/** This communication function initializes the plug-ins */
	protected final byte OP_PLUGIN = 0x0c;

	/** This communication function explicitly calls the plugin detect
	 * function to refresh all the plugins in the spectrometer */
	protected final byte OP_PLUGINDETECT = 0x0d;

	/** This communication function sets the master clock frequency */
	protected byte OP_SETMCLK = 0x0e;

	/** This communication function stops reading the spectrum */
	protected final byte OP_STOPSPEC = 0x1e;

	/** This communication function sets the TEC state */
	protected final byte OP_IRTE = 0x0b;

	/** This communication function sets the spectrometer gain */
	protected final byte OP_HIGHGAIN = 0x0c;

	/** This communication function turns on or off the fans */
	protected final byte OP_FANON = 0x0d;


	// Status
	protected final byte OP_STATUS = (byte)0xfe;
	// I2C
	protected final byte OP_I2CREAD = (byte)0x60;
	protected final byte OP_I2CWRITE = (byte)0x61;
	// SPI
	protected final byte OP_SPIREAD = (byte)0x62;
	protected final byte OP_SPIWRITE = (byte)0x63;
	// Programmable System on a Chip (PSoC)
	protected byte OP_PSOCREAD = 0x68;
	protected byte OP_PSOCWRITE = 0x69;
	// Field Programmable Gate Array (FPGA)
	protected final byte OP_FPGAWRITE = 0x6a;
	protected final byte OP_FPGAREAD = 0x6b;
	// Temperature
	protected final byte OP_READTEMP = 0x6c;
	// IR factors
	protected final byte OP_GETIR = 0x6d;
	protected final byte OP_SETIR = 0x6e;
	// TEC
	protected byte OP_FANENABLE = (byte)0x070;
	protected byte OP_TECENABLE = (byte)0x71;
	protected byte OP_TECREAD = (byte)0x72;
	protected byte OP_TECSETTEMP = (byte)0x73;

	/** This is the spectrometer id that corresponds to the USB2000 */
	public static final int DEV_USB2000 = 0x1002;
	/** This is the spectrometer id that corresponds to the ADC1000-USB */
	public static final int DEV_ADC1000USB = 0x1004;
	/** This is the spectrometer id that corresponds to the SAS */
	public static final int DEV_SAS = 0x1006;
	/** This is the spectrometer id that corresponds to the HR2000 */
	public static final int DEV_HR2000 = 0x100a;
	/** This is the spectrometer id that corresponds to the NIR512*/
	public static final int DEV_NIR512 = 0x100c;
	/** This is the spectrometer id that corresponds to the NIR256 */
	public static final int DEV_NIR256 = 0x1010;
	/** This is the spectrometer id that corresponds to the HR4000 */
	public static final int DEV_HR4000 = 0x1012;
	/** This is the spectrometer id that corresponds to the USB650 */
	public static final int DEV_USB650 = 0x1014;
	/** This is the spectrometer id that corresponds to the HR2000 Plus */
	public static final int DEV_HR2000PLUS = 0x1016;
	/** This is the spectrometer id that corresponds to the QE65000 */
	public static final int DEV_QE65000 = 0x1018;
	/** This is the spectrometer id that corresponds to the USB2000 Plus */
	public static final int DEV_USB2000PLUS = 0x101e;
	/** This is the spectrometer id that corresponds to the USB4000 */
	public static final int DEV_USB4000 = 0x1022;
	/** This is the value that is returned if there is no ADC */
	public static final int DEV_NOADC = 0xff00;
	/** This is the value that is returned if the device is not found */
	public static final int DEV_NOT_FOUND = -1;
	/** This is the list of device types searched by identifyAllOOIDevices */
	public final static int[] DEVICE_TYPES =
	{
		DEV_USB2000,
		DEV_ADC1000USB,
		DEV_SAS,
		DEV_HR2000,
		DEV_NIR512,
		DEV_NIR256,
		DEV_HR4000,
		DEV_USB650,
		DEV_HR2000PLUS,
		DEV_QE65000,
	};
	private boolean stringFirmware = false;
	public String firmwareVersion;
	public int firmwareVersionNumber;
	public String firmwareVersionString;

	/** The number of pixels for the spectrometer */
	public int numberOfPixels;
	/** The number of dark/black pixels returned by the spectrometer */
	public int numberOfDarkPixels;

	// values
	protected double wLFirst;
	protected double wLSecond;
	protected double wLThird;
	protected double wLIntercept;
	protected byte [] inb1;
	protected byte [] inb2;
	protected byte [] out;
	protected byte [] in;
	protected byte [] rawData;
	protected double [] accumulator;
	protected int [] intData;
	protected int numPixelBytes = numberOfPixels * 2;
	protected int pipeSize = numberOfPixels * 2 + 1;
	protected int deviceID;
	/** Device index of the opened spectrometer, -1 if none is open. */
	public int deviceIndex = -1;
	/** Provides the interface to the USB */
	protected USBInterface usb;
	/** Provides some low-level support for manipulating bytes */
	protected ByteRoutines byteRoutines = new ByteRoutines();
	protected Coefficients coefficients;
	public USBSpectrometerPlugIn plugIn;
	/** The type of spectrometer (see the device definitions) */
	public int deviceType;

	// pipes
	protected final int PIPE_OUT = 0;
	protected final int PIPE_SPECTRUM_1 = 1;
	protected final int PIPE_SPECTRUM_2 = 2;
	protected final int PIPE_IN = 3;

	// FPGA Settings
	protected final byte FPGA_MASTER_CLOCK = (byte)0x00;
	protected final byte FPGA_FIRMWARE = (byte)0x04;
	protected final byte FPGA_CSTROBE_INT = (byte)0x08;
	protected final byte FPGA_CSTROBE_CLOCK = (byte)0x0C;
	protected final byte FPGA_INT_BASE_CLOCK = (byte)0x10;
	protected final byte FPGA_INT_CLOCK = (byte)0x18;
	protected final byte FPGA_SHUTTER_CLOCK = (byte)0x20;
	protected final byte FPGA_HARDWARE_TRIG_DELAY = (byte)0x28;
	protected final byte FPGA_HARDWARE_TRIG_MODE = (byte)0x2C;
	protected final byte FPGA_INTERRUPT_COUNT = (byte)0x30;
	protected final byte FPGA_SINGLE_STROBE_HIGH = (byte)0x38;
	protected final byte FPGA_SINGLE_STROBE_LOW = (byte)0x3C;
	protected final byte FPGA_STROBE_ENABLE = (byte)0x40;
	protected final byte FPGA_GPIO_MUX = (byte)0x48;
	protected final byte FPGA_GPIO_ENABLE = (byte)0x50;
	protected final byte FPGA_GPIO_DATA_REG = (byte)0x54;
	protected final byte FPGA_ADC_TRIGGER_DELAY = (byte)0x58;
	protected final byte FPGA_REGISTERS[]
	={0x0,0x4,0x8,0xC,0x10,0x18,0x20,0x28,0x2C,0x30,0x38,0x3C,0x40,0x48,0x50,0x54,0x58};
	protected String desc[]={"Master Clock","FPGA Firware Version","Continuous Strobe"
		,"CS Base Clock","Integration B Clock","Integration Clock","Shutter Clock",
		"Hardware Trigger Delay","Trigger Mode","ADC Int Cnt","S Strobe High",
		"S Strobe Low","Strobe Enable","GPIO Mux","GPIO Output Enable"
		,"GPIO Data","ADC Trigger Delay"};
	// GPIO Direction
	protected final byte INPUT = (byte)0x00;
	protected final byte OUTPUT = (byte)0x01;

	// trigger modes
	protected  final int NORMAL = 0;
	protected  final int SOFTWARE = 1;
	protected  final int SYNCHRONIZATION = 2;
	protected  final int HARDWARE = 3;

	/**
	 * Every command reuses these two buffers. A reply left in `in` is valid only until the next
	 * command is sent, and bytes not set by a command keep their earlier values.
	 */
	public Spectrometer()
	{
		out = new byte[20];
		in = new byte[100];
		usb = new USBInterface();
	}

	/** Opens the spectrometer with the given device index */
	public abstract int openSpectrometer(int deviceIndex);

	/** Initialize the spectrometer */
	protected void initialize()
	{
		out[0] = OP_INIT;
		usb.bulkOut(deviceID,PIPE_OUT,out,1);
	}

	/** Set the integration time */
	protected void setITime(int intTime)
	{
		out[0] = OP_ITIME;
		// Bytes 1 to 4 carry the integration time as four bytes, in the LOWORD/HIWORD and
		// LOBYTE/HIBYTE order shown.
		out[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(intTime));
		out[2] = byteRoutines.HIBYTE(byteRoutines.LOWORD(intTime));
		out[3] = byteRoutines.LOBYTE(byteRoutines.HIWORD(intTime));
		out[4] = byteRoutines.HIBYTE(byteRoutines.HIWORD(intTime));
		usb.bulkOut(deviceID,PIPE_OUT,out,5);
	}

	/**
	 * Turns the strobe on or off
	 * @param strobe
	 * <ul>
	 * <li><b>true</b> Turns on the strobe.
	 * <li><b>false</b> Turns off the strobe.
	 * </ul><br>
	 */
	protected void setStrobe(boolean strobe)
	{
		int on;
		on = (strobe == false)?0:1;
		out[0] = OP_STROBE;
		out[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(on));
		out[2] = byteRoutines.HIBYTE(byteRoutines.LOWORD(on));
		usb.bulkOut(deviceID,PIPE_OUT,out,3);
	}

	/**
	 * Power down the spectrometer
	 * @param power
	 * <ul>
	 * <li><b>true</b> Power down the spectrometer.
	 * <li><b>false</b> Power up the spectrometer.
	 * </ul><br>
	 */
	protected void powerDown(boolean power)
	{
		int pwr;
		pwr = (power == false)?0:1;
		out[0] = OP_POWERDOWN;
		out[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(pwr));
		out[2] = byteRoutines.HIBYTE(byteRoutines.LOWORD(pwr));
		usb.bulkOut(deviceID,PIPE_OUT,out,5);
	}

	/** Get the device information of the spectrometer.
	 * @return String	Returns the string of information from the EEPROM */
	protected String getInfo(int slot)
	{
		String strRet = "";
		out[0] = OP_GETINFO;
		out[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(slot));
		usb.bulkOut(deviceID,PIPE_OUT,out,2);
		// The reply is 18 bytes. Text starts at in[2] and ends at the first 0x00 or 0xFF byte (-1
		// as a signed byte), with at most 16 characters.
		usb.bulkIn(deviceID,PIPE_IN,in,18);
		for(int i = 2; (in[i]!=0x00) && (in[i]!=-1) && (i<18); i++)
			strRet += (char)in[i];

		return strRet;
	}

	/** Get the device information of the spectrometer.
	 * @return byte[]	Returns the byte array of information from the EEPROM */
	protected byte[] getInfoBytes(int slot)
	{
		// Returns the 16 bytes after the two-byte header unchanged, including any zero or 0xFF
		// padding.
		byte[] ret = new byte[16];
		out[0] = OP_GETINFO;
		out[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(slot));
		usb.bulkOut(deviceID,PIPE_OUT,out,2);
		usb.bulkIn(deviceID,PIPE_IN,in,18);
		for(int i = 2; i<18; i++)
			ret[i-2] = in[i];

		return ret;
	}

	/**
	 * Fits text to the 15 characters of an EEPROM slot. A longer number is rounded to as many
	 * significant digits as fit, so it keeps its exponent; other longer text is cut at 15.
	 */
	public static String slotText(String txt)
	{
		if (txt.length() <= 15)
			return txt;
		try
		{
			BigDecimal number = new BigDecimal(txt);
			for (int digits = 15; ; digits--)
			{
				String text = number.round(new MathContext(digits)).toString();
				if (text.length() <= 15)
					return text;
			}
		}
		catch (NumberFormatException e)
		{
			return txt.substring(0, 15);
		}
	}

	/** Puts information into the spectrometer's EEPROM */
	protected void setInfo(int slot, String txt)
	{
		byte [] bytes;
		// Zeroing `out` pads the slot text, so a shorter value does not carry leftover bytes from
		// the previous command.
		clearOutBuffer();
		out[0] = OP_PUTINFO;
		out[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(slot));
		try
		{
			bytes = slotText(txt).getBytes("US-ASCII");
			for (int i = 0; i < bytes.length; i++)
			{
				// Text starts at out[2] and 17 bytes are sent; slotText keeps it to the 15
				// characters that reach the device.
				out[i + 2] = bytes[i];
			}
		}
		catch (UnsupportedEncodingException e)
		{
			System.out.println("Error encoding Spectrometer configuration variables");
			e.printStackTrace();
		}
		usb.bulkOut(deviceID,PIPE_OUT,out,17);
		try
		{
			// Waits after the EEPROM write before any further command. saveCoefficients writes 17
			// slots, so it takes at least 3.4 seconds.
			Thread.sleep(200);
		}
		catch (InterruptedException e)
		{
			System.out.println("EEPROM not written. Please retry");
			e.printStackTrace();
		}
	}

	/** Sets the spectrometer's serial number
	 * @param serialNumber
	 * This is the serial number you want to set the device to.
	 */
	protected void setSerialNumber(String serialNumber)
	{
		byte [] bSerialNumber;
		clearOutBuffer();
		out[0] = OP_PUTSERIAL;
		try
		{
			bSerialNumber = serialNumber.getBytes("US-ASCII");
			for (int i = 0; i < bSerialNumber.length; i++)
			{
				// The serial number starts at out[1] and 16 bytes are sent, so at most 15
				// characters reach the device.
				out[i + 1] = bSerialNumber[i];
			}

		}
		catch (UnsupportedEncodingException e)
		{
			System.out.println("Error encoding Spectrometer serial number");
			e.printStackTrace();
		}
		usb.bulkOut(deviceID,PIPE_OUT,out,16);
		try
		{
			Thread.sleep(150);
		}
		catch (InterruptedException e)
		{
			System.out.println("EEPROM not written. Please retry");
			e.printStackTrace();
		}

	}

	/** Get the device's serial number */
	protected String getSerialNumber()
	{
		String strRet = "";
		out[0] = OP_GETSERIAL;
		usb.bulkOut(deviceID,PIPE_OUT,out,1);
		usb.bulkIn(deviceID,PIPE_IN,in,16);
		// The serial number reply starts at in[1] and ends at the first zero byte.
		for(int i = 1; (in[i]!=0x00) && (i<16); i++)
			strRet += (char)in[i];

		return strRet;
	}

	/** Request a spectrum from the spectrometer */
	protected void requestSpectrum()
	{
		out[0] = OP_REQUESTSPEC;
		out[1] = 0x00;
		usb.bulkOut(deviceID,PIPE_OUT,out,2);
	}

	/** Sets the trig mode */
	protected void setTrigMode(int mode)
	{
		out[0] = OP_SETTRIGMODE;
		out[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(mode));
		out[2] = byteRoutines.HIBYTE(byteRoutines.LOWORD(mode));

		usb.bulkOut(deviceID,PIPE_OUT,out,3);
	}

	/** Set the master clock */
	protected void setMasterClock(int rate)
	{
		//verifies clockrate is in a valid range
		if(rate > 1000 || rate < 8)
		{
			System.out.println("Invalid clock rate. Master Clock not set.");
		}
		else
		{
			out[0] = OP_SETMCLK;
			out[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(rate));
			out[2] = byteRoutines.HIBYTE(byteRoutines.LOWORD(rate));
			usb.bulkOut(deviceID,PIPE_OUT,out,3);
		}
	}

	/** set the TEC state */
	protected void setTECState(int data)
	{
		out[0] = OP_IRTE;
		out[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(data));
		out[2] = byteRoutines.HIBYTE(byteRoutines.LOWORD(data));
		usb.bulkOut(deviceID,PIPE_OUT,out,3);
	}

	/** sets the gain */
	protected void setGain(int data)
	{
		out[0] = OP_HIGHGAIN;
		out[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(data));
		out[2] = byteRoutines.HIBYTE(byteRoutines.LOWORD(data));
		usb.bulkOut(deviceID,PIPE_OUT,out,3);
	}

	/** sets the fan state (on or off)*/
	protected void setFanState(int on)
	{
		out[0] = OP_FANON;
		out[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(on));
		out[2] = byteRoutines.HIBYTE(byteRoutines.LOWORD(on));
		usb.bulkOut(deviceID,PIPE_OUT,out,3);
	}

	/** Stops the spectrum acquisition */
	protected void stopSpectrum()
	{
		out[0] = OP_STOPSPEC;
		out[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(0));
		out[2] = byteRoutines.HIBYTE(byteRoutines.LOWORD(0));
		usb.bulkOut(deviceID,PIPE_OUT,out,3);
	}

	/** Read the status from the spectrometer */
	protected byte[] readStatus()
	{
		out[0] = OP_STATUS;
		usb.bulkOut(deviceID,PIPE_OUT,out,1);
		usb.bulkIn(deviceID,PIPE_IN,in,16);
		byte[] status = new byte [16];
		for (int i = 0; i < 16; i++){
			status[i] = in[i];
		}
		return status;
	}

	/** identifies how many plugins are installed */
	public int countPlugIns()
	{
		int numPlugIns = -1;
		out[0] = OP_PLUGINCOUNT;
		usb.bulkOut(deviceID,PIPE_OUT,out,1);
		usb.bulkIn(deviceID,PIPE_IN,in,1);
		// in[0] is a signed byte, so a count above 127 reads as negative.
		numPlugIns = in[0];

		return numPlugIns;
	}

	/** Initializes the plug-ins and returns the response buffer */
	public byte[] initializePlugIns()
	{
		out[0] = OP_PLUGIN;
		usb.bulkOut(deviceID,PIPE_OUT,out,1);
		usb.bulkIn(deviceID,PIPE_IN,in,7);

		// A copy, so that the next command's reply leaves the caller's ids as they are.
		return in.clone();
	}

	/** Asks the spectrometer to detect its plug-ins */
	public void detectPlugIns()
	{
		out[0] = OP_PLUGINDETECT;
		usb.bulkOut(deviceID,PIPE_OUT,out,1);
	}

	/** Read from the I2C bus */
	protected byte[] readI2C(byte address, byte maxLength)
	{
		byte[] data = new byte[maxLength];
		out[0] = OP_I2CREAD;
		out[1] = address; // I2C address
		out[2] = maxLength; // number of bytes to read
		usb.bulkOut(deviceID,PIPE_OUT,out,3);
		// The reply echoes the address in in[2], with data from in[3]. If the echo differs, an
		// all-zero array of maxLength is returned. A negative maxLength throws
		// NegativeArraySizeException.
		usb.bulkIn(deviceID,PIPE_IN,in,maxLength + 3);
		if(in[2] == address){ // response belongs to this address
			for(int i = 3; i < maxLength + 3; i++){
				data[i - 3] = in[i];
			}
		}
		return (data);
	}

	/** Writes to the I2C bus */
	protected int writeI2C(byte address, byte length, byte [] bytes)
	{
		String result = "";
		out[0] = OP_I2CWRITE;
		out[1] = address; // I2C address
		out[2] = length; // number of bytes to write
		for(int i = 0; i  < length; i++)
		{
			out[i + 3] = bytes[i];
		}
		usb.bulkOut(deviceID,PIPE_OUT,out,length + 3);
		usb.bulkIn(deviceID,PIPE_IN,in,1);

		// Only the raw status byte is returned. In this mapping, 0x8 means a successful transfer.
		switch (in[0])
		{
			case 0x0:
				result = "I2C bus idle";
				break;
			case 0x1:
				result = "I2C bus Sending Data";
				break;
			case 0x2:
				result = "I2C bus Receiving Data";
				break;
			case 0x3:
				result = "I2C bus Receiving first byte of string";
				break;
			case 0x5:
				result = "I2C bus in waiting for STOP condition";
				break;
			case 0x6:
				result = "I2C experienced Bit Error";
				break;
			case 0x7:
				result = "I2C experienced a Not Acknowledge (NAK) Condition";
				break;
			case 0x8:
				result = "I2C experienced successful transfer";
				break;
			case 0x9:
				result = "I2C bus timed out";
				break;
			default:
				result = "Error in writing to the I2C bus";
		}
		return in[0];
	}

	/** Reads from the SPI bus */
	protected byte[] readSPI(int numBytes)
	{
		byte[] spi = new byte[numBytes];
		out[0] = OP_SPIREAD;
		out[1] = (byte)numBytes;
		usb.bulkOut(deviceID,PIPE_OUT,out,2);
		usb.bulkIn(deviceID,PIPE_IN,in,numBytes + 2);
		for(int i = 1; i <= numBytes; i++){
			spi[i - 1] = in[i];
		}
		return spi;
	}

	/** Writes to the SPI bus */
	protected void writeSPI(int numBytes, byte [] bytes)
	{
		out[0] = OP_SPIWRITE;
		out[1] = (byte)numBytes;
		// numBytes + 2 must fit in the 20-byte `out` buffer, so at most 18 bytes can be written
		// per call.
		System.arraycopy (bytes, 0, out, 2, numBytes);
		usb.bulkOut(deviceID,PIPE_OUT,out,numBytes + 2);
	}

	/** Reads a word from the PSoC */
	protected int readPSOC()
	{
		int value = -1;
		// The PSoC write selects what the following PSoC read returns. The 10 ms pause separates
		// the two.
		out[0]=OP_PSOCWRITE;
		out[1]=0x10;
		out[2]=2;
		out[3]=1;
		out[4]=1;
		usb.bulkOut(deviceID,PIPE_OUT,out,5);
		try
		{
			Thread.sleep(10);
		} catch (InterruptedException e)
		{
			System.out.println("");
			e.printStackTrace();
		}
		out[0]=OP_PSOCREAD;
		usb.bulkOut(deviceID,PIPE_OUT,out,1);
		usb.bulkIn(deviceID,PIPE_IN,in,2);
		value = byteRoutines.MAKEWORD(in[0],in[1]);
		return value;
	}

	/** Reads the PSoC version and formats it as "x.xx.x" */
	protected String readPSOCVersion()
	{
		String version = "invalid";
		out[0]=OP_PSOCWRITE;
		out[1]=0x10;
		out[2]=2;
		out[3]=1;
		out[4]=3;
		usb.bulkOut(deviceID,PIPE_OUT,out,5);
		try
		{
			Thread.sleep(10);
		} catch (InterruptedException e)
		{
			System.out.println("");
			e.printStackTrace();
		}
		out[0]=OP_PSOCREAD;
		usb.bulkOut(deviceID,PIPE_OUT,out,1);
		usb.bulkIn(deviceID,PIPE_IN,in,2);
		// Each byte gives two hex digits. For example, 0x12 and 0x34 give "1234", which becomes
		// "1.23.4".
		version = String.format("%02x%02x", in[0], in[1]);
		version = version.substring(0,1) + "." + version.substring(1,3) + "." + version.substring(3);

		return version;
	}

	/** Write the PSOC */
	protected void writePSOC(int data)
	{
		out[0]=OP_PSOCWRITE;
		out[1]=0x10;
		out[2]=2;
		out[3]=3;
		out[4]=2;
		// The PSoC word goes out high byte first, the reverse of writeFPGA.
		out[5] = byteRoutines.HIBYTE((short) data);
		out[6] = byteRoutines.LOBYTE((short) data);
		usb.bulkOut(deviceID,PIPE_OUT,out,7);
	}

	/** Writes to an FPGA register*/
	protected void writeFPGA(byte register, int value)
	{
		out[0] = OP_FPGAWRITE;
		out[1] = register;
		// Only the low 16 bits of value are sent, low byte first. Each write is followed by a 200
		// ms pause.
		out[2] = byteRoutines.LOBYTE((short) value);
		out[3] = byteRoutines.HIBYTE((short) value);
		usb.bulkOut(deviceID,PIPE_OUT,out,4);
		try
		{
			Thread.sleep(200);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
			System.out.println("Register not written. Please retry");
		}

	}

	/** Reads from an FPGA register*/
	protected int readFPGA(byte register)
	{
		short filler = 0x0000;
		out[0] = OP_FPGAREAD;
		out[1] = register;
		usb.bulkOut(deviceID,PIPE_OUT,out,2);
		usb.bulkIn(deviceID,PIPE_IN,in,3);
		// The register value is in[1] (low) and in[2] (high), and the upper 16 bits are always
		// zero. in[0] is not used.
		return byteRoutines.MAKEDWORD(filler,byteRoutines.MAKEWORD((in[2]),(in[1])));
	}

	/** Reads all the fpga registers*/
	protected int[] readAllFPGA()
	{
		int [] value = new int[FPGA_REGISTERS.length];

		short filler = 0x0000;
		// FPGA_REGISTERS and desc are parallel arrays of 17 entries, so value[i] is described by
		// desc[i]. Keep both in the same order.
		for(int i = 0;i < FPGA_REGISTERS.length;i++)
		{
			out[0] = OP_FPGAREAD;
			out[1] = FPGA_REGISTERS[i];
			usb.bulkOut(deviceID,PIPE_OUT,out,2);
			usb.bulkIn(deviceID,PIPE_IN,in,3);
			value[i] = byteRoutines.MAKEDWORD(filler,byteRoutines.MAKEWORD((in[2]),(in[1])));
		}
		return value;
	}

	/** Reads the temperature */
	protected double readTemp()
	{
		double value = -1;
		out[0]=OP_READTEMP;
		usb.bulkOut(deviceID,PIPE_OUT,out,1);
		usb.bulkIn(deviceID,PIPE_IN,in,3);

		// A first reply byte of 0x08 marks a valid reading, otherwise -1 is returned. For example,
		// a raw word of 6400 gives 6400 * 0.003906 = 24.9984.
		if(in[0] == 0x08)
		{
			value = byteRoutines.MAKEWORD(in[2],in[1]);
			value = (value * 0.003906);
		} else
		{
			System.out.println("Error communicating with spectrometer");
		}
		return value;
	}

	/** Reads the IR factors at the given address */
	protected byte[] readIRFactors(byte indexTableEntry)
	{
		out[0]=OP_GETIR;
		out[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(indexTableEntry));
		out[2] = byteRoutines.HIBYTE(byteRoutines.LOWORD(indexTableEntry));
		usb.bulkOut(deviceID,PIPE_OUT,out,3);
		usb.bulkIn(deviceID,PIPE_IN,in,60);
		// This returns the shared `in` buffer, so copy the 60 bytes before sending anything
		// else.
		return in;
	}

	/** Writes the IR factors at the given address */
	protected void writeIRFactors(byte indexTableEntry,byte[] data)
	{
		byte[] temp = new byte[63];

		//checks to see if the data array being passed in is the correct size. If there
		// is a discrepancy it will fill the temp array with zeros.
		if(data.length != 60){
			for(int i = temp.length - 1;i > 2;i--){
				temp[i] = 0x00;
			}
		}

		temp[0]=OP_SETIR;
		temp[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(indexTableEntry));
		temp[2] = byteRoutines.HIBYTE(byteRoutines.LOWORD(indexTableEntry));
		System.arraycopy (data, 0, temp, 3, data.length);
		usb.bulkOut(deviceID, PIPE_OUT, temp, 63);
	}

	/* reads in the spectrum */
	protected void readSpectrum(byte[] inbuffer)
	{
		// rawData must already hold at least numberOfPixels * 2 + 1 bytes. For example, 2048
		// pixels need 4097 bytes. A non-null inbuffer needs the same length.
		usb.bulkIn(deviceID,PIPE_SPECTRUM_1,rawData,(numberOfPixels * 2) + 1);
		if(inbuffer != null)
			System.arraycopy(rawData,0,inbuffer,0,(numberOfPixels*2)+1);
	}

	/**
	 * Reads the coefficients from the EEPROM information slots 0 to 16
	 * into the coefficients of this spectrometer. Empty slots are read as "0".
	 * @return
	 * The coefficients of this spectrometer.
	 * @see com.ralvadex.joedriver.spectrometer.Coefficients
	 */
	protected Coefficients readCoefficients()
	{
		String values[] = new String [17];
		for (int i = 0; i <	values.length; i++)
		{
			values[i] = getInfo (i);
			// An empty slot yields the literal "" from getInfo, which is the same interned string,
			// so the == test catches it. Empty slots become "0" so that parseDouble and parseInt
			// do not throw. Non-numeric text in slots 1 to 14 still throws NumberFormatException,
			// and this.coefficients must already be set.
			if (values[i] == "" || values[i] == null) values[i] = "0";
		}
		this.coefficients.serialNumber = values[0];
		this.coefficients.wLIntercept = Double.parseDouble (values[1]);
		this.coefficients.wLFirst = Double.parseDouble (values[2]);
		this.coefficients.wLSecond = Double.parseDouble (values[3]);
		this.coefficients.wLThird = Double.parseDouble (values[4]);
		this.coefficients.strayLightCoef = Double.parseDouble (values[5]);
		this.coefficients.nL0 = Double.parseDouble (values[6]);
		this.coefficients.nL1 = Double.parseDouble (values[7]);
		this.coefficients.nL2 = Double.parseDouble (values[8]);
		this.coefficients.nL3 = Double.parseDouble (values[9]);
		this.coefficients.nL4 = Double.parseDouble (values[10]);
		this.coefficients.nL5 = Double.parseDouble (values[11]);
		this.coefficients.nL6 = Double.parseDouble (values[12]);
		this.coefficients.nL7 = Double.parseDouble (values[13]);
		this.coefficients.nLOrder = Integer.parseInt (values[14]);
		this.coefficients.config1 = values[15];
		this.coefficients.config2 = values[16];
		return this.coefficients;
	}

	/** Save the Coefficients */
	protected void saveCoefficients(Coefficients coef)
	{
		String values[] = new String [17];
		values[0] = coef.serialNumber;
		values[1] = String.valueOf (coef.wLIntercept);
		values[2] = String.valueOf (coef.wLFirst);
		values[3] = String.valueOf (coef.wLSecond);
		values[4] = String.valueOf (coef.wLThird);
		values[5] = String.valueOf (coef.strayLightCoef);
		values[6] = String.valueOf (coef.nL0);
		values[7] = String.valueOf (coef.nL1);
		values[8] = String.valueOf (coef.nL2);
		values[9] = String.valueOf (coef.nL3);
		values[10] = String.valueOf (coef.nL4);
		values[11] = String.valueOf (coef.nL5);
		values[12] = String.valueOf (coef.nL6);
		values[13] = String.valueOf (coef.nL7);
		values[14] = String.valueOf (coef.nLOrder);
		values[15] = coef.config1;
		values[16] = coef.config2;
		for (int i = 0; i < values.length; i++)
		{
			// Slots are written in order 0 to 16, each followed by its own pause.
			setInfo (i,values[i]);
		}
	}

	/** Closes the spectrometer. */
	public void closeSpectrometer()
	{
		closeSpectrometerDevice();
	}

	/** Closes the spectrometer device if one is open.*/
	protected void closeSpectrometerDevice()
	{
		// Closes only when a device is open. Resetting deviceIndex to -1 marks it closed.
		if(deviceIndex >= 0)
		{
			if(deviceID >= 0)
			{
				usb.closeDevice(deviceID);
				deviceIndex = -1;
			}
		}
	}

	/** Tries to open every device type in DEVICE_TYPES at the device
	 * indexes 0 to 63 and records each device that could be opened.
	 * @return
	 * The information of every device found.
	 */
	public USBSpectrometerInfo[] identifyAllOOIDevices()
	{
		// Holds at most 64 found devices across all types. Types not in DEVICE_TYPES, such as
		// DEV_USB2000PLUS and DEV_USB4000, are never probed.
		USBSpectrometerInfo[] usi = new USBSpectrometerInfo[64];
		int index = 0;
		for(int type = 0; type < DEVICE_TYPES.length; type++)
		{
			for(int i=0; i < 64; i++)
			{
				int dev;
				dev = usb.openDevice(0x2457,DEVICE_TYPES[type],i);
				// Only a positive handle counts as found. Each found device is closed again at
				// once, and each miss prints a message.
				if(dev > 0)
				{
					usi[index] = new USBSpectrometerInfo();
					usi[index].spectrometerType = DEVICE_TYPES[type];
					usi[index].deviceID = dev;
					usi[index++].deviceIndex = i;
					usb.closeDevice(dev);
				}
				else
				{
					System.out.println("Error communicating with spectrometer");
				}
			}
		}
		USBSpectrometerInfo[] retUSI = new USBSpectrometerInfo[index];
		for(int i = 0; i < index; i++)
		{
			retUSI[i] = usi[i];
		}
		return retUSI;
	}

	/**
	 * Get the firmware version of the firmware.
	 */
	protected String getFirmwareVersion()
	{
		firmwareVersion = usb.getUSBStringDescriptor(deviceID, 1);
		parseFirmwareVersion (firmwareVersion);
		return firmwareVersion;
	}

	protected void parseFirmwareVersion(String fw)
	{
		int v1 = 0, v2 = 0, v3 = 0;
		String v4 = "";
		// Uses the text after the first space of the firmwareVersion field, not of fw. It is split
		// into at most three parts on '.'.
		String temp = fw.substring(firmwareVersion.indexOf(" ")+1).trim();

		String[] parts = temp.split("[.]", 3);

		if(parts.length == 3)
		{
			v1 = Integer.parseInt(parts[0]);
			v2 = Integer.parseInt(parts[1]);
			for(int i = 0; i < parts[2].length(); i++)
			{
				try
				{
					v3 = v3 * 10 + Integer.parseInt(parts[2].substring(i,i+1));
				} catch(NumberFormatException ne)
				{
					v4 += parts[2].substring(i,i+1);
					stringFirmware = true;
				}
			}
		}
		// stringFirmware is never set back to false, so once a lettered version is seen,
		// firmwareVersionString keeps being rebuilt.
		if(!stringFirmware)
			firmwareVersionNumber = makeVersion(v1,v2,v3);
		else
		{
			firmwareVersionString = makeVersion(v1,v2,v3,v4);
			firmwareVersionNumber = makeVersion(v1,v2,v3);
		}

	}

	protected int makeVersion(int v1, int v2, int v3)
	{
		// For example, 1.2.3 gives 1002003. Ordering holds only while v2 and v3 stay below 1000.
		return v1*1000000 + v2*1000 + v3;
	}

	protected String makeVersion(int v1, int v2, int v3, String v4)
	{
		String version = String.valueOf(v1*1000000 + v2*1000 + v3) + v4;
		return version;
	}

	protected int getFirmwareVersionNumber()
	{
		return firmwareVersionNumber;
	}

	protected String getFirmwareVersionString()
	{
		return firmwareVersionString;
	}

	/**
	 * Returns the USB string descriptor with the given number.
	 */
	public String getStringDescriptor(int num)
	{
		return usb.getUSBStringDescriptor(deviceID, num);
	}

	/** Clears the accumulator to prepare to accumulation */
	protected void clearAccumulator(){

		for(int i = 0; i < numberOfPixels; i++)
			accumulator[i] = 0.0;
	}

	/** Accumulates the spectrum */
	protected void accumulateSpectrum(){
		for(int i = 0; i < numberOfPixels; i++){
			accumulator[i] = accumulator[i] + intData[i];
		}
	}

	/** Divides the accumulator by the number of scans to average
	@param numAverages - the number to divide by */
	protected void divideAccumulator(int numAverages){
		// Dividing by 1 is skipped. scanWithAverage raises values below 1 to 1, but other callers
		// passing 0 get Infinity or NaN.
		if(numAverages != 1)
			for(int i = 0; i < numberOfPixels; i++){
				accumulator[i] = accumulator[i] / numAverages;
			}
	}

	/** Scans the given number of spectra and averages them in the accumulator
		@param numAverages - the number of scans, at least 1 */
	protected void scanWithAverage(int numAverages){
		if(numAverages < 1)
			numAverages = 1;
		// Order per scan is request, read, format, then accumulate. formatData must fill intData
		// from rawData, and accumulator and intData need numberOfPixels entries each.
		clearAccumulator();
		int inSync = 0;
		for(int i = 0; i < numAverages; i++){
			requestSpectrum();
			readSpectrum(null);
			// An out-of-sync frame is left out of the average.
			if(formatData() == 1){
				accumulateSpectrum();
				inSync++;
			}
			// One event is raised after each scan and another after averaging finishes.
			doEvent(SCAN_ACQUIRED, USB_SPEC);
		}

		divideAccumulator(Math.max(inSync, 1));
		doEvent(ALL_SCANS_ACQUIRED, USB_SPEC);
	}

	/**
	 * Convert pixel to wavelength.<br>
	 * This method contains a pure calculation using the wavelength coefficients.
	 */
	protected double getWavelength(int idx)
	{
		double dp = idx;
		// A cubic in the pixel index. For example, with an intercept of 200, a first coefficient
		// of 0.5 and the others 0, pixel 100 maps to 250.
		return (wLIntercept + (dp * wLFirst) + (dp * dp * wLSecond) + (dp * dp * dp * wLThird));
	}

	/** Convert wavelength to pixel */
	protected int getPixel(double wl)
	{
		int i=0;
		// Linear search for the first pixel whose wavelength is at least wl. It assumes
		// wavelengths increase with pixel and returns numberOfPixels if none qualifies. With the
		// numbers above, 250 gives 100.
		while(getWavelength(i)<wl && i < numberOfPixels)
			i++;
		return i;
	}

	/** Sets the wavelength coefficients */
	protected void setWavelengthCoefficients(int type,double a0,double a1, double a2, double a3){

		try{
			wLIntercept = a0;
			wLFirst = a1;
			wLSecond = a2;
			wLThird = a3;
		}catch(Exception e){
			System.out.println("Error setting the wavelength coefficients");
			e.printStackTrace();
		}
	}

	protected void setWavelengthCoefficients(double a0,double a1, double a2, double a3){
			wLIntercept = a0;
			wLFirst = a1;
			wLSecond = a2;
			wLThird = a3;
	}

	/** Returns a string of the device's type */
	protected String getDeviceString(int device)
	{
		String str;
		// Types without a case here, such as DEV_QE65000 or DEV_USB4000, map to "Unknown".
		switch(device)
		{
			case DEV_ADC1000USB:
				str = "ADC1000-USB";
				break;
			case DEV_SAS:
				str = "SAS";
				break;
			case DEV_HR2000:
				str = "HR2000";
				break;
			case DEV_NIR512:
				str = "NIR512";
				break;
			case DEV_NIR256:
				str = "NIR256";
				break;
			case DEV_HR4000:
				str = "HR4000";
				break;
			case DEV_USB650:
				str = "USB650";
				break;
			case DEV_USB2000:
				str = "USB2000";
				break;
			case DEV_NOADC:
				str = "No ADC";
				break;
			default:
				str = "Unknown";
		}
		return str;
	}


	/* sends bulk data out */
	protected int setData (byte[] outBytes, int byteLength)
	{
		int outEndpoint = 0;
		int passed = usb.bulkOut(deviceID,outEndpoint,outBytes,byteLength);
		return passed;
	}

	/* sends bulk data out to the given endpoint */
	protected int setData (int outEndpoint, byte[] outBytes, int byteLength)
	{
		int passed = usb.bulkOut(deviceID,outEndpoint,outBytes,byteLength);
		return passed;
	}

	/* reads bulk data in */
	protected int getData (byte[] inbuffer, int byteLength)
	{
		// The default endpoints 0 and 3 match PIPE_OUT and PIPE_IN.
		int inEndpoint = 3;
		int passed = usb.bulkIn(deviceID,inEndpoint,inbuffer,byteLength);
		return passed;
	}

	/* reads bulk data in from the given endpoint */
	protected int getData (int inEndpoint, byte[] inbuffer, int byteLength)
	{
		int passed = usb.bulkIn(deviceID,inEndpoint,inbuffer,byteLength);
		return passed;
	}

	/* clears the in buffer */
	protected void clearInBuffer(){
		for(int i = 0; i < in.length;i++)
			in[i] = 0x00;
	}
	/* clears the out buffer*/
	protected void clearOutBuffer(){
		for(int i = 0; i < out.length;i++)
			out[i] = 0x00;
	}


	/**
	 * formats the data once the data has been successfully read
	 * */
	protected abstract int formatData();

	/**
	 * Get the number of pixels for the spectrometer
	 * */
	public abstract int getNumberOfPixels();

	/** sets fan */
	protected void setFanQE(boolean fan)
	{
		int on;
		on = (fan == false)?0:1;
		out[0] = OP_FANENABLE;
		out[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(on));
		out[2] = byteRoutines.HIBYTE(byteRoutines.LOWORD(on));
		usb.bulkOut(deviceID,PIPE_OUT,out,3);
	}

	/** sets tec state */
	protected void setTECQE(boolean tec)
	{
		int on;
		on = (tec == false)?0:1;
		out[0] = OP_TECENABLE;
		out[1] = byteRoutines.LOBYTE(byteRoutines.LOWORD(on));
		out[2] = byteRoutines.HIBYTE(byteRoutines.LOWORD(on));
		usb.bulkOut(deviceID,PIPE_OUT,out,3);
	}

	/** Reads the main board temperature */
	protected double readMainBoardTemp()
	{
		double value = -1;
		out[0]=OP_READTEMP;
		usb.bulkOut(deviceID,PIPE_OUT,out,1);
		usb.bulkIn(deviceID,PIPE_IN,in,6);

		// The same reply layout as readTemp, but 6 bytes are read so that the detector reading
		// also arrives.
		if(in[0] == 0x08)
		{
			value = byteRoutines.MAKEWORD(in[2],in[1]);
			value = (value * 0.003906);
		} else
		{
			System.out.println("Error communicating with spectrometer");
		}
		return value;
	}

	/** Reads the detector board temperature */
	protected double readDetectorBoardTemp()
	{
		double value = -1;
		out[0]=OP_READTEMP;
		usb.bulkOut(deviceID,PIPE_OUT,out,1);
		usb.bulkIn(deviceID,PIPE_IN,in,6);

		// The detector reading uses bytes 3 to 5, with its own 0x08 flag in in[3] and the word in
		// in[4] (low) and in[5] (high).
		if(in[3] == 0x08)
		{
			value = byteRoutines.MAKEWORD(in[5],in[4]);
			value = (value * 0.003906);
		} else
		{
			System.out.println("Error communicating with spectrometer - " + in[3]);
		}
		return value;
	}

	/** Writes the TEC set point, sent in tenths of a degree */
	protected void writeTECSetPoint(double temp)
	{
		// Sent in tenths of a degree, and the cast truncates toward zero. For example, 15.0 gives
		// 150 and -10.25 gives -102.
		short value = (short)(temp*10);
		out[0] = OP_TECSETTEMP;
		out[1] = byteRoutines.LOBYTE(value);
		out[2] = byteRoutines.HIBYTE(value);
		usb.bulkOut(deviceID,PIPE_OUT,out,3);
	}

	/** Reads the TEC temperature, received in tenths of a degree */
	protected double readTECTemperature()
	{
		double value = -1;
		out[0]=OP_TECREAD;
		usb.bulkOut(deviceID,PIPE_OUT,out,1);
		usb.bulkIn(deviceID,PIPE_IN,in,2);
		// in[0] is the low byte and in[1] the high byte. For example, 235 reads as 23.5.
		value = byteRoutines.MAKEWORD(in[1],in[0]);
		value = (value/10);
		return value;
	}

	/** Reads the autonulling status from information slot 17. */
	protected AutonullingStatus readAutonullingStatus()
	{
		AutonullingStatus stat = new AutonullingStatus();
		byte statusBytes[] = getInfoBytes(17);
		stat.setAutonullingEnabled(statusBytes[0]);
		stat.setTemperatureCompensationEnabled(statusBytes[1]);
		// Slot 17 bytes are: 0 autonulling, 1 temperature compensation, 2 and 3 the dark level, 4
		// and 5 the saturation level. Byte 2 and byte 4 are each the low byte of their value.
		stat.setDefaultDarkLevel(byteRoutines.MAKEWORD(statusBytes[3],statusBytes[2]));
		long temp = byteRoutines.MAKEDWORD((byte)0,(byte)0,statusBytes[5],statusBytes[4]);
		stat.setSaturationLevel(temp);
		return stat;
	}
}
