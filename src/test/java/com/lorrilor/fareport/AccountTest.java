/*
 * Tests registration and login end to end. Each test launches the real activities, clicks their
 * buttons, waits for the background work and checks the form errors, the started intents, the
 * stored preferences and the users table of the test server. Register is checked for the agronomis
 * spinner, for form errors and for a taken user name, which must not create an account. Login is
 * checked for empty fields, a wrong password and a good login that saves the user and opens
 * MainActivity.
 */
package com.lorrilor.fareport;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.Spinner;

import com.lorrilor.fareport.activity.LoginActivity;
import com.lorrilor.fareport.activity.MainActivity;
import com.lorrilor.fareport.activity.RegisterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class AccountTest extends AppTestBase {

    /**
     * Puts text into the EditText with the given id on the given screen.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the error of the TextInputLayout with the given id, or null when it has none.
     */
    private static CharSequence error(android.app.Activity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    @Test
    public void registerLoadsAgronomisChecksTheFormAndCreatesTheAccount() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.btn_goto_register).performClick();
        // The register screen is launched from the intent that the login button just started, so
        // the whole navigation is covered.
        RegisterActivity register = launch(RegisterActivity.class, nextStarted(login));
        Spinner agronomis = register.findViewById(R.id.spn_agronomis);
        // The spinner gets its adapter only after the list has loaded, so the test waits for it.
        waitFor(() -> agronomis.getAdapter() != null);

        // Three entries are expected: a blank first entry and two agronomis shown as "campaign /
        // name". The loaded list is also stored locally, two rows in fieldman.
        assertEquals(3, agronomis.getAdapter().getCount());
        assertEquals("", agronomis.getAdapter().getItem(0).toString());
        assertEquals("Padi / Agus Wibowo", agronomis.getAdapter().getItem(1).toString());
        assertEquals(2, rows("SELECT Nama FROM fieldman").size());

        type(register, R.id.tv_namaLkp, "Ani");
        type(register, R.id.tv_user_name, "0813555777");
        type(register, R.id.tv_password, "abcd");
        type(register, R.id.tv_password2, "abce");
        agronomis.setSelection(1);
        register.findViewById(R.id.btn_doreg).performClick();
        // The condition is true at once, so the checks that follow rely on form errors that appear
        // during the click itself.
        waitFor(() -> true);
        // Both errors appear together from one click, and since no intent starts, users keeps its
        // single starting row.
        assertEquals("Isikan Nama Lengkap", error(register, R.id.input_namaLkp).toString());
        assertEquals("Password tidak sama", error(register, R.id.input_password2).toString());
        assertNull(nextStarted(register));
        assertEquals(1, server.table("users").size());

        // Only the name and the second password change; the user name, the password and the
        // spinner choice stay as they were.
        type(register, R.id.tv_namaLkp, "Ani Lestari");
        type(register, R.id.tv_password2, "abcd");
        register.findViewById(R.id.btn_doreg).performClick();
        // A successful registration finishes the screen, which is the sign the test waits for.
        waitFor(register::isFinishing);

        Intent toLogin = nextStarted(register);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("0813555777", toLogin.getStringExtra("set_username"));
        JSONObject user = server.table("users").get(1);
        assertEquals("0813555777", user.getString("username"));
        assertEquals("Ani Lestari", user.getString("namaLkp"));
        // Campaign "Padi" and super_ID 11 come from spinner entry 1, "Padi / Agus Wibowo", so the
        // form sends the chosen agronomis's data.
        assertEquals("Padi", user.getString("campaign"));
        assertEquals(11, user.getInt("super_ID"));

        LoginActivity filled = launch(LoginActivity.class, toLogin);
        // Launching login with that intent shows the pre-filled user name.
        assertEquals("0813555777", text(filled, R.id.ed_login_name));
    }

    @Test
    public void registerRefusesATakenUserName() throws Exception {
        RegisterActivity register = launch(RegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        Spinner agronomis = register.findViewById(R.id.spn_agronomis);
        waitFor(() -> agronomis.getAdapter() != null);
        type(register, R.id.tv_namaLkp, "Budi Kedua");
        // This user name is the one that already has an account in users, which the login test
        // also uses.
        type(register, R.id.tv_user_name, "081234567");
        type(register, R.id.tv_password, "abcd");
        type(register, R.id.tv_password2, "abcd");
        agronomis.setSelection(2);
        register.findViewById(R.id.btn_doreg).performClick();
        waitFor(() -> error(register, R.id.input_user_name) != null);

        // The refusal is shown on the user-name field, not in a dialog, and no account is added.
        assertEquals("Username sudah terdaftar.", error(register, R.id.input_user_name).toString());
        assertNull(nextStarted(register));
        assertEquals(1, server.table("users").size());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordThenStoresTheUser() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // With both fields empty the click shows both errors and sends no request, so no waiting
        // is needed.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.error_no_name), error(login, R.id.input_login_name).toString());
        assertEquals(login.getString(R.string.error_password_notset), error(login, R.id.input_login_password).toString());

        type(login, R.id.ed_login_name, "081234567");
        type(login, R.id.ed_login_password, "salah");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password shows the server's message in a dialog and stores no UserID.
        waitFor(() -> dialogText().equals("Username atau password salah."));
        assertEquals("", prefs().getString("UserID", ""));

        type(login, R.id.ed_login_password, "rahasia");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);

        // Every stored value is the server's text, so the numeric ids come back as strings such as
        // "100" and "11".
        assertEquals("100", prefs().getString("UserID", ""));
        assertEquals("Budi Santoso", prefs().getString("UserName", ""));
        assertEquals("Padi", prefs().getString("Campaign", ""));
        assertEquals("11", prefs().getString("AgrmID", ""));
        assertEquals("Agus Wibowo", prefs().getString("Agronomis", ""));
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is opened with isFirstLogin set to the text "TRUE".
        assertEquals("TRUE", main.getStringExtra("isFirstLogin"));
        assertNotNull(main);
    }
}
