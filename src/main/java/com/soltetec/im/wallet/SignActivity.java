/*
 * Shows the current user's daily sign-in status and lets them sign in for gold coins. onCreate
 * builds the screen through initView, which fills the header from the DemoCache account and then
 * calls loadSignInfo. The sign button calls sign; when the server accepts the sign, sign
 * broadcasts MSG_REFRESH_GLOBAL_SIGN and calls loadSignInfo again. Each successful info reply ends
 * in updateUI, which sets the button state, the totals text, the streak coins and the rule lines
 * from one SignInfo. Both requests show the progress dialog first and hide it in both the error
 * and the response callback.
 */
package com.soltetec.im.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.imageview.WxHeadImageView;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.netease.nim.uikit.rest.entity.BaseBean;
import com.soltetec.im.DemoCache;
import com.soltetec.im.Entity.SignInfoBean;
import com.soltetec.im.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class  SignActivity extends UI implements View.OnClickListener{
    private WxHeadImageView mWxHeadImageView;
    private TextView mTvUserName;
    /**
     * Seven streak coin views in layout order, sign_coin_1 first; updateUI indexes them 0 to 6 and
     * treats index 6 as the bonus day.
     */
    private List<ImageView> mIvCoins;
    private TextView mTvLeiji;
    private TextView mTvLianXu;
    private Button mBtnSign;
    /**
     * Rule lines filled from the server's gold_count, day_count, gold_count_ex and remark values.
     */
    private TextView mTvSignDesc1,mTvSignDesc2,mTvSignDesc3,mTvSignDesc4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleString = "签到领积分";
        setToolBar(R.id.toolbar, options);
        // Sets the toolbar background fully transparent, so the layout behind it shows through.
        toolbar.getBackground().setAlpha(0);

        initView();
    }


    private void initView(){
        //head
        mWxHeadImageView = findViewById(R.id.user_head);
        // The avatar and the display name both come from the same DemoCache account id.
        mWxHeadImageView.loadBuddyAvatar(DemoCache.getAccount());
        mTvUserName = findViewById(R.id.tv_username);
        String uid = DemoCache.getAccount();
        mTvUserName.setText(UserInfoHelper.getUserDisplayName(uid));
        mTvLeiji = findViewById(R.id.tv_leiji);
        mTvLianXu = findViewById(R.id.tv_lianxu);
        //coins
        mIvCoins = new LinkedList<>();
        mIvCoins.add(findViewById(R.id.sign_coin_1));
        mIvCoins.add(findViewById(R.id.sign_coin_2));
        mIvCoins.add(findViewById(R.id.sign_coin_3));
        mIvCoins.add(findViewById(R.id.sign_coin_4));
        mIvCoins.add(findViewById(R.id.sign_coin_5));
        mIvCoins.add(findViewById(R.id.sign_coin_6));
        mIvCoins.add(findViewById(R.id.sign_coin_7));

        mBtnSign = findViewById(R.id.btn_sign);
        // The sign button gets its own listener that calls sign directly, not the activity's
        // onClick.
        mBtnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign();
            }
        });

        mTvSignDesc1 = findViewById(R.id.tv_sign_desc1);
        mTvSignDesc2 = findViewById(R.id.tv_sign_desc2);
        mTvSignDesc3 = findViewById(R.id.tv_sign_desc3);
        mTvSignDesc4 = findViewById(R.id.tv_sign_desc4);

        // Loads server state at once, so the button text, coins and rules reflect the server
        // rather than the layout defaults.
        loadSignInfo();
    }

    /**
     * Posts a sign request for the current account; on a code 0 reply it tells other receivers and
     * reloads the page data.
     */
    private void sign(){
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", DemoCache.getAccount());
        // SignUtil.genParams receives the map only after user_id is in it, the same order
        // loadSignInfo uses.
        SignUtil.genParams(params);
        OkHttpUtils.post().url(SignUtil.host() + "/api/sign/globalsign").params(params).build().execute(new JsonCallback<BaseBean>() {
            @Override
            public void onError(final Call call, Exception e, int id) {
                hideProgressDialog();
                toast("操作失败,请重试");
            }

            @Override
            public void onResponse(BaseBean response) {
                hideProgressDialog();
                // The server's message is shown whatever the code, so a refused sign still tells
                // the user why.
                toast(response.getMsg());
                if(response.getCode() == 0){
                    // Other components can listen for this action to refresh their own sign state;
                    // the reload that follows switches the button to signed.
                    sendBroadcast(new Intent("MSG_REFRESH_GLOBAL_SIGN"));
                    loadSignInfo();
                }
            }
        });
    }

    /**
     * Fetches the sign summary for the current account and hands its data to updateUI; a non-zero
     * code shows the server message and leaves the screen unchanged.
     */
    private void loadSignInfo(){
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", DemoCache.getAccount());
        SignUtil.genParams(params);
        OkHttpUtils.post().url(SignUtil.host() + "/api/sign/signInfo").params(params).build().execute(new JsonCallback<SignInfoBean>() {
            @Override
            public void onError(final Call call, Exception e, int id) {
                // A network failure only hides the dialog; the screen keeps whatever it showed
                // before.
                hideProgressDialog();
            }

            @Override
            public void onResponse(SignInfoBean response) {
                hideProgressDialog();
                if(response.getCode() != 0){
                    toast(response.getMsg());
                    return;
                }
                updateUI(response.data);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_sign:
                Intent intent = new Intent(SignActivity.this, WalletChangeNextActivity.class);
                startActivityForResult(intent, 2);
                break;
        }
    }


    /**
     * Turns one SignInfo into the whole visible state; values are concatenated as strings, so a
     * null field shows as the text null.
     */
    private void updateUI(SignInfoBean.SignInfo signInfo){
        // Any issign other than the string "1", including null, leaves the button enabled for
        // signing.
        if(!"1".equals(signInfo.issign)){
            mBtnSign.setText("立即签到");
            mBtnSign.setEnabled(true);
        } else {
            mBtnSign.setText("今日已签");
            mBtnSign.setEnabled(false);
        }
        mTvLeiji.setText(Html.fromHtml("已领金币<font color='#FF0000'>" + signInfo.total + "</font>"));
        mTvLianXu.setText(Html.fromHtml("已连续签到<font color='#FF0000'>" + signInfo.lianxu +
                "</font>天"));
        // lianxu must be a decimal integer string, since Integer.parseInt throws otherwise. For
        // lianxu "3", n is 3 and coins 0 to 2 light; for "10", n is capped at 7 and all coins
        // light.
        int signDays = Integer.parseInt(signInfo.lianxu);
        int n = Math.min(signDays, mIvCoins.size());
        for(int i=0; i<n; i++) {
            // Index 6 is the seventh coin, which gets the distinct bonus drawable once the streak
            // reaches seven days.
            if(i == 6){
                mIvCoins.get(i).setImageResource(R.drawable.sign_coin_ex_s);
            } else {
                mIvCoins.get(i).setImageResource(R.drawable.sign_coin_s);
            }
        }

        mTvSignDesc1.setText("1.每天一次，每次送" + signInfo.gold_count + "金币");
        mTvSignDesc2.setText("2." + signInfo.day_count + "天签到为一个周期");
        mTvSignDesc3.setText("3.连续签到" + signInfo.day_count + "天，额外赠送" + signInfo.gold_count_ex + "金币");
        // A null or empty remark leaves the fourth rule line as it was.
        if(signInfo.remark != null && !"".equals(signInfo.remark)){
            mTvSignDesc4.setText(Html.fromHtml("<font color='#FF0000'>注:</font>" + signInfo.remark));
        }
    }

}
