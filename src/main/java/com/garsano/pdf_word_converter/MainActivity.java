/*
 * Lists PDF entries kept in a local database, lets the user pick a new PDF, and turns extracted
 * PDF content into a Word .docx file with Apache POI. A picked PDF is checked for encryption,
 * recorded in the database and the visible list, then passed with its password to
 * PdfContentExtractor on a worker thread. createFile later stores an item list and asks where to
 * save; the picker result builds the document off the UI thread and logs it as a recent file. Both
 * tabs share one adapter whose backing list, filteredList, is refilled in place from list, the
 * current tab's full list. The static tabIndex records the tab: 0 for files, 1 for recents.
 */
package com.garsano.pdf_word_converter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gemalto.jp2.JP2Decoder;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.io.RandomAccessSource;
import com.itextpdf.text.io.RandomAccessSourceFactory;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;
import com.itextpdf.text.pdf.parser.PdfImageObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * Main screen with two tabs, all files and recent outputs, shown in one RecyclerView. Background
 * work runs on single-thread executors or plain threads and returns to the UI thread through
 * runOnUiThread.
 */
public class MainActivity extends AppCompatActivity
{
    /**
     * Request codes tell onActivityResult which picker answered: 2 for opening a PDF, 40 for
     * choosing where to save the .docx.
     */
    private static final int PICK_PDF_FILE = 2;
    private static final int CREATE_REQUEST_CODE = 40;
    private static final int CREATE_REQUEST_CODE_DUP = 41;
    /**
     * Permission request codes; onRequestPermissionsResult opens the PDF picker when either one is
     * granted.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1234;
    public static final String ACTION = "com.garsano.pdf_word";
    public static final String VIEW_ACTION = "viewpdf";
    private Button bthome, btrecent;
    private FloatingActionButton fab;
    private RecyclerView listView;
    private FlexAdapter flexAdapter;
    private GridLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Sort direction, flipped before every sort, so picking the same sort option twice reverses
     * the order.
     */
    private boolean isOrderAsc = false;
    /**
     * Current tab, static: 0 is the stored file list, 1 the recent conversions. Swipe-to-refresh
     * reloads only when it is 0.
     */
    public static int tabIndex = 0;
    /**
     * Compared in onResume; the rating prompt can appear only once this exceeds 5.
     */
    public static int screencount =1;
    private static SharedPreferences sharedPref;
    /**
     * One progress dialog serves both conversion and saving; its title is set again before each
     * show.
     */
    private ProgressDialog pdialog;
    /**
     * list holds every entry of the current tab. filteredList is the adapter's own backing list,
     * so it is always cleared and refilled in place, never reassigned, or the adapter would keep
     * showing the old object.
     */
    private List<FileModel> list, filteredList;
    /**
     * Database helper: getAllFiles feeds the home tab, getRecents the recents tab, addFile records
     * picked PDFs and addRecent records written .docx files.
     */
    private SQLiteDbHelper StoreData;

    /**
     * Picture size in points for the next image placed in the .docx. getImageByteArray overwrites
     * both with the scaled bitmap's pixel size, so it must run before addPicture reads them.
     */
    private float imgwith = 300;
    private float imgheight = 300;
    private AdView mAdView;
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fab = findViewById(R.id.fab);
        // Starts with one column; the layout switch toggles this same manager between 1 and 2
        // spans.
        layoutManager = new GridLayoutManager(this, 1);
        fab.setOnClickListener(view -> openFile());

        ImageButton btsort = findViewById(R.id.sort);
        SearchView searchView = findViewById(R.id.search);
        ImageButton btsetting = findViewById(R.id.setting);
        pdialog = new ProgressDialog(MainActivity.this);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        StoreData = new SQLiteDbHelper(MainActivity.this);
        listView = findViewById(R.id.eventlist);
        bthome = findViewById(R.id.bthome);
        btrecent = findViewById(R.id.btrecent);
        list = new ArrayList<>();
        filteredList = new ArrayList<>();
        listView.setLayoutManager(layoutManager);
        // The adapter receives filteredList itself, so search, sort and tab changes take effect by
        // changing it and calling notifyDataSetChanged.
        flexAdapter = new FlexAdapter(this, layoutManager, filteredList);
        listView.setAdapter(flexAdapter);

        swipeRefreshLayout.setOnRefreshListener(
                () ->
                {
                    // The spinner stops at once because the reload below runs synchronously on the
                    // UI thread. On the recents tab (1) a swipe does nothing.
                    swipeRefreshLayout.setRefreshing(false);
                    if(tabIndex==0)
                    {
                        list = queryFilesFromDeviceNew();
                        filteredList.clear();
                        filteredList.addAll(list);
                        flexAdapter.notifyDataSetChanged();
                    }
                }
        );
        // Write permission is checked first. If it is missing, the request is sent and read
        // permission is not checked, so this first list load is skipped until a later action, such
        // as the home tab, loads the list.
        if (isWriteStoragePermissionGranted())
        {
            if (isReadStoragePermissionGranted())
            {
                // The database query runs off the UI thread; showList then copies the result into
                // the adapter list on the UI thread, because views may only be touched there.
                ExecutorService executor = Executors.newFixedThreadPool(1);
                executor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        list = queryFilesFromDeviceNew();

                        MainActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showList();
                            }
                        });
                    }
                });
                // shutdown lets the queued task finish and then ends the thread; it does not
                // cancel the load.
                executor.shutdown();
            }
        }

        btsetting.setOnClickListener(
                view ->
                {
                    PopupMenu popup = new PopupMenu(MainActivity.this, view);
                    popup.getMenuInflater().inflate(R.menu.pop_more, popup.getMenu());
                    popup.setOnMenuItemClickListener(
                            item ->
                            {
                                switch (item.getItemId())
                                {
                                    case R.id.moreapp:
                                        moreApps();
                                        break;
                                    case R.id.rateapp:
                                        new RateApp(MainActivity.this).showRateDialog();
                                        break;
                                    case R.id.shareapp:
                                        shareMe();
                                        break;
                                }
                                return false;
                            }
                    );
                    popup.show();
                }
        );
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchText)
            {
                // Filters from list, not from the previous result, so deleting characters widens
                // the match again. Matching is a case-insensitive substring test, and an empty
                // query keeps every entry. Example: "rep" matches "Report.pdf".
                filteredList.clear();
                for (FileModel model : list)
                {
                    if (model.getFilename().toLowerCase().contains(searchText.toLowerCase()))
                    {
                        filteredList.add(model);
                    }
                }
                flexAdapter.notifyDataSetChanged();
                return false;
            }
        });
        btsort.setOnClickListener(
                view ->
                {
                    final PopupMenu popup = new PopupMenu(MainActivity.this, view);
                    popup.getMenuInflater().inflate(R.menu.popmenu_sort, popup.getMenu());
                    popup.setOnMenuItemClickListener(
                            menuItem ->
                            {

                                switch (menuItem.getItemId())
                                {
                                    case R.id.orbydateasc:
                                        // The direction flips before each sort. With isOrderAsc
                                        // false at start, the first choice sorts with true and the
                                        // next with false. MyComparator decides what that flag
                                        // means for "date" and "name".
                                        isOrderAsc = !isOrderAsc;
                                        sortList("date");
                                        break;
                                    case R.id.orbynameasc:
                                        isOrderAsc = !isOrderAsc;
                                        sortList("name");
                                        break;
                                }
                                return false;
                            }
                    );
                    popup.show();//showing popup menu
                }
        );
        Drawable img = AppCompatResources.getDrawable(MainActivity.this, R.drawable.ic_baseline_file_copy_sel24);
        bthome.setCompoundDrawablesRelativeWithIntrinsicBounds(null, img, null, null);
        bthome.setOnClickListener(
                view ->
                {
                    fab.setVisibility(View.VISIBLE);
                    // The home tab reloads the database on a plain thread, then updates the list
                    // and tab icons on the UI thread. tabIndex is reset to 0 here, so swipe
                    // refresh works again.
                    Runnable runnable = () ->
                    {
                        tabIndex = 0;
                        list = queryFilesFromDeviceNew();
                        runOnUiThread(
                                () ->
                                {
                                    showList();
                                    Drawable drawable = AppCompatResources.getDrawable(MainActivity.this, R.drawable.ic_baseline_file_copy_sel24);
                                    bthome.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
                                    drawable = AppCompatResources.getDrawable(MainActivity.this, R.drawable.ic_baseline_insert_drive_file_24);
                                    btrecent.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
                                }
                        );
                    };
                    Thread t = new Thread(runnable);
                    t.start();
                }
        );
        final Button btswitchlayout = findViewById(R.id.btswitchlayout);
        btswitchlayout.setOnClickListener(
                view ->
                {
                    // Toggles between one column and two; the button icon shows the layout the
                    // next tap will switch to.
                    if (layoutManager.getSpanCount() == 1)
                    {
                        layoutManager.setSpanCount(2);
                        Drawable drawable = AppCompatResources.getDrawable(MainActivity.this, R.drawable.ic_baseline_view_list_24);
                        btswitchlayout.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
                    }
                    else
                    {
                        layoutManager.setSpanCount(1);
                        Drawable drawable = AppCompatResources.getDrawable(MainActivity.this, R.drawable.ic_baseline_grid_on_24);
                        btswitchlayout.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
                    }
                    flexAdapter.notifyDataSetChanged();
                }
        );
        btrecent.setOnClickListener(
                view ->
                {
                    refreshHistory();
                    fab.setVisibility(View.GONE);
                }
        );

        // Ad setup failures are printed and do not stop the screen from starting.
        try
        {
            requestAds();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Requests an update of the user's consent information
    private void requestConsent()
    {
        // The request is sent as not under the age of consent. On success a form is loaded only
        // when the platform reports one available. Update failures are ignored.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(MainActivity.this, params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener()
                {
                    @Override
                    public void onConsentInfoUpdateSuccess()
                    {
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener()
                {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError)
                    {
                }
            });
    }
    //Shows the consent form while consent is still required.
    public void loadForm()
    {
        // The loaded form is kept in the consentForm field. Each dismissal loads the form again,
        // so the show-and-reload loop ends once the status is no longer REQUIRED. Load failures
        // are ignored.
        UserMessagingPlatform.loadConsentForm(this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener()
                {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm)
                    {
                        MainActivity.this.consentForm = consentForm;
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED)
                        {
                            consentForm.show(MainActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener()
                                    {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError)
                                        {
                                            loadForm();
                                        }
                                    });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener()
                {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError)
                    {
                    }
                });
    }
    @Override
    protected void onDestroy()
    {
        // Destroys the banner before the activity ends. mAdView stays null when requestAds was
        // never reached or the layout has no adView.
        if (mAdView != null)
        {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    private void loadAds()
    {
        if (mAdView != null)
        {
            // The "npa" extra set to "1" asks the AdMob adapter for non-personalized ads.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            mAdView.loadAd(adRequest);
        }
    }

    private void requestAds()
    {
        // The view is looked up before the worker starts, so loadAds, which runs later on the UI
        // thread, finds it set.
        mAdView = findViewById(R.id.adView);
        try
        {
            ExecutorService executor = Executors.newFixedThreadPool(1);
            executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // initialize runs on a worker thread, and loadAds is posted back to the UI
                    // thread because the AdView must be used there.
                    MobileAds.initialize(MainActivity.this);
                    MainActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            loadAds();
                        }
                    });
                }
            });
            executor.shutdown();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void refreshHistory()
    {
        try
        {
            // Switches to the recents tab. tabIndex becomes 1, so swipe refresh stops reloading,
            // and list now holds the recent entries that search filters. Called on the UI thread,
            // both from the tab button and after a .docx is written.
            tabIndex = 1;
            fab.setVisibility(View.GONE);
            filteredList.clear();
            list = StoreData.getRecents();
            filteredList.addAll(list);
            flexAdapter.notifyDataSetChanged();
            Drawable drawable = AppCompatResources.getDrawable(MainActivity.this, R.drawable.ic_baseline_insert_drive_file_sel24);
            btrecent.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            drawable = AppCompatResources.getDrawable(MainActivity.this, R.drawable.ic_baseline_file_copy_24);
            bthome.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    private void openFile()
    {
        // Storage Access Framework picker limited to openable PDF documents. The chosen Uri comes
        // back in onActivityResult under PICK_PDF_FILE.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        startActivityForResult(intent, PICK_PDF_FILE);
    }
    private void sortList(String prop)
    {
        // Sorts only the visible, possibly filtered entries. list keeps its order, so changing the
        // search text shows entries in list order again.
        Collections.sort(filteredList, new MyComparator(prop, isOrderAsc));
        flexAdapter.notifyDataSetChanged();
    }
    public boolean isReadStoragePermissionGranted()
    {
        // Runtime permissions exist from API 23 (M); on older versions they are granted at
        // install, so true is returned. When not granted, the request is sent and false is
        // returned at once; the answer arrives later in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                return false;
            }
        }
        else
        {
            return true;
        }
    }
    public boolean isWriteStoragePermissionGranted()
    {
        // Same pattern as the read check, with the write permission and its own request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                return false;
            }
        }
        else
        {
            return true;
        }
    }
    private void shareMe()
    {
        // Sends a fixed subject and store link as plain text through the system chooser.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "PDF To Word Converter");
        String shareMessage = "https://play.google.com/store/apps/details?id=com.example.pdfconverter";
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }
    private void moreApps()
    {
        try
        {
            // Tries the store app's market scheme first; if no activity handles it,
            // ActivityNotFoundException falls back to a web address opened by any browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleStudio")));
        }
        catch (ActivityNotFoundException e)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=SampleStudio")));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent resultData)
    {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Handles two results: CREATE_REQUEST_CODE brings the save location for the .docx, and
        // PICK_PDF_FILE brings the chosen PDF. Results other than RESULT_OK, and null data, are
        // ignored.
        if (requestCode == CREATE_REQUEST_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                if (resultData != null)
                {
                    Uri uri = resultData.getData();
                    // A persistable grant keeps access to this Uri after restarts, so the Uri
                    // string stored as a recent entry can still be opened later.
                    this.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    pdialog.setCancelable(true);
                    pdialog.setTitle(getString(R.string.taskinprogress));
                    // The dialog shows before the worker starts and is dismissed on the UI thread
                    // after createDocx returns. refreshHistory then shows the recents tab, which
                    // includes the entry added in createDocx's finally block.
                    pdialog.show();
                    ExecutorService executor = Executors.newFixedThreadPool(1);
                    executor.execute(
                            () ->
                            {
                                // datalst was stored by createFile before this picker was
                                // launched; createDocx reads it on the worker thread.
                                this.createDocx(datalst, uri);
                                this.runOnUiThread(
                                        () ->
                                        {
                                            pdialog.dismiss();
                                            refreshHistory();
                                        }
                                );
                            }
                    );
                    executor.shutdown();
                }
            }
        }
        else if (requestCode == PICK_PDF_FILE)
        {
            if (resultCode == RESULT_OK)
            {
                if (resultData != null)
                {
                    Uri inputFileUri = resultData.getData();
                    // Persists read and write access, so the Uri saved in the database stays
                    // usable across restarts.
                    this.getContentResolver().takePersistableUriPermission(inputFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // Unencrypted files go straight to process with an empty password. Otherwise
                    // the user types one into a dialog, and process runs from its OK button;
                    // Cancel drops the file.
                    if (!isPasswordProtected(inputFileUri))
                    {
                        process(inputFileUri, "", this);
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.passinfo));

                        // Set up the input
                        final EditText input = new EditText(this);
                        // Plain text input for the password
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        builder.setView(input);

                        // Set up the buttons
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                String password = input.getText().toString();
                                process(inputFileUri, password, MainActivity.this);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        });

                        builder.show();
                    }
                }
            }

        }
    }
    private void process(Uri inputFileUri, String Password, Context context)
    {
        // fromSingleUri supplies the name, size and modification time of the picked document
        // without reading its content.
        DocumentFile src = DocumentFile.fromSingleUri(this, inputFileUri);
        // Only a name not yet in the database is added, so picking a file with the same name again
        // converts it but adds no second entry. The new entry goes into filteredList directly, not
        // into list.
        if (!StoreData.isExistList(src.getName()))
        {
            Calendar date = Calendar.getInstance();
            date.setTime(new Date(src.lastModified()));
            // Example: a length of 2,500,000 bytes gives 2441 KB, shown as "2 Mb".
            String strSize = getFileSize(src.length());
            FileModel filem = new FileModel(date, src.getName(), src.getUri().toString(), strSize);
            StoreData.addFile(filem);
            filteredList.add(filem);
            flexAdapter.notifyDataSetChanged();
        }
        // Shows the converting title until execute() returns on the worker thread, then dismisses
        // on the UI thread.
        pdialog.setTitle(getString(R.string.converting));
        pdialog.show();
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Password is the empty string for unencrypted files.
                        new PdfContentExtractor(inputFileUri, MainActivity.this, Password).execute();
                        MainActivity.this.runOnUiThread(
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        pdialog.dismiss();
                                    }
                                }
                        );
                    }
                }
        );
        executor.shutdown();
    }
    /**
     * Copies list into the adapter's list in place; it must run on the UI thread because it
     * notifies the adapter.
     */
    private void showList()
    {
        filteredList.clear();
        filteredList.addAll(list);
        flexAdapter.notifyDataSetChanged();
    }
    /**
     * Returns a new list, empty when the database throws ParseException, so callers can assign it
     * to list without holding the helper's collection.
     */
    public List<FileModel> queryFilesFromDeviceNew()
    {
        List<FileModel> list = new ArrayList<>();
        try
        {
            list.addAll(StoreData.getAllFiles());
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Integer division rounds down at each step, and the unit switches to Mb from 1024 KB
     * (1,048,576 bytes). Examples: 1,000 bytes gives "0 Kb", 500,000 gives "488 Kb", and 3,145,728
     * gives "3 Mb".
     */
    public static String getFileSize(long size)
    {
        long fileSizeInKB = size / 1024;
        if (fileSizeInKB >= 1024)
        {
            long fileSizeInMB = fileSizeInKB / 1024;
            return fileSizeInMB + " Mb";
        }
        return fileSizeInKB + " Kb";
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // The rating dialog appears at most once. The flag is saved before the dialog shows, so
        // later resumes skip it however the dialog ends; it also waits until screencount exceeds
        // 5.
        if(!sharedPref.getBoolean("alreadyshow",false) && screencount>5)
        {
            sharedPref.edit().putBoolean("alreadyshow", true).apply();
            new RateApp(this).showRateDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // A grant for either permission opens the PDF picker directly; a refusal is only logged.
        switch (requestCode)
        {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    openFile();
                }
                else
                {
                    Log.e("err=", "Permission denied");
                }
                break;
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    openFile();
                }
                else
                {
                    Log.e("err=", "Permission denied");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    private boolean isPasswordProtected(Uri uri)
    {
        // Opens the PDF with no password and narrows the reader to page 1. A file iText cannot
        // open without a password throws BadPasswordException and counts as protected. A file that
        // opens counts as protected only if isEncrypted says so. Any other error returns false, so
        // process still tries the file with an empty password.
        boolean stat = false;
        try
        {
            InputStream  inputStream = this.getContentResolver().openInputStream(uri);
            RandomAccessSourceFactory sourceFactory = new RandomAccessSourceFactory();
            RandomAccessSource source = sourceFactory.createSource(inputStream);
            RandomAccessFileOrArray byteSource = new RandomAccessFileOrArray(source);
            PdfReader reader = new PdfReader(byteSource, null);
            reader.selectPages("1");
            stat = reader.isEncrypted();
            reader.close();
        }
        catch (BadPasswordException pe)
        {
            stat = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return stat;
    }
    /**
     * Items handed over by createFile and read by createDocx once the save location is chosen;
     * only the latest call's list is kept.
     */
    private List<Item> datalst;
    public void createFile(List<Item> dlist)
    {
        datalst= dlist;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, "doc" + System.currentTimeMillis() + ".docx");
        startActivityForResult(intent, CREATE_REQUEST_CODE);
    }
    /**
     * Copies bytes from one Uri to another in 1 KB chunks. Returns true only after every byte is
     * written and the output is closed. A failure while copying returns false, with the output
     * still closed by the inner finally, and a failure opening the output also returns false. If
     * the input cannot be opened, IOException reaches the caller; once opened, the input is closed
     * in every case.
     */
    private boolean copy(Uri sourceuri, Uri desturi) throws IOException
    {
        InputStream is = null;
        OutputStream os = null;
        boolean status = false;
        is = this.getContentResolver().openInputStream(sourceuri);
        try
        {
            os = this.getContentResolver().openOutputStream(desturi);
            try
            {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0)
                {
                    os.write(buffer, 0, length);
                }
            }
            catch (Exception ex)
            {
                return status;
            }
            finally
            {
                os.close();
            }
            status = true;
        }
        catch (Exception ex)
        {
        }
        finally
        {
            is.close();
        }
        return status;
    }
    /**
     * Builds the Word file from dlist in order. Consecutive text items with the same top
     * coordinate are joined into one line, each finished line becomes a paragraph styled from its
     * first item, and each image becomes its own paragraph. Any failure shows an error toast on
     * the UI thread, and the finally block records desturi as recent whether writing succeeded or
     * not. Runs on a worker thread.
     */
    private void createDocx(List<Item> dlist, Uri desturi)
    {
        XWPFDocument document = new XWPFDocument();
        document.getProperties().getCoreProperties().setTitle("Converted Document");
        document.getProperties().getCoreProperties().setCreator("Pdf To Word Converter");
        try
        {
            Item presentItem, previousItem;
            XWPFRun run;
            XWPFParagraph paragraph;
            String textLine = "";
            // When dlist starts with a text item, that item matches its own top, so it opens the
            // first line instead of flushing an empty one. An empty dlist throws here and goes to
            // the outer catch.
            previousItem = dlist.get(0);
            String extraTextLine = "";
            // An item on no line stands before each image and ends the list, so that a pending
            // line is written before the image, and the last line is written too.
            TextItem lineEnd = new TextItem("", null, 0, null, new Rectangle(0, 0, 0, Float.NaN));
            // The marker's top is NaN, and NaN compares unequal to every value, so it always ends
            // the pending line. After it textLine is empty, so the next text item starts a line
            // without writing anything.
            List<Item> items = new ArrayList<>();
            for (Item each : dlist)
            {
                if (each instanceof ImageItem)
                {
                    items.add(lineEnd);
                }
                items.add(each);
            }
            items.add(lineEnd);
            for (Item item : items)
            {

                if (item instanceof TextItem)
                {
                    presentItem = item;
                    // Text items on the same top coordinate belong to one line
                    if (presentItem.rectangle.getTop() == previousItem.rectangle.getTop())
                    {
                        // Example: items at top 700 "Hello", top 700 " world" and top 680 "Next".
                        // The first two join as "Hello world", and "Next" flushes that line and
                        // starts a new one.
                        textLine += ((TextItem) presentItem).text;
                    }
                    else
                    {
                        if (!textLine.trim().equals("") && presentItem != null)
                        {
                            // A blank pending line writes nothing. A one-character line is held as
                            // a bullet prefix: a lone symbol followed by the line "Item" writes "•
                            // Item".
                            if (textLine.length() == 1)
                            {
                                extraTextLine = "\u2022";
                            }
                            else
                            {
                                // Example: the line "1." followed by the line "Intro" writes "1.
                                // Intro".
                                if ((textLine.length() == 2) && textLine.contains("."))
                                {
                                    // Short numbering is kept as prefix of the next line
                                    extraTextLine = textLine;
                                }
                                else
                                {
                                    paragraph = document.createParagraph();
                                    run = paragraph.createRun();
                                    // Style comes from previousItem, the first item of the
                                    // finished line, not from presentItem, which already begins
                                    // the next line. A null or empty font falls back to Arial.
                                    String font = ((TextItem) previousItem).fontName;
                                    if (font == null || font.equals(""))
                                    {
                                        font = "Arial";
                                    }
                                    run.setFontFamily(font);
                                    // Uses the size of the item that started the line, cut to an
                                    // int. For example, 11.5 gives 11.
                                    run.setFontSize((int) ((TextItem) previousItem).fontSize);
                                    // A missing color becomes black. Example: red 255, green 128,
                                    // blue 0 gives "FF8000".
                                    int red = ((TextItem) previousItem).textcolor != null ? ((TextItem) previousItem).textcolor.getRed() : 0;
                                    int green = ((TextItem) previousItem).textcolor != null ? ((TextItem) previousItem).textcolor.getGreen() : 0;
                                    int blue = ((TextItem) previousItem).textcolor != null ? ((TextItem) previousItem).textcolor.getBlue() : 0;
                                    String colorHex = String.format("%02X%02X%02X", red, green, blue);
                                    run.setColor(colorHex);
                                    // The text begins with a space even without a prefix, e.g. "
                                    // Hello world". The prefix is cleared after use, so it applies
                                    // to one line only.
                                    extraTextLine += " " + textLine;
                                    byte[] ptext = extraTextLine.getBytes();
                                    extraTextLine = new String(ptext, Charset.forName("UTF-8"));
                                    run.setText(extraTextLine);
                                    run.addBreak();
                                    extraTextLine = "";
                                }
                            }
                        }
                        // The item that broke the line starts the next one and becomes its style
                        // source.
                        textLine = ((TextItem) presentItem).text;
                        previousItem = presentItem;
                    }
                }
                else if (item instanceof ImageItem)
                {
                    // The paragraph is created before the null check, so a null imageObject still
                    // leaves an empty paragraph.
                    paragraph = document.createParagraph();
                    run = paragraph.createRun();

                    try
                    {

                        PdfImageObject imageObject = ((ImageItem) item).imageObject;
                        if (imageObject == null)
                        {
                            continue;
                        }

                        // This call also sets imgwith and imgheight to the scaled bitmap's size,
                        // so it must come before addPicture below.
                        byte[] imgbyteread = getImageByteArray(imageObject);
                        Rectangle rectangle = item.rectangle;
                        InputStream stream = getInputStreamFromBitmap(imgbyteread);
                        // Each picture is embedded as JPEG, matching the bytes getImageByteArray
                        // produces. Pixel counts are used as points: 400 by 300 pixels becomes 400
                        // pt by 300 pt, converted to EMU by Units.toEMU.
                        run.addPicture(stream, Document.PICTURE_TYPE_JPEG, System.currentTimeMillis() + "img" + ".jpg", Units.toEMU(imgwith), Units.toEMU(imgheight));
                        // The left edge picks the alignment. Above 50 and below 150 centers the
                        // image (e.g. 100), and above 150 aligns it right (e.g. 200). Exactly 150,
                        // or 50 and below, keeps the default.
                        if (rectangle.getLeft() > 50 && rectangle.getLeft() < 150)
                        {
                            paragraph.setAlignment(ParagraphAlignment.CENTER);
                        }
                        else if (rectangle.getLeft() > 150)
                        {
                            paragraph.setAlignment(ParagraphAlignment.RIGHT);
                        }
                        run.addBreak();
                        stream.close();
                    }
                    catch (Exception upe)
                    {
                        // A failing image shows an error toast, and the loop goes on with the next
                        // item.
                        MainActivity.this.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                CustomToast customToast = new CustomToast(MainActivity.this, getString(R.string.conerr), Color.RED);
                                customToast.show();
                                upe.printStackTrace();
                            }
                        });
                    }
                }
            }
            // The document is written once, after every item, to the Uri chosen in the save
            // picker.
            OutputStream fos = getContentResolver().openOutputStream(desturi);
            document.write(fos);
            fos.close();
        }
        catch (Exception e)
        {
            MainActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    CustomToast customToast = new CustomToast(MainActivity.this, getString(R.string.conerr), Color.RED);
                    customToast.show();
                    e.printStackTrace();
                }
            });
        }
        finally
        {
            // Runs after failures too, so the recent list gets an entry with the current size of
            // desturi, which reads "0 Kb" if little or nothing was written.
            DocumentFile cacheFileFromUri = DocumentFile.fromSingleUri(MainActivity.this, desturi);
            FileModel fileModel = new FileModel(Calendar.getInstance(), cacheFileFromUri.getName(), desturi.toString(), getFileSize(cacheFileFromUri.length()));
            StoreData.addRecent(fileModel);
        }
    }
    /**
     * Returns JPEG bytes of a scaled image, or null when iText yields no bytes or Android cannot
     * decode them. Types other than "jp2" are decoded by BitmapFactory and passed to BitmapResizer
     * with 400. JPEG 2000 goes through JP2Decoder with setLayersToDecode(2) and is passed to
     * BitmapResizer with 300. Both branches re-encode as JPEG at quality 80 and store the result's
     * pixel size in imgwith and imgheight.
     */
    private byte[] getImageByteArray(PdfImageObject imageObject)
    {
        byte[] bm = imageObject.getImageAsBytes();
        if (bm == null)
        {
            return null;
        }

        if (!imageObject.getFileType().endsWith("jp2"))
        {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bm, 0, bm.length);
            if (bitmap == null)
            {
                return null;
            }
            bitmap = BitmapResizer.getScaledDownBitmap(bitmap, 400, false);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bao);
            bm = bao.toByteArray();
            imgwith = bitmap.getWidth();
            imgheight = bitmap.getHeight();
        }
        else
        {
            JP2Decoder jp2Decoder = new JP2Decoder(bm);
            jp2Decoder.setLayersToDecode(2);
            bm = null;
            Bitmap bitmap = jp2Decoder.decode();
            bitmap = BitmapResizer.getScaledDownBitmap(bitmap, 300, false);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bao);
            bm = bao.toByteArray();
            imgwith = bitmap.getWidth();
            imgheight = bitmap.getHeight();
        }
        return bm;
    }

    /**
     * Wraps the byte array in a stream for addPicture; the bytes are not copied.
     */
    private InputStream getInputStreamFromBitmap(byte[] bitmapdata)
    {
        return new ByteArrayInputStream(bitmapdata);
    }
}
