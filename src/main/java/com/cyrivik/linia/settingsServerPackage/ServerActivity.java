/*
 * Screen for creating or editing one server. It builds five label and field rows (name, address,
 * port, login, password) from a server found by index in gm's list, or else from a passed
 * Parcelable, or else from a new Server. The save button reads the fields in row order, marks the
 * server on and applies them with Server.setServer. It appends the server when no index was given
 * and hands the list back through gm.setServers. Field texts survive recreation through saved
 * state, and the focused row through a static index.
 */
package com.cyrivik.linia.settingsServerPackage;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrivik.linia.R;
import com.cyrivik.linia.core.ActivityCore;

import java.util.ArrayList;

public class ServerActivity extends ActivityCore implements View.OnClickListener {

    private Server server = null;

    /**
     * Static, so the last saved texts outlive this instance. Each save replaces it with a
     * five-entry array.
     */
    static String[] argSave;

    /**
     * Static and 0 by default, so the first field gets focus unless a row was focused in an
     * earlier instance.
     */
    static int indexFocusText;

    private ArrayList<EditText> allEdit = new ArrayList<>();

    /**
     * False until onResume has restored focus, so focus moves while the screen is built or
     * restored do not overwrite indexFocusText.
     */
    private boolean localBlock = false;

    public static final String SERVER_INDEX = "serverIndex";
    public static final String SERVER_PARCELABLE = "serverParcelable";
    private static final String ARG_SAVE = "argSave";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_server);
        afterViewInit();

        Intent i = getIntent();
        // -1 when no index was passed. get(-1), or any out-of-range index, throws, is caught and
        // leaves server null.
        int index = i.getIntExtra(SERVER_INDEX, -1);

        try {
            server = gm.getServers().get(index);
        } catch (Exception e) {
        }

        if (server == null) {
            server = i.getParcelableExtra(SERVER_PARCELABLE);
            if (server == null) {
                server = new Server();
            }
        }

        // Parallel arrays: row z shows label z and value z, and the row order is the order
        // setServer(String[]) reads.
        int[] arrayNameLeft = {R.string.nameServer, R.string.ip, R.string.port, R.string.login, R.string.password};
        String arrayNameRight[] = {server.getName(), server.getIp(), server.getPort(), server.getLogin(), server.getPassword()};
        LayoutInflater layoutInflater = getLayoutInflater();
        LinearLayout bodyLayout = (LinearLayout) findViewById(R.id.body);

        for (int z = 0; z < arrayNameLeft.length; z++) {
            View viewFromBaseLayout = layoutInflater.inflate(R.layout.set_server, bodyLayout, false);

            EditText editText = (EditText) viewFromBaseLayout.findViewById(R.id.editText);
            editText.setText(arrayNameRight[z]);
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            allEdit.add(editText);

            TextView textView = (TextView) viewFromBaseLayout.findViewById(R.id.textView);
            textView.setText(arrayNameLeft[z]);

            // Row 2 is the port and gets a phone keypad. Row 4 is the password and is masked.
            if (z == 2)
                editText.setInputType(InputType.TYPE_CLASS_PHONE);

            if (z == 4)
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            viewFromBaseLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;


            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The row's position in allEdit is stored as the field to refocus.
                    if (hasFocus && localBlock) indexFocusText = allEdit.indexOf(v);
                }
            });

            bodyLayout.addView(viewFromBaseLayout);
        }

        Button save = new Button(getApplicationContext());
        save.setText(R.string.save);
        bodyLayout.addView(save);

        save.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // indexFocusText must be within the five rows.
        allEdit.get(indexFocusText).requestFocus();
        localBlock = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        argSave = new String[5];

        int i = 0;
        for (EditText eT : allEdit) {
            argSave[i] = eT.getText().toString();
            i++;
        }
        // Kept in the state too: a new process starts with argSave null.
        outState.putStringArray(ARG_SAVE, argSave);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key gives a null array. The NullPointerException is caught and the fields keep
        // their texts.
        argSave = savedInstanceState.getStringArray(ARG_SAVE);

        try {
            int i = 0;
            for (EditText eT : allEdit) {
                eT.setText(argSave[i] == null ? "" : argSave[i]);
                i++;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        String[] args = new String[6];
        int i = 0;
        for (EditText eT : allEdit) {
            args[i] = eT.getText().toString();
            i++;
        }
        // The saved server is always marked on.
        args[5] = "1";
        server.setServer(args);

        int index = getIntent().getIntExtra(SERVER_INDEX, -1);

        // Only -1 appends. With any other index the server is taken to be the list element,
        // already changed in place by setServer.
        if (-1 == index) gm.getServers().add(server);

        gm.setServers(gm.getServers());

        finish();
    }
}
