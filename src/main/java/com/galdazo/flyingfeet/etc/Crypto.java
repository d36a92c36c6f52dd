/*
 * Scrambles a string by XOR-ing each byte of its platform-default encoding with one key byte, so
 * calling either method twice with the same password returns the starting bytes.
 */
package com.galdazo.flyingfeet.etc;

public class Crypto
{
	public String encrypt(String password, String cleartext) throws Exception {
	    return new String(xor(password, cleartext.getBytes()));
	}
	
	public String decrypt(String password, String encrypted) throws Exception {
		return new String(xor(password, encrypted.getBytes()));
	}
	
	/* Simple symetric XOR encrypt/decrypt */
	private synchronized byte[] xor(String key, byte[] input){
		// The key byte is the XOR of all password bytes with the sign bit cleared: bytes 0x41 and
		// 0x03 give 0x42.
		byte c = 0;
		for (byte b: key.getBytes()) c ^= b;
		/*
		 * Remove sign bit from the key byte
		 */
		c &= 0x7F;
		byte[] output = new byte[input.length];
		for (int pos = 0; pos<input.length ; ++pos )
			output[pos] = (byte) (input[pos] ^ c);
		return output;
	}
}
