/*
 * Collects a feedback message, an optional sender address and a category, then posts them as one
 * encoded GET URL on a background task. A send, from the button or the keyboard's send action,
 * runs a fixed chain: trySubmitingFeedBack, checkEmailAddress, checkCategory, checkMessage, then
 * composeAndSendMessage. Each check either moves to the next step or shows a dialog whose confirm
 * button resumes the chain. FeedbackSendTask shares the progress dialog field with onPause, which
 * cancels it. The email field's text is kept in private preferences between pauses and resumes.
 */
package com.seltania.metalynx.phone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.seltania.metalynx.R;
import com.seltania.metalynx.comm.RestClient;
import com.seltania.metalynx.config.ConfigData;
import com.seltania.metalynx.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeedbackActivity extends TrackedActivity implements View.OnClickListener
{
    private ImageView closeBtn;
    private Button sendBtn;
    private Spinner categorySpnr;
    private String[] feedbackSuggestionList;
    private EditText emailET;
    private EditText messageET;
    private ProgressDialog dialog;
    /**
     * Built once in onCreate; each show() on the builder opens a fresh dialog, so the
     * network-down, exception and failed-request paths all reuse it.
     */
    private AlertDialog.Builder notSentDialog;
    /**
     * Set to true when the user confirms sending despite the warning, and never reset in this
     * class, so later sends from the same screen skip that check.
     */
    private boolean shouldSkipEmailCheck;
    private boolean shouldSkipCategoryCheck;
    /**
     * Used by onPause to save the email field; commit() writes synchronously before the activity
     * pauses.
     */
    private SharedPreferences.Editor preferenceEditor;
    private SharedPreferences feedbackPrefernces;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate and setContentView, so the layout below is inflated after the
        // language settings are applied.
        Utils.applyLanguageSettings(this);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.feedback);

        sendBtn = (Button) findViewById(R.id.feedback_send_btn);
        closeBtn = (ImageView) findViewById(R.id.close_btn);
        emailET = (EditText) findViewById(R.id.feedback_getemailid);
        messageET = (EditText) findViewById(R.id.feedback_getmessage);
        categorySpnr = (Spinner)findViewById(R.id.feedback_selectcategory);
        // Keeps the keyboard closed when the screen opens, even though it holds text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
        notSentDialog = new AlertDialog.Builder(FeedbackActivity.this)
            .setIcon(R.mipmap.ic_launcher)
            .setMessage(R.string.your_message_could_not_be_sent)
            .setCancelable(true)
            .setNeutralButton(android.R.string.ok, null);
        feedbackPrefernces = getSharedPreferences("feedbackPrefernces", MODE_PRIVATE);
        preferenceEditor = feedbackPrefernces.edit();
        
        sendBtn.setOnClickListener(this);
        // Entry 0 of this list acts as the no-category choice, since checkCategory treats position
        // 0 as unset.
        feedbackSuggestionList = getResources().getStringArray(R.array.feedback_suggestions_list);
        
        ArrayAdapter<String> spinnerArrayAdapter =new ArrayAdapter<String>(this,R.layout.spiner_item,feedbackSuggestionList);
        // Specify the layout to use when the list of choices appears
        spinnerArrayAdapter.setDropDownViewResource(R.layout.popup_item);
        // Apply the adapter to the spinner
        categorySpnr.setAdapter(spinnerArrayAdapter);
        
        messageET.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action submits; returning false lets the editor's default handling
                // of the action still run.
                if(actionId == EditorInfo.IME_ACTION_SEND)
                {
                    trySubmitingFeedBack();
                }
                return false;
            }
            
        });
       
        closeBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Hides the keyboard before any warning dialog or the progress dialog appears, then starts the
     * validation chain.
     */
    protected void trySubmitingFeedBack()
    {
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailET.getWindowToken(), 0); 
        checkEmailAddress();
    }

    private void checkEmailAddress() 
    {
        // An invalid address asks the user to confirm; confirming skips this check for later sends
        // too, while cancelling stops the chain and leaves the form as is.
        if(!shouldSkipEmailCheck)
        {
            boolean validEmailAddress = Utils.isValidEmailAddress(emailET.getText().toString());
            if(!validEmailAddress)
            {
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        shouldSkipEmailCheck = true;
                        checkCategory();
                    }
                };
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
                {
                    // Empty on purpose: dismissing the dialog is the whole effect, so nothing is
                    // sent.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                };
                
                Utils.showYesNoDialog(this, 
                        getString(R.string.no_email), 
                        getString(R.string.send),
                        getString(R.string.cancel_label),
                        okListener, 
                        cancelListener);
            }
            else
            {
                checkCategory();
            }
        }
        else
        {
            checkCategory();
        }
    }

    /**
     * Same confirm-or-stop pattern as checkEmailAddress, applied to the spinner; confirming with
     * no category sends whatever entry 0 maps to.
     */
    private void checkCategory()
    {
        if(!shouldSkipCategoryCheck)
        {
            boolean validCategory = categorySpnr.getSelectedItemPosition() != 0;
            if(!validCategory)
            {
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        shouldSkipCategoryCheck = true;
                        checkMessage();
                    }
                };
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                };
                Utils.showYesNoDialog(this, 
                        getString(R.string.no_category), 
                        getString(R.string.send),
                        getString(R.string.cancel_label),
                        okListener, 
                        cancelListener);
            }
            else
            {
                checkMessage();
            }
        }
        else
        {
            checkMessage();
        }
    }

    /**
     * Unlike the two checks before it, an empty message cannot be confirmed away; the chain ends
     * with a prompt.
     */
    private void checkMessage()
    {
        String message = "";
        try
        {
            // Encoding happens here, so the value passed on is already URL-safe and must not be
            // encoded again; spaces become '+', so a message of only spaces is non-empty and
            // passes.
            message = URLEncoder.encode(messageET.getText().toString(), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }


        // Also reached if encoding threw, because message keeps its empty start value.
        if(message.length() < 1)
        {
            String msgText = getString(R.string.please_add_a_message_);


            new AlertDialog.Builder(FeedbackActivity.this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage(msgText)
                    .setCancelable(true)
                    .setNeutralButton(android.R.string.ok, null).show();
        }
        else
        {
            composeAndSendMessage(message);
        }
    }

    /**
     * Sends nothing when there is no network; otherwise builds the subject, picks the sender,
     * encodes both and starts the task with the finished URL.
     */
    private void composeAndSendMessage(String message)
    {
        if(Utils.checkNetworkStatus(this))
        {
            try
            {
                String subject = null;
                String version = null;
                
                try
                {
                    // If the package lookup fails, version stays null and string concatenation
                    // writes the word null into the subject.
                    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }
                
                // The subject line reads "...VERSION:<name> CATEGORY:<entry> OS:Android_<release>
                // DEVICE:<maker>_<model>".
                subject = "Metalynx Android VERSION:"+version;
                // Indexes a second array by the spinner position, so it must hold the same entries
                // in the same order as feedback_suggestions_list; position 2 picks entry 2 of
                // each.
                subject = subject + " CATEGORY:"+getResources().getStringArray(R.array.feedback_suggestions_list_not_translated)[categorySpnr.getSelectedItemPosition()];
                subject += " OS:Android_" + Build.VERSION.RELEASE;
                subject += " DEVICE:" + Build.MANUFACTURER + "_"
                        + Build.MODEL;
                
                String senderString = emailET.getText().toString();

                // An address the user confirmed as invalid, including an empty one, is replaced by
                // a fixed no-reply sender.
                if(!Utils.isValidEmailAddress(senderString))
                {
                    senderString = "noreply@bullion.example";
                }
                try
                {
                    // Sender and subject are encoded here; message was already encoded in
                    // checkMessage.
                    senderString = URLEncoder.encode(senderString, "UTF-8");

                    subject = URLEncoder.encode(subject, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                String miscUrl = ConfigData.getInstance(this).getMiscConfigData(this).getDataUrl();
                String emailMessageUrl = miscUrl+"postman/delivery?app=metalynx&sender=%s&subject=%s&message=%s";
                // Fills the three %s slots in order: sender, subject, message.
                String dataUrl = String.format(emailMessageUrl, senderString, subject, message);
                new FeedbackSendTask().execute(dataUrl);
            }
            catch(NullPointerException e)
            {
                // Any null met while composing, such as in the config chain, ends in the not-sent
                // dialog instead of a crash.
                notSentDialog.show();
                e.printStackTrace();
            }
        }
        else
        {
            notSentDialog.show();
        }
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.feedback_send_btn:
                trySubmitingFeedBack();
                break;

        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and touch the activity's views; only
     * doInBackground runs off it.
     */
    class FeedbackSendTask extends AsyncTask<String, String, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            dialog = new ProgressDialog(FeedbackActivity.this);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            boolean succesful = true;
            try
            {
                // A null answer from the client and any thrown exception both count as failure.
                if(RestClient.getInstance().connect(FeedbackActivity.this, params[0]) == null)
                {
                    succesful = false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                succesful = false;
            }
            return succesful;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // dialog may already be null if onPause cancelled it while the request ran.
            if (dialog != null && dialog.isShowing())
            {
                dialog.cancel();
            }
            // A closed screen has no window left for the answer's dialog.
            if (isFinishing())
            {
                return;
            }
            if(result)
            {
                new AlertDialog.Builder(FeedbackActivity.this)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.your_message_has_been_sent_thank_you_)
                .setCancelable(true)
                .setNeutralButton(android.R.string.ok, null).show();
                // Only the message is cleared on success; the email and category stay for a next
                // message.
                messageET.setText("");
            }
            else
            {
                notSentDialog.show();
            }

            super.onPostExecute(result);
        }
    }
    @Override
    protected void onPause() {
        // Dropping the reference lets a later onPostExecute see null and skip cancelling.
        if (dialog != null && dialog.isShowing())
        {
            dialog.cancel();
            dialog = null;
        }
        // Stores the email field, despite the key name, and onResume writes it back into the email
        // field.
        preferenceEditor.putString("messageBoxText", emailET.getText().toString());
        preferenceEditor.commit();
        super.onPause();
    }
    @Override
    protected void onResume() {
        emailET.setText(feedbackPrefernces.getString("messageBoxText", ""));
        super.onResume();
    }
}
