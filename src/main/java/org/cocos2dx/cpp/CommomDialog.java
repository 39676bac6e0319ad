/*
 * Shows a confirm dialog whose title, content and button labels are stored first and written into
 * the inflated layout only when onCreate calls initView. Setters must therefore run before the
 * dialog is first shown. A dialogType of 1 shows a single middle button, and any other value shows
 * the left and right pair. Each click goes to the OnCloseListener with a confirm flag, and only
 * the cancel button also closes the dialog itself.
 */
package org.cocos2dx.cpp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentara.icoach.R;

public class CommomDialog extends Dialog implements View.OnClickListener {
    private String content;// 显示的内容
    private OnCloseListener listener;
    private String positiveName;
    private String negativeName;
    private String title;
    private TextView contentTxt;// 内容文本
    private TextView titleTxt;// title
    private Button submitButton;// 确定按钮
    private Button cancelButton;// 取消按钮
    private Button middleButton;
    private Context mContext;
    private LinearLayout leftRightLayout;
    private LinearLayout middleLayout;
    /**
     * Chooses the button layout, where 1 means the single middle button and any other value means
     * two buttons.
     */
    private int  dialogType;

    /**
     * Uses the default theme, and content and listener stay null, so the buttons report nothing.
     */
    public CommomDialog(Context context, int dialogType) {
        super(context);
        this.mContext = context;
        this.dialogType = dialogType;
    }

    public CommomDialog(Context context,String content,int dialogType) {
        super(context, R.style.dialog);
        this.mContext =context;
        this.content = content;
        this.dialogType = dialogType;
    }
    public CommomDialog(Context context, int themeResId, String content, int dialogType) {
        super(context, themeResId);
        this.mContext=context;
        this.content=content;
        this.dialogType = dialogType;
    }
    /**
     * This is the only constructor that sets a listener, so clicks reach caller code only through
     * it.
     */
    public CommomDialog(Context context, int themeResId,String content,  OnCloseListener listener, int dialogType) {
        super(context, themeResId);
        this.mContext=context;
        this.content=content;
        this.listener=listener;
        this.dialogType = dialogType;
    }
    protected CommomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, int dialogType) {
        super(context, cancelable, cancelListener);
        this.mContext=context;
        this.dialogType = dialogType;
    }
    /**
     * Returns this so calls can be chained, and the value takes effect only in initView.
     */
    public CommomDialog setTitle(String title){
        this.title=title;
        return this;
    }
    public CommomDialog setPositiveButton(String name){
        this.positiveName=name;
        return this;
    }
    public CommomDialog setNegativeButton(String name){
        this.negativeName=name;
        return this;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);
        // Tapping outside no longer closes the dialog, so the choice comes from the buttons.
        this.setCanceledOnTouchOutside(false);
        initView();
    }
    private void initView(){
        contentTxt = (TextView) findViewById(R.id.content);
        titleTxt = (TextView) findViewById(R.id.title);

        leftRightLayout = (LinearLayout) findViewById(R.id.left_right_bottom);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        middleLayout = (LinearLayout) findViewById(R.id.middle_bottom);
        middleButton = (Button) findViewById(R.id.middle);
        middleButton.setOnClickListener(this);

        contentTxt.setText(content);

        // A null or empty label keeps the text from the layout.
        if(!TextUtils.isEmpty(positiveName)){
            submitButton.setText(positiveName);
        }
        if(!TextUtils.isEmpty(negativeName)){
            cancelButton.setText(negativeName);
        }

        // The middle button uses the positive label as well, since it plays the submit role in the
        // single-button layout.
        if(!TextUtils.isEmpty(positiveName)){
            middleButton.setText(positiveName);
        }

        if(!TextUtils.isEmpty(title)){
            titleTxt.setText(title);
        }

        // For example, dialogType 1 hides the left and right layout and shows the middle one, and
        // 0 does the opposite.
        leftRightLayout.setVisibility(dialogType == 1?View.GONE:View.VISIBLE);
        middleLayout.setVisibility(dialogType == 1?View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Submit reports true but leaves the dialog open, so the listener must dismiss it
                // if needed.
                if (listener != null) {
                    listener.onClick(this, true);
                }
                break;
            case R.id.cancel:
                if (listener != null) {
                    listener.onClick(this, false);
                }
                // Dismisses after the listener call, so the listener runs while the dialog is
                // still showing.
                this.dismiss();
                break;
            case R.id.middle:
                // Acts like submit, reporting true without dismissing.
                if (listener != null) {
                    listener.onClick(this, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * confirm is true for the submit and middle buttons and false for cancel.
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
