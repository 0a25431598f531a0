/*
 * Drives registration from the login screen through its three step fragments to MainActivity. The
 * steps share view ids, so every lookup goes through shown, which searches only the step that is
 * not hidden. The user-name check runs on the server when the name field loses focus or when next
 * is tapped; enterName waits for it by polling the network client's running calls and the taken
 * hint. toStepThree fills steps one and two for the avatar and address tests. The other tests
 * cover a taken name, a next tapped before the check answered, a name typed last, and an address
 * picked again without a county.
 */
package com.pelrotia.publicwelfare.module.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotia.addressselectorlibrary.bean.CityEntity;
import com.pelrotia.baselibrary.entity.UserEntity;
import com.pelrotia.baselibrary.network.NetworkRequestManager;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.publicwelfare.AppHost;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.MainActivity;
import com.pelrotia.publicwelfare.module.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import okhttp3.OkHttpClient;

/** Job 3: registration in three steps, with an avatar uploaded through Qiniu's SDK, lands in Main logged in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterActivityTest {

    private Activity openRegister() throws Exception {
        AppHost.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.TYPE, true)).setup().get();
        login.onRegisterClick(null);
        Activity register = AppHost.follow(login);
        // settle lets the first step attach its views before shown searches for them.
        AppHost.settle(200);
        return register;
    }

    /** Types a name and leaves the field, as a user does; the name check answers on the main looper. */
    private static void enterName(Activity register, String name, boolean taken) {
        View field = shown(register, R.id.username_et);
        // Focus must be in the name field before typing, so that moving it away below counts as a
        // focus loss and starts the check.
        field.requestFocus();
        ((TextView) field).setText(name);
        shown(register, R.id.password_et).requestFocus();
        View hint = shown(register, R.id.same_hint);
        // The request manager's client is read from its private mOkHttpClient field; once it has
        // no running calls, the check's request has been answered.
        OkHttpClient client = ReflectionHelpers.getField(NetworkRequestManager.getInstance(), "mOkHttpClient");
        AppHost.waitFor(() -> client.dispatcher().runningCallsCount() == 0
                && (hint.getVisibility() == View.VISIBLE) == taken, 5000);
        // Gives the main looper extra time to apply the answer's effects.
        AppHost.settle(300);
    }

    /** The view with that id in the step on screen (the steps share ids). */
    private static View shown(Activity register, int id) {
        for (Fragment step : ((FragmentActivity) register).getSupportFragmentManager().getFragments()) {
            // Hidden steps still hold views with the same ids, so they are skipped, and the first
            // visible match is returned.
            if (!step.isHidden() && step.getView().findViewById(id) != null) {
                return step.getView().findViewById(id);
            }
        }
        // Null means no visible step has that id, which the tests use to tell which step is on
        // screen.
        return null;
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) shown(activity, id)).setText(text);
    }

    /** Step one with a free name, then step two filled and on to step three. */
    private static void toStepThree(Activity register, String name) {
        enterName(register, name, false);
        type(register, R.id.password_et, "secret1");
        type(register, R.id.confirm_password_et, "secret1");
        shown(register, R.id.next_step_click).performClick();
        AppHost.settle(200);

        // Step two: name, sex from the sheet, birthday from the date wheels, address from the selector.
        type(register, R.id.user_name_et, "Lin");
        // The first item of the sex sheet is chosen, and it is read back later as isSex true.
        shown(register, R.id.sex_tv).performClick();
        ((ViewGroup) AppHost.dialog().findViewById(R.id.widget_sheet_items)).getChildAt(0).performClick();
        shown(register, R.id.birthday_tv).performClick();
        PopupWindow dates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Confirming the date popup without changes keeps today's date, which is the birthday
        // asserted later.
        dates.getContentView().findViewById(R.id.widget_date_ok).performClick();
        shown(register, R.id.address_tv).performClick();
        Dialog addresses = AppHost.dialog();
        TextView address = (TextView) shown(register, R.id.address_tv);
        // The address selector asks for one level at a time; the first item is taken at each level
        // until the field gets text, for at most four levels.
        for (int level = 0; level < 4 && address.getText().length() == 0; level++) {
            ((ListView) addresses.findViewById(R.id.address_list)).performItemClick(null, 0, 0);
        }
        type(register, R.id.school_name_et, "No. 1 School");
        type(register, R.id.grade_name_et, "3");
        type(register, R.id.class_name_et, "2");
        // With step two complete, next moves on to step three.
        shown(register, R.id.next_step_click).performClick();
        AppHost.settle(200);
    }

    @Test
    public void registersInThreeStepsWithAvatarAndLandsInMainLoggedIn() throws Exception {
        Activity register = openRegister();
        toStepThree(register, "acct-register");
        // The nickname field is visible only once step three is on screen.
        assertTrue(shown(register, R.id.nickname_et).isShown());

        // Step three: nickname, motto, and an avatar picked in the system picker, then cropped.
        type(register, R.id.nickname_et, "Reader Lin");
        type(register, R.id.motto_et, "One page a day");
        shown(register, R.id.select_photo).performClick();
        Intent pick = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(register.getCacheDir(), "picked.png");
        // A 320 x 240 red image; the crop is expected to return a 200 x 200 square whose centre
        // stays red within 8, since the result is a lossy JPEG.
        Bitmap image = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(200, 40, 40));
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Activity crop = AppHost.follow(register);
        crop.findViewById(R.id.crop_image_confirm).performClick();
        // Confirming finishes the crop screen, and its result is then handed back under its own
        // intent.
        assertTrue(crop.isFinishing());
        shadowOf(register).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        shown(register, R.id.register_click).performClick();
        // Success finishes the registration screen and starts MainActivity, and the new user is
        // stored as logged in.
        assertTrue(AppHost.waitFor(register::isFinishing, 10000));
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());

        UserEntity user = SharedPreferenceUtils.getUserInfo(register);
        assertTrue(SharedPreferenceUtils.isLogin(register));
        assertEquals("acct-register", user.getUsername());
        assertEquals("Reader Lin", user.getNickname());
        assertEquals("One page a day", user.getSignature());
        assertTrue(user.isSex());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), user.getBirthday());
        // The server holds the cropped square avatar under the key that became the portrait.
        assertTrue(user.getPortrait(), user.getPortrait().matches("http://images\\.example/android/[0-9a-f]{32}-sl1\\.jpg"));
        try (InputStream in = new URL(user.getPortrait()).openStream()) {
            Bitmap avatar = BitmapFactory.decodeStream(in);
            assertEquals(200, avatar.getWidth());
            assertEquals(200, avatar.getHeight());
            assertEquals(200, Color.red(avatar.getPixel(100, 100)), 8);
        }
    }

    @Test
    public void takenNameIsMarkedAndRefusedAtNextStep() throws Exception {
        Activity register = openRegister();
        // AppHost.login for this name makes the account exist on the server, so the name check
        // reports it as taken.
        AppHost.login("acct-taken");
        enterName(register, "acct-taken", true);
        type(register, R.id.password_et, "secret1");
        type(register, R.id.confirm_password_et, "secret1");
        shown(register, R.id.next_step_click).performClick();
        AppHost.settle(200);
        assertEquals("帐号已存在！", ShadowToast.getTextOfLatestToast());
        // The refused step keeps the name field on screen.
        assertTrue(shown(register, R.id.username_et).isShown());
    }

    @Test
    public void nameCheckPassesOnlyOnTheServersAnswerForTheNameShown() throws Exception {
        Activity register = openRegister();
        AppHost.login("acct-hasty");
        // Next pressed in the name field before the check answered: the taken name stays on step one.
        shown(register, R.id.username_et).requestFocus();
        // setText does not move focus, so the name field never loses it and no check has started
        // when next is tapped.
        type(register, R.id.username_et, "acct-hasty");
        type(register, R.id.password_et, "secret1");
        type(register, R.id.confirm_password_et, "secret1");
        shown(register, R.id.next_step_click).performClick();
        AppHost.settle(200);
        // Step two's name field is absent, so the tap did not advance.
        assertNull(shown(register, R.id.user_name_et));
        View hint = shown(register, R.id.same_hint);
        // The check's answer arrives after the tap and marks the name as taken.
        assertTrue(AppHost.waitFor(() -> hint.getVisibility() == View.VISIBLE, 5000));

        // A free name, checked; a letter typed and taken back: checked again, it passes.
        enterName(register, "acct-retyped", false);
        shown(register, R.id.username_et).requestFocus();
        // The name is changed after its check has passed; enterName then restores the checked
        // name, and the hint must still be invisible with next allowed through.
        type(register, R.id.username_et, "acct-retypedx");
        enterName(register, "acct-retyped", false);
        assertEquals(View.INVISIBLE, hint.getVisibility());
        shown(register, R.id.next_step_click).performClick();
        AppHost.settle(200);
        assertTrue(shown(register, R.id.user_name_et).isShown());
    }

    @Test
    public void freeNameTypedLastReachesStepTwoWithOneTap() throws Exception {
        Activity register = openRegister();
        type(register, R.id.password_et, "secret1");
        type(register, R.id.confirm_password_et, "secret1");
        shown(register, R.id.username_et).requestFocus();
        // The name is typed last and keeps focus, so no focus loss has started the check before
        // next is tapped.
        type(register, R.id.username_et, "acct-last");
        // The tap starts the name check; step two opens once the server has answered.
        shown(register, R.id.next_step_click).performClick();
        // A single tap is enough: the check starts on it, and step two appears within 5 s once the
        // check answers.
        assertTrue(AppHost.waitFor(() -> shown(register, R.id.user_name_et) != null, 5000));
    }

    @Test
    public void addressPickedAgainWithoutCountyDropsTheOldCounty() throws Exception {
        Activity register = openRegister();
        toStepThree(register, "acct-moved");
        Map<String, Object> form = ViewModelProviders.of((FragmentActivity) register).get(RegisterViewModel.class).getMapLiveData().getValue();
        // Taking the first item at every address level gives this county, which is stored in the
        // view model's form map.
        assertEquals("东城区", form.get("county"));

        // Back from step three, a city with no county level is picked.
        shown(register, R.id.back_step_click).performClick();
        AppHost.settle(200);
        // Step two is at index 1 of the fragment manager's list; its address callback is called
        // directly with a province and a city and with null for the lower levels.
        Gson gson = new Gson();
        ((RegisterSecondStepFragment) ((FragmentActivity) register).getSupportFragmentManager().getFragments().get(1))
                .onAddressSelected(gson.fromJson("{name:'广东省'}", CityEntity.class), gson.fromJson("{name:'东莞市'}", CityEntity.class), null, null);
        shown(register, R.id.next_step_click).performClick();
        AppHost.settle(200);
        // form is the same map that was read before, so these reads see the step's changes: the
        // new city is stored and the old county is removed.
        assertEquals("东莞市", form.get("city"));
        assertNull(form.get("county"));
    }
}
