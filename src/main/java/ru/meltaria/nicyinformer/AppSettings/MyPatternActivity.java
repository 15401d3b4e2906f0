/*
 * Sets and checks an unlock pattern through the patternlock library, keeping only the pattern's
 * SHA-1 string under the shared "pin_code_" preference key.
 */
package ru.meltaria.nicyinformer.AppSettings;

import android.text.TextUtils;

import java.util.List;

import me.zhanghai.android.patternlock.ConfirmPatternActivity;
import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;
import me.zhanghai.android.patternlock.SetPatternActivity;

public class MyPatternActivity extends SetPatternActivity {

    @Override
    protected void onSetPattern(List<PatternView.Cell> pattern) {

        // Only the hash is stored, and the confirm screen rehashes the drawn pattern and compares
        // the strings.
        String str = PatternUtils.patternToSha1String(pattern);
        new DoPreferences(this).saveData("pin_code_", str);

    }

    public static class SampleConfirmPatternActivity extends ConfirmPatternActivity {

        @Override
        protected boolean isStealthModeEnabled() {
            // Implement as you want.

            return false;
        }

        @Override
        protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
            // With no saved pattern this is null, and TextUtils.equals against the non-null hash
            // returns false, so no pattern is accepted.
            String savedPattern = new DoPreferences(this).loadData("pin_code_", null);
            return TextUtils.equals(PatternUtils.patternToSha1String(pattern), savedPattern);
        }

        @Override
        protected void onForgotPassword() {
            // Implement as you want.
            super.onForgotPassword();
        }
    }
}
