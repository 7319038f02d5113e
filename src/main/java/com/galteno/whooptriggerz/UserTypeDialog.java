/*
 * Shows an untitled dialog with two buttons and, when one is tapped, uploads the chosen user type
 * through DownloadManager.uploadUserType and then closes.
 */
package com.galteno.whooptriggerz;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.galteno.scalejunkie.R;

final class UserTypeDialog extends Dialog implements android.view.View.OnClickListener {
    MainActivity activity;
    public Button btnPreacher;
    public Button btnMusician;

    public UserTypeDialog(MainActivity a) {
        super(a);
        activity = a;
    }

    public void onClick(View v){
        String type = null;

        switch (v.getId()){
            case R.id.btnPreacher:
                type = "Preacher";
                break;
            case R.id.btnMusician:
                type = "Musician";
                break;
        }

        // A click from any other view leaves type null, so nothing is uploaded, but the dialog
        // still closes.
        if (this.activity != null && type != null) {
            DownloadManager.uploadUserType(type, this.activity, null);
        }

        dismiss();
    }

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_user_type);

        btnPreacher = findViewById(R.id.btnPreacher);
        btnPreacher.setOnClickListener(this);

        btnMusician = findViewById(R.id.btnMusician);
        btnMusician.setOnClickListener(this);
    }
}
