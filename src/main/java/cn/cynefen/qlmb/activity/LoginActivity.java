/*
 * Runs the panel login screen. On start, init reads the first stored AppUser, fills the form from
 * it and, if one exists, checks its saved token with a GET request. The login button validates the
 * three fields and posts username and password as JSON to the server URL plus a login path. The
 * network callbacks pass the raw body to mHandler as a Message; the handler callback parses it as
 * ResponseVo and then shows dialogs, writes the database or opens MainActivity. A 401 reply
 * triggers one retry against a second login path, guarded by loginRetried.
 */
package cn.cynefen.qlmb.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.cynefen.qlmb.R;
import cn.cynefen.qlmb.data.AppUser;
import cn.cynefen.qlmb.data.constants.Constants;
import cn.cynefen.qlmb.data.constants.Constants.HandlerMSG;
import cn.cynefen.qlmb.data.constants.MessagePool;
import cn.cynefen.qlmb.data.constants.MyDialogType;
import cn.cynefen.qlmb.data.vo.LoginVo;
import cn.cynefen.qlmb.data.vo.ResponseVo;
import cn.cynefen.qlmb.utils.LogCat;
import cn.cynefen.qlmb.utils.http.OkHttpUtils;
import cn.cynefen.qlmb.utils.sqlite.DatabaseHelper;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * A login screen that offers login via server url/username/password.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Dispatches on msg.what: LOGIN_MESSAGE and TOKEN_TEST carry the response body as a String in
     * msg.obj. Both onFailure callbacks post 404, and any other value shows a generic toast.
     * Returning false lets Handler fall through to its own handleMessage, which does nothing for
     * this plain Handler.
     */
    private final Handler.Callback mHandlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerMSG.LOGIN_MESSAGE:
                    //获取到的服务端数据，打印出来
                    String loginResult = (String) msg.obj;
                    LogCat.i("Login result:"+ loginResult);
                    // A missing or empty body is reported as a server error before any parsing.
                    if (loginResult == null || loginResult.length() <= 0) {
                        showAlterDialog("网络异常", "服务器异常，请稍后重试！");
                        return false;
                    }
                    // 将服务端返回的信息解析成ResponseVo，方便提取数据
                    ResponseVo response = null;
                    try {
                        response = JSON.parseObject(loginResult, ResponseVo.class);
                    } catch (Exception ex) {
                        showAlterDialog("登录失败", "登录青龙面板失败!");
                        return false;
                    }
                    // The numeric code is only examined when respCode is not the string "200"; a
                    // respCode of "200" reaches the break and shows nothing.
                    if(!"200".equals(response.getRespCode())){
                        if(200 == response.getCode()){
                            LogCat.e("Login user success");
                            AppUser appUser;
                            // onResponse stored an AppUser built from the form in MessagePool just
                            // before posting. That object is reused here, so the typed server URL,
                            // account and password are saved together with the new token.
                            if(MessagePool.appUser == null){
                                appUser = new AppUser();
                            }else{
                                appUser = MessagePool.appUser;
                            }
                            try {
                                LoginVo loginVo = JSON.parseObject(JSON.toJSONString(response.getData()), LoginVo.class);
                                appUser.setAccessToken(loginVo.getToken());
                                LogCat.e("save user info:"+appUser.getuAccount());
                                // Only one local user row is kept: if a row exists, its id is
                                // copied onto appUser so saveOrUpdate overwrites it rather than
                                // inserting a second row.
                                AppUser storedUser = db.selector(AppUser.class).findFirst();
                                if(storedUser!=null){
                                    //更新
                                    appUser.setId(storedUser.getId());
                                    db.saveOrUpdate(appUser);
                                }else {
                                    db.save(appUser);
                                }
                                // Reads the row back only to log what was persisted.
                                AppUser savedUser = db.selector(AppUser.class).findFirst();
                                LogCat.e("save user:"+(savedUser == null ? null : savedUser.getuAccount()));
                                showToast("登录成功，登录IP："+loginVo.getLastip()+"\r\n登录地址："+loginVo.getLastaddr());
                                MessagePool.appUser = appUser;
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                            } catch (DbException e) {
                                e.printStackTrace();
                                showAlterDialog("登录失败", "保存用户信息失败！");
                            }
                        }else if(401 == response.getCode() && !loginRetried){
                            loginRetried = true;
                            String serviceUrl = serviceUrlEditText.getText().toString();
                            String uAccount = usernameEditText.getText().toString();
                            String uPassword = passwordEditText.getText().toString();
                            String loginApiUrl = serviceUrl + Constants.LOGIN_URL;
                            loginUser(loginApiUrl,uAccount,uPassword);
                        }else{
                            LogCat.i("Login fail:"+response.getMessage());
                            showAlterDialog("登录失败", "登录青龙面板失败，错误信息："+response.getMessage());
                        }
                        return false;
                    }
                    break;
                case HandlerMSG.TOKEN_TEST:
                    //获取到的服务端数据，打印出来
                    String tokenTestResult = (String) msg.obj;
                    LogCat.i("Token test result:"+ tokenTestResult);
                    if (tokenTestResult == null || tokenTestResult.length() <= 0) {
                        showAlterDialog("网络异常", "服务器异常，请稍后重试！");
                        return false;
                    }
                    ResponseVo tokenResponse;
                    try {
                        tokenResponse = JSON.parseObject(tokenTestResult, ResponseVo.class);
                    } catch (Exception ex) {
                        showAlterDialog("网络异常", "服务器异常，请稍后重试！");
                        return false;
                    }
                    // A code of 404 from the token-test endpoint is taken as a valid token and
                    // goes straight to MainActivity. Any other parsed code only asks for a new
                    // login and leaves the prefilled form in place.
                    if (404 == tokenResponse.getCode()) {
                        //token有效，跳过登录
                        showToast("Token有效，跳过登录！");
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                    }else{
                        //提示重新登录
                        showToast("Token失效了，请重新登录！");
                    }
                    break;
                // Posted by both onFailure callbacks when the request fails with an IOException.
                case 404:
                    showAlterDialog("网络异常", "获取数据失败!");
                    break;
                default:
                    showToast("调用接口时异常！");
            }
            return false;
        }
    };
    private final Handler mHandler = new Handler(mHandlerCallback);

    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText serviceUrlEditText;
    private TextView noRegText;

    /**
     * Assigned in init() and used later by the LOGIN_MESSAGE branch to store the user.
     */
    private DbManager db;
    private static int isReg = 0;
    // 401时换用另一个登录地址只重试一次
    private boolean loginRetried = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //非任务根且已有用户时直接关闭
        if (!isTaskRoot() && MessagePool.user != null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        // false only sets the status bar colour; no title bar views are touched and no back
        // listener is attached.
        requestActivityTitle(false);
        // Set up the login form.
        usernameEditText = findViewById(R.id.username);
        passwordEditText = findViewById(R.id.password);
        serviceUrlEditText = findViewById(R.id.serviceUrl);
        noRegText = findViewById(R.id.no_reg_text);

        Button loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(v -> {
            // 判断逻辑、联网请求
            try {
                String serviceUrl = serviceUrlEditText.getText().toString();
                // Fields are checked in order, and the first empty one stops the request with its
                // own error dialog. Text is not trimmed, so input of only spaces passes.
                if(serviceUrl == null || "".equals(serviceUrl)){
                    showAlterDialog("", "服务器地址不能为空！", MyDialogType.ONE_BTN_ERROR);
                    return;
                }
                String uAccount = usernameEditText.getText().toString();
                if(uAccount == null || "".equals(uAccount)){
                    showAlterDialog("", "用户名不能为空！", MyDialogType.ONE_BTN_ERROR);
                    return;
                }
                String uPassword = passwordEditText.getText().toString();
                if(uPassword == null || "".equals(uPassword)){
                    showAlterDialog("", "密码不能为空！", MyDialogType.ONE_BTN_ERROR);
                    return;
                }
                String loginApiUrl = serviceUrl + Constants.LOGIN_URL_2_10_13;
                // Reset on each press so every new attempt gets its own single 401 retry.
                loginRetried = false;
                loginUser(loginApiUrl,uAccount,uPassword);
            } catch (Exception e) {
                e.printStackTrace();
                LogCat.e("login error:{}", e.getMessage());
                showAlterDialog("", "系统异常！", MyDialogType.ONE_BTN_ERROR);
            }
        });
        init();
    }

    private void loginUser(String apiUrl, String uAccount, String uPassword){
        // Sent as a JSON object with username and password keys. The null argument sits where the
        // token-test call passes the access token.
        Map<String,String> param = new HashMap<>();
        param.put("username",uAccount);
        param.put("password",uPassword);
        LogCat.e("login user apiUrl:{}",apiUrl);
        OkHttpUtils.getInstance().doJsonRequest(apiUrl, null, JSON.toJSONString(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogCat.e("onError:" + e.toString());
                mHandler.sendMessage(Message.obtain(mHandler, 404));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs for every HTTP response, failed logins included. It builds the AppUser from
                // the current server URL field and the credentials this call used, and publishes
                // it to MessagePool before the message is posted, so LOGIN_MESSAGE can attach the
                // token to it.
                AppUser appUser = new AppUser();
                appUser.setServerUrl(serviceUrlEditText.getText().toString());
                appUser.setuAccount(uAccount);
                appUser.setuPassword(uPassword);
                MessagePool.appUser = appUser;
                // The whole body is read into a String here because the handler callback only
                // receives msg.obj.
                mHandler.sendMessage(Message.obtain(mHandler, HandlerMSG.LOGIN_MESSAGE, response.body().string()));
            }
        });
    }

    private void init(){
        // 查询本地数据库中是否存在用户，存在则检测Token是否有效
        try {
            //初始化数据库信息
            db = DatabaseHelper.getDbManager(this);
            // findFirst gives null on an empty table, which leaves the form blank and skips the
            // token check.
            AppUser appUser = db.selector(AppUser.class).findFirst();
            if (appUser != null) {
                LogCat.e("db user is :"+appUser.getuAccount());
                usernameEditText.setText(appUser.getuAccount());
                passwordEditText.setText(appUser.getuPassword());
                serviceUrlEditText.setText(appUser.getServerUrl());
                String tokenTestUrl = appUser.getServerUrl() + Constants.GET_TOKEN_TEST;
                // Both callbacks dismiss this dialog, and onDestroy dismisses it again if the
                // screen closes first.
                showProgressDialog("请稍后", "正在检查Token是否过期，请稍后。。。");
                //通过token测试
                OkHttpUtils.getInstance().doGetRequest(tokenTestUrl,appUser.getAccessToken(),new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogCat.e("onError:" + e.toString());
                        mHandler.sendMessage(Message.obtain(mHandler, 404));
                        dismissProgressDialog();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        // Makes the stored user, with its saved token, the shared current user
                        // before the handler decides whether to open MainActivity.
                        MessagePool.appUser = appUser;
                        mHandler.sendMessage(Message.obtain(mHandler, HandlerMSG.TOKEN_TEST, result));
                        dismissProgressDialog();
                    }
                });
            }else {
                LogCat.e("db user is null !");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        // Closes a token-check dialog that is still showing before the window goes away.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * 提示框
     * type： LOAD-进度对话框 ONE_BTN_ERROR-错误对话框一个按钮 TWO_BTN_ERROR-错误对话框两个按钮
     */
    private void showAlterDialog(String title, String message, int type) {
        // LOAD delegates to BaseActivity's progress dialog, so the one-dialog-at-a-time check
        // there applies.
        if (MyDialogType.LOAD == type) {
            showProgressDialog(title, message);
            return;
        }
        // 创建一个AlertDialog对话框
        // 设置“标题”、“信息”、“图标”、“按钮”
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // A type other than LOAD, ONE_BTN_ERROR or TWO_BTN_ERROR still shows the title and
        // message, but with no icon or buttons.
        if (MyDialogType.ONE_BTN_ERROR == type) {
            // 一个按钮的对话框
            builder.setIcon(R.drawable.error);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else if (MyDialogType.TWO_BTN_ERROR == type) {
            // 两个按钮的对话框
            builder.setIcon(R.drawable.error);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(LoginActivity.this, "用户取消了选择", Toast.LENGTH_SHORT).show();
                }
            });
        }
        builder.show();// 使用show()方法显示出对话框，该方法本质还是调用create()和show()，所以就没有这么写
    }

    /**
     * 生成随机字符串
     */
    public static String getRandomString(int length){
        // Each of the length characters is drawn from these 36 lowercase letters and digits via
        // nextInt(36); a length of 0 or less returns an empty string.
        String str="abcdefghijklmnopqrstuvwxyz0123456789";
        Random random=new Random();
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<length;i++){
            int number=random.nextInt(36);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }
}
