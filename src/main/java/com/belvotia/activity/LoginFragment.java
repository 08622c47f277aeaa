/*
 * Shows the account-login view that the main login dialog hosts, and drives two server flows from
 * it: password login and one-tap quick registration. Each request runs on a plain background
 * thread and reports back through a Message to a Handler on the main thread. The thread and the
 * handlers share the static userName, passWord, uid, mobileNum and strResult fields. A successful
 * login then moves to a real-name step that handler2 runs, and a successful registration chains
 * straight into a login. Accounts are kept in two preference files, the pfUser and pfData
 * preferences of MainPagerActivityDialog, and in the UserDao database.
 */
package com.belvotia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the click listener for every control and the check listener for the remember
 * box, and callers embed its layout through getView.
 */
@SuppressLint("ValidFragment")
public class LoginFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private Activity mActivity;
	private View view;
	private EditText etUserName, etPassWord;
	private CheckBox remember_password;
	private ImageButton drop_down;
	private Button quickbtn, login;
	/**
	 * Static, so it is replaced whenever a new instance is built, and the worker threads reach it
	 * through the class.
	 */
	public static UserDao userDao;
	private TextView loading_tv, getbackPassword;
	/**
	 * Written by the worker threads and by the button handlers, and read later by the Handlers, so
	 * they carry the current account between threads.
	 */
	public static String userName = "", passWord = "", uid = "";
	/**
	 * Set to true just before a login or after a registration, and reset to false as soon as
	 * handler receives any login result.
	 */
	public static boolean isfirstbtn = false;
	/**
	 * 1 or 0, taken from the remember box or from a stored user's state, and saved as the
	 * isRemember preference.
	 */
	private int isRb = 1;
	/**
	 * Set to 1 once a quick-registered account is found and never cleared, so later taps on the
	 * register button go straight to getQuickUser.
	 */
	private int quickIndex = 0;
	private ImageView ledi_login_close_eye;
	private TextView phone_login;
	/**
	 * Both open the same userInfo file; mode 0 has the same value as MODE_PRIVATE.
	 */
	private static SharedPreferences sp, sp1;
	/**
	 * Static so the Handlers can close the hosting dialog once login finishes.
	 */
	private static MainPagerActivityDialog mainDialog;

	/**
	 * Builds the views, then fills the fields from the userInfo file. addUser can then override
	 * them, and checkInitStatus restores the remember box. If that box is checked, a login starts
	 * at once, using whatever the static userName and passWord hold at that point.
	 */
	public LoginFragment(Activity activity, MainPagerActivityDialog maindialog) {
		this.mActivity = activity;
		mainDialog = maindialog;
		userDao = new UserDao(activity);
		Util.GetUsersData(activity);
		sp = mActivity.getSharedPreferences("userInfo", 0);
		// 获取用户登录过后的用户名和密码
		sp1 = mActivity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		view = View.inflate(activity,
				Util.getResID(mActivity, "ledi_login", "layout"), null);
		etUserName = (EditText) view.findViewById(Util.getResID(mActivity,
				"name_edit", "id"));
		etPassWord = (EditText) view.findViewById(Util.getResID(mActivity,
				"password_edit", "id"));
		remember_password = (CheckBox) view.findViewById(Util.getResID(
				mActivity, "landing_remember_password", "id"));
		drop_down = (ImageButton) view.findViewById(Util.getResID(mActivity,
				"xiala_img", "id"));
		quickbtn = (Button) view.findViewById(Util.getResID(mActivity,
				"register", "id"));
		login = (Button) view
				.findViewById(Util.getResID(mActivity, "load", "id"));
		loading_tv = (TextView) view.findViewById(Util.getResID(mActivity,
				"login_tv", "id"));
		getbackPassword = (TextView) view.findViewById(Util.getResID(mActivity,
				"landing_getback_password", "id"));
		ledi_login_close_eye = (ImageView) view.findViewById(Util.getResID(
				mActivity, "ledi_login_close_eye", "id"));
		phone_login = (TextView) view.findViewById(Util.getResID(mActivity,
				"phone_login", "id"));

		ledi_login_close_eye.setOnClickListener(this);
		getbackPassword.setOnClickListener(this);
		// Only the text fields are filled here, not the static credentials that
		// checkUserInformation reads.
		etUserName.setText(sp.getString("username", ""));
		etPassWord.setText(sp.getString("password", ""));

		// A status of 1 shows the title. Any other status shows the notice repeated four times, or
		// the fixed text when the notice is null or empty.
		if (Conet.gameInfor != null) {
			if (Conet.gameInfor.getStatus() == 1) {
				if (Conet.gameInfor.getTitle() != null) {
					loading_tv.setText(Conet.gameInfor.getTitle());
				}
			} else {
				if (Conet.gameInfor.getNotice() == null
						|| Conet.gameInfor.getNotice().equals("")) {
					loading_tv.setText("客服QQ:123456789   客服QQ:123456789   客服QQ:123456789   客服QQ:123456789   客服QQ:123456789");
				} else {
					loading_tv.setText(Conet.gameInfor.getNotice() + "      "
							+ Conet.gameInfor.getNotice() + "      "
							+ Conet.gameInfor.getNotice() + "      "
							+ Conet.gameInfor.getNotice() + "      ");
				}
			}
		} else {
			loading_tv.setText("客服QQ:123456789   客服QQ:123456789   客服QQ:123456789   客服QQ:123456789   客服QQ:123456789");
			System.out.println("...............3");
		}
		loading_tv.setOnClickListener(this);

		quickbtn.setOnClickListener(this);
		login.setOnClickListener(this);
		// The listener is attached before checkInitStatus runs, so restoring a checked box there
		// fires onCheckedChanged and sets isRb.
		remember_password.setOnCheckedChangeListener(this);
		drop_down.setOnClickListener(this);
		phone_login.setOnClickListener(this);
		// 手机号码登录功能先隐藏
		phone_login.setVisibility(View.GONE);
		// Runs after the userInfo prefill, so non-empty values from pfUser win over it.
		addUser();
		checkInitStatus(sp);
		if (remember_password.isChecked()) {
			checkUserInformation();
		}
	}

	/**
	 * 初始化保存用户名密码配置信息按钮
	 * 
	 * @param sp2
	 */
	private void checkInitStatus(SharedPreferences sp2) {
		// A missing AUTO_ISCHECK key counts as unchecked.
		boolean flag = sp2.getBoolean("AUTO_ISCHECK", false);
		if (flag) {
			remember_password.setChecked(true);
		} else {
			remember_password.setChecked(false);
		}
	}

	/**
	 * 获取本地的登录用户名和密码
	 */
	public void addUser() {
		// Empty stored values leave both the field and the static credential untouched.
		String pfUn = MainPagerActivityDialog.pfUser.getString("userName", "");
		String pfPw = MainPagerActivityDialog.pfUser.getString("passWord", "");
		try {
			if (!TextUtils.isEmpty(pfUn)) {
				etUserName.setText(pfUn);
				userName = pfUn;
			}
			if (!TextUtils.isEmpty(pfPw)) {
				etPassWord.setText(pfPw);
				passWord = pfPw;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取数据库存的用户名和密码
	 */
	public void getQuickUser() {
		// Reads Conet.user, which the register branch of onClick has just set to the
		// quick-registered entry.
		userName = Conet.user.getUsername();
		passWord = Conet.user.getPassword();
		if (Conet.userWay == 0) {
			String nick = Conet.user.getNickname();
			// For userWay 0 with no nickname, the account name becomes the display nickname.
			if (TextUtils.isEmpty(nick)) {
				Conet.nickName = userName;
			}
		}
		// When both credentials are present, the account is marked with state 1 in the database
		// and logged in. Otherwise nothing happens and no message is shown.
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
			etUserName.setText(userName);
			etPassWord.setText(passWord);
			Conet.user.setState(1);
			userDao.update(Conet.user);
			checkUserInformation();
		}
	}

	/**
	 * 一键快速注册
	 */
	public void quickLogin() {
		// Returns without any request when Util.checkInter returns true.
		if (Util.checkInter(mActivity, false)) {
			return;
		}
		UtilOthers.dialogShow(mActivity);// 显示进度框

		// Sends the g=qr request. On result 0 it URL-decodes the returned account and saves it in
		// pfData, pfUser, the user database and the userInfo file. It then posts what=0 to
		// handlers with the result in arg1.
		new Thread() {
			public void run() {
				super.run();
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("g", "qr");
				data.put("gid", Conet.gid);
				data.put("qid", Conet.qid);
				data.put("imei", Conet.imei);
				int result = 0;
				String strResult;
				try {
					// 拼接服务器路径、data值
					String str = Util.SplitJointStr(data);
					// 获取服务器返回的String类型数据strResult
					strResult = FatherBiz.getString(str, false);
					result = FatherBiz.getResult(strResult);
					System.out.println("一键注册接口：" + result);
					if (result == 0) {
						try {
							JSONObject obj = new JSONObject(strResult);
							userName = URLDecoder.decode(obj
									.getString("username"));
							passWord = URLDecoder.decode(obj
									.getString("password"));
							uid = URLDecoder
									.decode(obj.getString("uid"));
							Conet.uid=uid;
							User user = null;
							// Only userWay 0 stores the current nickname with the new user.
							if (Conet.userWay == 0) {
								user = new User(uid, userName, passWord,
										Conet.nickName, 0, 1, 1, "", 0);
							} else {
								user = new User(uid, userName, passWord, "", 0,
										1, 1, "", 0);
							}
							SharedPreferences.Editor editor = MainPagerActivityDialog.pfData
									.edit();
							editor.putInt("newUserIndex", 1);
							editor.commit();
							// 保存第一次登录游戏的用户名和密码
							SharedPreferences.Editor editoruser = MainPagerActivityDialog.pfUser
									.edit();
							editoruser.putString("userName", userName);
							editoruser.putString("passWord", passWord);
							editoruser.putBoolean("isRemember",
									(isRb == 0) ? false : true);
							editoruser.commit();
							Util.saveUserInfor(user, mActivity);
							Util.GetUsersData(mActivity);
							Util.saveUserInfor(strResult);
							SharedPreferences.Editor editor11 = sp.edit();
							// 保存自动登录用户名和密码
							editor11.putString("username", userName);
							editor11.putString("password", passWord);
							editor11.commit();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Posted even when JSON parsing failed, so arg1 can still be 0 even though
					// nothing was saved.
					Message msg = new Message();
					msg.arg1 = result;
					msg.what = 0;
					handlers.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					Message msg = new Message();
					// -1 marks a transport failure, so handlers shows the registration-failed
					// toast.
					msg.arg1 = -1;
					msg.what = 0;
					handlers.sendMessage(msg);
				}

			}

		}.start();
	}

	/**
	 * Handles registration replies (what 0) and account-login replies (what 1). An arg1 of -1 is
	 * checked first, whatever what holds.
	 */
	private Handler handlers = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == -1) {
				UtilOthers.dialogDismiss();
				showToask("注册失败，请稍后");

			} else {
				UtilOthers.dialogDismiss();
				switch (msg.what) {
				case 1:// 账号登录成功
					switch (msg.arg1) {
					case 0:
						Conet.userName = userName;
						// Hands the session id and uid to the game's login callback before the
						// dialog closes.
						Operate.backListener.loginReback(Conet.session_id,
								Conet.uid);
						if (mainDialog != null)
							mainDialog.dismiss();
						break;
					case 1:
						showToask("您的密码已经修改.请通过其他方式登录");
						break;
					}
					break;
				case 0:
					switch (msg.arg1) {
					case 0:
						
						System.out.println("普通注册成功");
						etUserName.setText(userName);
						etPassWord.setText(passWord);
						// Starts a normal login with the new credentials, so a successful
						// registration ends in the login flow of handler.
						checkUserInformation();
						isfirstbtn = true;
						// Switches the field's input type to visible-password text, so the
						// generated password can be read.
						etPassWord.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						Util.GetandCurrentImage(mainDialog,mActivity);
						// Reports the registration to Conet.TerraceUrl2. Any exception is
						// swallowed and the reply is ignored.
						new Thread(){
							public void run() {
								super.run();
								try {
									NameValuePair[] _pair = { new NameValuePair("g", "qr"),
											new NameValuePair("gid", Conet.gid),
											new NameValuePair("qid", Conet.qid),
											new NameValuePair("imei", Conet.imei),
											new NameValuePair("ip", Conet.ip_imei)};
									HttpUtil.getData(Conet.TerraceUrl2, _pair);
								} catch (Exception e1) {
								}
							};
						}.start();
						
						break;
					case 1:
						showToask("注册失败,请稍后再试..");
						break;
					}
					break;
				}
			}
		};
	};
	/**
	 * Handles results from checkUserInformation. The what == 101 test must come before arg1 == 0,
	 * because a wrong-password message built by Message.obtain has arg1 left at 0 and would
	 * otherwise count as a success.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			isfirstbtn = false;
			UtilOthers.dialogDismiss();
	
			if (msg.arg1 == -1) {
				showToask("网络连接异常");
			} else if (msg.what == 101) {

				showToask("用户名或密码不正确");
				isfirstbtn = false;
			} else if (msg.arg1 == 0) {
				// Starts the real-name check. Its outcome arrives as a code from 1101 to 1104 on
				// handler2.
				HttpRealname.shareRealname(mActivity, handler2);
				
				// Reports the login to Conet.TerraceUrl2, including the mobile number from the
				// login reply. Errors are ignored.
				new Thread() {
					public void run() {
						super.run();
						try {
							NameValuePair[] _pair = { new NameValuePair("g", "l"),
									new NameValuePair("gid", Conet.gid),
									new NameValuePair("username", userName),
									new NameValuePair("password", passWord),
									new NameValuePair("imei", Conet.imei),
									new NameValuePair("mobile", mobileNum),
									new NameValuePair("qid", Conet.qid),
									new NameValuePair("ip", Conet.ip_imei)};
							HttpUtil.getData(Conet.TerraceUrl2, _pair);
						} catch (Exception e1) {
						}
					};
				}.start();
				
				if (mainDialog != null) {
					mainDialog.dismiss();
				}
			}
		}
	};
	
	// 实名认证
	Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1102:

				try {
					// Re-parses strResult, the last login reply stored by the login thread, rather
					// than using the mobileNum already parsed there.
					mobileNum = new JSONObject(strResult).getString("mobile");
					if (mobileNum != null && !mobileNum.equals("")) {
						System.out.println(">>>>>>>>>>>>>" + mobileNum);
						Conet.userName = userName;
						Operate.backListener.loginReback(Conet.session_id,
								Conet.uid);
					} else {
						// When no mobile number is bound, a phone-binding screen opens and the
						// login callback is not called here.
						BindPhoneDeclare.onCreateInitBindPhone(mActivity,
								userName);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				

				break;

			case 1103:
				showToask("身份证号码验证失败，请重新尝试！");
				break;

			case 1104:

				dialog2.dismiss();
				if (mobileNum != null && !mobileNum.equals("")) {
					showToask("登录成功");
					Operate.backListener.loginReback(Conet.session_id,
							Conet.uid);
				} else {

					BindPhoneDeclare.onCreateInitBindPhone(mActivity, userName);
				}


				break;
			case 1101:
				// Built with a custom dialog style. A tap outside does not close it, so the user
				// must finish the identity check.
				dialog2 = new Dialog(mActivity, Util.getResID(mActivity,
						"ledi_myDialogTheme", "style"));
				dialog2.setContentView(Util.getResID(mActivity,
						"ledi_pay_realname", "layout"));
				LinearLayout realname_look2 = (LinearLayout) dialog2
						.findViewById(Util.getResID(mActivity, "realname_look",
								"id"));
				realname_look2.setVisibility(View.GONE);
				final Button realname_yes = (Button) dialog2
						.findViewById(Util.getResID(mActivity,
								"pay_realname_yes2", "id"));
				realname_yes.setVisibility(View.VISIBLE);
				final EditText realname_name = (EditText) dialog2
						.findViewById(Util.getResID(mActivity, "pay_realname",
								"id"));
				final EditText realname_name2 = (EditText) dialog2
						.findViewById(Util.getResID(mActivity, "pay_realname2",
								"id"));
				dialog2.findViewById(Util.getResID(mActivity, "realname_back",
						"id"));
				dialog2.setCanceledOnTouchOutside(false);

				// Reads both fields trimmed and sends them for checking; the reply is delivered
				// back to this same handler.
				mListener = new View.OnClickListener() {
					public void onClick(View v) {

						if (v.getId() == Util.getResID(mActivity,
								"pay_realname_yes2", "id")) {
							realname_name_pay = realname_name.getText()
									.toString().trim();
							realname_name2_pay = realname_name2.getText()
									.toString().trim();
							HttpRealname.checkRealNameInformation(mActivity,
									realname_name_pay, realname_name2_pay,
									handler2);
						}
					}
				};
				realname_yes.setOnClickListener(mListener);
				dialog2.show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Static so the 1104 case can close the dialog that the 1101 case showed.
	 */
	private static Dialog dialog2;
	private static String mobileNum;
	private static String realname_name_pay;
	private static String realname_name2_pay;
	private static View.OnClickListener mListener;
	/**
	 * Written by the login thread and read later by handler2 on the main thread.
	 */
	static String strResult;
	static int result;

	/**
	 * Resource ids are looked up by name on every click and compared with the clicked view's id.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == Util.getResID(mActivity, "landing_getback_password",
				"id")) {
			RetrievePassword.onCreateInit(mActivity);
			mainDialog.dismiss();
		} else if (v.getId() == Util.getResID(mActivity, "register", "id")) {
			// Conet.user is set on every pass. With three stored users and none quick, the loop
			// ends with Conet.user at the third entry and quickIndex still 0, so quickLogin runs.
			for (int i = 0; i < Conet.usersData.size(); i++) {
				User user = Conet.usersData.get(i);
				Conet.user = user;
				if (1 == user.getIsQuick()) {
					this.quickIndex = 1;
					break;
				}
			}
			if (this.quickIndex > 0) {
				getQuickUser();
			} else {
				quickLogin();
			}
		} else if (v.getId() == Util.getResID(mActivity, "ledi_login_close_eye",
				"id")) {
			// 小眼睛效果
			TransformationMethod type = etPassWord.getTransformationMethod();
			boolean outputkey = (PasswordTransformationMethod.getInstance())
					.equals(type);
			if (outputkey) {
				etPassWord.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				ledi_login_close_eye.setImageResource(Util.getResID(mActivity,
						"ledi_login_open_eye", "drawable"));
			} else {
				etPassWord.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				ledi_login_close_eye.setImageResource(Util.getResID(mActivity,
						"ledi_login_close_eye", "drawable"));
			}
		}

		else if (v.getId() == Util.getResID(mActivity, "load", "id")) {// 账号密码登录
			// Trimmed field text replaces the credentials that addUser or a registration left in
			// the static fields.
			userName = etUserName.getText().toString().trim();
			passWord = etPassWord.getText().toString().trim();
			isfirstbtn = true;
			checkUserInformation();

		} else if (v.getId() == Util.getResID(mActivity, "phone_login", "id")) {// 显示手机登陆dialog界面
			LoginPhoneUser.onCreateInit(mActivity);
			mainDialog.dismiss();
		}

		else if (v.getId() == Util.getResID(mActivity, "xiala_img", "id")) {
			// Lists the stored account names. Picking one fills both fields and saves that account
			// to pfUser, then turns on auto-login in the userInfo file.
			if (Conet.usersData.size() != 0) {

				String[] data = new String[Conet.usersData.size()];
				for (int i = 0; i < Conet.usersData.size(); i++) {
					data[i] = Conet.usersData.get(i).getUsername();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

				builder.setItems(data, new DialogInterface.OnClickListener() {// 选择用户账号

							@Override
							public void onClick(DialogInterface arg0, int which) {
								Conet.user = Conet.usersData.get(which);

								if (Conet.user != null) {
									isRb = Conet.user.getState();
									etUserName.setText(Conet.user.getUsername());
									etPassWord.setText(isRb == 1 ? Conet.user
											.getPassword() : "");
									etPassWord.setText(Conet.user.getPassword());
									// 保存选择的用户名和密码
									SharedPreferences.Editor editor = MainPagerActivityDialog.pfUser
											.edit();
									editor.putString("userName",
											Conet.user.getUsername());
									editor.putString("passWord",
											Conet.user.getPassword());
									editor.commit();
								}

								if (remember_password != null) {
									// It ends checked either way, because setChecked(true)
									// follows.
									remember_password.setChecked(isRb == 1);
									// 保存自动登录配置
									remember_password.setChecked(true);
									sp.edit().putBoolean("AUTO_ISCHECK", true)
											.apply();
								}

							}

						});
				builder.show();
			} else {
				showToask("无账号信息");
			}
		}
	}

	public View getView() {
		return view;
	}

	/**
	 * 显示指定的信息提示
	 * 
	 * @param toask
	 */
	public void showToask(String toask) {
		// Duration 0 is Toast.LENGTH_SHORT.
		Toast.makeText(mActivity, toask, 0).show();
	}

	/**
	 * 账号密码快速登录框，传递用户名密码
	 */

	private void checkUserInformation() {
		// Checks the static credentials, not the current field text. Each empty case closes any
		// progress dialog and stops before the remember flag is saved.
		System.out.println("etUserName："+userName);
		if (TextUtils.isEmpty(userName)) {
			UtilOthers.dialogDismiss();
			showToask("用户名不能为空");
			return;
		}
		if (TextUtils.isEmpty(passWord)) {
			UtilOthers.dialogDismiss();
			showToask("密码不能为空");
			return;
		}

		if (remember_password.isChecked() == true) {
			System.out.println("自动登录已选中");
			// Stores the box state under AUTO_ISCHECK, which checkInitStatus reads in the next
			// constructor.
			sp.edit().putBoolean("AUTO_ISCHECK", true).apply();
		} else {
			System.out.println("自动登录没有选中");
			sp.edit().putBoolean("AUTO_ISCHECK", false).apply();
		}
		UtilOthers.dialogShow(mActivity);

		// Sends the g=l request. Result 0 posts what=0 with arg1 0, result 1 posts what=101, and
		// any other result or exception posts arg1 -1.
		new Thread() {
			public void run() {
				super.run();
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("g", "l");
				data.put("gid", Conet.gid);
				data.put("username", userName);
				data.put("password", passWord);
				data.put("imei", Conet.imei);
				data.put("qid", Conet.qid);

				try {
					// 拼接服务器路径、data值
					String str = Util.SplitJointStr(data);
					strResult = FatherBiz.getString(str, false);
					result = FatherBiz.getResult(strResult);
					System.out.println("login---：" + strResult.toString());
					if (result == 0) {
						try {
							JSONObject obj = new JSONObject(strResult);
							// A reply without mobile or uid throws here. The error is only
							// printed, and the login still counts as successful.
							mobileNum = obj.getString("mobile");
							Conet.phone = mobileNum;
							uid=obj.getString("uid");
							System.out
									.println("登录获取的手机号：" + Conet.phone);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// When Util.updataUserLastTime returns false, the account is saved as new
						// in the preference files and the database. Otherwise only its stored
						// password is updated.
						if (!Util.updataUserLastTime(mActivity, userDao,
								userName, 1)) {
							SharedPreferences.Editor editor = MainPagerActivityDialog.pfData
									.edit();
							editor.putInt("newUserIndex", 1);
							editor.commit();
							SharedPreferences.Editor editoruser = MainPagerActivityDialog.pfUser
									.edit();
							editoruser.putString("userName", userName);
							editoruser.putString("passWord", passWord);
							editoruser.putBoolean("isRemember",
									(isRb == 0) ? false : true);
							editoruser.commit();
							User user = new User(uid, userName,
									passWord, "", 1, 0, 1, "", 0);

							Util.saveUserInfor(user, mActivity);
							Util.GetUsersData(mActivity);
						} else {
							Util.updataUserPassword(userDao, userName, passWord);
						}
						// Runs for both new and existing accounts before the success message is
						// posted.
						Util.saveUserInfor(strResult);

						Message msg = new Message();
						msg.arg1 = result;
						msg.what = 0;
						handler.sendMessage(msg);
					}
					// For result 0 neither branch matches, so exactly one message goes out. For
					// example, result 2 gives arg1 -1 and the network-error toast.
					if (result == 1) {
						Message message = Message.obtain();
						message.what = 101;
						handler.sendMessage(message);
					} else if (result != 0) {
						Message message = Message.obtain();
						message.arg1 = -1;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					// Also catches a null reply, which fails at strResult.toString above.
					e.printStackTrace();
					Message message = Message.obtain();
					message.arg1 = -1;
					handler.sendMessage(message);
				}
			};
		}.start();

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Maps checked to 1 and unchecked to 0, and updates the stored state of the trimmed name
		// currently in the user-name field.
		isRb = isChecked ? 1 : 0;
		Util.updataUserState(userDao, etUserName.getText().toString().trim(), 1);
	}

}
