/*
 * Adapts a list of Env records to list rows. It inflates a fresh row for each position and fills
 * in a status badge, a toggle icon, the name, the creation time, the remark and the value.
 * getCount treats a null list as empty, but getItem and getView index the list directly, so a list
 * must be set before rows are requested.
 */
package cn.cynefen.qlmb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cynefen.qlmb.R;
import cn.cynefen.qlmb.data.ql.Env;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EnvListAdapter extends BaseAdapter {
    List<Env> envList;
    private LayoutInflater inflater;
    /**
     * A SimpleDateFormat is kept per adapter instance and is read only inside getView.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public EnvListAdapter(List<Env> envList, Context context) {
        this.envList = envList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return envList == null ? 0 : envList.size();
    }

    @Override
    public Object getItem(int i) {
        return envList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view argument is overwritten, so
        // nothing from one row carries over to another.
        view = inflater.inflate(R.layout.layout_env_list,null);
        Env e = (Env) getItem(i);
        TextView envStatusV = view.findViewById(R.id.env_status);
        ImageView disableEnvIV = view.findViewById(R.id.disable_env);
        // Status 1 shows the red disabled badge with the enable icon. Any other value shows the
        // grey enabled badge with the disable icon.
        if(e.getStatus() == 1){
            envStatusV.setText("已\n禁\n用");
            envStatusV.setBackgroundColor(Color.RED);
            disableEnvIV.setImageResource(R.drawable.qiyong);
        }else {
            envStatusV.setText("已\n启\n用");
            envStatusV.setBackgroundColor(Color.GRAY);
            disableEnvIV.setImageResource(R.drawable.jinyong);
        }
        TextView envName = view.findViewById(R.id.env_name);
        envName.setText(e.getName());
        Long time = e.getCreated();
        TextView envTime = view.findViewById(R.id.env_time);
        // The created value goes to Date as milliseconds. If it is null, unboxing throws inside
        // this try, and the catch prints the raw value, for example "未知（cron=null）".
        try {
            envTime.setText("创建时间：" + sdf.format(new Date(time)));
        }catch (Exception ex){
            envTime.setText("创建时间：未知（cron=" + time + "）");
        }
        TextView remark = view.findViewById(R.id.env_remark);
        remark.setText("备注：" + e.getRemarks());
        TextView value = view.findViewById(R.id.env_value);
        value.setText("变量值：" + e.getValue());
        return view;
    }
}
