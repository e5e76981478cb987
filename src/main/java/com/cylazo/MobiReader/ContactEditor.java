/*
 * Shows OCR results for a business card in editable fields and saves the edited values as a new
 * contact. onCreate reads the result array and the source image path from the launching intent,
 * wires every change and clear button to onClick, and fills the fields from result slots 0 to 9. A
 * change button records its target field in mCurrEditText and opens a picker listing either all
 * usable results or only the phone slots, and the picked string replaces the field text. Saving
 * builds one ContactsContract batch whose first operation inserts the raw contact and whose later
 * rows refer back to it, and both save paths then restart the camera preview.
 */
package com.cylazo.MobiReader;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cylazo.MobiReader.Util.MobiMenuHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The contact editor. This class checks the text results from OCR and saves
 * them to the address book.
 */
public class ContactEditor extends Activity implements View.OnClickListener, MobiInterfaces
{
    /**
     * Intent extra keys: KEY_RESULTS holds the OCR string array, of which twelve slots are read,
     * and KEY_PATH holds the path of the recognized image.
     */
    public static final String KEY_RESULTS   = "results";
    public static final String KEY_PATH      = "path";

    /**
     * Dialog ids passed to showDialog; onCreateDialog maps CONTACT_ITEM_LIST to the general result
     * list and CONTACT_PHONE_ITEM_LIST to the phone-only list.
     */
    private static final int CONTACT_ITEM_LIST = 0;
    private static final int CONTACT_PHONE_ITEM_LIST = 1;

    /**
     * Used to detect a Google account and to find its default contacts group by title, so the new
     * contact can join that group.
     */
    public static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    public static final String GOOGLE_MY_CONTACTS_GROUP = "System Group: My Contacts";

    /**
     * Empty value set given to the raw contact insert when the device has no account, so that
     * insert carries no account name or type.
     */
    private static final ContentValues sEmptyContentValues = new ContentValues();

    /**
     * Picker entries built by setReconizeResult: every non-empty result, with slots 10 and 11 only
     * when they are not garbage, and separately the non-empty phone slots 1 to 3.
     */
    private String[] mResultString;
    private String[] mResultPhoneString;
    /**
     * Image path from the intent, handed to the image viewer by the preview menu item.
     */
    private String mRecognizedFilePath;
    /**
     * Field that the next picker selection writes into; onClick sets it just before showing the
     * dialog.
     */
    private EditText mCurrEditText;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_editor);

        // The launching intent must carry both extras; if getExtras() returned null this line
        // would throw.
        Bundle extras = getIntent().getExtras();
        mRecognizedFilePath = extras.getString(KEY_PATH);

        buttonInitialize();

        // Filling the fields also builds the picker arrays, which must exist before any change
        // button can open a dialog.
        setReconizeResult(extras.getStringArray(KEY_RESULTS));
    }

    @Override
    protected void onDestroy()
    {
    	try
        {
            // getCurrentFocus() returns null when no view holds focus, and the resulting
            // NullPointerException is absorbed by the catch below.
            getCurrentFocus().clearFocus();
        }
        catch (NullPointerException e)
        {
            // no view has focus
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contacts_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The save case has no return, so it falls into the retry case: the contact is saved, then
        // the camera preview restarts and true is returned.
        switch (item.getItemId())
        {
            case R.id.contacts_options_save:
                saveContacts();
            case R.id.contacts_options_retry:
                MobiMenuHelper.startCameraPreview(this);
                return true;
            // Opens the viewer on the image these results were recognized from.
            case R.id.contacts_options_preview:
                MobiMenuHelper.startImageViewer(this, mRecognizedFilePath);
                return true;
            default:
                // Unhandled ids return false so the framework keeps processing the selection.
                return false;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        // Under the showDialog API the dialog for an id is created once and then reused, so each
        // list shows the arrays as they stood when it was first displayed.
        switch (id)
        {
            case CONTACT_ITEM_LIST:
                dialog = new AlertDialog.Builder(this)
                        .setItems(mResultString, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            	// Writes the chosen entry into whichever field onClick recorded;
                            	// which indexes the same mResultString array the list was built
                            	// from.
                            	mCurrEditText.setText(mResultString[which]);
                            }
                        }).create();
                break;
            case CONTACT_PHONE_ITEM_LIST:
                dialog = new AlertDialog.Builder(this)
                        .setItems(mResultPhoneString, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            	mCurrEditText.setText(mResultPhoneString[which]);
                            }
                        }).create();
                break;
            default:
                // Unknown ids yield null, telling the framework there is no dialog for that id.
                dialog = null;
        }

        return dialog;
    }

    public void onClick(View view)
    {
        // Each change button records its field and opens a picker, and each clear button empties
        // its field; office, fax and mobile use the phone-only list, every other field uses the
        // full list.
        switch (view.getId())
        {
        case R.id.contact_name_change:
            mCurrEditText = (EditText)findViewById(R.id.contact_name_value);
            showDialog(CONTACT_ITEM_LIST);
            break;
        case R.id.contact_name_clear:
            ((EditText)findViewById(R.id.contact_name_value)).setText("");
            break;
        case R.id.contact_office_change:
            mCurrEditText = (EditText)findViewById(R.id.contact_office_value);
            showDialog(CONTACT_PHONE_ITEM_LIST);
            break;
        case R.id.contact_office_clear:
            ((EditText)findViewById(R.id.contact_office_value)).setText("");
            break;
        case R.id.contact_fax_change:
            mCurrEditText = (EditText)findViewById(R.id.contact_fax_value);
            showDialog(CONTACT_PHONE_ITEM_LIST);
            break;
        case R.id.contact_fax_clear:
            ((EditText)findViewById(R.id.contact_fax_value)).setText("");
            break;
        case R.id.contact_mobile_change:
            mCurrEditText = (EditText)findViewById(R.id.contact_mobile_value);
            showDialog(CONTACT_PHONE_ITEM_LIST);
            break;
        case R.id.contact_mobile_clear:
            ((EditText)findViewById(R.id.contact_mobile_value)).setText("");
            break;
        case R.id.contact_email_change:
            mCurrEditText = (EditText)findViewById(R.id.contact_email_value);
            showDialog(CONTACT_ITEM_LIST);
            break;

        case R.id.contact_email_clear:
            ((EditText)findViewById(R.id.contact_email_value)).setText("");
            break;

        case R.id.contact_url_change:
            mCurrEditText = (EditText)findViewById(R.id.contact_url_value);
            showDialog(CONTACT_ITEM_LIST);
            break;
        case R.id.contact_url_clear:
            ((EditText)findViewById(R.id.contact_url_value)).setText("");
            break;
        case R.id.contact_jobtitle_change:
            mCurrEditText = (EditText)findViewById(R.id.contact_jobtitle_value);
            showDialog(CONTACT_ITEM_LIST);
            break;
        case R.id.contact_jobtitle_clear:
            ((EditText)findViewById(R.id.contact_jobtitle_value)).setText("");
            break;

        case R.id.contact_company_change:
            mCurrEditText = (EditText)findViewById(R.id.contact_company_value);
            showDialog(CONTACT_ITEM_LIST);
            break;

        case R.id.contact_company_clear:
            ((EditText)findViewById(R.id.contact_company_value)).setText("");
            break;

        case R.id.contact_address1_change:
            mCurrEditText = (EditText)findViewById(R.id.contact_address1_value);
            showDialog(CONTACT_ITEM_LIST);
            break;

        case R.id.contact_address1_clear:
            ((EditText)findViewById(R.id.contact_address1_value)).setText("");
            break;

        case R.id.contact_address2_change:
            mCurrEditText = (EditText)findViewById(R.id.contact_address2_value);
            showDialog(CONTACT_ITEM_LIST);
            break;

        case R.id.contact_address2_clear:
            ((EditText)findViewById(R.id.contact_address2_value)).setText("");
            break;

        case R.id.saveButton:
            // No break: after saving, control falls into the discard case, so both buttons end by
            // restarting the camera preview.
            saveContacts();
        case R.id.discardButton:
            MobiMenuHelper.startCameraPreview(this);
            break;
        default:
            break;
        }
    }

    /**
     * Writes slots 0 to 11 of result as labelled lines to a text file under /sdcard; result needs
     * at least twelve entries or the indexing throws. With a null fileName the first free
     * bizNNN.txt is picked, otherwise fileName is taken as a name relative to /sdcard.
     */
    public static void saveContactsToFile(String[] result, String fileName)
    {
        String str = new String();

        str = str + "Name : " + result[0] + "\r\n";
        str = str + "Office : " + result[1] + "\r\n";
        str = str + "Fax : " + result[2] + "\r\n";
        str = str + "Mobile : " + result[3] + "\r\n";
        str = str + "email : " + result[4] + "\r\n";
        str = str + "url : " + result[5] + "\r\n";
        str = str + "job : " + result[6] + "\r\n";
        str = str + "company : " + result[7] + "\r\n";
        str = str + "addr1 : " + result[8] + "\r\n";
        str = str + "addr2 : " + result[9] + "\r\n";
        str = str + "other : " + result[10] + "\r\n";
        str = str + "other : " + result[11] + "\r\n";

        FileWriter outStream = null;

        try
        {
            if (fileName == null)
            {
                int index = 0;
                File filePath;

                // pick the first unused bizNNN.txt name
                while (true)
                {
                    // Example: if biz000.txt and biz001.txt already exist, indexes 0 and 1 are
                    // skipped and biz002.txt is chosen; %03d pads the number to three digits.
                    fileName = "/sdcard/biz" + String.format("%03d", index++) + ".txt";

                    filePath = new File(fileName);
                    if (filePath.isFile() == false)
                    {
                        // Only the bare name is kept because the /sdcard/ prefix is added again
                        // below, the same way as for a caller-supplied name.
                        fileName = filePath.getName();
                        break;
                    }
                }
            }

            fileName = "/sdcard/" + fileName;

            File file = new File(fileName);
            outStream = new FileWriter(file);
            outStream.write(str);
            // On success the writer is closed here; the catch closes it only when an exception was
            // thrown after it was opened.
            outStream.close();
        }
        catch (IOException e)
        {
            // Failures are only logged, and the caller gets no sign that the file was not written.
            Log.e(Configure.TAG, "text file save failed");

            if (outStream != null)
            {
                try
                {
                    outStream.close();
                }
                catch (IOException error)
                {
                    Log.e(Configure.TAG, "outStream close error");
                }
            }
        }
    }

    /**
     * Builds one batch in which operation 0 inserts the raw contact and every later row uses
     * withValueBackReference(..., 0) to take the id from that first insert, so operation 0 must
     * stay first. Rows are added only for non-empty fields, and the whole batch goes to the
     * provider in a single applyBatch call.
     */
    private void saveContacts()
    {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        ContentProviderOperation.Builder builder
                = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);

        AccountManager accountManager = AccountManager.get(getApplicationContext());
        Account[] accounts = accountManager.getAccounts();
        // Only the first account returned is used; with none, the contact is created without
        // account fields.
        Account account = (accounts != null && accounts.length > 0) ? accounts[0] : null;

        /* Processing Group */
        Cursor groupCursor = null;
        String groupId = null;

        ContentResolver resolver = getContentResolver();

        if (account != null)
        {
            builder.withValue(RawContacts.ACCOUNT_NAME, account.name);
            builder.withValue(RawContacts.ACCOUNT_TYPE, account.type);

            // For a Google account, the source id of the group titled GOOGLE_MY_CONTACTS_GROUP is
            // looked up; if no row matches, groupId stays null and no membership row is added.
            if (ACCOUNT_TYPE_GOOGLE.equals(account.type))
            {
                groupCursor = resolver.query(ContactsContract.Groups.CONTENT_URI,
                        new String[] { ContactsContract.Groups.SOURCE_ID },
                        ContactsContract.Groups.TITLE + "=?",
                        new String[] { GOOGLE_MY_CONTACTS_GROUP }, null);

                try
                {
                    if (groupCursor != null && groupCursor.moveToFirst())
                    {
                        groupId = groupCursor.getString(0);
                    }
                }
                finally
                {
                    // The cursor is closed in finally so it is released even if reading the column
                    // throws.
                    if (groupCursor != null)
                    {
                        groupCursor.close();
                    }
                }
            }
        }
        else
        {
            // With no account the raw contact insert carries no values at all.
            builder.withValues(sEmptyContentValues);
        }

        operationList.add(builder.build());

        // The membership row links the new raw contact, through the back reference to operation 0,
        // to the group found above by its source id.
        if (groupId != null)
        {
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            builder.withValueBackReference(GroupMembership.RAW_CONTACT_ID, 0);
            builder.withValue(GroupMembership.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
            builder.withValue(GroupMembership.GROUP_SOURCE_ID, groupId);

            operationList.add(builder.build());
        }

        /* End Processing Group */

        String contentName = ((TextView)findViewById(R.id.contact_name_value)).getText().toString();
        // Every field below follows the same rule: an empty field adds no row, and a non-empty one
        // adds one data row bound to the new raw contact.
        if (contentName != null && contentName.length() > 0)
        {
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0);
            builder.withValue(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            builder.withValue(StructuredName.DISPLAY_NAME, contentName);
            operationList.add(builder.build());
        }

        String officeNumber = ((TextView)findViewById(R.id.contact_office_value)).getText().toString();
        if (officeNumber != null && officeNumber.length() > 0)
        {
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            builder.withValueBackReference(Phone.RAW_CONTACT_ID, 0);
            builder.withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE);
            // Office, fax and mobile are all Phone rows, told apart only by their TYPE: work, work
            // fax and mobile.
            builder.withValue(Phone.TYPE, Phone.TYPE_WORK);
            builder.withValue(Phone.NUMBER, officeNumber);

            operationList.add(builder.build());
        }

        String faxNumber = ((TextView)findViewById(R.id.contact_fax_value)).getText().toString();
        if (faxNumber != null && faxNumber.length() > 0)
        {
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            builder.withValueBackReference(Phone.RAW_CONTACT_ID, 0);
            builder.withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE);
            builder.withValue(Phone.TYPE, Phone.TYPE_FAX_WORK);
            builder.withValue(Phone.NUMBER, faxNumber);

            operationList.add(builder.build());
        }

        String mobileNumber = ((TextView)findViewById(R.id.contact_mobile_value)).getText().toString();
        if (mobileNumber != null && mobileNumber.length() > 0)
        {
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            builder.withValueBackReference(Phone.RAW_CONTACT_ID, 0);
            builder.withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE);
            builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
            builder.withValue(Phone.NUMBER, mobileNumber);

            operationList.add(builder.build());
        }

        String emailAddress = ((TextView)findViewById(R.id.contact_email_value)).getText().toString();
        if (emailAddress != null && emailAddress.length() > 0)
        {
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            builder.withValueBackReference(Email.RAW_CONTACT_ID, 0);
            builder.withValue(Data.MIMETYPE,Email.CONTENT_ITEM_TYPE);
            // Email.DATA is the column that holds the address for an email row.
            builder.withValue(Email.DATA, emailAddress);

            operationList.add(builder.build());
        }

        String website = ((TextView)findViewById(R.id.contact_url_value)).getText().toString();
        if (website != null && website.length() > 0)
        {
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            builder.withValueBackReference(Website.RAW_CONTACT_ID, 0);
            builder.withValue(Data.MIMETYPE,Website.CONTENT_ITEM_TYPE);
            builder.withValue(Website.URL, website);

            operationList.add(builder.build());
        }

        String company = ((TextView)findViewById(R.id.contact_company_value)).getText().toString();
        String jobTitle = ((TextView)findViewById(R.id.contact_jobtitle_value)).getText().toString();

        // Company and job title share one Organization row, added when either is non-empty. Each
        // value is set only when it is non-empty.
        if (company.length() > 0 || jobTitle.length() > 0)
        {
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            builder.withValueBackReference(Organization.RAW_CONTACT_ID, 0);
            builder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
            builder.withValue(Organization.TYPE, Organization.TYPE_WORK);

            if (company.length() > 0)
            {
                builder.withValue(Organization.COMPANY, company);
            }
            if (jobTitle.length() > 0)
            {
                builder.withValue(Organization.TITLE, jobTitle);
            }

            operationList.add(builder.build());
        }

        // Each address field becomes its own work postal row, stored only as one formatted address
        // string.
        String address1 = ((TextView)findViewById(R.id.contact_address1_value)).getText().toString();
        if (address1 != null && address1.length() > 0)
        {
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            builder.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0);
            builder.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
            builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
            builder.withValue(StructuredPostal.FORMATTED_ADDRESS, address1);

            operationList.add(builder.build());
        }

        String address2 = ((TextView)findViewById(R.id.contact_address2_value)).getText().toString();
        if (address2 != null && address2.length() > 0)
        {
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            builder.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0);
            builder.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
            builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
            builder.withValue(StructuredPostal.FORMATTED_ADDRESS, address2);

            operationList.add(builder.build());
        }

        try
        {
            // The batch either applies or throws; both failure types below are logged and reported
            // with the same failure toast.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);

            Toast.makeText(getApplicationContext(), R.string.err_save_success, Toast.LENGTH_SHORT).show();
        }
        catch (RemoteException e)
        {
            Log.e(Configure.TAG, String.format("%s: %s", e.toString(), e.getMessage()));
            Toast.makeText(getApplicationContext(), R.string.err_save_failed, Toast.LENGTH_SHORT).show();
        }
        catch (OperationApplicationException e)
        {
            Log.e(Configure.TAG, String.format("%s: %s", e.toString(), e.getMessage()));
            Toast.makeText(getApplicationContext(), R.string.err_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every change and clear button, plus save and discard, routes to onClick, which dispatches on
     * the view id.
     */
    private void buttonInitialize()
    {
        findViewById(R.id.saveButton).setOnClickListener(this);
        findViewById(R.id.discardButton).setOnClickListener(this);
        findViewById(R.id.contact_name_change).setOnClickListener(this);
        findViewById(R.id.contact_office_change).setOnClickListener(this);
        findViewById(R.id.contact_fax_change).setOnClickListener(this);
        findViewById(R.id.contact_mobile_change).setOnClickListener(this);
        findViewById(R.id.contact_email_change).setOnClickListener(this);
        findViewById(R.id.contact_url_change).setOnClickListener(this);
        findViewById(R.id.contact_jobtitle_change).setOnClickListener(this);
        findViewById(R.id.contact_company_change).setOnClickListener(this);
        findViewById(R.id.contact_address1_change).setOnClickListener(this);
        findViewById(R.id.contact_address2_change).setOnClickListener(this);

        findViewById(R.id.contact_name_clear).setOnClickListener(this);
        findViewById(R.id.contact_office_clear).setOnClickListener(this);
        findViewById(R.id.contact_fax_clear).setOnClickListener(this);
        findViewById(R.id.contact_mobile_clear).setOnClickListener(this);
        findViewById(R.id.contact_email_clear).setOnClickListener(this);
        findViewById(R.id.contact_url_clear).setOnClickListener(this);
        findViewById(R.id.contact_jobtitle_clear).setOnClickListener(this);
        findViewById(R.id.contact_company_clear).setOnClickListener(this);
        findViewById(R.id.contact_address1_clear).setOnClickListener(this);
        findViewById(R.id.contact_address2_clear).setOnClickListener(this);
    }


    /**
     * Fills the fields from slots 0 to 9 in the order name, office, fax, mobile, email, url, job
     * title, company, address1, address2, then builds the picker arrays. aResults must hold at
     * least twelve non-null strings, since slots 10 and 11 are also read as extra candidates.
     */
    private void setReconizeResult(String[] aResults)
    {
        int count;
        int index;

        EditText valueText;

        valueText = (EditText)findViewById(R.id.contact_name_value);
        valueText.setText(aResults[0]);

        valueText = (EditText)findViewById(R.id.contact_office_value);
        valueText.setText(aResults[1]);

        valueText = (EditText)findViewById(R.id.contact_fax_value);
        valueText.setText(aResults[2]);

        valueText = (EditText)findViewById(R.id.contact_mobile_value);
        valueText.setText(aResults[3]);

        valueText = (EditText)findViewById(R.id.contact_email_value);
        valueText.setText(aResults[4]);

        valueText = (EditText)findViewById(R.id.contact_url_value);
        valueText.setText(aResults[5]);

        valueText = (EditText)findViewById(R.id.contact_jobtitle_value);
        valueText.setText(aResults[6]);

        valueText = (EditText)findViewById(R.id.contact_company_value);
        valueText.setText(aResults[7]);

        valueText = (EditText)findViewById(R.id.contact_address1_value);
        valueText.setText(aResults[8]);

        valueText = (EditText)findViewById(R.id.contact_address2_value);
        valueText.setText(aResults[9]);

        // Each array is built in two passes: the first counts entries to size it exactly and the
        // second fills it, so both passes must apply the same test.
        count = 0;

        for (index = 0; index < 12; index++)
        {
            if (aResults[index].length() > 0)
            {
                // Slots 10 and 11 enter the list only when ResultGarbageCheck does not flag them
                // as noise. Example: name Ann, office 555, slots 2 to 9 empty and slot 10 "#$%&x"
                // give the list {Ann, 555}, since slot 10 holds four symbols.
                if (index != 10 && index != 11)
                {
                    count++;
                }
                else if (ResultGarbageCheck(aResults[index]) == false)
                {
                    count++;
                }
            }
        }

        mResultString = new String[count];

        count = 0;

        for (index = 0; index < 12; index++)
        {
            if (aResults[index].length() > 0)
            {
                if (index != 10 && index != 11)
                {
                    mResultString[count++] = aResults[index];
                }
                else if (ResultGarbageCheck(aResults[index]) == false)
                {
                    mResultString[count++] = aResults[index];
                }
            }
        }

        count = 0;

        // The phone list draws only on office, fax and mobile. Example: office "555", fax empty
        // and mobile "777" yield {555, 777}.
        for (index = 1; index <= 3; index++)
        {
            if (aResults[index].length() > 0)
            {
                count++;
            }
        }

        mResultPhoneString = new String[count];

        count = 0;

        for (index = 1; index <= 3; index++)
        {
            if (aResults[index].length() > 0)
            {
                mResultPhoneString[count++] = aResults[index];
            }
        }
    }

    /**
     * Flags a string as OCR noise when it holds more than three characters from the punctuation
     * set below, counted across the whole string, not in a row. Example: "a(b)c-d" has three and
     * passes, while "(a)b-c:" reaches four and is garbage; an empty string is never garbage.
     */
    private boolean ResultGarbageCheck(String aString)
    {
        int    index;
        int    count;
        boolean isGarbage;

        isGarbage    = false;
        count        = 0;

        for (index = 0; index < aString.length(); index++)
        {
            switch (aString.charAt(index))
            {
                case '~':
                case '`':
                case '!':
                case '@':
                case '#':
                case '$':
                case '%':
                case '^':
                case '&':
                case '*':
                case '(':
                case ')':
                case '-':
                case '_':
                case '=':
                case '|':
                case '<':
                case '/':
                case ':':
                case '+':
                case '>':
                case ';':
                case '?':
                case ',':
                case '[':
                case ']':
                case '{':
                case '}':
                case '\\':
                case '\'':
                case '"':
                    count++;
                    break;
                default:
                    break;
            }

            // Scanning stops at the fourth symbol because the result can no longer change after
            // that.
            if (count > 3)
            {
                isGarbage = true;
                break;
            }
        }

        return isGarbage;
    }
}
