/*
 * Full-screen dialog that takes a name and an ID number, sends them to RealNameApi and switches
 * between three panels: input, failure and success. show always opens the input panel. Submitting
 * checks the agreement box and both fields, locks the fields and posts the API result back through
 * the caller's handler. On success it saves the name and code as JSON via AppConfig.setRealName;
 * after a three-second countdown or the close button it tells the listener and dismisses. The
 * failure panel's close button and update link lead back to input. Neither the back key nor a
 * touch outside closes the dialog, and the input panel's close button only shows a toast.
 */
package com.talbeto.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.apis.RealNameApi;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;

public class RealNameDialog extends Dialog {
    private final String TAG = "RealNameDialog";

    private Context mContext;
    /**
     * Handler supplied by the caller; API callbacks are posted through it so panel changes run on
     * its looper's thread.
     */
    private Handler handler;
    private LinearLayout mLayoutInput;
    private LinearLayout mLayoutFail;
    private LinearLayout mLayoutSuccess;
    private ImageView mCloseInputBtn;
    private ImageView mCloseFailBtn;
    private ImageView mCloseSuccessBtn;

    private TextView mFailPrompt;
    private TextView mFailToUpdate;
    private TextView mInputPrompt;
    private TextView mSuccessCount;
    private Button mSubmitBtn;
    private CheckBox mCheckbox;
    /**
     * Created again each time the success panel is shown; onCloseSuccess cancels it.
     */
    private CountDownTimer mSuccessTimer;

    private EditText mUsername;
    private EditText mIdcode;


    /**
     * Panel selectors for showLayout; any other value changes nothing.
     */
    private static final int LAYOUT_INPUT = 0;
    private static final int LAYOUT_FAIL = 1;
    private static final int LAYOUT_SUCCESS = 2;

    private RealNameDialogListener listener;

    public RealNameDialog(Context context, Handler handler, RealNameDialogListener listener) {
        super(context, CommonConsts.STYLE_loading_dialog);
        this.mContext = context;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonConsts.LAYOUT_dialog_realname);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key by returning true keeps it from dismissing the dialog;
                // other keys are not consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Logger.error(TAG, "KeyEvent.KEYCODE_BACK");
                    return true;
                }
                return false;
            }
        });

        setCanceledOnTouchOutside(false);
        // Stretches the dialog window to the full width and height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mLayoutInput = findViewById(CommonConsts.ID_input_layout);
        mLayoutFail = findViewById(CommonConsts.ID_fail_layout);
        mLayoutSuccess = findViewById(CommonConsts.ID_success_layout);

        mSubmitBtn = findViewById(CommonConsts.ID_real_submit);
        mCloseInputBtn = findViewById(CommonConsts.ID_close_input_btn);
        mCloseFailBtn = findViewById(CommonConsts.ID_close_fail_btn);
        mCloseSuccessBtn = findViewById(CommonConsts.ID_close_success_btn);
        mSuccessCount = findViewById(CommonConsts.ID_success_count);
        mFailPrompt = findViewById(CommonConsts.ID_fail_prompt);
        mFailToUpdate = findViewById(CommonConsts.ID_fail_to_update);
        mInputPrompt = findViewById(CommonConsts.ID_agreement_notice);
        mCheckbox = findViewById(CommonConsts.ID_checkBox);

        mUsername = findViewById(CommonConsts.ID_username);
        mIdcode = findViewById(CommonConsts.ID_idcode);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        String msg = "我们会按照国家相关规定进行实名认证并存储，您确保已详细阅读并同意《实名认证使用规则》和《隐私政策》\n";
        builder.append(msg);
        // 实名认证使用规则开始位置
        int startIndex1 = 32;
        // 实名认证使用规则结束为止
        int endIndex1 = startIndex1 + "《实名认证使用规则》".length();
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommonUtils.newUrl(mContext, "https://static.example/common/realname2.html",
                        "", false, false, true, false);
            }

            /**
             * 设置字体颜色,和是否有下划线
             */
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(CommonConsts.COLOR_color_1));
                //设置下划线
                ds.setUnderlineText(false);
            }
        }, startIndex1, endIndex1, 0);
        // 隐私政策开始位置
        int startIndex2 = startIndex1 + "《实名认证使用规则》和".length();
        // 隐私政策结束为止
        int endIndex2 = startIndex2 + "《隐私政策》".length();
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommonUtils.newUrl(mContext, CommonUtils.getPolicyUrl(),
                        "", false, false, true, false);
            }

            /**
             * 设置字体颜色,和是否有下划线
             */
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(CommonConsts.COLOR_color_1));
                //设置下划线
                ds.setUnderlineText(false);
            }
        }, startIndex2, endIndex2, 0);
        // LinkMovementMethod is what passes taps on the ClickableSpans to their onClick.
        mInputPrompt.setMovementMethod(LinkMovementMethod.getInstance());
        mInputPrompt.setText(builder, TextView.BufferType.SPANNABLE);

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInputSubmit();
            }
        });

        mCloseInputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseInputPrompt();
            }
        });

        View.OnClickListener closeSuccess = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.error(TAG, "view ls onClick");
                onCloseSuccess();
            }
        };
        mCloseSuccessBtn.setOnClickListener(closeSuccess);

        View.OnClickListener closeFail = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseFail();
            }
        };
        mCloseFailBtn.setOnClickListener(closeFail);
        mFailToUpdate.setOnClickListener(closeFail);
    }

    @Override
    public void show() {
        super.show();
        // Every call to show resets to the input panel, even if the dialog was last left on
        // success or failure.
        showLayout(LAYOUT_INPUT, null);
    }

    private void showLayout(int layout, String data) {
        if(layout == LAYOUT_INPUT) {
            // Turns the fields back on after onInputSubmit disabled them, so they can be edited
            // for a retry.
            mUsername.setEnabled(true);
            mIdcode.setEnabled(true);

            mLayoutFail.setVisibility(View.GONE);
            mLayoutSuccess.setVisibility(View.GONE);
            mLayoutInput.setVisibility(View.VISIBLE);
        }else if(layout == LAYOUT_FAIL) {
            mLayoutSuccess.setVisibility(View.GONE);
            mLayoutInput.setVisibility(View.GONE);
            String content = String.format("很抱歉，%s, 您目前无法进入应用。为了不影响您的应用体验，请尽快完善信息。",
                    data);

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(content);
            // Colours the message red. It starts after "很抱歉，" (4 characters), so the data "未知错误"
            // covers 4 to 8. A null or empty message gets no span.
            if(!TextUtils.isEmpty(data)) {
                // 错误信息开始位置
                int startIndex1 = "很抱歉，".length();
                // 错误信息结束为止
                int endIndex1 = startIndex1 + data.length();
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                    }

                    /**
                     * 设置字体颜色,和是否有下划线
                     */
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.RED);
                        //设置下划线
                        ds.setUnderlineText(false);
                    }
                }, startIndex1, endIndex1, 0);
            }


            mFailPrompt.setMovementMethod(LinkMovementMethod.getInstance());
            mFailPrompt.setText(builder, TextView.BufferType.SPANNABLE);

            mLayoutFail.setVisibility(View.VISIBLE);
        }else if(layout == LAYOUT_SUCCESS) {
            mLayoutFail.setVisibility(View.GONE);
            mLayoutInput.setVisibility(View.GONE);
            mLayoutSuccess.setVisibility(View.VISIBLE);
            // A three-second countdown, then the same exit as the success close button, which
            // cancels it. Integer division shows whole seconds, e.g. 2999 ms left reads as 2.
            mSuccessTimer = new CountDownTimer(3000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    mSuccessCount.setText(String.format("%s秒后进入应用", millisUntilFinished/1000));
                }

                @Override
                public void onFinish() {
                    onCloseSuccess();
                }
            }.start();
        }
    }

    private void showError(String msg) {
        // A short toast centred on screen, used for validation messages and for the close prompt.
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void onInputSubmit() {
        // Checks run in order: agreement checkbox, then name, then ID number. The first one that
        // fails shows a toast and returns before any request is sent.
        if(!mCheckbox.isChecked()) {
            showError("请先阅读并同意实名认证使用规则和隐私政策");
            return;
        }

        if(TextUtils.isEmpty(mUsername.getText().toString())) {
            showError("请输入真实姓名");
            return;
        }

        if(TextUtils.isEmpty(mIdcode.getText().toString())) {
            showError("请输入身份证号码");
            return;
        }

        // The fields stay disabled until showLayout(LAYOUT_INPUT) turns them on again, for example
        // after the failure panel is closed.
        mUsername.setEnabled(false);
        mIdcode.setEnabled(false);

        RealNameApi api = new RealNameApi(mUsername.getText().toString().trim(),
                mIdcode.getText().toString().trim());
        api.sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult result) {
                // Posts to the handler with a 1 ms delay, so the panel switch runs on the
                // handler's thread and not inside the callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A successful response alone is not enough: only CODE_OK stores the
                        // record and shows success, and any other code shows the generic failure
                        // text.
                        if(result.getCode() == CommonConsts.CODE_OK) {
                            JSONObject object = new JSONObject();
                            // Reads the fields again at this point; they are still disabled, so
                            // they hold the values that were submitted.
                            object.put("name", mUsername.getText().toString().trim());
                            object.put("code", mIdcode.getText().toString().trim());
                            AppConfig.setRealName(object.toJSONString());
                            showLayout(LAYOUT_SUCCESS, null);
                        }else{
                            showLayout(LAYOUT_FAIL, "未知错误");
                        }
                    }
                }, 1);
            }

            @Override
            public void onError(Integer code, String msg) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The failure panel shows the error message as it was received.
                        showLayout(LAYOUT_FAIL, msg);
                    }
                }, 1);
            }
        });
    }

    private void showCloseInputPrompt() {
        // The input panel's close button never dismisses; it only shows this explanation as a
        // toast.
        showError("根据国家防沉迷通知的相关要求，所有用户必须使用真实有效的身份信息进行实名认证，建议您完成实名认证再进入应用");
    }

    private void onCloseSuccess() {
        Logger.error(TAG, "onCloseSuccess");
        // Reached from both the close button and the timer's onFinish. Cancelling stops the
        // countdown so it cannot call this a second time after the button was used.
        mSuccessTimer.cancel();
        // The listener is optional; without one the dialog still dismisses.
        if(listener != null) {
            listener.onSuccessAuth();
        }
        dismiss();

    }

    private void onCloseFail() {
        Logger.error(TAG, "onCloseFail");
        // The failure panel's close button and update link both lead here, back to input with the
        // fields enabled and their earlier text kept.
        showLayout(LAYOUT_INPUT, null);
    }

    /**
     * Callback for the one result reported out of the dialog: a successful verification.
     */
    public interface RealNameDialogListener {
        void onSuccessAuth();
    }
}
