/*
 * Builds the phone-number registration view, checks its input and runs two network calls on
 * background threads: one asks for a verification code for the entered number, the other sends the
 * number and code to register. Worker threads report back only by posting message codes to the
 * static handler, which drives the countdown button, shows toasts, closes dialogs and opens the
 * real-name dialog. The activity, dialogs, phone number and code are kept in static fields, so the
 * handler and the threads act on whatever the most recently built instance stored. A successful
 * registration is saved locally and in preferences before the handler moves on to the real-name
 * step; case 1104 then calls the login callback.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.bean.User;
import com.belvotia.biz.FatherBiz;
import com.belvotia.biz.UserDao;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.HttpRealname;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.belvotia.util.UtilOthers;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.HashMap;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

public class RegisterUser implements View.OnClickListener {
    private View view;
    private EditText phone_name_edit,phone_name_edit_pass;
    private CheckBox landing_remember_xieyi;
    /**
     * Static, so every instance shares the button found by the latest constructor.
     */
    private static Button registBtn;
    private TextView landing_getback_xieyi, landing_phone_zhuche;
    private String msgStr = "", nickname, uid;
    private static String userName, identyfyNum;
    /**
     * Set from the phone field at the start of every click and read later by worker threads and
     * the handler, so a later click overwrites what an earlier thread will send.
     */
    static String phoneNum;
    /**
     * Loading dialog created by dialogShow; each call replaces this reference.
     */
    static Dialog dialog;
    static Activity mActivity;
    /**
     * Trimmed values from the real-name dialog's two fields, kept after the confirm click so case
     * 1104 can read them.
     */
    static String realname_name_pay, realname_name2_pay;
    private UserDao userDao;
    static Dialog dialog2;
    static MainPagerActivityDialog mainDialog;
    static View.OnClickListener mListener;
    /**
     * Verification-code button; static because the static handler's countdown must reach it.
     */
    static Button bind_phone_yanzheng;

    //手机号注册，手机验证码登录
    static Handler handler = new Handler() {
        // Every UI change from the worker threads arrives here as a message code. The real-name
        // confirm listeners also pass this handler on, so the outcome of that check returns here
        // as well.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted when the code request returns result 1.
                case 19:
                    showToask("手机号已注册");
                    break;
                    case 20:
                    bind_phone_yanzheng.setEnabled(false);
                    showToask("获取验证码中...");
                    // Counts down 60 seconds in one-second ticks; at l = 45000 the button reads
                    // "请等待  45". The button stays disabled until onFinish restores its label and
                    // enables it.
                    CountDownTimer timer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long l) {
                            bind_phone_yanzheng.setText("请等待  " + l / 1000);

                        }

                        @Override
                        public void onFinish() {
                            bind_phone_yanzheng.setText("获取验证码");
                            bind_phone_yanzheng.setEnabled(true);
                        }
                    };

                    timer.start();
                    break;
                // Posted only after registration returned result 0 and the user was already saved,
                // so the real-name sharing call starts with local data in place.
                case 0:
                    HttpRealname.shareRealname(mActivity, handler);
                    // Sends the new account details to a second endpoint without waiting. Its
                    // response is ignored and any exception is swallowed, so a failure here never
                    // affects the registration flow.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            NameValuePair[] _pair = null;
                            try {
                                _pair = new NameValuePair[]{new NameValuePair("g", "r"), new NameValuePair("gid", Conet.gid),
                                        new NameValuePair("username", phoneNum), new NameValuePair("mobile", phoneNum),
                                        new NameValuePair("qid", Conet.qid), new NameValuePair("imei", Conet.imei),
                                        new NameValuePair("ip", Conet.ip_imei)};

                                HttpUtil.getData(Conet.TerraceUrl2, _pair);
                            } catch (Exception e) {
                            }
                        }
                    }.start();
                    // mainDialog comes straight from the constructor argument, hence the null
                    // check.
                    if (mainDialog != null) {
                        mainDialog.dismiss();
                    }
                    break;
                // Reached on a non-zero registration result or any exception in the registration
                // thread; it also closes the loading dialog that dialogShow opened.
                case 1:
                    showToask("注册失败，请稍后再试");
                    if (dialog != null)
                        dialog.dismiss();
                    break;
                case 1103:
                    showToask("身份证号码验证失败，请从新尝试！");
                    break;
                // Closes the main dialog and builds the real-name dialog. The realname_look
                // section is hidden and the second confirm button is shown. Clicking it trims both
                // fields and passes them, together with this handler, to the real-name check.
                case 1101: {
                    mainDialog.dismiss();
                    dialog2 = new Dialog(mActivity,
                            Util.getResID(mActivity, "ledi_myDialogTheme", "style"));
                    dialog2.setContentView(Util.getResID(mActivity, "ledi_pay_realname", "layout"));
                    LinearLayout sub2 = (LinearLayout) dialog2.findViewById(Util
                            .getResID(mActivity, "realname_look", "id"));
                    sub2.setVisibility(View.GONE);
                    final Button realname_yes = (Button) dialog2.findViewById(Util.getResID(mActivity, "pay_realname_yes2", "id"));
                    realname_yes.setVisibility(View.VISIBLE);
                    final EditText realname_name = (EditText) dialog2.findViewById(Util.getResID(mActivity, "pay_realname", "id"));
                    final EditText realname_name2 = (EditText) dialog2.findViewById(Util.getResID(mActivity, "pay_realname2", "id"));
                    dialog2.setCanceledOnTouchOutside(false);//dialog点击屏幕dialog不消失
                    mListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (v.getId() == Util.getResID(mActivity, "pay_realname_yes2", "id")) {
                                realname_name_pay = realname_name.getText().toString().trim();
                                realname_name2_pay = realname_name2.getText().toString().trim();
                                HttpRealname.checkRealNameInformation(mActivity, realname_name_pay, realname_name2_pay, handler);
                            }
                        }
                    };
                    realname_yes.setOnClickListener(mListener);
                    dialog2.show();
                }
                break;
                // Marks the phone registration as done, makes the phone number the current user
                // name, closes the loading dialog and calls the login callback with the stored
                // session id and uid.
                case 1104:
                    showToask("注册成功");
                    System.out.println("手机号注册");
                    Operate.setRegister("phoneregister", true);
                    Conet.userName = phoneNum;
                    System.out.println("realname_name  :" + realname_name2_pay);
                    showToask("身份验证成功！");
                    dialog.dismiss();
                    Operate.backListener.loginReback(Conet.session_id, Conet.uid);//初始化登录成功后的回调
                    break;
                default:
                    break;
            }
        }

        ;
    };

    public View getView() {
        return view;
    }

    /**
     * Stores the activity and main dialog in static fields for the handler, then inflates the
     * layout. Every view and layout is looked up by resource name through Util.getResID. The
     * phone-login link is hidden but still gets this listener.
     */
    public RegisterUser(final Activity activity, final MainPagerActivityDialog mainDialog2) {
        mainDialog = mainDialog2;
        mActivity = activity;
        userDao = new UserDao(mActivity);
        view = View.inflate(mActivity, Util.getResID(mActivity, "ledi_register_user", "layout"), null);
        phone_name_edit = (EditText) view
                .findViewById(Util.getResID(mActivity, "phone_name_edit", "id"));
        phone_name_edit_pass = (EditText) view
                .findViewById(Util.getResID(mActivity, "phone_name_edit_pass", "id"));
        bind_phone_yanzheng = (Button) view.findViewById(Util.getResID(mActivity, "bind_phone_yanzheng", "id"));


        // Looked up under the id landing_remember_password; checkUserInformation uses this box as
        // the agreement check.
        landing_remember_xieyi = (CheckBox) view
                .findViewById(Util.getResID(mActivity, "landing_remember_password", "id"));

        registBtn = (Button) view.findViewById(Util.getResID(mActivity, "register_btn", "id"));

        landing_getback_xieyi = (TextView) view
                .findViewById(Util.getResID(mActivity, "landing_getback_xieyi", "id"));
        landing_phone_zhuche = (TextView) view
                .findViewById(Util.getResID(mActivity, "landing_phone_zhuche", "id"));
        landing_phone_zhuche.setOnClickListener(this);
        landing_phone_zhuche.setVisibility(View.GONE);
        registBtn.setOnClickListener(this);
        bind_phone_yanzheng.setOnClickListener(this);
        landing_getback_xieyi.setOnClickListener(this);
        landing_remember_xieyi.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        phoneNum = phone_name_edit.getText().toString().trim();
        if (v.getId() == Util.getResID(mActivity, "landing_getback_xieyi", "id")) {
            AgreementDialog.onCreateInit(mActivity);
        } else if (v.getId() == Util.getResID(mActivity, "bind_phone_yanzheng", "id")) {
            // An empty or badly formed number stops here with a toast and no request is sent.
            if (StringUtils.isEmpty(phoneNum)) {
                Toast.makeText(mActivity, "手机号不能为空！", Toast.LENGTH_SHORT).show();
            } else if (!Util.isMobileNO(phoneNum)) {
                Toast.makeText(mActivity, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
            } else {
                new Thread(new Runnable() {

                    public void run() {

                        try {
                            NameValuePair[] _pair = new NameValuePair[]{
                                    new NameValuePair("phone", phoneNum),
                                    new NameValuePair("type", "register")};

                            String _response = HttpUtil.getData(Conet.login_registerphone_yanzheng, _pair);
                           System.out.println("手机号注册获取验证码接口： "+_response);
                            // An empty response posts nothing, so the button stays enabled and no
                            // toast appears.
                            if (!_response.equals("")) {
                                int result = FatherBiz.getResult(_response);
                                // Result 1 leads to the "already registered" toast (19). Any other
                                // result starts the countdown (20).
                                if (result == 1) {
                                    Message msg = new Message();
                                    msg.what = 19;
                                    handler.sendMessage(msg);
                                } else { //获取验证码成功
                                    Message msg = new Message();
                                    msg.what = 20;
                                    handler.sendMessage(msg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }).start();

            }
        } else if (v.getId() == Util.getResID(mActivity, "register_btn", "id")) {
            // The loading dialog opens before validation; each failed check in
            // checkUserInformation closes it again.
            dialogShow();
            identyfyNum = phone_name_edit_pass.getText().toString().trim();
            if (checkUserInformation()) {

                // When Util.checkInter returns true, no registration request is sent.
                if (Util.checkInter(mActivity, false)) {
                    return;
                }
                new Thread(new Runnable() {

                    public void run() {
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("g", "r");
                        data.put("gid", Conet.gid);
                        data.put("username", phoneNum);
                        data.put("qid", Conet.qid);
                        data.put("imei", Conet.imei);
                        data.put("mobile", phoneNum);
                        data.put("phonecode", identyfyNum);
                        String str;
                        try {
                            // The map is joined into one request string and sent through
                            // FatherBiz.getString, whose reply is both parsed for the result code
                            // and read as JSON.
                            str = Util.SplitJointStr(data);

                            String strResult = FatherBiz.getString(str, false);
                           System.out.println("手机号注册接口： "+strResult);
                            int result = FatherBiz.getResult(strResult);
                            // Separate try, so a reply that isn't JSON leaves uid and the session
                            // id unchanged but still reaches the result check below.
                            try {
                                JSONObject obj01 = new JSONObject(strResult);
                                if (obj01.has("uid")) {
                                    uid = obj01.getString("uid");
                                }
                                if (obj01.has("session_id")) {
                                    Conet.session_id = obj01.getString("session_id");
                                }

                            } catch (Exception e) {
                            }
                            //连接网络成果返回且接口返回数据正常执行以下代码
                            if (result == 0) {
                                User user = new User(uid,
                                        phoneNum, "", 1, 0,
                                        1, "", 0, phoneNum);
                                Util.saveUserInfor(user, mActivity);
                                Util.updataUserLastTime(mActivity, userDao,
                                        phoneNum, 1);
                                Conet.user = user;
                                Conet.phone=phoneNum;
                                SharedPreferences.Editor editor = MainPagerActivityDialog
                                        .pfData.edit();
                                // Flags the account as new in pfData; pfUser remembers the phone
                                // number as the user name so it can be filled in next time.
                                editor.putInt("newUserIndex", 1);
                                editor.commit();
                                SharedPreferences.Editor editoruser = MainPagerActivityDialog
                                        .pfUser.edit();
                                editoruser.putString("userName", phoneNum);
                                editoruser.putBoolean("isRemember", true);
                                editoruser.commit();
                                // Also stores the raw server reply, in addition to the User built
                                // above.
                                Util.saveUserInfor(strResult);
                                Message msg = new Message();
                                msg.arg1 = result;
                                msg.what = 0;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.arg1 = result;
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }

                    }
                }).start();
            }
        }
    }


    /**
     * Runs the checks in order and stops at the first failure, closing the loading dialog and
     * showing its toast. The number must be non-empty and pass Util.checkUserName, and the
     * agreement box must be ticked. The nickname check applies only when Conet.userWay is 0.
     */
    public boolean checkUserInformation() {
        if (TextUtils.isEmpty(phoneNum)) {
            dialogDismiss();
            showToask("用户名不能为空");
            return false;
        }
        if (!Util.checkUserName(phoneNum)) {
            dialogDismiss();
            showToask("用户名格式不正确");
            return false;
        }
        if (!landing_remember_xieyi.isChecked()) {
            dialogDismiss();
            showToask("请选中用户协议");
            return false;
        }
        if (Conet.userWay == 0 && "".equals(nickname)) {
            dialogDismiss();
            showToask("请输入昵称,或随机生成昵称");
            return false;
        }
        return true;

    }


    /**
     * Uses the static activity, so toasts go to the most recently registered context.
     */
    static void showToask(String str) {
        Toast.makeText(mActivity, str, Toast.LENGTH_SHORT).show();

    }

    /**
     * Creates a fresh loading dialog on each call and centres its window. The getAttributes call's
     * result is not used.
     */
    public void dialogShow() {
        dialog = new Dialog(mActivity,
                Util.getResID(mActivity, "ledi_myDialogTheme", "style"));
        dialog.setContentView(Util.getResID(mActivity, "ledi_load_dialog", "layout"));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Safe to call before any dialog has been shown, since the null case is skipped.
     */
    public void dialogDismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Instance handler with the same real-name dialog steps as the static handler's 1101 case. Its
     * confirm listener still reports to the static handler, not to this one.
     */
    Handler handler2 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1101:
                    mainDialog.dismiss();
                    dialog2 = new Dialog(mActivity,
                            Util.getResID(mActivity, "ledi_myDialogTheme", "style"));
                    dialog2.setContentView(Util.getResID(mActivity, "ledi_pay_realname", "layout"));
                    LinearLayout sub = (LinearLayout) dialog2.findViewById(Util
                            .getResID(mActivity, "realname_look", "id"));
                    sub.setVisibility(View.GONE);

                    Button realname_yes = (Button) dialog2.findViewById(Util.getResID(mActivity, "pay_realname_yes2", "id"));
                    realname_yes.setVisibility(View.VISIBLE);
                    final EditText realname_name = (EditText) dialog2.findViewById(Util.getResID(mActivity, "pay_realname", "id"));
                    final EditText realname_name2 = (EditText) dialog2.findViewById(Util.getResID(mActivity, "pay_realname2", "id"));
                    dialog2.setCanceledOnTouchOutside(false);//dialog点击屏幕dialog不消失
                    mListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (v.getId() == Util.getResID(mActivity, "pay_realname_yes2", "id")) {
                                realname_name_pay = realname_name.getText().toString().trim();
                                realname_name2_pay = realname_name2.getText().toString().trim();
                                HttpRealname.checkRealNameInformation(mActivity, realname_name_pay, realname_name2_pay, handler);
                            }
                        }
                    };
                    realname_yes.setOnClickListener(mListener);
                    dialog2.show();
                    break;

                // Closes the loading dialog.
                case 1102:
                    System.out.println("手机号注册");
                    dialog.dismiss();
                    break;
                default:
                    break;

            }
        }

        ;
    };

}
