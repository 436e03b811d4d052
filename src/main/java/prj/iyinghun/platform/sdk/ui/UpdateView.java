/*
 * Shows an update notice dialog and, when the user accepts, downloads the new APK and hands it to
 * the system installer. show() stores the update type, notice text and URL, rebuilds this view's
 * children and wraps them in one AlertDialog that is created on the first call and reshown after
 * that. The download button runs startDownload, which either queues the file with DownloadManager
 * behind a static progress dialog or opens the URL in a browser. The listener then calls
 * installApk, or on failure deleteApk and showDownloadError. Update type 1 is a forced update.
 */
package prj.iyinghun.platform.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.ScreenUtils;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.network.download.DownloadListner;
import prj.iyinghun.platform.sdk.network.download.DownloadManager;

/**
 * The view is its own dialog content: contentView points at this instance, so building the layout
 * fills this LinearLayout with a title bar, a notice area and a two-button row.
 */
public final class UpdateView extends LinearLayout {
    Activity      activity;
    ICallback     callback;
    /**
     * The value 1 marks a forced update. It changes the second button's label and action, and
     * decides whether a successful install hand-off dismisses the dialog and calls back.
     */
    int           updateType;
    /**
     * Read by startDownload, the download listener and showDownloadError. An empty value makes
     * startDownload stop with a toast.
     */
    String        downloadUrl;
    String        apkFileName;
    /**
     * Reset to the external storage root on every startDownload call before the download subfolder
     * is appended, so the suffix never stacks across retries. Together with apkFileName it forms
     * the path used by onFinished, deleteApk and installApk.
     */
    String        saveDir;

    private String          content;
    private AlertDialog     dialog;
    private LinearLayout    contentView;

    /**
     * Static so dismissProgress can be called without an instance. Each startDownload replaces it,
     * so only the latest progress dialog stays reachable.
     */
    static ProgressDialog progressDialog;

    private DialogInterface.OnKeyListener keyListener = (new DialogInterface.OnKeyListener() {

        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes only the first back press (repeat count 0), so a single back tap cannot
            // close the update dialog. Repeated events from a held key return false and are left
            // unhandled.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) return true;
            return false;
        }

    });

    /**
     * Keeps the activity for every view, dialog and intent created later. The layout is not built
     * here but in show.
     */
    public UpdateView(Activity activity) {
        super(activity);
        this.activity = activity;
        contentView   = this;
    }

    /**
     * Only stores the three values. show calls it before building, so the layout reads the new
     * type and text.
     */
    private void setUpdateInfo(int type, String content, String downloadUrl) {
        updateType     = type;
        this.downloadUrl = downloadUrl;
        this.content   = content;
    }

    /**
     * Builds the same tree as the layout part of show, appending the title, notice and button rows
     * to this view. See show for the sizes and the button behaviour.
     */
    private void buildLayout() {
        int marginBottom = dpToPx(activity, 10);
        int tempHeigth;

        if (ScreenUtils.isLandscape(activity)) {
            tempHeigth = dpToPx(activity, 180);
        } else {
            tempHeigth = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        //title container
        LinearLayout.LayoutParams containerParam     = new LinearLayout.LayoutParams(dpToPx(activity, 350), dpToPx(activity, 50));
        //subcontainer中content params
        LinearLayout.LayoutParams contentContanerParam = new LinearLayout.LayoutParams(dpToPx(activity, 290), tempHeigth);
        TextView contentText;

        containerParam.bottomMargin        = marginBottom;
        contentContanerParam.bottomMargin  = marginBottom;

        LinearLayout titleContanerView     = new LinearLayout(activity);
        titleContanerView.setLayoutParams(containerParam);

        TextView titleText = new TextView(activity);
        titleText.setTextColor(Color.parseColor("#3E3E3E"));

        titleText.setText("更新公告");

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        titleContanerView.setGravity(Gravity.CENTER);
        titleContanerView.setBackgroundColor(Color.parseColor("#F1F1F1"));

        titleContanerView.addView(titleText);

        LinearLayout contentContainerView = new LinearLayout(activity);
        contentContainerView.setLayoutParams(contentContanerParam);
        //content用textView显示
        contentText = new TextView(activity);
        contentText.setMinHeight(dpToPx(activity, 200));
        contentText.setMaxHeight(dpToPx(activity, 400));

        contentText.setTextColor(Color.parseColor("#000000"));
        // Writes the default text back into the field, so later reads see it as non-empty.
        if (TextUtils.isEmpty(content)) content = "当前有新版本需要更新，请前往进行下载更新。";
        contentText.setText(Html.fromHtml(content));
        contentText.setTextIsSelectable(true);
        contentText.setTextColor(Color.BLACK);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        contentContainerView.addView(contentText);
        LinearLayout.LayoutParams buttonContanerParam = new LinearLayout.LayoutParams(dpToPx(activity, 300), dpToPx(activity, 40));

        buttonContanerParam.bottomMargin = dpToPx(activity, 10);

        //组建两个底部按钮
        LinearLayout.LayoutParams okButtonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        okButtonLayoutParams.weight = 1;

        Button buttonOk = new Button(activity);
        buttonOk.setText("立即下载");
        buttonOk.setTextColor(Color.WHITE);
        buttonOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        buttonOk.setBackgroundResource(UIManager.getDrawable(activity, "iyh_button_blue"));

        okButtonLayoutParams.rightMargin = dpToPx(activity, 5);
        buttonOk.setLayoutParams(okButtonLayoutParams);

        LinearLayout.LayoutParams cancelButtonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        cancelButtonLayoutParams.weight = 1;

        Button buttonCancel = new Button(activity);
        if (updateType == 1) {
            buttonCancel.setText("退出游戏");
        } else {
            buttonCancel.setText("下次再说");
        }
        buttonCancel.setTextColor(Color.BLACK);
        buttonCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        buttonCancel.setBackgroundResource(UIManager.getDrawable(activity, "iyh_button_gray"));

        cancelButtonLayoutParams.leftMargin = dpToPx(activity, 5);
        buttonCancel.setLayoutParams(cancelButtonLayoutParams);

        LinearLayout buttonContainerView = new LinearLayout(activity);

        buttonContainerView.setWeightSum(2);
        buttonContainerView.setLayoutParams(buttonContanerParam);
        buttonContainerView.addView(buttonOk);
        buttonContainerView.addView(buttonCancel);
        LinearLayout.LayoutParams rootContanerParam = new LinearLayout.LayoutParams(dpToPx(activity, 350), dpToPx(activity, 300));

        contentView.setLayoutParams(rootContanerParam);
        contentView.setGravity(Gravity.CENTER);
        contentView.setOrientation(LinearLayout.VERTICAL);

        contentView.addView(titleContanerView);
        contentView.addView(contentContainerView);
        contentView.addView(buttonContainerView);

        contentView.setBackgroundColor(Color.parseColor("#FCFCFC"));

        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // touch yes button
                startDownload();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                dismiss();
                if (updateType == 1) {
                    YH_Common.getCurrentActivity().finish();// 关闭游戏
                    int currentPid = android.os.Process.myPid();
                    if (currentPid != 0) {
                        android.os.Process.killProcess(currentPid);
                    }
                } else {
                    callback.onFinished(0, null);//选否
                }
            }
        });
    }

    /**
     * Stores the update data and callback, rebuilds the content views and shows the dialog. Each
     * call replaces the callback used by the cancel button and by installApk.
     */
    @SuppressLint("NewApi")
    public final void show(int type, String content, String downloadUrl, ICallback callback) {
        this.callback = callback;
        setUpdateInfo(type, content, downloadUrl);

        // Sizes come from dpToPx. In landscape the notice box is fixed at 180 dp tall, so it sits
        // between the 50 dp title and the 40 dp button row. In portrait the box wraps its text.
        int marginBottom = dpToPx(activity, 10);
        int tempHeigth;

        if (ScreenUtils.isLandscape(activity)) {
            tempHeigth = dpToPx(activity, 180);
        } else {
            tempHeigth = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        //title container
        LinearLayout.LayoutParams containerParam     = new LinearLayout.LayoutParams(dpToPx(activity, 350), dpToPx(activity, 50));
        //subcontainer中content params
        LinearLayout.LayoutParams contentContanerParam = new LinearLayout.LayoutParams(dpToPx(activity, 290), tempHeigth);
        TextView contentText;

        containerParam.bottomMargin        = marginBottom;
        contentContanerParam.bottomMargin  = marginBottom;

        LinearLayout titleContanerView     = new LinearLayout(activity);
        titleContanerView.setLayoutParams(containerParam);

        TextView titleText = new TextView(activity);
        titleText.setTextColor(Color.parseColor("#3E3E3E"));

        titleText.setText("更新公告");

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        titleContanerView.setGravity(Gravity.CENTER);
        titleContanerView.setBackgroundColor(Color.parseColor("#F1F1F1"));

        titleContanerView.addView(titleText);

        LinearLayout contentContainerView = new LinearLayout(activity);
        contentContainerView.setLayoutParams(contentContanerParam);
        //content用textView显示
        contentText = new TextView(activity);
        contentText.setMinHeight(dpToPx(activity, 200));
        contentText.setMaxHeight(dpToPx(activity, 400));

        contentText.setTextColor(Color.parseColor("#000000"));
        // An empty or null notice falls back to a default message. That message stays in the field
        // until the next show passes new content through setUpdateInfo.
        if (TextUtils.isEmpty(this.content)) this.content = "当前有新版本需要更新，请前往进行下载更新。";
        // The notice is parsed as HTML, and with LinkMovementMethod below any links in it can be
        // tapped. setTextIsSelectable lets the user copy the text.
        contentText.setText(Html.fromHtml(this.content));
        contentText.setTextIsSelectable(true);
        contentText.setTextColor(Color.BLACK);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        contentContainerView.addView(contentText);
        LinearLayout.LayoutParams buttonContanerParam = new LinearLayout.LayoutParams(dpToPx(activity, 300), dpToPx(activity, 40));

        buttonContanerParam.bottomMargin = dpToPx(activity, 10);

        //组建两个底部按钮
        LinearLayout.LayoutParams okButtonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The row is 300 dp wide with weightSum 2, and each button has weight 1, so the two
        // buttons split the row evenly. Each keeps a 5 dp margin on its inner side.
        okButtonLayoutParams.weight = 1;

        Button buttonOk = new Button(activity);
        buttonOk.setText("立即下载");
        buttonOk.setTextColor(Color.WHITE);
        buttonOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        buttonOk.setBackgroundResource(UIManager.getDrawable(activity, "iyh_button_blue"));

        okButtonLayoutParams.rightMargin = dpToPx(activity, 5);
        buttonOk.setLayoutParams(okButtonLayoutParams);

        LinearLayout.LayoutParams cancelButtonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        cancelButtonLayoutParams.weight = 1;

        Button buttonCancel = new Button(activity);
        // Type 1 labels the second button as exiting the game. Any other type labels it as
        // postponing.
        if (updateType == 1) {
            buttonCancel.setText("退出游戏");
        } else {
            buttonCancel.setText("下次再说");
        }
        buttonCancel.setTextColor(Color.BLACK);
        buttonCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        buttonCancel.setBackgroundResource(UIManager.getDrawable(activity, "iyh_button_gray"));

        cancelButtonLayoutParams.leftMargin = dpToPx(activity, 5);
        buttonCancel.setLayoutParams(cancelButtonLayoutParams);

        LinearLayout buttonContainerView = new LinearLayout(activity);

        buttonContainerView.setWeightSum(2);
        buttonContainerView.setLayoutParams(buttonContanerParam);
        buttonContainerView.addView(buttonOk);
        buttonContainerView.addView(buttonCancel);
        LinearLayout.LayoutParams rootContanerParam = new LinearLayout.LayoutParams(dpToPx(activity, 350), dpToPx(activity, 300));

        contentView.setLayoutParams(rootContanerParam);
        contentView.setGravity(Gravity.CENTER);
        contentView.setOrientation(LinearLayout.VERTICAL);

        // Clears the children left by a previous show, so repeated calls do not stack a second
        // title, notice and button row in this view.
        contentView.removeAllViews();
        contentView.addView(titleContanerView);
        contentView.addView(contentContainerView);
        contentView.addView(buttonContainerView);

        contentView.setBackgroundColor(Color.parseColor("#FCFCFC"));

        // The download starts without closing the update dialog. The progress dialog opens on top
        // of it.
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // touch yes button
                startDownload();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // The update dialog closes first. A forced update then finishes the current game
                // activity and kills this process. Any other type reports code 0 with no data so
                // the caller can continue.
                dismiss();
                if (updateType == 1) {
                    YH_Common.getCurrentActivity().finish();// 关闭游戏
                    int currentPid = android.os.Process.myPid();
                    if (currentPid != 0) {
                        android.os.Process.killProcess(currentPid);
                    }
                } else {
                    callback.onFinished(0, null);//选否
                }
            }
        });

        // The dialog is built once and keeps this view as its content. Later calls only reshow it,
        // and because the children were rebuilt above, the new text and buttons appear.
        if (dialog == null) {
            dialog = (new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)).create();

            // Back is swallowed and touches outside do not cancel, so the two buttons are the only
            // way to leave the dialog.
            dialog.setOnKeyListener(this.keyListener);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The window width is set after show(), once the dialog's window exists, and is fixed
            // at 350 dp to match the root layout.
            dialog.getWindow().setLayout(dpToPx(activity, 350), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(contentView);
            //清除dialog的 FLAG_ALT_FOCUSABLE_IM
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            dialog.show();
        }

    }

    /**
     * Resolves the save folder and chooses between an in-app download and the browser. It
     * downloads only when the URL's last path segment contains ".apk", and then registers a
     * listener that drives the progress dialog and the install step.
     */
    private void startDownload() {

        // Concatenating with an empty string turns the File into its path text. The value is
        // rebuilt here on every call.
        saveDir = Environment.getExternalStorageDirectory() + "";
        if (TextUtils.isEmpty(saveDir)) {
            Log.d("Download Fail , SD Card Failed To Get");
            showDownloadError();
            MyCommon.showText(activity, "获取SD卡路径失败");
            return;
        }

        // A missing URL only toasts. Unlike the storage failure, it offers no browser fallback,
        // since there is no link to open.
        if (TextUtils.isEmpty(downloadUrl)) {
            Log.d("Download Fail , Url is Null");
            MyCommon.showText(activity, "下载链接不存在");
            return;
        }

        final String[] downloadArr = downloadUrl.split("/");
        if (downloadArr[downloadArr.length - 1].contains(".apk")) {

            // The stored name is built from the URL's md5 rather than the original file name.
            // saveDir and apkFileName must stay set, because onFinished, deleteApk and installApk
            // rebuild the same path from them.
            apkFileName   = Cryptography.md5(downloadUrl) + ".apk";// xx.apk
            saveDir       = saveDir + "/jaltano/download";
            File file     = new File(saveDir);
            // Creates the whole folder chain under the storage root if it is missing.
            file.mkdirs();
            // A new non-cancelable progress dialog is made for each download. It is scaled 0 to
            // 100 so the listener's percent can go straight into setProgress.
            progressDialog = new ProgressDialog(activity, AlertDialog.THEME_HOLO_LIGHT);
            progressDialog.setTitle("提示");
            progressDialog.setMessage("正在下载...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.show();

            DownloadManager.getInstance().add(this.downloadUrl, file.getAbsolutePath(), apkFileName, new DownloadListner() {

                public final void onProgress(float percent) {
                    // On a float, percent % 10 is zero only for exact multiples such as 30.0, so
                    // 35.5 is not logged. The int cast truncates, so 99.9 shows as 99.
                    if (percent % 10 == 0) Log.d("下载进度 : " + percent);
                    progressDialog.setProgress((int) percent);
                }

                @Override
                public final void onFinished() {
                    Log.d("[UpdateView] Download Success , Url : " + downloadUrl);
                    try {

                        Log.d("Download Success , ApkPath : " + saveDir + "/" + apkFileName);
                        // The progress dialog closes before the file check, so neither outcome
                        // leaves it showing. An existing file goes to installApk; a missing one
                        // only gets a toast.
                        dismissProgress();
                        File apkFile = new File(saveDir + "/" + apkFileName);
                        if (!apkFile.exists()) {
                            MyCommon.showText(activity, "打开安装包异常");
                        } else {
                            MyCommon.showText(activity, "下载完成");
                            installApk(saveDir + "/" + apkFileName);
                        }
                    } catch (Exception e) {
                        // Any exception from the file check or the install hand-off falls back to
                        // offering the link in a browser.
                        Log.d("Download Success , Open Fail");
                        e.printStackTrace();
                        MyCommon.showText(activity, "打开安装包异常");
                        showDownloadError();
                    }
                }

                @Override
                public final void onFail(String msg) {
                    Log.d("[UpdateView] Download Fail , Url : " + downloadUrl + " , Msg : " + msg);
                    MyCommon.showText(activity, msg);
                    // Removes whatever file was written for this name, then closes the progress
                    // dialog and offers the browser fallback.
                    deleteApk();
                    dismissProgress();
                    showDownloadError();
                }

                @Override
                public final void onPause() {
                    Log.d("[UpdateView] Download Pause , Url : " + downloadUrl);
                }

                @Override
                public final void onCancel() {
                    Log.d("[UpdateView] Download Cancel , Url : " + downloadUrl);
                }

            });
            DownloadManager.getInstance().downloadAll();
        } else {// 否则跳转到浏览器
            Log.d("Download Fail , Download FileName Does Not Contain .Apk");
            // Links whose last segment does not contain ".apk" are opened in a browser chooser
            // instead of being downloaded.
            openBrowser(downloadUrl);

        }

    }

    /**
     * Deletes the file at saveDir/apkFileName when it exists. When it does not, the method only
     * logs.
     */
    private void deleteApk() {
        File apkFile = new File(saveDir + "/" + apkFileName);
        if (apkFile.exists()) {
            MyCommon.showText(activity, "删除异常文件成功");
            apkFile.delete();
        } else {
            Log.d("删除失败 , 文件不存在");
        }
    }

    /**
     * Wraps the VIEW intent in a chooser, so the user picks which app opens the link.
     */
    private void openBrowser(String url) {
        Intent intent = new Intent(); //创建action为VIEW的Intent
        intent.setAction(Intent.ACTION_VIEW);
        Uri content = Uri.parse(url);
        intent.setData(content);// 设置Intent的data  URL
        activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));

    }

    private void installApk(final String path) {
        Log.i("开始执行安装: " + path);
        try {
            File apkFile = new File(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK starts the installer as its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;// 获取APK的Target Api版本
            if (targetSdkVersion >= Build.VERSION_CODES.N) {//目标版本>=24时，使用 fileProvider 安装
                Log.w("Android版本大于 N(7.0) ，开始使用 fileProvider 进行安装");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                // The authority must match a FileProvider declared for this package plus
                // ".fileProvider". If none matches, getUriForFile throws and the catch below runs.
                String authority = ChannelManager.getInstance().getApkPackageName() + ".fileProvider";
                Log.d("[UpdateView] PackageName : " + authority);
                Uri contentUri = FileProvider.getUriForFile(activity, authority, apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                Log.w("正常进行安装");
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");//正常安装模式，使用Uri.fromFile
            }
            activity.startActivity(intent);
            // A forced update leaves the update dialog open behind the installer and never calls
            // back. Other types report 0 and then close the dialog.
            if (updateType != 1) {
                callback.onFinished(0, null);
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("[UpdateView] Open Apk Fail");
            MyCommon.showText(activity, "打开安装包失败");
            // The error dialog is posted to the main looper 200 ms later rather than shown at
            // once.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public final void run() {
                    showDownloadError();
                }
            }, 200);

        }

    }

    /**
     * Static. It does nothing when no progress dialog exists or the current one is already hidden.
     */
    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Offers the download link in a browser after a failure. "Yes" opens the same chooser as
     * openBrowser; "no" closes only this prompt, and the update dialog stays up.
     */
    final void showDownloadError() {
        new AlertDialog.Builder(this.activity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("下载异常")
                .setMessage("请问是否去浏览器打开下载链接 , 进行下载")
                .setPositiveButton("是", new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("Download Link : " + downloadUrl);
                        Intent intent = new Intent(); //创建action为VIEW的Intent
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content = Uri.parse(downloadUrl);
                        intent.setData(content);// 设置Intent的data  URL
                        activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
                    }
                }).setNegativeButton("否", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

    }

    /**
     * Hides the update dialog but keeps the instance, so a later show reshows the same dialog.
     */
    public final void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. At density 2.75, 10 dp gives
     * 27.5 + 0.5 = 28 px, and 350 dp gives 962.5 + 0.5 = 963 px.
     */
    private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

}
