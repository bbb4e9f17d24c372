/*
 * Robolectric tests of the main screen: the file list, search, sort, the layout switch, the home
 * and recents tabs with refresh, row taps, the settings menu, the ad request and the rate prompt.
 * store writes two PDFs and one recent document into the app's database through SQLiteDbHelper
 * before launch. launchWithFiles then waits until both PDFs are listed, because a worker thread
 * loads the list and a main-thread post shows it. The checks read what the views show through
 * AppTest's rows and pick, and AppTest's reset clears the activity's statics between tests.
 */
package com.garsano.pdf_word_converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class MainActivityTest extends AppTest
{
    private SQLiteDbHelper store()
    {
        // Each call adds the same three rows again. The tables have no unique column, so repeated
        // calls add duplicates, which recentsThenHomeAndRefresh counts.
        SQLiteDbHelper store = new SQLiteDbHelper(RuntimeEnvironment.getApplication());
        Calendar date = Calendar.getInstance();
        // Calendar.set keeps the current time of day. This first PDF gets the later date, so an
        // ascending date sort lists it second.
        date.set(2026, Calendar.MARCH, 1);
        store.addFile(new FileModel(date, "Report.pdf", "content://docs/Report.pdf", "3 Kb"));
        date.set(2025, Calendar.JULY, 9);
        store.addFile(new FileModel(date, "minutes.pdf", "content://docs/minutes.pdf", "1 Kb"));
        // The recent document reuses the earlier date set just above.
        store.addRecent(new FileModel(date, "doc1.docx", "content://docs/doc1.docx", "9 Kb"));
        return store;
    }

    private MainActivity launchWithFiles() throws InterruptedException
    {
        store();
        MainActivity activity = launch(true);
        // Rows appear only after the worker has read the database and the main looper has run, so
        // the test polls.
        waitFor(() -> rows(activity).size() == 2);
        return activity;
    }

    @Test
    public void startShowsTheStoredPdfsAndTheBanner() throws InterruptedException
    {
        MainActivity activity = launchWithFiles();
        // At start the PDFs are listed in the order they were stored.
        assertEquals(Arrays.asList("Report.pdf", "minutes.pdf"), rows(activity));
        for (int id : new int[]{R.id.toolbar, R.id.search, R.id.sort, R.id.setting, R.id.swipeRefreshLayout, R.id.bthome, R.id.btrecent, R.id.btswitchlayout, R.id.fab})
        {
            assertTrue(activity.findViewById(id).isShown());
        }
        AdView ad = activity.findViewById(R.id.adView);
        waitFor(() -> ad.loadedRequest != null);
        // The ad request carries the npa extra set to "1" in its AdMob adapter bundle, which asks
        // for non-personalized ads.
        assertEquals("1", ad.loadedRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void startWithoutPermissionAsksAndAGrantOpensThePicker()
    {
        MainActivity activity = launch(false);
        // Without the grant, launch requests the permission with the activity's request code.
        assertEquals(MainActivity.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Sending a grant back opens the PDF document picker straight away.
        activity.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("application/pdf", picker.getType());
    }

    @Test
    public void searchFiltersByName() throws InterruptedException
    {
        MainActivity activity = launchWithFiles();
        androidx.appcompat.widget.SearchView search = activity.findViewById(R.id.search);
        // Matching ignores case, so "REP" keeps only Report.pdf.
        search.setQuery("REP", false);
        assertEquals(Arrays.asList("Report.pdf"), rows(activity));
        // An empty query brings every row back.
        search.setQuery("", false);
        assertEquals(2, rows(activity).size());
    }

    @Test
    public void sortByDateAndByNameFlipsEachPick() throws InterruptedException
    {
        MainActivity activity = launchWithFiles();
        // Menu item 0 sorts by date; the first pick puts the earlier date first.
        pick(activity, R.id.sort, 0);
        assertEquals(Arrays.asList("minutes.pdf", "Report.pdf"), rows(activity));
        // Menu item 1 sorts by name. Ignoring case, minutes.pdf precedes Report.pdf, so Report.pdf
        // first is the reversed order, and a second pick of the same item flips it back.
        pick(activity, R.id.sort, 1);
        assertEquals(Arrays.asList("Report.pdf", "minutes.pdf"), rows(activity));
        pick(activity, R.id.sort, 1);
        assertEquals(Arrays.asList("minutes.pdf", "Report.pdf"), rows(activity));
    }

    @Test
    public void layoutButtonSwitchesOneAndTwoColumns() throws InterruptedException
    {
        MainActivity activity = launchWithFiles();
        RecyclerView list = activity.findViewById(R.id.eventlist);
        // Each click toggles the span count between 1 and 2, and both rows still show in two
        // columns.
        activity.findViewById(R.id.btswitchlayout).performClick();
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(2, rows(activity).size());
        activity.findViewById(R.id.btswitchlayout).performClick();
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    @Test
    public void recentsThenHomeAndRefresh() throws Exception
    {
        MainActivity activity = launchWithFiles();
        // The recents tab lists the written documents and hides the fab.
        activity.findViewById(R.id.btrecent).performClick();
        assertEquals(Arrays.asList("doc1.docx"), rows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        store();
        // The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
        // field, so a refresh can be triggered without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefreshLayout));
        refresh.onRefresh();
        assertEquals(Arrays.asList("doc1.docx"), rows(activity));
        // Threads alive before the click are recorded, so the loop joins only the unnamed worker
        // that the home button starts.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        activity.findViewById(R.id.bthome).performClick();
        for (Thread worker : Thread.getAllStackTraces().keySet())
        {
            if (!before.contains(worker) && worker.getName().startsWith("Thread-"))
            {
                worker.join(10000);
            }
        }
        // The worker has queried the files; the shown list changes on the UI thread alone.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.eventlist)).getAdapter().getItemCount());
        // Once the looper runs the posted update, the four PDFs from two store calls show.
        waitFor(() -> rows(activity).size() == 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        store();
        refresh.onRefresh();
        // A refresh on the home tab shows the six PDFs from three store calls without any polling.
        assertEquals(6, rows(activity).size());
    }

    @Test
    public void tappingARowOpensItsUriAndCountsAScreen() throws InterruptedException
    {
        MainActivity activity = launchWithFiles();
        ((RecyclerView) activity.findViewById(R.id.eventlist)).getChildAt(0).performClick();
        // The started intent is a chooser, and the view intent travels in its EXTRA_INTENT.
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://docs/Report.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
        // reset set screencount to 1, so one tap brings it to 2.
        assertEquals(2, MainActivity.screencount);
    }

    @Test
    public void settingsMenuOpensStoreShareAndRate()
    {
        MainActivity activity = launch(true);
        // Settings item 0 opens a store search link, item 2 a share chooser whose text is the
        // app's store page, and item 1 the rate dialog.
        pick(activity, R.id.setting, 0);
        assertEquals("market://search?q=pub:SampleStudio", shadowOf(activity).getNextStartedActivity().getDataString());
        pick(activity, R.id.setting, 2);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id="));
        pick(activity, R.id.setting, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button opens the store app's page for this package.
        assertEquals("market://details?id=com.garsano.pdf_word_converter", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratePromptShowsOnceAfterFiveScreens()
    {
        // With six screens counted, launch shows the rate dialog. After ShadowDialog.reset, a
        // second launch shows no dialog at all.
        MainActivity.screencount = 6;
        launch(true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.reset();
        launch(true);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
