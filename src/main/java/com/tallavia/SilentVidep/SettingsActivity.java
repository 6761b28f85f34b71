/*
 * Hosts the app's settings screen, which stores user choices in the shared settings store, links
 * out to sharing targets and related apps, and shows a native ad sized to the space left below the
 * list. onCreate gathers the app object, settings store and helpers, then initViews inflates the
 * layout and attaches every click handler. onResume copies stored values and "new" labels into the
 * views through refreshViews and sets a flag. The next window focus change consumes that flag to
 * size and load the ad once the layout has real heights. Each option dialog writes its choice to
 * the store and updates the matching text at once.
 */
package com.tallavia.SilentVidep;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Application object cast in onCreate; supplies the settings store, the premium state and
     * event logging used throughout.
     */
    App app;
    /**
     * Same object as app.settings, so every write here goes to the store the rest of the app reads
     * through that field.
     */
    SettingsStore settings;
    FeedbackHelper feedback;
    BillingHelper2 billing;
    AlertDialog dialog;
    /**
     * Store link for this package, built in initViews; all share paths read it, so it must be
     * assigned before any share button can be tapped.
     */
    String shareUrl;
    /**
     * Holds the dialog opened most recently; the item and button listeners dismiss through this
     * field, so opening another dialog replaces what they close.
     */
    AlertDialogBuilder dialogBuilder;
    /**
     * Current ad loader; destroyed before a new one replaces it and again in onDestroy.
     */
    AdRequestBuilder nativeAdLoader;
    /**
     * Set by onResume and cleared by the next onWindowFocusChanged, so the ad loads once per
     * resume and only after layout.
     */
    boolean resumed;

    /**
     * "New" badges beside the purchase row and each linked app row; their visibility is set in
     * refreshViews.
     */
    TextView premiumNewLabel;
    TextView silentCameraNewLabel;
    TextView cameraMuteNewLabel;
    TextView textScannerNewLabel;
    TextView qrCodeReaderNewLabel;
    TextView linkCameraNewLabel;
    TextView artFilterNewLabel;
    TextView arMeasureNewLabel;
    /**
     * Reflects app.isPremium() only; made non-clickable in initViews so the user cannot toggle it
     * directly.
     */
    Switch premiumSwitch;
    Switch vibrationSwitch;
    /**
     * Show the current volume-key and video-size choices; written by the choice dialogs and by
     * refreshViews.
     */
    TextView volumeKeyText;
    TextView videoSizeText;

    /**
     * Returns true only when Build.DEVICE exactly matches an entry in deviceNames; the match is
     * case-sensitive, and a null device or any Throwable gives false.
     */
    static boolean isArMeasureDevice() {
        try {
            String device = Build.DEVICE;
            if (device == null) return false;
            // Linear scan over the few hundred names; it runs once, from initViews.
            for (String d : deviceNames) {
                if (device.equals(d)) return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Starts the installed app through its launch intent; when the package is not installed, opens
     * its store page instead and logs a "link_app" event.
     */
    void openOrInstallApp(String packageName) {
        try {
            PackageManager pm = getPackageManager();
            // getLaunchIntentForPackage returns null when the package is missing or has no
            // launcher activity, which is what sends control to the store branch.
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                // open Google Play if not installed
                app.logEvent("link_app", "app", packageName);
                intent = new Intent(Intent.ACTION_VIEW);
                // For example "com.tallavia.TextScanner" gives
                // ".../store/apps/details?id=com.tallavia.TextScanner".
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                // Restricting the intent to the store's package means that, when the store is
                // absent, startActivity throws and the catch below swallows it, so the tap does
                // nothing.
                intent.setPackage("com.android.vending");
            }
            startActivity(intent);
        } catch (Throwable e) {
        }
    }

    /**
     * Opens the URL held in a string resource with ACTION_VIEW; a missing handler or a malformed
     * URL ends silently in the catch.
     */
    void openPrivacyPolicy() {
        try {
            String url = getString(R.string.privacy_policy_url);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Throwable e) {
        }
    }

    /**
     * Writes the default for each key; the vibration, volumeKey and videoSize values match the
     * fallbacks refreshViews passes to the getters (false, 0, 2).
     */
    void resetSettings() {
        settings.putBoolean("vibration", false);
        settings.putInt("volumeKey", 0);
        settings.putInt("videoSize", 2);
        // White balance and color effect reset to the first entry of CameraFragment's mode arrays,
        // and night mode to 1; none of these three are shown on this screen.
        settings.putString("whiteBalance", CameraFragment.whiteBalanceModes[0]);
        settings.putString("colorEffect", CameraFragment.colorEffectModes[0]);
        settings.putInt("nightMode", 1);
        // Redraws the switch and texts from the new values; the setChecked inside fires the
        // vibration listener, which writes the same false value again.
        refreshViews();
    }

    /**
     * Premium users get the ad container hidden; everyone else gets it sized to fill the height
     * left below the header and list, with a floor of ad_native_height.
     */
    void loadNativeAd() {
        if (!app.isPremium()) {
            Point size = new Point();
            // Display size in pixels; used only for its height.
            getWindowManager().getDefaultDisplay().getSize(size);
            // These heights are zero before the first layout pass, which is why this runs from
            // onWindowFocusChanged and not from onCreate.
            int headerHeight = findViewById(R.id.linearLayoutHeader).getHeight();
            int listHeight = findViewById(R.id.linearLayoutList).getHeight();
            // Example: screen 1920, header 160, list 1400 gives 360; with a 250 minimum and a 16
            // margin the container gets 344. If 360 were 240 instead, the container would get 250.
            int height = size.y - headerHeight - listHeight;
            int minHeight = getResources().getDimensionPixelSize(R.dimen.ad_native_height);
            if (height > minHeight) {
                int margin = getResources().getDimensionPixelSize(R.dimen.margin_medium);
                height = height - margin;
            } else {
                height = minHeight;
            }
            FrameLayout layoutNativeAd = findViewById(R.id.frameLayoutNativeAd);
            ViewGroup.LayoutParams params = layoutNativeAd.getLayoutParams();
            params.height = height;
            layoutNativeAd.setLayoutParams(params);
            // Frees the earlier loader, if any, before a new one is made for the same container on
            // a later resume.
            if (nativeAdLoader != null) nativeAdLoader.destroy();
            nativeAdLoader = new AdRequestBuilder(this, R.id.frameLayoutNativeAd);
            nativeAdLoader.load();
        } else {
            findViewById(R.id.frameLayoutNativeAd).setVisibility(View.GONE);
        }
    }

    void initViews() {
        // Must run before refreshViews, which dereferences the view fields assigned below;
        // onCreate calls this, and onResume follows it.
        setContentView(R.layout.activity_settings);

        ImageButton imageButtonReturn = findViewById(R.id.imageButtonReturn);
        imageButtonReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.imageButtonLine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share button passes a fixed package name; shareToApp does nothing if that
                // package is not installed.
                shareToApp("jp.naver.line.android");
            }
        });
        findViewById(R.id.imageButtonFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToApp("com.facebook.katana");
            }
        });
        findViewById(R.id.imageButtonTwitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToApp("com.twitter.android");
            }
        });
        // The device language is appended, e.g. "ja" gives "...details?id=<package>&hl=ja".
        shareUrl = "https://play.google.com/store/apps/details?id=" + getPackageName()
                + "&hl=" + Locale.getDefault().getLanguage();
        // Sends the subject and store link to a single mail package; if it is absent,
        // startActivity throws and the catch ignores the tap.
        findViewById(R.id.imageButtonGmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.recommend_text));
                    intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                    intent.setType("text/Gmail");
                    intent.setPackage("com.google.android.gm");
                    startActivity(intent);
                } catch (Throwable e) {
                }
            }
        });

        premiumNewLabel = findViewById(R.id.textViewNewLabelPremiumEdition);
        premiumSwitch = findViewById(R.id.switchPremiumEdition);
        premiumSwitch.setClickable(false);
        LinearLayout linearLayoutPremiumEdition = findViewById(R.id.linearLayoutPremiumEdition);
        // Opens the purchase screen only for non-premium users; a premium user's tap does nothing.
        linearLayoutPremiumEdition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.isPremium()) {
                    // Records the version code under a key whose suffix, "PurchaseActivity", is
                    // the same string refreshViews passes to billing.isNew.
                    settings.putInt("versionCodeOpen_PurchaseActivity", BillingHelper2.VERSION_CODE);
                    Intent intent = new Intent(SettingsActivity.this, PurchaseActivity.class);
                    startActivity(intent);
                }
            }
        });
        vibrationSwitch = findViewById(R.id.switchVibration);
        // Persists every change, including the ones made by setChecked from refreshViews and from
        // the row click below.
        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.putBoolean("vibration", isChecked);
            }
        });
        LinearLayout llVibration = findViewById(R.id.linearLayoutVibration);
        llVibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored value, not the switch, then flips both; setChecked then fires
                // the listener above, which writes the same flipped value once more.
                boolean oldValue = settings.getBoolean("vibration", false);
                settings.putBoolean("vibration", !oldValue);
                vibrationSwitch.setChecked(!oldValue);
            }
        });
        volumeKeyText = findViewById(R.id.textViewVolumeKey);
        LinearLayout llVolumeKey = findViewById(R.id.linearLayoutVolumeKey);
        llVolumeKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both option rows open a list dialog that saves the choice and updates the row
                // text at once.
                chooseVolumeKey();
            }
        });
        videoSizeText = findViewById(R.id.textViewVideoSize);
        LinearLayout llVideoSize = findViewById(R.id.linearLayoutVideoSize);
        llVideoSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseVideoSize();
            }
        });

        LinearLayout linearLayoutReset = findViewById(R.id.linearLayoutReset);
        linearLayoutReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reset happens only through the confirmation dialog's positive button.
                confirmReset();
            }
        });

        LinearLayout linearLayoutRate = findViewById(R.id.linearLayoutRate);
        linearLayoutRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating and reporting are delegated to the feedback helper that is current when
                // the row is tapped.
                feedback.rate();
            }
        });
        LinearLayout linearLayoutReport = findViewById(R.id.linearLayoutReport);
        linearLayoutReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback.report();
            }
        });
        LinearLayout linearLayoutShare = findViewById(R.id.linearLayoutShare);
        linearLayoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
        LinearLayout linearLayoutPrivacyPolicy = findViewById(R.id.linearLayoutPrivacyPolicy);
        linearLayoutPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });

        cameraMuteNewLabel = findViewById(R.id.textViewNewLabelCameraMute);
        LinearLayout linearLayoutCameraMute = findViewById(R.id.linearLayoutCameraMute);
        String language = Locale.getDefault().getLanguage();
        // The camera-mute row is offered only when the device language is Japanese ("ja"); in any
        // other language the row is hidden and gets no listener.
        if (language.equals(Locale.JAPANESE.getLanguage())) {
            linearLayoutCameraMute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOrInstallApp("com.tallavia.CameraMute");
                    // Stored after the open attempt even if the launch failed, because
                    // openOrInstallApp swallows its own exceptions; the key suffix matches the
                    // string refreshViews passes to billing.isNew for this row's badge.
                    settings.putInt("versionCodeOpen_com.tallavia.CameraMute", BillingHelper2.VERSION_CODE);
                }
            });
        } else {
            linearLayoutCameraMute.setVisibility(View.GONE);
        }
        silentCameraNewLabel = findViewById(R.id.textViewNewLabelSilentCamera);
        LinearLayout linearLayoutSilentCamera = findViewById(R.id.linearLayoutSilentCamera);
        linearLayoutSilentCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the other app rows: open or go to the store, then record the
                // version code under "versionCodeOpen_" plus the package name.
                openOrInstallApp("com.tallavia.SilentCamera");
                settings.putInt("versionCodeOpen_com.tallavia.SilentCamera", BillingHelper2.VERSION_CODE);
            }
        });

        textScannerNewLabel = findViewById(R.id.textViewNewLabelTextScanner);
        LinearLayout linearLayoutTextScanner = findViewById(R.id.linearLayoutTextScanner);
        linearLayoutTextScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrInstallApp("com.tallavia.TextScanner");
                settings.putInt("versionCodeOpen_com.tallavia.TextScanner", BillingHelper2.VERSION_CODE);
            }
        });

        qrCodeReaderNewLabel = findViewById(R.id.textViewNewLabelQrCodeReader);
        LinearLayout linearLayoutQrCodeReader = findViewById(R.id.linearLayoutQrCodeReader);
        linearLayoutQrCodeReader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrInstallApp("com.tallavia.QRcodeReader");
                settings.putInt("versionCodeOpen_com.tallavia.QRcodeReader", BillingHelper2.VERSION_CODE);
            }
        });

        artFilterNewLabel = findViewById(R.id.textViewNewLabelArtFilter);
        LinearLayout linearLayoutArtFilter = findViewById(R.id.linearLayoutArtFilter);
        linearLayoutArtFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrInstallApp("com.tallavia.ArtFilter");
                settings.putInt("versionCodeOpen_com.tallavia.ArtFilter", BillingHelper2.VERSION_CODE);
            }
        });

        linkCameraNewLabel = findViewById(R.id.textViewNewLabelLinkCamera);
        LinearLayout linearLayoutLinkCamera = findViewById(R.id.linearLayoutLinkCamera);
        linearLayoutLinkCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrInstallApp("com.tallavia.LinkCamera");
                settings.putInt("versionCodeOpen_com.tallavia.LinkCamera", BillingHelper2.VERSION_CODE);
            }
        });

        arMeasureNewLabel = findViewById(R.id.textViewNewLabelArMeasure);
        LinearLayout linearLayoutArMeasure = findViewById(R.id.linearLayoutArMeasure);
        // The AR row appears only on devices listed in deviceNames; on other devices its divider
        // is hidden too, so no stray separator is left.
        if (isArMeasureDevice()) {
            linearLayoutArMeasure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOrInstallApp("com.tallavia.ArMeasure");
                    settings.putInt("versionCodeOpen_com.tallavia.ArMeasure", BillingHelper2.VERSION_CODE);
                }
            });
        } else {
            linearLayoutArMeasure.setVisibility(View.GONE);
            findViewById(R.id.imageViewArMeasureDivider).setVisibility(View.GONE);
        }

        // Replaces the helper made in onCreate, so the rate and report rows, which read the field
        // at click time, use this instance; shouldShow decides whether a feedback prompt appears
        // on this launch.
        feedback = new FeedbackHelper(this, dialog);
        if (feedback.shouldShow()) {
            feedback.show();
        }
    }

    /**
     * Sends the store link as plain text with no target package, so the system resolves which app
     * receives it.
     */
    void shareApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        startActivity(intent);
    }

    /**
     * Returns silently when the target package has no launch intent, that is, when it is not
     * installed.
     */
    void shareToApp(String packageName) {
        try {
            PackageManager packageManager = getPackageManager();
            Intent checkIntent = packageManager.getLaunchIntentForPackage(packageName);
            if (checkIntent == null) return;

            Intent shareIntent = new Intent();
            // This one target is reached through its own URI scheme, with the recommend text, five
            // spaces and shareUrl in the URI path; the other targets get a standard ACTION_SEND
            // addressed to their package.
            if (packageName.equals("jp.naver.line.android")) {
                shareIntent.setAction(Intent.ACTION_VIEW);
                shareIntent.setData(Uri.parse("line://msg/text/" + getString(R.string.recommend_text)
                        + "     " + shareUrl));
            } else {
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setPackage(packageName);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
            }
            startActivity(shareIntent);
            // Logged only when startActivity returned without throwing.
            app.logEvent("share", "app", packageName);
        } catch (Throwable e) {
        }
    }

    /**
     * Only the positive button resets; the other two buttons pass a null listener, so
     * resetSettings is never called from them.
     */
    void confirmReset() {
        dialogBuilder = new AlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.reset);
        dialogBuilder.setMessage(R.string.reset_alert);
        dialogBuilder.setPositiveButton(R.string.yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSettings();
                // Dismissed through the field, which still points to this dialog because no other
                // dialog can be opened while it is showing.
                dialogBuilder.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(R.string.no, null);
        dialogBuilder.setNeutralButton(R.string.cancel, null);
        dialogBuilder.show();
    }

    void chooseVideoSize() {
        dialogBuilder = new AlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.video_size);
        // List order defines the stored value: position 0, 1 or 2 is saved as videoSize and mapped
        // back to the same strings in refreshViews.
        String[] values = {getString(R.string.video_size_vga), getString(R.string.video_size_hd),
                getString(R.string.video_size_fhd)};
        dialogBuilder.setItems(values, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the second entry stores 1 and shows the HD text without waiting
                // for the next refreshViews.
                if (position == 0) {
                    settings.putInt("videoSize", 0);
                    videoSizeText.setText(getString(R.string.video_size_vga));
                } else if (position == 1) {
                    settings.putInt("videoSize", 1);
                    videoSizeText.setText(getString(R.string.video_size_hd));
                } else if (position == 2) {
                    settings.putInt("videoSize", 2);
                    videoSizeText.setText(getString(R.string.video_size_fhd));
                }
                dialogBuilder.dismiss();
            }
        });
        dialogBuilder.show();
    }

    void chooseVolumeKey() {
        dialogBuilder = new AlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.volumekey);
        // The list shows two entries, so a tap yields position 0 or 1; the stored number is the
        // position itself.
        String[] values = {getString(R.string.none), getString(R.string.shutter)};
        dialogBuilder.setItems(values, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The values 0 to 3 map to the same four texts that refreshViews uses, keeping
                    // both paths in step.
                    if (position == 0) {
                        settings.putInt("volumeKey", 0);
                        volumeKeyText.setText(getString(R.string.none));
                } else if (position == 1) {
                        settings.putInt("volumeKey", 1);
                    volumeKeyText.setText(getString(R.string.shutter));
                } else if (position == 2) {
                    settings.putInt("volumeKey", 2);
                    volumeKeyText.setText(getString(R.string.zoom));
                } else if (position == 3) {
                    settings.putInt("volumeKey", 3);
                    volumeKeyText.setText(getString(R.string.exposure));
                }
                dialogBuilder.dismiss();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Reloads every visible value from the store, then the premium state and the badges; it runs
     * on each resume and after a reset.
     */
    void refreshViews() {
        vibrationSwitch.setChecked(settings.getBoolean("vibration", false));
        // The fallback 0 matches the reset value; a stored number outside 0 to 3 matches no branch
        // and leaves the text as it was.
        int index = settings.getInt("volumeKey", 0);
        if (index == 0) {
            volumeKeyText.setText(getString(R.string.none));
        } else if (index == 1) {
            volumeKeyText.setText(getString(R.string.shutter));
        } else if (index == 2) {
            volumeKeyText.setText(getString(R.string.zoom));
        } else if (index == 3) {
            volumeKeyText.setText(getString(R.string.exposure));
        }
        // The fallback here is 2, the same default resetSettings writes.
        index = settings.getInt("videoSize", 2);
        if (index == 0) videoSizeText.setText(getString(R.string.video_size_vga));
        else if (index == 1) videoSizeText.setText(getString(R.string.video_size_hd));
        else if (index == 2) videoSizeText.setText(getString(R.string.video_size_fhd));

        // Refresh runs first so that the isNew queries below see its result; the return value of
        // the PurchaseActivity query is not read.
        billing.refresh();
        billing.isNew("PurchaseActivity");
        // the premium label is always shown
        boolean newFlag = true;
        if (newFlag) {
            premiumNewLabel.setVisibility(View.VISIBLE);
        } else {
            premiumNewLabel.setVisibility(View.GONE);
        }
        // The switch follows the app's premium state on every resume, so a purchase made on the
        // purchase screen shows when the user returns here.
        premiumSwitch.setChecked(app.isPremium());

        // Each badge is shown when billing.isNew returns true for the package string also used as
        // the suffix of that row's versionCodeOpen_ key.
        boolean isNew = billing.isNew("com.tallavia.CameraMute");
        if (isNew) {
            cameraMuteNewLabel.setVisibility(View.VISIBLE);
        } else {
            cameraMuteNewLabel.setVisibility(View.GONE);
        }
        isNew = billing.isNew("com.tallavia.SilentCamera");
        if (isNew) {
            silentCameraNewLabel.setVisibility(View.VISIBLE);
        } else {
            silentCameraNewLabel.setVisibility(View.GONE);
        }
        isNew = billing.isNew("com.tallavia.TextScanner");
        if (isNew) {
            textScannerNewLabel.setVisibility(View.VISIBLE);
        } else {
            textScannerNewLabel.setVisibility(View.GONE);
        }
        isNew = billing.isNew("com.tallavia.QRcodeReader");
        if (isNew) {
            qrCodeReaderNewLabel.setVisibility(View.VISIBLE);
        } else {
            qrCodeReaderNewLabel.setVisibility(View.GONE);
        }
        isNew = billing.isNew("com.tallavia.LinkCamera");
        if (isNew) {
            linkCameraNewLabel.setVisibility(View.VISIBLE);
        } else {
            linkCameraNewLabel.setVisibility(View.GONE);
        }
        isNew = billing.isNew("com.tallavia.ArtFilter");
        if (isNew) {
            artFilterNewLabel.setVisibility(View.VISIBLE);
        } else {
            artFilterNewLabel.setVisibility(View.GONE);
        }
        isNew = billing.isNew("com.tallavia.ArMeasure");
        if (isNew) {
            arMeasureNewLabel.setVisibility(View.VISIBLE);
        } else {
            arMeasureNewLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this screen, the same as the return button.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app, settings and billing fields are assigned before initViews, because the
        // listeners and the later refreshViews use them.
        app = (App)getApplication();
        settings = app.settings;
        feedback = new FeedbackHelper(this, dialog);
        billing = new BillingHelper2(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad loader, if one was made, when the screen is destroyed.
        if (nativeAdLoader != null) nativeAdLoader.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after initViews on the first resume and again on every later return to this screen.
        refreshViews();

        // Arms the one-time ad load for the next window focus change.
        resumed = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus changes happen on both gain and loss; whichever comes first after a resume loads
        // the ad, and later ones, such as a dialog taking focus, do not reload it.
        if (resumed) {
            loadNativeAd();
            resumed = false;
        }
    }

    // Build.DEVICE values on which the AR measure app is offered
    static final String[] deviceNames = {"scarlet_cheets", "ASUS_I01WD", "ASUS_A002", "ASUS_Z01QD_1", "ASUS_A002_2",
            "ASUS_A002_1", "ASUS_I001_1", "GM9PLUS_s", "blueline", "sailfish", "crosshatch", "sargo", "coral", "bonito",
            "flame", "walleye", "marlin", "generic_x86", "generic_x86_64", "generic_x86_arm", "taimen", "HWEML",
            "HWCLT", "HW-01K", "HWCOL", "HWEVR", "HWELE", "HWJKM-H", "HWVOG", "HW-02L", "HWHMA", "HWINE", "HWANE",
            "angler", "HWVCE", "HWJSN-H", "HWLYA", "HWPAR", "HWPCT", "HWNEO", "HWTNY", "HWSNE", "Infinix-X610", "KYV46",
            "cv7an", "anna", "L-02K", "alphaamz", "alphalm", "alphaplus", "mhn", "mh", "phoenix_sprout", "lucye",
            "cv7as", "L-01L", "cv7as-pr", "judyln", "L-01K", "judyp", "betalm", "judypn", "falcon", "tf10", "tf10w",
            "flashlm", "mh2lm", "flashlmdd", "joan", "ocean", "ocean_n", "kane_sprout", "troika_sprout", "troika",
            "def", "channel", "lima", "foles", "river", "river_n", "sanders_n", "sanders", "sanders_nt", "sofia",
            "beckham", "payton", "payton_sprout", "lake", "lake_n", "sofiap", "deen_sprout", "doha", "doha_n", "nash",
            "messi", "parker", "ali_n", "ali", "sofiar", "chef_sprout", "evert_n", "evert_nt", "evert", "PL2_sprout",
            "A1N_sprout", "A1N", "CTL_sprout", "B2N_sprout", "B2N", "NB1", "DRG_sprout", "PNX_sprout", "PNXN",
            "OnePlus7TPro", "OnePlus7T", "OnePlus7TTMO", "OnePlus7ProNR", "OnePlus7Pro", "OP7ProNRSpr",
            "OnePlus7ProTMO", "OnePlus5T", "OnePlus7", "OnePlus3T", "OnePlus5", "OnePlus6TSingle", "OnePlus6T",
            "OnePlus7TProNR", "OnePlus6", "5656MB", "5622-5623MB", "OP4847", "OP4847L1", "7614MB", "RMX1853", "OP4845",
            "OP4845L1", "OP4B83L1", "RMX1901CN", "OP4A89", "OP48A1", "OP48A1L1", "7563-7577MB", "RMX1911", "OP47CFL1",
            "7640MB", "7499-7534MB", "CPH1877", "PBDM00", "PBDT00", "OP47DD", "OP47DDL1", "OP4B65L1", "OP4863",
            "OP4679", "OP486B", "RMX1851", "RMX1921L1", "RMX1921", "RMX1931L1", "RMX1931CN", "RMX1991CN", "RMX1992L1",
            "RMX1993L1", "RMX1971CN", "RMX1911L1", "RMX1919", "RMX1925", "RMX1973", "RMX1971", "RMX1971L1", "davinci",
            "davinciin", "lavender", "raphael", "raphaelin", "dreamlteks", "dreamqltecmcc", "dreamqltechn", "SC-02J",
            "dreamqltecan", "dreamqltesq", "dreamqlteue", "dreamlte", "SCV36", "gts3lltechn", "gts3llte", "gts3lltekx",
            "gts3lltevzw", "gts3lwifi", "gts3lwifichn", "gts3llteusc", "j5nlte", "j5y17ltektt", "j5y17lte",
            "j5y17lteskt", "j5lte", "j5ltekx", "j5y17ltelgt", "j5ylte", "j5ltechn", "j53g", "SCV37", "greatqlteue",
            "greatqlte", "greatlteks", "greatqltecs", "greatqltechn", "greatlte", "SC-01K", "greatqltecmcc", "d1x",
            "x1s", "jackpotltecan", "jackpotlteks", "jackpotlte", "a5y17lte", "a5y17ltecan", "a5y17ltelgt",
            "a5y17ltektt", "a5y17lteskt", "m31", "beyond1q", "beyond1", "SCV41", "SC-03L", "beyond0q", "beyond0", "d2q",
            "d2s", "SC-01M", "SCV45", "jackpot2lte", "j7poplteusc", "j7popelteue", "j75ltektt", "j7toplteue",
            "j7y17lte", "j7ltechn", "j7elte", "j7toplteatt", "j7e3g", "r7", "j7y17ltektt", "gtactivexlwifi",
            "gtactivexl", "d1q", "d1", "a60q", "hero2qltecctvzw", "hero2lte", "hero2lteskt", "SCV33", "hero2qlteatt",
            "hero2qlteue", "hero2ltelgt", "hero2qltevzw", "hero2ltektt", "hero2qltetmo", "hero2ltebmc", "SC-02H",
            "hero2qltechn", "hero2qltespr", "hero2qlteusc", "y2s", "a30", "SCV43-j", "SCV43-u", "SCV43", "a3y17lte",
            "a71", "d2x", "d2xq2", "d2xq", "a6elteatt", "a6eltemtr", "a6elteaio", "a6lte", "a6eltetmo", "a6elteue",
            "a6eltespr", "a6lteks", "xcoverpro", "m21", "SC-51A", "x1q", "SCG01", "a51", "a7y17lteskt", "a7y17lte",
            "star2lte", "star2lteks", "star2qltecs", "star2qltesq", "SCV39", "star2qltechn", "SC-03K", "star2qlteue",
            "y2q", "SC-01L", "crownqltechn", "crownlteks", "crownqltecs", "crownlte", "SCV40", "crownqltesq",
            "crownqlteue", "a70s", "gts4lltespr", "gts4llteatt", "gts4lwifi", "gts4llte", "gts4lltechn", "gts4llteusc",
            "gts4lltetmo", "gts4lltekx", "gts4lltevzw", "gts4lwifichn", "SC-02K", "starqltechn", "starqltecs", "SCV38",
            "starlteks", "starlte", "starqltecmcc", "starqlteue", "starqltesq", "heroqltemtr", "heroltebmc",
            "heroltelgt", "heroqltespr", "heroqltechn", "heroltektt", "heroqltevzw", "heroqlteue", "heroqlteaio",
            "heroqlteatt", "heroqltelra", "herolteskt", "heroqlteusc", "heroqlteacg", "heroqltetfnvzw", "heroqltetmo",
            "heroqltecctvzw", "herolte", "r3q", "j5y17ltextc", "j5y17ltedx", "beyondxq", "beyondx", "r1q", "gts6lwifi",
            "gts6l", "r5q", "bloomq", "SCV47", "m30s", "SC-05L", "z3q", "z3s", "zodiac", "beyond2q", "SCV42", "beyond2",
            "SC-04L", "winner", "a40", "a7y18lte", "a7y18lteks", "SCV44", "SCV35", "dream2lteks", "dream2lte",
            "dream2qltecan", "dream2qlteue", "dream2qltechn", "dream2qltesq", "SC-03J", "gts6x", "a50s", "a50", "a70q",
            "gts4lv", "gts4lvwifi", "gts4lvwifichn", "a7ltectc", "a7ltechn", "a7y18ve", "a7ltelgt", "a7lteskt",
            "a7ltektt", "a7lte", "a73g", "a7alte", "SH-M12", "SH-M11", "SG901SH", "SH-RM11", "PCZ-u", "NAX", "SH-04L",
            "SG808SH", "OBY", "PCZ", "SH-01M", "SH-02M", "QDA", "SH-R10", "SG906SH", "J9150", "H8216", "H8266", "H8276",
            "H8296", "SOV37", "SO-03K", "702SO", "SO-01M", "901SO", "J9210", "J8210", "SOV41", "J8270", "SO-04J",
            "G8142", "G8141", "G8188", "701SO", "G8342", "G8343", "SOV36", "G8341", "SO-01K", "SOV38", "SO-04K",
            "H8166", "H8116", "801SO", "H9493", "H9436", "SOV39", "H8416", "SO-01L", "H8314", "H8324", "SO-05K",
            "J8110", "J9110", "SOV40", "SO-03L", "802SO", "J8170", "G8441", "SO-02K", "TECNO-CC9", "TECNO-AB7", "U3AR",
            "PD1824", "1912", "PD1805", "1805", "1913", "1813", "W-P611", "polaris", "sirius", "perseus", "dipper",
            "grus", "beryllium", "violet", "cepheus", "laurel_sprout", "TC72", "TC77", "TC52", "TC57"};
}
