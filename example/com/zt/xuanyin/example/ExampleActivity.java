/*
 * Builds a signed ad request for one slot and posts it to the URL taken from the launching intent.
 * The callbacks nest: postJson's success hands the body to the parser, and the parser's success
 * calls show, while either failure only prints its message. show uses one parsed ad twice: once as
 * a banner placed in the activity's vertical layout, and once as an interstitial dialog. Each
 * display gets its own Printer, so every listener event is printed with the name of the display it
 * came from.
 */
package com.zt.xuanyin.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.zt.xuanyin.Interface.AdHtmlListener;
import com.zt.xuanyin.Interface.InitCallBack;
import com.zt.xuanyin.Interface.ResultType;
import com.zt.xuanyin.entity.model.NativeObject;
import com.zt.xuanyin.utils.DeviceUtils;
import com.zt.xuanyin.utils.HttpUtils;
import com.zt.xuanyin.utils.NativeAdParser;
import com.zt.xuanyin.view.AdView;
import com.zt.xuanyin.view.InsertDialog;

import java.util.List;

/**
 * The library's example: an app's part and no more. It asks the ad server (the extra AD_URL) for an ad
 * for SLOT, reads the answer, shows the ad as a banner in its own layout and as an interstitial, and
 * prints each step.
 */
public class ExampleActivity extends Activity {
    /**
     * Intent extra key for the ad URL; getStringExtra returns null when the launching intent lacks
     * it, and that null is what postJson then receives.
     */
    public static final String AD_URL = "AD_URL";
    public static final String SLOT = "example-banner";

    /**
     * Created in onCreate and kept so that show, which runs later from the callbacks, can pass it
     * to AdView.
     */
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        // Built synchronously before the post from the context's device facts plus app id, slot
        // and secret; the same context also supplies the user agent sent with the post.
        String request = DeviceUtils.buildRequestJson(this, "example-app", SLOT, "example-secret");
        System.out.println("request built for slot " + SLOT);
        // The answer is delivered on the main looper, so the nested parser callback and show run
        // there too and can create views directly.
        HttpUtils.postJson(this, getIntent().getStringExtra(AD_URL), request, DeviceUtils.getUserAgent(this), new ResultType() {
            @Override
            public void success(String result) {
                NativeAdParser.getInstance().parseNativeAds(result, new InitCallBack() {
                    @Override
                    public void success(List<NativeObject> nativeObjects) {
                        // Only the first parsed ad is used; any further ads in the list are
                        // ignored.
                        show(nativeObjects.get(0));
                    }

                    @Override
                    public void fail(String error) {
                        System.out.println("no ad: " + error);
                    }
                });
            }

            @Override
            public void fail(String error) {
                System.out.println("request failed: " + error);
            }
        });
    }

    private void show(NativeObject ad) {
        System.out.println("ad received: \"" + ad.title + "\" for slot " + ad.slot_id + ", " + ad.width + "x" + ad.height);
        // Banner and interstitial share the same ad object but get separate Printers, so output
        // such as "banner shown" says which one fired.
        new AdView(this, ad, layout, new Printer("banner"));
        InsertDialog dialog = new InsertDialog(this, ad);
        // The setters return the dialog, so page, size and listener are chained before show is
        // called.
        dialog.setPage(ad.html).setWidth(ad.width).setHeight(ad.height).setListener(new Printer("interstitial"));
        dialog.show(true, false);
    }

    /**
     * Prints each event prefixed with its name, e.g. "interstitial clicked" when the dialog
     * reports OnClick.
     */
    private static class Printer implements AdHtmlListener {
        private final String name;

        Printer(String name) {
            this.name = name;
        }

        @Override public void onADReady() { System.out.println(name + " ready"); }
        @Override public void AdShow() { System.out.println(name + " shown"); }
        @Override public void OnClick() { System.out.println(name + " clicked"); }
        @Override public void onAdClose() { System.out.println(name + " closed"); }
        @Override public void onAdFailedToLoad(String error) { System.out.println(name + " failed: " + error); }
    }
}
