/*
 * Provides an on-screen QWERTY keyboard shown as a borderless, positioned AlertDialog that edits
 * one registered EditText. The constructor stores the window position, the size, and whether the
 * keyboard runs on a presentation screen. onCreate picks the layout and places the window.
 * showKeyBoard then shows the dialog, binds every key and applies the shared button effect.
 * Callers must call registerView with the target field first, and may call setCustomerPresenterNew
 * so that each key action calls its resetDelayTimeAsyncTask. Letter and symbol keys type their
 * current label, so both the shift/caps cycle and the numbers page work by relabelling the same
 * buttons.
 */
package com.telrolio.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.presenter.CustomerPresenter;
import com.telrolio.app.presenter.CustomerPresenterNew;
import com.telrolio.app.presenter.WindowPresenter;

import java.lang.ref.WeakReference;

public class KeyBoardDialog extends AlertDialog {
    /**
     * Held weakly so the dialog does not keep the field alive. It stays null until registerView
     * runs, and while it is null or cleared, typing and delete do nothing.
     */
    private WeakReference<EditText> focusViewReference;

    private Button btnKeyQ;
    private Button btnKeyW;
    private Button btnKeyE;
    private Button btnKeyR;
    private Button btnKeyT;
    private Button btnKeyY;
    private Button btnKeyU;
    private Button btnKeyI;
    private Button btnKeyO;
    private Button btnKeyP;
    private Button btnKeyDel;
    private Button btnKeyA;
    private Button btnKeyS;
    private Button btnKeyD;
    private Button btnKeyF;
    private Button btnKeyG;
    private Button btnKeyH;
    private Button btnKeyJ;
    private Button btnKeyK;
    private Button btnKeyL;
    private Button btnCapsLockLeft;
    private Button btnKeyReturn;
    private Button btnKeyZ;
    private Button btnKeyX;
    private Button btnKeyC;
    private Button btnKeyV;
    private Button btnKeyB;
    private Button btnKeyN;
    private Button btnKeyM;
    private Button btnExclamationMark;
    private Button btnQuestionMark;
    private Button btnUnderscore;
    private Button btnChangeKeyboard;
    private Button btnKeySymbol2;
    private Button btnSpace;
    private Button btnKeySymbol3;
    private Button btnKeySymbol4;
    private Button btnKeySymbol5;

    /**
     * True while letter keys show uppercase. It is read by renderCapLockCharacters, which is also
     * used to restore letters after leaving the numbers page.
     */
    private boolean isCapLock = false;
    /**
     * True while the numbers/symbols page is showing. In that mode the caps key is disabled and
     * hideCapsLock leaves the shift state alone.
     */
    private boolean isNumberLock = false;

    /**
     * Window offset and size in pixels. onCreate applies them as the layout size and as the x/y
     * attributes measured from the top-left corner.
     */
    private int marginLeft = 0;
    private int marginTop = 0;
    private int width = 0;
    private int height = 0;
    /**
     * Counts taps on the caps key within the current cycle. It goes from 0 to 1 (one-shot shift),
     * then 2 (held caps), and a third tap resets it to 0. hideCapsLock clears it only from state
     * 1.
     */
    private int countNumberCapsLock = 0;
    /**
     * Chooses the second-screen layout and the WindowPresenter window type instead of the
     * main-screen layout.
     */
    private boolean isPresentation;

    private WeakReference<CustomerPresenter> customerPresenterReference;
    /**
     * Weak reference, so the keyboard still types after the presenter is collected; only the reset
     * call is then skipped.
     */
    private WeakReference<CustomerPresenterNew> customerPresenterNewReference;

    private WeakReference<Context> mContextReference;


    /**
     * Only stores values here. The layout and window placement happen in onCreate, which runs on
     * the first show().
     */
    public KeyBoardDialog(Context context,
                          int marginLeft,
                          int marginTop,
                          int width,
                          int height, boolean isPresentation) {
        super(context);
        mContextReference = new WeakReference<>(context);
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.width = width;
        this.height = height;
        this.isPresentation = isPresentation;
    }

    public void setCustomerPresenter(CustomerPresenter customerPresenter) {
        this.customerPresenterReference = new WeakReference<>(customerPresenter);
    }

    public void setCustomerPresenterNew(CustomerPresenterNew customerPresenterNew) {
        this.customerPresenterNewReference = new WeakReference<>(customerPresenterNew);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The two modes inflate different layouts. Both must define every button id that
        // showKeyBoard looks up, or the listener setup there fails on a null button.
        if (isPresentation) {
            setContentView(getLayoutInflater().inflate(R.layout.keyboard_dialog_second_screen, null));
            getWindow().setType(WindowPresenter.winType);
        } else {
            setContentView(getLayoutInflater().inflate(R.layout.keyboard_dialog_main_screen, null));
        }
        // The window is given the exact size from the constructor rather than the dialog's default
        // width.
        getWindow().setLayout(width, height);
        // Clearing the dim flag and using a transparent background leave the screen behind the
        // keyboard unchanged and visible around its keys.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Gravity is set to top|start before the attributes are written, so that lp.x and lp.y
        // below act as offsets from the top-left corner. For example, marginLeft 40 and marginTop
        // 300 place the keyboard 40 px from the left edge and 300 px from the top.
        getWindow().setGravity(Gravity.TOP | Gravity.START);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = marginLeft;
        lp.y = marginTop;

        getWindow().setAttributes(lp);

    }

    /**
     * Return the display dimensions
     *
     * @param context the {@link android.content.Context}
     * @return a point dimension
     */
    private Point getDisplayDimensions(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        android.util.DisplayMetrics outMetrics = new android.util.DisplayMetrics();
        display.getMetrics(outMetrics);
        int realWidth = outMetrics.widthPixels;
        int realHeight = outMetrics.heightPixels;

        display.getRealMetrics(outMetrics);
        int fullHeight = outMetrics.heightPixels;

        if (mContextReference != null && mContextReference.get() != null) {
            int statusBarHeight = getStatusBarHeight(mContextReference.get());
            int navigationBarHeight = getNavigationBarHeight(mContextReference.get());

            int dif = fullHeight - realHeight;

            if (dif == 0 || dif == navigationBarHeight) {
                realHeight -= statusBarHeight;
            }
        }
        return new Point(realWidth, realHeight);
    }



    private int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();

        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }

        return result;
    }

    private int getNavigationBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();

        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) result = resources.getDimensionPixelSize(id);
        return result;
    }

    /**
     * Removes the one character before the cursor. At position 0 nothing is removed, but the
     * presenter reset still runs. Because only the selection start is read, a selected range is
     * not deleted as a whole. For example, "abc" with the cursor at 3 becomes "ab" with the cursor
     * at 2.
     */
    private void deleteText() {
        if (focusViewReference != null && focusViewReference.get() != null) {
            int cursorPosition = focusViewReference.get().getSelectionStart();
            if (cursorPosition > 0) {
                // setText replaces the field's content, which is why the selection is set again on
                // the next line to keep the cursor just before the removed spot.
                focusViewReference.get().setText(focusViewReference.get().getText().delete(cursorPosition - 1, cursorPosition));
                focusViewReference.get().setSelection(cursorPosition - 1);
            }
            if (customerPresenterNewReference != null && customerPresenterNewReference.get() != null) {
                customerPresenterNewReference.get().resetDelayTimeAsyncTask();
            }
        }
    }

    /**
     * Inserts at the selection start. When the field reports a negative selection, meaning there
     * is no cursor, the text is appended at the end instead. After each insert, hideCapsLock ends
     * a one-shot shift, so "tap caps, then tap a" types "A" and the keys return to lowercase.
     */
    private void addText(String text) {
        if (focusViewReference != null && focusViewReference.get() != null) {
            int cursorPosition = focusViewReference.get().getSelectionStart();
            if (cursorPosition < 0) cursorPosition = focusViewReference.get().getText().length();
            focusViewReference.get().getText().insert(cursorPosition, text);
            hideCapsLock();
            if (customerPresenterNewReference != null && customerPresenterNewReference.get() != null) {
                customerPresenterNewReference.get().resetDelayTimeAsyncTask();
            }

        }
    }

    /**
     * Types whatever the button currently shows rather than a fixed character. Relabelling by the
     * caps or numbers methods therefore changes what the same key inserts, so in numbers mode the
     * Q key reads "1" and types "1".
     */
    private void setOnClickListener(Button button) {
        button.setOnClickListener(view -> {
            addText(button.getText().toString());
            if (customerPresenterNewReference != null && customerPresenterNewReference.get() != null) {
                customerPresenterNewReference.get().resetDelayTimeAsyncTask();
            }
        });
    }

    /**
     * show() must come first: it triggers onCreate, which inflates the layout, and findViewById
     * returns nothing before that. Each call looks up the buttons again and rebinds their
     * listeners.
     */
    public void showKeyBoard() {

        show();

        btnKeyQ = findViewById(R.id.btnKeyQ);
        setOnClickListener(btnKeyQ);

        btnKeyW = findViewById(R.id.btnKeyW);
        setOnClickListener(btnKeyW);

        btnKeyE = findViewById(R.id.btnKeyE);
        setOnClickListener(btnKeyE);

        btnKeyR = findViewById(R.id.btnKeyR);
        setOnClickListener(btnKeyR);

        btnKeyT = findViewById(R.id.btnKeyT);
        setOnClickListener(btnKeyT);

        btnKeyY = findViewById(R.id.btnKeyY);
        setOnClickListener(btnKeyY);

        btnKeyU = findViewById(R.id.btnKeyU);
        setOnClickListener(btnKeyU);

        btnKeyI = findViewById(R.id.btnKeyI);
        setOnClickListener(btnKeyI);

        btnKeyO = findViewById(R.id.btnKeyO);
        setOnClickListener(btnKeyO);

        btnKeyP = findViewById(R.id.btnKeyP);
        setOnClickListener(btnKeyP);

        btnKeyDel = findViewById(R.id.btnKeyDel);
        // Delete, return, caps and the mode switch get their own handlers, because their labels
        // are not meant to be typed.
        btnKeyDel.setOnClickListener(view -> deleteText());

        btnKeyA = findViewById(R.id.btnKeyA);
        setOnClickListener(btnKeyA);

        btnKeyS = findViewById(R.id.btnKeyS);
        setOnClickListener(btnKeyS);

        btnKeyD = findViewById(R.id.btnKeyD);
        setOnClickListener(btnKeyD);

        btnKeyF = findViewById(R.id.btnKeyF);
        setOnClickListener(btnKeyF);

        btnKeyG = findViewById(R.id.btnKeyG);
        setOnClickListener(btnKeyG);

        btnKeyH = findViewById(R.id.btnKeyH);
        setOnClickListener(btnKeyH);

        btnKeyJ = findViewById(R.id.btnKeyJ);
        setOnClickListener(btnKeyJ);

        btnKeyK = findViewById(R.id.btnKeyK);
        setOnClickListener(btnKeyK);

        btnKeyL = findViewById(R.id.btnKeyL);
        setOnClickListener(btnKeyL);

        btnKeyReturn = findViewById(R.id.btnKeyReturn);
        // The return key only closes the dialog; it inserts no newline into the field.
        btnKeyReturn.setOnClickListener(view -> dismiss());

        btnCapsLockLeft = findViewById(R.id.btnCapsLockLeft);
        btnCapsLockLeft.setOnClickListener(view -> showCapsLock());

        btnKeyZ = findViewById(R.id.btnKeyZ);
        setOnClickListener(btnKeyZ);

        btnKeyX = findViewById(R.id.btnKeyX);
        setOnClickListener(btnKeyX);

        btnKeyC = findViewById(R.id.btnKeyC);
        setOnClickListener(btnKeyC);

        btnKeyV = findViewById(R.id.btnKeyV);
        setOnClickListener(btnKeyV);

        btnKeyB = findViewById(R.id.btnKeyB);
        setOnClickListener(btnKeyB);

        btnKeyN = findViewById(R.id.btnKeyN);
        setOnClickListener(btnKeyN);

        btnKeyM = findViewById(R.id.btnKeyM);
        setOnClickListener(btnKeyM);

        btnExclamationMark = findViewById(R.id.btnExclamationMark);
        setOnClickListener(btnExclamationMark);

        btnQuestionMark = findViewById(R.id.btnQuestionMark);
        setOnClickListener(btnQuestionMark);

        btnUnderscore = findViewById(R.id.btnUnderscore);
        setOnClickListener(btnUnderscore);

        btnChangeKeyboard = findViewById(R.id.btnChangeKeyboard);
        // Flips between the letters page and the numbers/symbols page. The relabelling happens in
        // renderNumberKeyboard.
        btnChangeKeyboard.setOnClickListener(view -> {
            isNumberLock = !isNumberLock;
            renderNumberKeyboard(isNumberLock);
            if (customerPresenterNewReference != null && customerPresenterNewReference.get() != null) {
                customerPresenterNewReference.get().resetDelayTimeAsyncTask();
            }
        });

        btnKeySymbol2 = findViewById(R.id.btnKeySymbol2);
        // Fixed characters, unlike the label-driven keys. They insert "/" or "@" whatever page or
        // caps state is showing.
        btnKeySymbol2.setOnClickListener(view -> {
            addText("/");
        });

        btnKeySymbol5 = findViewById(R.id.btnKeySymbol5);
        btnKeySymbol5.setOnClickListener(view -> {
            addText("@");
        });

        btnSpace = findViewById(R.id.btnSpace);
        btnSpace.setOnClickListener(view -> {
            addText(" ");
        });
        // Symbol keys 3 and 4 type their label, because the numbers page switches them from ","
        // and "." to "[" and "]".
        btnKeySymbol3 = findViewById(R.id.btnKeySymbol3);
        btnKeySymbol3.setOnClickListener(view -> {
            addText(btnKeySymbol3.getText().toString());
        });
        btnKeySymbol4 = findViewById(R.id.btnKeySymbol4);
        btnKeySymbol4.setOnClickListener(view -> {
            addText(btnKeySymbol4.getText().toString());
        });

        // Runs last, because it needs every button field to be assigned by the lookups above.
        registerButtonEffect();

    }

    /**
     * Must be called before keys are used. Calling it again redirects all further typing to the
     * new field.
     */
    public void registerView(EditText editText) {
        focusViewReference = new WeakReference<>(editText);
    }

    /**
     * Writes letter labels in the case given by isCapLock. It also resets the "!" key and symbol
     * keys 3 and 4, which the numbers page reassigns to ".", "[" and "]". The question mark and
     * underscore keys are never relabelled and keep their layout text.
     */
    private void renderCapLockCharacters() {

        if (isCapLock) {
            btnKeyQ.setText("Q");
            btnKeyW.setText("W");
            btnKeyE.setText("E");
            btnKeyR.setText("R");
            btnKeyT.setText("T");
            btnKeyY.setText("Y");
            btnKeyU.setText("U");
            btnKeyI.setText("I");
            btnKeyO.setText("O");
            btnKeyP.setText("P");
            btnKeyS.setText("S");
            btnKeyD.setText("D");
            btnKeyF.setText("F");
            btnKeyG.setText("G");
            btnKeyH.setText("H");
            btnKeyJ.setText("J");
            btnKeyK.setText("K");
            btnKeyL.setText("L");
            btnKeyZ.setText("Z");
            btnKeyX.setText("X");
            btnKeyC.setText("C");
            btnKeyV.setText("V");
            btnKeyB.setText("B");
            btnKeyN.setText("N");
            btnKeyM.setText("M");
            btnKeyA.setText("A");
            btnExclamationMark.setText("!");
            btnKeySymbol3.setText(",");
            btnKeySymbol4.setText(".");
        } else {
            btnExclamationMark.setText("!");
            btnKeyQ.setText("q");
            btnKeyW.setText("w");
            btnKeyE.setText("e");
            btnKeyR.setText("r");
            btnKeyT.setText("t");
            btnKeyY.setText("y");
            btnKeyU.setText("u");
            btnKeyI.setText("i");
            btnKeyO.setText("o");
            btnKeyP.setText("p");
            btnKeyS.setText("s");
            btnKeyD.setText("d");
            btnKeyF.setText("f");
            btnKeyG.setText("g");
            btnKeyH.setText("h");
            btnKeyJ.setText("j");
            btnKeyK.setText("k");
            btnKeyL.setText("l");
            btnKeyZ.setText("z");
            btnKeyX.setText("x");
            btnKeyC.setText("c");
            btnKeyV.setText("v");
            btnKeyB.setText("b");
            btnKeyN.setText("n");
            btnKeyM.setText("m");
            btnKeyA.setText("a");
            btnKeySymbol3.setText(",");
            btnKeySymbol4.setText(".");
        }
    }

    /**
     * On entry, letters become digits and symbols, and the caps key is disabled so caps taps
     * cannot overwrite this page. On leaving, renderCapLockCharacters restores letters in the
     * current caps state. For example, with caps held (count 2) the letters come back uppercase.
     */
    private void renderNumberKeyboard(boolean isNumberLock) {
        if (isNumberLock) {
            btnKeyQ.setText("1");
            btnKeyW.setText("2");
            btnKeyE.setText("3");
            btnKeyR.setText("4");
            btnKeyT.setText("5");
            btnKeyY.setText("6");
            btnKeyU.setText("7");
            btnKeyI.setText("8");
            btnKeyO.setText("9");
            btnKeyP.setText("0");
            btnKeyA.setText("|");
            btnKeyS.setText("#");
            btnKeyD.setText("$");
            btnKeyF.setText("%");
            btnKeyG.setText("&");
            btnKeyH.setText("-");
            btnKeyJ.setText("+");
            btnKeyK.setText("(");
            btnKeyL.setText(")");
            btnKeyZ.setText("\\");
            btnKeyX.setText("=");
            btnKeyC.setText("*");
            btnKeyV.setText("\"");
            btnKeyB.setText("'");
            btnKeyN.setText(":");
            btnKeyM.setText(";");
            btnExclamationMark.setText(".");
            btnKeySymbol3.setText("[");
            btnKeySymbol4.setText("]");
            btnChangeKeyboard.setText("ABC");
            btnCapsLockLeft.setEnabled(false);
        } else {
            renderCapLockCharacters();
            btnChangeKeyboard.setText("?123");
            btnCapsLockLeft.setEnabled(true);
        }
    }

    /**
     * Applies AbstractFragment.setButtonEffect to every key that showKeyBoard looks up, including
     * the non-typing keys.
     */
    private void registerButtonEffect() {
        AbstractFragment.setButtonEffect(btnKeyQ);
        AbstractFragment.setButtonEffect(btnKeyW);
        AbstractFragment.setButtonEffect(btnKeyE);
        AbstractFragment.setButtonEffect(btnKeyR);
        AbstractFragment.setButtonEffect(btnKeyT);
        AbstractFragment.setButtonEffect(btnKeyY);
        AbstractFragment.setButtonEffect(btnKeyU);
        AbstractFragment.setButtonEffect(btnKeyI);
        AbstractFragment.setButtonEffect(btnKeyO);
        AbstractFragment.setButtonEffect(btnKeyP);
        AbstractFragment.setButtonEffect(btnKeyDel);
        AbstractFragment.setButtonEffect(btnKeyA);
        AbstractFragment.setButtonEffect(btnKeyS);
        AbstractFragment.setButtonEffect(btnKeyD);
        AbstractFragment.setButtonEffect(btnKeyF);
        AbstractFragment.setButtonEffect(btnKeyG);
        AbstractFragment.setButtonEffect(btnKeyH);
        AbstractFragment.setButtonEffect(btnKeyJ);
        AbstractFragment.setButtonEffect(btnKeyK);
        AbstractFragment.setButtonEffect(btnKeyL);
        AbstractFragment.setButtonEffect(btnKeyReturn);
        AbstractFragment.setButtonEffect(btnCapsLockLeft);
        AbstractFragment.setButtonEffect(btnKeyZ);
        AbstractFragment.setButtonEffect(btnKeyX);
        AbstractFragment.setButtonEffect(btnKeyC);
        AbstractFragment.setButtonEffect(btnKeyV);
        AbstractFragment.setButtonEffect(btnKeyB);
        AbstractFragment.setButtonEffect(btnKeyN);
        AbstractFragment.setButtonEffect(btnKeyM);
        AbstractFragment.setButtonEffect(btnExclamationMark);
        AbstractFragment.setButtonEffect(btnQuestionMark);
        AbstractFragment.setButtonEffect(btnUnderscore);
        AbstractFragment.setButtonEffect(btnChangeKeyboard);
        AbstractFragment.setButtonEffect(btnKeySymbol2);
        AbstractFragment.setButtonEffect(btnSpace);
        AbstractFragment.setButtonEffect(btnKeySymbol3);
        AbstractFragment.setButtonEffect(btnKeySymbol4);
        AbstractFragment.setButtonEffect(btnKeySymbol5);
    }

    /**
     * Returns null until showKeyBoard has run, since the button is looked up there.
     */
    public Button getBtnKeyDel() {
        return btnKeyDel;
    }

    /**
     * Also null before showKeyBoard, for the same reason.
     */
    public Button getBtnCapsLockLeft() {
        return btnCapsLockLeft;
    }

    // First tap: shift for one character; second tap: caps lock; third tap: off
    private void showCapsLock() {
        countNumberCapsLock += 1;
        // On the first tap, letters turn uppercase. The next typed character ends this one-shot
        // shift through hideCapsLock.
        if (countNumberCapsLock == 1) {
            isCapLock = true;
            renderCapLockCharacters();
        } else if (countNumberCapsLock == 2) {
        } else if (countNumberCapsLock > 2) {
            // On the third tap, the cycle restarts from 0 with lowercase letters.
            countNumberCapsLock = 0;
            isCapLock = false;
            renderCapLockCharacters();
        }
        if (customerPresenterNewReference != null && customerPresenterNewReference.get() != null) {
            customerPresenterNewReference.get().resetDelayTimeAsyncTask();
        }
    }

    /**
     * Ends only the one-shot shift (count 1). Held caps (count 2) survive typing. The number-mode
     * guard stops letter labels from replacing the numbers page while it is showing.
     */
    private void hideCapsLock() {
        if (!isNumberLock) {
            if (countNumberCapsLock == 1) {
                countNumberCapsLock = 0;
                isCapLock = false;
                renderCapLockCharacters();
            }
        }
    }
}
