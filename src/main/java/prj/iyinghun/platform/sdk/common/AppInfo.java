/*
 * Reports which installed apps belong to a fixed list of app stores and publishers.
 * getApkPackageNameList maps each store name to comma-separated package fragments; a fragment
 * marked 后缀 must match as a name ending, any other may occur anywhere. getAppInfo queries
 * installed apps two ways (non-system packages, and launcher activities), keeps the larger map,
 * drops packages matching no fragment, and removes further matches to cut it toward 55 entries.
 * isInstalledApp uses the same two queries to answer installed, not_installed or unknown for one
 * package.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * 获取应用列表
 */
public class AppInfo {

        /**
         * apk包名存在的包名列表
         * key=商店名称，value=apk包名，<code> ,</code>逗号间隔
         *
         */
        public static HashMap<String, String> getApkPackageNameList() {
            // LinkedHashMap keeps insertion order, so the fragment list built in getAppInfo and
            // its trimming follow the order written here.
            HashMap<String, String> packageNameList = new LinkedHashMap<>();
            packageNameList.put("应用宝", "com.tencent.tmgp");
            // 后缀 is a marker, not part of the name: getAppInfo strips it and then requires the
            // package to end with the rest, e.g. com.example.huawei matches 后缀.huawei.
            packageNameList.put("UC", "后缀.aligames");
            packageNameList.put("4399", "后缀.m4399");
            // Plain fragments match anywhere in a package name, so short ones such as bn, wx or yw
            // match many packages.
            packageNameList.put("冰鸟", "bingniao,bn,jaltano");

            packageNameList.put("华为", "后缀.huawei");
            packageNameList.put("小米", "后缀.mi");
            packageNameList.put("vivo", "后缀.vivo");
            packageNameList.put("oppo", "后缀.nearme.gamecenter");

            packageNameList.put("哔哩哔哩", "后缀.bilibili");
            packageNameList.put("网易", "netease");
            packageNameList.put("完美世界", "wanmei,laohu,tiger");
            packageNameList.put("魅族", "后缀.mz");

            packageNameList.put("360", "后缀.qihoo360");
            packageNameList.put("百度", "后缀.baidu");
            packageNameList.put("酷派", "后缀.coolpad");
            packageNameList.put("金立", "后缀.am");
            packageNameList.put("联想", "后缀.lenovo");

            packageNameList.put("乐视", "后缀.leshi");
            packageNameList.put("三星", "后缀.samsung");
            packageNameList.put("努比亚", "后缀.nubia");

            packageNameList.put("37", "sy37,gw37");
            packageNameList.put("贪玩", "tanwan,twly");
            packageNameList.put("君海", "junhai");
            packageNameList.put("9377", "k9377");
            packageNameList.put("49游", "49you");

            packageNameList.put("天玉", "tianyu");
            packageNameList.put("顽熊", "wx");
            packageNameList.put("悦玩", "yw");
            packageNameList.put("寻趣", "xqyx");
            packageNameList.put("手盟", "shoumeng");
            packageNameList.put("H5游戏", "h5");
            return packageNameList;
        }

        /**
         * 获取已安装应用的列表
         *
         */
        public static HashMap<String, String> getAppInfo() {

            // Both queries use the current activity from YH_Common with no target, so each returns
            // every app it can see.
            HashMap<String, String> result = getAppList(YH_Common.getInstance().getCurrentActivity(), null);
            HashMap<String, String> launchableApps = getLaunchableAppList(YH_Common.getInstance().getCurrentActivity(), null);

            HashMap<String, String> packageNameList = getApkPackageNameList();
            // 逗号分开的所有包名
            List<String> packageNames = new ArrayList<>();
            for (Map.Entry<String, String> entry : packageNameList.entrySet()) {
                String value = entry.getValue();
                // Splitting on commas turns "bingniao,bn,jaltano" into three separate fragments.
                List<String> names = Arrays.asList(value.split(","));
                packageNames.addAll(names);
            }

            // Returns null only when both listing methods found nothing. An "error" marker from
            // getLaunchableAppList counts as a non-empty result.
            if (result.size() <= 0 && launchableApps.size() <= 0) {
                return null;
            }

            // 取数量较多的列表
            if (result.size() < launchableApps.size()) {
                // On equal sizes the getAppList map is kept.
                result = launchableApps;
            }

            // 移除不在商店包名列表的包名

            // 将key排序
            SortedSet<String> keyset = new TreeSet<>(result.keySet());
            // Iterating a sorted copy of the keys lets result.remove run inside the loop without a
            // ConcurrentModificationException.
            for (String key : keyset) {

                boolean isKeyExist = false;

                for (int a = 0; a < packageNames.size(); a++) {
                    String packegName = packageNames.get(a);
                    // 组成过程中的后缀
                    if (packegName.contains("后缀")) {
                        packegName = packegName.replace("后缀", "");
                        // The name must end with the suffix.
                        if (key.endsWith(packegName)) {
                            isKeyExist = true;
                            break;
                        }
                    } else {
                        // Plain fragments match by substring; an error marker key from
                        // getLaunchableAppList matches none of these fragments and is removed
                        // here.
                        if (key.contains(packageNames.get(a))) {
                            isKeyExist = true;
                            break;
                        }
                    }
                }

                if (!isKeyExist) {
                    result.remove(key);
                }
            }

            // Example: with 60 matches, fragments are walked from the end of the list (h5, then
            // shoumeng, and so on), the marker is stripped, and every package containing one is
            // removed until 55 remain; index 0 is never reached, so packages matching only
            // com.tencent.tmgp are kept.
            if (result.size() > 55) {
                SortedSet<String> keyset2 = new TreeSet<>(result.keySet());
                for (int a = 1; a < packageNames.size(); a++) {
                    String packegName = packageNames.get(packageNames.size() - a);
                    packegName = packegName.replace("后缀", "");
                    for (String key : keyset2) {
                        if (key.contains(packegName)) {
                            result.remove(key);
                            if (result.size() <= 55) {
                                return result;
                            }
                        }
                    }
                }
            }

            // Reached when no trimming was needed or the walk ends with more than 55 left.
            return result;
        }

        /**
         * 判断是否安装某个app
         *
         * @param context
         * @param packageName 需要查询的app包名
         */
        public static String isInstalledApp(Context context, String packageName) {
            // A match in either query gives installed; unknown only when the launcher query
            // produced the error marker and the package was not found.
            HashMap<String, String> appInfo = getAppList(context, packageName);
            if (appInfo != null && appInfo.containsKey(packageName)) {
                return "installed";
            }

            appInfo = getLaunchableAppList(context, packageName);
            if (appInfo != null) {
                if (appInfo.containsKey(packageName)) {
                    return "installed";

                } else if (appInfo.containsKey("error")) {
                    return "unknown";
                }
            }

            return "not_installed";
        }

        /**
         * 返回已安装的应用列表
         *
         * @param context
         * @param targetPackage 需要判断是否安装的包名，为空(null or "")或不填表示不判断是否安装
         * @return HashMap<String, String> 返回已安装应用列表，key=包名，value=App名字
         */
        private static HashMap<String, String> getAppList(Context context, String targetPackage) {
            // Only non-system apps are included; with a target, the loop returns a one-entry map
            // at the first match or an empty map if none matches.
            HashMap<String, String> result = new HashMap<>();
            try {
                List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    // 只获取第三方安装的应用
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        String packageName = packageInfo.packageName;
                        String appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                        if (TextUtils.isEmpty(targetPackage)) {
                            result.put(packageName, appName);
                        } else if (!TextUtils.isEmpty(targetPackage) && (packageName.equals(targetPackage))) {
                            result.put(packageName, appName);
                            return result;
                        }
                    }
                }
            } catch (Exception e) {
                // A failure, such as loading a label, returns whatever was collected so far.
                e.printStackTrace();
            }
            return result;
        }


        /**
         * 返回已安装应用列表,与getAppList不同的方式只能获取可以启动的应用，但覆盖面更广
         *
         * @param context
         * @param targetPackage 需要判断是否安装的包名，为空(null or "")或不填表示不判断是否安装
         * @return HashMap<String, String> 返回已安装应用列表，key=包名，value=App名字
         */
        private static HashMap<String, String> getLaunchableAppList(Context context, String targetPackage) {
            HashMap<String, String> result = new HashMap<>();
            try {
            /* 按启动TAG查询所有能启动的应用 */
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(mainIntent, 0);

                // A null list or a list with exactly one entry is reported as the error marker
                // instead of a package list.
                if (list == null || list.size() == 1) {
                    result.put("error", "error");
                    return result;
                }

                for (int i = 0; i < list.size(); i++) {
                    ResolveInfo reInfo = list.get(i);
                    String packageName = reInfo.activityInfo.packageName;
                    String appName = reInfo.activityInfo.loadLabel(context.getPackageManager()).toString();

                    // Several launcher activities of one package overwrite the same key, so each
                    // package appears once.
                    if (TextUtils.isEmpty(targetPackage)) {
                        result.put(packageName, appName);
                    } else if (!TextUtils.isEmpty(targetPackage) && (packageName.equals(targetPackage))) {
                        result.put(packageName, appName);
                        return result;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the marker is added to whatever was collected, which lets
                // isInstalledApp answer unknown.
                result.put("error", "error");
            }
            return result;
        }

}
