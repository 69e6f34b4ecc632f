/*
 * Resets the wallet password using an SMS verification code instead of the old password. A country
 * picker sets mMobilePre, the dial code that sendCaptcha sends with the phone number to
 * /api/other/sendCode under the event walletpwd. After a successful send, a countdown is started
 * on the code TextView. The submit button runs modifyPwd, which posts account, SMS code and new
 * password to /api/wallet/resetWalletPassIII and closes the screen on code 0. The expected order
 * is: pick country, request a code, then submit. The reset request does not include the country,
 * only the account.
 */
package com.soltetec.im.wallet;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.netease.nim.uikit.rest.entity.BaseBean;
import com.soltetec.im.R;
import com.soltetec.im.common.MyCountTimer;
import com.soltetec.im.config.preference.Preferences;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ModifyWalletPwdIIIActivity extends UI implements View.OnClickListener {
    private TextView mTvMobilePre;
    private EditText mEtAccount;
    private EditText mEtSmsCode;
    private TextView mTvSmsCode;
    private EditText mPassword;
    /**
     * Holds the dial code as bare digits without a plus sign. It defaults to "86", matching the
     * first dialog entry, so a code requested without opening the picker uses that prefix.
     */
    private String mMobilePre = "86";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_wallet_iii);
        NimToolBarOptions options = new NimToolBarOptions();
        options.titleString = "修改密码";
        setToolBar(R.id.toolbar, options);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_modify:
                modifyPwd();
                break;
        }
    }

    public void initView() {
        View countryLayout = findViewById(R.id.layout_country);
        mTvMobilePre = findViewById(R.id.tv_country);
        // A new dialog is built on every tap of the country row, so choices are not cached between
        // openings.
        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomAlertDialog dialog = new CustomAlertDialog(ModifyWalletPwdIIIActivity.this);
                dialog.setTitle("选择国家");
                // Each of the eleven entries sets both mMobilePre and the visible label, keeping
                // them in step. For example, choosing the entry labelled "+63" sets mMobilePre to
                // "63".
                dialog.addItem("中国", new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        mMobilePre = "86";
                        mTvMobilePre.setText("中国（+86）");
                    }
                });
                dialog.addItem("美国", new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        mMobilePre = "1";
                        mTvMobilePre.setText("美国（+1）");
                    }
                });
                dialog.addItem("日本", new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        mMobilePre = "81";
                        mTvMobilePre.setText("日本（+81）");
                    }
                });
                dialog.addItem("菲律宾", new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        mMobilePre = "63";
                        mTvMobilePre.setText("菲律宾（+63）");
                    }
                });
                dialog.addItem("马来西亚", new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        mMobilePre = "60";
                        mTvMobilePre.setText("马来西亚（+60）");
                    }
                });
                dialog.addItem("英国", new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        mMobilePre = "44";
                        mTvMobilePre.setText("英国（+44）");
                    }
                });
                dialog.addItem("法国", new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        mMobilePre = "33";
                        mTvMobilePre.setText("法国（+33）");
                    }
                });
                dialog.addItem("德国", new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        mMobilePre = "49";
                        mTvMobilePre.setText("德国（+49）");
                    }
                });
                dialog.addItem("俄罗斯", new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        mMobilePre = "7";
                        mTvMobilePre.setText("俄罗斯（+7）");
                    }
                });
                dialog.addItem("印度", new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        mMobilePre = "91";
                        mTvMobilePre.setText("印度（+91）");
                    }
                });
                dialog.addItem("巴基斯坦", new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        mMobilePre = "92";
                        mTvMobilePre.setText("巴基斯坦（+92）");
                    }
                });

                // Selection is applied only in the item callbacks. Dismissing the dialog without
                // choosing leaves the previous dial code in place.
                dialog.show();
            }
        });

        mEtAccount = findViewById(R.id.et_account);
        // The account is prefilled from Preferences but stays editable here, so both the code
        // request and the reset use whatever number the user leaves in the field.
        mEtAccount.setText(Preferences.getAccount());

        mEtSmsCode = findViewById(R.id.edit_code);
        mTvSmsCode = findView(R.id.tv_code);
        // Tapping the code label sends the SMS request. Throttling depends on the countdown
        // started after a successful send.
        mTvSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCaptcha();
            }
        });

        mPassword = findViewById(R.id.new_password);
        // A numeric keypad is requested for the new password, but no length rule is checked before
        // submitting.
        mPassword.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The submit button is wired through the activity's onClick, which dispatches on
        // R.id.btn_modify.
        findViewById(R.id.btn_modify).setOnClickListener(this);
    }

    private void modifyPwd() {
        String account = mEtAccount.getText().toString();
        String smscode = mEtSmsCode.getText().toString();
        String password = mPassword.getText().toString();
        // Checks run in order: account, SMS code, password. The first empty field is toasted and
        // the request is skipped.
        if ("".equals(account)) {
            toast("手机号不可为空~");
        } else if ("".equals(smscode)) {
            toast("验证码不可为空~");
        } else if ("".equals(password)) {
            toast("密码不可为空~");
        } else {
            final Map<String, String> params = new HashMap<>();
            params.put("account", account);
            params.put("smscode", smscode);
            params.put("password", password);
            SignUtil.genParams(params);
            // The request carries account, smscode and password plus whatever genParams adds.
            // mMobilePre is not part of it.
            PostFormBuilder builder = OkHttpUtils.post().url(SignUtil.host() + "/api/wallet/resetWalletPassIII");
            builder.params(params).build().execute(new JsonCallback<BaseBean>() {
                @Override
                public void onResponse(BaseBean response) {
                    // Code 0 shows the server message and finishes the activity. Other codes show
                    // the message and keep the form for correction.
                    if (response.getCode() == 0) {
                        toast(response.getMsg());
                        finish();
                    } else {
                        toast(response.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Only an empty account is rejected locally. Any non-empty text is sent as the mobile number
     * together with the currently selected dial code.
     */
    private void sendCaptcha() {
        String account = mEtAccount.getText().toString();
        if (account.isEmpty()) {
            toast("请输入手机号");
        } else {
            final Map<String, String> params = new HashMap<>();
            params.put("country", mMobilePre);
            params.put("mobile", account);
            // The event value walletpwd is sent to the shared sendCode endpoint along with the
            // country and mobile number.
            params.put("event","walletpwd");
            SignUtil.genParams(params);
            PostFormBuilder builder = OkHttpUtils.post().url(SignUtil.host() + "/api/other/sendCode");
            builder.params(params).build().execute(new JsonCallback<BaseBean>() {
                @Override
                public void onResponse(BaseBean response) {
                    if (response.getCode() == 0) {
                        toast("验证码已发送");
                        // The countdown starts only after the server reports code 0. It is given
                        // 60L, 1L, the code TextView and the label "重新发送", so a rejected or failed
                        // send leaves the label unchanged.
                        new MyCountTimer(60L, 1L, mTvSmsCode, "重新发送").start();
                    } else {
                        toast(response.getMsg());
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    toast("操作失败,请重试");
                }
            });
        }
    }
}
