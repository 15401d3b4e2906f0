package ru.meltaria.nicyinformer.AppSettings;

import android.text.TextUtils;

import java.util.List;

import me.zhanghai.patternlock.ConfirmPatternActivity;
import me.zhanghai.patternlock.PatternUtils;
import me.zhanghai.patternlock.PatternView;
import me.zhanghai.patternlock.SetPatternActivity;

public class MyPatternActivity extends SetPatternActivity {

    @Override
    protected void onSetPattern(List<PatternView.Cell> pattern) {

        String str = PatternUtils.patternToSha1String(pattern);

    }

    public class SampleConfirmPatternActivity extends ConfirmPatternActivity {

        @Override
        protected boolean isStealthModeEnabled() {
            // Implement as you want.

            return false;
        }

        @Override
        protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
            String my_patter = null;
            return TextUtils.equals(PatternUtils.patternToSha1String(pattern), my_patter);
        }

        @Override
        protected void onForgotPassword() {
            // Implement as you want.
            super.onForgotPassword();
        }
    }
}
