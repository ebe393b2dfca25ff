package com.ralvadex.miscroutines;

/**
 * Class used to manipulate various data types.  This class generally handles data types
 * less than 64 bits in length.
 */

public class ByteRoutines {

	/**
	 * Returns a Byte containing the low-order byte of the input word.
	 *
	 * @param   word short value to be converted to Byte
	 * @return    low-order byte of word.
	 */
	
	public byte LOBYTE( short word ) {
		// Example: 0x12AB gives (byte)0xAB, which is -85 as a Java byte.
		return ( (byte) (word & 0XFF) );
	}
	
	/**
	 * Returns a Byte containing the high-order byte of the input word.
	 *
	 * @param  word   short value to be converted to Byte
	 * @return    high-order byte of word.
	 */	
	public byte HIBYTE( short word ) {
		// The mask drops the sign-extended bits after promotion to int; (short)0xABCD gives
		// (byte)0xAB.
		return ( (byte) ((word & 0xff00) >> 8) );
	}

	/**
	 * Returns a short from the input bytes.
	 *
	 * @param  hi   		high byte of the desired short
	 * @param  lo			low byte of the desired short
	 * @return    short with hi as the high-order byte.
	 */	
	public short MAKEWORD( byte hi, byte lo ){
		
		// Converting to 0..255 first keeps a negative byte from setting high bits; hi 0x12 and lo
		// 0xF0 give 0x12F0.
		int hiInt = signedByteToUnsignedByte(hi);
		hiInt = (hiInt << 8) & 0xFF00;
		int loInt = signedByteToUnsignedByte(lo);
		loInt = loInt & 0x00FF;
		int newint = hiInt|loInt;
		short newshort = (short) newint;
		return newshort;
	}

	
	/**
	 * Returns an int from the input shorts.
	 *
	 * @param  hi   		high word of the desired int
	 * @param  lo			low word of the desired int
	 * @return    int with hi		as the most significant word
	 */	
	public int MAKEDWORD( short hi, short lo ){
		
		int hiInt = hi;
		hiInt = (hiInt << 16) & 0xFFFF0000;
		// A negative lo sign-extends into the upper 16 bits, which the mask removes; hi 1 and lo
		// (short)0x8000 give 0x00018000.
		int loInt = lo;
		loInt = (loInt & 0x0000FFFF);
		int newint = (hiInt|loInt);
		return newint;
	}

	
	/**
	 * Returns an int from the bytes.
	 *
	 * @param  b1   		high byte of the MSW
	 * @param  b2			low byte of the MSW
	 * @param  b3			high byte of the LSW
	 * @param  b4			low byte of the LSW
	 * @return    int with b1		as the most significant byte
	 */	
	public int MAKEDWORD( byte b1, byte b2, byte b3, byte b4){
		
		// Example: bytes 0, 0, 0x01, 0xFF give 511; with b1 and b2 zero the result always lies in
		// 0..65535.
		int b1Int = signedByteToUnsignedByte(b1);
		b1Int = (b1Int << 24) & 0xFF000000;
		int b2Int = signedByteToUnsignedByte(b2);
		b2Int = (b2Int << 16) & 0x00FF0000;
		int b3Int = signedByteToUnsignedByte(b3);
		b3Int = (b3Int << 8) & 0x0000FF00;
		int b4Int = signedByteToUnsignedByte(b4);
		b4Int = b4Int & 0x000000FF;
		int newint = b1Int|b2Int|b3Int|b4Int;
		return newint;
	}
	
	/**
	 * Returns a short containing the low-order word of the input int.
	 *
	 * @param  lng   int value to be converted to short
	 * @return    low-order word of lng.
	 */
	
	public short LOWORD( int lng) {
		return ( (short) (lng & 0XFFFF) );
	}
	
	/**
	 * Returns a short containing the high-order word of the input int.
	 *
	 * @param  lng   int value to be converted to short
	 * @return    high-order word of lng.
	 */	
	public short HIWORD( int lng) {
		// The cast to short keeps only the shifted high word, so the sign fill from >> has no
		// effect.
		return ( (short) ((lng & 0XFFFF0000) >> 16));
	}

	/**
	 * Converts the signed byte b to a short. Bytes
	 * greater than 127 must be treated properly to allow
	 * conversion to a short. 
	 * <br>
	 * @param b byte to be converted
	 * @return contents of the byte as a short
	 */
	public short byteToShort( byte b) {
		short result;
		if (b < (byte) 0) {
		    // Negative bytes get 256 added, so -16 becomes 240.
		    result = (short) (256 + b);
		} else {
		    result = (short) b;
		}
		return ( result );
	}
	
	/**
	 * Converts the signed byte b to an unsigned byte. 
	 * <br>
	 * @param b byte to be converted
	 * @return contents of the byte as an int
	 */
	public static int signedByteToUnsignedByte(byte b){
		return ( b & 0xFF);
	};
	
	/**
	 * Converts the unsigned byte to a signed byte. 
	 * <br>
	 * @param i byte to be converted
	 * @return contents of the byte as a signed byte
	 */
	public static byte unsignedByteToSignedByte(int i){
		// Keeps only the low 8 bits: 200 gives -56 and 256 gives 0.
		return (byte) i;
	};
	
	/**
	 * Converts a signed byte to a hexadecimal string. 
	 * <br>
	 * @param b byte to be converted
	 * @return byte as a hex String
	 */
	public static String byteToHex(byte b){
		
		int j = b & 0xFF;
		
		// No leading zero is added: 0x0A gives "a" and 0xFF gives "ff".
		return Integer.toHexString(j);
	}
	
}
