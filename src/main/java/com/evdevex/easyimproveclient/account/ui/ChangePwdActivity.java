/*
 * Screen for changing an account password. It prefills user name, old password and auth code from
 * the account info kept in shared preferences, checks that all four inputs are non-empty and then
 * calls AccountServerAPI.changePwd. When the reply's message is "OK" it saves the new credentials
 * through AccountController and closes; any other message is shown as a toast and the screen stays
 * open for another try.
 */
package com.evdevex.easyimproveclient.account.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.account.entity.AccountInfoBean;
import com.evdevex.easyimproveclient.account.serverapi.AccountServerAPI;
import com.evdevex.easyimproveclient.constants.Constants;

import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.library.persistance.SharePreferencePersistance;
import org.quatetix.library.views.Toaster;
import org.quatetix.library.web.HttpResponse;

public class ChangePwdActivity extends FragmentActivity {
    private EditText et_name, et_pwd_old, et_pwd_new, et_authCode;
    private Button bt_commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_change_pwd);
        et_name = (EditText) findViewById(R.id.et_name);
        et_pwd_old = (EditText) findViewById(R.id.et_pwd_old);
        et_pwd_new = (EditText) findViewById(R.id.et_pwd_new);
        et_authCode = (EditText) findViewById(R.id.et_authCode);
        // Prefills from the last saved account info; when none is stored the bean is null and the
        // inputs stay empty, and the new-password input is never prefilled.
        AccountInfoBean accountInfoBean = new SharePreferencePersistance().restoreBean(this, Constants.ACCOUNTINFO_FILE_PATH, AccountInfoBean.class);
        if (accountInfoBean != null) {
            et_name.setText(accountInfoBean.name);
            et_pwd_old.setText(accountInfoBean.pwd);
            et_authCode.setText(accountInfoBean.authCode);
        }
        bt_commit = (Button) findViewById(R.id.bt_commit);
        bt_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in field order and stop at the first empty input, which gets focus
                // and an inline error, so the request is sent only when all four hold text.
                if (TextUtils.isEmpty(et_name.getText().toString())) {
                    et_name.requestFocus();
                    et_name.setError("用户名不能为空!");
                } else if(TextUtils.isEmpty(et_pwd_old.getText().toString())){
                    et_pwd_old.requestFocus();
                    et_pwd_old.setError("旧密码不能为空!");
                }else if(TextUtils.isEmpty(et_pwd_new.getText().toString())){
                    et_pwd_new.requestFocus();
                    et_pwd_new.setError("新密码不能为空!");
                }else if(TextUtils.isEmpty(et_authCode.getText().toString())){
                    et_authCode.requestFocus();
                    et_authCode.setError("验证码不能为空!");
                }else{
                    AccountServerAPI.changePwd(ChangePwdActivity.this, et_authCode.getText().toString(), et_name.getText().toString(),
                            et_pwd_old.getText().toString(), et_pwd_new.getText().toString(), new OnReceiveListener<Object>() {
                                // Left empty; success and failure are both decided in onFinish
                                // from errorMsg.
                                @Override
                                public void onSucceed(Object entity, HttpResponse response) {

                                }

                                @Override
                                public void onFinish(Object entity, String errorMsg) {
                                    // Success is signalled by errorMsg equal to "OK"; any other
                                    // text is shown to the user unchanged and nothing is saved.
                                    if (errorMsg.equals("OK")) {
                                        Toaster.toast("密码修改成功!");
                                        // The inputs are read again when the reply arrives, so
                                        // whatever they hold at that moment is what gets saved.
                                        AccountController.getInstance().saveAccountInfo(ChangePwdActivity.this, et_name.getText().toString(),
                                                et_pwd_new.getText().toString(), et_authCode.getText().toString());
                                        ChangePwdActivity.this.finish();
                                    } else {
                                        Toaster.toast(errorMsg);
                                    }
                                }
                            });
                }
            }
        });
    }
}
