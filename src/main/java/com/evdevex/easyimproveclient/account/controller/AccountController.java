/*
 * Holds the app's account state in one process-wide instance: the logged-in user, the cached
 * server metadata and a modify time, with copies of the user and metadata persisted through
 * SharePreferencePersistance. register, checkAuth, login and getMetaData each attach a
 * ServerCallback to the caller's listener and then start the matching AccountServerAPI request, so
 * the controller's caching runs when the response arrives. Listeners learn of LOGINED only after
 * getMetaData succeeds, not right after login, and of LOGOUTED from userExit. userExit wipes both
 * memory and the persisted account entries, while clear wipes memory and listeners only.
 */
package com.evdevex.easyimproveclient.account.controller;

import android.content.Context;
import android.util.Log;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.entity.AccountBean;
import com.evdevex.easyimproveclient.account.entity.AccountInfoBean;
import com.evdevex.easyimproveclient.account.serverapi.AccountServerAPI;
import com.evdevex.easyimproveclient.common.enyity.MeteDataBean;
import com.evdevex.easyimproveclient.constants.Constants;
import com.evdevex.easyimproveclient.usercenter.entity.UserDepartmentBean;
import com.evdevex.easyimproveclient.usercenter.entity.UserInfo;
import com.evdevex.easyimproveclient.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.derive.controller.BaseController;
import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.derive.web.ServerAPI;
import org.quatetix.derive.web.ServerCallback;
import org.quatetix.library.json.JsonUtil;
import org.quatetix.library.persistance.SharePreferencePersistance;
import org.quatetix.library.web.HttpResponse;

public class AccountController extends BaseController {

    private static AccountController sInstance = new AccountController();
    /**
     * Changed only by notifyAccountStatusChanged and clear; no getter is shown.
     */
    private AccountStatus mAccountStatus = AccountStatus.NOT_LOGIN;
    private List<AccountStatusChangedListener> mAccountStatusChangeListeners = new ArrayList<AccountStatusChangedListener>();
    /**
     * Lazily reloaded from preferences by getCurrentMeteDataBean when null.
     */
    private MeteDataBean mCurrentMeteDataBean;
    /**
     * Only set and read through its accessors here; userExit and clear reset it to null.
     */
    private Long mCurrentModifyTime;
    /**
     * Null means nothing loaded yet, so getCurrentUser rebuilds it from preferences.
     */
    private UserInfo mCurrentUser;

    public static AccountController getInstance() {
        if (sInstance == null) {
            sInstance = new AccountController();
        }
        return sInstance;
    }

    /**
     * Returns the cached user, otherwise rebuilds it from three preference entries: the user bean,
     * the role list stored as strings and the department list. If the bean restore gives null,
     * this returns null and the cache stays empty, so the next call tries again.
     */
    public UserInfo getCurrentUser(Context context) {
        if (mCurrentUser == null) {
            // 从本地化中获取用户
            UserInfo user = new SharePreferencePersistance().restoreBean(context, Constants.ACCOUNT_FILE_PATH, UserInfo.class);
            List<String> roles = new SharePreferencePersistance().restoreStringArray(context, Constants.ACCOUNT_FILE_PATH_ROLELIST);
            List<UserDepartmentBean> workCenters = new SharePreferencePersistance().restoreList(context, Constants.ACCOUNT_FILE_PATH_USERWORKCENTERLIST, UserDepartmentBean.class);
            List<Integer> rolesInt = new ArrayList<Integer>();


            // Roles are persisted as strings and converted back here, e.g. ["1","3"] becomes
            // [1,3]; a non-numeric entry makes Integer.parseInt throw.
            if (roles != null) {
                for (int index = 0; index < roles.size(); index++) {
                    rolesInt.add(Integer.parseInt(roles.get(index)));
                }
            }

            if (user != null) {
                user.roleList = rolesInt;
                user.userDepartmentList = workCenters;
                setUserInfo(context, user);
            }
        }
        return mCurrentUser;
    }

    public void setUserInfo(Context context, UserInfo user) {
        mCurrentUser = user;
    }

    /**
     * Writes empty values to all three account entries first, then writes the real user, roles and
     * departments. The user must not be null, because its fields are read below.
     */
    public void saveUserInfo(Context context, UserInfo user) {
        new SharePreferencePersistance().saveBean(context, Constants.ACCOUNT_FILE_PATH, new UserInfo());
        new SharePreferencePersistance().saveStringArray(context, Constants.ACCOUNT_FILE_PATH_ROLELIST,new ArrayList<String>());
        new SharePreferencePersistance().saveList(context, Constants.ACCOUNT_FILE_PATH_USERWORKCENTERLIST,new ArrayList<UserDepartmentBean>());
        new SharePreferencePersistance().saveBean(context, Constants.ACCOUNT_FILE_PATH, user);

        List<String> roles = new ArrayList<String>();
        // Mirror of the parse in getCurrentUser: roleList [1,3] is stored as ["1","3"]; a null
        // roleList stores an empty list.
        if (user.roleList != null) {
            for (int index = 0; index < user.roleList.size(); index++) {
                roles.add("" + String.valueOf(user.roleList.get(index)));
            }

        }
        new SharePreferencePersistance().saveStringArray(context, Constants.ACCOUNT_FILE_PATH_ROLELIST, roles);
        new SharePreferencePersistance().saveList(context, Constants.ACCOUNT_FILE_PATH_USERWORKCENTERLIST, user.userDepartmentList);
    }

    /**
     * Persists the login credentials as one AccountInfoBean under ACCOUNTINFO_FILE_PATH; login
     * calls this after a successful response.
     */
    public void saveAccountInfo(Context context, String name, String pwd, String authCode) {
        AccountInfoBean acountInfo = new AccountInfoBean();
        acountInfo.name = name;
        acountInfo.pwd = pwd;
        acountInfo.authCode = authCode;
        new SharePreferencePersistance().saveBean(context, Constants.ACCOUNTINFO_FILE_PATH, acountInfo);
    }

    //退出登录
    public synchronized void userExit(Context context) {
        // Clears the cached user, metadata and modify time, then overwrites the persisted user,
        // roles, departments and registration bean with empty values. The metadata under
        // ACCOUNT_METEDATABEAN_PATH is not overwritten here.
        if (mCurrentUser != null) {
            mCurrentUser = null;
        }
        if (mCurrentMeteDataBean != null) {
            mCurrentMeteDataBean = null;
        }
        if (mCurrentModifyTime != null) {
            mCurrentModifyTime = null;
        }
        new SharePreferencePersistance().saveBean(context, Constants.ACCOUNT_FILE_PATH, new UserInfo());
        new SharePreferencePersistance().saveStringArray(context, Constants.ACCOUNT_FILE_PATH_ROLELIST, new ArrayList<String>());
        new SharePreferencePersistance().saveList(context, Constants.ACCOUNT_FILE_PATH_USERWORKCENTERLIST, new ArrayList<UserDepartmentBean>());
        new SharePreferencePersistance().saveBean(context, Constants.REGISTER_FILE_PATH, new AccountBean());

        // Sent last, so listeners see memory and preferences already emptied; the user id is null.
        notifyAccountStatusChanged(AccountStatus.LOGOUTED, null);
    }

    /**
     * Metadata is persisted as a one-element string array holding its JSON, written by
     * setCurrentMeteDataBean. A parse failure is printed and leaves the result null, so a later
     * call retries.
     */
    public MeteDataBean getCurrentMeteDataBean(Context context) {
        if (mCurrentMeteDataBean == null) {
            List<String> mstrBean = new SharePreferencePersistance().restoreStringArray(context, Constants.ACCOUNT_METEDATABEAN_PATH);
            if (mstrBean.size() > 0) {
                String meteDataBeanJson = mstrBean.get(0);
                try {
                    mCurrentMeteDataBean = JsonUtil.fromJson(meteDataBeanJson, MeteDataBean.class);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }

        }
        return mCurrentMeteDataBean;
    }

    /**
     * Updates the cache first, then stores the bean as JSON in a single-element list. If
     * serialization or saving throws, the in-memory value is still the new one.
     */
    public void setCurrentMeteDataBean(Context context, MeteDataBean meteDataBean) {
        mCurrentMeteDataBean = meteDataBean;

        try {
            String meteDataBeanJson = JsonUtil.toJson(mCurrentMeteDataBean, MeteDataBean.class);
            Log.d("MeteDataBean",meteDataBeanJson);
            List<String> mList = new ArrayList<String>();
            mList.add(meteDataBeanJson);
            Log.d("MeteDataBean",mList.toString());
            new SharePreferencePersistance().saveStringArray(context, Constants.ACCOUNT_METEDATABEAN_PATH, mList);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void setMCurrentModifyTime(Long CurrentModifyTime) {
        this.mCurrentModifyTime = CurrentModifyTime;

    }

    public Long getmCurrentModifyTime() {
        return mCurrentModifyTime;
    }

    /**
     * Ignores null and any listener already present by equals, so a listener is never notified
     * twice for one change.
     */
    public void addAccountStatusChangeListener(AccountStatusChangedListener l) {
        if (l != null && !mAccountStatusChangeListeners.contains(l)) {
            mAccountStatusChangeListeners.add(l);
        }
    }

    public void removeAccountStatusChangeListener(AccountStatusChangedListener l) {
        mAccountStatusChangeListeners.remove(l);
    }

    /**
     * Resets status to NOT_LOGIN and forgets every listener and cached value, but unlike userExit
     * it leaves preferences alone and notifies no one.
     */
    public void clear(Context context) {
        mAccountStatus = AccountStatus.NOT_LOGIN;
        mAccountStatusChangeListeners.clear();

        if (mCurrentUser != null) {
            mCurrentUser = null;
        }
        if (mCurrentMeteDataBean != null) {
            mCurrentMeteDataBean = null;
        }
        if (mCurrentModifyTime != null) {
            mCurrentModifyTime = null;
        }
    }

    /**
     * Stores the new status before the loop, so a listener that reads state during its callback
     * sees the new value. Both this method and userExit are synchronized on the instance, and
     * userExit calls in while holding the lock.
     */
    public synchronized void notifyAccountStatusChanged(AccountStatus status, String userId) {
        mAccountStatus = status;
        for (AccountStatusChangedListener l : mAccountStatusChangeListeners) {
            if (l != null) {
                l.onStatusChanged(mAccountStatus, userId);
            }
        }
    }


    private void saveRegisterInfo(final Context context, final AccountBean registerEntity) {
        // clientRefreshAuthCodeInterval must be set, since intValue is called on it. validTime is
        // set to whatever TimeUtil.currentTimeAdd returns for that interval, and the bean is
        // changed in place before saving.
        registerEntity.validTime = TimeUtil.currentTimeAdd(registerEntity.clientRefreshAuthCodeInterval.intValue());

        new SharePreferencePersistance().saveBean(context, Constants.REGISTER_FILE_PATH, registerEntity);

    }

    public void register(final Context context, String authCode, OnReceiveListener<AccountBean> listener) {

        listener.setServerCallbak(new ServerCallback<AccountBean>() {

            @Override
            public void onSucceed(AccountBean entity, HttpResponse response) {

                if (entity != null) {
                    if (entity.hostAddress != null) {

                        entity.hostAddress = "http://" + entity.hostAddress;
                        ServerAPI.setServerUrl(entity.hostAddress);
                    }
                }
            }
        });
        AccountServerAPI.register(context, authCode, listener);
    }

    /**
     * Saves the caller's registerEntity, not the server response, and only when the server returns
     * a CompanyName equal to the local one. The local CompanyName must not be null.
     */
    public void checkAuth(final Context context, final AccountBean registerEntity, OnReceiveListener<AccountBean> listener) {

        listener.setServerCallbak(new ServerCallback<AccountBean>() {

            @Override
            public void onSucceed(AccountBean entity, HttpResponse response) {
                if (entity != null) {
                    if (entity.CompanyName != null) {
                        if (registerEntity.CompanyName.equals(entity.CompanyName)) {
                            saveRegisterInfo(context, registerEntity);

                        }

                    }

                }
            }
        });
        AccountServerAPI.checkAuth(context, registerEntity.authCode, listener);
    }

    /**
     * On success the user is cached first, then persisted with its roles and departments, and then
     * the credentials are stored. The empty onError does nothing here.
     */
    public void login(final Context context, final String authCode, final String userName, final String passwd, OnReceiveListener<UserInfo> listener) {


        listener.setServerCallbak(new ServerCallback<UserInfo>() {

            @Override
            public void onSucceed(UserInfo entity, HttpResponse response) {
                setUserInfo(context, entity);
                //保存用户信息
                saveUserInfo(context, entity);
                //保存账号信息
                saveAccountInfo(context, userName, passwd, authCode);
            }

            @Override
            public void onError(UserInfo entity, HttpResponse response, String errorMsg) {

            }
        });
        //网络请求
        AccountServerAPI.login(context, authCode, userName, passwd, listener);
    }


    /**
     * Caches and persists the metadata before sending LOGINED, so listeners can read it at once.
     * On error, a message equal to the R.string.tokened text triggers userExit, and listeners then
     * get LOGOUTED.
     */
    public void getMetaData(final Context context, OnReceiveListener<MeteDataBean> listener) {
        listener.setServerCallbak(new ServerCallback<MeteDataBean>() {

            @Override
            public void onSucceed(MeteDataBean entity, HttpResponse response) {
                Log.d("MeteDataBean",entity.userList.toString());
                setCurrentMeteDataBean(context, entity);
                notifyAccountStatusChanged(AccountStatus.LOGINED, null);

            }

            @Override
            public void onError(MeteDataBean entity, HttpResponse response, String errorMsg) {
                if (errorMsg.equals(context.getResources().getString(R.string.tokened))) {
                    AccountController.getInstance().userExit(context);
                }

            }
        });
        AccountServerAPI.getMetaData(context, listener);
    }

}
