/*
 * Adapts a list of wallet transaction records into list rows showing a title, a signed and
 * coloured amount, and a formatted time. The activity gives it a list at construction and can swap
 * it with updateList, which redraws the list. getView reuses rows through a ViewHolder kept in the
 * row's tag. The row's title and sign depend on the record's numeric type code, parsed from a
 * string.
 */
package com.soltetec.im.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltetec.im.DemoCache;
import com.soltetec.im.Entity.WalletBean;
import com.soltetec.im.R;
import com.soltetec.im.common.FunUtils;

import java.math.BigDecimal;
import java.util.List;

public class WalletAdapter extends BaseAdapter {
    /**
     * Holds the reference that was passed in, not a copy; it must not be null, since getCount
     * calls size on it.
     */
    List<WalletBean.DataBean> list;
    private Context mContext;
    private String uid;

    /**
     * Replaces the data and asks the attached list view to redraw.
     */
    public void updateList(List<WalletBean.DataBean> list)
    {
        this.list = list;
        notifyDataSetChanged();
    }
    public WalletAdapter(List<WalletBean.DataBean> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
        uid = DemoCache.getAccount();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public WalletBean.DataBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A recycled row already carries its ViewHolder in its tag, so only new rows inflate and
        // look up their views.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated with a null parent, so the item layout's own root layout parameters are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wallet_list_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WalletBean.DataBean data = getItem(position);

        // type must hold a decimal integer string; Integer.valueOf throws on anything else. Codes
        // 0 to 7 map to fixed titles.
        if(Integer.valueOf(data.type)==0) {//充值
            viewHolder.mTvTitle.setText("充值");
            viewHolder.mTvAmount.setText("+" + data.amount);
            viewHolder.mTvAmount.setTextColor(mContext.getResources().getColor(R.color.green));
        }else if(Integer.valueOf(data.type)==1) {//提现
            viewHolder.mTvTitle.setText("提现");
            viewHolder.mTvAmount.setText("-" + data.amount);
            viewHolder.mTvAmount.setTextColor(mContext.getResources().getColor(R.color.black));
        }else if(Integer.valueOf(data.type)==2) {//转账
            viewHolder.mTvTitle.setText("转账");
            // Transfers show the amount exactly as BigDecimal prints it, with no added sign.
            viewHolder.mTvAmount.setText(data.amount.toString());
            viewHolder.mTvAmount.setTextColor(mContext.getResources().getColor(R.color.black));
        }else if(Integer.valueOf(data.type)==3) {//发红包
            viewHolder.mTvTitle.setText("发红包");
            viewHolder.mTvAmount.setText("-" + data.amount);
            viewHolder.mTvAmount.setTextColor(mContext.getResources().getColor(R.color.black));
        }else if(Integer.valueOf(data.type)==4) {//收红包
            viewHolder.mTvTitle.setText("收红包");
            viewHolder.mTvAmount.setText("+" + data.amount);
            viewHolder.mTvAmount.setTextColor(mContext.getResources().getColor(R.color.green));
        }else if(Integer.valueOf(data.type)==5) {//红包退回
            viewHolder.mTvTitle.setText("红包退回");
            viewHolder.mTvAmount.setText("+" + data.amount);
            viewHolder.mTvAmount.setTextColor(mContext.getResources().getColor(R.color.green));
        }
        else if(Integer.valueOf(data.type)==6) {//签到奖励
            viewHolder.mTvTitle.setText("签到奖励");
            viewHolder.mTvAmount.setText("+" + data.amount);
            viewHolder.mTvAmount.setTextColor(mContext.getResources().getColor(R.color.green));
        }else if(Integer.valueOf(data.type)==7) {//后台修正
            viewHolder.mTvTitle.setText("后台修正");
            // Type 7 takes its sign from the amount: 12.50 shows "+12.50" in green, and -5.00
            // shows "-5.00" in black. Zero is not greater than zero, so 0 shows "-0".
            if(data.amount.compareTo(BigDecimal.ZERO)>0) {
                viewHolder.mTvAmount.setText("+" + data.amount);
                viewHolder.mTvAmount.setTextColor(mContext.getResources().getColor(R.color.green));
            }
            else {
                viewHolder.mTvAmount.setText("-" + data.amount.abs());
                viewHolder.mTvAmount.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        }else{
            viewHolder.mTvTitle.setText(String.valueOf(data.type));
            viewHolder.mTvAmount.setText(data.amount.toString());
            viewHolder.mTvAmount.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        // createtime is turned into a string before formatting, so a null becomes the text null.
        viewHolder.mTvTime.setText(FunUtils.formatDate(""+data.createtime));
        return convertView;
    }

    /**
     * Caches the three text views of one row, so rebinding a recycled row skips findViewById.
     */
    class ViewHolder {
        View view;
        TextView mTvTitle, mTvTime, mTvAmount;

        ViewHolder(View view) {
            this.view = view;
            mTvTitle = view.findViewById(R.id.tv_title);
            mTvTime = view.findViewById(R.id.tv_time);
            mTvAmount = view.findViewById(R.id.tv_amount);
        }
    }
}
