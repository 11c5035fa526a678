/*
 * Base screen the app's activities extend: it wires the optional title bar's back button, keeps at
 * most one blocking progress dialog, and offers toast and alert helpers. Subclasses call
 * requestActivityTitle after setContentView, because it looks up title bar views in the inflated
 * layout. logout clears the shared login state in MessagePool, starts LoginActivity with a reLogin
 * extra, deletes every stored AppUser row and finishes this screen. showLogoutAlterDialog reaches
 * logout through its confirm button.
 */
package cn.cynefen.qlmb.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.cynefen.qlmb.R;
import cn.cynefen.qlmb.data.AppUser;
import cn.cynefen.qlmb.data.constants.MessagePool;
import cn.cynefen.qlmb.utils.ActivityUtils;
import cn.cynefen.qlmb.utils.ContextUtils;
import cn.cynefen.qlmb.utils.sqlite.DatabaseHelper;

import java.util.List;

import org.xutils.DbManager;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Gates the back button in onClick: the listener is only attached, and finish() only runs,
     * after requestActivityTitle(true).
     */
    private boolean mRequestTitle = false;
    /**
     * Non-null from showProgressDialog until dismissProgressDialog resets it; the null check in
     * both show methods depends on that reset.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                if (mRequestTitle) {
                    finish();
                }
                break;
        }
    }

    /**
     * The true branch calls findViewById for layout_title, nav_text_title and nav_btn_back, so it
     * throws NullPointerException if the layout lacks them. Both branches set the same black
     * status bar; only true styles the bar, copies the activity title into it and registers this
     * class as the back listener.
     */
    protected void requestActivityTitle(boolean isNeed) {
        mRequestTitle = isNeed;
        if (mRequestTitle) {
            ContextUtils.setSystemStatusBarColor(this, getResources().getColor(R.color.black));
            findViewById(R.id.layout_title).setBackgroundColor(getResources().getColor(R.color.bg_content));
            ((TextView) findViewById(R.id.nav_text_title)).setText(getTitle());
            findViewById(R.id.nav_btn_back).setOnClickListener(this);
        } else {
            ContextUtils.setSystemStatusBarColor(this, getResources().getColor(R.color.black));
        }
    }

    protected void showToast(int alertMsg) {
        ActivityUtils.showToast(this, alertMsg);
    }

    protected void showToast(String alertMsg) {
        ActivityUtils.showToast(this, alertMsg);
    }

    protected void showProgressDialog(String title, String message) {
        // A call while a dialog is still open is ignored, message included; updateProgressMessage
        // is the way to change the text.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            if (!TextUtils.isEmpty(title)) {
                mProgressDialog.setTitle(title);
            }
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    protected void showProgressDialog(int titleResId, int messageResId) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            // Resource ids are positive, so passing 0 skips the title.
            if (titleResId > 0) {
                mProgressDialog.setTitle(getText(titleResId));
            }
            mProgressDialog.setMessage(getText(messageResId));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    protected void updateProgressMessage(String message) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(message);
        }
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void openPanel(View view) {

    }

    public void backActivity(View view) {
        finish();
    }

    /**
     * handActivity is only tested for null: any non-null class closes all activities tracked by
     * FinishActivityManager before the login screen starts.
     */
    public void logout(Class<?> handActivity) {
        MessagePool.appUser = null;
        MessagePool.loginFlag = false;
        MessagePool.logoutFlag = true;
        if (handActivity != null) {
            FinishActivityManager.getManager().finishAllActivity();
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("reLogin","1");
        startActivity(intent);
        // Stored AppUser rows are deleted one by one after LoginActivity is started; a database
        // error is only printed, and finish() still runs.
        try {
            DbManager db = DatabaseHelper.getDbManager(this);
            // 清空所有
            List<AppUser> userList = db.findAll(AppUser.class);
            for (AppUser appUser :
                    userList) {
                db.delete(appUser);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    public void showLogoutAlterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);// 创建一个AlertDialog对话框
        // 设置“标题”、“信息”、“图标”、“按钮”
        // 其中按钮又分为setPositiveButton(确定)和setNegativeButton(取消)
        builder.setTitle("登录过期");
        builder.setMessage("身份验证失败，是否返回登录界面？");
        builder.setIcon(R.drawable.warning);
        // Confirm passes MainActivity.class, which is non-null, so all tracked activities close
        // before re-login; cancel only closes the dialog.
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout(MainActivity.class);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();// 使用show()方法显示出对话框，该方法本质还是调用create()和show()，所以就没有这么写
    }

    public void showAlterDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);// 创建一个AlertDialog对话框
        // 设置“标题”、“信息”、“图标”、“按钮”
        // 其中按钮又分为setPositiveButton(确定)和setNegativeButton(取消)
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.drawable.error);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();// 使用show()方法显示出对话框，该方法本质还是调用create()和show()，所以就没有这么写
    }

}
