/*
 * Start dialog that offers to add a server, open the contacts page of the web site, or close. Its
 * checkbox mirrors the firstWindowsDisable setting and writes each change back through GlobalModel
 * at once. Pressing OK sets the static clickOkInSession flag and dismisses the dialog.
 */
package com.cyrivik.linia.multiView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.cyrivik.linia.R;
import com.cyrivik.linia.appLock.CheckBoxView;
import com.cyrivik.linia.appLock.IListenerClickCheckBox;
import com.cyrivik.linia.settingsServerPackage.ServerActivity;

public class FirstDialog extends Dialog implements IListenerClickCheckBox {

    private Context ownerContext;
    private static boolean show = true;
    /**
     * Static, so it stays set after the dialog is gone.
     */
    public static boolean clickOkInSession;
    GlobalModel gm;
    CheckBoxView checkBoxView;

    public FirstDialog(final Context context) {
        super(context);
        gm = GlobalModel_.getInstance_(context);
        ownerContext = context;
        setContentView(R.layout.start_frame);
        setTitle(R.string.app_name);
        checkBoxView = (CheckBoxView) findViewById(R.id.checkBoxView);
        checkBoxView.setText(context.getString(R.string.doNotShow));
        checkBoxView.init(this);
        checkBoxView.setChecked(gm.getModelSettingApp().firstWindowsDisable);
        LineNext lineNext = (LineNext) findViewById(R.id.lineText);
        lineNext.setText(R.string.addServerStr);
        lineNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ownerContext, ServerActivity.class);
                // -1 is passed to ServerActivity as serverIndex.
                intent.putExtra("serverIndex", -1);
                context.startActivity(intent);
            }
        });
        lineNext = (LineNext) findViewById(R.id.lineText2);
        lineNext.setText(R.string.anyQuestion);
        lineNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://"+ownerContext.getResources().getString(R.string.webSite)+"/contacts/"));
                context.startActivity(intent);
            }
        });
        Button okButton = (Button) findViewById(R.id.button2);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOkInSession = true;
                dismiss();
            }
        });
    }

    @Override
    public void clickCheckBox(View view, boolean check) {
        // The changed settings go back through setModelSettingApp straight away, rather than when
        // the dialog closes.
        gm.getModelSettingApp().firstWindowsDisable = check;
        gm.setModelSettingApp(gm.getModelSettingApp());
    }
}
