/*
 * Stores account-bind records as JSON strings in SharedPreferences and mirrors them into a JSON
 * file on external storage. Each record holds the platform user id, name, encoded password, app
 * id, game label and optional role and server fields. Both stores use a name derived from the
 * channel app id and key each record by the current game uid from UserInfo, so a login must have
 * set that uid first. bindAccount parses the incoming record and writes it. updateBindInfo later
 * merges role data into a record that is already bound. saveBindInfo writes the preferences first
 * and then calls saveSdCardBindInfo, which reads the whole external file, replaces the entry for
 * the current uid and rewrites the file.
 */
package prj.iyinghun.platform.sdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Map;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.RC4;

@SuppressLint({"WrongConstant", "WorldReadableFiles"})
public final class BindInfoManager {

    // Created eagerly; the class keeps no other fields, so all state lives in SharedPreferences,
    // the external file and the UserInfo singleton.
    private static BindInfoManager instance = new BindInfoManager();

    public static BindInfoManager getInstance() {
        return instance;
    }

    // 账号绑定
    public final void bindAccount(Activity activity, String bnUserInfo) {
        // Expects at least "uid,name,pass", and fields after the third are ignored:
        // "1001,alice,xyz,9" uses 1001, alice and xyz. split drops trailing empty strings, so
        // "1001,alice," has only two parts and is rejected. A null argument throws here, before
        // any try.
        String[] bnBindInfoArr = bnUserInfo.split(",");
        if (bnBindInfoArr.length < 3) {
            Log.e("Bind Account : BnUser Info Incomplete");
            return;
        }

        String bnUid = bnBindInfoArr[0];
        String bnName = bnBindInfoArr[1];
        String bnPass = bnBindInfoArr[2];

        // Catches inner blanks such as "1001,,xyz", where split keeps the empty middle string and
        // the length is still 3.
        if (TextUtils.isEmpty(bnUid) || TextUtils.isEmpty(bnName) || TextUtils.isEmpty(bnPass)){
            Log.e("No Bind Information Exists");
            return;
        }

        try {
            // This runs before the password check, so UserInfo keeps the new bnUid even when the
            // decode below throws and nothing is saved.
            UserInfo.getInstance().setBnUid(bnUid);
            // 密码须是 Base64 密文 (否则解码抛出, 不保存); 保存的是平台给的加密串, 不存明文
            String sKey = RC4.decry_RC4(Base64.decode(bnPass, Base64.DEFAULT), ChannelManager.getInstance().getPaySign());
            // Keyed by the current game uid and passed null roleInfo, so any role and server
            // fields already stored for that uid are carried over into the new record.
            saveBindInfo(activity, true, UserInfo.getInstance().getUid(), bnUid, bnName, bnPass, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Bind Info Data Exception");
        }

    }

    // 读取绑定信息
    private static JSONObject readBindInfo(Activity activity, String uid) {
        // The preference file is named after the channel app id, so each app id has its own set of
        // uid keys; saveBindInfo and removeBindInfo open the same file.
        SharedPreferences sp_obj = activity.getSharedPreferences(ChannelManager.getInstance().getAppID(), Context.MODE_APPEND);
        String bnBindInfoStr = sp_obj.getString(uid, "");
        if (!TextUtils.isEmpty(bnBindInfoStr)) {
            try {
                JSONObject readJson =  new JSONObject(bnBindInfoStr);
                boolean isBind = readJson.optBoolean("isBind");
                String user_id = readJson.optString("user_id");
                String user_name = readJson.optString("user_name");
                String pass = readJson.optString("pass");

                String app_id = readJson.optString("app_id");
                String game_name = readJson.optString("game_name");

                String role_name = readJson.optString("role_name", "");
                String server_id = readJson.optString("server_id", "");
                String server_name = readJson.optString("server_name", "");

                return readJson;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 保存绑定信息 isBind：是否绑定  user_id：bn用戶id  cpUid：cp账号id
    private void saveBindInfo(Activity activity, boolean isBind, String cpUid,
                                     String user_id, String user_name, String pass,Map<String, Object> roleInfo) {

        try {
            JSONObject bindObject = new JSONObject();
            bindObject.put("isBind", isBind);
            bindObject.put("user_id", user_id);
            bindObject.put("user_name", user_name);
            bindObject.put("pass", pass);

            // 游戏数据
            String app_id = ChannelManager.getInstance().getAppID();
            // game_name is the application label resolved from this app's own package info.
            String game_name = activity.getPackageManager().getPackageInfo(activity.getApplication().getPackageName(), 0).applicationInfo.loadLabel(activity.getPackageManager()).toString();

            bindObject.put("app_id", app_id);
            bindObject.put("game_name", game_name);

            String role_name = "";
            String server_id = "";
            String server_name = "";

            // 已保存的角色数据
            JSONObject formerJson = readBindInfo(activity, UserInfo.getInstance().getUid());
            // There are three cases. If roleInfo is null and a previous record exists, its role
            // fields are copied. If roleInfo is given, its "rn", "sid" and "sn" entries are used,
            // with "" for any missing key. If neither exists, no role keys are written, and
            // readers fall back to their "" defaults.
            if (roleInfo == null && formerJson != null){
                role_name = formerJson.optString("role_name", "");
                server_id = formerJson.optString("server_id", "");
                server_name = formerJson.optString("server_name", "");

                bindObject.put("role_name", role_name);
                bindObject.put("server_id", server_id);
                bindObject.put("server_name", server_name);
            }else if (roleInfo != null){
                bindObject.put("role_name", roleInfo.containsKey("rn") ? roleInfo.get("rn") : "");
                bindObject.put("server_id", roleInfo.containsKey("sid") ? roleInfo.get("sid") : "");
                bindObject.put("server_name", roleInfo.containsKey("sn") ? roleInfo.get("sn") : "");
            }

            SharedPreferences sp_obj = activity.getSharedPreferences(ChannelManager.getInstance().getAppID(), Context.MODE_APPEND);
            SharedPreferences.Editor editor = sp_obj.edit();
            editor.putString(cpUid, bindObject.toString());
            // apply() updates the in-memory preferences at once and writes to disk asynchronously,
            // so a readBindInfo right after this sees the new value.
            editor.apply();

            Log.d("BnBindInfo Sava Success , Uid : " + cpUid);

            // 信息保存到SD卡
            saveSdCardBindInfo(bindObject);

        }catch (Exception e){
            e.printStackTrace();
            Log.d("Sava BnBindInfo Fail , Data Exception");
        }

    }

    // 更新绑定信息 roleInfo 角色信息
    public final void updateBindInfo(Activity activity, Map<String, Object> roleInfo) {
        String uid = UserInfo.getInstance().getUid();
        JSONObject readBindObject = readBindInfo(activity, uid);
        if (readBindObject != null) {
            boolean isBind = readBindObject.optBoolean("isBind");
            String user_id = readBindObject.optString("user_id");
            String user_name = readBindObject.optString("user_name");
            String pass = readBindObject.optString("pass");
            String app_id = readBindObject.optString("app_id");
            String game_name = readBindObject.optString("game_name");

            if (isBind && !TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(user_name) && !TextUtils.isEmpty(pass)
                    &&  !TextUtils.isEmpty(app_id) && !TextUtils.isEmpty(game_name) && roleInfo != null){
                saveBindInfo(activity, isBind, uid, user_id, user_name, pass, roleInfo);
            }else{
                Log.d("Update BnBindInfo Fail , Missing Parameters");
            }

        } else {
            Log.d("Current Account Does Not Exist BnBindInfo");
        }
    }

    // 移除绑定信息
    private void removeBindInfo(Activity activity, String uid) {
        try {
            SharedPreferences sp_obj = activity.getSharedPreferences(ChannelManager.getInstance().getAppID(), Context.MODE_APPEND);
            SharedPreferences.Editor editor = sp_obj.edit();
            String uid_str = sp_obj.getString(uid, "");
            if (!TextUtils.isEmpty(uid_str)){
                editor.remove(uid);
                editor.apply();
                Log.d("Remove BnBindInfo Success , UID : " + uid);
            }else{
                Log.d("Remove BnBindInfo Fail UID Does Not Exist, uid : " + uid);
            }

            // 移除SD卡数据
            try {
                JSONObject json = readSdCardBindInfo();
                // The external file holds each record as a string value under its uid, so an
                // absent uid gives "" here and nothing is rewritten.
                if (!TextUtils.isEmpty(json.optString(uid))) {
                    json.remove(uid);
                    saveSdCardBindInfo(json);
                    Log.d("Remove SD Card BnBindInfo Success");
                }
            }catch (Exception e){
                Log.d("Remove SD Card BnBindInfo Fail , Data Exception");
            }

        }catch (Exception e){
            e.printStackTrace();
            Log.d("Remove BnBindInfo Fail , Data Exception");
        }

    }

    // 读取SD卡绑定信息
    private static JSONObject readSdCardBindInfo(){
        try {
            StringBuilder builder = new StringBuilder();
            // The directory name is built the same way in saveSdCardBindInfo, so reader and writer
            // agree on the location.
            String path = Environment.getExternalStorageDirectory() + "/jaltano/" +  Cryptography.md5("bnBindInfo");
            File file = new File(path + "/" + ChannelManager.getInstance().getAppID());
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            return new JSONObject(builder.toString());
        }catch (Exception e){
            e.printStackTrace();
            Log.d("Get SD Card BnBindInfo Fail , Data Exception");
        }
        return null;
    }

    // 保存SD卡的绑定信息
    private void saveSdCardBindInfo(JSONObject saveJson) {
        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.d("No Permission Read SD Card , Sava Fail");
                return;
            }

            String uid = UserInfo.getInstance().getUid();

            // 获取SD卡数据Json
            JSONObject sdCardJson  = readSdCardBindInfo();
            if (sdCardJson == null){
                sdCardJson = new JSONObject();
            }

            String sdCardBindInfoStr = saveJson.toString();

            // The value is stored as a JSON string rather than a nested object, which is why
            // readers call optString and then parse the result again.
            sdCardJson.put(UserInfo.getInstance().getUid(), sdCardBindInfoStr);

            String path = Environment.getExternalStorageDirectory() + "/jaltano/" +  Cryptography.md5("bnBindInfo");
            File filePath = new File(path);

            // If the directories cannot be made, the FileWriter below throws and the catch logs
            // the failure.
            if (!filePath.exists()) {
                filePath.mkdirs();
            }

            // FileWriter truncates and replaces the file; try-with-resources closes the writer,
            // which flushes the JSON just written.
            try (FileWriter writer = new FileWriter(filePath + "/"  + ChannelManager.getInstance().getAppID())) {
                writer.flush();
                writer.write(sdCardJson.toString());
            }

            Log.d("BnBindInfo SD Card Sava Success");

        }catch (Exception e){
            e.printStackTrace();
            Log.d("Sava SD Card Fail , Data Exception");
        }

    }

    // 更新SD卡的绑定信息
    private void updateSdCardBindInfo(Map<String, Object> roleInfo) {
        try {
            String uid = UserInfo.getInstance().getUid();
            JSONObject readJson = readSdCardBindInfo();
            if (readJson != null) {
                if (readJson.has(uid)){
                    String bnBindInfoStr = readJson.optString(uid);
                    JSONObject readBindObject = new JSONObject(bnBindInfoStr);
                    boolean isBind = readBindObject.optBoolean("isBind");
                    String user_id = readBindObject.optString("user_id");
                    String user_name = readBindObject.optString("user_name");
                    String pass = readBindObject.optString("pass");
                    String app_id = readBindObject.optString("app_id");
                    String game_name = readBindObject.optString("game_name");

                    if (isBind && !TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(user_name) && !TextUtils.isEmpty(pass)
                                 &&  !TextUtils.isEmpty(app_id) && !TextUtils.isEmpty(game_name) && roleInfo != null){
                        saveSdCardBindInfo(readBindObject);
                    }else{
                        Log.d("Update BnBindInfo Fail , Missing Parameters");
                    }
                }
            } else {
                Log.d("Current Game Does Not Exist BnBindInfo");
            }
        }catch (Exception e){
            Log.d("UpDate SD Card BnBindInfo Fail , Data Exception");
        }

    }

    // 移除SD卡的绑定信息
    private void removeSdCardBindInfo(String uid) {
        try {
            // 获取SD卡数据Json
            JSONObject sdCardJson  = readSdCardBindInfo();
            String sdCardBind_str = sdCardJson.optString(uid);
            if (!TextUtils.isEmpty(sdCardBind_str)) {
                sdCardJson.remove(uid);
                saveSdCardBindInfo(sdCardJson);
                Log.d("Remove SD Card BnBindInfo Success");
            }
        }catch (Exception e){
            Log.d("Remove SD Card BnBindInfo Fail , Data Exception");
        }
    }

}
