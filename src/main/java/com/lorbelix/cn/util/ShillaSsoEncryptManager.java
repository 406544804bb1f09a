/*
 * Produces and checks salted one-way hashes: input is wrapped as salt + '::' + data + '::' and
 * hashed with SHA-256 and then SHA-1, giving 40 lowercase hex characters. The singleton, system
 * code and salt are all static. Calling setSystem, or the two-argument encode or isEqual,
 * therefore changes the salt for every later call made through any reference. Only system 0
 * assigns a salt ('EC').
 */
package com.lorbelix.cn.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SSO암호화 매니저
 */
public class ShillaSsoEncryptManager {
	private static final String DELIMITER = "::";
	private static String SHA1 = "SHA-1";
	private static String SHA256 = "SHA-256";
	private static ShillaSsoEncryptManager instance;
	private static final String EC_SYSTEM = "EC";
	private static String salt;
	/**
	 * -1 until setSystem runs.
	 */
	private static int system = -1;
	
	public static ShillaSsoEncryptManager getInstance(){
		if(instance == null){
			instance = new ShillaSsoEncryptManager();
		}
		return instance;
	}
	
	/**
	 * 전달받은 데이터를 암호화 
	 * 
	 */
	public String encode(String data){
		return doEncode(data);
	}
	
	/**
	 * 전달받은 데이터를 암호화 
	 * 
	 */
	public String encode(int system, String data){
		setSystem(system);
		return doEncode(data);
	}
	
	/**
	 * Data that already starts with the current salt and '::' is hashed as is, so it is not
	 * wrapped again. Otherwise, with system 0 and data 'abc', the hashed text is 'EC::abc::', and
	 * null counts as empty.
	 */
	private String doEncode(String data){
		String encodeData = "";
		if(!isSaltedAlready(data)){
			String saltedData = getSystemSpecificSalt();
			saltedData += DELIMITER;
			saltedData += data == null ? "" : data;
			saltedData += DELIMITER;
			encodeData = calculateHash(saltedData);
		}else{
			encodeData = calculateHash(data);
		}
		return encodeData;		
	}
	
	/**
	 * 전달된 데이터 값들이 같은지 비교
	 * @param data1
	 * @param data2
	 * @return
	 */
	public boolean isEqual(String data1, String data2){
		return doCompare(data1,data2);
	}
	/**
	 * 전달된 데이터 값들이 같은지 비교
	 * @param data1
	 * @param data2
	 * @return
	 */
	public boolean isEqual(int system, String data1, String data2){
		setSystem(system);
		return doCompare(data1,data2);
	}
	
	private boolean doCompare(String data1, String data2){ 
		boolean isEqual = false;
		data1 = data1 == null ? "" : data1;
		data2 = data2 == null ? "" : data2;
		
		// data1 is the expected hash and data2 the plain value, encoded with the current static
		// system; ignoring case also accepts upper-case hex.
		if(data1.equalsIgnoreCase( encode(data2) ) ){ //대소문자를 구분하지 않고 비교한다.
			isEqual = true; 
		}
		return isEqual;
	}
	
    private String calculateHash(String message) {

        StringBuilder sb = new StringBuilder(32);

        try {
            MessageDigest messageDigest = MessageDigest.getInstance(SHA256);
            messageDigest.update(message.getBytes());
            MessageDigest sha = MessageDigest.getInstance(SHA1);
            sha.update(messageDigest.digest());
            StringBuffer hexString = new StringBuffer();
            byte[] byteData = sha.digest();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two,
                // preserving a leading zero: byte 0x0a gives 266, then '10a', then '0a'.
                String hex = Integer.toString((0xff & byteData[i]) + 0x100, 16).substring(1);
                hexString.append(hex);
            }
            sb.append(hexString.toString());
        } catch (NoSuchAlgorithmException e) {

        }

        // The result is empty if MessageDigest lacks either algorithm.
        return sb.toString();
    }
    
	private String getSystemSpecificSalt(){		
		// For any other system the salt stays whatever an earlier call left ('EC' after a system-0
		// call), or the fixed error text if none was ever set.
		if(getSystem() == 0){ //EC
			setSalt(EC_SYSTEM);
		}
		return getSalt() != null ? getSalt() : "SYSTEM CODE ERROR"; 
	}
	
	private boolean isSaltedAlready(String encodedData){
		// With a negative system, including the initial -1, data is never treated as already
		// salted.
		if(getSystem() < 0) return false;		
		boolean itPreviouslySalted = false;
		if(encodedData != null && !"".equals(encodedData)){
			itPreviouslySalted = encodedData.startsWith(getSystemSpecificSalt() + DELIMITER);
		}
		return itPreviouslySalted;
	}
	
	public int getSystem() {
		return system;
	}


	public void setSystem(int system) {
		ShillaSsoEncryptManager.system = system;
	}


	private String getSalt() {
		return salt;
	}


	private void setSalt(String salt) {
		ShillaSsoEncryptManager.salt = salt;
	}
}
