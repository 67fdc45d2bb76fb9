/*
 * Robolectric tests of the launch path: LoadActivity opens GuideActivity, which on a first run
 * shows a three-page guide whose last page opens login, and on a later run passes on to the
 * AdvertisingActivity splash, whose countdown opens login when no token is saved. Screens are
 * followed through the intents they start with TestSupport.next, and timers are advanced on the
 * main looper rather than waited out. Other tests check that phone login needs the ticked
 * agreement, that a destroyed splash starts nothing, and that a recreated GuideFragment hands
 * Glide its image again.
 */
package com.np.redenvelopes;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.np.redenvelopes.activity.AdvertisingActivity;
import com.np.redenvelopes.activity.GuideActivity;
import com.np.redenvelopes.activity.LoadActivity;
import com.np.redenvelopes.activity.LoginActivity;
import com.np.redenvelopes.activity.PhoneLoginActivity;
import com.np.redenvelopes.view.GuideFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;

import static com.np.redenvelopes.TestSupport.click;
import static com.np.redenvelopes.TestSupport.lastToast;
import static com.np.redenvelopes.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the launcher, the first-run guide, the splash and the sign-in screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsTheGuideWhoseLastPageOpensLogin() {
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        GuideActivity guide = next(load, GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        // The guide has exactly three pages.
        assertEquals(3, pager.getAdapter().getCount());
        Button open = guide.findViewById(R.id.btn_open_app);
        // The open button stays hidden until the last page is reached.
        assertEquals(View.GONE, open.getVisibility());

        // Index 2 is the last page; without smooth scrolling the page changes at once, and idling
        // lets the page listener show the button.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, open.getVisibility());
        click(open);
        LoginActivity login = next(guide, LoginActivity.class);
        assertNotNull(login.findViewById(R.id.btn_wx_login));
    }

    @Test
    public void laterLaunchShowsTheSplashThenLoginWithoutToken() {
        // A first launch is run once so the second launch below takes the splash route.
        next(Robolectric.buildActivity(LoadActivity.class).setup().get(), GuideActivity.class);

        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        GuideActivity guide = next(load, GuideActivity.class);
        AdvertisingActivity splash = next(guide, AdvertisingActivity.class);
        // The guide finishes itself, and the splash starts nothing before its countdown has run.
        assertTrue(guide.isFinishing());
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        next(splash, LoginActivity.class);
    }

    // a splash left before its countdown ends opens no screen later
    @Test
    public void aSplashLeftEarlyOpensNothingLater() {
        ActivityController<AdvertisingActivity> splash = Robolectric.buildActivity(AdvertisingActivity.class).setup();
        splash.pause().stop().destroy();
        // Five seconds is longer than the four that let a live splash open login, so a countdown
        // still running would have started a screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void phoneLoginRefusesWhileTheAgreementIsUnticked() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.imgbtn_phone_login);
        PhoneLoginActivity phone = next(login, PhoneLoginActivity.class);

        CheckBox agree = phone.findViewById(R.id.check_user_protocol);
        // Set directly rather than clicked, so the box is unticked whatever its default.
        agree.setChecked(false);
        click(phone, R.id.btn_login);
        assertEquals(phone.getString(R.string.tip_must_agree), lastToast());
    }

    @Test
    public void aRecreatedGuidePageLoadsItsImageAgain() throws Exception {
        // A bare FragmentActivity hosts the fragment, so only the fragment's own saved state can
        // bring the image back.
        ActivityController<android.support.v4.app.FragmentActivity> host =
                Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new GuideFragment().setImage(R.drawable.img_load_two), "guide").commitNow();
        // Recreation destroys the fragment and restores it from saved state, so the image given to
        // setImage must survive that.
        host.recreate();
        View image = host.get().getSupportFragmentManager().findFragmentByTag("guide").getView().findViewById(R.id.img_guide);
        // The view's tag holds the Glide request; its private "model" field is read by reflection
        // to get the resource it was given.
        Field model = image.getTag().getClass().getDeclaredField("model");   // the request Glide was given
        model.setAccessible(true);
        assertEquals(R.drawable.img_load_two, model.get(image.getTag()));
    }
}
