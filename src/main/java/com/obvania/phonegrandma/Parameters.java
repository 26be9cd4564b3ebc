/*
 * Lets the user view and edit four per-account text settings, each shown in its own value field
 * that opens an edit dialog when that row's button or text is tapped. Every setting is stored
 * under a key made of PhoneGrandma.mEmail followed by the parameter name, so reading and writing
 * use the same key. The shared dialog stores the value locally first, then, for every parameter
 * except MySkypename, sends its encrypted name, value and key to a web handler. The
 * PhotoByEmailName setting also sends an extra request to register a mailbox, and offers a button
 * that emails an invitation to a friend.
 */
package com.obvania.phonegrandma;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvania.skypegrandma.R;
import com.obvania.stayintouch4.AgeingLib;
import com.obvania.stayintouch4.StayInTouch;
import com.obvania.stayintouch4.WebCall;
import com.obvania.stayintouchexq.TimeAction;

import java.net.URLEncoder;

public class Parameters extends ActionBarActivity {
    private static final String TAG = "Parameters";


    /**
     * Set in onCreate and passed into every dialog, so setContentView and this assignment must run
     * before any click handler can fire.
     */
    public static Context context;

    // Logging is disabled
    private void Logd(String toLog) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated first, because every findViewById below returns null without
        // it.
        setContentView(R.layout.parameters);
        context = this;

        TextView tv = (TextView) findViewById(R.id.parametername);
        // Shows the "name" extra from the launching intent; if the intent has no such extra, the
        // view gets null text.
        tv.setText(getIntent().getStringExtra("name"));

        setupButtons();

    }

    /**
     * Each setup method wires its rows' click handlers and loads the stored value, so they can run
     * in any order relative to each other.
     */
    private void setupButtons() {
        setupMySkypename();
        setupGrandmaSkypename();
        setupCallSkypename();
        setupPhotosByEmail();
    }

    private void setupMySkypename() {
        ImageButton imageButton = (ImageButton) findViewById(R.id.activateskypename);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSkypenameDialog();

            }
        });
        TextView tv = (TextView) findViewById(R.id.activateskypenametext);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSkypenameDialog();

            }
        });

        // For example, an account email of ann@x gives the key "ann@xMySkypename", the same key
        // startParameterDialog builds from "MySkypename". A key that was never stored shows as an
        // empty string.
        String key = PhoneGrandma.mEmail + "MySkypename";

        String s = StayInTouch.getSettings().getString(key, "");
        TextView tv2 = (TextView) findViewById(R.id.skypenamevalue);
        tv2.setText(s);

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSkypenameDialog();

            }
        });

    }

    private void setupGrandmaSkypename() {
        ImageButton imageButton = (ImageButton) findViewById(R.id.activategskypename);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGSkypenameDialog();

            }
        });

        TextView tv = (TextView) findViewById(R.id.activategskypenametext);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGSkypenameDialog();

            }
        });

        // Same key scheme as startParameterDialog with "GrandmaSkypename", so the shown value
        // matches what the dialog edits.
        String key = PhoneGrandma.mEmail + "GrandmaSkypename";

        String s = StayInTouch.getSettings().getString(key, "");
        TextView tv2 = (TextView) findViewById(R.id.gskypenamevalue);
        tv2.setText(s);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGSkypenameDialog();

            }
        });

        // The same view was already wired above, so this listener replaces the earlier one with an
        // identical action.
        TextView tv3 = (TextView) findViewById(R.id.activategskypenametext);
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGSkypenameDialog();

            }
        });

    }

    private void setupPhotosByEmail() {
        Button button = (Button) findViewById(R.id.activatephotosbyemail);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPhotosByEmailDialog();

            }
        });

        TextView tv = (TextView) findViewById(R.id.photosbyemailtext);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPhotosByEmailDialog();

            }
        });

        TextView tv2 = (TextView) findViewById(R.id.photosbyemailvalue);
        // The stored value is the bare username, because pushPositiveButton cuts off any "@..."
        // part before saving.
        String key = PhoneGrandma.mEmail + "PhotoByEmailName";
        String s = StayInTouch.getSettings().getString(key, "");
        tv2.setText(s);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPhotosByEmailDialog();

            }
        });

    }

    private void setupCallSkypename() {
        ImageButton imageButton = (ImageButton) findViewById(R.id.activatecallskypename);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCallSkypenameDialog();

            }
        });
        TextView tv = (TextView) findViewById(R.id.callskypenametext);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCallSkypenameDialog();

            }
        });
        // Same key scheme as startParameterDialog with "CallSkypename".
        String key = PhoneGrandma.mEmail + "CallSkypename";
        String s = StayInTouch.getSettings().getString(key, "");
        TextView tv2 = (TextView) findViewById(R.id.callskypenamevalue);
        tv2.setText(s);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCallSkypenameDialog();

            }
        });

    }

    private void startSkypenameDialog() {

        String title = "Set up MY Skypename";
        String message = "My Skypename is the skypename on your phone and/or your computer. When the session starts you will get a Skype call to this Skypename.\n"+
                "If you make the MySkypename the same on your phone and your computer (Skype login is the same on both phone and computer), then you will be "+
                "able to send spoken subtitles from your phone and have the Skype chat on your computer, and subtitles on Grandma's tablet.";
        String hint = "enter your Skypename";
        TextView textView = (TextView) findViewById(R.id.skypenamevalue);
        // save is false here, so this value is only kept in local settings and never sent to the
        // web handler.
        startParameterDialog(context, title, message, hint, textView, false, "MySkypename");

    }

    private void startGSkypenameDialog() {

        String title = "Set up GRANDMA Skypename";
        String message = "Grandma Skypename is the skypename on grandma's tablet. This data item is not needed. It is included here to make sure of two things.\n"+
        "One. That there is a valid working and tested Skype on Grandma's tablet.\n"+
        "Two. That the Skype on Granmda's tablet has a different Skypename from the one on your phone!";
        String hint = "enter Grandma Skypename";
        TextView textView = (TextView) findViewById(R.id.gskypenamevalue);
        // save is true, so a confirmed value is both stored locally and sent to the server.
        startParameterDialog(context, title, message, hint, textView, true, "GrandmaSkypename");

    }

    private void startCallSkypenameDialog() {

        String title = "GRANDMA call to Skypename";
        String message = "Grandma call to Skypename is the skypename to call when Grandma clicks on the Skype Icon on her tablet. If this parameter is blank, then the icon will not appear. "+
        "If you enter your Skypename here, then Grandma can call you whenever she likes, for a Skype video chat. If she wants you to see her she will have to press the 'Video On' button on her tablet screen. ";
        String hint = "enter your Skypename";
        TextView textView = (TextView) findViewById(R.id.callskypenamevalue);
        startParameterDialog(context, title, message, hint, textView, true, "CallSkypename");

    }

    private void startPhotosByEmailDialog() {
        String title = "Get people to email family photos";
        String message = "Nearly everybody can send a photo by email. Here you can set up a 'magic email address' that sends photos to Grandma without anybody touching anything."+
        "Enter a UserName and it will be setup as Username@photo-mailbox.example."+
        "You just enter the username. Click the button to send it to a friend!";
        String hint = "enter a username";
        TextView textView = (TextView) findViewById(R.id.photosbyemailvalue);
        startParameterDialog(context, title, message, hint, textView, true, "PhotoByEmailName");

    }

    /**
     * Applies a confirmed dialog value: trims the PhotoByEmailName value to a username, stores it
     * locally, updates the view, then makes the web calls. sendInvitation is 0 from Save and 1
     * from the invitation button, and is passed to the mailbox request as is.
     */
    private void pushPositiveButton(String s, final String parameter, final boolean save, final String key, final TextView textView, int sendInvitation) {
        try {
            if (parameter.equals("PhotoByEmailName") ) {
                int pos = s.indexOf("@");
                if (pos > 0) {
                    s = s.substring(0, pos);
                }
            }

            // The local store and the view update happen before any network call, so they stay in
            // effect even if building a URL later throws.
            StayInTouch.getSettings().putSettings(key, s);
            textView.setText(s);
            if (save) {
                Logd(s);
                // The parameter name, value and key are passed through AgeingLib.encrypt, while
                // the remote Android id goes into the query unchanged.
                String url = String.format("http://www.service-host.example/webtest/ageinghandler.php?do=insertparameter&androidid=%s&parameterName=%s&value=%s&key=%s",
                        StayInTouch.remoteAndroidid, AgeingLib.encrypt(parameter), AgeingLib.encrypt(s),
                        AgeingLib.encrypt(key));
                WebCall task = new WebCall();
                task.execute(new String[] { url, "0" });
            }

            if (parameter.equals("PhotoByEmailName")){
                // Both values are URL-encoded, so characters such as spaces or "@" in the account
                // email do not break the query. URLEncoder.encode can throw
                // UnsupportedEncodingException, which lands in the catch below.
                String url1 = String.format("http://www.service-host.example/webtest/ageinghandler.php?do=savePhotosByEmail&mailbox=%s&username=%s&sendInvitation=%d",
                        URLEncoder.encode(s, "UTF-8"), URLEncoder.encode(PhoneGrandma.mEmail, "UTF-8"), sendInvitation);
                Logd("this is the starting url"+url1);
                WebCall task1 = new WebCall();
                // This call passes TimeAction.STORE_PARAMETERS as its second string, where the
                // parameter call above passes "0".
                task1.execute(new String[] {url1, String.format("%s", TimeAction.STORE_PARAMETERS)});
                Logd("exiting from push positive button...");
            }

        } catch (Exception e) {
            // Any exception only reaches the logging stub, which does nothing, so the user sees no
            // error.
            Logd(String.format("startParameterDialog->%s", e.toString()));
        }
    }

    /**
     * Start an input dialog and call web handler for saving data
     *
     * @param context
     *            -- context of the calling activity
     * @param title
     *            -- dialog title
     * @param message
     *            - of the dialog
     * @param hint
     *            - initial input text when no value is stored
     * @param textView
     *            - shows the saved value
     * @param save
     *            - false implies do not save value to server, else save it via
     *            web handler
     * @param parameter
     *            - name of parameter being set
     */
    private void startParameterDialog(Context context, String title, String message, String hint, final TextView textView, final boolean save, final String parameter) {
        // Built the same way as the keys read in the setup methods, so the dialog starts from the
        // value the row already shows.
        final String key = PhoneGrandma.mEmail + parameter;
        final EditText input = new EditText(context);
        // The hint is placed in the box as real text when nothing is stored under the key, so
        // pressing Save without editing stores the hint itself.
        input.setText(StayInTouch.getSettings().getStringSettings(key, hint));
        input.setTextColor(Color.YELLOW);
        AlertDialog.Builder d = new AlertDialog.Builder(context);
        d.setTitle(title);
        d.setMessage(message);
        d.setView(input);

        d.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int whichButton) {
                // Surrounding whitespace is trimmed before the value is stored or sent.
                String s = input.getText().toString().trim();
                pushPositiveButton(s, parameter, save, key, textView, 0);
            }
        });

        // Cancel only closes the dialog; nothing is stored and no request is made.
        d.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int whichButton) {
        }
        });

        // Only the photos dialog gets the third button, because its handler builds a mailbox
        // address from the username.
        if (parameter.equals("PhotoByEmailName")){
            d.setNeutralButton("Send an invitation", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int whichButton) {
                    String s = input.getText().toString().trim();
                    // This runs first so textView already holds the stripped username when the
                    // address is built on the next lines.
                    pushPositiveButton(s, parameter, save, key, textView, 1);
                    Logd("ready to email an invite...");

                    s = textView.getText() + "@photo-mailbox.example";
                    String message = "\"When you attach a picture to an email to "+s+"\n"+
                    "it will arrive in the 'Stay in Touch' tablet of your friend. This is a way to get more people to send family photos to keep her in the loop.\"" ;

                    AgeingLib.sendEmailToFriend(context, "Enter your fiend's email and the following message will be sent.", message, s);

                }
            });

        }

        // The dialog is kept in the shared StayInTouch.alertDialog field so other code can reach
        // the dialog that is showing. Opening another dialog overwrites that reference.
        StayInTouch.alertDialog = d.create();
        StayInTouch.alertDialog.show();

    }

    @Override
    protected void onResume() {
        // These lifecycle overrides only call the logging stub and then the superclass method.
        Logd("onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Logd("onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Logd("onStop");
        super.onStop();
    }

}
