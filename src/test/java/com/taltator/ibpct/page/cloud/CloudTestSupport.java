/*
 * Sets up the cloud page tests and waits for them. logIn starts CloudServer, installs a
 * synchronous test WorkManager, registers a new e-mail account with the code the server issued,
 * logs in through LoginViewModel, and waits until the bound recorder's row reaches the database.
 * Pages are started from the intent their start(...) helper sends. waitFor pumps the main looper
 * until a supplier gives a non-null value. row lays a list out at a fixed size and finds a child
 * by the text it shows.
 */
package com.taltator.ibpct.page.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.page.user.LoginViewModel;
import com.taltator.ibpct.stub.cloud.CloudServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * For the cloud page tests: a new account on the cloud stand-in, logged in as the app does, with
 * its devices fetched; and waiting for the pages.
 */
public class CloudTestSupport {

    public static String logIn() throws Exception {
        CloudServer.start();
        // The test WorkManager must be installed before the app asks for WorkManager. The
        // synchronous executor runs enqueued work inline.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // nanoTime makes each call a new address, so registering never collides with an earlier
        // account.
        String email = "cloud" + System.nanoTime() + "@example.org";
        assertEquals(0, Repository.getInstance().getBtvApiService().registerEmailCode(email, "secret12", "US").execute().body().getCode());
        // lastCode reads back the code the server issued for this address in the step above.
        assertEquals(0, Repository.getInstance().getBtvApiService().register(email, "secret12", CloudServer.lastCode(email), "US").execute().body().getCode());
        LoginViewModel loginViewModel = new LoginViewModel();
        loginViewModel.login(email, "secret12");
        // An empty string from the login LiveData counts as success; null means no result yet, so
        // waitFor keeps polling.
        assertEquals("", waitFor(loginViewModel.getLoginLiveData()::getValue));
        String userId = Repository.getInstance().getCurrentLoginUserId();
        // Waits until the device sync has stored the recorder for this user, so the pages have
        // devices to show.
        waitFor(() -> AppDatabaseIml.getInstance().getAppDatabase().deviceDao().queryBindDevice(userId, "BV20000002"));
        return userId;
    }

    /**
     * The intent that start(...) sends from a page.
     */
    public static Intent started(Consumer<Activity> start) {
        // A bare activity only serves to call start(...) from.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(from);
        return shadowOf(from).getNextStartedActivity();
    }

    public static <T> T waitFor(Supplier<T> value) {
        // Up to 1500 rounds, each idling 20 ms of main-looper time and sleeping 10 ms so
        // background threads can progress. fail throws AssertionError, so the null return never
        // runs.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T result = value.get();
            if (result != null) {
                return result;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt becomes an unchecked AssertionError, so suppliers and callers need
                // no throws clause.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
        return null;
    }

    /**
     * The laid-out row of the list that shows this text in the view of this id, or null.
     */
    public static View row(ViewGroup list, int textId, String text) {
        // RecyclerView only attaches child views after measure and layout. A fixed 1080x1920 frame
        // means only rows that fit in it can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a view of this id give null and are skipped.
            TextView textView = list.getChildAt(i).findViewById(textId);
            if (textView != null && text.equals(textView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    public static String text(View view, int id) {
        // Throws if the view lacks this id or it is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
