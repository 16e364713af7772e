/*
 * JSON-mapped link of a user to a work center, department and site, each by integer id.
 */
package com.evdevex.easyimproveclient.usercenter.entity;

import org.quatetix.library.json.JsonColunm;

public class UserDepartmentBean {
	@JsonColunm(name = "workCenterId")
	public Integer workCenterId;
	
	@JsonColunm(name = "departmentId")
	public Integer departmentId;
	
	@JsonColunm(name = "siteId")
	public Integer siteId;
}
