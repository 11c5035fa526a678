/*
 * Main screen shown after login: three tabs (scheduled tasks, environment variables, settings)
 * share one layout, and the static tabIndex picks which container initData shows and which list it
 * fetches. Every request builds its URL from MessagePool.appUser's server URL plus a Constants
 * path, sends the access token, and hands the raw reply body to mHandler under a HandlerMSG code
 * (or 404 on an IOException). The handler callback parses each reply as a ResponseVo, treats code
 * 200 as success and 401 as an expired login, and updates views or dialogs. Most successful
 * changes call initData again so the visible tab is reloaded from the server. The task-info,
 * task-edit, env add/edit and update dialogs live in static fields so the handler cases and
 * callbacks can dismiss whichever one was built last.
 */
package cn.cynefen.qlmb.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.cynefen.qlmb.R;
import cn.cynefen.qlmb.adapter.EnvListAdapter;
import cn.cynefen.qlmb.adapter.LoginLogListAdapter;
import cn.cynefen.qlmb.adapter.TaskListAdapter;
import cn.cynefen.qlmb.data.constants.Constants;
import cn.cynefen.qlmb.data.constants.Constants.HandlerMSG;
import cn.cynefen.qlmb.data.constants.MessagePool;
import cn.cynefen.qlmb.data.constants.MyDialogType;
import cn.cynefen.qlmb.data.ql.Env;
import cn.cynefen.qlmb.data.ql.LoginInfo;
import cn.cynefen.qlmb.data.ql.Task;
import cn.cynefen.qlmb.data.ql.VersionUpdate;
import cn.cynefen.qlmb.data.vo.ResponseVo;
import cn.cynefen.qlmb.utils.CronUtils;
import cn.cynefen.qlmb.utils.LogCat;
import cn.cynefen.qlmb.utils.http.OkHttpUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Needs MessagePool.appUser to be set. onCreate sends the user back to login when it is not, and
 * every request method below reads its server URL and access token without checking for null.
 */
public class MainActivity extends BaseActivity {

    /**
     * Shows the logged-in account name. initInfo sets it once, during onCreate.
     */
    private TextView userAccountInfoView;
    /**
     * Heading text that initData replaces with the current tab's name.
     */
    private TextView topic_title;
    /**
     * Task list. Each successful GET_TASK_LIST reply installs a new TaskListAdapter holding the
     * reordered list.
     */
    private ListView task_list_view;
    /**
     * Environment variable list. Each successful GET_ENV_LIST reply installs a new EnvListAdapter,
     * and row taps wire that row's delete, enable/disable and edit icons.
     */
    private ListView env_list_view;
    /**
     * Reloads whichever tab is current by calling initData.
     */
    private FloatingActionButton refresh_btn;
    /**
     * Visible only on tab "2", where showAdd opens the empty add-variable dialog.
     */
    private FloatingActionButton add_btn;
    /**
     * Loading indicator shown by getTaskList and getEnvList before their request. The handler
     * cases hide it once a non-empty reply arrives.
     */
    private LinearLayout data_load_view;
    /**
     * Empty-state view shared by the task and environment tabs, shown when the parsed list is null
     * or empty.
     */
    private LinearLayout no_data_view;
    /**
     * Tapping it asks for logout confirmation through showAlterDialog with TWO_BTN_QUESTION.
     */
    private ImageView app_info_btn;

    // 版本更新
    @SuppressLint("StaticFieldLeak")
    private static AlertDialog updateDialog;

    /**
     * Formats the next-run, last-run and creation times in showTaskInfo, using a 24-hour clock
     * with the year first. It is used only from UI callbacks in this class.
     */
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Current tab: "1" tasks, "2" environment variables, "3" settings. changeTable copies it from
     * the tapped view's tag. Being static, it keeps its value for as long as the class stays
     * loaded, so a new MainActivity opens on the last tab used.
     */
    private static String tabIndex = "1";

    /**
     * initData shows exactly one of task_view, env_view and set_view. ts_set_view is shown only
     * when the notification settings reply carries a non-empty type.
     */
    private LinearLayout task_view, env_view, set_view, ts_set_view;

    /**
     * Rebuilt on each showUpdateTask call. Case EDIT_TASK dismisses it after a successful save, so
     * the field must refer to the dialog that sent the request.
     */
    @SuppressLint("StaticFieldLeak")
    private static AlertDialog showTaskUpdateDialog;
    /**
     * Rebuilt on each showTaskInfo call. Cases DISABLE_TASK and ENABLE_TASK dismiss it on success.
     */
    @SuppressLint("StaticFieldLeak")
    private static AlertDialog showTaskInfoDialog;
    /**
     * Rebuilt on each showEnvEdit call. It is dismissed by cases ADD_ENV and EDIT_ENV on success,
     * and by the addEnv and editEnv failure callbacks.
     */
    @SuppressLint("StaticFieldLeak")
    private static AlertDialog addEnvDialog;

    // 消息推送
    private ImageView msg_switch;
    /**
     * Shows the notification type string from the NOTIFICATION_STATUS reply.
     */
    private TextView ts_type;
    /**
     * Shows the log removal period padded with spaces, for example " 7 ". updateLogRemoveSet
     * parses this text back, so it also serves as the current value.
     */
    private TextView log_remove_pl;
    /**
     * Decreases the log removal period by one day through updateLogRemoveSet(-1).
     */
    private ImageView jianDay;
    /**
     * Increases the log removal period by one day through updateLogRemoveSet(1).
     */
    private ImageView jiaDay;

    /**
     * Triggers updateQl, whose reply is handled by case UPDATE_QLMB.
     */
    private Button update_ql;

    /**
     * Shown when the login log reply is empty or the request fails with a code other than 401.
     */
    private TextView loginNoData;
    /**
     * Login log list, filled with a LoginLogListAdapter by case LOGIN_LOG_LIST.
     */
    private ListView loginLogList;

    /**
     * The steps run in a fixed order: login guard, view lookup, account label, first data load,
     * listener wiring, then registration with FinishActivityManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Without a logged-in user, this sends LoginActivity the extra reLogin = "1", sets
        // logoutFlag and finishes. The return stops before any view lookup, so no listener or
        // request is set up for a user that is not there.
        if (null == MessagePool.appUser) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("reLogin", "1");
            startActivity(intent);
            MessagePool.logoutFlag = true;
            finish();
            return;
        }
        // These lookups must follow setContentView, because each ID is resolved inside
        // activity_main.
        userAccountInfoView = findViewById(R.id.invoice_loginUserInfo);
        topic_title = findViewById(R.id.topic_title);
        data_load_view = findViewById(R.id.data_load_view);
        no_data_view = findViewById(R.id.no_data_view);
        task_list_view = findViewById(R.id.task_list_view);
        env_list_view = findViewById(R.id.env_list_view);
        task_view = findViewById(R.id.task_view);
        env_view = findViewById(R.id.env_view);
        set_view = findViewById(R.id.set_view);
        app_info_btn = findViewById(R.id.app_info_btn);
        refresh_btn = findViewById(R.id.refresh_btn);
        add_btn = findViewById(R.id.add_btn);
        msg_switch = findViewById(R.id.msg_switch);
        ts_set_view = findViewById(R.id.ts_set_view);
        ts_type = findViewById(R.id.ts_type);
        log_remove_pl = findViewById(R.id.log_remove_pl);
        jianDay = findViewById(R.id.jianDay);
        jiaDay = findViewById(R.id.jiaDay);
        update_ql = findViewById(R.id.update_ql);
        loginNoData = findViewById(R.id.loginNoData);
        loginLogList = findViewById(R.id.loginLogList);
        // Reads appUser's account name and relies on the guard above having returned when appUser
        // is null.
        initInfo();
        // 默认初始化
        initData();

        // etype TWO_BTN_QUESTION selects the logout confirmation in showAlterDialog.
        app_info_btn.setOnClickListener((v) -> showAlterDialog("退出", "确认要退出登录吗？", MyDialogType.TWO_BTN_QUESTION));
        // 展示定时任务信息
        task_list_view.setOnItemClickListener((parent, view, position, id) -> {
            // getItemAtPosition returns the adapter's own item, so the cast assumes the list holds
            // TaskListAdapter data built from Task objects.
            Task t = (Task) task_list_view.getItemAtPosition(position);
            // Opens the detail dialog, whose buttons run, toggle, edit or show the log of this
            // task.
            showTaskInfo(t);

        });
        // 刷新
        refresh_btn.setOnClickListener((btn) -> initData());
        // 环境变量编辑界面
        env_list_view.setOnItemClickListener((parent, view, position, id) -> {
            // The Env taken here is captured by the icon listeners below, so each icon acts on the
            // row that was tapped.
            Env s = (Env) env_list_view.getItemAtPosition(position);

            // getChildAt is indexed by visible rows only, so the adapter position is shifted by
            // the first visible position. For example, position 12 with first visible 10 gives
            // child 2. The icon listeners are attached only when a row is tapped.
            ImageView del = env_list_view.getChildAt(position - env_list_view.getFirstVisiblePosition()).findViewById(R.id.delete_env);
            // cType 1 means delete in showQuestionAlterDialog, which calls delEnv with this
            // variable's _id once confirmed.
            del.setOnClickListener((v) -> showQuestionAlterDialog("操作提示", "确定要删除变量：" + s.getName() + "吗？", 1, s.get_id()));

            ImageView disableEnv = env_list_view.getChildAt(position - env_list_view.getFirstVisiblePosition()).findViewById(R.id.disable_env);
            disableEnv.setOnClickListener((v) -> {
                // Status 1 is handled as a disabled variable, so the icon offers enabling (cType
                // 2). Any other status offers disabling (cType 3). Both go through disableEnv
                // after confirmation.
                if (s.getStatus() == 1) {
                    showQuestionAlterDialog("操作提示", "确定要启用变量" + s.getName() + "吗？", 2, s.get_id());
                } else {
                    showQuestionAlterDialog("操作提示", "确定要禁用变量" + s.getName() + "吗？", 3, s.get_id());
                }
            });

            ImageView edit = env_list_view.getChildAt(position - env_list_view.getFirstVisiblePosition()).findViewById(R.id.edit_env);
            // Opens the shared add/edit dialog in edit mode. A non-null Env pre-fills the fields
            // and makes the save call editEnv.
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEnvEdit(s);
                }
            });
        });

        // 增加按钮
        add_btn.setOnClickListener((v) -> showAdd());

        // Adds one day. updateLogRemoveSet rejects a result outside 1 to 99 before any request is
        // sent.
        jiaDay.setOnClickListener((v) -> updateLogRemoveSet(1));

        // Subtracts one day. With the label at " 1 " the result is 0, so the range check shows an
        // alert instead.
        jianDay.setOnClickListener((v) -> updateLogRemoveSet(-1));

        // Sends the update check. A reply with hasNewVersion true opens showUpdateWindow.
        update_ql.setOnClickListener((v) -> updateQl());

        // 将当前活动加入集合
        FinishActivityManager.getManager().addActivity(this);
    }

    /**
     * Builds a new detail dialog on every tap and stores it in showTaskInfoDialog. The lookups
     * follow show(), after which the dialog's content view is in place. The buttons hand the
     * task's _id or the task itself to runTask, disableTask, showUpdateTask and showTaskLog.
     */
    private void showTaskInfo(Task t) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_task_info, null);

        // TransparentDialog styles the custom layout. The builder itself supplies no title or
        // buttons.
        AlertDialog.Builder taskInfoBuilder = new AlertDialog.Builder(MainActivity.this, R.style.TransparentDialog);
        taskInfoBuilder.setView(layout);
        showTaskInfoDialog = taskInfoBuilder.create();
        // 点击弹框之外的地方弹框不消失
        showTaskInfoDialog.setCanceledOnTouchOutside(false);
        showTaskInfoDialog.show();

        ImageView close_task_info = showTaskInfoDialog.findViewById(R.id.close_task_info);
        // The close icon is the only way out of this dialog, since touches outside are ignored.
        close_task_info.setOnClickListener((v) -> showTaskInfoDialog.dismiss());

        TextView info_task_name = showTaskInfoDialog.findViewById(R.id.info_task_name);
        info_task_name.setText(t.getName());

        // Schedule as stored on the task. It is reused unchanged in the error text below so the
        // user sees the original value.
        String cron = t.getSchedule();
        TextView info_task_next_time = showTaskInfoDialog.findViewById(R.id.info_task_next_time);
        // ? 表示空
        try {
            // Adds a trailing " ?" field only when the schedule lacks one. For example, "0 30 8 *
            // *" becomes "0 30 8 * * ?", while "0 30 8 * * ?" is passed as is.
            Date date = CronUtils.getNextExecution(cron.endsWith("?") ? cron : cron + " ?");
            info_task_next_time.setText("下次运行时间：" + sdf.format(date));
        } catch (Exception e){
            LogCat.e("解析cron表达式异常，task name:" + t.getName() + "  cron 表达式：" + cron + "  <---" + t.getSchedule());
            info_task_next_time.setText("下次运行时间：未设置（cron=" + cron + "）");
        }

        // Stored in seconds, so it is multiplied by 1000 before Date. The Long is unboxed and
        // multiplied as a long, so large values do not wrap. For example, 60 becomes 60000 ms.
        Long last_execution_time = t.getLast_execution_time();
        TextView info_task_last_time = showTaskInfoDialog.findViewById(R.id.info_task_last_time);
        if (last_execution_time == null) {
            info_task_last_time.setText("最后运行时间：暂时没有运行过");
        } else {
            info_task_last_time.setText("最后运行时间：" + sdf.format(new Date(last_execution_time * 1000)));
        }

        // Shown as the raw number followed by the seconds unit. It is not converted.
        TextView info_last_running_time = showTaskInfoDialog.findViewById(R.id.info_task_run_time);
        if (t.getLast_running_time() == null) {
            info_last_running_time.setText("上次运行时长：暂时没有运行过");
        } else {
            info_last_running_time.setText("上次运行时长：" + t.getLast_running_time() + "秒");
        }

        // Four action buttons of the dialog. Only disable_task has its label changed here, and
        // only for a disabled task.
        Button update_task = showTaskInfoDialog.findViewById(R.id.update_task);
        Button disable_task = showTaskInfoDialog.findViewById(R.id.disable_task);
        Button show_task_log = showTaskInfoDialog.findViewById(R.id.show_task_log);
        Button run_task = showTaskInfoDialog.findViewById(R.id.run_task);

        TextView info_task_status = showTaskInfoDialog.findViewById(R.id.info_task_status);
        Integer status = t.getStatus();

        // isDisabled 1 takes precedence, so a disabled task shows "已禁用" whatever its status. Only
        // enabled tasks read status, where 1 means idle and any other value means running.
        if (t.getIsDisabled() == 1) {
            // 已经禁用
            info_task_status.setText("已禁用");
            info_task_status.setTextColor(Color.RED);

            disable_task.setText("启用任务");
        } else {
            // 没有禁用
            if (status == 1) {
                info_task_status.setText("空闲中");
                info_task_status.setTextColor(Color.BLACK);
            } else {
                info_task_status.setText("运行中");
                info_task_status.setTextColor(Color.GREEN);
            }
        }

        TextView info_task_create_time = showTaskInfoDialog.findViewById(R.id.info_task_create_time);
        // Creation time is used directly as milliseconds, unlike the last execution time above,
        // which is scaled from seconds.
        info_task_create_time.setText("任务创建时间：" + sdf.format(new Date(t.getCreated())));

        TextView info_task_command = showTaskInfoDialog.findViewById(R.id.info_task_command);
        info_task_command.setText("任务命令脚本：" + t.getCommand());

        // Case RUN_TASK reloads the list on success but leaves this dialog open.
        run_task.setOnClickListener((btn) -> runTask(t.get_id()));

        disable_task.setOnClickListener((btn) -> {
            // The task's current isDisabled value picks the request: 1 calls the enable endpoint,
            // and 0 the disable one. So the button toggles the state.
            disableTask(t.get_id(), t.getIsDisabled());
        });
        update_task.setOnClickListener((btn) -> {
            // Opens the edit dialog on top of this one. A successful EDIT_TASK dismisses only the
            // edit dialog.
            showUpdateTask(t);
        });

        show_task_log.setOnClickListener((btn) -> {
            // Fetches the log by task id. Case SHOW_TASK_LOG shows the returned data in a plain
            // dialog.
            showTaskLog(t.get_id());
        });

        // The window is resized after show() to 85% of the display width. For a 1080-pixel
        // display, lp.width = (int)(1080 * 0.85) = 918.
        Window dialogWindow = showTaskInfoDialog.getWindow();
        WindowManager manager = getWindowManager();
        //获取手机屏幕的大小
        Display display = manager.getDefaultDisplay();
        //获取此Window的WindowManager.LayoutParams
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //窗口的宽度为屏幕的0.85
        lp.width = (int) (display.getWidth() * 0.85);
        //将属性重新设置给窗口
        dialogWindow.setAttributes(lp);

    }

    /**
     * Tab switch driven by the clicked view's tag. A tag of "2" sets tabIndex to "2", so initData
     * shows the environment tab and fetches its list.
     */
    public void changeTable(View view) {
        String value = view.getTag().toString();
        LogCat.i("click view tag:" + value);
        tabIndex = value;
        initData();
    }

    /**
     * Pre-fills name, schedule and command from the task. The confirm button checks them in that
     * order and stops at the first failure, leaving the dialog open with the typed values.
     */
    public void showUpdateTask(Task t) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_update_task, null);

        AlertDialog.Builder updateTaskBuilder = new AlertDialog.Builder(MainActivity.this, R.style.TransparentDialog);
        updateTaskBuilder.setView(layout);
        // Stored statically so case EDIT_TASK can close it once the server accepts the change.
        showTaskUpdateDialog = updateTaskBuilder.create();
        // 点击弹框之外的地方弹框不消失
        showTaskUpdateDialog.setCanceledOnTouchOutside(false);
        showTaskUpdateDialog.show();

        // 初始化
        EditText et_task_name = showTaskUpdateDialog.findViewById(R.id.et_task_name);
        et_task_name.setText(t.getName());
        EditText et_task_cron = showTaskUpdateDialog.findViewById(R.id.et_task_cron);
        et_task_cron.setText(t.getSchedule());
        EditText et_task_value = showTaskUpdateDialog.findViewById(R.id.et_task_value);
        et_task_value.setText(t.getCommand());

        Button task_edit_no_btn = showTaskUpdateDialog.findViewById(R.id.task_edit_no_btn);
        Button task_edit_yes_btn = showTaskUpdateDialog.findViewById(R.id.task_edit_yes_btn);

        task_edit_no_btn.setOnClickListener((btn) -> showTaskUpdateDialog.dismiss());

        task_edit_yes_btn.setOnClickListener((btn) -> {
            // The request carries only the task's _id plus the three edited fields. Everything
            // else comes from a fresh Task, not the original.
            Task n = new Task();
            n.set_id(t.get_id());
            String name = et_task_name.getText().toString();
            // Whitespace-only input such as "   " counts as empty, because the length is measured
            // after trim.
            if (name == null || name.trim().length() <= 0) {
                showAlterDialog("输入错误", "名称不能为空！");
                return;
            }
            // The untrimmed name is saved, so leading or trailing spaces reach the server.
            n.setName(name);
            String cron = et_task_cron.getText().toString();
            if (cron == null || cron.trim().length() <= 0) {
                showAlterDialog("输入错误", "cron表达式不能为空！");
                return;
            }
            // 校验cron表达式能否被解析（与任务列表一样，缺少时补上" ?"）
            if (!CronUtils.isValid(cron.endsWith("?") ? cron : cron + " ?")) {
                showAlterDialog("输入错误", "cron表达式不能被解析！");
                return;
            }
            // The cron is stored as typed. The " ?" suffix is added only for the validity check
            // above, not to the value that is sent.
            n.setSchedule(cron);
            String value = et_task_value.getText().toString();
            if (value == null || value.trim().length() <= 0) {
                showAlterDialog("输入错误", "命令不能为空！");
                return;
            }
            n.setCommand(value);
            // A network failure posts 404 and keeps the dialog open. A server reply is handled by
            // case EDIT_TASK.
            updateTask(n);
        });

        Window dialogWindow = showTaskUpdateDialog.getWindow();
        WindowManager manager = getWindowManager();
        //获取手机屏幕的大小
        Display display = manager.getDefaultDisplay();
        //获取此Window的WindowManager.LayoutParams
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //窗口的宽度为屏幕的0.85
        lp.width = (int) (display.getWidth() * 0.85);

        //将属性重新设置给窗口
        dialogWindow.setAttributes(lp);

    }

    /**
     * Sends the edited task as a JSON object in a PUT to EDIT_TASK. A null task just closes the
     * edit dialog without any request.
     */
    private void updateTask(Task value) {

        if (value == null) {
            showTaskUpdateDialog.dismiss();
            return;
        }

        String url = MessagePool.appUser.getServerUrl() + Constants.EDIT_TASK;

        OkHttpUtils.getInstance().doPutRequest(url, MessagePool.appUser.getAccessToken(), JSON.toJSONString(value), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogCat.e("onError:" + e.toString());
                // 404 is this class's code for an IOException before any reply. Case 404 shows a
                // generic network error dialog.
                mHandler.sendMessage(Message.obtain(mHandler, 404));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to a String in the callback, and only that String travels in
                // msg.obj for the handler to parse.
                String result = response.body().string();
                mHandler.sendMessage(Message.obtain(mHandler, HandlerMSG.EDIT_TASK, result));
            }
        });
    }

    /**
     * The path template's "###" marker is replaced with the task id. String.replace substitutes
     * every occurrence, not just the first.
     */
    public void showTaskLog(String id) {
        String url = MessagePool.appUser.getServerUrl() + Constants.SHOW_TASK_LOG;
        url = url.replace("###", id);
        OkHttpUtils.getInstance().doGetRequest(url, MessagePool.appUser.getAccessToken(), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogCat.e("onError:" + e.toString());
                mHandler.sendMessage(Message.obtain(mHandler, 404));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // Case SHOW_TASK_LOG shows the reply's data, converted with toString, in showLog's
                // dialog.
                mHandler.sendMessage(Message.obtain(mHandler, HandlerMSG.SHOW_TASK_LOG, result));
            }
        });
    }

    /**
     * type is the task's isDisabled value. 1 calls the enable endpoint and reports as ENABLE_TASK;
     * any other value calls the disable endpoint and reports as DISABLE_TASK.
     */
    public void disableTask(String id, int type) {
        String url = MessagePool.appUser.getServerUrl() + (type == 1 ? Constants.ENABLE_TASK : Constants.DISABLE_TASK);
        // The body is a JSON array holding one id. For example, id abc gives ["abc"].
        String value = "[\"" + id + "\"]";
        OkHttpUtils.getInstance().doPutRequest(url, MessagePool.appUser.getAccessToken(), value, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogCat.e("onError:" + e.toString());
                mHandler.sendMessage(Message.obtain(mHandler, 404));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // type is captured from the method argument, so the reply code matches the
                // endpoint chosen above.
                if (type == 1) {
                    mHandler.sendMessage(Message.obtain(mHandler, HandlerMSG.ENABLE_TASK, result));
                } else {
                    mHandler.sendMessage(Message.obtain(mHandler, HandlerMSG.DISABLE_TASK, result));
                }
            }
        });
    }

    /**
     * Starts a task: PUT to RUN_TASK with a one-id JSON array body, with the reply handled as
     * RUN_TASK.
     */
    public void runTask(String taskId) {
        String url = MessagePool.appUser.getServerUrl() + Constants.RUN_TASK;
        String value = "[\"" + taskId + "\"]";
        OkHttpUtils.getInstance().doPutRequest(url, MessagePool.appUser.getAccessToken(), value, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogCat.e("onError:" + e.toString());
                mHandler.sendMessage(Message.obtain(mHandler, 404));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                mHandler.sendMessage(Message.obtain(mHandler, HandlerMSG.RUN_TASK, result));
            }
        });
    }

    /**
     * Plain text dialog for task log output. The positive button's listener is empty, so pressing
     * it only closes the dialog.
     */
    public void showLog(String data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("运行日志").setMessage(data).setIcon(R.mipmap.ic_launcher).setPositiveButton("确定", (dialog, which) -> {
        });
        builder.create().show();
    }

    /**
     * The three settings requests run concurrently. Their replies arrive in any order under
     * separate codes NOTIFICATION_STATUS, LOG_REMOVE_DAY and LOGIN_LOG_LIST.
     */
    public void initSetInfo() {
        getNotificationStatusSet();
        getLogRemoveSet();
        getLoginLog();
    }

    /**
     * 更新青龙
     */
    private void updateQl() {
        // The URL is logged before the request so the update endpoint can be checked in the log
        // output.
        String url = MessagePool.appUser.getServerUrl() + Constants.UPDATE_QLMB;
        LogCat.e("send to url:" + url);
        // The update check is a PUT with an empty JSON object as its body. The reply is handled as
        // UPDATE_QLMB.
        OkHttpUtils.getInstance().doPutRequest(url, MessagePool.appUser.getAccessToken(), "{}", new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogCat.e("onError:" + e.toString());
                mHandler.sendMessage(Message.obtain(mHandler, 404));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                mHandler.sendMessage(Message.obtain(mHandler, HandlerMSG.UPDATE_QLMB, result));
            }
        });
    }

    /**
     * 获取通知推送信息
     */
    private void getNotificationStatusSet() {
        // Reads the notification push settings. Case NOTIFICATION_STATUS turns the reply's "type"
        // into the toggle image and the ts_type text.
        String url = MessagePool.appUser.getServerUrl() + Constants.NOTIFICATION_STATUS;
        OkHttpUtils.getInstance().doGetRequest(url, MessagePool.appUser.getAccessToken(), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogCat.e("onError:" + e.toString());
                mHandler.sendMessage(Message.obtain(mHandler, 404));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                mHandler.sendMessage(Message.obtain(mHandler, HandlerMSG.NOTIFICATION_STATUS, result));
            }
        });
    }

    /**
     * 获取日志删除周期
     */
    private void getLogRemoveSet() {
        // Reads the log removal period. Case LOG_REMOVE_DAY writes it into log_remove_pl with
        // padding spaces.
        String url = MessagePool.appUser.getServerUrl() + Constants.LOG_REMOVE_DAY;
        OkHttpUtils.getInstance().doGetRequest(url, MessagePool.appUser.getAccessToken(), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogCat.e("onError:" + e.toString());
                mHandler.sendMessage(Message.obtain(mHandler, 404));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                mHandler.sendMessage(Message.obtain(mHandler, HandlerMSG.LOG_REMOVE_DAY, result));
            }
        });
    }

    /**
     * num comes from the +/- buttons as 1 or -1. The new period must fall between 1 and 99;
     * otherwise an alert is shown and nothing is sent. For example, " 99 " plus 1 gives 100 and is
     * rejected.
     */
    private void updateLogRemoveSet(int num) {
        // 显示的数值两侧带有空格
        String numStr = log_remove_pl.getText().toString().trim();
        // The label holds a padded integer such as " 7 ", written by case LOG_REMOVE_DAY, so it
        // is trimmed before parsing. A non-numeric label would make parseInt throw. With a label of
        // 7 and num = 1, 8 is sent.
        int finalNum = Integer.parseInt(numStr) + num;
        // Bounds are exclusive on both sides, which allows 1 through 99.
        if (finalNum > 0 && finalNum < 100) {
            String url = MessagePool.appUser.getServerUrl() + Constants.UPDATE_LOG_REMOVE_DAY;
            // The body is built by concatenation. A final value of 8 gives {"frequency": 8}.
            String body = "{\"frequency\": " + finalNum + "}";
            OkHttpUtils.getInstance().doPutRequest(url, MessagePool.appUser.getAccessToken(), body, new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    LogCat.e("onError:" + e.toString());
                    mHandler.sendMessage(Message.obtain(mHandler, 404));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    // Case UPDATE_LOG_REMOVE_DAY does not set the label itself. On 200 it calls
                    // getLogRemoveSet again, so the label shows the server's stored value.
                    mHandler.sendMessage(Message.obtain(mHandler, HandlerMSG.UPDATE_LOG_REMOVE_DAY, result));
                }
            });
            // Returning here skips the out-of-range alert below.
            return;
        }
        showAlterDialog("数值范围超出", "本app限制日志删除频率范围是1~99天！");
    }

    /**
     * Shown only from case UPDATE_QLMB, when hasNewVersion is true.
     */
    private void showUpdateWindow(VersionUpdate versionUpdate) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_update, null);

        AlertDialog.Builder updateBuilder = new AlertDialog.Builder(MainActivity.this, R.style.TransparentDialog);
        updateBuilder.setView(layout);
        // Assigned statically so the cancel listener dismisses the dialog created in this call.
        updateDialog = updateBuilder.create();
        // 点击弹框之外的地方弹框不消失
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();

        TextView newVersion = updateDialog.findViewById(R.id.newVersion);
        // Version text and change log come straight from the VersionUpdate parsed in case
        // UPDATE_QLMB.
        newVersion.setText("最新版本：" + versionUpdate.getLastVersion());
        TextView versionLog = updateDialog.findViewById(R.id.versionLog);
        versionLog.setText(versionUpdate.getLastLog());

        Button version_no_btn = updateDialog.findViewById(R.id.version_no_btn);
        Button version_yes_btn = updateDialog.findViewById(R.id.version_yes_btn);

        version_no_btn.setOnClickListener((v) -> updateDialog.dismiss());

        version_yes_btn.setOnClickListener((v) -> {
            showToast("点击了更新");
        });

        Window dialogWindow = updateDialog.getWindow();
        WindowManager manager = getWindowManager();
        //获取手机屏幕的大小
        Display display = manager.getDefaultDisplay();
        //获取此Window的WindowManager.LayoutParams
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //窗口的宽度为屏幕的0.85
        lp.width = (int) (display.getWidth() * 0.85);

        //将属性重新设置给窗口
        dialogWindow.setAttributes(lp);
    }


    /**
     * 获取登录日志
     */
    private void getLoginLog() {
        // Fetches the login log. Case LOGIN_LOG_LIST fills loginLogList or shows loginNoData.
        String url = MessagePool.appUser.getServerUrl() + Constants.LOGIN_LOG_LIST;
        OkHttpUtils.getInstance().doGetRequest(url, MessagePool.appUser.getAccessToken(), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogCat.e("onError:" + e.toString());
                mHandler.sendMessage(Message.obtain(mHandler, 404));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                mHandler.sendMessage(Message.obtain(mHandler, HandlerMSG.LOGIN_LOG_LIST, result));
            }
        });
    }

    // 只初始化数据
    private void initData() {
        // Each branch sets the visibility of all three containers and the add button, so switching
        // tabs leaves only the chosen one showing. Tabs 1 and 2 fetch their whole list, since a
        // null search value adds no filter. Tab 3 starts three settings requests.
        if (tabIndex.equals("1")) {
            topic_title.setText("定时任务");
            task_view.setVisibility(View.VISIBLE);
            env_view.setVisibility(View.GONE);
            set_view.setVisibility(View.GONE);
            add_btn.setVisibility(View.GONE);
            getTaskList(null);
        } else if (tabIndex.equals("2")) {
            topic_title.setText("环境变量");
            task_view.setVisibility(View.GONE);
            env_view.setVisibility(View.VISIBLE);
            set_view.setVisibility(View.GONE);
            add_btn.setVisibility(View.VISIBLE);
            getEnvList(null);
        } else if (tabIndex.equals("3")) {
            topic_title.setText("系统设置");
            add_btn.setVisibility(View.GONE);
            task_view.setVisibility(View.GONE);
            env_view.setVisibility(View.GONE);
            set_view.setVisibility(View.VISIBLE);
            initSetInfo();
        } else {
            LogCat.i("tabIndex error:" + tabIndex);
        }
    }

    /**
     * 获取环境变量
     */
    private void getEnvList(String value) {
        // Appends "&t=" with the current time in milliseconds, so the URL differs on every call. A
        // non-null search value is appended after it, unencoded.
        String url = MessagePool.appUser.getServerUrl() + Constants.GET_ENV_LIST + "&t=" + System.currentTimeMillis();
        if (value != null) {
            url += ("&searchValue=" + value);
        }
        LogCat.e("send url:" + url);
        // The loading view is shown and the empty-state view hidden until case GET_ENV_LIST
        // parses a reply.
        data_load_view.setVisibility(View.VISIBLE);
        no_data_view.setVisibility(View.GONE);
        OkHttpUtils.getInstance().doGetRequest(url, MessagePool.appUser.getAccessToken(), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogCat.e("onError:" + e.toString());
                mHandler.sendMessage(Message.obtain(mHandler, 404));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                mHandler.sendMessage(Message.obtain(mHandler, HandlerMSG.GET_ENV_LIST, result));
            }
        });
    }


    /**
     * 查询任务
     */
    private void getTaskList(String value) {
        // Built the same way as getEnvList's URL: GET_TASK_LIST plus "&t=" with the current
        // milliseconds, then an optional searchValue.
        String url = MessagePool.appUser.getServerUrl() + Constants.GET_TASK_LIST + "&t=" + System.currentTimeMillis();
        if (value != null) {
            url += ("&searchValue=" + value);
        }
        LogCat.e("getTaskList send url:" + url);
        // The loading view is shown and the empty-state view hidden until case GET_TASK_LIST
        // parses a reply.
        data_load_view.setVisibility(View.VISIBLE);
        no_data_view.setVisibility(View.GONE);
        OkHttpUtils.getInstance().doGetRequest(url, MessagePool.appUser.getAccessToken(), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogCat.e("onError:" + e.toString());
                mHandler.sendMessage(Message.obtain(mHandler, 404));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                mHandler.sendMessage(Message.obtain(mHandler, HandlerMSG.GET_TASK_LIST, result));
            }
        });
    }


    /**
     * 初始化界面信息
     */
    private void initInfo() {
        // Called only after onCreate's login guard, so appUser is non-null here.
        userAccountInfoView.setText(MessagePool.appUser.getuAccount());
    }

    /**
     * 提示框
     */
    private void showAlterDialog(String topic, String value, int etype) {
        // Only etype TWO_BTN_QUESTION adds the logout confirm/cancel buttons. Any other etype
        // shows a plain message dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(topic);
        builder.setMessage(value);
        if (MyDialogType.TWO_BTN_QUESTION == etype) {
            // 退出
            builder.setIcon(R.drawable.warning);
            // Confirming logs out through logout(null). Cancel has an empty listener and just
            // closes the dialog.
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logout(null);
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        builder.show();
    }

    /**
     * 疑问提示框
     */
    private void showQuestionAlterDialog(String topic, String value, int cType, String id) {
        // Confirmation for environment-variable actions. On confirm, cType 1 deletes, 2 enables
        // and 3 disables the variable with the given _id. Any other cType does nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(topic);
        builder.setMessage(value);
        builder.setIcon(R.drawable.warning);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cType == 1) {
                    delEnv(id);
                } else if (cType == 2) {
                    // cType is passed on unchanged so disableEnv can pick the enable endpoint for
                    // 2.
                    disableEnv(id, cType);
                } else if (cType == 3) {
                    // cType 3 falls into disableEnv's non-2 path: the disable endpoint and
                    // DISABLE_ENV.
                    disableEnv(id, cType);
                }
            }
        });

        // Cancel only confirms the cancellation with a toast. No request is made.
        builder.setNegativeButton("取消", (dialogInterface, i)
                -> showToast("用户取消了操作！"));
        builder.show();

    }

    /**
     * 启用/禁用环境变量
     */
    public void disableEnv(String id, int cType) {
        // cType 2 picks the enable endpoint and result code ENABLE_ENV. Every other value picks
        // disable and DISABLE_ENV.
        String url = MessagePool.appUser.getServerUrl() + (cType == 2 ? Constants.ENABLE_ENV : Constants.DISABLE_ENV);
        // One-element JSON array of the variable id, in the same format used for the task
        // endpoints.
        String value = "[\"" + id + "\"]";
        // A progress dialog is shown before sending. Both callbacks dismiss it before posting
        // their message.
        showProgressDialog("", cType == 2 ? "环境变量启用中..." : "环境变量禁用中...");
        LogCat.e("send to url:" + url + "    cType:" + cType);
        OkHttpUtils.getInstance().doPutRequest(url, MessagePool.appUser.getAccessToken(), value, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogCat.e("onError:" + e.toString());
                dismissProgressDialog();
                mHandler.sendMessage(Message.obtain(mHandler, 404));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressDialog();
                String result = response.body().string();
                mHandler.sendMessage(Message.obtain(mHandler, cType == 2 ? HandlerMSG.ENABLE_ENV : HandlerMSG.DISABLE_ENV, result));
            }
        });
    }


    /**
     * 删除环境变量
     */
    public void delEnv(String id) {
        // Deletes one variable with a DELETE carrying the one-id array body. No progress dialog is
        // shown, and case DELETE_ENV reloads the list on success.
        String url = MessagePool.appUser.getServerUrl() + Constants.DELETE_ENV;
        String value = "[\"" + id + "\"]";
        OkHttpUtils.getInstance().doDelRequest(url, MessagePool.appUser.getAccessToken(), value, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogCat.e("onError:" + e.toString());
                mHandler.sendMessage(Message.obtain(mHandler, 404));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                mHandler.sendMessage(Message.obtain(mHandler, HandlerMSG.DELETE_ENV, result));
            }
        });
    }

    /**
     * 添加环境变量
     */
    public void addEnv(Env env) {
        String url = MessagePool.appUser.getServerUrl() + Constants.ADD_ENV;
        // The add endpoint receives an array, so the one serialized Env is wrapped in brackets.
        // editEnv sends a bare object instead.
        String value = "[" + JSON.toJSONString(env) + "]";
        showProgressDialog("", "环境变量添加中...");
        OkHttpUtils.getInstance().doJsonRequest(url, MessagePool.appUser.getAccessToken(), value, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogCat.e("onError:" + e.toString());
                mHandler.sendMessage(Message.obtain(mHandler, 404));
                dismissProgressDialog();
                // On a network failure the add/edit dialog is closed. On any server reply it stays
                // open, and case ADD_ENV closes it only on code 200, so the entered values survive
                // a rejected add.
                addEnvDialog.dismiss();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The progress dialog is closed before reading the body. If reading throws, the
                // dialog is already gone.
                dismissProgressDialog();
                String result = response.body().string();
                mHandler.sendMessage(Message.obtain(mHandler, HandlerMSG.ADD_ENV, result));
            }
        });
    }

    /**
     * 修改环境变量
     */
    public void editEnv(Env env) {
        // The edit body is a single JSON object with the variable's _id set, sent by PUT.
        String url = MessagePool.appUser.getServerUrl() + Constants.EDIT_ENV;
        String value = JSON.toJSONString(env);
        showProgressDialog("", "环境变量修改中...");
        OkHttpUtils.getInstance().doPutRequest(url, MessagePool.appUser.getAccessToken(), value, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogCat.e("onError:" + e.toString());
                dismissProgressDialog();
                // As with add, a network failure closes the form. A server-side rejection keeps it
                // open through case EDIT_ENV.
                addEnvDialog.dismiss();
                mHandler.sendMessage(Message.obtain(mHandler, 404));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressDialog();
                String result = response.body().string();
                mHandler.sendMessage(Message.obtain(mHandler, HandlerMSG.EDIT_ENV, result));
            }
        });
    }


    /**
     * Shared dialog for adding (env == null) and editing a variable. Add mode shows the split
     * radio group, a blank form and the add title. Edit mode hides the group, pre-fills name,
     * value and remarks, and keeps the original _id for the save.
     */
    final void showEnvEdit(Env env) {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_add_env, null);

        AlertDialog.Builder envBuilder = new AlertDialog.Builder(MainActivity.this, R.style.TransparentDialog);
        envBuilder.setView(layout);
        // Stored statically because the ADD_ENV and EDIT_ENV cases and the failure callbacks close
        // it.
        addEnvDialog = envBuilder.create();
        // 点击弹框之外的地方弹框不消失
        addEnvDialog.setCanceledOnTouchOutside(false);
        addEnvDialog.show();

        RadioGroup env_auto_spit_view = addEnvDialog.findViewById(R.id.env_auto_spit_view);
        env_auto_spit_view.setVisibility(env == null ? View.VISIBLE : View.GONE);

        TextView add_env_title = addEnvDialog.findViewById(R.id.add_env_title);
        add_env_title.setText(env == null ? "添加环境变量" : "修改环境变量");

        EditText et_env_name = addEnvDialog.findViewById(R.id.et_env_name);
        // In add mode, setText(null) leaves the field empty.
        et_env_name.setText(env == null ? null : env.getName());
        EditText et_env_value = addEnvDialog.findViewById(R.id.et_env_value);
        et_env_value.setText(env == null ? null : env.getValue());
        EditText et_env_remark = addEnvDialog.findViewById(R.id.et_env_remark);
        et_env_remark.setText(env == null ? null : env.getRemarks());

        RadioButton radio_env_yes_sp = addEnvDialog.findViewById(R.id.radio_env_yes_sp);
        RadioButton radio_env_no_sp = addEnvDialog.findViewById(R.id.radio_env_no_sp);

        // 取消按钮
        Button env_no_btn = addEnvDialog.findViewById(R.id.env_no_btn);
        // 确认按钮
        Button env_yes_btn = addEnvDialog.findViewById(R.id.env_yes_btn);

        env_no_btn.setOnClickListener((v) -> addEnvDialog.dismiss());

        // A fresh Env is built from the three text fields on each press. The values are sent as
        // typed, empty strings included.
        env_yes_btn.setOnClickListener((v) -> {
            Env n = new Env();
            n.setName(et_env_name.getText().toString());
            n.setValue(et_env_value.getText().toString());
            n.setRemarks(et_env_remark.getText().toString());
            // The env passed to showEnvEdit picks the request: null means addEnv, otherwise
            // editEnv with the original _id copied in.
            if (env == null) {
                addEnv(n);
            } else {
                n.set_id(env.get_id());
                editEnv(n);
            }
        });

        Window dialogWindow = addEnvDialog.getWindow();
        WindowManager manager = getWindowManager();
        //获取手机屏幕的大小
        Display display = manager.getDefaultDisplay();
        //获取此Window的WindowManager.LayoutParams
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //窗口的宽度为屏幕的0.85
        lp.width = (int) (display.getWidth() * 0.85);
        //将属性重新设置给窗口
        dialogWindow.setAttributes(lp);
    }

    /**
     * 增加环境变量
     */
    private void showAdd() {
        // Only tab "2" opens a dialog. The branches for tabs "1" and "3" are empty, and initData
        // hides the add button on both.
        if (tabIndex.equals("1")) {

        } else if (tabIndex.equals("2")) {
            showEnvEdit(null);
        } else if (tabIndex.equals("3")) {

        } else {
            LogCat.i("tabIndex error:" + tabIndex);
        }

    }

    /**
     * Every network callback runs off the main thread and only posts a Message here. All view
     * updates happen in this callback, keyed by msg.what: 404 means the request itself failed, and
     * each HandlerMSG code belongs to one request method. A new request type needs its own unused
     * code and a case below.
     */
    private final Handler.Callback mHandlerCallback = new Handler.Callback() {
        // Every case follows one pattern: a null or empty body shows a network error, code 200
        // updates views, 401 opens showLogoutAlterDialog, and any other code shows respMsg in a
        // dialog or toast.
        @SuppressLint("SetTextI18n")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by every onFailure callback, so no reply exists to parse.
                case 404:
                    showAlterDialog("网络异常", "操作失败!");
                    break;
                case HandlerMSG.GET_TASK_LIST: // 定时任务列表
                    String result1 = (String) msg.obj;
                    if (result1 != null && result1.length() > 0) {
                        // The loading view is hidden only after a non-empty reply. An empty body
                        // leaves it visible behind the error dialog.
                        ResponseVo responseVo = JSON.parseObject(result1, ResponseVo.class);
                        data_load_view.setVisibility(View.GONE);
                        if (200 == responseVo.getCode()) {
                            LogCat.e("获取成功：code:" + responseVo.getCode());
                            LogCat.e("获取成功：data:" + JSON.toJSONString(responseVo.getData()));
                            // The untyped data is serialized back to JSON and parsed again as a
                            // Task list, which turns the generic value into typed objects.
                            List<Task> list = JSON.parseArray(JSON.toJSONString(responseVo.getData()), Task.class);

                            // Three passes rebuild the list: enabled tasks whose status is not 1
                            // first, then enabled tasks with status 1, then disabled tasks, each
                            // pass in server order. For example, [A idle, B running, C disabled, D
                            // running] becomes [B, D, A, C]. A task whose isDisabled is neither 0
                            // nor 1 is in no pass.
                            List<Task> lastList = new ArrayList<>();

                            // 优先展示运行中的
                            for (Task s : list) {
                                if (s.getIsDisabled() == 0 && s.getStatus() != 1) {
                                    lastList.add(s);
                                }
                            }

                            for (Task s : list) {
                                if (s.getIsDisabled() == 0 && s.getStatus() == 1) {
                                    lastList.add(s);
                                }
                            }

                            for (Task s : list) {
                                if (s.getIsDisabled() == 1) {
                                    lastList.add(s);
                                }
                            }

                            // An empty result shows the empty-state view but does not replace the
                            // list's adapter.
                            if (lastList.size() > 0) {
                                TaskListAdapter taskListAdapter = new TaskListAdapter(lastList, MainActivity.this);
                                task_list_view.setAdapter(taskListAdapter);
                                no_data_view.setVisibility(View.GONE);
                            } else {
                                no_data_view.setVisibility(View.VISIBLE);
                            }
                        } else {
                            LogCat.e("获取失败：code" + responseVo.getCode());
                            // 401 is handled separately from other failures because it means the
                            // stored login is no longer accepted.
                            if (401 == responseVo.getCode()) {
                                showLogoutAlterDialog();
                            } else {
                                showAlterDialog("查询失败", "获取数据异常，错误信息：" + responseVo.getRespMsg());
                            }
                        }
                    } else {
                        showAlterDialog("网络异常", "获取服务器数据异常，请稍后重试！");
                    }
                    break;
                case HandlerMSG.GET_ENV_LIST: // 环境变量
                    String result2 = (String) msg.obj;
                    if (result2 != null && result2.length() > 0) {
                        ResponseVo responseVo = JSON.parseObject(result2, ResponseVo.class);
                        data_load_view.setVisibility(View.GONE);
                        if (200 == responseVo.getCode()) {
                            LogCat.e("获取成功：code:" + responseVo.getCode());
                            LogCat.e("获取成功：data:" + JSON.toJSONString(responseVo.getData()));
                            List<Env> list = JSON.parseArray(JSON.toJSONString(responseVo.getData()), Env.class);
                            // A null or empty list shows the shared empty-state view, as on the
                            // task tab.
                            if (list != null && list.size() > 0) {
                                EnvListAdapter envListAdapter = new EnvListAdapter(list, MainActivity.this);
                                env_list_view.setAdapter(envListAdapter);
                                no_data_view.setVisibility(View.GONE);
                            } else {
                                no_data_view.setVisibility(View.VISIBLE);
                            }
                        } else {
                            LogCat.e("获取失败：code" + responseVo.getCode());
                            if (401 == responseVo.getCode()) {
                                showLogoutAlterDialog();
                            } else {
                                showAlterDialog("查询失败", "获取数据异常，错误信息：" + responseVo.getRespMsg());
                            }
                        }
                    } else {
                        showAlterDialog("网络异常", "获取服务器数据异常，请稍后重试！");
                    }
                    break;
                case HandlerMSG.RUN_TASK: // 执行定时任务
                    String result3 = (String) msg.obj;
                    if (result3 != null && result3.length() > 0) {
                        ResponseVo responseVo = JSON.parseObject(result3, ResponseVo.class);
                        data_load_view.setVisibility(View.GONE);
                        if (200 == responseVo.getCode()) {
                            LogCat.e("任务运行成功：code:" + responseVo.getCode());
                            // initData reloads whichever tab is current, which refreshes the
                            // task's status after a run.
                            initData();
                            showToast("操作成功!");
                        } else {
                            LogCat.e("获取失败：code" + responseVo.getCode());
                            if (401 == responseVo.getCode()) {
                                showLogoutAlterDialog();
                            } else {
                                showAlterDialog("操作失败", "运行指定任务失败，错误信息：" + responseVo.getRespMsg());
                            }
                        }
                    } else {
                        showAlterDialog("网络异常", "获取服务器数据异常，请稍后重试！");
                    }
                    break;
                case HandlerMSG.DISABLE_TASK: // 禁用任务
                    String result4 = (String) msg.obj;
                    if (result4 != null && result4.length() > 0) {
                        ResponseVo responseVo = JSON.parseObject(result4, ResponseVo.class);
                        data_load_view.setVisibility(View.GONE);
                        if (200 == responseVo.getCode()) {
                            LogCat.e("任务禁用成功：code:" + responseVo.getCode());
                            initData();
                            showToast("操作成功!");
                            // After enable or disable, the info dialog is closed, since its status
                            // text and button label still describe the old state.
                            showTaskInfoDialog.dismiss();
                        } else {
                            LogCat.e("获取失败：code" + responseVo.getCode());
                            if (401 == responseVo.getCode()) {
                                showLogoutAlterDialog();
                            } else {
                                showAlterDialog("操作失败", "禁用指定任务失败，错误信息：" + responseVo.getRespMsg());
                            }
                        }
                    } else {
                        showAlterDialog("网络异常", "获取服务器数据异常，请稍后重试！");
                    }
                    break;
                case HandlerMSG.ENABLE_TASK: // 启用任务
                    String result5 = (String) msg.obj;
                    if (result5 != null && result5.length() > 0) {
                        ResponseVo responseVo = JSON.parseObject(result5, ResponseVo.class);
                        data_load_view.setVisibility(View.GONE);
                        if (200 == responseVo.getCode()) {
                            LogCat.e("任务启用成功：code:" + responseVo.getCode());
                            initData();
                            showToast("操作成功!");
                            showTaskInfoDialog.dismiss();
                        } else {
                            LogCat.e("获取失败：code" + responseVo.getCode());
                            if (401 == responseVo.getCode()) {
                                showLogoutAlterDialog();
                            } else {
                                showAlterDialog("操作失败", "启用指定任务失败，错误信息：" + responseVo.getRespMsg());
                            }
                        }
                    } else {
                        showAlterDialog("网络异常", "获取服务器数据异常，请稍后重试！");
                    }
                    break;
                case HandlerMSG.SHOW_TASK_LOG: // 任务日志
                    String result6 = (String) msg.obj;
                    if (result6 != null && result6.length() > 0) {
                        ResponseVo responseVo = JSON.parseObject(result6, ResponseVo.class);
                        data_load_view.setVisibility(View.GONE);
                        if (200 == responseVo.getCode()) {
                            // data is shown with toString, so a structured value appears in its
                            // string form.
                            LogCat.e("获取任务日志成功：data:" + responseVo.getData().toString());
                            showLog(responseVo.getData().toString());
                        } else {
                            LogCat.e("获取失败：code" + responseVo.getCode());
                            if (401 == responseVo.getCode()) {
                                showLogoutAlterDialog();
                            } else {
                                showAlterDialog("操作失败", "任务任务日志失败，错误信息：" + responseVo.getRespMsg());
                            }
                        }
                    } else {
                        showAlterDialog("网络异常", "获取服务器数据异常，请稍后重试！");
                    }
                    break;
                case HandlerMSG.DELETE_ENV: // 删除环境变量
                    String result7 = (String) msg.obj;
                    if (result7 != null && result7.length() > 0) {
                        ResponseVo responseVo = JSON.parseObject(result7, ResponseVo.class);
                        data_load_view.setVisibility(View.GONE);
                        if (200 == responseVo.getCode()) {
                            LogCat.e("环境变量删除成功：code:" + responseVo.getCode());
                            // Reloading the current tab drops the deleted variable from the list.
                            initData();
                            showToast("操作成功!");
                        } else {
                            LogCat.e("获取失败：code" + responseVo.getCode());
                            if (401 == responseVo.getCode()) {
                                showLogoutAlterDialog();
                            } else {
                                showAlterDialog("操作失败", "环境变量删除失败，错误信息：" + responseVo.getRespMsg());
                            }
                        }
                    } else {
                        showAlterDialog("网络异常", "获取服务器数据异常，请稍后重试！");
                    }
                    break;
                case HandlerMSG.ENABLE_ENV: // 启用环境变量
                    String result8 = (String) msg.obj;
                    if (result8 != null && result8.length() > 0) {
                        ResponseVo responseVo = JSON.parseObject(result8, ResponseVo.class);
                        data_load_view.setVisibility(View.GONE);
                        if (200 == responseVo.getCode()) {
                            LogCat.e("环境变量启用成功：code:" + responseVo.getCode());
                            // The reload shows the new enabled state of the variable.
                            initData();
                            showToast("操作成功!");
                        } else {
                            LogCat.e("获取失败：code" + responseVo.getCode());
                            if (401 == responseVo.getCode()) {
                                showLogoutAlterDialog();
                            } else {
                                showAlterDialog("操作失败", "启用指定环境变量失败，错误信息：" + responseVo.getRespMsg());
                            }
                        }
                    } else {
                        showAlterDialog("网络异常", "获取服务器数据异常，请稍后重试！");
                    }
                    break;
                case HandlerMSG.DISABLE_ENV: // 禁用环境变量
                    String result9 = (String) msg.obj;
                    if (result9 != null && result9.length() > 0) {
                        ResponseVo responseVo = JSON.parseObject(result9, ResponseVo.class);
                        data_load_view.setVisibility(View.GONE);
                        if (200 == responseVo.getCode()) {
                            LogCat.e("环境变量禁用成功：code:" + responseVo.getCode());
                            // Same flow as ENABLE_ENV: reload the tab, then show a toast.
                            initData();
                            showToast("操作成功!");
                        } else {
                            LogCat.e("获取失败：code" + responseVo.getCode());
                            if (401 == responseVo.getCode()) {
                                showLogoutAlterDialog();
                            } else {
                                showAlterDialog("操作失败", "禁用指定环境变量失败，错误信息：" + responseVo.getRespMsg());
                            }
                        }
                    } else {
                        showAlterDialog("网络异常", "获取服务器数据异常，请稍后重试！");
                    }
                    break;
                case HandlerMSG.ADD_ENV: // 添加环境变量
                    String result10 = (String) msg.obj;
                    if (result10 != null && result10.length() > 0) {
                        ResponseVo responseVo = JSON.parseObject(result10, ResponseVo.class);
                        data_load_view.setVisibility(View.GONE);
                        if (200 == responseVo.getCode()) {
                            LogCat.e("环境变量添加成功：code:" + responseVo.getCode());
                            initData();
                            showToast("操作成功!");
                            addEnvDialog.dismiss();
                        } else {
                            LogCat.e("获取失败：code" + responseVo.getCode());
                            if (401 == responseVo.getCode()) {
                                showLogoutAlterDialog();
                            } else {
                                showAlterDialog("操作失败", "环境变量添加失败，错误信息：" + responseVo.getRespMsg());
                            }
                        }
                    } else {
                        showAlterDialog("网络异常", "获取服务器数据异常，请稍后重试！");
                    }
                    break;
                case HandlerMSG.EDIT_ENV: // 修改环境变量
                    String result11 = (String) msg.obj;
                    if (result11 != null && result11.length() > 0) {
                        ResponseVo responseVo = JSON.parseObject(result11, ResponseVo.class);
                        data_load_view.setVisibility(View.GONE);
                        if (200 == responseVo.getCode()) {
                            LogCat.e("环境变量修改成功：code:" + responseVo.getCode());
                            // The edit dialog is closed only after the reload has been requested,
                            // so a rejected edit keeps the typed values.
                            initData();
                            showToast("操作成功!");
                            addEnvDialog.dismiss();
                        } else {
                            LogCat.e("获取失败：code" + responseVo.getCode());
                            if (401 == responseVo.getCode()) {
                                showLogoutAlterDialog();
                            } else {
                                showAlterDialog("操作失败", "环境变量修改失败，错误信息：" + responseVo.getRespMsg());
                            }
                        }
                    } else {
                        showAlterDialog("网络异常", "获取服务器数据异常，请稍后重试！");
                    }
                    break;
                case HandlerMSG.EDIT_TASK: // 修改定时任务
                    String result17 = (String) msg.obj;
                    if (result17 != null && result17.length() > 0) {
                        ResponseVo responseVo = JSON.parseObject(result17, ResponseVo.class);
                        data_load_view.setVisibility(View.GONE);
                        if (200 == responseVo.getCode()) {
                            LogCat.e("定时任务修改成功：code:" + responseVo.getCode());
                            initData();
                            showToast("操作成功!");
                            // Only the edit dialog is closed. The task info dialog under it stays
                            // open, with the values it was built from.
                            showTaskUpdateDialog.dismiss();
                        } else {
                            LogCat.e("获取失败：code" + responseVo.getCode());
                            if (401 == responseVo.getCode()) {
                                showLogoutAlterDialog();
                            } else {
                                showAlterDialog("操作失败", "定时任务修改失败，错误信息：" + responseVo.getRespMsg());
                            }
                        }
                    } else {
                        showAlterDialog("网络异常", "获取服务器数据异常，请稍后重试！");
                    }
                    break;
                case HandlerMSG.NOTIFICATION_STATUS: // 获取消息推送信息
                    String result12 = (String) msg.obj;
                    if (result12 != null && result12.length() > 0) {
                        ResponseVo responseVo = JSON.parseObject(result12, ResponseVo.class);
                        if (200 == responseVo.getCode()) {
                            // The notification toggle shows "on" only for a non-empty "type". An
                            // absent key, a null value and an empty string all set "off" and hide
                            // ts_set_view.
                            JSONObject result = JSON.parseObject(JSON.toJSONString(responseVo.getData()));
                            if (result.containsKey("type")) {
                                String showType = result.getString("type");
                                if (showType == null || showType.length() <= 0) {
                                    // 隐藏
                                    msg_switch.setImageResource(R.drawable.img_button_toggle_off);
                                    ts_set_view.setVisibility(View.GONE);
                                } else {
                                    // 显示
                                    ts_set_view.setVisibility(View.VISIBLE);
                                    msg_switch.setImageResource(R.drawable.img_button_toggle_on);
                                    ts_type.setText(showType);
                                }
                            } else {
                                msg_switch.setImageResource(R.drawable.img_button_toggle_off);
                                ts_set_view.setVisibility(View.GONE);
                            }
                        } else {
                            LogCat.e("获取失败：code" + responseVo.getCode());
                            if (401 == responseVo.getCode()) {
                                showLogoutAlterDialog();
                            } else {
                                showAlterDialog("操作失败", "获取消息推送信息失败，错误信息：" + responseVo.getRespMsg());
                            }
                        }
                    } else {
                        showAlterDialog("网络异常", "获取服务器数据异常，请稍后重试！");
                    }
                    break;
                case HandlerMSG.LOG_REMOVE_DAY: // 获取日志删除频率
                    String result13 = (String) msg.obj;
                    if (result13 != null && result13.length() > 0) {
                        ResponseVo responseVo = JSON.parseObject(result13, ResponseVo.class);
                        if (200 == responseVo.getCode()) {
                            JSONObject result = JSON.parseObject(JSON.toJSONString(responseVo.getData()));
                            // A missing or null frequency shows " 0 ". A value of 7 becomes " 7 ",
                            // and updateLogRemoveSet trims the spaces before parsing.
                            if (result.containsKey("frequency")) {
                                String pl = result.getString("frequency");
                                if (pl == null) {
                                    log_remove_pl.setText(" 0 ");
                                } else {
                                    log_remove_pl.setText(" " + pl + " ");
                                }
                            } else {
                                log_remove_pl.setText(" 0 ");
                            }
                        } else {
                            LogCat.e("获取失败：code" + responseVo.getCode());
                            if (401 == responseVo.getCode()) {
                                showLogoutAlterDialog();
                            } else {
                                showAlterDialog("操作失败", "获取日志删除频率失败，错误信息：" + responseVo.getRespMsg());
                            }
                        }
                    } else {
                        showAlterDialog("网络异常", "获取服务器数据异常，请稍后重试！");
                    }
                    break;
                case HandlerMSG.UPDATE_LOG_REMOVE_DAY: // 修改日志删除频率
                    String result14 = (String) msg.obj;
                    if (result14 != null && result14.length() > 0) {
                        ResponseVo responseVo = JSON.parseObject(result14, ResponseVo.class);
                        if (200 == responseVo.getCode()) {
                            // Reloads the period after a successful update, so log_remove_pl shows
                            // the server's value rather than a locally computed one.
                            getLogRemoveSet();
                        } else {
                            LogCat.e("获取失败：code" + responseVo.getCode());
                            if (401 == responseVo.getCode()) {
                                showLogoutAlterDialog();
                            } else {
                                showToast("修改日志删除频率失败，错误信息：" + responseVo.getRespMsg());
                            }
                        }
                    } else {
                        showAlterDialog("网络异常", "获取服务器数据异常，请稍后重试！");
                    }
                    break;
                case HandlerMSG.UPDATE_QLMB:
                    String result15 = (String) msg.obj;
                    if (result15 != null && result15.length() > 0) {
                        LogCat.e("updateQlStr:" + result15);
                        ResponseVo responseVo = JSON.parseObject(result15, ResponseVo.class);
                        if (200 == responseVo.getCode()) {
                            VersionUpdate versionUpdate = JSON.parseObject(JSON.toJSONString(responseVo.getData()), VersionUpdate.class);
                            // A null object or a null hasNewVersion counts as "no new version", so
                            // only an explicit true opens the update window.
                            if (versionUpdate != null && versionUpdate.getHasNewVersion() != null && versionUpdate.getHasNewVersion()) {
                                showUpdateWindow(versionUpdate);
                            } else {
                                showToast("暂时没有新的版本，请稍后重试！");
                            }
                        } else {
                            LogCat.e("获取失败：code" + responseVo.getCode());
                            if (401 == responseVo.getCode()) {
                                showLogoutAlterDialog();
                            } else {
                                showToast("获取版本更新信息失败，错误信息：" + responseVo.getRespMsg());
                            }
                        }
                    } else {
                        showAlterDialog("网络异常", "获取服务器数据异常，请稍后重试！");
                    }
                    break;
                case HandlerMSG.LOGIN_LOG_LIST:
                    String result16 = (String) msg.obj;
                    if (result16 != null && result16.length() > 0) {
                        LogCat.e("loginLogStr:" + result16);
                        ResponseVo responseVo = JSON.parseObject(result16, ResponseVo.class);
                        if (200 == responseVo.getCode()) {
                            // Login records are parsed the same way as the task and env lists:
                            // data is serialized, then parsed as a LoginInfo list.
                            List<LoginInfo> list = JSON.parseArray(JSON.toJSONString(responseVo.getData()), LoginInfo.class);
                            if (list != null && list.size() > 0) {
                                LoginLogListAdapter loginLogListAdapter = new LoginLogListAdapter(list, MainActivity.this);
                                loginLogList.setAdapter(loginLogListAdapter);
                                loginNoData.setVisibility(View.GONE);
                            } else {
                                loginNoData.setVisibility(View.VISIBLE);
                            }
                        } else {
                            LogCat.e("获取失败：code" + responseVo.getCode());
                            if (401 == responseVo.getCode()) {
                                showLogoutAlterDialog();
                            } else {
                                showToast("获取登录日志信息失败，错误信息：" + responseVo.getRespMsg());
                                // This case is the only one that also shows its empty-state view
                                // on a server error.
                                loginNoData.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        showAlterDialog("网络异常", "获取服务器数据异常，请稍后重试！");
                    }
                    break;
                default:
                    // Any code without a case, such as a new request type with no case added, ends
                    // here with a generic toast.
                    showToast("调用接口时异常！");
                    break;
            }
            // Returning false lets Handler go on to its own handleMessage, which does nothing for
            // a plain Handler, so this callback is the only place messages are handled.
            return false;
        }
    };

    /**
     * Created during field initialization, when the activity object is built, so it is tied to
     * that thread's Looper. The network callbacks post to it from their own threads.
     */
    private final Handler mHandler = new Handler(mHandlerCallback);

}
