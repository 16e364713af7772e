/*
 * Carries the global data requested after login: the company, lists of users, sites, departments,
 * work centers, roles, permissions, task priorities, kaizen types and finish opinions, plus a
 * default 5S point and department and workcenter names. Relations between these are held as
 * separate lists of id pairs, not as nested objects.
 */
package com.evdevex.easyimproveclient.common.enyity;

import java.util.List;

import org.quatetix.derive.entity.BaseEntity;
import org.quatetix.library.json.JsonColunm;

/**
 * Every field is a nullable reference, so callers must null-check each. Joining a link list needs
 * an id conversion: RelUserDepartmentBean.userId is Integer while UserBean.id is Long, and
 * Integer.equals on a Long is always false.
 */
public class MeteDataBean extends BaseEntity{

    //公司对象
    @JsonColunm(name = "company")
    public CompanyBean company;

    //用户对象集合
    @JsonColunm(name = "userList")
    public List<UserBean> userList;

    //站点对象集合
    @JsonColunm(name = "siteList")
    public List<SiteBean> siteList;

    //部门对象集合
    @JsonColunm(name = "departmentList")
    public List<DepartmentBean> departmentList;

    //小组对象集合
    @JsonColunm(name = "workCenterList")
    public List<WorkCenterBean> workCenterList;

    //关联用户和部门对象集合
    @JsonColunm(name = "relUserDepartmentList")
    public List<RelUserDepartmentBean> relUserDepartmentList;

    //关联用户和站点对象集合
    @JsonColunm(name = "relUserSiteList")
    public List<RelUserSiteBean> relUserSiteList;

    //关联用户和小组对象集合
    @JsonColunm(name = "relUserWorkCenterList")
    public List<RelUserWorkCenterBean> relUserWorkCenterList;

    //接入定义的角色对象集合
    @JsonColunm(name = "roleList")
    public List<RoleBean> roleList;

    //接入的权限对象集合
    @JsonColunm(name = "permissionList")
    public List<PermissionBean> permissionList;

    //接入定义的角色控制的权限对象集合
    @JsonColunm(name = "relRolePermissionList")
    public List<RelRolePermissionBean> relRolePermissionList;

    //五整改优先级对象集合
    @JsonColunm(name = "priorityList")
    public List<TaskPriorityBean> priorityList;

    //默认5S评分
    @JsonColunm(name = "defaultFiveSPoint")
    public Integer defaultFiveSPoint;

    //改善类型集合
    @JsonColunm(name = "kaizenTypeList")
    public List<KaizenTypeBean>kaizenTypeList;

    //五整改状态的审批意见
    @JsonColunm(name = "taskFinishedOpinionList")
    public List<TaskFinishedOpinionBean> taskFinishedOpinionList;

    //部门名称
    @JsonColunm(name = "departmentName")
    public String departmentName;

    //小组名称
    @JsonColunm(name = "workcenterName")
    public String workcenterName;




}
