/*
 * Shows a floating number-and-symbol keypad that types into one registered EditText. Callers
 * construct it with a window size and top-left offsets, optionally call setPresentation and the
 * presenter setters, call registerView, then call showKeyBoard; onCreate reads those settings when
 * show() first runs. Key presses go through addText or deleteTextFromRight, which edit the
 * registered field, and then resetTimeOnSecondScreen restarts the delay task on whichever
 * presenters are still alive. The field, context and presenters are held through weak references
 * so the dialog does not keep them reachable.
 */
package com.telrolio.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.presenter.CustomerPresenter;
import com.telrolio.app.presenter.CustomerPresenterNew;
import com.telrolio.app.presenter.EvalPresenter;
import com.telrolio.app.presenter.WindowPresenter;

import java.lang.ref.WeakReference;

public class NumberSymbolKeyBoardDialog extends AlertDialog {
    /**
     * Only getDisplayDimensions reads this, to look up the status and navigation bar heights.
     */
    private WeakReference<Context> mContextReference;
    /**
     * Set by registerView and null until then; its target may also be cleared once the field is
     * collected, which the edit methods check before use.
     */
    private WeakReference<EditText> focusViewReference;
    /**
     * Assigned in showKeyBoard and returned by getBtnKeyDelRight, so it is null until the keypad
     * has been shown.
     */
    private Button btnKeyDelRight;
    private int marginLeft = 0;
    private int marginTop = 0;
    private int width = 0;
    private int height = 0;
    /**
     * When true the period key does nothing, so only the labelled digit keys can add text.
     */
    private boolean isPrimaryNumber = false;
    /**
     * Chooses the alternate layout and window type in onCreate, so it must be set before the first
     * show().
     */
    private boolean isPresentation = false;
    private WeakReference<CustomerPresenter> customerPresenterReference;
    private WeakReference<CustomerPresenterNew> customerPresenterNewReference;
    private WeakReference<EvalPresenter> evalPresenterReference;

    /**
     * Only stores the values: width and height go to Window.setLayout, and the margins become the
     * window's x and y offsets in onCreate.
     */
    public NumberSymbolKeyBoardDialog(Context mContext,int width,int height, int marginLeft, int marginTop, boolean isPrimaryNumber) {
        super(mContext);
        mContextReference = new WeakReference<Context>(mContext);
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.isPrimaryNumber = isPrimaryNumber;
        this.width = width;
        this.height = height;
    }

    /**
     * registerView must be called first, because focusViewReference is only assigned there.
     */
    public EditText getFocusView() {
        return focusViewReference.get();
    }

    public void setCustomerPresenter(CustomerPresenter presenter) {
        customerPresenterReference = new WeakReference<>(presenter);
    }
    public void setCustomerPresenterNew(CustomerPresenterNew cpn) {
        customerPresenterNewReference = new WeakReference<>(cpn);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Presentation mode uses the second layout and takes its window type from
        // WindowPresenter.winType; otherwise the window type is left unchanged.
        if(isPresentation) {
            setContentView(getLayoutInflater().inflate(R.layout.number_symbol_keyboard_dialog_2, null));
            getWindow().setType(WindowPresenter.winType);
        } else {
            setContentView(getLayoutInflater().inflate(R.layout.number_symbol_keyboard_dialog, null));
        }
        getWindow().setLayout(width, height);
        // Clearing the dim flag leaves the screen behind the keypad undimmed, and the transparent
        // background lets the layout define the visible shape.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND );
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With START|TOP gravity, x and y are offsets from the top-left corner: marginLeft 100 and
        // marginTop 50 place the keypad 100 px right and 50 px down.
        getWindow().setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.x = marginLeft;
        wmlp.y = marginTop;
        getWindow().setAttributes(wmlp);
    }

    /**
     * Returns the usable width and a height that loses the status bar in two cases. Width and
     * height are read before getRealMetrics overwrites the same metrics object. The stored context
     * supplies the bar heights; if it has been collected, the usable size is returned unchanged.
     */
    public Point getDisplayDimensions(Context mContext) {
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        if (mContextReference != null && mContextReference.get() != null) {
            display.getRealMetrics(metrics);

            int contentHeight = metrics.heightPixels;
            int statusBarHeight = getStatusBarHeight(mContextReference.get());
            int navigationBarHeight = getNavigationBarHeight(mContextReference.get());
            // Remove the status bar when the usable height still includes it
            if (contentHeight - screenHeight == 0) {
                // Example: a real height of 1920 equal to the usable 1920, with a 48 px status
                // bar, gives 1872.
                screenHeight = screenHeight - statusBarHeight;
            } else if (contentHeight - screenHeight == navigationBarHeight) {
                // Example: real 1920 and usable 1776 differ by exactly a 144 px navigation bar, so
                // the result is 1776 - 48 = 1728; any other difference leaves the height as it is.
                screenHeight = screenHeight - statusBarHeight;
            }
        }

        return new Point(screenWidth, screenHeight);
    }

    /**
     * getIdentifier returns 0 when the system has no such dimen, so the height falls back to 0.
     */
    private int getStatusBarHeight(Context context) {
        Resources resource = context.getResources();
        int statusBarHeightResourceId = resource.getIdentifier("status_bar_height", "dimen", "android");

        return statusBarHeightResourceId > 0 ? resource.getDimensionPixelSize(statusBarHeightResourceId) : 0;
    }

    /**
     * Uses the same lookup as getStatusBarHeight, for the navigation bar dimen, and also returns 0
     * when the resource is absent.
     */
    private int getNavigationBarHeight(Context context) {
        Resources resource = context.getResources();
        int navBarHeightResourceId = resource.getIdentifier("navigation_bar_height", "dimen", "android");

        return navBarHeightResourceId > 0 ? resource.getDimensionPixelSize(navBarHeightResourceId) : 0;
    }

    /**
     * Removes the single character just before the cursor, then moves the cursor to the end.
     * Example: "1234" with the cursor at 2 becomes "134" with the cursor at 3. A cursor at 0, or
     * at -1 with no selection, leaves the text alone.
     */
    private void deleteTextFromRight() {
        if (focusViewReference != null && focusViewReference.get() != null) {
            int cursorPos = focusViewReference.get().getSelectionStart();
            if(cursorPos > 0) {
                focusViewReference.get().setText(focusViewReference.get().getText().delete(cursorPos - 1, cursorPos));
                focusViewReference.get().setSelection(focusViewReference.get().getText().length());
            }
        }
    }

    /**
     * Removes the first character whatever the cursor position: "123" becomes "23", a single
     * character becomes empty, and empty text is left alone.
     */
    private void deleteTextFromLeft() {
        if (focusViewReference != null && focusViewReference.get() != null && !TextUtils.isEmpty(focusViewReference.get().getText())) {
            if (focusViewReference.get().getText().length() == 1) {
                focusViewReference.get().setText("");
            } else {
                String newString = focusViewReference.get().getText().toString().substring(1,
                        focusViewReference.get().getText().length());
                focusViewReference.get().setText(newString);
            }
        }
    }

    /**
     * Inserts at the selection start, or appends when there is none (-1). Example: "12" with the
     * cursor at 1 plus "5" gives "152". Selected text is not replaced, because the insert goes
     * before it.
     */
    private void addText(String numberText) {
        if (focusViewReference != null && focusViewReference.get() != null) {
            int start = focusViewReference.get().getSelectionStart();
            if (start < 0) start = focusViewReference.get().getText().length();
            focusViewReference.get().getText().insert(start, numberText);
        }
    }

    /**
     * Types the button's own label, so the characters entered come from the layout text rather
     * than from code.
     */
    private void setOnClickListener(final Button button) {
        button.setOnClickListener(v -> {
            addText(button.getText().toString());
            resetTimeOnSecondScreen();
        });
    }

    /**
     * show() must come first: it runs onCreate, which sets the content view, and findViewById
     * finds nothing before that.
     */
    public void showKeyBoard() {
        show();
        Button btnKey1 = (Button) findViewById(R.id.btnKey1);
        setOnClickListener(btnKey1);
        Button btnKey2 = (Button) findViewById(R.id.btnKey2);
        setOnClickListener(btnKey2);
        Button btnKey3 = (Button) findViewById(R.id.btnKey3);
        setOnClickListener(btnKey3);
        Button btnKey4 = (Button) findViewById(R.id.btnKey4);
        setOnClickListener(btnKey4);
        Button btnKey5 = (Button) findViewById(R.id.btnKey5);
        setOnClickListener(btnKey5);
        Button btnKey6 = (Button) findViewById(R.id.btnKey6);
        setOnClickListener(btnKey6);
        Button btnKey7 = (Button) findViewById(R.id.btnKey7);
        setOnClickListener(btnKey7);
        Button btnKey8 = (Button) findViewById(R.id.btnKey8);
        setOnClickListener(btnKey8);
        Button btnKey9 = (Button) findViewById(R.id.btnKey9);
        setOnClickListener(btnKey9);
        Button btnKeySymbol1 = (Button) findViewById(R.id.btnKeySymbol1);
        // In primary-number mode this key is ignored entirely, including the timer reset.
        btnKeySymbol1.setOnClickListener(v -> {
            if (!isPrimaryNumber) {
                addText(".");
                resetTimeOnSecondScreen();
            }
        });
        Button btnKey0 = (Button) findViewById(R.id.btnKey0);
        setOnClickListener(btnKey0);
        // Kept in a field so callers can reach it through getBtnKeyDelRight.
        btnKeyDelRight = (Button) findViewById(R.id.btnKeyDelRight);
        btnKeyDelRight.setOnClickListener(v -> {
            deleteTextFromRight();
            resetTimeOnSecondScreen();
        });
        Button btnTab = (Button) findViewById(R.id.btnTab);
        Button btnEnter = (Button) findViewById(R.id.btnEnter);
        Button btnPlus = (Button) findViewById(R.id.btnPlus);
        Button btnMinus = (Button) findViewById(R.id.btnMinus);
        Button btnPercent = (Button) findViewById(R.id.btnPercent);
        Button btnX = (Button) findViewById(R.id.btnX);
        Button btnSlash = (Button) findViewById(R.id.btnSlash);
        Button btnDollar = (Button) findViewById(R.id.btnDollar);
        Button btnComma = (Button) findViewById(R.id.btnComma);
        Button btnHashtag = (Button) findViewById(R.id.btnHashtag);
        Button btnEqual = (Button) findViewById(R.id.btnEqual);
        Button btnAsterisk = (Button) findViewById(R.id.btnAsterisk);
        Button btnSpace = (Button) findViewById(R.id.btnSpace);

        // Enter closes the keypad; the registered field keeps whatever was typed.
        btnEnter.setOnClickListener(v -> {
            dismiss();
            resetTimeOnSecondScreen();
        });

        AbstractFragment.setButtonEffect(btnKey0);
        AbstractFragment.setButtonEffect(btnKey1);
        AbstractFragment.setButtonEffect(btnKey2);
        AbstractFragment.setButtonEffect(btnKey3);
        AbstractFragment.setButtonEffect(btnKey4);
        AbstractFragment.setButtonEffect(btnKey5);
        AbstractFragment.setButtonEffect(btnKey6);
        AbstractFragment.setButtonEffect(btnKey7);
        AbstractFragment.setButtonEffect(btnKey8);
        AbstractFragment.setButtonEffect(btnKey9);
        AbstractFragment.setButtonEffect(btnKeyDelRight);
        AbstractFragment.setButtonEffect(btnKeySymbol1);
        AbstractFragment.setButtonEffect(btnEnter);
        AbstractFragment.setButtonEffect(btnTab);
        AbstractFragment.setButtonEffect(btnPlus);
        AbstractFragment.setButtonEffect(btnMinus);
        AbstractFragment.setButtonEffect(btnPercent);
        AbstractFragment.setButtonEffect(btnX);
        AbstractFragment.setButtonEffect(btnSlash);
        AbstractFragment.setButtonEffect(btnDollar);
        AbstractFragment.setButtonEffect(btnComma);
        AbstractFragment.setButtonEffect(btnHashtag);
        AbstractFragment.setButtonEffect(btnEqual);
        AbstractFragment.setButtonEffect(btnAsterisk);
        AbstractFragment.setButtonEffect(btnSpace);
    }

    /**
     * Replaces any earlier target, so later key presses edit only this field.
     */
    public void registerView(EditText editText) {
        focusViewReference = new WeakReference<>(editText);
    }

    public Button getBtnKeyDelRight() {
        return btnKeyDelRight;
    }

    public void setMobilePhoneMode(boolean isMobilePhoneMode) {
    }

    /**
     * Only takes effect if called before the first show(), since onCreate reads isPresentation
     * once.
     */
    public void setPresentation(boolean presentation) {
        isPresentation = presentation;
    }

    public void setEvalPresenter(EvalPresenter evalPresenter) {
        evalPresenterReference = new WeakReference<>(evalPresenter);
    }

    /**
     * Each of the three presenters is optional: unset or collected references are skipped, and
     * each live one has its delay task reset.
     */
    private void resetTimeOnSecondScreen() {
        if (customerPresenterReference != null && customerPresenterReference.get() != null)
            customerPresenterReference.get().resetDelayTimeAsyncTask();
        if (customerPresenterNewReference != null && customerPresenterNewReference.get() != null)
            customerPresenterNewReference.get().resetDelayTimeAsyncTask();
        if (evalPresenterReference != null && evalPresenterReference.get() != null)
            evalPresenterReference.get().resetDelayTimeAsyncTask();
    }
}
