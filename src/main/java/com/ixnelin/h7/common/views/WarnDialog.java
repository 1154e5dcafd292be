/*
 * A confirmation or notice dialog with a title, a message and up to two buttons. The shorter
 * constructors fill defaults into the full one. onCreate binds the views, applies optional button
 * text and left-button visibility, and sizes the window. Any button click dismisses the dialog
 * before forwarding to the matching listener, if one was given.
 */
package com.ixnelin.h7.common.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixnelin.h7.R;

public class WarnDialog extends AlertDialog {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.btn_cancel)
    Button btnLeft;
    @BindView(R.id.btn_ok)
    Button btnRight;
    /**
     * Both listeners may be null; a click then only dismisses the dialog.
     */
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private String title;
    private String tips;
    /**
     * Whether the left button is made visible; false leaves the visibility the layout sets.
     */
    private boolean isShowCancel;
    private String leftBtnText;
    private String rightBtnText;

    public WarnDialog(Context context, String title, String tips,
                      View.OnClickListener okListener, View.OnClickListener cancelListener,
                      String leftBtnText, String rightBtnText, boolean isShowCancel) {
        super(context);
        this.title = title;
        this.tips = tips;
        this.okListener = okListener;
        this.cancelListener = cancelListener;
        this.isShowCancel = isShowCancel;
        this.leftBtnText = leftBtnText;
        this.rightBtnText = rightBtnText;
    }

    public WarnDialog(Context context, String title, String tips, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        // Both listeners, the layout's button labels, and the left button shown.
        this(context, title, tips, okListener, cancelListener, null, null, true);
    }

    public WarnDialog(Context context, String title, String tips,
                      View.OnClickListener okListener, String rightBtnText, View.OnClickListener cancelListener) {
        // As above, but with custom text for the right (ok) button.
        this(context, title, tips, okListener, cancelListener, null, rightBtnText, true);
    }

    public WarnDialog(Context context, String title, String tips, View.OnClickListener okListener, String rightBtnText, boolean isShowCancel) {
        // No cancel listener, so when isShowCancel is true the left button only dismisses.
        this(context, title, tips, okListener, null, null, rightBtnText, isShowCancel);
    }

    public WarnDialog(Context context, String title, String tips, View.OnClickListener okListener, boolean isShowCancel) {
        this(context, title, tips, okListener, null, null, null, isShowCancel);
    }


    /**
     * 显示提示信息时用
     */
    public WarnDialog(Context context, String title, String tips) {
        // Passes null listeners and false, so the layout decides the left button and the ok button
        // only closes the dialog.
        this(context, title, tips, null, null, null, null, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_warn);
        ButterKnife.bind(this);
        // This only switches the button on; when false, it keeps whatever visibility dialog_warn
        // gives it.
        if (isShowCancel) {
            btnLeft.setVisibility(View.VISIBLE);
        }
        // Null or empty text keeps the layout's default label.
        if (!TextUtils.isEmpty(leftBtnText)) {
            btnLeft.setText(leftBtnText);
        }
        if (!TextUtils.isEmpty(rightBtnText)) {
            btnRight.setText(rightBtnText);
        }
        // Neither the back key nor an outside touch closes the dialog, so the user must press a
        // button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.commondialog);
        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Width is the display width minus dialog_padding on both sides; for example, a 720-pixel
        // display with 30-pixel padding gives 660.
        layoutParams.width = (int) (m.getDefaultDisplay().getWidth() - getContext().getResources().getDimension(R.dimen.dialog_padding)*2);
        tvTitle.setText(title);
        tvTips.setText(tips);

    }

    @OnClick({R.id.btn_cancel,R.id.btn_ok})
    public void onClick(View view) {
        // The dialog closes on every click, including when no listener is set, and it is already
        // dismissed when the listener runs.
        dismiss();
        int i = view.getId();
        if (i == R.id.btn_cancel) {
            if (cancelListener != null) {
                cancelListener.onClick(view);
            }

        } else if (i == R.id.btn_ok) {
            if (okListener != null) {
                okListener.onClick(view);
            }

        }
    }
}
