/*
 * Checks that RuleActivity_ shows the title passed in its intent and loads the given url in its
 * WebView, as recorded by Robolectric's WebView shadow.
 */
package com.priteren.pgw.workbench.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.priteren.pgw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RuleActivityTest {

    @Test
    public void showsTitleAndLoadsUrl() {
        String url = "http://127.0.0.1:18089/service/agreement.html";
        // The screen reads both its title and its page address from these two extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RuleActivity_.class)
                .putExtra("title", "Terms of Service").putExtra("url", url);
        RuleActivity_ rule = Robolectric.buildActivity(RuleActivity_.class, intent).setup().get();

        assertEquals("Terms of Service", ((TextView) rule.findViewById(R.id.tv_title)).getText().toString());
        WebView webView = rule.findViewById(R.id.webView);
        // The shadow only records the last url passed to loadUrl, so no network request is made.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
