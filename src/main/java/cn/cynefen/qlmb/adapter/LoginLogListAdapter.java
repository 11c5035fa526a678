/*
 * Adapts a list of LoginInfo records to list rows, inflating a new row for each position. Each row
 * shows the time, the outcome, the platform, the IP and the location. A null list counts as empty
 * in getCount, while getItem and getView assume the list exists.
 */
package cn.cynefen.qlmb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.cynefen.qlmb.R;
import cn.cynefen.qlmb.data.ql.LoginInfo;

import java.text.SimpleDateFormat;
import java.util.List;

public class LoginLogListAdapter extends BaseAdapter {
    List<LoginInfo> loginInfoList;
    private LayoutInflater inflater;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public LoginLogListAdapter(List<LoginInfo> loginInfoList, Context context) {
        this.loginInfoList = loginInfoList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return loginInfoList == null ? 0 : loginInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        // The list is indexed directly, so a position outside its size throws instead of returning
        // null.
        return loginInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.layout_login_log_list,null);
        LoginInfo l = (LoginInfo) this.getItem(i);
        TextView timeTag = view.findViewById(R.id.time_tag);
        // DateFormat.format accepts a Date or a Number, where a Number is read as epoch
        // milliseconds. Any other type, or null, throws, and nothing here catches it.
        timeTag.setText(sdf.format(l.getTimestamp()));
        TextView loginStatus = view.findViewById(R.id.login_status);
        // Only status 0 counts as a success and is shown in green. Every other value is shown as a
        // red failure.
        if(l.getStatus() == 0){
            loginStatus.setText("登录成功");
            loginStatus.setTextColor(Color.GREEN);
        }else{
            loginStatus.setText("登录失败");
            loginStatus.setTextColor(Color.RED);
        }
        TextView loginType = view.findViewById(R.id.login_type);
        loginType.setText("登录方式：" + l.getPlatform());
        TextView ip = view.findViewById(R.id.login_ip);
        ip.setText("登录IP：" + l.getIp());
        TextView address = view.findViewById(R.id.login_address);
        address.setText("登录地点：" + l.getAddress());
        return view;
    }
}
