/*
 * Photo editor that decodes the image named by the launching intent, shows it in a GPU preview,
 * and writes an edited JPEG. Every edit funnels through buildFilterChain, which turns the shared
 * edit fields into an ordered filter list; refreshFilterChain shows that list in the preview, and
 * applyFilters renders it offscreen for tiles and saving. onCreate loads the bitmap before the
 * thumbnail, because the thumbnail reuses the rotation the bitmap load reads, and it wires the
 * buttons. Slider panels, the remaining tiles, the banner, the preview size and the date stamp
 * wait for the first window focus, when views have sizes. Each slider maps its scroll offset to
 * 0–100 against the screen width.
 */
package com.tallavia.SilentVidep;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

// 画像編集Activity
public class PhotoEditorActivity extends AppCompatActivity {
    /**
     * Taken from the launching intent's data. The decode, orientation lookup, thumbnail query,
     * EXIF copy and date stamp each reopen it rather than sharing one stream.
     */
    Uri imageUri;
    /**
     * Brightness slider value from 0 to 100, with 50 neutral. addBrightnessFilter maps it to (v -
     * 50) / 50, so 0 gives -1.0 and 100 gives 1.0.
     */
    int lightnessValue = 50;
    /**
     * Saturation slider value from 0 to 100. addSaturationFilter divides it by 50, so 50 keeps
     * saturation at 1.0, 0 removes colour and 100 doubles it.
     */
    int saturationValue = 50;
    /**
     * Vignette strength from 0 to 100, where 0 adds no vignette filter at all. Effect buttons
     * preset it to 0 or 10 until the user drags the vignette track to a non-zero value.
     */
    int vignetteValue = 0;
    /**
     * Index of the chosen effect, from 0 to 20, in the order shared by addEffectForIndex and
     * highlightButton. Index 0 is the unfiltered original.
     */
    int effectIndex = 0;
    /**
     * onCreate replaces this with the display width in pixels. Every slider divides its scroll
     * offset by it, so one screen width of scroll reads as 100.
     */
    int screenWidth = 1080;
    /**
     * Side in pixels of each square tile, set to screenWidth / THUMBNAIL_COUNT. For example, 1080
     * / 7 = 154. loadThumbnail scales the thumbnail to this size.
     */
    int thumbnailSize = 150;
    /**
     * Rotation in degrees that loadImage finds. loadThumbnail applies the same rotation, so the
     * thumbnail matches the preview only when loadImage has run first.
     */
    int exifOrientation = 0;
    /**
     * Set once the vignette track reads a non-zero value. From then on, effect buttons leave
     * vignetteValue alone instead of applying their preset. Only reset clears it.
     */
    boolean vignetteTouched = false;
    /**
     * Both flags stay true below Android M, where runtime grants do not exist. checkPermissions
     * lowers them, and onCreate then stops before inflating the layout.
     */
    boolean cameraPermission = true;
    boolean storagePermission = true;
    /**
     * Full-size image after decoding and rotation. It stays null when loading fails, and both
     * onCreate and onWindowFocusChanged then stop without doing any further work.
     */
    Bitmap bitmap;
    /**
     * Square tile image of thumbnailSize pixels that every preview tile is rendered from. When the
     * media store gives nothing, it comes from a bundled drawable.
     */
    Bitmap thumbnail;
    /**
     * The application object, cast in onCreate. The editor reads its premium flag for the banner
     * and preview size, and writes its sessionState after a save.
     */
    App app;
    // 露出パネル
    Button lightnessButton;
    /**
     * Track whose scroll offset gives lightnessValue. It is looked up in setupLightnessPanel at
     * first focus, so it is null before then.
     */
    HorizontalScrollView lightnessScroll;
    FrameLayout lightnessFrame;
    // 彩度パネル
    Button saturationButton;
    /**
     * Track whose scroll offset gives saturationValue. Like the brightness track, it is looked up
     * at first focus.
     */
    HorizontalScrollView saturationScroll;
    FrameLayout saturationFrame;
    // ヴィネットパネル
    Button vignetteButton;
    /**
     * Vignette track. Unlike the other two, it starts at offset 0, and it is moved to match
     * vignetteValue each time its tab opens.
     */
    HorizontalScrollView vignetteScroll;
    FrameLayout vignetteFrame;
    // エフェクトパネル
    Button effectButton;
    /**
     * Row of effect tiles shown under the effect tab. Its scroll position feeds no value; only
     * taps on the tiles change the effect.
     */
    HorizontalScrollView effectScroll;
    /**
     * Starts as TAB_EFFECT (3), which matches the effect tab background that onCreate sets. Each
     * track's scroll listener acts only while this names its own tab.
     */
    int selectedTab = 3;
    // フーター
    ImageButton returnButton;
    ImageButton saveButton;
    /**
     * Footer that toggleToolsVisibility hides and shows together with the top buttons.
     */
    LinearLayout footerLayout;

    // プレビュー
    GPUImageView gpuImageView;

    // 広告
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permissions are checked first. If either flag is false, the method returns before
        // setContentView and leaves an empty activity. onWindowFocusChanged still runs, but it
        // returns early because bitmap was never loaded.
        checkPermissions();
        if (!cameraPermission || !storagePermission) {
            return;
        }
        setContentView(R.layout.activity_editor);

        app = (App)getApplication();
        // Another app may open the editor first, so the purchase is read here for isPremium.
        new BillingHelper2(this).refresh();

        // The display width sets the slider scale and the tile sizes. A 1080-pixel width gives
        // thumbnailSize 1080 / 7 = 154.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        thumbnailSize = screenWidth / THUMBNAIL_COUNT;

        // 「終了」ボタン
        returnButton = findViewById(R.id.imageButtonReturn);
        // Leaving with edits asks for confirmation first. OK dismisses the dialog and finishes,
        // while Cancel only closes the dialog. In the default state, the button finishes at once.
        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isDefaultEdit()) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(PhotoEditorActivity.this);
                    dialog.setTitle(R.string.reset_image_alert);
                    dialog.setMessage(R.string.reset_image_text);
                    dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.cancel), null);
                    dialog.show();
                } else {
                    finish();
                }
            }
        });

        // 「保存」ボタン
        saveButton = findViewById(R.id.imageButtonSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing is saved in the default state. The full-size bitmap is filtered with the
                // current chain into a copy, which is written; when that fails the editor stays open.
                if (isDefaultEdit()) {
                    return;
                }
                // 編集済みの画像を保存する
                List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
                buildFilterChain(filters, effectIndex);
                Bitmap edited = applyFilters(bitmap, filters);
                // createOutputPath returns null when the output folder cannot be created.
                // saveBitmap then returns false, and the error toast is shown.
                String filePath = createOutputPath();
                if (!saveBitmap(edited, filePath)) {
                    new MessageToast(PhotoEditorActivity.this).show(R.string.save_error);
                    return;
                }
                finish();
                app.sessionState = -1;
            }
        });

        // 「日付」ボタン
        dateButton = findViewById(R.id.imageButtonDate);
        // The date toggle does nothing when drawDateStamp found no date and left dateBitmap null.
        // Otherwise it switches the icon to the new state, flips dateEnabled and rebuilds the
        // preview, so the stamp is added or dropped as the last filter.
        dateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dateBitmap == null) {
                    return;
                }
                // オン・オフの切り替え
                if (dateEnabled) {
                    dateButton.setImageResource(R.drawable.ic_date_off_white_24dp);
                } else {
                    dateButton.setImageResource(R.drawable.ic_date_on_white_24dp);
                }
                dateEnabled = !dateEnabled;
                refreshFilterChain();
            }
        });

        // 「リセット」ボタン
        footerLayout = findViewById(R.id.linearLayoutFooter);
        resetButton = findViewById(R.id.buttonReset);
        // Reset restores the same values that isDefaultEdit tests and that the fields start with.
        // It does nothing when there is nothing to undo, and otherwise asks for confirmation
        // before changing anything.
        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isDefaultEdit()) {
                    return;
                }
                AlertDialogBuilder dialog = new AlertDialogBuilder(PhotoEditorActivity.this);
                dialog.setTitle(R.string.reset_image_alert);
                dialog.setMessage(R.string.reset_image_text);
                dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    public void onClick(View v) {
                        // 編集値の初期化
                        lightnessValue = 50;
                        saturationValue = 50;
                        vignetteValue = 0;
                        effectIndex = 0;
                        vignetteTouched = false;
                        // dateEnabled is cleared together with its icon, so isDefaultEdit holds
                        // once the fields above are reset.
                        dateEnabled = false;
                        dateButton.setImageResource(R.drawable.ic_date_off_white_24dp);
                        refreshFilterChain();
                        // 各トラックを元の位置に復元させる
                        // (screenWidth + 1) / 2 is the least scroll that a selected track reads
                        // back as 50.
                        lightnessScroll.post(new Runnable() {
                            public void run() {
                                lightnessScroll.scrollTo((screenWidth + 1) / 2, 0);
                            }
                        });
                        // Only the track of the selected tab passes its listener's tab check. It
                        // recomputes its value from the offset, and each offset here reads back as
                        // exactly the reset value, so the preview stays in the default state.
                        saturationScroll.post(new Runnable() {
                            public void run() {
                                saturationScroll.scrollTo((screenWidth + 1) / 2, 0);
                            }
                        });
                        // Offset 0 reads back as vignette 0, which adds no vignette filter.
                        vignetteScroll.post(new Runnable() {
                            public void run() {
                                vignetteScroll.scrollTo(0, 0);
                            }
                        });
                        // The original tile, index 0, gets the highlight. The effect row is
                        // scrolled directly, since no listener turns its offset into a value.
                        highlightButton(effectIndex);
                        effectScroll.scrollTo(0, 0);
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton(getString(R.string.cancel), null);
                dialog.show();
            }
        });

        // 「露出」ボタン
        lightnessButton = findViewById(R.id.buttonLightness);
        lightnessButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    try {
                        // Setting selectedTab hands scroll input to this track, because every
                        // track's listener returns early unless its own tab is selected.
                        selectedTab = TAB_LIGHTNESS;
                        lightnessFrame.setVisibility(View.VISIBLE);
                        saturationFrame.setVisibility(View.INVISIBLE);
                        vignetteFrame.setVisibility(View.INVISIBLE);
                        effectScroll.setVisibility(View.INVISIBLE);
                        updateTabBackgrounds();
                    } catch (Throwable t) {
                    }
            }
        });

        // 「彩度」ボタン
        saturationButton = findViewById(R.id.buttonSaturation);
        saturationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    try {
                        // This tab switch works the same way as the brightness tab, but for the
                        // saturation panel.
                        selectedTab = TAB_SATURATION;
                        lightnessFrame.setVisibility(View.INVISIBLE);
                        saturationFrame.setVisibility(View.VISIBLE);
                        vignetteFrame.setVisibility(View.INVISIBLE);
                        effectScroll.setVisibility(View.INVISIBLE);
                        updateTabBackgrounds();
                    } catch (Throwable t) {
                    }
            }
        });

        // 「ヴィネット」ボタン
        vignetteButton = findViewById(R.id.buttonVignette);
        vignetteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    try {
                        selectedTab = TAB_VIGNETTE;
                        lightnessFrame.setVisibility(View.INVISIBLE);
                        saturationFrame.setVisibility(View.INVISIBLE);
                        vignetteFrame.setVisibility(View.VISIBLE);
                        // The track is moved to match vignetteValue, which effect buttons may have
                        // changed without scrolling. For example, 10 on a 1080-pixel screen gives
                        // x = 108, and the listener, now active for this tab, reads 108 * 100 /
                        // 1080 = 10 back. Posting delays the scroll until after the visibility
                        // change.
                        vignetteScroll.post(new Runnable() {
                            public void run() {
                                int x = vignetteValue * screenWidth / 100;
                                vignetteScroll.scrollTo(x, 0);
                            }
                        });
                        effectScroll.setVisibility(View.INVISIBLE);
                        updateTabBackgrounds();
                    } catch (Throwable t) {
                    }
            }
        });

        // 「エフェクト」ボタン
        effectButton = findViewById(R.id.buttonEffect);
        effectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    try {
                        selectedTab = TAB_EFFECT;
                        lightnessFrame.setVisibility(View.INVISIBLE);
                        saturationFrame.setVisibility(View.INVISIBLE);
                        vignetteFrame.setVisibility(View.INVISIBLE);
                        effectScroll.setVisibility(View.VISIBLE);
                        updateTabBackgrounds();
                    } catch (Throwable t) {
                    }
            }
        });
        // The effect tab starts highlighted because selectedTab begins as TAB_EFFECT.
        // updateTabBackgrounds takes over from the first tab tap.
        effectButton.setBackground(getResources().getDrawable(R.drawable.custom_button_editor));

        // 編集する画像
        imageUri = getIntent().getData();
        // loadImage must come before loadThumbnail, because it sets exifOrientation, which the
        // thumbnail rotation reuses. Both methods catch their own errors. loadImage then leaves
        // bitmap null, and loadThumbnail falls back to the bundled drawable.
        loadImage();
        loadThumbnail();
        // On a failed load, the error dialog finishes the activity. gpuImageView is never
        // assigned, and onWindowFocusChanged returns early on the same null check.
        if (bitmap == null || thumbnail == null) {
            // ファイルのアクセスエラーが発生した場合
            showImageReadError();
            return;
        }

        // The first six effect tiles are bound now. The other fifteen wait for bindFilterViews at
        // first focus. Both steps need the thumbnail loaded above.
        bindEffectViews();

        // プレビュー画像の初期化
        gpuImageView = findViewById(R.id.gpuimage);
        // CENTER_INSIDE keeps the whole image visible. resizePreview later sizes the view itself
        // to the image's aspect ratio.
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuImageView.setImage(bitmap);
        // Each press toggles the overlay controls. Returning false leaves the event unconsumed.
        gpuImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // タッチでツールの表示・非表示を切り替え
                int eventAction = event.getAction();
                if (eventAction == MotionEvent.ACTION_DOWN) {
                    toggleToolsVisibility();
                }
                return false;
            }
        });
    }

    // 起動パーミッションチェック
    void checkPermissions() {
        // Runtime grants exist only from Android M, so below that both flags keep their true
        // defaults. An exception here also leaves the flags unchanged, and onCreate goes on.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cameraPermission = checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                storagePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Releases the banner. adView is null for premium users, and also when the activity closes
     * before its first focus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();  // 広告解放
        }
    }

    /**
     * Pauses the banner. Its resume is delayed to onWindowFocusChanged through adResumeNeeded.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }
    /**
     * Raised on every onResume and used up at the next focus gain. The banner therefore resumes
     * once per return to the foreground, and on first focus only after setupAdBanner has created
     * it.
     */
    boolean adResumeNeeded = true;

    @Override
    protected void onResume() {
        super.onResume();
        adResumeNeeded = true;
    }

    boolean firstFocus = true; // 最初の一回だけ処理にするため

    // パネルと広告の初期化は最初のフォーカス取得時に行う
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This check also covers the permission path, where nothing was loaded and the views used
        // below were never inflated.
        if (bitmap == null || thumbnail == null) {
            return;
        }
        // The panels, tiles and banner read laid-out view sizes, so they are built here once. The
        // panels run before bindFilterViews, so the tiles render with the borrowed slider values
        // already restored. drawDateStamp comes last, so no tile is ever stamped.
        if (firstFocus) {
            setupLightnessPanel();
            setupSaturationPanel();
            setupVignettePanel();
            bindFilterViews();
            setupAdBanner();
            resizePreview();
            drawDateStamp();
            firstFocus = false;
        }
        if (adResumeNeeded) {
            if (adView != null) {
                adView.resume();
            }
            adResumeNeeded = false;
        }
    }

    // 画像読み込みエラーの表示
    void showImageReadError() {
        // The dialog is not cancelable, so OK is the only way out, and OK closes the editor.
        final AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setTitle(R.string.Image_read_error_title);
        dialog.setMessage(R.string.Image_read_error_message);
        dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    // フィルターエフェクトのリストボタン
    Button resetButton;
    /**
     * Effect tiles. Their position in highlightButton's array, not their order here, ties each one
     * to an effect index.
     */
    ImageButton processButton, vintageButton, retroButton, hdrButton, originalButton;
    ImageButton sepiaButton, monochromeButton, deliciousButton, memoryButton, cherryButton;
    ImageButton toyButton, pureButton, gothicButton, artButton, honeyButton;
    ImageButton sketchButton, wideSphereButton, miniatureButton , sunsetButton, passionButton;
    ImageButton beautyButton;

    // 写真アプリとの連携
    // 写真から渡された回転角度を取得
    private int readOrientation(Context context, Uri uri) {
        // Content URIs read the media store's ORIENTATION column, which already holds degrees.
        // File URIs read the EXIF tag and convert it. Any other scheme, an empty cursor or an
        // unreadable file gives 0.
        if (uri.getScheme().equals("content")) {
            String[] orientationColumn = { MediaStore.Images.ImageColumns.ORIENTATION };
            Cursor cursor = context.getContentResolver().query(uri, orientationColumn, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int degrees = cursor.getInt(0);
                cursor.close();
                return degrees;
            }
            if (cursor != null) cursor.close();
        } else if (uri.getScheme().equals("file")) {
            try {
                ExifInterface exif = new ExifInterface(uri.getPath());
                return exifToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1));
            } catch (IOException e) {
                return 0;
            }
        }
        return 0;
    }

    // EXIF Orientation から回転角度を取得
    private int exifToDegrees(int exifOrientation) {
        // Only the three plain rotations map to degrees. Mirrored or transposed orientations fall
        // through to 0, the same as normal.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Looks up the filesystem path in the DATA column. It returns null when the provider gives no
     * cursor or no row. drawDateStamp uses the path only for the file's last-modified time.
     */
    String getImagePath(Uri uri) {
        String imagePath = null;
        String[] projection = { MediaStore.MediaColumns.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                imagePath = cursor.getString(0);
            }
            cursor.close();
        }
        return imagePath;
    }

    // ギャラリーに追加
    private void insertIntoMediaStore(String path) {
        // Adds a media store row that points at the written file by its path. The JPEG MIME type
        // matches what saveBitmap writes. The URI returned by insert is not used.
        ContentValues values = new ContentValues();
        ContentResolver resolver = getContentResolver();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, path);
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    // 画像の回転
    private Bitmap rotateBitmap(Bitmap src, int degree) {
        // Rotates the whole source about the origin with filtering and returns a new bitmap. For
        // 90 and 270 degrees the sides swap: a 4000x3000 source becomes 3000x4000.
        int w = src.getWidth();
        int h = src.getHeight();
        Matrix mtx = new Matrix();
        mtx.postRotate(degree);
        return Bitmap.createBitmap(src, 0, 0, w, h, mtx, true);
    }

    // フィルター設定

    // 画像表示 -------------------------
    void refreshFilterChain() {
        // フィルターの作成と表示
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
        // Rebuilds the whole chain from the current fields on every change, including each scroll
        // event, and hands it to the preview. gpuImageView must already be assigned.
        buildFilterChain(filters, effectIndex);
        GPUImageFilterGroup group = new GPUImageFilterGroup(filters);
        gpuImageView.setFilter(group);
    }

    // フィルターチェイン構築
    void buildFilterChain(List<GPUImageFilter> filters, int effect) {
        // Clearing lets callers reuse one list across several builds. The order is fixed: the
        // effect, then brightness, saturation and vignette. The date stamp goes last, so it is
        // blended over the finished picture rather than adjusted by the other filters.
        filters.clear();
        addEffectForIndex(filters, effect);
        addBrightnessFilter(filters);
        addSaturationFilter(filters);
        addVignetteFilter(filters);
        if (dateEnabled) {
            addDateStampFilter(filters);
        }
    }

    // プレビューの大きさを最大にする
    void resizePreview() {
        // Portrait and square images fill the view's current height, and landscape images fill its
        // width. The other side follows the image's aspect ratio.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        ViewGroup.LayoutParams params = gpuImageView.getLayoutParams();
        if (h >= w) {
            params.height = gpuImageView.getHeight();
            // For premium users the banner area is removed, so its height is added to the preview.
            if (app.isPremium()) {
                // 広告バナーサイズを含めたサイズにする
                Resources r = getResources();
                int adHeight = r.getDimensionPixelSize(R.dimen.ad_banner_height);
                params.height += adHeight;
            }
            // The height is rounded down to a multiple of 16. For example, 1500 becomes 1488, and
            // a 3000x4000 image then gets width 1488 * 3000 / 4000 = 1116.
            params.height = (params.height / 16) * 16; 
            params.width = (params.height * w) / h;
        } else {
            // Landscape case: a 1080-wide view and a 4000x3000 image give height 1080 * 3000 /
            // 4000 = 810.
            params.width = gpuImageView.getWidth();
            params.height = (params.width * h) / w;
        }
        gpuImageView.setLayoutParams(params);
    }

    // フィルタ処理
    // 露出 --------------------------------

    // フィルター
    void addBrightnessFilter(List<GPUImageFilter>filters) {
        // Float division maps the value to an offset: 17 gives -0.66, 50 gives 0 and 83 gives
        // 0.66.
        GPUImageBrightnessFilter filter = new GPUImageBrightnessFilter((lightnessValue - 50) / 50.0f);
        filters.add(filter);
    }
    /**
     * Number of tiles in each slider track, and the divisor that sets thumbnailSize from the
     * screen width.
     */
    final int THUMBNAIL_COUNT = 7; //サブディバイス数

    // パネル初期化
    void setupLightnessPanel() {
        // 最初と最後のサムネイル
        ImageView front = findViewById(R.id.imageViewLightnessFront);
        // Both end spacers are made half a screen wide, using the front spacer's laid-out height.
        // That height is one reason this setup waits for first focus.
        front.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, front.getHeight()));
        ImageView back = findViewById(R.id.imageViewLightnessBack);
        back.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, front.getHeight()));
        lightnessFrame = findViewById(R.id.frameLayoutLightness);
        // パネルをスクロールする
        lightnessScroll = findViewById(R.id.horizontalScrollViewLightness);
        // The initial offset is half the tile strip: 154 * 7 * 0.5 = 539 on a 1080-pixel screen.
        // The listener ignores this scroll while another tab is selected, so lightnessValue keeps
        // its 50.
        lightnessScroll.post(new Runnable() {
            public void run() {
                lightnessScroll.scrollTo((int)(thumbnailSize * THUMBNAIL_COUNT * 0.5), 0);
            }
        });
        // ViewTreeObserver scroll listeners fire for a scroll anywhere in the window. Each track
        // therefore checks that its own tab is selected before it converts its offset.
        lightnessScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                if (selectedTab != TAB_LIGHTNESS) {
                    return;
                }
                // Offset as a percentage of screen width, using integer division. On a 1080-pixel
                // screen, 540 gives 50 and 539 gives 49.
                lightnessValue = lightnessScroll.getScrollX() * 100 / screenWidth;
                refreshFilterChain();
            }
        });
        // サムネイルの初期化
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
        // The tiles preview seven evenly spaced values: 0, 17, 33, 50, 67, 83 and 100. Each is
        // rendered with no effect and the other fields at their current values. lightnessValue is
        // borrowed for this and set back to 50 at the end.
        ImageView imageView0 = findViewById(R.id.imageViewLightness0);
        lightnessValue = 0;
        buildFilterChain(filters, 0);
        imageView0.setImageBitmap(applyFilters(thumbnail, filters));
        ImageView imageView1 = findViewById(R.id.imageViewLightness1);
        lightnessValue = 17;
        buildFilterChain(filters, 0);
        imageView1.setImageBitmap(applyFilters(thumbnail, filters));
        ImageView imageView2 = findViewById(R.id.imageViewLightness2);
        lightnessValue = 33;
        buildFilterChain(filters, 0);
        imageView2.setImageBitmap(applyFilters(thumbnail, filters));
        ImageView imageView3 = findViewById(R.id.imageViewLightness3);
        lightnessValue = 50;
        buildFilterChain(filters, 0);
        imageView3.setImageBitmap(applyFilters(thumbnail, filters));
        ImageView imageView4 = findViewById(R.id.imageViewLightness4);
        lightnessValue = 67;
        buildFilterChain(filters, 0);
        imageView4.setImageBitmap(applyFilters(thumbnail, filters));
        ImageView imageView5 = findViewById(R.id.imageViewLightness5);
        lightnessValue = 83;
        buildFilterChain(filters, 0);
        imageView5.setImageBitmap(applyFilters(thumbnail, filters));
        ImageView imageView6 = findViewById(R.id.imageViewLightness6);
        lightnessValue = 100;
        buildFilterChain(filters, 0);
        imageView6.setImageBitmap(applyFilters(thumbnail, filters));
        lightnessValue = 50; // 元に戻す
    }

    // 彩度 -----------------------------
    // フィルター
    void addSaturationFilter(List<GPUImageFilter>filters) {
        // Float division keeps fractions: 17 gives 0.34 and 83 gives 1.66.
        GPUImageSaturationFilter filter = new GPUImageSaturationFilter(saturationValue / 50.0f);
        filters.add(filter);
    }
    /**
     * Tab ids stored in selectedTab. They are constant variables, which lets updateTabBackgrounds
     * use them as case labels.
     */
    final int TAB_LIGHTNESS = 0;
    final int TAB_SATURATION = 1;
    final int TAB_VIGNETTE = 2;
    final int TAB_EFFECT = 3;

    // パネル初期化
    void setupSaturationPanel() {
        // 最初と最後のサムネイル
        ImageView front = findViewById(R.id.imageViewSaturationFront);
        front.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, front.getHeight()));
        ImageView back = findViewById(R.id.imageViewSaturationBack);
        back.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, back.getHeight()));
        saturationFrame = findViewById(R.id.frameLayoutSaturation);
        // パネルをスクロールする
        saturationScroll = findViewById(R.id.horizontalScrollViewSaturation);
        // Starts at half the strip, like the brightness track. The value stays 50 until the user
        // scrolls while this tab is selected.
        saturationScroll.post(new Runnable() {
            public void run() {
                saturationScroll.scrollTo((int)(thumbnailSize * THUMBNAIL_COUNT * 0.5), 0);
            }
        });
        saturationScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                if (selectedTab != TAB_SATURATION) {
                    return;
                }
                saturationValue = saturationScroll.getScrollX() * 100 / screenWidth;
                refreshFilterChain();
            }
        });
        // サムネイルの初期化
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
        // The same seven sample tiles, with saturationValue borrowed for the renders and set back
        // to 50 afterwards.
        ImageView imageView0 = findViewById(R.id.imageViewSaturation0);
        saturationValue = 0;
        buildFilterChain(filters, 0);
        imageView0.setImageBitmap(applyFilters(thumbnail, filters));
        ImageView imageView1 = findViewById(R.id.imageViewSaturation1);
        saturationValue = 17;
        buildFilterChain(filters, 0);
        imageView1.setImageBitmap(applyFilters(thumbnail, filters));
        ImageView imageView2 = findViewById(R.id.imageViewSaturation2);
        saturationValue = 33;
        buildFilterChain(filters, 0);
        imageView2.setImageBitmap(applyFilters(thumbnail, filters));
        ImageView imageView3 = findViewById(R.id.imageViewSaturation3);
        saturationValue = 50;
        buildFilterChain(filters, 0);
        imageView3.setImageBitmap(applyFilters(thumbnail, filters));
        ImageView imageView4 = findViewById(R.id.imageViewSaturation4);
        saturationValue = 67;
        buildFilterChain(filters, 0);
        imageView4.setImageBitmap(applyFilters(thumbnail, filters));
        ImageView imageView5 = findViewById(R.id.imageViewSaturation5);
        saturationValue = 83;
        buildFilterChain(filters, 0);
        imageView5.setImageBitmap(applyFilters(thumbnail, filters));
        ImageView imageView6 = findViewById(R.id.imageViewSaturation6);
        saturationValue = 100;
        buildFilterChain(filters, 0);
        imageView6.setImageBitmap(applyFilters(thumbnail, filters));
        saturationValue = 50; // 元に戻す
    }

    // ヴィネット -----------------------
    // フィルター
    void addVignetteFilter(List<GPUImageFilter>filters) {
        // Zero adds nothing, so the default chain has no vignette stage. Otherwise a black
        // vignette is centred, starting at 0 and ending at 1 - v / 300. For example, 10 gives
        // about 0.967 and 100 gives about 0.667, so a larger value reaches full black closer to
        // the centre.
        if (vignetteValue != 0) {
            GPUImageVignetteFilter filter = new GPUImageVignetteFilter(new PointF(0.5f, 0.5f),
                    new float[] {0.0f, 0.0f, 0.0f},
                    0.0f,
                    1.0f - vignetteValue / 300.0f);
            filters.add(filter);
        }
    }

    // パネル初期化
    void setupVignettePanel() {
        // 最初と最後のサムネイル
        ImageView front = findViewById(R.id.imageViewVignetteFront);
        front.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, front.getHeight()));
        ImageView back = findViewById(R.id.imageViewVignetteBack);
        back.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, back.getHeight()));
        vignetteFrame = findViewById(R.id.frameLayoutVignette);
        // スクロール量をヴィネットの強さに反映する
        vignetteScroll = findViewById(R.id.horizontalScrollViewVignette);
        // Any non-zero reading marks the vignette as touched, which stops effect buttons from
        // overriding it. Scrolling back to 0 does not clear the mark.
        vignetteScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                if (selectedTab != TAB_VIGNETTE) {
                    return;
                }
                vignetteValue = vignetteScroll.getScrollX() * 100 / screenWidth;
                if (vignetteValue != 0) {
                    vignetteTouched = true;
                }
                refreshFilterChain();
            }
        });
        // サムネイルの初期化
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
        // Seven sample tiles again, with vignetteValue borrowed and set back to 0. The first tile
        // therefore has no vignette stage.
        ImageView imageView0 = findViewById(R.id.imageViewVignette0);
        vignetteValue = 0;
        buildFilterChain(filters, 0);
        imageView0.setImageBitmap(applyFilters(thumbnail, filters));
        ImageView imageView1 = findViewById(R.id.imageViewVignette1);
        vignetteValue = 17;
        buildFilterChain(filters, 0);
        imageView1.setImageBitmap(applyFilters(thumbnail, filters));
        ImageView imageView2 = findViewById(R.id.imageViewVignette2);
        vignetteValue = 33;
        buildFilterChain(filters, 0);
        imageView2.setImageBitmap(applyFilters(thumbnail, filters));
        ImageView imageView3 = findViewById(R.id.imageViewVignette3);
        vignetteValue = 50;
        buildFilterChain(filters, 0);
        imageView3.setImageBitmap(applyFilters(thumbnail, filters));
        ImageView imageView4 = findViewById(R.id.imageViewVignette4);
        vignetteValue = 67;
        buildFilterChain(filters, 0);
        imageView4.setImageBitmap(applyFilters(thumbnail, filters));
        ImageView imageView5 = findViewById(R.id.imageViewVignette5);
        vignetteValue = 83;
        buildFilterChain(filters, 0);
        imageView5.setImageBitmap(applyFilters(thumbnail, filters));
        ImageView imageView6 = findViewById(R.id.imageViewVignette6);
        vignetteValue = 100;
        buildFilterChain(filters, 0);
        imageView6.setImageBitmap(applyFilters(thumbnail, filters));
        vignetteValue = 0; // 元に戻す
    }

    // エフェクト ------------------------
    // フィルター
    void addEffectForIndex(List<GPUImageFilter> filters, int effect) {
        // Maps each index to its filters. highlightButton's array must list the tiles in this same
        // order. An index outside 0 to 20 adds no effect stage, leaving only the adjustment
        // filters.
        if (effect == 0) {
            addIdentityFilter(filters);
        } else if (effect == 1) {
            addMonochromeFilters(filters);
        } else if (effect == 2) {
            addSepiaFilters(filters);
        } else if (effect == 3) {
            addProcessFilter(filters);
        } else if (effect == 4) {
            addRetroFilter(filters);
        } else if (effect == 5) {
            addToasterFilter(filters);
        } else if (effect == 6) {
            addAmatorkaFilter(filters);
        } else if (effect == 7) {
            addHdrFilter(filters);
        } else if (effect == 8) {
            addArtFilter(filters);
        } else if (effect == 9) {
            addSharpenEdgeFilters(filters);
        } else if (effect == 10) {
            addSketchFilter(filters);
        } else if (effect == 11) {
            addSphereFilter(filters);
        } else if (effect == 12) {
            addLoFiFilter(filters);
        } else if (effect == 13) {
            addWaldenFilter(filters);
        } else if (effect == 14) {
            addClarendonFilter(filters);
        } else if (effect == 15) {
            addPink1977Filter(filters);
        } else if (effect == 16) {
            addXpro2Filter(filters);
        } else if (effect == 17) {
            addSutroFilter(filters);
        } else if (effect == 18) {
            addEarlybirdFilter(filters);
        } else if (effect == 19) {
            addKelvinFilter(filters);
        } else if (effect == 20) {
            addMayfairFilter(filters);
        }
    }

    /**
     * Stores the index, moves the highlight and refreshes the preview. Tile listeners set any
     * vignette preset before calling this, so the refresh already includes it.
     */
    void selectEffect(int effect) {
        effectIndex = effect;
        highlightButton(effectIndex);
        refreshFilterChain();
    }

    // 各エフェクトボタン登録
    void bindEffectViews() {
        effectScroll = findViewById(R.id.horizontalScrollViewEffect);
        // 「オリジナル画像」ボタン
        originalButton = findViewById(R.id.imageButtonOriginal);
        // 「プロセス」ボタン
        processButton = findViewById(R.id.imageButtonProcess);
        // 「パッション」ボタン
        passionButton = findViewById(R.id.imageButtonPassion);
        // 「デリシャス」ボタン
        deliciousButton = findViewById(R.id.imageButtonDelicious);
        // 「メモリー」ボタン
        memoryButton = findViewById(R.id.imageButtonMemory);
        // 「ピュア」ボタン
        pureButton = findViewById(R.id.imageButtonPure);

        // One sixth of the screen width, truncated: 1080 * 0.166666 gives 179 pixels for each
        // square tile.
        int buttonSize = (int)(screenWidth * 0.166666);
        originalButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        processButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        passionButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        deliciousButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        memoryButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        pureButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));

        // The original tile shows the thumbnail unchanged. It gets the highlight background
        // because effect 0 is selected at start.
        originalButton.setImageBitmap(thumbnail);
        originalButton.setBackground(getResources().getDrawable(R.drawable.custom_button_editor));
        originalButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unless the user has touched the vignette, each tile applies its own preset of 0
                // or 10 before selecting its effect.
                if(!vignetteTouched) {vignetteValue = 0;}
                selectEffect(0);
            }
        });

        // One list is reused, because buildFilterChain clears it before each tile and applyFilters
        // renders the tile before the next build. The adjustment fields still hold their defaults
        // here, so these tiles show the effect alone.
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
        buildFilterChain(filters, 3); // プロセス
        processButton.setImageBitmap(applyFilters(thumbnail, filters));
        processButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!vignetteTouched) {vignetteValue = 10;}
                selectEffect(3);
            }
        });

        buildFilterChain(filters, 12); // デリシャス
        deliciousButton.setImageBitmap(applyFilters(thumbnail, filters));
        deliciousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!vignetteTouched) {vignetteValue = 10;}
                selectEffect(12);
            }
        });

        buildFilterChain(filters, 13); // メモリー
        memoryButton.setImageBitmap(applyFilters(thumbnail, filters));
        memoryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!vignetteTouched) {vignetteValue = 10;}
                selectEffect(13);
            }
        });

        buildFilterChain(filters, 14); // ピュア
        pureButton.setImageBitmap(applyFilters(thumbnail, filters));
        pureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!vignetteTouched) {vignetteValue = 0;}
                selectEffect(14);
            }
        });

        buildFilterChain(filters, 5); // パッション
        passionButton.setImageBitmap(applyFilters(thumbnail, filters));
        passionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!vignetteTouched) {vignetteValue = 10;}
                selectEffect(5);
            }
        });
    }

    void bindFilterViews() {
        monochromeButton = findViewById(R.id.imageButtonMonochrome);
        sepiaButton = findViewById(R.id.imageButtonSepia);
        retroButton = findViewById(R.id.imageButtonRetro);
        hdrButton = findViewById(R.id.imageButtonHDR);
        artButton = findViewById(R.id.imageButtonArt);
        vintageButton = findViewById(R.id.imageButtonVintage);
        sketchButton = findViewById(R.id.imageButtonSketch);
        wideSphereButton = findViewById(R.id.imageButtonSphere);
        miniatureButton = findViewById(R.id.imageButtonMiniature);
        cherryButton = findViewById(R.id.imageButtonCherry);
        toyButton = findViewById(R.id.imageButtonToy);
        gothicButton = findViewById(R.id.imageButtonGothic);
        honeyButton = findViewById(R.id.imageButtonHoney);
        sunsetButton = findViewById(R.id.imageButtonSunset);
        beautyButton = findViewById(R.id.imageButtonBeauty);

        int buttonSize = (int)(screenWidth * 0.166666);
        monochromeButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        sepiaButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        retroButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        hdrButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        artButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        vintageButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        sketchButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        wideSphereButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        miniatureButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        cherryButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        toyButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        gothicButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        honeyButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        sunsetButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        beautyButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));

        // This runs at first focus after the three panels have restored their borrowed values.
        // These tiles therefore also show each effect over default adjustments.
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
        buildFilterChain(filters, 1); // モノクローム
        monochromeButton.setImageBitmap(applyFilters(thumbnail, filters));
        monochromeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!vignetteTouched) {vignetteValue = 10;}
                selectEffect(1);
            }
        });

        buildFilterChain(filters, 2); // セピア
        sepiaButton.setImageBitmap(applyFilters(thumbnail, filters));
        sepiaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!vignetteTouched) {vignetteValue = 10;}
                selectEffect(2);
            }
        });

        buildFilterChain(filters, 15); // チェリー
        cherryButton.setImageBitmap(applyFilters(thumbnail, filters));
        cherryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!vignetteTouched) {vignetteValue = 0;}
                selectEffect(15);
            }
        });

        buildFilterChain(filters, 16); // おもちゃ
        toyButton.setImageBitmap(applyFilters(thumbnail, filters));
        toyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!vignetteTouched) {vignetteValue = 10;}
                selectEffect(16);
            }
        });

        buildFilterChain(filters, 17); // ゴシック
        gothicButton.setImageBitmap(applyFilters(thumbnail, filters));
        gothicButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!vignetteTouched) {vignetteValue = 10;}
                selectEffect(17);
            }
        });

        buildFilterChain(filters, 18); // ハニー
        honeyButton.setImageBitmap(applyFilters(thumbnail, filters));
        honeyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!vignetteTouched) {vignetteValue = 10;}
                selectEffect(18);
            }
        });

        buildFilterChain(filters, 19); // サンセット
        sunsetButton.setImageBitmap(applyFilters(thumbnail, filters));
        sunsetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!vignetteTouched) {vignetteValue = 10;}
                selectEffect(19);
            }
        });

        buildFilterChain(filters, 20); // 美白
        beautyButton.setImageBitmap(applyFilters(thumbnail, filters));
        beautyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!vignetteTouched) {vignetteValue = 0;}
                selectEffect(20);
            }
        });

        buildFilterChain(filters, 7); // HDR
        hdrButton.setImageBitmap(applyFilters(thumbnail, filters));
        hdrButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!vignetteTouched) {vignetteValue = 0;}
                selectEffect(7);
            }
        });

        buildFilterChain(filters, 4); // レトロ
        retroButton.setImageBitmap(applyFilters(thumbnail, filters));
        retroButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!vignetteTouched) {vignetteValue = 10;}
                selectEffect(4);
            }
        });

        buildFilterChain(filters, 8); // アート
        artButton.setImageBitmap(applyFilters(thumbnail, filters));
        artButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!vignetteTouched) {vignetteValue = 0;}
                selectEffect(8);
            }
        });

        buildFilterChain(filters, 6); // ビンテージ
        vintageButton.setImageBitmap(applyFilters(thumbnail, filters));
        vintageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!vignetteTouched) {vignetteValue = 10;}
                selectEffect(6);
            }
        });

        buildFilterChain(filters, 10); // スケッチ
        sketchButton.setImageBitmap(applyFilters(thumbnail, filters));
        sketchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!vignetteTouched) {vignetteValue = 0;}
                selectEffect(10);
            }
        });

        buildFilterChain(filters, 11); // スフィア
        wideSphereButton.setImageBitmap(applyFilters(thumbnail, filters));
        wideSphereButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!vignetteTouched) {vignetteValue = 0;}
                selectEffect(11);
            }
        });

        buildFilterChain(filters, 9); // ミニチュア
        miniatureButton.setImageBitmap(applyFilters(thumbnail, filters));
        miniatureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!vignetteTouched) {vignetteValue = 0;}
                selectEffect(9);
            }
        });
    }

    void highlightButton(int index) {
        // Array position is the effect index, so the array must follow addEffectForIndex. For
        // example, passion at 5 matches addToasterFilter, vintage at 6 matches addAmatorkaFilter
        // and miniature at 9 matches addSharpenEdgeFilters.
        ImageButton [] buttons = new ImageButton []  {
                originalButton, monochromeButton, sepiaButton, processButton, retroButton,
                passionButton, vintageButton, hdrButton, artButton, miniatureButton,
                sketchButton, wideSphereButton, deliciousButton, memoryButton,
                pureButton, cherryButton, toyButton, gothicButton, honeyButton,
                sunsetButton, beautyButton
        };
        int count = 0;
        for (ImageButton btn: buttons) {
            // Exactly one tile gets the highlight background, and an index outside 0 to 20 clears
            // them all. Every button must already be bound, because all 21 are dereferenced here.
            if(count == index) {
                btn.setBackground(getResources().getDrawable(R.drawable.custom_button_editor));
            } else {
                btn.setBackground(null);
            }
            count++;
        }
    }

    // 読み込み時の縮小率を求める（2 を超える場合は 2 のべき乗に切り上げる）
    int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize;
        // The shorter side sets the factor: landscape images divide the height, portrait and
        // square images divide the width, and the result is rounded up. For example, 4000x3000
        // gives ceil(3000 / 2048) = 2, which is kept, while 9000x6000 gives 3, which is rounded up
        // to 4.
        if (height <= reqHeight && width <= reqWidth) {
            sampleSize = 1;
        } else if (width > height) {
            sampleSize = (int) Math.ceil((float) height / reqHeight);
        } else {
            sampleSize = (int) Math.ceil((float) width / reqWidth);
        }
        if (sampleSize > 2) {
            // Base-2 log through natural logs, then 2 raised to its ceiling: 3 becomes 4 and 5
            // becomes 8.
            sampleSize = (int) Math.pow(2.0, Math.ceil(Math.log((float) sampleSize) / Math.log(2.0)));
        }
        return sampleSize;
    }

    // 画像を読み込む
    void loadImage() {
        // 空きメモリが少ない場合は RGB_565 で読み込む
        int availableMemory = 200;
        // If the memory query fails, availableMemory keeps 200, which is below the 400 threshold,
        // so the image is decoded as RGB_565.
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService (Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // availMem is in bytes, and two divisions by 1024 give megabytes.
            availableMemory = (int)(memoryInfo.availMem / 1024 / 1024);
        } catch (Throwable t) {}
        // A failure before decodeStream returns leaves bitmap null, and onCreate then shows the
        // read error.
        try {
            // The first pass reads only the dimensions and consumes the stream. That is why a
            // second stream is opened for the real decode.
            InputStream stream = getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            options.inSampleSize = calculateSampleSize(options, 2048, 2048);
            stream = getContentResolver().openInputStream(imageUri);
            options.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel instead of four, halving the memory when less than
            // 400 MB is free.
            if (availableMemory < 400) {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            // Rotation is read and applied after decoding, so the sample size was chosen from the
            // unrotated dimensions.
            exifOrientation = readOrientation(this, imageUri);
            if (exifOrientation != 0) {
                bitmap = rotateBitmap(bitmap, exifOrientation);
            }
            stream.close();

        } catch (Throwable t) {}
    }

    // サムネイルを読み込む
    void loadThumbnail() {
        try {
            ContentResolver resolver = getContentResolver();
            // The URI is queried, and the _ID of its last row selects the media store's micro
            // thumbnail. A missing cursor, an empty result or any exception leaves thumbnail null,
            // and the bundled drawable below is used instead.
            Cursor cursor = resolver.query(imageUri, null, null, null, null);
            if(cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) cursor.close();
            } else {
                cursor.moveToLast(); // 最後の行のIDを取得
                long dbid = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                cursor.close();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                thumbnail = MediaStore.Images.Thumbnails.getThumbnail(resolver, dbid, MediaStore.Images.Thumbnails.MICRO_KIND, options);
                // The thumbnail is rotated by the degrees loadImage found, so its orientation
                // matches the main bitmap.
                if (exifOrientation != 0) {
                    thumbnail = rotateBitmap(thumbnail, exifOrientation);
                }
            }
        } catch (Throwable t) {}

        // フィルタ登録可能なサムネイルがとれなかった場合
        if (thumbnail == null) {
            thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.thumb);
        }
        // サムネイルは正方形にする
        int w = thumbnail.getWidth();
        int h = thumbnail.getHeight();
        int x = 0, y = 0;
        // Centre-crops to a square on the shorter side, then scales to thumbnailSize. For example,
        // 96x128 gives y = 16, a 96-pixel square and a scale of 154 / 96.
        if (w < h) {
            y = (h - w) / 2;
            h = w;
        } else {
            x = (w - h) / 2;
            w = h;
        }
        float ratio = (float)thumbnailSize / w;
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        thumbnail = Bitmap.createBitmap(thumbnail, x, y, w, h, matrix, true);
    }

    // 元画像の撮影日時と保存日時を保存画像の EXIF に書き込む
    void writeExifDate(String filePath) {
        // Copies the capture time from the source's EXIF and writes the current time as DateTime,
        // in EXIF's colon format. Errors are caught here, so saveBitmap still reports success when
        // the EXIF step fails.
        try {
            InputStream stream = getContentResolver().openInputStream(imageUri);
            ExifInterface srcExif = new ExifInterface(stream);
            stream.close();
            String originalDate = srcExif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            ExifInterface exif = new ExifInterface(filePath);
            String now = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault()).format(new Date());
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, originalDate);
            exif.setAttribute(ExifInterface.TAG_DATETIME, now);
            exif.saveAttributes();
        } catch (Throwable t) {
        }
    }

    // 画像を保存する
    public boolean saveBitmap(Bitmap bitmap, String filePath){
        // The parameter shadows the field of the same name. The save button passes the filtered
        // copy, not the original.
        try {
            FileOutputStream fos = new FileOutputStream(new File(filePath));
            // Writes JPEG at quality 100. The stream is closed before EXIF is written, since
            // saveAttributes rewrites the file, and the file is then added to the media store. Any
            // failure, a null path included, returns false.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            writeExifDate(filePath);
            insertIntoMediaStore(filePath);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
    
    // フィルターを適用する
    Bitmap applyFilters(Bitmap src, List<GPUImageFilter> filters) {
        // Renders offscreen through a new GPUImage, so the preview's filter is left as it is. It
        // returns a new bitmap from the given source.
        GPUImage gpuImage = new GPUImage(this);
        gpuImage.setImage(src);
        GPUImageFilterGroup group = new GPUImageFilterGroup(filters);
        gpuImage.setFilter(group);
        return gpuImage.getBitmapWithFilterApplied();
    }

    // ファイル名の生成
    String createOutputPath() {
        // Files go to a folder under the external storage root, created on demand. The name is the
        // local time down to the millisecond, plus .jpg. The method returns null when the folder
        // is missing and cannot be created.
        String filePath = null;
        String dirName = Environment.getExternalStorageDirectory().getPath() + "/SilentVideo";
        File dir = new File(dirName);
        if(dir.exists() || dir.mkdir()){
            Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
            filePath = dir + "/" + format.format(date) + ".jpg";
        }
        return  filePath;
    }

    // 広告バナーの設置
    void setupAdBanner() {
        // 広告バナーを設置する
        LinearLayout linearLayout = findViewById(R.id.linearLayoutAdView);
        // Premium users get the banner area collapsed with GONE and no AdView at all. This is why
        // the lifecycle methods check adView for null.
        if (app.isPremium()) {
            linearLayout.setVisibility(View.GONE);
            return;
        }
        // layoutの大きさからバナーのサイズを決める
        float density = getResources().getDisplayMetrics().density;
        // Ad sizes are in dp, so the laid-out pixel size is divided by the density. For example, a
        // 1080 by 150 pixel area at density 3 gives 360 by 50.
        int adWidth = (int)(linearLayout.getWidth() / density);
        int adHeight = (int)(linearLayout.getHeight() / density);
        AdSize adSize = new AdSize(adWidth, adHeight);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ad_banner_id));
        adView.setAdSize(adSize);
        // Bottom gravity keeps the banner at the lower edge of its area when the ad is shorter
        // than the area.
        linearLayout.addView(adView);
        linearLayout.setGravity(Gravity.BOTTOM);
        adView.loadAd(new AdRequestBuilder().adRequest);
    }

    // フィルタタブの背景更新
    void updateTabBackgrounds() {
        // All four tabs are cleared first, so only the selected tab keeps the highlight. An
        // unknown selectedTab leaves none highlighted.
        lightnessButton.setBackground(null);
        saturationButton.setBackground(null);
        vignetteButton.setBackground(null);
        effectButton.setBackground(null);
        Drawable background = getResources().getDrawable(R.drawable.custom_button_editor);
        switch (selectedTab) {
        case TAB_LIGHTNESS:
            lightnessButton.setBackground(background);
            break;
        case TAB_SATURATION:
            saturationButton.setBackground(background);
            break;
        case TAB_VIGNETTE:
            vignetteButton.setBackground(background);
            break;
        case TAB_EFFECT:
            effectButton.setBackground(background);
            break;
        }
    }

    // エフェクトのフィルタ処理
    // レトロ ------------------------------
    void addRetroFilter(List<GPUImageFilter> filters) {
        // Like the other cube-based effects, this hands CubeFilter a new stream on its raw
        // resource each time it is called, which includes every preview refresh while this effect
        // is selected.
        CubeFilter cubeFilter = new CubeFilter();
        cubeFilter.setCube(getResources().openRawResource(R.raw.retro));
        filters.add(cubeFilter);
    }

    // オリジナル -----------------------------
    void addIdentityFilter(List<GPUImageFilter> filters)
    {
        // A pass-through stage, so effect 0 still gives the group a first filter.
        GPUImageFilter identityFilter = new GPUImageFilter();
        filters.add(identityFilter);
    }

    // モノクローム --------------------------
    void addMonochromeFilters(List<GPUImageFilter> filters)
    {
        // The high_contrast cube is followed by contrast 1.5, which is half again over the neutral
        // 1.0.
        CubeFilter cubeFilter = new CubeFilter();
        cubeFilter.setCube(getResources().openRawResource(R.raw.high_contrast));
        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter(1.5f);
        filters.add(cubeFilter);
        filters.add(contrastFilter);
    }

    // セピア ---------------------
    void addSepiaFilters(List<GPUImageFilter> filters)
    {
        // Uses the same cube as monochrome, followed by sepia toning at full strength, intensity
        // 1.0.
        CubeFilter cubeFilter = new CubeFilter();
        cubeFilter.setCube(getResources().openRawResource(R.raw.high_contrast));
        GPUImageSepiaToneFilter sepiaFilter = new GPUImageSepiaToneFilter(1.0f);
        filters.add(cubeFilter);
        filters.add(sepiaFilter);
    }

    // パッション ------------------------------
    void addToasterFilter(List<GPUImageFilter> filters)
    {
        // Cube table for the passion tile, effect 5.
        CubeFilter cubeFilter = new CubeFilter();
        cubeFilter.setCube(getResources().openRawResource(R.raw.toaster));
        filters.add(cubeFilter);
    }

    // HDR ------------------------------
    void addHdrFilter(List<GPUImageFilter> filters)
    {
        // Arguments are shadows 0.6 and highlights 0.7. Shadows move up from their neutral 0 and
        // highlights move down from their neutral 1.
        GPUImageHighlightShadowFilter highlightShadowFilter = new GPUImageHighlightShadowFilter(0.6f, 0.7f);
        filters.add(highlightShadowFilter);
    }

    // アート --------------------------------
    void addArtFilter(List<GPUImageFilter> filters)
    {
        GPUImagePosterizeFilter posterize = new GPUImagePosterizeFilter();
        // Cuts each colour channel to five levels.
        posterize.setColorLevels(5);
        filters.add(posterize);
    }

    // ミニチュア --------------------------------
    void addSharpenEdgeFilters(List<GPUImageFilter> filters)
    {
        // The sharpen stage, at sharpness 2.0, runs before the edge stage, so the edge filter
        // receives the sharpened image.
        GPUImageSharpenFilter sharp = new GPUImageSharpenFilter();
        EdgeFilter edge = new EdgeFilter();
        sharp.setSharpness(2.0f);
        filters.add(sharp);
        filters.add(edge);
    }

    // スケッチ ---------------------------------------------
    void addSketchFilter(List<GPUImageFilter> filters)
    {
        GPUImageSketchFilter sketchFilter = new GPUImageSketchFilter();
        filters.add(sketchFilter);
    }

    // スフィア ------------------------------------
    void addSphereFilter(List<GPUImageFilter> filters)
    {
        GPUImageSphereRefractionFilter sphere = new GPUImageSphereRefractionFilter();
        // Radius in normalized texture coordinates. The centre keeps the library's default.
        sphere.setRadius(0.5f);
        filters.add(sphere);
    }

    // デリシャス --------------------------------
    void addLoFiFilter(List<GPUImageFilter> filters)
    {
        CubeFilter cubeFilter = new CubeFilter();
        cubeFilter.setCube(getResources().openRawResource(R.raw.lo_fi));
        filters.add(cubeFilter);
    }

    // メモリー -----------------------------------------------
    void addWaldenFilter(List<GPUImageFilter> filters)
    {
        CubeFilter cubeFilter = new CubeFilter();
        cubeFilter.setCube(getResources().openRawResource(R.raw.walden));
        filters.add(cubeFilter);
    }

    // ピュア -------------------------------
    void addClarendonFilter(List<GPUImageFilter> filters)
    {
        CubeFilter cubeFilter = new CubeFilter();
        cubeFilter.setCube(getResources().openRawResource(R.raw.clarendon));
        filters.add(cubeFilter);
    }

    // チェリー -----------------------------------------
    void addPink1977Filter(List<GPUImageFilter> filters)
    {
        CubeFilter cubeFilter = new CubeFilter();
        cubeFilter.setCube(getResources().openRawResource(R.raw.pink1977));
        filters.add(cubeFilter);
    }

    // プロセス ------------------------------------------------
    void addProcessFilter(List<GPUImageFilter> filters)
    {
        CubeFilter cubeFilter = new CubeFilter();
        cubeFilter.setCube(getResources().openRawResource(R.raw.process));
        filters.add(cubeFilter);
    }

    // おもちゃ  -----------------------------------------
    void addXpro2Filter(List<GPUImageFilter> filters)
    {
        CubeFilter cubeFilter = new CubeFilter();
        cubeFilter.setCube(getResources().openRawResource(R.raw.xpro2));
        filters.add(cubeFilter);
    }

    // ゴシック -----------------------------
    void addSutroFilter(List<GPUImageFilter> filters)
    {
        CubeFilter cubeFilter = new CubeFilter();
        cubeFilter.setCube(getResources().openRawResource(R.raw.sutro));
        filters.add(cubeFilter);
    }

    // ハニー -----------------------------------
    void addEarlybirdFilter(List<GPUImageFilter> filters)
    {
        CubeFilter cubeFilter = new CubeFilter();
        cubeFilter.setCube(getResources().openRawResource(R.raw.earlybird));
        filters.add(cubeFilter);
    }

    // ビンテージ ---------------------------------------------
    void addAmatorkaFilter(List<GPUImageFilter> filters)
    {
        // Decodes a bundled colour lookup image on every call. This is the only effect built on
        // GPUImageLookupFilter rather than CubeFilter.
        GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka);
        amatorka.setBitmap(image);
        filters.add(amatorka);
    }

    // サンセット ----------------------------------------
    void addKelvinFilter(List<GPUImageFilter> filters)
    {
        CubeFilter cubeFilter = new CubeFilter();
        cubeFilter.setCube(getResources().openRawResource(R.raw.kelvin));
        filters.add(cubeFilter);
    }

    // 美白 ----------------------------------
    void addMayfairFilter(List<GPUImageFilter> filters)
    {
        CubeFilter cubeFilter = new CubeFilter();
        cubeFilter.setCube(getResources().openRawResource(R.raw.mayfair));
        filters.add(cubeFilter);
    }

    // 日付フィルター
    boolean dateEnabled = false;
    /**
     * Full-size, transparent ARGB overlay carrying the date text, built by drawDateStamp. It stays
     * null when no date could be found, and the date button then does nothing.
     */
    Bitmap dateBitmap = null;
    ImageButton dateButton;

    /**
     * A normal blend draws dateBitmap over the image according to its alpha. The overlay is as
     * large as the full bitmap, so the same layer serves both the preview and the saved file.
     */
    void addDateStampFilter(List<GPUImageFilter> filters) {
        GPUImageNormalBlendFilter dateStamp = new GPUImageNormalBlendFilter();
        dateStamp.setBitmap(dateBitmap);
        filters.add(dateStamp);
    }

    // 画像の日付を取得し、打刻ビットマップを作成する
    void drawDateStamp() {
        String dateTimeString;
        try {
            InputStream stream = getContentResolver().openInputStream(imageUri);
            ExifInterface exif = new ExifInterface(stream);
            stream.close();
            // Date sources in order: the EXIF original capture time, then EXIF DateTime, then the
            // file's last-modified time from its path. When none is found, dateBitmap stays null.
            dateTimeString = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (dateTimeString == null) {
                dateTimeString = exif.getAttribute(ExifInterface.TAG_DATETIME);
                if (dateTimeString == null) {
                    String filePath = getImagePath(imageUri);
                    if (filePath != null) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
                        File file = new File(filePath);
                        Date date = new Date(file.lastModified());
                        dateTimeString = format.format(date);
                    }
                    if (dateTimeString == null) {
                        return;
                    }
                }
            }
            // Keeps only the last two digits of the year plus the month and day digits from the
            // colon format. Digits are spaced apart, groups are separated by three spaces, and a
            // leading apostrophe is added. A string shorter than ten characters throws, and the
            // catch ends the method.
            dateTimeString = "\'" + dateTimeString.substring(2, 3) + " " + dateTimeString.substring(3, 4) + "   "
                    + dateTimeString.substring(5, 6) + " " + dateTimeString.substring(6, 7) + "   "
                    + dateTimeString.substring(8, 9) + " " + dateTimeString.substring(9, 10);
        } catch (Throwable t) {
            return;
        }
        // ビットマップの作成
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The text size is a twentieth of the shorter side, so 3000x4000 gives 150. The text
        // starts seven text sizes from the right edge (x = 1950), and its baseline sits one text
        // size above the bottom (y = 3850).
        int textSize = width / 20;
        if (width > height) {
            textSize = height / 20;
        }
        int x = width - (textSize * 7);
        int y = height - textSize;
        dateBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dateBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0xff, 0x40, 0x00));
        Typeface typeface = Typeface.createFromAsset(getAssets(), "digital-7.ttf");
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        canvas.drawText(dateTimeString, x, y, paint);
        // コンバート
        GPUImage gpuImage = new GPUImage(this);
        // A slight Gaussian blur softens the digit edges, and the blurred copy replaces the sharp
        // overlay.
        gpuImage.setFilter(new GPUImageGaussianBlurFilter(0.5f));
        dateBitmap = gpuImage.getBitmapWithFilterApplied(dateBitmap);
    }

    // リセットの確認
    boolean isDefaultEdit() {
        // True only when every field matches its starting value. It decides whether saving,
        // resetting and the exit confirmation do anything. vignetteTouched is not part of the
        // test.
        return lightnessValue == 50 && saturationValue == 50 &&
                vignetteValue == 0 && effectIndex == 0 && !dateEnabled;
    }

    // フーターの表示・非表示
    boolean toolsVisible = true;

    /**
     * Hides or shows the top buttons and the footer together. INVISIBLE keeps their space, so the
     * preview does not shift when they toggle.
     */
    void toggleToolsVisibility() {
        if (toolsVisible) {
            returnButton.setVisibility(View.INVISIBLE);
            saveButton.setVisibility(View.INVISIBLE);
            dateButton.setVisibility(View.INVISIBLE);
            footerLayout.setVisibility(View.INVISIBLE);
        } else {
            returnButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            dateButton.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
        }
        toolsVisible = !toolsVisible;
    }
}
