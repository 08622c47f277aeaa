/*
 * Tells the page which server-listed packages are installed or downloaded on the device. Each call
 * reloads the server list from SPEntity.packageNameList through EasySharedPreferences.
 * getAllPackageStatusList returns a JSON array directly. The async variant builds the same JSON on
 * a background thread and delivers it by running the page's onAllPackageStatusListFind on the UI
 * thread. isAvilivle returns two lists joined by '+': the installed server packages, then packages
 * of readable APK files in a fixed external-storage folder that are not among those installed
 * ones.
 */
package com.mellelor.qt.activity.webview.jshook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mellelor.library.dw.util.JsonUtils;
import com.mellelor.library.easy.EasySharedPreferences;
import com.mellelor.qt.activity.webview.entity.ToJsPackageItemBean;
import com.mellelor.qt.bean.SPEntity;
import com.mellelor.qt.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IsAvilible {

    private Activity contextActivity;
    private WebView mWebView;

    public IsAvilible(Activity context, WebView mWebView) {
        this.mWebView = mWebView;
        this.contextActivity = context;
    }

    /**
     * One worker thread serves every async request, so overlapping calls from the page run one
     * after another and their callbacks reach the page in request order.
     */
    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    @JavascriptInterface
    public String getAllPackageStatusList() {
        return getAllPackageStatusJsonString();
    }

    @JavascriptInterface
    public void getAllPackageStatusListAsync() {
        // The JSON is built off the bridge thread, but loadUrl must run on the UI thread, so only
        // the delivery is posted back to the Activity.
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String jsonString = getAllPackageStatusJsonString();
                contextActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The JSON sits inside single quotes in the script, so quotes, backslashes
                        // and line breaks in it are escaped first.
                        mWebView.loadUrl("javascript:onAllPackageStatusListFind('" + JSHook.escapeJsString(jsonString) + "')");
                    }
                });
            }
        });
    }

    //获取所有的 客户端 服务器端包名的状态列表
    private String getAllPackageStatusJsonString() {

        // Yields one bean per server package name, in server-list order. If no server list is
        // stored, the result is the serialized empty list.
        List<ToJsPackageItemBean> itemBeanList = new ArrayList<>();
        SPEntity spEntity = EasySharedPreferences.load(SPEntity.class);
        List<String> mPackageNameList = spEntity.packageNameList;
        if (mPackageNameList == null) {
            return JsonUtils.toJson(itemBeanList);
        }

        List<ToJsPackageItemBean> localDownloadApkList = Utils.getLocalDownloadedApksBeanList(contextActivity);
        List<ToJsPackageItemBean> localInstalledApkList = Utils.getInstalledApksBeanList(contextActivity);
        List<ToJsPackageItemBean> homeInstalledApkList = Utils.getInstalledApksBeanList(contextActivity);
        // Duplicate names are possible: for ["a","a"] with "a" installed and an "a" APK
        // downloaded, the first gets the installed entry and the second the downloaded one; with
        // no download, the second becomes not_download.
        for (String packageName : mPackageNameList) {
            ToJsPackageItemBean itemBean = null;
            // An installed entry wins. It is removed so it serves only one name, and the break
            // right after remove ends the for-each before its iterator is used again, which on a
            // list such as ArrayList would otherwise throw ConcurrentModificationException.
            for (ToJsPackageItemBean temp : localInstalledApkList) {
                if (packageName.equals(temp.packageName)) {
                    itemBean = temp;
                    localInstalledApkList.remove(temp);
                    break;
                }
            }
            for (ToJsPackageItemBean temp : homeInstalledApkList) {
                if (packageName.equals(temp.packageName)) {
                } else {
                    homeInstalledApkList.remove(temp);
                    break;
                }
            }
            if (itemBean == null) {
                // If the package isn't installed, a downloaded APK of the same package is used
                // instead and marked downloaded-not-installed. It is removed on the same terms as
                // above.
                for (ToJsPackageItemBean temp : localDownloadApkList) {
                    if (packageName.equals(temp.packageName)) {
                        itemBean = temp;
                        localDownloadApkList.remove(temp);
                        itemBean.localStatus = ToJsPackageItemBean.LocalStatus.DOWNLOADED_NOT_INSTALL;
                        break;
                    }
                }

            }

            // Neither installed nor downloaded: a fresh bean carrying only the package name and
            // the not_download status.
            if (itemBean == null) {
                itemBean = new ToJsPackageItemBean();
                itemBean.localStatus = ToJsPackageItemBean.LocalStatus.NOT_DOWNLOAD;
                itemBean.packageName = packageName;
            }

            itemBeanList.add(itemBean);
        }
        return JsonUtils.toJson(itemBeanList);
    }


    /**
     * Example: installed x and y, server list y and q, folder APKs of y and q. The first part
     * lists y and the second q, giving listToString([y]) + "+" + listToString([q]).
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public String isAvilivle() {
        //返回本地所有的游戏
        List<PackageInfo> pinfo = contextActivity.getPackageManager().getInstalledPackages(5);
        // Every installed package name, in the order PackageManager reports them.
        List<String> allLocalInstalledPackageList = new ArrayList<>();   //所有本地游戏
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                allLocalInstalledPackageList.add(pn);
            }
        }
        Log.i("pName_SIZE", "" + allLocalInstalledPackageList.size());
        Log.i("pName_toString", Utils.listToString(allLocalInstalledPackageList));

        List<String> allInstalledServerPackageList = new ArrayList<>();  //所有安装的服务器游戏
        SPEntity spEntity = EasySharedPreferences.load(SPEntity.class);
        List<String> mPackageNameList = spEntity.packageNameList;  //服务器所有游戏
        // Takes the intersection with the server list, keeping each server name once and in
        // installed-list order. When the server list is null or empty, the first part stays empty.
        if (mPackageNameList != null && mPackageNameList.size() > 0) {
            for (int i = 0; i < allLocalInstalledPackageList.size(); i++) {
                String packageName = allLocalInstalledPackageList.get(i);
                for (int j = 0; j < mPackageNameList.size(); j++) {
                    String serverPackageName = mPackageNameList.get(j);
                    if (!packageName.equals(serverPackageName)) {
                        continue;
                    } else {
                        if (!allInstalledServerPackageList.contains(serverPackageName)) {
                            allInstalledServerPackageList.add(serverPackageName);
                        }
                        break;
                    }
                }
            }
        }

        //本地文件
        ArrayList<String> installedAndHaveFilePackageList = new ArrayList<>();
        // A missing folder leaves the downloaded list empty, so the part after '+' is the string
        // form of an empty list.
        File file = new File(Environment.getExternalStorageDirectory() + "/44755game/");
        if (!file.exists()) {
            Log.e("LIST333", "该目录不存在");
        } else {
            List<String> allLocalDownloadFilesList = getFilesAllName(Environment.getExternalStorageDirectory() + "/44755game/");
            // 目录不可读时按空列表处理
            if (allLocalDownloadFilesList == null) {
                allLocalDownloadFilesList = new ArrayList<>();
            }
            Log.e("LIST333", Utils.listToString(allLocalDownloadFilesList));
            Log.e("LISTSIZE", "" + allLocalDownloadFilesList.size());
            installedAndHaveFilePackageList = new ArrayList<>();
            for (int i = 0; i < allLocalDownloadFilesList.size(); i++) {
                // Every entry in the folder, subdirectories included, goes through the APK check.
                // Entries that don't parse give null and are dropped here.
                String packageName = getUninatllApkInfo(contextActivity, allLocalDownloadFilesList.get(i));
                //已下载的本地文件 有安装包 才记录
                if (!TextUtils.isEmpty(packageName)) {
                    installedAndHaveFilePackageList.add(packageName);
                }
            }
            Log.e("List444", Utils.listToString(installedAndHaveFilePackageList));
            Log.e("LIST4444", Utils.listToString(installedAndHaveFilePackageList));

            // 去掉已安装的服务器游戏，只保留已下载未安装的包
            if (allInstalledServerPackageList.size() > 0) {
                ArrayList<String> tempList = new ArrayList<>();

                for (int i = 0; i < allInstalledServerPackageList.size(); i++) {
                    for (int j = 0; j < installedAndHaveFilePackageList.size(); j++) {
                        if (allInstalledServerPackageList.get(i).equals(installedAndHaveFilePackageList.get(j))) {
                            tempList.add(installedAndHaveFilePackageList.get(j));
                        }
                    }
                }
                installedAndHaveFilePackageList.removeAll(tempList);
                Log.e("LIST444444", Utils.listToString(installedAndHaveFilePackageList));
            }
        }

        Log.i("List2_SIZE", "" + allInstalledServerPackageList.size());
        Log.i("List_toString", Utils.listToString(allInstalledServerPackageList));

        Log.e("ZZZZZZZZZZZZ", Utils.listToString(allInstalledServerPackageList) + "+" + Utils.listToString(installedAndHaveFilePackageList));

        return Utils.listToString(allInstalledServerPackageList) + "+" + Utils.listToString(installedAndHaveFilePackageList);
    }


    //返回目录下所有文件的路径
    public static List<String> getFilesAllName(String path) {
        // Lists only the direct entries of the folder, with no recursion, as absolute paths in
        // whatever order listFiles gives. It returns null rather than an empty list when listFiles
        // yields null, as for a non-directory or a read error, so callers must check.
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null) {
            Log.e("error", "空目录");
            return null;
        }
        List<String> s = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            s.add(files[i].getAbsolutePath());
        }
        return s;
    }


    /**
     * Works in two stages. getPackageArchiveInfo only decides whether the file parses as a package
     * archive, and an exception counts as unreadable. Only then is the name taken from
     * Utils.getPkgInfoFromPath.
     */
    public String getUninatllApkInfo(Context context, String filePath) {
        String packageName = null;
        boolean isReadableApk = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            Log.e("archiveFilePath", filePath);
            PackageInfo info = packageManager.getPackageArchiveInfo(filePath,
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                isReadableApk = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        File apkfile = new File(filePath);
        if (isReadableApk) {
            Object packageInfo = Utils.getPkgInfoFromPath(contextActivity, apkfile);
            Log.e("packageInfo", packageInfo + "");
            // Takes the object's string form after its first space and drops the last character,
            // so "Info{1a2b com.example.game}" yields "com.example.game". A string with no space
            // yields everything but its last character.
            packageName = String.valueOf(packageInfo).substring(String.valueOf(packageInfo).indexOf(" ") + 1, String.valueOf(packageInfo).length() - 1);
        } else {
            Log.e("packageInfo", "有破损的包");
        }
        // Null for unreadable files, which the caller filters out with TextUtils.isEmpty.
        return packageName;

    }

}
