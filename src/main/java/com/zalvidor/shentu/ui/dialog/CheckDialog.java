/*
 * Shows a title-less dialog built from the check layout; setDialogWindowAttr separately sets its
 * window background and size and is not called from onCreate.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.util.DeviceUtil;

public class CheckDialog extends BaseDialog {

    public CheckDialog(Context context) {
        super(context, R.style.DialogNoTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the layout root's own size attributes are not applied.
        View layout = inflater.inflate(R.layout.dialog_check, null);
        setContentView(layout);
    }

    public void setDialogWindowAttr() {
        getWindow().setBackgroundDrawable(getBitMap(R.drawable.launcher_1851400001));
        // Truncating casts, so a scale of 1.0 on both axes gives 1137 by 957 pixels.
        getWindow().setLayout((int)(1137.4 * DeviceUtil.getScaleWidth()), (int)(957.0F * DeviceUtil.getScaleHeight()));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
