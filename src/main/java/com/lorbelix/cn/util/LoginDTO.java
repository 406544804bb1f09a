/*
 * Carries the signed-in member's profile and session details as strings. parseJson builds a new
 * instance from the login JSON text, reading thirteen keys by name. The session id is not among
 * them and is set only through its setter.
 */
package com.lorbelix.cn.util;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDTO {

	/**
	 * Profile fields, dates included, stay as the raw strings from the JSON; nothing here parses
	 * or checks their format.
	 */
	private String userId;
	private String userName;
	private String englishFirstName;
	private String englishLastName;
	private String nationalityCode;
	private String passportNumber;
	private String membershipCardNumber;
	private String membershipCardType;
	private String membershipCardExpireDate;
	private String memberTypeCode;

	/**
	 * Login bookkeeping values; like the profile fields, they are null until set.
	 */
	private String autoLoginCheck;
	private String generateDate;
	private String modifyDate;
	/**
	 * parseJson never fills this; callers must set it after building the object.
	 */
	private String jsessionID;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEnglishFirstName() {
		return englishFirstName;
	}

	public void setEnglishFirstName(String englishFirstName) {
		this.englishFirstName = englishFirstName;
	}

	public String getEnglishLastName() {
		return englishLastName;
	}

	public void setEnglishLastName(String englishLastName) {
		this.englishLastName = englishLastName;
	}

	public String getNationalityCode() {
		return nationalityCode;
	}

	public void setNationalityCode(String nationalityCode) {
		this.nationalityCode = nationalityCode;
	}

	public String getPassportNumber() {
		return passportNumber;
	}

	public void setPassportNumber(String passportNumber) {
		this.passportNumber = passportNumber;
	}

	public String getMembershipCardNumber() {
		return membershipCardNumber;
	}

	public void setMembershipCardNumber(String membershipCardNumber) {
		this.membershipCardNumber = membershipCardNumber;
	}

	public String getMembershipCardType() {
		return membershipCardType;
	}

	public void setMembershipCardType(String membershipCardType) {
		this.membershipCardType = membershipCardType;
	}

	public String getMembershipCardExpireDate() {
		return membershipCardExpireDate;
	}

	public void setMembershipCardExpireDate(String membershipCardExpireDate) {
		this.membershipCardExpireDate = membershipCardExpireDate;
	}

	public String getMemberTypeCode() {
		return memberTypeCode;
	}

	public void setMemberTypeCode(String memberTypeCode) {
		this.memberTypeCode = memberTypeCode;
	}

	public String getAutoLoginCheck() {
		return autoLoginCheck;
	}

	public void setAutoLoginCheck(String autoLoginCheck) {
		this.autoLoginCheck = autoLoginCheck;
	}

	public String getGenerateDate() {
		return generateDate;
	}

	public void setGenerateDate(String generateDate) {
		this.generateDate = generateDate;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getJsessionID() {
		return jsessionID;
	}

	public void setJsessionID(String jsessionID) {
		this.jsessionID = jsessionID;
	}

	/**
	 * Works as a factory: it ignores the receiver's own fields and returns a new object. The
	 * result must be kept, since the call does not change the instance it is called on.
	 */
	public LoginDTO parseJson(String json) {
		
		LoginDTO loginDTO = new LoginDTO();
		
		try {
			// Text that is not a JSON object throws here, and the object is returned with every
			// field null.
			JSONObject jsonObject = new JSONObject(json);
			
			// getString requires each key, and the first missing key throws. Fields set before it
			// keep their values, and the rest stay null.
			loginDTO.setUserId(jsonObject.getString("userId"));
			loginDTO.setUserName(jsonObject.getString("userName"));
			loginDTO.setEnglishFirstName(jsonObject.getString("englishFirstName"));
			loginDTO.setEnglishLastName(jsonObject.getString("englishLastName"));
			loginDTO.setNationalityCode(jsonObject.getString("nationalityCode"));
			loginDTO.setPassportNumber(jsonObject.getString("passportNumber"));
			loginDTO.setMembershipCardNumber(jsonObject.getString("membershipCardNumber"));
			loginDTO.setMembershipCardType(jsonObject.getString("membershipCardType"));
			loginDTO.setMembershipCardExpireDate(jsonObject.getString("membershipCardExpireDate"));
			loginDTO.setMemberTypeCode(jsonObject.getString("memberTypeCode"));
			loginDTO.setAutoLoginCheck(jsonObject.getString("autoLoginCheck"));
			loginDTO.setGenerateDate(jsonObject.getString("generateDate"));
			loginDTO.setModifyDate(jsonObject.getString("modifyDate"));
		} catch (JSONException e) {
			// The failure is only printed, so callers cannot tell a partial object from a full
			// one.
			e.printStackTrace();
		}

		// The returned object is a new one even when parsing failed.
		return loginDTO;
	}
 	
}
