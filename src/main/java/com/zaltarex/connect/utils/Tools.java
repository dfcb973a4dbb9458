/*
 * Static, stateless byte helpers: hex text, unsigned little-endian integers, and conversions
 * between a byte and its bits as arrays or text.
 */
package com.zaltarex.connect.utils;

public class Tools {

	public static String byte2Hex(byte[] data){
		if(data!=null && data.length>0 ){
			StringBuilder sb =new StringBuilder(data.length);  

			for(byte tmp:data) {
				// Each byte becomes two uppercase hex digits plus a space, so {0x0A, 0xFF} gives
				// "0A FF " with a trailing space.
				sb.append(String.format("%02X ", tmp));
			}

			return sb.toString();
		}else{
			return "no data";
		}
		
	}
	
	public static String byte2Hex(byte data){
		return String.format("%02X ", data);
	}

	public static int bytesToInt(byte[] source) {
		int result = 0;
		for (int i = 0; i < source.length; i++) {
			// Adds 256 to negative bytes to read them as unsigned and shifts byte i left by 8*i,
			// so {0x34, 0x12} gives 0x1234 = 4660.
			int tmpInt = source[i]<0 ? source[i]+256 : source[i];
			int tmpInt2 = tmpInt<<(i*8);
			result += tmpInt2;
		}
		return result;
	}
	
	public static int bytesToInt(byte source) {
		
		int tmpInt = source<0 ? source+256 : source;
		
		return tmpInt;
	
	}
	
	/**
	 * 将一个byte转为长度为8的位数组（高位在前，每个元素为0或1）
	 * @param b
	 * @return
	 */
	public static byte[] getBooleanArray(byte b) {
		byte[] array = new byte[8];
		// Fills from the last index down with the low bit, so 0x05 ends as 0,0,0,0,0,1,0,1.
		for (int i = 7; i >= 0; i--) {
			array[i] = (byte) (b & 1);
			b = (byte) (b >> 1);
		}
		return array;
	}
	
	/**将一个位数组（高位在前）转为一个byte
	 * @param array <br>
	 * 例如：{1, 1, 0, 0, 0, 0, 1, 1} ----&gt; 0xC3
	 * @return byte
	 */
	public static byte getByteFromBooleanArray(byte[] array) {
		byte b = 0;
		for (int i = 0; i < array.length; i++) {
			// Masks the caller's array in place.
			array[i] &= 1;
			b += array[i] << (array.length - i - 1);
		}
		return b;
	}
	
	
	public static String byteToBit(byte b) {
		return "" +(byte)((b >> 7) & 0x1) +  
				(byte)((b >> 6) & 0x1) +  
				" " +  
				(byte)((b >> 5) & 0x1) +  
				(byte)((b >> 4) & 0x1) +  
				" " +  
				(byte)((b >> 3) & 0x1) +  
				(byte)((b >> 2) & 0x1) +  
				" " +  
				(byte)((b >> 1) & 0x1) +  
				(byte)((b >> 0) & 0x1);  
	}
	
	public static String byteToBit(byte b,int len) {
		String result = "";
		// Prints only the low len bits, highest first: b = 5 with len 4 gives "0101".
		for (int i = len-1; i >=0; i--) {
			
			result += (byte)((b >> i) & 0x1);
		}
		return result;
	}
}
