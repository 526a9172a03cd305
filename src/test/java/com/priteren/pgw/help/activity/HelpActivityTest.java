/*
 * Robolectric tests that drive the help screens through real clicks. The help activity's rows must
 * start the about and certificate activities. The about screen must show its version, and its two
 * links must open the rule page. Each click is checked by reading the next started intent from the
 * activity's shadow, so every click must be followed by its read, in order.
 */
package com.priteren.pgw.help.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.priteren.pgw.R;
import com.priteren.pgw.workbench.activity.RuleActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpRowsOpenAboutAndCertificates() {
        HelpActivity_ help = Robolectric.buildActivity(HelpActivity_.class).setup().get();
        assertEquals("Help", ((TextView) help.findViewById(R.id.tv_title)).getText().toString());

        help.findViewById(R.id.rl_about_us).performClick();
        // getNextStartedActivity removes the intent it returns, so the certificate check below
        // sees only the intent from its own click.
        assertEquals(AboutUsActivity_.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        help.findViewById(R.id.rl_certificate).performClick();
        assertEquals(CalibrationCertificateActivity_.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionAndLinksOpenRulePage() {
        AboutUsActivity_ about = Robolectric.buildActivity(AboutUsActivity_.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_app_version_name)).getText().toString());

        assertRulePage(about, R.id.tv_service, "Terms of Service", "/service/agreement.html");
        assertRulePage(about, R.id.tv_policy, "Privacy Policy", "/service/privacy_Statement.html");
    }

    /**
     * Clicks one link and checks the started intent: it must target RuleActivity_, carry the given
     * title extra, and carry a url extra ending in urlEnd. Only the suffix is compared, and the
     * full url is the failure message so a mismatch shows it.
     */
    private static void assertRulePage(Activity about, int link, String title, String urlEnd) {
        about.findViewById(link).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(RuleActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").endsWith(urlEnd));
    }
}
