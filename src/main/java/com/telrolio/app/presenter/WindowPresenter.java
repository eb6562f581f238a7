/*
 * Keeps one process-wide object that finds a second display and shows a full-screen Presentation
 * on it, whose layout supplies the presenter container that other screens draw into. For the
 * PAXE800 station type the constructor first tries a MediaRouter route, then falls back to the
 * display list. It records countDisplay, which callers such as EvalPresenter check before
 * switching screens. displayHibernationScreen shuts down any registered customer presenters and
 * builds a new HibernationPresenter in that container, using the context made for the second
 * display. removePresenterScreen dismisses the presentation and clears the singleton, so the next
 * getInstance detects displays again.
 */
package com.telrolio.app.presenter;

import android.app.Presentation;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.MediaRouter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.util.ConfigUtil;

import java.util.Timer;
import java.util.TimerTask;

public class WindowPresenter
{
    private static final String TAG                     = WindowPresenter.class.getSimpleName();

    private Context mContext;

    private LinearLayout presenter;

    private HibernationPresenter hibernationPresenter;

    private CustomerPresenter customerPresenter;

    private CustomerPresenterNew customerPresenterNew;

    private int[]                types                  = { 2005 };

    public static int            typeIndex              = -10;

    /**
     * Window type that EvalPresenter applies to its dialogs before showing them; it is public and
     * can be reassigned.
     */
    public static int            winType                = 2030;

    private static WindowPresenter mInstance            = null;

    /**
     * Number of displays found: 1 after a failed setup, 2 after PAXE800 success, otherwise the
     * length of the display list; it stays 0 if the PAXE800 presentation step throws.
     */
    private int countDisplay;

    /**
     * Context for the second display, handed to each HibernationPresenter; null when no second
     * display is found or its creation fails, unless testHibernate sets it.
     */
    private Context newContext;

    /**
     * Created once and reused; its onCreate fills the presenter field.
     */
    private SimplePresentation simplePresentation;

    /**
     * Package-private static flag read by isHibernationShowing; EvalPresenter sets it to false
     * when it builds its screen.
     */
    static boolean isHibernationScreen = true;

    /**
     * Only the first call's context is used; later ones are ignored until removePresenterScreen
     * clears the instance.
     */
    public static WindowPresenter getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new WindowPresenter(context);
        }
        return mInstance;
    }

    public HibernationPresenter getHibernationPresenter() {
        return hibernationPresenter;
    }

    public int getCountDisplay() {
        return countDisplay;
    }

    private Context getContext()
    {
        return mContext;
    }

    public boolean isHibernationShowing(){
        return isHibernationScreen;
    }

    /**
     * Any exception that escapes detection leaves a single-display setup and is reported in a
     * toast and in the log.
     */
    private WindowPresenter(Context context)
    {
        this.mContext = context;
        try
        {
            if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                initializePAXE800();
            } else {
                initialize();
            }
        }
        catch (Exception ex)
        {
            countDisplay = 1;
            Toast.makeText(mContext, "WindowPresenter ERROR: "+ex.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(TAG, "WindowPresenter: initialize ERROR ", ex);
        }
    }

    private void initialize() {
        DisplayManager displayManager = (DisplayManager) getContext().getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
        // getDisplays lists every display, so index 1 is the second entry when there is more than
        // one.
        Display[] presentationDisplays = displayManager.getDisplays();
        countDisplay = presentationDisplays.length;

        if(presentationDisplays.length > 1){
            Context displayContext = getContext().getApplicationContext().createDisplayContext(presentationDisplays[1]);
            try
            {
                // A failure here is only logged; the presentation is still shown and newContext
                // stays null.
                newContext = displayContext.createPackageContext(
                        displayContext.getApplicationContext().getPackageName(),
                        Context.CONTEXT_IGNORE_SECURITY);

            }catch(Exception e){
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }

            try {

                if(simplePresentation == null) {
                    // Presentation builds its own context for the given display, so the ordinary
                    // context is enough here.
                    simplePresentation = new SimplePresentation(getContext(), presentationDisplays[1]);
                }
                // The first show runs onCreate, which is when presenter is assigned; anything that
                // uses presenter must come after this.
                simplePresentation.show();
                simplePresentation.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                simplePresentation.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                simplePresentation.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            } catch (Exception ex2) {
                // No usable second screen, so report a single display as the constructor does.
                countDisplay = 1;
                Log.e(TAG, "initialize: SimplePresentation ERROR ", ex2);
                Toast.makeText(mContext, "SimplePresentation ERROR: "+ex2.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void initializePAXE800() {
        MediaRouter mediaRouter = (MediaRouter) getContext().getApplicationContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
        // The presentation display of the selected live video route, if any, decides the PAX path;
        // without one the general display scan runs instead.
        MediaRouter.RouteInfo info = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
        Display presentationDisplay = null;
        if (info != null) {
            presentationDisplay = info.getPresentationDisplay();
        }

        if(presentationDisplay != null)
        {
            Context displayContext = getContext().getApplicationContext().createDisplayContext(presentationDisplay);
            try
            {
                newContext = displayContext.createPackageContext(
                        displayContext.getApplicationContext().getPackageName(),
                        Context.CONTEXT_IGNORE_SECURITY);
                if(simplePresentation == null) {
                    simplePresentation = new SimplePresentation(getContext(), presentationDisplay);
                }
                simplePresentation.show();
                simplePresentation.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                simplePresentation.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                simplePresentation.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                // Set only after show succeeds; if any step throws, countDisplay keeps its earlier
                // value.
                countDisplay = 2;
            }catch(Exception ex){
                Toast.makeText(mContext, "SimplePresentation ERROR: "+ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }else{
            initialize();
        }
    }

    /**
     * Shows the hibernation view on the last display in the list and dismisses the presentation
     * 25000 ms later from a Timer task; with one display, index countDisplay - 1 is 0, the default
     * display.
     */
    public void testHibernate(){
        DisplayManager displayManager = (DisplayManager) getContext().getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
        Display[] presentationDisplays = displayManager.getDisplays();
        countDisplay = presentationDisplays.length;
        //simple presentation
        try {
            // On this path the hibernation views are built from the base context.
            newContext = getContext();
            if(simplePresentation == null) {
                simplePresentation = new SimplePresentation(getContext(), presentationDisplays[countDisplay - 1]);
            }
            simplePresentation.show();
            displayHibernationScreen(false);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    simplePresentation.dismiss();
                }
            },25000);
        } catch (Exception ex2) {
            Toast.makeText(mContext, "SimplePresentation ERROR: "+ex2.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clearing mInstance makes the next getInstance build a new object and detect displays again.
     */
    public void removePresenterScreen()
    {
        try
        {
            if(simplePresentation != null)
            {
                simplePresentation.dismiss();
            }
        }catch(Exception ex){
            Log.e(TAG, "removePresenterScreen ERROR"+ex.getMessage());
        }
        mInstance = null;
    }

    /**
     * Builds a fresh HibernationPresenter on each call, inside the presenter container, which must
     * already be set by the presentation's onCreate.
     */
    public HibernationPresenter displayHibernationScreen(boolean isAdvPos) {

        // The previous hibernation presenter's dialogs are closed, and the object is replaced
        // below.
        if (hibernationPresenter != null) {
            hibernationPresenter.closeAllDialog();
        }

        // Customer presenters are shut down and forgotten, so only the hibernation view remains
        // active.
        if (customerPresenter != null) {
            customerPresenter.closeAllDialogAndTimer();
            this.customerPresenter = null;
        }

        if (customerPresenterNew != null) {
            customerPresenterNew.closeAllDialogAndTimer();
            this.customerPresenterNew = null;
        }

        hibernationPresenter = new  HibernationPresenter(newContext, presenter);
        hibernationPresenter.setAdvPos(isAdvPos);

        // Showing again brings the presentation back if it was dismissed.
        if(simplePresentation != null) {
            simplePresentation.show();
        }
        return hibernationPresenter;
    }

    public void setDefaultImageSecondScreen() {

        // Removes any view drawn into the container, so only the background image remains.
        if(presenter.getChildCount() > 0){
            presenter.removeAllViews();
        }

        presenter.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.second_screen_image));
    }

    /**
     * Registration that lets displayHibernationScreen close this presenter's dialogs and timers
     * later.
     */
    void setCustomerPresenter(CustomerPresenter customerPresenter) {
        this.customerPresenter = customerPresenter;
    }

    void setCustomerPresenterNew(CustomerPresenterNew customerPresenterNew) {
        this.customerPresenterNew = customerPresenterNew;
    }

    /**
     * Non-static inner class: its onCreate writes the outer presenter field and calls the outer
     * setDefaultImageSecondScreen.
     */
    private class SimplePresentation extends Presentation
    {
        SimplePresentation(Context context, Display display)
        {
            super(context, display);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.layout_presenter, null);
            presenter = view.findViewById(R.id.presenter);
            setContentView(view);

            // Needs presenter, so it runs after the field is assigned above.
            WindowPresenter.this.setDefaultImageSecondScreen();
            Window window = getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }
}
