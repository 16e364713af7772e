/*
 * JSON-mapped record of the signed-in user: identity, contact fields, points, role ids and
 * work-center links, plus the session token with its validity bounds. MyAccountFragment changes
 * photo, thumb_photo, email and watchword on it and hands it back to AccountController to keep and
 * save.
 */
package com.evdevex.easyimproveclient.usercenter.entity;

import java.util.List;

import org.quatetix.library.json.JsonColunm;

public class UserInfo {
	@JsonColunm(name = "photo")
	public String photo;
	@JsonColunm(name = "thumb_photo")
	public String thumb_photo;

	@JsonColunm(name = "id")
	public Long id;
	@JsonColunm(name = "employeeId")
	public String employeeId;
	@JsonColunm(name = "employeeName")
	public String employeeName;
	@JsonColunm(name = "gender")
	public String gender;
	@JsonColunm(name = "jobTitle")
	public String jobTitle;
	@JsonColunm(name = "email")
	public String email;
	@JsonColunm(name = "phone1")
	public String phone1;
	@JsonColunm(name = "phone2")
	public String phone2;
	@JsonColunm(name = "watchword")
	public String watchword;

	@JsonColunm(name = "point")
	public Long point;
	
	@JsonColunm(name="roleList")
	public List<Integer> roleList;
	
	/**
	 * Filled from the JSON key userWorkCenterList, not from a key matching the field name.
	 */
	@JsonColunm(name = "userWorkCenterList")
	public List<UserDepartmentBean> userDepartmentList;

	/**
	 * 当前用户token值
	 */
	@JsonColunm(name = "token")
	public String token;

	/**
	 * token生效时间
	 */
	@JsonColunm(name = "tokenValidFrom")
	public Long tokenValidFrom;

	/**
	 * token过期时间
	 */
	@JsonColunm(name = "tokenValidTo")
	public Long tokenValidTo;

}
