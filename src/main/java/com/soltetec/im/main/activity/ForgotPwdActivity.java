/*
 * Resets a forgotten password by phone number. The user picks a country dialing code, asks for an
 * SMS code, then submits the number, the code and a new password. mMobilePre holds the chosen
 * dialing code and links the country picker to sendCaptcha; only the code request sends it, and
 * the reset request does not. A successful code request starts a countdown on the send-code label,
 * and a successful reset closes the screen.
 */
package com.soltetec.im.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.netease.nim.uikit.rest.entity.BaseBean;
import com.soltetec.im.R;
import com.soltetec.im.common.MyCountTimer;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ForgotPwdActivity extends UI implements View.OnClickListener {

    private EditText mEtAccount;
    private EditText mEtSmsCode;
    private EditText mPassword;
    private TextView mTvSmsCode;
    private TextView mTvMobilePre;
    /**
     * Starts as "86", which matches the default 中国 entry. Every picker item sets this value and
     * the label text together, so the two stay in step.
     */
    private String mMobilePre = "86";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_forgot_password);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleString = "忘记密码";
        setToolBar(R.id.toolbar, options);

        initView();
    }

    @Override
    public void onClick(View v) {
        // Only btn_modify is routed here; the country row and the send-code label have their own
        // listeners.
        switch (v.getId()) {
            case R.id.btn_modify:
                modifyPwd();
                break;
            default:
                break;
        }
    }

    /**
     * ***************************************初始化********************************************
     */

    public void initView() {
        View countryLayout = findViewById(R.id.layout_country);
        mTvMobilePre = findViewById(R.id.tv_country);
        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, and its items appear in the order they are
                // added. Each item pairs a dialing code with the label that shows it.
                CustomAlertDialog dialog = new CustomAlertDialog(ForgotPwdActivity.this);
                dialog.setTitle("选择国家");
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
                        // For example, choosing 美国 sets the code to "1" and the label to "美国（+1）",
                        // so the next sendCaptcha posts country=1.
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
                dialog.show();
            }
        });
        // The same field is used as the mobile number for the code request and as the account for
        // the reset.
        mEtAccount = findViewById(R.id.et_account);

        mEtSmsCode = findViewById(R.id.edit_code);
        mTvSmsCode = findView(R.id.tv_code);
        mTvSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //发送验证码
                sendCaptcha();
            }
        });
        mPassword = findViewById(R.id.new_password);
        findViewById(R.id.btn_modify).setOnClickListener(this);
    }

    private void modifyPwd() {
        // Values are used as typed without trimming; "".equals rejects only empty text, so a
        // single space passes.
        String account = mEtAccount.getText().toString();
        String smscode = mEtSmsCode.getText().toString();
        String password = mPassword.getText().toString();
        if ("".equals(account)) {
            toast("手机号不可为空~");
            return;
        }
        if ("".equals(smscode)) {
            toast("验证码不可为空~");
            return;
        }
        if ("".equals(password)) {
            toast("密码不可为空~");
            return;
        }


        // No progress dialog is shown for this request, unlike sendCaptcha's neighbours on other
        // screens.
        String urlStr = SignUtil.host() + "/api/user/resetUserPass";
        Map<String, String> paramshelper = new HashMap<>();
        paramshelper.put("account", account);
        paramshelper.put("smscode", smscode);
        paramshelper.put("password", password);
        // Called after all three fields are in the map, so what it adds covers the whole request.
        SignUtil.genParams(paramshelper);
        // Only onResponse is overridden, so network or parse failures fall to JsonCallback's
        // default onError and show no toast here.
        OkHttpUtils.post()
                .url(urlStr)
                .params(paramshelper)
                .build()
                .execute(new JsonCallback<BaseBean>() {
                    @Override
                    public void onResponse(BaseBean response) {
                        // A code of 0 means the reset succeeded and the screen closes; on other
                        // codes the server's message is shown and the form stays filled in for
                        // correction.
                        if (response.getCode() == 0) {
                            toast(response.getMsg());
                            finish();
                        } else {
                            toast(response.getMsg());
                        }
                    }
                });


    }

    private void sendCaptcha() {
        // Only the number is checked, because mMobilePre always holds a value.
        final String mobile = mEtAccount.getText().toString();
        if (mobile.isEmpty()) {
            toast("请输入手机号");
            return;
        }

        String urlStr = SignUtil.host() + "/api/other/sendCode";
        Map<String, String> paramshelper = new HashMap<>();
        paramshelper.put("country", mMobilePre);
        paramshelper.put("mobile", mobile);
        // Marks the requested code with the purpose "loginpwd".
        paramshelper.put("event", "loginpwd");
        SignUtil.genParams(paramshelper);
        OkHttpUtils.post()
                .url(urlStr)
                .params(paramshelper)
                .build()
                .execute(new JsonCallback<BaseBean>() {
                    @Override
                    public void onResponse(BaseBean response) {
                        if (response.getCode() == 0) {
                            toast("验证码已发送");
                            // The timer is started only after the server accepts the request, and
                            // it is given the code label and the text 重新发送.
                            new MyCountTimer(60, 1, mTvSmsCode,"重新发送").start();
                        } else {
                            toast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // This override does not call super, so only the generic retry toast
                        // appears and JsonCallback's default error handling is skipped.
                        toast("操作失败,请重试");
                    }
                });

    }
}
