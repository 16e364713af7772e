/*
 * Login screen that prefills the name, password and authorization code fields from a stored
 * AccountInfoBean and, when the login button is pressed, runs a chain of asynchronous
 * AccountController calls. The chain is register (only when no usable stored registration exists),
 * then checkAuth, then login, then getMetaData. Each step starts the next one from its onSucceed
 * callback. A progress view shown before the first request stays up until an onError, an empty
 * CompanyName or the metadata onFinish closes it. The two text links open their own activities.
 */
package com.evdevex.easyimproveclient.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.account.entity.AccountBean;
import com.evdevex.easyimproveclient.account.entity.AccountInfoBean;
import com.evdevex.easyimproveclient.common.enyity.MeteDataBean;
import com.evdevex.easyimproveclient.constants.Constants;
import com.evdevex.easyimproveclient.usercenter.entity.UserInfo;
import com.evdevex.easyimproveclient.util.TimeUtil;

import org.quatetix.derive.base.BaseFragment;
import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.derive.web.ServerAPI;
import org.quatetix.library.persistance.SharePreferencePersistance;
import org.quatetix.library.views.Toaster;
import org.quatetix.library.web.HttpResponse;

/**
 * 登陆页
 */
public class LoginFragment extends BaseFragment {

    private EditText et_name;
    private EditText et_register;

    private EditText et_pwd;
    private Button bt_login;
    private TextView tv_forget_pwd;
    private TextView tv_change_pwd;

    private static final int FORGOTPWD_FRAGMENT = 10086;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.account_login, null);
        init(contentView);
        return contentView;
    }

    /**
     * Binds the views and gives the button and both links a listener from creatClickListener,
     * which tells them apart by view id. It then prefills the fields from the stored account
     * record; a null record leaves them as inflated.
     */
    public void init(View view) {
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_register = (EditText) view.findViewById(R.id.et_register);
        et_pwd = (EditText) view.findViewById(R.id.et_pwd);

        bt_login = (Button) view.findViewById(R.id.bt_login);
        bt_login.setOnClickListener(creatClickListener());
        tv_forget_pwd = (TextView) view.findViewById(R.id.tv_forgot_pwd);
        tv_change_pwd = (TextView) view.findViewById(R.id.tv_change_pwd);
        tv_forget_pwd.setOnClickListener(creatClickListener());
        tv_change_pwd.setOnClickListener(creatClickListener());

        AccountInfoBean accountInfoBean = new SharePreferencePersistance().restoreBean(view.getContext(), Constants.ACCOUNTINFO_FILE_PATH, AccountInfoBean.class);
        if (accountInfoBean != null) {
            et_name.setText(accountInfoBean.name);
            et_pwd.setText(accountInfoBean.pwd);
            et_register.setText(accountInfoBean.authCode);
        }
    }

    /**
     * Reads the stored account record again on each resume, so a record saved while another screen
     * was in front is shown, replacing anything typed. On first display the fields are set twice,
     * once in init and once here.
     */
    @Override
    public void onResume() {
        super.onResume();
        AccountInfoBean accountInfoBean = new SharePreferencePersistance().restoreBean(getActivity(), Constants.ACCOUNTINFO_FILE_PATH, AccountInfoBean.class);
        if (accountInfoBean != null) {
            et_name.setText(accountInfoBean.name);
            et_pwd.setText(accountInfoBean.pwd);
            et_register.setText(accountInfoBean.authCode);
        }
    }

    /**
     * 执行整个登陆流程
     */
    public void doAllLgoin(final View view) {
        final String name = et_name.getText().toString();
        final String pwd = et_pwd.getText().toString();
        final String authCode = et_register.getText().toString();

        // Checks run in the order name, password, auth code, and only the first empty field is
        // reported; no request is sent and no progress view is shown.
        if (TextUtils.isEmpty(name)) {
            Toaster.toast("用户名不能为空");
        } else if (TextUtils.isEmpty(pwd)) {
            Toaster.toast("密码不能为空");
        } else if (TextUtils.isEmpty(authCode)) {
            Toaster.toast("授权码不能为空");
        } else {
            // From here every path must reach closeProgressView, which the callbacks call on
            // error, on an empty CompanyName or when metadata finishes.
            showProgressView();
            //先拿到本地保存的注册实体
            AccountBean registerEntity = new SharePreferencePersistance().restoreBean(view.getContext(), Constants.REGISTER_FILE_PATH, AccountBean.class);
            //表示没有注册过或者验证码过期,请求注册接口
            if (registerEntity == null || registerEntity.validTime == null
                || TimeUtil.dateCompare(TimeUtil.timeStampToStr(registerEntity.validTime),
                                        TimeUtil.timeStampToStr(TimeUtil.getCurrentTimestamp())) <= 0) {
                // Registration runs when nothing is stored, validTime is null, or
                // TimeUtil.dateCompare on the formatted validTime and the current time returns
                // zero or less. The typed auth code is sent, and the AccountBean passed to
                // onSucceed goes on to checkAuth in place of the stored one.
                AccountController.getInstance().register(view.getContext(), authCode, new OnReceiveListener<AccountBean>() {
                    @Override
                    public void onSucceed(AccountBean entity, HttpResponse response) {
                        //注册成功,调用验证码接口
                        checkAuth(view, entity, name, pwd);
                    }

                    @Override
                    public void onError(AccountBean entity, String errorMsg) {
                        Toaster.toast(errorMsg);
                        closeProgressView();
                    }

                    // onFinish is empty, so after a successful registration the progress view
                    // stays up until a later step closes it.
                    @Override
                    public void onFinish(AccountBean entity, String errorMsg) {
                    }
                });
            } else {
                // The stored hostAddress becomes the server URL before login; the register branch
                // does not set it here. doLogin gets the stored registration's authCode rather
                // than the text in et_register.
                ServerAPI.setServerUrl(registerEntity.hostAddress);
                //有注册实体且验证码没过期,不需要注册则直接登陆
                doLogin(view, registerEntity.authCode, name, pwd);
            }
        }

    }

    /**
     * 调用验证码接口
     */
    public void checkAuth(final View view, final AccountBean registerEntity, final String name, final String pwd) {

        // A reply counts as success only when it carries a non-null CompanyName; login then uses
        // registerEntity.authCode from the registration response.
        AccountController.getInstance().checkAuth(view.getContext(), registerEntity, new OnReceiveListener<AccountBean>() {
            @Override
            public void onSucceed(AccountBean entity, HttpResponse response) {
                if (entity != null && entity.CompanyName != null) {
                    //拿到数据且拿到的CompanyName不为空
                    doLogin(view, registerEntity.authCode, name, pwd);
                } else {
                    Toaster.toast("返回公司名为空");
                    closeProgressView();
                }
            }

            @Override
            public void onError(AccountBean entity, String errorMsg) {
                Toaster.toast(errorMsg);
                closeProgressView();
            }

            @Override
            public void onFinish(AccountBean entity, String errorMsg) {
            }
        });
    }

    /**
     * 调用登陆接口
     */
    public void doLogin(final View view, final String authCode, final String name, final String pwd) {
        // The UserInfo passed to onSucceed is not used here; only the view goes on to fetch
        // metadata.
        AccountController.getInstance().login(view.getContext(), authCode, name, pwd, new OnReceiveListener<UserInfo>() {
            @Override
            public void onSucceed(UserInfo entity, HttpResponse response) {
                getMetaData(view);
            }

            @Override
            public void onError(UserInfo entity, String errorMsg) {
                Toaster.toast(errorMsg);
                closeProgressView();
            }

            @Override
            public void onFinish(UserInfo entity, String errorMsg) {
            }
        });
    }

    /**
     * 请求全局数据
     */
    public void getMetaData(View view) {
        // onSucceed ignores the MeteDataBean, so this step only ends the chain: onFinish closes
        // the progress view, and onError closes it after toasting the message.
        AccountController.getInstance().getMetaData(view.getContext(), new OnReceiveListener<MeteDataBean>() {
            @Override
            public void onSucceed(MeteDataBean entity, HttpResponse response) {
            }

            @Override
            public void onError(MeteDataBean entity, String errorMsg) {
                Toaster.toast(errorMsg);
                closeProgressView();
            }

            @Override
            public void onFinish(MeteDataBean entity, String errorMsg) {
                closeProgressView();
            }
        });
    }

    /**
     * Returns a new listener on each call; any id other than the three cases below does nothing.
     */
    public View.OnClickListener creatClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bt_login:
                        //登陆
                        doAllLgoin(v);
                        break;
                    case R.id.tv_forgot_pwd:
                        //忘记密码
                        getActivity().startActivity(new Intent(getActivity(), ForgotPwdActivity.class));
                        break;
                    case R.id.tv_change_pwd: {
                        //修改密码
                        getActivity().startActivity(new Intent(getActivity(), ChangePwdActivity.class));
                    }
                    break;
                }
            }
        };
    }
}
