/*
 * Shows a small themed dialog built from the dialog_warn layout: a spinner for the loading type,
 * or an error, info or success icon for the other types, with the given text beneath it. The
 * constructors only store the type, text and owning Activity; views are looked up and configured
 * later, in onCreate. For every non-loading type, onCreate starts a Timer whose task posts a
 * message to the handler after 1.5 s. The handler then dismisses the dialog, finishes the Activity
 * if asked to, and cancels the timer.
 */
package com.elsavia.xiaoya.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elsavia.xiaoya.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyDialog extends Dialog {

    protected ProgressBar dialog_progress;
    protected ImageView dialog_icon;
    protected TextView dialog_text;
    protected Timer timer;
    protected  DialogType dialogType;
    protected  String title;
    protected boolean colseActivity=false;
    protected  Activity acitvity;
    /**
     * Built with the no-argument Handler constructor, so messages run on the thread that
     * constructs the dialog, normally the UI thread; the Timer thread posts here rather than
     * touching views itself.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 关闭提示框，必要时关闭所在的Activity
            dismiss();
            if (colseActivity){
                acitvity.finish();
            }
            // The timer repeats every 1000 ms, so cancelling it here stops later ticks from
            // repeating the dismiss and finish.
            timer.cancel();
            super.handleMessage(msg);
        }
    };


    /**
     * Loading dialog: onCreate schedules no timer for LODDING, so the caller must dismiss it;
     * title stays null.
     */
    public MyDialog(Activity context){
        super(context, R.style.MyDialog);
        dialogType=DialogType.LODDING;
        initView();
        this.acitvity=context;
    }

    /**
     * Leaves dialogType, title and acitvity unset; a null dialogType takes the non-loading branch
     * in onCreate, showing the icon with no image and starting the auto-dismiss timer.
     */
    public MyDialog(Activity context, int theme) {
        super(context, theme);
    }

    public MyDialog(Activity context, DialogType dialogType, String text) {
        super(context, R.style.MyDialog);
        this.acitvity=context;
        initView();
        this.dialogType=dialogType;
        this.title=text;

    }
    /**
     * With isColseActiyity true, the timed dismiss also finishes the passed Activity.
     */
    public MyDialog(Activity context, DialogType dialogType, String text,boolean isColseActiyity) {
        super(context, R.style.MyDialog);
        this.acitvity=context;
        initView();
        this.dialogType=dialogType;
        this.title=text;
        this.colseActivity=isColseActiyity;
    }

    protected MyDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.acitvity=context;
    }

    /**
     * Empty hook for subclasses; the text constructors call it before dialogType and title are
     * assigned, so an override cannot read them there.
     */
    protected void initView(){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_warn);
        dialog_progress = (ProgressBar) findViewById(R.id.dialog_progress);
        dialog_icon = (ImageView) findViewById(R.id.dialog_icon);
        dialog_text = (TextView) findViewById(R.id.dialog_text);

        // Exactly one of spinner or icon is visible; every type other than LODDING, including
        // null, gets the icon and the timer.
        if (dialogType==DialogType.LODDING)
        {
            dialog_progress.setVisibility(View.VISIBLE);
            dialog_icon.setVisibility(View.GONE);
        }
        else{
            dialog_progress.setVisibility(View.GONE);
            dialog_icon.setVisibility(View.VISIBLE);
            if (dialogType==DialogType.ERROR){
                dialog_icon.setImageResource(R.mipmap.error);
            }else if (dialogType==DialogType.WARIN)
            {
                dialog_icon.setImageResource(R.mipmap.info);
            }
            else if (dialogType==DialogType.SUCCESS)
            {
                dialog_icon.setImageResource(R.mipmap.success);
            }
            // A new Timer is created on each onCreate for non-loading types, with its first tick
            // 1500 ms later.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendMessage(new Message());// 发送消息
                }
            }, 1500, 1000); // 延时1.5s，每隔1000毫秒执行一次run方法
        }

        dialog_text.setText(title);

    }

}
