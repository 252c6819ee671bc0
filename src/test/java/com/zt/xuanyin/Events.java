/*
 * Lets tests assert which callbacks fired and in what order; a load failure is stored as its name,
 * a space and the error, e.g. "onAdFailedToLoad timeout".
 */
package com.zt.xuanyin;

import com.zt.xuanyin.Interface.AdHtmlListener;

import java.util.ArrayList;
import java.util.List;

/** Records the listener's calls by name, in order. */
public class Events implements AdHtmlListener {
    public final List<String> calls = new ArrayList<>();

    @Override public void onADReady() { calls.add("onADReady"); }
    @Override public void AdShow() { calls.add("AdShow"); }
    @Override public void OnClick() { calls.add("OnClick"); }
    @Override public void onAdClose() { calls.add("onAdClose"); }
    @Override public void onAdFailedToLoad(String error) { calls.add("onAdFailedToLoad " + error); }
}
