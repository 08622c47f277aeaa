/*
 * Reports login, role and payment details to server endpoints. Each public report method first
 * copies its arguments into static fields of Conets. It then starts a new thread that builds a
 * NameValuePair array from those fields and passes it with an endpoint URL to HttpUtil.getData, so
 * the caller never waits on the network. getChannelInfo fills channelInfo and installTimestamp
 * from the Huawei ad channel client. dologin sends whatever those two fields hold when its thread
 * runs, so getChannelInfo has to run first for them to be set.
 */
package com.belvotia.util;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.pps.AdChannelInfoClient;
import com.belvotia.floatwindow.net.HttpUtil;

import org.apache.commons.httpclient.NameValuePair;

public class Operatee {
	/**
	 * Set only by getChannelInfo; it stays null until channel info is found, and it is sent as
	 * hwpps_tracking_id.
	 */
	private static String channelInfo;
	/**
	 * Install time from the channel client, sent as hwpps_install_timestamp; it stays 0 until
	 * getChannelInfo succeeds.
	 */
	static long installTimestamp;
	public static void dologin(String UID, String UserName) {
		Conets.UID = UID;
		Conets.Username = UserName;
		// The request reads the Conets fields when this thread runs, not when dologin was called,
		// so a later call that rewrites them before the array is built changes what is sent.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The long timestamp is sent as decimal text through string concatenation; for
				// example, 0 becomes "0".
				NameValuePair[] roleInfo_pair = {
						new NameValuePair("uID", Conets.UID),
						new NameValuePair("username", Conets.Username),
						new NameValuePair("imei", Conets.imei2),
						new NameValuePair("package", Conets.sdkTypes),
						new NameValuePair("productCode", Conets.productCode),
						new NameValuePair("productKey", Conets.ProductKey),
						new NameValuePair("hwpps_tracking_id", channelInfo),
						new NameValuePair("hwpps_install_timestamp", installTimestamp+""),
				};
				Log.i("CCCCC", "hai");
				HttpUtil.getData(Conets.logininfo, roleInfo_pair);
			}
		}).start();
	}
	
	public static void getChannelInfo(Context context){
		try
		{
			// The false argument goes straight to the client. A null info is only logged and
			// leaves both fields unchanged, and any exception is logged rather than thrown.
			AdChannelInfoClient.Info info = AdChannelInfoClient.getAdChannelInfo(context, false);
		if(info==null){
			Log.i("CCCCK", "kong");
		}
		Log.i("CCCCC", "wolaolea");
		if (info != null)
			{
			Log.i("CCCCC", "llllllllll");
			channelInfo = info.getChannelInfo();
			installTimestamp = info.getInstallTimestamp();
			Log.i("CCCCC", channelInfo+":"+installTimestamp);
			}
		}
		catch (Exception e)
			{
			Log.i("", "getChannelInfo exception", e);
			}
		}
	
	// Uploads role info
	public static void roleInfo1(String serverID,String serverName,String gameRoleName,String gameRoleID,
			String gameUserLevel, String VipLevel,String GameBalance, String GameUserLevel, String PartyName, String roleCreateTime,
			String PartyId, String GameRoleGender, String GameRolePower, String PartyRoleId, String PartyRoleName, 
			String ProfessionId,String Profession, String Friendlist){

		// Arguments go into the shared Conets fields first, because the worker thread reads the
		// request values from those fields and not from the parameters.
		Conets.ServerID = serverID;
		Conets.ServerName = serverName;
		Conets.GameRoleName = gameRoleName;
		Conets.GameRoleID = gameRoleID;
		Conets.GameUserLevel = gameUserLevel;
		Conets.VipLevel = VipLevel;
		Conets.GameBalance = GameBalance;
		Conets.PartyName = PartyName;
		
		Conets.RoleCreateTime = roleCreateTime;
		Conets.PartyId = PartyId;
		Conets.GameRoleGender = GameRoleGender;
		Conets.GameRolePower = GameRolePower;
		Conets.PartyRoleId = PartyRoleId;
		Conets.PartyRoleName = PartyRoleName;
		Conets.ProfessionId = ProfessionId;
		Conets.Profession = Profession;
		Conets.Friendlist = Friendlist;
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Names and other free-text fields pass through UtilOthers.string2Unicode, and the
				// server name through UtilOthers.gbEncoding, before sending. IDs, levels and
				// counts are sent as given.
				NameValuePair[] roleInfo_pair = {
						new NameValuePair("sid", Conets.ServerID),
						new NameValuePair("sName", UtilOthers.gbEncoding(Conets.ServerName)),
						new NameValuePair("roleName", UtilOthers.string2Unicode(Conets.GameRoleName)),
						new NameValuePair("roleId", Conets.GameRoleID),
						new NameValuePair("roleLevel", Conets.GameUserLevel),
						new NameValuePair("vip", Conets.VipLevel),
						new NameValuePair("yuanbao", Conets.GameBalance),
						new NameValuePair("roleLevel", Conets.GameUserLevel),
						new NameValuePair("partyName", UtilOthers.string2Unicode(Conets.PartyName)),
						new NameValuePair("roleCreateTime", Conets.RoleCreateTime),
						new NameValuePair("partyId", Conets.PartyId),
						new NameValuePair("gameRoleGender", UtilOthers.string2Unicode(Conets.GameRoleGender)),
						new NameValuePair("gameRolePower", Conets.GameRolePower),
						new NameValuePair("partyRoleId", Conets.PartyRoleId),
						new NameValuePair("partyRoleName", UtilOthers.string2Unicode(Conets.PartyRoleName)),
						new NameValuePair("professionId", Conets.ProfessionId),
						new NameValuePair("profession", UtilOthers.string2Unicode(Conets.Profession)),
						new NameValuePair("friendlist", Conets.Friendlist),
						new NameValuePair("imei", Conet.imei2),
						new NameValuePair("package", Conets.sdkTypes),
						new NameValuePair("productCode", Conets.productCode),
						new NameValuePair("ProductKey", Conets.ProductKey),
				};
				HttpUtil.getData(Conet.roleInfo, roleInfo_pair);
			}
		}).start();
		
	}
	
	public static void Payment(String serverID,String serverName,String gameRoleName,String gameRoleID,
			String gameUserLevel, String VipLevel,String GameBalance, String PartyName,
			String CpOrderID,String GoodsName,int Count,double Amount,String GoodsID, String ExtrasParams
			){
		// As in roleInfo1, the state goes into Conets before the thread starts. Count and Amount
		// are stored there as numbers and turned into strings only when the request is built.
		Conets.ServerID = serverID;
		Conets.ServerName = serverName;
		Conets.GameRoleName = gameRoleName;
		Conets.GameRoleID = gameRoleID;
		Conets.GameUserLevel = gameUserLevel;
		Conets.VipLevel = VipLevel;
		Conets.GameBalance = GameBalance;
		Conets.PartyName = PartyName;
		Conets.CpOrderID = CpOrderID;
		Conets.GoodsName = GoodsName;
		Conets.Count = Count;
		Conets.Amount = Amount;
		Conets.GoodsID = GoodsID;
		Conets.ExtrasParams = ExtrasParams;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Amount+"" uses Java's double-to-string form, so an amount of 10 is sent as
				// "10.0" and 0.1 as "0.1".
				NameValuePair[] roleInfo_pair = {
						new NameValuePair("sid", Conets.ServerID),
						new NameValuePair("sName", UtilOthers.gbEncoding(Conets.ServerName)),
						new NameValuePair("roleName", UtilOthers.string2Unicode(Conets.GameRoleName)),
						new NameValuePair("roleId", Conets.GameRoleID),
						new NameValuePair("roleLevel", Conets.GameUserLevel),
						new NameValuePair("vip", Conets.VipLevel),
						new NameValuePair("yuanbao", Conets.GameBalance),
						new NameValuePair("roleLevel", Conets.GameUserLevel),
						new NameValuePair("partyName", UtilOthers.string2Unicode(Conets.PartyName)),
						new NameValuePair("roleLevel", Conets.GameUserLevel),
						new NameValuePair("cpOrderID", Conets.CpOrderID),
						new NameValuePair("goodsName", UtilOthers.string2Unicode(Conets.GoodsName)),
						new NameValuePair("Count", Conets.Count+""),
						new NameValuePair("Amount", Conets.Amount+""),
						new NameValuePair("goodsID", Conets.GoodsID),
						new NameValuePair("extrasParams", Conets.ExtrasParams),
						new NameValuePair("imei", Conets.imei2),
						new NameValuePair("package", Conets.sdkTypes),
						new NameValuePair("productCode", Conets.productCode),
						new NameValuePair("productKey", Conets.ProductKey),

				};

				// The result of getData is not used, so the caller gets no sign of whether the
				// payment report reached the server.
				HttpUtil.getData(Conets.payinfo, roleInfo_pair);
				
			}
		}).start();
	}
}
