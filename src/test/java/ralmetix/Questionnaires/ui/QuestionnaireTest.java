package ralmetix.Questionnaires.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.UUID;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.AppTest;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.db.MerchandizerQueueManager;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.ui.ScreenPointDatumDetails;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.model.DBQuestionnaireAnswer;
import ralmetix.Questionnaires.model.MerchandizingInfo;
import stubserver.StubServer;

/**
 * Runs questionnaires of src/test/resources/questionnaires/questionnaires.json as a location's
 * screen opens them: ScreenPointDatumDetails (the submit listener) starts ScreenQuestionnaireManager,
 * whose screens the tests answer and hand back.
 */
public abstract class QuestionnaireTest extends AppTest {
    protected ActivityController<ScreenPointDatumDetails> details;
    protected ScreenQuestionnaireManager manager;

    @Before
    public void questionnaireServer() throws Exception {
        // The questionnaire session is static too: each test starts from none, as a new process.
        for (Class<?> type : new Class<?>[]{QnAManager.class, QuestionnaireHelper.class})
            for (Field field : type.getDeclaredFields())
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
        server.stop();
        server = StubServer.start(0, new File("src/test/resources/questionnaires/questionnaires.json"));
        PreferenceHelper.editPreference(app, "webserverAddress", "http://127.0.0.1:" + server.getPort() + "/v6/clients");
        CommonHelper.getCacheManager();
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the questionnaire of a location of this type from its details screen; returns its first screen. */
    protected Intent start(int locationType, MerchandizingInfo... merchandizing) throws Exception {
        return run(open(locationType, merchandizing));
    }

    /**
     * The location's details screen asked to open its questionnaire: the manager's intent. The
     * location's merchandizing info (promotions, last measurements) is stored first, as the route
     * list's refresh stores it.
     */
    protected Intent open(int locationType, MerchandizingInfo... merchandizing) throws Exception {
        LocationInfo location = new LocationInfo();
        location.setID(UUID.randomUUID());
        location.setText("Shop");
        location.setLocationTypeID(locationType);
        for (MerchandizingInfo info : merchandizing) {
            info.setID(UUID.randomUUID());
            info.setLocationID(location.getID());
            CommonHelper.getDBManager(app).getQuestionnairesDatabase(app).getMerchandizingInfoDao().create(info);
        }
        RouteInfo route = new RouteInfo();
        route.setID(UUID.randomUUID());
        Intent opening = new Intent(app, ScreenPointDatumDetails.class)
                .putExtra("EXTRA_SELECTED_LOCATION", (Parcelable) location)
                .putExtra("EXTRA_SELECTED_ROUTE", (Parcelable) route);
        details = Robolectric.buildActivity(ScreenPointDatumDetails.class, opening).setup();
        details.get().requestSurveys(false);
        return next(details.get());
    }

    /** Starts the manager; returns the first screen it shows. */
    protected Intent run(Intent intent) throws Exception {
        manager = Robolectric.buildActivity(ScreenQuestionnaireManager.class, intent).setup().get();
        return next(manager);
    }

    /** The next screen the host starts for a result; the manager starts them from its own threads. */
    protected static Intent next(Activity host) throws Exception {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            if (started != null) {
                shadowOf(host).getNextStartedActivity();
                return started.intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError(host.getClass().getSimpleName() + " started nothing");
    }

    protected static <T extends Activity> T show(Class<T> type, Intent intent) {
        assertNotNull(intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Some screens close from their own threads or tasks. */
    protected static void waitForFinish(Activity screen) throws Exception {
        for (int i = 0; i < 3000 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Hands a finished screen's result to the host that started it with this intent. */
    protected static void reply(Activity host, Intent started, Activity screen) throws Exception {
        waitForFinish(screen);
        assertTrue(screen.getClass().getSimpleName() + " did not finish", screen.isFinishing());
        shadowOf(host).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Waits for the manager to close; the JSON of the answers it submitted (posted, or still in the send queue). */
    protected String submitted() throws Exception {
        waitForFinish(manager);
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        for (QueueItem item : CommonHelper.getDBManager(app).getQueueItemDao().queryForEq("itemType", MerchandizerQueueManager.QUESTIONNAIRE_ANSWERS_TYPE))
            return item.getContent();
        return server.posted("/answers");
    }

    /** The answer (JSON) saved for a question or section that holds this text (an ID or a value), or null. */
    protected static String saved(String itemID) throws Exception {
        for (DBQuestionnaireAnswer row : QuestionnaireHelper.getDBManager(RuntimeEnvironment.getApplication()).getDbQuestionnaireAnswerDao().queryForAll())
            if (row.getQuestionnaireAnswerContent().contains(itemID))
                return row.getQuestionnaireAnswerContent();
        return null;
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void menu(Activity screen, int id) {
        shadowOf(screen).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list laid out, so that its rows exist. */
    protected static ListView list(Activity screen, int id) {
        ListView list = screen.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** A horizontal fling over the screen: to the left moves on, to the right goes back. */
    protected static void swipe(Activity screen, boolean left) {
        long t = SystemClock.uptimeMillis();
        float from = left ? 400 : 20, to = left ? 20 : 400;
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
