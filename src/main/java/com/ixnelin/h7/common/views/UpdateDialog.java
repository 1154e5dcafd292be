/*
 * Shows a dialog with a progress bar while an APK is downloaded from the given URL into
 * Constanst.TEMP_DIR as update.apk. onCreate binds views, sizes the window and starts an
 * UpdateTask. The task's background thread reports percentages through publishProgress, and on the
 * UI thread a value of 100 launches the package installer while a negative value reports failure.
 * The cancel button and a failed download both call onCancelUpdate on the listener, and the task's
 * completion dismisses the dialog.
 */
package com.ixnelin.h7.common.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixnelin.h7.R;
import com.ixnelin.h7.common.acticitys.BaseActivity;
import com.ixnelin.h7.common.bean.ResultUpdate;
import com.ixnelin.h7.utils.Constanst;
import com.ixnelin.h7.utils.DialogUtils;
import com.ixnelin.h7.utils.NetUtils;

import java.io.File;
import java.io.IOException;

/**
 * 类注释：下载apk
 */
public class UpdateDialog extends AlertDialog{
    private String mUrl;
    @BindView(R.id.pb)
    ProgressBar pb;
    /**
     * Optional callback told when the update is abandoned; may be null.
     */
    BaseActivity.UpdateListener listener;
    /**
     * Kept so the cancel button can stop the running download.
     */
    AsyncTask<String, Integer, ResultUpdate> mTask;

    public UpdateDialog(Context context, String url, BaseActivity.UpdateListener listener) {
        super(context);
        mUrl = url;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        ButterKnife.bind(this);
        // Neither the back key nor an outside touch closes the dialog; it closes through the
        // cancel button or when the task finishes.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.commondialog);
        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Width is the display width minus dialog_padding on both sides; for example, a 1080-pixel
        // display with 40-pixel padding gives 1000.
        layoutParams.width = (int) (m.getDefaultDisplay().getWidth() - getContext().getResources().getDimension(R.dimen.dialog_padding)*2);
        // Started from onCreate, so the download begins the first time the dialog is shown; the
        // task is stored for cancellation.
        mTask = new UpdateTask().execute(mUrl);
    }

    /**
     * pb is assigned by binding in onCreate, so this must not be called before the dialog is
     * created.
     */
    public void setProgress(int progress){
        pb.setProgress(progress);
    }

    @OnClick(R.id.btn_cancel)
    public void onClick(View view) {
        dismiss();
        int i = view.getId();
        if (i == R.id.btn_cancel) {
            // cancel(true) asks the task to stop and may interrupt its thread; a cancelled
            // AsyncTask skips onPostExecute, so the listener call below is the notice of
            // cancellation.
            mTask.cancel(true);
            if(listener != null){
                listener.onCancelUpdate();
            }
            dismiss();

        }
    }

    class UpdateTask extends AsyncTask<String,Integer,ResultUpdate>{
        /**
         * The installer path joins TEMP_DIR and this name without adding a separator.
         */
        String fileName = "update.apk";
        @Override
        protected ResultUpdate doInBackground(String... params) {
            String url = params[0];
            try {
                NetUtils.downloadFile(url,fileName, Constanst.TEMP_DIR, new NetUtils.IProgressListener() {
                    @Override
                    public void onProgressChanged(int progress) {
                        publishProgress(progress);
                    }
                });
            } catch (IOException e) {
                // A negative value is the failure signal and travels to the UI thread like
                // ordinary progress; -10 matters only by being below zero.
                publishProgress(-10);
                e.printStackTrace();
            }
            // The result is always null; onPostExecute ignores it and only dismisses.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Values from 0 up move the bar; exactly 100 also opens the downloaded file with the
            // package-archive MIME type, and NEW_TASK lets the installer start as its own task.
            if(values[0] >=0){
                setProgress(values[0]);
                if(values[0]==100){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(new File(Constanst.TEMP_DIR + fileName)), "application/vnd.android.package-archive");
                    getContext().startActivity(intent);
                }
            }else if(values[0]<0){
                if(listener != null){
                    listener.onCancelUpdate();
                }
                DialogUtils.showLongToast(getContext(), getContext().getString(R.string.download_failed));
            }
        }

        @Override
        protected void onPostExecute(ResultUpdate resultUpdate) {
            super.onPostExecute(resultUpdate);
            // Runs after doInBackground returns, whether the download succeeded or threw, and
            // closes the dialog.
            dismiss();
        }
    }
}
