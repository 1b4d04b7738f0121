/*
 * Holds the logged-in user's account, identity, messaging, lawyer and company details as strings,
 * all defaulting to "". Being Serializable, it can be stored or passed between screens whole.
 * BaseActivity.postJson reads id and token from UserManager.getUser() on every request, so those
 * two must be filled before any call.
 */
package com.app.rrzclient.bean;

import java.io.Serializable;

/**
 * The logged-in user as the server sends it; fields the server leaves out stay "".
 */
public class UserBean implements Serializable {
	/**
	 * Sent as user_id in every postJson body. Left at "", requests go out with an empty id.
	 */
	private String id = "";
	/**
	 * Sent as token beside user_id on every request, so replacing it affects all later calls at
	 * once.
	 */
	private String token = "";
	/**
	 * type, gender and auth are kept as the server's text, so checks must compare strings.
	 */
	private String type = "";
	private String phone = "";
	private String email = "";
	private String nick = "";
	private String name = "";
	private String gender = "";
	private String nation = "";
	private String id_number = "";
	private String face_uri = "";
	private String auth = "";
	/**
	 * im_usr and im_pwd form their own credential pair, apart from the app login's token.
	 */
	private String im_usr = "";
	private String im_pwd = "";
	/**
	 * The lawyer firm's address is split into firm, province, city, district and detail strings,
	 * and nothing here joins them.
	 */
	private String lawyer_firm = "";
	private String lawyer_firm_province = "";
	private String lawyer_firm_city = "";
	private String lawyer_firm_district = "";
	private String lawyer_detail_address = "";
	/**
	 * The company fields are three independent strings with no link kept between them.
	 */
	private String corporation_real_name = "";
	private String corporation_identify_num = "";
	private String corporation_organization_num = "";

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getNick() { return nick; }
	public void setNick(String nick) { this.nick = nick; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getGender() { return gender; }
	public void setGender(String gender) { this.gender = gender; }
	public String getNation() { return nation; }
	public void setNation(String nation) { this.nation = nation; }
	public String getId_number() { return id_number; }
	public void setId_number(String id_number) { this.id_number = id_number; }
	public String getFace_uri() { return face_uri; }
	public void setFace_uri(String face_uri) { this.face_uri = face_uri; }
	public String getAuth() { return auth; }
	public void setAuth(String auth) { this.auth = auth; }
	public String getIm_usr() { return im_usr; }
	public void setIm_usr(String im_usr) { this.im_usr = im_usr; }
	public String getIm_pwd() { return im_pwd; }
	public void setIm_pwd(String im_pwd) { this.im_pwd = im_pwd; }
	public String getLawyer_firm() { return lawyer_firm; }
	public void setLawyer_firm(String lawyer_firm) { this.lawyer_firm = lawyer_firm; }
	public String getLawyer_firm_province() { return lawyer_firm_province; }
	public void setLawyer_firm_province(String lawyer_firm_province) { this.lawyer_firm_province = lawyer_firm_province; }
	public String getLawyer_firm_city() { return lawyer_firm_city; }
	public void setLawyer_firm_city(String lawyer_firm_city) { this.lawyer_firm_city = lawyer_firm_city; }
	public String getLawyer_firm_district() { return lawyer_firm_district; }
	public void setLawyer_firm_district(String lawyer_firm_district) { this.lawyer_firm_district = lawyer_firm_district; }
	public String getLawyer_detail_address() { return lawyer_detail_address; }
	public void setLawyer_detail_address(String lawyer_detail_address) { this.lawyer_detail_address = lawyer_detail_address; }
	public String getCorporation_real_name() { return corporation_real_name; }
	public void setCorporation_real_name(String corporation_real_name) { this.corporation_real_name = corporation_real_name; }
	public String getCorporation_identify_num() { return corporation_identify_num; }
	public void setCorporation_identify_num(String corporation_identify_num) { this.corporation_identify_num = corporation_identify_num; }
	public String getCorporation_organization_num() { return corporation_organization_num; }
}
