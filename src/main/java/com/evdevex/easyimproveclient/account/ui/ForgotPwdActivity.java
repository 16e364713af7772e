/*
 * Screen for resetting a forgotten password with a verify code sent by email. It does not go
 * through ServerAPI: it posts URL-encoded key=value bodies directly with HttpURLConnection to the
 * genVerifyCode and resetPasswd paths under R.string.SERVER_URL, each on a new thread, and reads
 * retMsg from the JSON reply. The verify-code button starts a 60-second countdown held in
 * waitTime, driven by recordTime re-posting itself every second until stopRecordTime restores the
 * button. A successful reset saves the new credentials through AccountController and closes the
 * screen.
 */
package com.evdevex.easyimproveclient.account.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.account.entity.AccountInfoBean;
import com.evdevex.easyimproveclient.constants.Constants;
import com.evdevex.easyimproveclient.util.Worker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.quatetix.derive.web.ResultCode;
import org.quatetix.library.persistance.SharePreferencePersistance;
import org.quatetix.library.util.StringUtil;
import org.quatetix.library.views.Toaster;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPwdActivity extends FragmentActivity {
    private EditText et_name, et_pwd_new, et_authCode, et_verifycode, et_email;
    private Button bt_commit, get_verify_code;
    /**
     * Seconds left before another code may be requested: set to 60 on a request, counted down by
     * recordTime, and -1 (or 0) when the button is idle.
     */
    public int waitTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_forgot_pwd);
        et_name = (EditText) findViewById(R.id.et_name);
        et_pwd_new = (EditText) findViewById(R.id.et_pwd_new);
        et_authCode = (EditText) findViewById(R.id.et_authCode);
        et_verifycode = (EditText) findViewById(R.id.et_verifycode);
        et_email = (EditText) findViewById(R.id.et_email);
        // Only user name and auth code are prefilled; the new password and verify code always have
        // to be typed in.
        AccountInfoBean accountInfoBean = new SharePreferencePersistance().restoreBean(this, Constants.ACCOUNTINFO_FILE_PATH, AccountInfoBean.class);
        if (accountInfoBean != null) {
            et_name.setText(accountInfoBean.name);
            et_authCode.setText(accountInfoBean.authCode);
        }
        bt_commit = (Button) findViewById(R.id.bt_commit);
        bt_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation stops at the first missing value and reports it by toast; the email
                // input is not needed for the reset itself.
                if (StringUtil.isNULL(et_name.getText().toString())) {
                    Toaster.toast("用户名不能为空!");
                } else if (StringUtil.isNULL(et_pwd_new.getText().toString())) {
                    Toaster.toast("新密码不能为空!");
                } else if (StringUtil.isNULL(et_authCode.getText().toString())) {
                    Toaster.toast("授权码不能为空!");
                } else if(StringUtil.isNULL(et_verifycode.getText().toString())){
                    Toaster.toast("验证码不能为空!");
                } else{
                    // The blocking HTTP call runs off the main thread because Android rejects
                    // network I/O on it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The inputs are read on the worker thread when it runs, not at click
                            // time.
                            String responseBody = resetPwd(et_authCode.getText().toString(), et_pwd_new.getText().toString(),
                                    et_name.getText().toString(), et_verifycode.getText().toString());
                            // no response body when the request failed
                            if (responseBody == null) {
                                Toaster.toast(ResultCode.NET_IO_ERROR.errorMsg);
                                return;
                            }
                            try {
                                JSONObject object = new JSONObject(responseBody);
                                // getString throws JSONException when retMsg is absent; that lands
                                // in the catch below, which only prints, so the user sees no
                                // message.
                                String retMsg = object.getString("retMsg");
                                if (retMsg.equals("OK")) {
                                    Toaster.toast("密码已修改成功!");
                                    // The new password and auth code are saved so the other
                                    // account screens prefill them next time.
                                    AccountController.getInstance().saveAccountInfo(ForgotPwdActivity.this, et_name.getText().toString(),
                                            et_pwd_new.getText().toString(), et_authCode.getText().toString());
                                    ForgotPwdActivity.this.finish();
                                } else {
                                    Toaster.toast(retMsg);
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON or lacks retMsg ends the thread
                                // silently.
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
        get_verify_code = (Button) findViewById(R.id.get_verify_code);
        get_verify_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isNULL(et_name.getText().toString())) {
                    Toaster.toast("用户名不能为空!");
                } else if (!StringUtil.isEmail(et_email.getText().toString())) {
                    Toaster.toast("邮箱地址不正确!");
                } else if (StringUtil.isNULL(et_authCode.getText().toString())) {
                    Toaster.toast("授权码不能为空!");
                } else if (waitTime <= 0) {
                    get_verify_code.setBackgroundResource(R.drawable.verifycode_bg_pressed);
                    get_verify_code.setTextColor(getResources().getColor(R.color.grey_text));
                    // Set before recordTime so its first call shows "(60s)" and schedules the next
                    // tick instead of stopping at once.
                    waitTime = 60;
                    recordTime();
                    // The countdown is already running, so it continues even if this request fails
                    // or returns an error.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String responseBody = genVerifyCode(et_authCode.getText().toString(), et_name.getText().toString(), et_email.getText().toString());
                            // no response body when the request failed
                            if (responseBody == null) {
                                Toaster.toast(ResultCode.NET_IO_ERROR.errorMsg);
                                return;
                            }
                            try {
                                JSONObject object = new JSONObject(responseBody);
                                String retMsg = object.getString("retMsg");
                                if (retMsg.equals("OK")) {
                                    Toaster.toast("邮箱已发生至您的邮箱请及时查收!");
                                } else {
                                    Toaster.toast(retMsg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * 获取验证码接口
     */
    private String genVerifyCode(String authCode, String name, String email){
        // Posts authCode, email and userName, and returns the whole reply body with each line
        // followed by "\n", or null when the status is not 200 or any exception occurs.
        HttpURLConnection conn = null;
        try {
            String pathUrl = getString(R.string.SERVER_URL) + "/ygs/inf/genVerifyCode";
            URL url = new URL(pathUrl);
            // 打开连接
            conn = (HttpURLConnection) url.openConnection(); // 此处的urlConnection对象实际上是根据URL的请求协议(此处是http)生成的URLConnection类的子类HttpURLConnection,故此最好将其转化为HttpURLConnection类型的对象,以便用到
            conn.setDoOutput(true);// 需要输出
            conn.setDoInput(true);// 需要输入
            conn.setUseCaches(false);// 不允许缓存
            conn.setRequestMethod("POST");// 设置POST方式连接
//设置请求属性
            conn.setRequestProperty("Connection", "Keep-Alive");

// 连接,从上述url.openConnection()至此的配置必须要在connect之前完成,
            // 得到输出流对象from 网络连接对象
            OutputStream out = conn.getOutputStream();
// 正文，正文内容其实跟get的URL中'?'后的参数字符串一致,参数字符串在此处发送
            PrintWriter writer = new PrintWriter(out);
            // Each value is UTF-8 URL-encoded so characters such as & or = cannot split a field;
            // for example a name "a&b" is sent as "a%26b".
            writer.print("authCode=" + URLEncoder.encode(authCode, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8")
                    + "&userName=" + URLEncoder.encode(name, "UTF-8"));
            // PrintWriter buffers, so flush is needed before closing the stream or the body may
            // never be written.
            writer.flush();
//关闭请求输出流
            out.close();
            int responseCode = conn.getResponseCode();// 调用此方法就不必再使用conn.connect()方法
            // Any non-200 status skips reading the body and falls through to return null.
            if (HttpURLConnection.HTTP_OK == responseCode) {// 判断是否成功
                StringBuffer sb = new StringBuffer();
                String readLine;
                BufferedReader responseReader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "UTF-8"));
                while ((readLine = responseReader.readLine()) != null) {
                    // The trailing newline added after each line is whitespace, which JSONObject
                    // ignores when parsing.
                    sb.append(readLine).append("\n");
                }
                responseReader.close();
                return sb.toString();
            }
        }catch (Exception ex){
            // Covers a malformed URL, connection errors and read errors alike; all of them end in
            // a null return.
            ex.printStackTrace();
        } finally {
            // Runs on every path, including the early return of the body, so the connection is
            // always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * 重置密码接口
     */
    private String resetPwd(String authCode, String newPasswd, String name, String verifyCode){
        HttpURLConnection conn = null;
        try {
            String pathUrl = getString(R.string.SERVER_URL) + "/ygs/inf/resetPasswd";
            URL url = new URL(pathUrl);
            // 打开连接
            conn = (HttpURLConnection) url.openConnection(); // 此处的urlConnection对象实际上是根据URL的请求协议(此处是http)生成的URLConnection类的子类HttpURLConnection,故此最好将其转化为HttpURLConnection类型的对象,以便用到
            conn.setDoOutput(true);// 需要输出
            conn.setDoInput(true);// 需要输入
            conn.setUseCaches(false);// 不允许缓存
            conn.setRequestMethod("POST");// 设置POST方式连接
//设置请求属性
            conn.setRequestProperty("Connection", "Keep-Alive");

// 连接,从上述url.openConnection()至此的配置必须要在connect之前完成,
            // 得到输出流对象from 网络连接对象
            OutputStream out = conn.getOutputStream();
// 正文，正文内容其实跟get的URL中'?'后的参数字符串一致,参数字符串在此处发送
            PrintWriter writer = new PrintWriter(out);
            writer.print("authCode=" + URLEncoder.encode(authCode, "UTF-8") + "&newPasswd=" + URLEncoder.encode(newPasswd, "UTF-8")
                    + "&verifyCode=" + URLEncoder.encode(verifyCode, "UTF-8") + "&userName=" + URLEncoder.encode(name, "UTF-8"));
            writer.flush();
//关闭请求输出流
            out.close();
            int responseCode = conn.getResponseCode();// 调用此方法就不必再使用conn.connect()方法
            if (HttpURLConnection.HTTP_OK == responseCode) {// 判断是否成功
                StringBuffer sb = new StringBuffer();
                String readLine;
                BufferedReader responseReader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "UTF-8"));
                while ((readLine = responseReader.readLine()) != null) {
                    sb.append(readLine).append("\n");
                }
                responseReader.close();
                return sb.toString();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Shows the current count and then decrements it, so from 60 the label reads 60s, 59s, ... 1s;
     * the tick after 1s finds waitTime 0 and calls stopRecordTime, about 60 seconds after the
     * request.
     */
    public void recordTime() {
        if (waitTime <= 0) {
            stopRecordTime();
        } else {
            get_verify_code.setText(getText(R.string.get_verify_code) + "(" + waitTime + "s)");
            waitTime--;
            // Each tick posts the next one a second later instead of looping, so the thread
            // running the ticks is never blocked.
            Worker.postMain(new Runnable() {
                @Override
                public void run() {
                    recordTime();
                }
            }, 1000L);
        }
    }

    /**
     * Resets waitTime to -1 so the next click passes the waitTime <= 0 check, and restores the
     * background, colour and label that the click handler changed.
     */
    public void stopRecordTime() {
        waitTime = -1;
        get_verify_code.setBackgroundResource(R.drawable.verifycode_bg);
        get_verify_code.setTextColor(getResources().getColor(R.color.theme_colors));
        get_verify_code.setText(R.string.get_verify_code);
    }

}
