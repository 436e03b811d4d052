/*
 * Shows a 40 dp bar at the bottom of the screen with a one-line EditText and a confirm button,
 * prefilled with the text handed over by setHostDialog. The soft keyboard is raised 100 ms after
 * the view is built. Confirm hides the keyboard and dismisses, while a touch-cancel only hides the
 * keyboard. On destroy the typed text goes to the host's setInputText, which in
 * SvipFragmentManager writes it into the clicked web input.
 */
package prj.iyinghun.platform.sdk.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * 在H5上点击 input 标签，调用 native input ，用于支持 native 输入法
 */

public class WebInputFragmentManager extends BaseDialog {
    private View rootView;
    private FrameLayout frameLayout;
    private EditText edtSoftInput;
    private Button button;
    private InputMethodManager imm;
    private BaseDialog hostDialog;
    private String text = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, its listeners and the keyboard timer are set up only on the first
        // onCreateView.
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            initView();
        }
        return rootView;
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    public void initView() {
        // The height is 40 dp converted to pixels, enough for the single-line bar.
        setDialogSize(0, UIManager.dip2px(getActivity(),40));
        setGravity(Gravity.BOTTOM);
        frameLayout = (FrameLayout) rootView;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.BOTTOM);
        linearLayout.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        edtSoftInput = new EditText(getActivity());
        edtSoftInput.setTextColor(Color.BLACK);
        // text must be set via setHostDialog before show, because the view reads it only
        // once here.
        edtSoftInput.setText(text);
        edtSoftInput.setMaxLines(1);
        edtSoftInput.setLines(1);
        edtSoftInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Places the cursor after the prefilled text, e.g. at index 5 for hello.
        edtSoftInput.setSelection(edtSoftInput.getText().length());
        // Keeps the full-screen extract editor from replacing the bar when the keyboard opens in
        // landscape.
        edtSoftInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        edtSoftInput.setBackgroundColor(Color.WHITE);
        edtSoftInput.setPadding(UIManager.dip2px(getActivity(),10),0,UIManager.dip2px(getActivity(),10),0);
        edtSoftInput.setLayoutParams(inputLayoutParams);

        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(UIManager.dip2px(getActivity(),150), LinearLayout.LayoutParams.MATCH_PARENT, 1);
        button = new Button(getActivity());
        button.setText("确定");
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.parseColor("#3091C2"));
        button.setLayoutParams(buttonLayoutParams);


        linearLayout.addView(edtSoftInput);
        linearLayout.addView(button);

        frameLayout.addView(linearLayout);

        // Sets the activity's window, not this dialog's, to resize when the keyboard shows.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        initData();
    }

    /**
     * Delays the keyboard request by 100 ms after the view is built; it must run after initView
     * because input uses edtSoftInput.
     */
    public void initData() {
        //延时弹出输入法
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                input();
            }
        }, 100);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before dismiss, while edtSoftInput still has a window
                // token.
                hideInput();
                dismiss();
            }
        });

        // On touch-cancel only the keyboard is hidden here; the text still reaches the host when
        // the dialog is destroyed.
        setTouchCancelCallBack(new ICallback() {
            @Override
            public void onFinished(int stateCode, JSONObject data) {
                hideInput();
            }
        });
    }

    /**
     * 开启系统输入法
     */
    public void input() {
        // Uses the application context's input service; the field is focused first so
        // showSoftInput has a focused view to attach to.
        imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            edtSoftInput.requestFocus();
            edtSoftInput.requestFocusFromTouch();
            imm.showSoftInput(edtSoftInput, 0);
        }
    }

    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edtSoftInput.getWindowToken(), 0);
        }
    }

    /**
     * Returns an empty string before the field exists, so the host never receives null from here.
     */
    public String getContent(){
        if (edtSoftInput != null) {
            return edtSoftInput.getText().toString();
        }
        return "";
    }

    public void setHostDialog(BaseDialog hostDialog,String text) {
        this.hostDialog = hostDialog;
        this.text = text;
    }

    /**
     * The text is returned on every destroy, including touch-cancel, so dismissing always writes
     * the field. hostDialog must be set beforehand, or this throws.
     */
    public void onDestroy() {
        super.onDestroy();
        hostDialog.setInputText(getContent());
    }
}
