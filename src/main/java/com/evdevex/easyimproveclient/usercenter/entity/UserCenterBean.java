/*
 * Reply of the photo upload and info update, mapped from JSON: new photo and thumbnail, object id
 * and modify time.
 */
package com.evdevex.easyimproveclient.usercenter.entity;

import org.quatetix.library.json.JsonColunm;

public class UserCenterBean {
	@JsonColunm(name = "photo")
	public String photo;
	@JsonColunm(name = "thumb_photo")
	public String thumb_photo;
	@JsonColunm(name = "id")
	public Long id;
	@JsonColunm(name = "modifyTime")
	public Long modifyTime;
}
