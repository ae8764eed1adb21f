/*
 * Runs a drawing screen where the user sketches with pen, eraser, stamps, zoom, move and inserted
 * photos, picks recipients, and sends the picture as an MMS. Recipient numbers and their contact
 * ids sit in two parallel lists; the launching intent fills them, and the add and delete screens
 * update them through onActivityResult. The tool toggles, slide-up option tabs and canvas status
 * are kept in step by changeCategoryMenu, closeAllMenu and the helpers that save and restore the
 * checked tool and the zoom. Sending compresses the canvas on a worker thread, registers with
 * MmsLib when needed, sends to each recipient, writes history and local storage, and then reports
 * to mHandler on the UI thread.
 */
package com.priralio.smart002v;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gartatro.StringUtilsEx;
import com.gartatro.android.DrawableUtils;
import com.gartatro.android.MMSUtils;
import com.gartatro.android.RecycleUtils;
import com.gartatro.android.ViewUtils;
import com.priralio.smart002v.biz.BizDbManager;
import com.ralnelia.priralio.app.mms.MmsLib;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class MessageMmsActivity extends Activity {
    /**
     * changeCategoryMenu unchecks all of these through closeAllMenu and then checks only the
     * tapped one, so at most one drawing tool is normally checked at a time.
     */
    private ToggleButton btnPencil, btnEraser, btnStamp, btnScale;
    ToggleButton btnMove;
    /**
     * Activity request codes, dispatched in onActivityResult. PICK_PICTURE_REQ_CODE and
     * SENDING_RESULT share the value 1 but never meet, because one is a request code and the other
     * a handler message code.
     */
    private static final int PICK_PICTURE_REQ_CODE = 1;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQ_CODE = 2;
    Button btnSquare, btnCircle;
    ImageView btnStamp_1, btnStamp_2, btnStamp_3,
            btnStamp_4, btnStamp_5, btnStamp_6;
    private Button btnAddButton;

    Uri uri;
    protected static final int LOAD_IMAGE = 3;
    /**
     * Added to the image-size bar progress before it becomes a fraction, so an inserted photo can
     * never be scaled below 10 percent.
     */
    protected static final double MIN_IMAGE_RATIO = 10.0;
    LinearLayout layout_normal;
    RelativeLayout layout_edit_picture;
    ImageView imgPrev;
    /**
     * Drawing surface used by every tool handler; the integer passed to changeStatus selects which
     * tool its touches act as.
     */
    CustomCanvas MainCanvas;
    private SeekBar mImageSizeBar;
    
    private Activity mActivity;
    
    public MessageMmsActivity() {
        
    }

    boolean mMoveMode;
    private PhoneNumberManager mManager;
    /**
     * Recipient numbers, index-aligned with mContactList. ADD_NUMBER appends to both lists
     * together, and DELETE_NUMBER replaces both with the lists the delete screen returns.
     */
    private ArrayList<String> mNumberList;
    private ArrayList<Integer> mContactList;
    private final static int ADD_NUMBER = 4;
    private static final int DELETE_NUMBER = 6;

    // Animation
    Animation mmsUpAnimation;
    Animation mmsDownAnimation;
    private Animation fadeInAnimation;

    // Layout Tab
    private View background;
    private View tabPencil;
    private View tabEraser;
    private View tabStamp;

    // insert_pen
    private View mPencilInformation;
    private TextView mPencilInformationText;
    /**
     * Tool and move state that saveCheckedButton records before preview or move mode, and that
     * restoreCheckedButton puts back afterwards.
     */
    private ToggleButton mCheckedButton;
    private boolean mSavedMoveMode;

    /**
     * Small preview view showing the current brush color and thickness; it is tied to MainCanvas
     * in init.
     */
    private CustomThicknessCanvas mBrush;

    /**
     * Size in pixels of the thumbnail stored next to the full image when an MMS is saved.
     */
    private static final int THUMBNAIL_WIDTH_SIZE = 120;
    private static final int THUMBNAIL_HEIGHT_SIZE = 85;
    /**
     * Message codes for mHandler. REGISTER_SUCCESS doubles as the value compared with the
     * MmsLib.register result and stored under the "mms" preference.
     */
    private static final int SENDING_RESULT = 1;
    private static final int REGISTER_SUCCESS = 0;
    private static final int REGISTER_FAIL = 2;
    private static final int FAIL = -1;
    static final int RED = -2216433;
    static final int YELLOW_GREEN = -5588184;
    static final int YELLOW = -1266167;
    static final int GREEN = -14433418;
    static final int BLUE = -13531192;

    final float saveScaleSize = 0.5f;
    int prePenColor = Color.BLACK;
    /**
     * The eraser draws with this color instead of clearing pixels, so erased areas become white
     * strokes.
     */
    int eraserColor = Color.WHITE;


    /**
     * Set by clickPreview and cleared by clickPreviewLayout; onBackPressed checks it to leave
     * preview first.
     */
    private boolean mPreviewMode = false;

    /**
     * Decides which prefix sendAndInsertMms strips from each stored number before sending.
     */
    private boolean isBizClass = false;
    /**
     * Type and charge values written into every callHistory row for a recipient that was sent to
     * successfully.
     */
    private static final int MMS_TYPE = 2;
    private static final int MMS_CHARGE = 150;
    private static final int HANDLE_PHONEMAIL_ERROR = 3;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_canvas_hd);

        mActivity = this;
        
        Intent data = getIntent();
        // setNumberView calls size() on mNumberList right after this, so the caller must supply
        // both list extras.
        mContactList = data.getIntegerArrayListExtra("contactList");
        mNumberList = data.getStringArrayListExtra("numberList");

        mManager = new PhoneNumberManager(this);
        // Initialised before setNumberView, which resolves display names through the manager.
        mManager.init();

        setNumberView();
        // init loads fadeInAnimation and finds the background view, so it must run before the
        // fade-in starts.
        init();
        background.startAnimation(fadeInAnimation);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        System.gc();
        
        // The filename extra is taken off the intent once loaded, so later resumes keep what was
        // drawn on it.
        String filename = getIntent().getStringExtra("filename");
        if (filename != null) {
            getIntent().removeExtra("filename");
            Bitmap bm = BitmapFactory.decodeFile(filename);
            MainCanvas.loadBitmap(bm);
            MainCanvas.invalidate();
        }
    }
    
    /**
     * Progress dialog shown while a send is running; mHandler dismisses it on every message it
     * receives.
     */
    private Dialog mDialog = null;
    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the dialogs for DIALOG_LOADING and DIALOG_RECEIVER; any other id goes to the
        // platform default.
        Dialog dlg = null;
        switch(id) {
        case DIALOG_LOADING:
            // Also kept in mDialog so the handler can dismiss it when sending finishes.
            mDialog = dlg = SmartLoad.show(this);
            break;
        case DIALOG_RECEIVER:
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 opens the address list and item 1 the manual entry screen (with the
                    // "mms" extra set to true); both answer under ADD_NUMBER.
                    switch (which) {
                    case 0:
                        new Thread() {
                            public void run() {
                                Intent i = new Intent(getApplicationContext(), MessageMMSAddressListActivity.class);
                                startActivityForResult(i, ADD_NUMBER);
                            }
                        }.start();
                        break;
                    case 1:
                        new Thread() {
                            public void run() {
                                Intent i = new Intent(getApplicationContext(), MessageAddPhoneNumber.class);
                                i.putExtra("mms", true);
                                startActivityForResult(i, ADD_NUMBER);
                            }
                        }.start();
                        break;
                    }
                }
            };

            String chooseFromList = getString(R.string.CHOOSE_FROM_CONTACTS_MSG);
            String directInsert = getString(R.string.DIRECT_INSERT_NUM_MSG);
            dlg = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.HOW_TO_ADD_RECIEVER_MSG))
                    .setItems(new String[] { chooseFromList, directInsert },
                            listener).create();
            
            break;
        default:
            dlg = super.onCreateDialog(id);
            break;
        }
        return dlg;
    }

    @Override
    public void onBackPressed() {
        // In preview mode Back closes the preview overlay through the same handler as tapping it,
        // and the screen stays open.
        if (mPreviewMode == true) {
            clickPreviewLayout(findViewById(R.id.previewLayout));
        } else {
            // Ask before leaving only when the canvas has drawing on it; an empty canvas finishes
            // at once.
            if (!MainCanvas.isEmpty()) {
                // 현재 편집 중인 내용이 있으면 확인 메시지 띄운 후 종료한다.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.alertDeleteImage)
                        .setPositiveButton(getString(R.string.OK_MSG),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        
                                        finish();
                                    }
                                })
                        .setNegativeButton(getString(R.string.CANCLE_MSG),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.cancel();

                                    }
                                }).show();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case PICK_PICTURE_REQ_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Reading the authority dereferences the Uri, so a result with no data
                        // throws here and goes to the catch blocks.
                        uri = data.getData();
                        uri.getAuthority();

                        // ImageUtil decodes the chosen image and the bitmap is added to the canvas
                        // as an insert. Progress 10 on the size bar stands for ratio (10 + 10) *
                        // 0.01 = 0.2 in getImageSizeBarListener.
                        util = new ImageUtil(uri, MessageMmsActivity.this,
                                MessageMmsActivity.this);
                        MainCanvas.addBitmap(util.getBitmap());
                        mImageSizeBar.setProgress(10);
                        // Shows the photo edit panel so the user can resize the insert and confirm
                        // it with clickInsert.
                        layout_edit_picture.setVisibility(View.VISIBLE);
                    } catch (OutOfMemoryError e) {
                        // On running out of memory the decoder reference is dropped and a GC
                        // requested before the alert is shown.
                        util = null;
                        e.printStackTrace();
                        System.gc();
                        ViewUtils.showAlertMessage(this, getString(R.string.NOT_ENOUGH_MEMORY));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            break;
        case CAPTURE_IMAGE_ACTIVITY_REQ_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        uri = data.getData();
                        uri.getAuthority();

                        util = new ImageUtil(uri, MessageMmsActivity.this,
                                MessageMmsActivity.this);
                        MainCanvas.addBitmap(util.getBitmap());
                        mImageSizeBar.setProgress(10);
                        layout_edit_picture.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        // Camera apps that return no data: use the most recent image in the media store
                        try {
                            uri = null;
                            // Queries every external image with no ordering and takes the last
                            // row. Its DATA column, a file path, is parsed as a Uri and given to
                            // ImageUtil.
                            final String[] IMAGE_PROJECTION = {
                                    MediaStore.Images.Media.DATA,
                                    MediaStore.Images.Media._ID };

                            Cursor cursorImages = getContentResolver()
                                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            IMAGE_PROJECTION, null, null, null);
                            if (cursorImages != null && cursorImages.moveToLast()) {
                                uri = Uri.parse(cursorImages.getString(0));
                                cursorImages.close();
                                util = new ImageUtil(uri, MessageMmsActivity.this,
                                        MessageMmsActivity.this);
                                MainCanvas.addBitmap(util.getBitmap());
                                mImageSizeBar.setProgress(10);
                                layout_edit_picture.setVisibility(View.VISIBLE);
                            } else if (cursorImages != null) {
                                cursorImages.close();
                            }
                        } catch (Exception e2) {
                        } catch (OutOfMemoryError e2) {
                            util = null;
                            e2.printStackTrace();
                            System.gc();
                            
                            ViewUtils.showAlertMessage(this, getString(R.string.NOT_ENOUGH_MEMORY));
                        }
                    } catch (OutOfMemoryError e) {
                        util = null;
                        e.printStackTrace();
                        System.gc();
                        
                        ViewUtils.showAlertMessage(this, getString(R.string.NOT_ENOUGH_MEMORY));

                    }
                }
            break;
        case LOAD_IMAGE:
            if (resultCode == Activity.RESULT_OK) {
                // The id defaults to 0 when missing; the stored bytes for that row are decoded and
                // loaded into the canvas.
                int id = data.getIntExtra("id", 0);
                MessageOpenHelper helper = new MessageOpenHelper(this);
                byte[] b = helper.getImageBytes(id);
                MainCanvas.loadBitmap(BitmapFactory.decodeByteArray(b, 0,
                        b.length));
                helper.close();
            }
            break;
        case ADD_NUMBER:
            if (resultCode == Activity.RESULT_OK) {
                String number = data.getStringExtra("contactNumber");
                
                // Numbers outside the MMS-capable nations are refused before the duplicate check.
                if (!MMSUtils.isPossibleMMSNations(number, mManager)) {
                    ViewUtils.showAlertMessage(this, R.string.alertUnableMmsNation);
                    break;
                }
                
                // The duplicate test compares the number as it is stored, with the same characters
                // removed.
                if (mNumberList.contains(number.replaceAll("[^(0-9)]", ""))) {
                	ViewUtils.showToast(this, R.string.alertExisted);
                } else {
                    // The contact id is appended in the same branch as the number, so both lists
                    // keep the same length and order.
                    int contactId = data.getIntExtra("contactId", 0);
                    mContactList.add(contactId);

                    // The regex removes every character that is not a digit or a parenthesis
                    // before the number is stored.
                    mNumberList.add(number.replaceAll("[^(0-9)]", ""));
                    setNumberView();
                }
            }
            break;

        case DELETE_NUMBER:
            if (resultCode == Activity.RESULT_OK) {
                // The delete screen returns the full remaining lists, so both are replaced
                // together and the label is rebuilt.
                mNumberList = data.getStringArrayListExtra("numberList");
                mContactList = data.getIntegerArrayListExtra("contactList");
                setNumberView();
            }
            break;
        }

    }

    @Override
    protected void onDestroy() {
        // From Android M the layout's references are unbound by the helper; older versions recycle
        // drawables recursively from the decor view.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ViewUnbindHelper.unbindReferences(this, R.layout.sms_canvas_hd);
        } else {
            RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        }
        
        System.gc();
        super.onDestroy();
    }
    
    /**
     * Decoder for the most recently inserted photo; it is set to null after an out-of-memory
     * failure.
     */
    ImageUtil util;

    public void init() { // 데이터 입력, 초기화
        mmsUpAnimation = AnimationUtils.loadAnimation(MessageMmsActivity.this,
                R.anim.mms_tool_up);
        mmsDownAnimation = AnimationUtils.loadAnimation(
                MessageMmsActivity.this, R.anim.mms_tool_down);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.numfadein);

        background = findViewById(R.id.background);
        tabPencil = findViewById(R.id.tab_pencil);
        mPencilInformation = findViewById(R.id.pencil_infomation);
        tabEraser = findViewById(R.id.tab_eraser);
        tabStamp = findViewById(R.id.tab_stamp);
        mBrush = (CustomThicknessCanvas) findViewById(R.id.thickImg);

        mPencilInformationText = (TextView) findViewById(R.id.pencilInformationText);
        btnAddButton = (Button) findViewById(R.id.toolboxAddButton);
        layout_normal = (LinearLayout) findViewById(R.id.layout_normal);
        layout_edit_picture = (RelativeLayout) findViewById(R.id.layout_edit_picture);

        MainCanvas = (CustomCanvas) findViewById(R.id.surCanvas);
        MainCanvas.setMain(MessageMmsActivity.this);
        
        // The first stamp face is set up front, so the stamp tool works before any stamp has been
        // picked.
        CustomBitmap stamp = new CustomBitmap();
        stamp.setBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.toolbox_emotion_amused));
        MainCanvas.setStamp(stamp);
        // Thickness 2 is what the pen bar gives at progress 0, since the pen listener adds 2.
        MainCanvas.setPenThickness(CustomThicknessCanvas.MIN_PEN_THICKNESS);
        MainCanvas.setPenColor(Color.BLACK);

        // Links the preview brush to the canvas it previews.
        mBrush.setCanvas(MainCanvas);

        btnScale = (ToggleButton) findViewById(R.id.btnScale);
        // performClick toggles btnScale and runs its click handler as if it had been tapped once.
        btnScale.performClick();

        btnPencil = (ToggleButton) findViewById(R.id.btnPencil);
        btnEraser = (ToggleButton) findViewById(R.id.btnEraser);

        btnStamp = (ToggleButton) findViewById(R.id.btnStamp);
        
        btnMove = (ToggleButton) findViewById(R.id.btnMove);

        
        // Business mode holds only when the stored class type equals "biz"; a null type compares
        // unequal without throwing.
        isBizClass = StringUtils.equals(BizDbManager.getCurrentBizClassType(getApplicationContext()), "biz");
        
        // closeAllMenu uses the tool buttons and tab views found above; calling it earlier would
        // dereference null fields.
        closeAllMenu();

        ImageButton backBtn = (ImageButton) findViewById(R.id.mms_back_btn);
        backBtn.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(this, R.drawable.title_icon_back, 0, R.drawable.title_icon_back_press, 0));
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();                
            }
        });
        
        Button btnUndo = (Button) findViewById(R.id.btnUndo);
        
        // Pencil is marked as the default tool even though its option tab stays closed.
        btnPencil.setChecked(true);
        btnUndo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MainCanvas.undo();
            }
        });

        SeekBar thickBar = (SeekBar) findViewById(R.id.thickBar);
        SeekBar ethickBar = (SeekBar) findViewById(R.id.ethickBar);
        mImageSizeBar = (SeekBar) findViewById(R.id.imageSizeBar);
        
        
        thickBar.setOnSeekBarChangeListener(getPenBarListener());
        ethickBar.setOnSeekBarChangeListener(getEraserBarListener());
        mImageSizeBar.setOnSeekBarChangeListener(getImageSizeBarListener());
    }

    private SeekBar.OnSeekBarChangeListener getImageSizeBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Maps progress to a scale fraction: 0 gives 0.10, 40 gives 0.50 and 90 gives
                // 1.00, passed straight to resizeBitmap.
                double ratio = (progress + MIN_IMAGE_RATIO) * 0.01;
                MainCanvas.resizeBitmap(ratio);
                MainCanvas.invalidate();
            }
        };
    }

    private SeekBar.OnSeekBarChangeListener getEraserBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // The eraser bar is offset by 8, so progress 0 gives thickness 8 and progress 12
                // gives 20; changeCategoryMenu uses the same offset.
                int thick = progress + CustomThicknessCanvas.MIN_ERASER_THICKNESS;
                MainCanvas.setPenThickness(thick);
                mBrush.drawBrushThickness(thick);
            }
        };
    }

    private SeekBar.OnSeekBarChangeListener getPenBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // The pen bar is offset by 2, so progress 0 gives thickness 2 and progress 6 gives
                // 8; changeCategoryMenu uses the same offset.
                int thick = progress + CustomThicknessCanvas.MIN_PEN_THICKNESS;
                MainCanvas.setPenThickness(thick);
                mBrush.drawBrushThickness(thick);
            }
        };
    }

    /**
     * Returns true unless the number starts with one of the two listed prefixes; an empty string
     * returns true.
     */
    boolean isNotJapanOrChinaNumber(String number) {
        if (!number.startsWith("00281") && !number.startsWith("00286"))
            return true;
        else
            return false;
    }

    /**
     * Shared onClick for the pencil, eraser and stamp toggles. It hides the photo panel, closes
     * every tab and unchecks all tools, then checks the tapped one and sets up the canvas for it.
     */
    public void changeCategoryMenu(View view) {
        // init
        layout_edit_picture.setVisibility(View.INVISIBLE);

        closeAllMenu();
        
        ((ToggleButton) view).setChecked(true);
        switch (view.getId()) {
        case R.id.btnPencil:
            View tab = findViewById(R.id.tab_pencil);
            // Thickness is read from the bar rather than the canvas, because the eraser may have
            // left a different thickness on the canvas.
            int penThickness = ((SeekBar) findViewById(R.id.thickBar)).getProgress() + CustomThicknessCanvas.MIN_PEN_THICKNESS;

            mPencilInformationText
                    .setText(getString(R.string.THICKNESS_COLOR_MSG));
            mPencilInformation.setVisibility(View.VISIBLE);
            // restorePen brings back the color saved by clickColor, undoing the eraser's white,
            // before the thickness is applied.
            MainCanvas.restorePen();
            MainCanvas.setPenThickness(penThickness);
            MainCanvas.changeStatus(CustomCanvas.STATUS_DRAWABLE);

            mBrush.drawBrushColor(MainCanvas.getPenColor());
            mBrush.drawBrushThickness(penThickness);
            tab.setVisibility(View.VISIBLE);
            tab.startAnimation(mmsUpAnimation);
            break;

        case R.id.btnEraser:
            View tab_eraser = findViewById(R.id.tab_eraser);
            tab_eraser.setVisibility(View.VISIBLE);
            tab_eraser.startAnimation(mmsUpAnimation);
            // Eraser mode uses the same canvas status as the pen; only the white color and the
            // thicker range set it apart.
            int eThickness = ((SeekBar) findViewById(R.id.ethickBar))
                    .getProgress() + CustomThicknessCanvas.MIN_ERASER_THICKNESS;
            mPencilInformationText.setText(getString(R.string.ERASER_THICKNESS_MSG));
            mPencilInformation.setVisibility(View.VISIBLE);
            mBrush.drawBrushColor(eraserColor);
            mBrush.drawBrushThickness(eThickness);
            MainCanvas.changeStatus(CustomCanvas.STATUS_DRAWABLE);
            MainCanvas.setPenColor(eraserColor);
            MainCanvas.setPenThickness(eThickness);
            break;
            
        case R.id.btnStamp:
            View tab_stamp = findViewById(R.id.tab_stamp);
            tab_stamp.setVisibility(View.VISIBLE);
            tab_stamp.startAnimation(mmsUpAnimation);
            // Stamp mode needs only the status change; the stamp image was already set by init or
            // clickStamp.
            MainCanvas.changeStatus(CustomCanvas.STATUS_STAMP);
            break;
            
        default:
            assert (false);
        }
    }

    /**
     * Rechecks the tool recorded by saveCheckedButton and restores the move toggle as it was.
     */
    private void restoreCheckedButton() {
        mCheckedButton.setChecked(true);
        btnMove.setChecked(mSavedMoveMode);
    }

    private void saveCheckedButton() {
        // Records the first checked of pencil, eraser and stamp; if none is checked,
        // mCheckedButton keeps the value it had before.
        if (btnPencil.isChecked()) {
            mCheckedButton = btnPencil;
        } else if (btnEraser.isChecked()) {
            mCheckedButton = btnEraser;
        } else if (btnStamp.isChecked()) {
            mCheckedButton = btnStamp;
        }
        
        mSavedMoveMode = btnMove.isChecked();
    }

    /**
     * Plays the slide-down animation on the layout and hides it from onAnimationEnd, so it stays
     * visible while the animation runs.
     */
    private void closeLayout(final View layout) {
        mmsDownAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout.setVisibility(View.INVISIBLE);
                
            }

        });
        layout.startAnimation(mmsDownAnimation);

    }

    /**
     * Closes every open tab and unchecks all four tool toggles; callers that want a tool active
     * check it again afterwards.
     */
    public void closeAllMenu() {
        closeAllLayout();
        btnPencil.setChecked(false);
        btnEraser.setChecked(false);
        btnStamp.setChecked(false);
        btnMove.setChecked(false);
    }

    /**
     * Only layouts that are currently visible get the close animation, so hidden tabs are not
     * animated.
     */
    void closeAllLayout() {
        mPencilInformation.setVisibility(View.INVISIBLE);
        if (tabPencil.getVisibility() == View.VISIBLE) {
            closeLayout(tabPencil);
        }
        if (tabEraser.getVisibility() == View.VISIBLE) {
            closeLayout(tabEraser);
        }
        if (tabStamp.getVisibility() == View.VISIBLE) {
            closeLayout(tabStamp);
        }
        if (layout_edit_picture.getVisibility() == View.VISIBLE) {
            closeLayout(layout_edit_picture);
        }

    }

    /**
     * Fills the recipient label: no numbers shows the prompt, one shows its name, and more show
     * the first name with a count, so three numbers give "<name> (+2)".
     */
    private void setNumberView() {
        TextView numberView = (TextView) findViewById(R.id.number);
        int size = mNumberList.size();

        if (size == 0) {
            numberView.setText(R.string.CHOOSE_RECIEVER_MSG);
        } else {
            String numbers;
            if (size == 1) {
                numbers = mManager.findName(mNumberList.get(0));
            } else {
                String firstName = mManager.findName(mNumberList.get(0));
                numbers = String.format("%s (+%d)", firstName, (size - 1));
            }

            numberView.setText(numbers);
        }
    }

    private static final int DIALOG_LOADING = 1;
    private static final int DIALOG_RECEIVER = 2;

    /**
     * Resolves each number to a display name through mManager, keeping the order of the input
     * list.
     */
    private ArrayList<String> getNameList(ArrayList<String> numberList) {
        ArrayList<String> nameList = new ArrayList<String>();
        for (String number : numberList) {
            nameList.add(mManager.findName(number));
        }

        return nameList;
    }

    /**
     * Builds one flag id per stored number, index-aligned with mNumberList for the delete screen.
     */
    private ArrayList<Integer> getFlagList() {
        ArrayList<Integer> flagList = new ArrayList<Integer>();
        for (String number : mNumberList) {
            flagList.add(mManager.findFlagIdByPhonenumber(number));
        }
        return flagList;
    }


    private static final int OTHER = 0;
    private static final int mMessageType = 2;
    private static final int mMessageCharge = 150;
    
    /**
     * Upper bound of 51200 bytes for the JPEG sent as the MMS image.
     */
    private static final int MAX_FILE_SIZE = 50 * 1024; // 50KB
    
    /**
     * Runs compression and sending on a worker thread, so the UI thread only shows the progress
     * dialog.
     */
    private void sendingMms(final Bitmap canvasBitmap, final long time) {
        Thread sendingMmsThread = new Thread() {
            @Override
            public void run() {
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // The format is always JPEG here, so getImageTypeOfMms always returns
                // IMG_TYPE_JPEG for this path.
                int type = Bitmap.CompressFormat.JPEG.ordinal();
                
                canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 96, bs);
                byte[] image = bs.toByteArray();
                // If quality 96 is too large, it retries at 90, 80, ... down to 10 and stops at
                // the first result under the limit. For example 70 KB at 96, 55 KB at 90 and 45 KB
                // at 80 keeps the quality-80 bytes; if none fits, the quality-10 result is sent.
                if (image.length > MAX_FILE_SIZE) {
                    type = Bitmap.CompressFormat.JPEG.ordinal();
                    for (int q = 90; q > 0; q -= 10) {
                        bs.reset();
                        canvasBitmap.compress(Bitmap.CompressFormat.JPEG, q, bs);
                        image = bs.toByteArray();
                        
                        if (image.length < MAX_FILE_SIZE) {
                            break;
                        }
                    }
                }
                
                type = getImageTypeOfMms(type);
                
                // The thumbnail is scaled to 120 by 85 without keeping the aspect ratio and
                // compressed at fixed quality 96.
                Bitmap bmThumb = Bitmap.createScaledBitmap(canvasBitmap, THUMBNAIL_WIDTH_SIZE,
                        THUMBNAIL_HEIGHT_SIZE, true);
                bs.reset();
                bmThumb.compress(Bitmap.CompressFormat.JPEG, 96, bs);
                byte[] thumb = bs.toByteArray();

                sendAndInsertMms(time, type, image, thumb);
                
            }
        };

        sendingMmsThread.start();
    }

    /**
     * Converts a CompressFormat ordinal into the MmsLib image type; every value other than PNG
     * maps to JPEG.
     */
    private int getImageTypeOfMms(int type) {
        if (type == Bitmap.CompressFormat.PNG.ordinal())
            return MmsLib.ImgTypes.IMG_TYPE_PNG;
        else
            return MmsLib.ImgTypes.IMG_TYPE_JPEG;

    }


    /**
     * Called on the sending thread; every outcome goes back to the UI through mHandler messages,
     * never by touching views directly.
     */
    void sendAndInsertMms(long timestamp, int imageType, byte[] image,
            byte[] smallImage) {

        // The device hash and the stored id are the credentials passed to every MmsLib call below.
        byte[] did = getDID();
        if (did == null) {
            mHandler.sendEmptyMessage(FAIL);
            return;
        }
        SharedPreferences pre = getSharedPreferences("regist", MODE_PRIVATE);
        String numb = pre.getString("id", "");
        int mmsRegister = pre.getInt("mms", -1);

        // Registration is attempted only while the stored "mms" value is not 0; after a successful
        // register 0 is saved, so later sends skip this step.
        if (mmsRegister != REGISTER_SUCCESS) {
            if (MmsLib.register(numb, did) != REGISTER_SUCCESS) {
                mHandler.sendEmptyMessage(REGISTER_FAIL);
                
                return;
            }
            SharedPreferences.Editor ed = pre.edit();
            ed.putInt("mms", REGISTER_SUCCESS);
            ed.commit();
        }
        
        ArrayList<String> successList = new ArrayList<String>();
        ArrayList<String> failedList = new ArrayList<String>();
        // Each stored number is sent separately, and its full form goes into either the success or
        // the failed list.
        for (String target : mNumberList) {
            String prefix;
            if (isBizClass) {
                prefix = "0033";
            } else {
                prefix = "002";
            }

            // Drops as many leading characters as the prefix has, without checking them. For
            // example a non-business "00281..." becomes "81...", which the isJapan check then
            // matches.
            target = target.substring(prefix.length());
        
            if (isJapan(target)) {
                // Numbers that isJapan matches must pass the phone-mail check first; a non-zero
                // result marks that recipient failed, posts an error dialog message and skips
                // sending.
                if (MmsLib.checkPhoneMail(numb, did, target) != MmsLib.ERROR_SUCCESS) {
                    target = prefix + target;
                    
                    failedList.add(target);
                    String errorMessage = String.format(getString(R.string.PHONE_MAIL_ERROR_MSG), target);
                    Message msg = Message.obtain(mHandler, HANDLE_PHONEMAIL_ERROR,
                            errorMessage);
                    mHandler.sendMessage(msg);
                    continue;
                }
            }
            
            // A result of 0 counts as success; the prefix is put back so history and the result
            // lists show the stored form.
            if (MmsLib.sendMms(numb, did, target, image, imageType) == MmsLib.ERROR_SUCCESS) {
                target = prefix + target;

                insertHistory(target, MMS_TYPE, MMS_CHARGE, timestamp);
                successList.add(target);
            } else {
                target = prefix + target;
                failedList.add(target);
            }
        }

        // One local record holds the image, thumbnail and every recipient joined by newlines,
        // whether or not each send succeeded.
        MessageOpenHelper helper = new MessageOpenHelper(
                getApplicationContext());
        helper
                .insertMms(imageType, image, smallImage,
                        StringUtilsEx.mergeFromList(mNumberList, "\n"), timestamp);
        helper.close();
        
        // Both lists are converted to display names before being handed to the UI thread.
        SendResult sr = new SendResult(getNameList(successList), getNameList(failedList));
        mHandler.sendMessage(Message.obtain(mHandler, SENDING_RESULT, sr));
    }

    /**
     * Matches numbers that start with "81" once the prefix has been removed.
     */
    private boolean isJapan(String number) {
        return number.startsWith("81");
    }

    /**
     * Adds one callHistory row with the type, number, formatted timestamp and charge in the given
     * column positions; the remaining columns stay null.
     */
    private void insertHistory(String phoneNumber, int type, int charge,
            long time) {
        String sql = "insert into callHistory values (null, null, ?, ?, ?, null, null, ?, null);";

        DataBaseHelper2 db = DataBaseHelper2.getInstance(
                getApplicationContext(), "smart.sqlite");
        SQLiteDatabase memoDB = db.getDatabase();
        memoDB.execSQL(sql, new Object[] { type, phoneNumber,
                DateFormat.format("yyyyMMddkkmmss", time).toString(), charge });
    }

    
    /**
     * Zoom level saved by saveScale before preview or saving, and reapplied by restoreScale.
     */
    float mSavedScale; 

    /**
     * 25 * 1024 * 1024 = 26,214,400 bytes of native heap; above this, clickAddImage refuses to add
     * another photo.
     */
    protected final static long MAX_EXTERNAL_ALLOCATED = 25 * 1024 * 1024;

    private void saveScale() {
        mSavedScale = MainCanvas.getScale();
    }
    
    /**
     * Reapplies the saved zoom and syncs the toggle, which stays checked for any scale other than
     * exactly 1.
     */
    private void restoreScale() {
        MainCanvas.setScale(mSavedScale);
        if (mSavedScale == 1) {
            btnScale.setChecked(false);
        } else {
            btnScale.setChecked(true);
        }
    }
    
    /**
     * Move mode is allowed only while zoomed in. Turning it on saves the current tool and canvas
     * status and switches to status 4; turning it off restores both.
     */
    public void toggleMove(View v) {
        ToggleButton tb = (ToggleButton)v;
        
        if (tb.isChecked()) {
            saveCheckedButton();
            // 이동 기능은 크기가 커진 이후에 사용 가능한 기능.
            if (MainCanvas.getScale() == 1) {
                Toast toast = Toast.makeText(this, getString(R.string.NO_MOVE_FUNCTION_MSG), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                
                // At scale 1 the toggle is unchecked at once after the toast, and no state
                // changes.
                tb.setChecked(false);
            } else {
	            // closeAllMenu unchecks btnMove too, so it is checked again right after.
	            closeAllMenu();
	            tb.setChecked(true);
	            MainCanvas.saveStatus();
	            MainCanvas.changeStatus(CustomCanvas.STATUS_MOVE);
            }
                
        } else {
        	restoreCheckedButton();
            tb.setChecked(false);
            
            MainCanvas.restoreStatus();
        }
    }
    
    public void clickAddImage(View view) {
        // Compares the native heap in use with the 25 MB limit before offering a photo source.
        if (MAX_EXTERNAL_ALLOCATED < Debug.getNativeHeapAllocatedSize()) {
            System.gc();
            
            ViewUtils.showAlertMessage(mActivity, getString(R.string.OUT_OF_MEMORY));
        } else {
            String[] strChoose = {
                            getString(R.string.CHOOSE_FROM_ALBUM_MSG),
                            getString(R.string.TAKE_PIC_MSG)
                          };
            new AlertDialog.Builder(this)
                .setItems(strChoose, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent;
                        switch (which) {
                        case 0:
                            intent = new Intent(Intent.ACTION_PICK);
                            intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
                            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, PICK_PICTURE_REQ_CODE);
                            break;
                            
                        case 1:
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQ_CODE);
                            break;
                        }
                    }
                })
                .show();
        }
    }

    /**
     * Highlights the tapped stamp by clearing the background of every sibling first, then uses its
     * drawable's bitmap as the new stamp.
     */
    public void clickStamp(View v) {
        ViewGroup vg = (ViewGroup) v.getParent();

        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = vg.getChildAt(i);
            child.setBackgroundColor(Color.TRANSPARENT);
        }

        ImageView iv = (ImageView) v;
        iv.setBackgroundResource(R.drawable.toolbox_frame_focus);
        CustomBitmap stamp = new CustomBitmap();
        // The cast assumes each stamp ImageView holds a BitmapDrawable.
        stamp.setBitmap(((BitmapDrawable) iv.getDrawable()).getBitmap());

        MainCanvas.setStamp(stamp);
        closeAllLayout();
    }

    /**
     * Highlights the tapped swatch like clickStamp and applies its color to both the canvas and
     * the brush preview.
     */
    public void clickColor(View v) {
        ViewGroup vg = (ViewGroup) v.getParent();

        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = vg.getChildAt(i);
            child.setBackgroundColor(Color.TRANSPARENT);
        }

        ImageView iv = (ImageView) v;
        iv.setBackgroundResource(R.drawable.toolbox_frame_focus);

        switch (v.getId()) {
        case R.id.pencolor_01:
            MainCanvas.setPenColor(Color.BLACK);
            mBrush.drawBrushColor(Color.BLACK);
            break;
        case R.id.pencolor_02:
            MainCanvas.setPenColor(BLUE);
            mBrush.drawBrushColor(BLUE);
            break;
        case R.id.pencolor_03:
            MainCanvas.setPenColor(YELLOW);
            mBrush.drawBrushColor(YELLOW);
            break;
        case R.id.pencolor_04:
            MainCanvas.setPenColor(GREEN);
            mBrush.drawBrushColor(GREEN);
            break;
        case R.id.pencolor_05:
            MainCanvas.setPenColor(RED);
            mBrush.drawBrushColor(RED);
            break;
        case R.id.pencolor_06:
            MainCanvas.setPenColor(YELLOW_GREEN);
            mBrush.drawBrushColor(YELLOW_GREEN);
            break;
        }
        // Saved so restorePen in changeCategoryMenu can bring this color back after the eraser has
        // set white.
        MainCanvas.savePen();

    }

    /**
     * Used by a close control inside a tab; it hides the pencil info text and animates the
     * control's parent layout away.
     */
    public void closeOption(View v) {
        mPencilInformation.setVisibility(View.INVISIBLE);
        View vg = (View) v.getParent();
        closeLayout(vg);
    }

    /**
     * The scale toggle switches between 2x and 1x; returning to 1x also ends move mode, since
     * moving is only allowed when zoomed.
     */
    public void clickScale(View v) {
        if (((ToggleButton)v).isChecked()) {
            MainCanvas.setScale(2.0f);
            mBrush.invalidate();
        } else {
            MainCanvas.setScale(1.0f);
            if (btnMove.isChecked()) {
            	btnMove.setChecked(false);
            	MainCanvas.restoreStatus();
            }
            mBrush.invalidate();
        }
    }

    public void clickPreview(View v) {
        // Preview is ignored while a photo insert is being edited.
        if (layout_edit_picture.getVisibility() == View.VISIBLE) {
            // 사진 삽입 모드에서는 실행되지 않도록 한다.
            return;
        }
        if (MainCanvas.isEmpty()) {
            ViewUtils.showToast(this, R.string.pleaseDraw);
        } else {
            // Tool and zoom are saved before closeAllMenu and the reset to 1x, so
            // clickPreviewLayout can restore them.
            saveCheckedButton();
            closeAllMenu();
            btnAddButton.setVisibility(View.INVISIBLE);
            saveScale();
            MainCanvas.setScale(1.0f);        
            btnScale.setChecked(false);
            
            View noReceiverView = findViewById(R.id.noReceiver);
            // The no-recipient notice inside the preview is shown only when the number list is
            // empty.
            if (mNumberList.size() == 0) {
                noReceiverView.setVisibility(View.VISIBLE);
            } else {
                noReceiverView.setVisibility(View.INVISIBLE);
            }
            
            mPreviewMode = true;
            RelativeLayout previewLayout = (RelativeLayout) findViewById(R.id.previewLayout);
            previewLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the preview overlay and puts back the add button, the checked tool and the saved zoom.
     */
    public void clickPreviewLayout(View v) {
        v.setVisibility(View.GONE);
        mPreviewMode = false;
        btnAddButton.setVisibility(View.VISIBLE);
        restoreCheckedButton();
        restoreScale();

    }

    public void clickSave(View v) {
        // The zoom is captured before saving and reapplied afterwards, when the canvas is not
        // empty.
        saveScale();
        // The current time in milliseconds is passed to saveCanvas as the key for this drawing.
        long time = System.currentTimeMillis();

        if (MainCanvas.isEmpty()) {
            ViewUtils.showToast(this, R.string.pleaseDraw);
        } else {
            if (MainCanvas.saveCanvas(time)) {
                Toast toast = Toast.makeText(this, R.string.saveComplete, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                Toast toast = Toast.makeText(this, "Error", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            
            restoreScale();
        }

    }

    public void clickLoad(View v) {
        Intent i = new Intent(MessageMmsActivity.this,
                MessageLoadListActivity.class);

        // The load list answers under LOAD_IMAGE with the id of the stored image to load.
        startActivityForResult(i, LOAD_IMAGE);
    }

    public void clickMessageBox(View v) {
        Intent i = new Intent(MessageMmsActivity.this,
                MessageDeleteListActivity.class);
        startActivity(i);
    }

    public void clickAddList(View view) {
        // The address list is started from a new thread; its result still comes back under
        // ADD_NUMBER.
        new Thread() {
            public void run() {
                Intent i = new Intent(getApplicationContext(), MessageMMSAddressListActivity.class);
                startActivityForResult(i, ADD_NUMBER);
            }
        }.start();
    }

    public void clickAddNumber(View v) {
        // Opens manual number entry with the "mms" extra set; the entered number comes back under
        // ADD_NUMBER.
        new Thread() {
            public void run() {
                Intent i = new Intent(getApplicationContext(), MessageAddPhoneNumber.class);
                i.putExtra("mms", true);
                startActivityForResult(i, ADD_NUMBER);
            }
        }.start();
    }

    public void clickSendMessage(View v) {
        // The contact list is checked for recipients, relying on it staying the same length as the
        // number list.
        if (mContactList.size() == 0) {
            Toast toast = Toast.makeText(this, R.string.CHOOSE_RECIEVER_MSG, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (MainCanvas.isEmpty()) {
            Toast toast = Toast.makeText(this, R.string.pleaseDraw, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            SharedPreferences pre = getSharedPreferences("regist",
                    MODE_PRIVATE);
            // The "true" key in the "regist" preferences marks that registration was done; -1, its
            // default, means it never was.
            int rt = pre.getInt("true", -1);

            if (rt == -1) {
                ViewUtils.showAlertMessage(this, R.string.alertRegister);
            } else {
                // The progress dialog is kept in mDialog so mHandler can dismiss it when the
                // result arrives.
                mDialog = SmartLoad.showMSG(this);
                long time = System.currentTimeMillis();
                
                // Draws the canvas into its own bitmap, so the bitmap sent contains everything
                // currently shown.
                Bitmap canvasBitmap = MainCanvas.getBitmap();
                Canvas c = new Canvas(canvasBitmap);
                MainCanvas.draw(c);

                btnScale.setChecked(false);
                sendingMms(canvasBitmap, time);
            }
        }
        
    }

    /**
     * An empty list goes straight to number entry; otherwise the delete screen gets the flag,
     * name, number and contact lists in matching order.
     */
    public void clickNumberBox(View v) {
        if (mNumberList.size() == 0) {
            clickAddNumber(v);
        } else {
            // 입력된 번호들 리스트 띄워주기
            new Thread() {
                public void run() {
                    Intent i = new Intent(MessageMmsActivity.this,
                            MessageDeleteNumberActivity.class);
                    i.putExtra("mms", true);
                    i.putExtra("flagList", getFlagList());
                    i.putExtra("nameList", getNameList(mNumberList));
                    i.putExtra("numberList", mNumberList);
                    i.putExtra("contactList", mContactList);
                    startActivityForResult(i, DELETE_NUMBER);

                    // No case in mHandler matches this value, so its only effect is the dialog
                    // dismissal at the top of handleMessage.
                    mHandler.sendEmptyMessage(REGISTER_SUCCESS);
                }
            }.start();
        }
    }

    /**
     * Confirms a photo insert: leaves move mode, sets pen status, restores the saved status and
     * slides the edit panel away.
     */
    public void clickInsert(View v) {
        btnMove.setChecked(false);
        MainCanvas.changeStatus(CustomCanvas.STATUS_DRAWABLE);
        MainCanvas.restoreStatus();
        closeLayout(layout_edit_picture);
    }

    /**
     * Hashes the telephony device id with MD5 and returns the hex text as bytes. BigInteger drops
     * leading zeros, so the text can be shorter than 32 characters. Returns null when the device
     * has no id or the platform refuses it.
     */
    public byte[] getDID() {

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        MessageDigest m;
        String hashtext = null;
        try {
            String DID = manager.getDeviceId();
            m = MessageDigest.getInstance("MD5");
            m.update(DID.getBytes(), 0, DID.length());
            hashtext = new BigInteger(1, m.digest()).toString(16); // 16진수로 변환
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        }

        return hashtext.getBytes(); // 스트링을 바이트배열로 변환해서 리턴
    }

    /**
     * Created on the UI thread with the activity, so messages from the sending thread are handled
     * on the UI thread. Every message first dismisses the current progress dialog.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            
            switch (msg.what) {
            case SENDING_RESULT:
                SendResult sr = (SendResult)msg.obj;
                
                // With any failure, a success alert (only when some sends succeeded) and then a
                // failure alert are shown, and the screen stays open for another try.
                if (sr.failList.size() > 0) {
                    if (sr.successList.size() > 0) {
	                    ViewUtils.showAlertMessage(
	                            mActivity,
	                            getString(R.string.SUCCESS_TITLE_MSG),
	                            StringUtilsEx.mergeFromList(sr.successList, ", "));
                    }
                    
                    ViewUtils.showAlertMessage(
                            mActivity,
                            getString(R.string.FAIL_TITLE_MSG),
                            StringUtilsEx.mergeFromList(sr.failList, ", "));
                } else {
                	// When every recipient succeeded, a broadcast with MainMenu 3 is sent and the
                	// activity finishes.
                	ViewUtils.showToast(getApplicationContext(), R.string.sendComplete);

                	String ACTION_MAP = "Pack.Smart002.ACTION.MapView";
                	Intent intent = new Intent(ACTION_MAP);
                	intent.putExtra("MainMenu", 3); //mms
        			sendBroadcast(intent);
                	
                    finish();
                }
                break;
                
            case REGISTER_FAIL:
                ViewUtils.showAlertMessage(mActivity, getString(R.string.SEND_FAIL_MMS_MSG2));
                break;
                
            case FAIL:
            	ViewUtils.showToast(getApplicationContext(), R.string.sendFail);
                break;
            
            case HANDLE_PHONEMAIL_ERROR:
                // Phone-mail check failures offer to open a registration page in the browser, or
                // to dismiss and register later.
                new AlertDialog.Builder(mActivity)
                .setMessage((String)msg.obj)
                .setPositiveButton(getString(R.string.REGISTER_PHONE_MAIL),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Uri uri = Uri
                                        .parse("http://registration.example/app/reg_form.php");

                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW, uri);

                                startActivity(intent);

                            }
                        })
                        .setNegativeButton(getString(R.string.REGI_LATER_MSG),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.cancel();
                                    }
                                }).show();
                break;
            default:
                break;
            }
        }
    };


}
