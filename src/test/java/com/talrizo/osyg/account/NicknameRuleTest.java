/*
 * Checks the nickname length rule in both places it is entered: the profile's nickname dialog and
 * the name step of sign-up. Each case is typed and the confirm or next button's enabled state is
 * compared, case by case, with the allowed array.
 */
package com.talrizo.osyg.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.talrizo.osyg.R;
import com.talrizo.osyg.module.profile.ProfileActivity;
import com.talrizo.osyg.module.regist.RegistFillInfoActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;

/** A nickname has 2 to 10 characters, spaces around it not counted: on the profile and in the sign-up's name step. */
public class NicknameRuleTest extends AppTest {
    @Test
    public void profileNicknameDialogRefusesShortNamesAndCutsLongOnes() {
        signUp(newMobile());
        ProfileActivity profile = AppTest.open(new Intent(Person.app(), ProfileActivity.class));
        Person.tap(profile, R.id.nameButton);
        Person.pass(300);
        // The nickname editor is a custom dialog, so its fields are reached through the latest
        // dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.editText);
        // A blank name, one letter and one letter padded with spaces are refused; two or three
        // letters pass.
        String[] names = {"", "A", " A ", "Al", "Leo"};
        boolean[] allowed = {false, false, false, true, true};
        for (int i = 0; i < names.length; i++) {
            edit.setText(names[i]);
            assertEquals("'" + names[i] + "'", allowed[i], dialog.findViewById(R.id.confirmButton).isEnabled());
        }
        // The dialog's field keeps only the first 10 of the 14 characters typed, and the cut name
        // still enables confirm.
        edit.setText("abcdefghijklmn");
        assertEquals("abcdefghij", edit.getText().toString());
        assertEquals(true, dialog.findViewById(R.id.confirmButton).isEnabled());
    }

    @Test
    public void signUpNameStepNeedsTwoToTenCharacters() {
        RegistFillInfoActivity fill = AppTest.open(new Intent(Person.app(), RegistFillInfoActivity.class));
        // Tapping next with no avatar moves on to the name step, and 500 ms lets that step show.
        Person.tap(fill, R.id.nextButton);
        Person.pass(500);
        // A gender is chosen first, so that only the name decides whether next enables.
        Person.tap(fill, R.id.female);
        // This field does not cut long input the way the dialog does: 11 characters disable next.
        String[] names = {"A", " A ", "Al", "abcdefghij", "abcdefghijk"};
        boolean[] allowed = {false, false, true, true, false};
        for (int i = 0; i < names.length; i++) {
            Person.type(fill, R.id.name, names[i]);
            assertEquals("'" + names[i] + "'", allowed[i], fill.findViewById(R.id.nextButton).isEnabled());
        }
    }
}
