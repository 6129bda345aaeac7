/*
 * Keeps a TextView's emoji handling in line with an enabled flag by editing two parts of the view.
 * Its transformation method is wrapped in, or unwrapped from, an EmojiTransformationMethod. Its
 * input filter array gets this helper's single EmojiInputFilter appended, or has every
 * EmojiInputFilter removed. setEnabled stores the flag first and then rewrites both, so each of
 * them reads the new value.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

public final class TextViewEmojiHelper extends EmojiHelperBase {
    public final TextView textView;
    public final EmojiInputFilter emojiFilter;
    public boolean enabled;

    public TextViewEmojiHelper(TextView textView) {
        this.textView = textView;
        enabled = true;
        emojiFilter = new EmojiInputFilter(textView);
    }

    @Override
    public final void refresh(boolean bool) {
        // Only a true argument triggers work; false leaves the view untouched.
        if (bool) {
            updateTransformationMethod();
        }
    }

    @Override
    public final void setEnabled(boolean bool) {
        enabled = bool;
        updateTransformationMethod();
        textView.setFilters(getFilters(textView.getFilters()));
    }

    public final void updateTransformationMethod() {
        final TransformationMethod baseMethod = textView.getTransformationMethod();
        final TransformationMethod resultantMethod;

        if (enabled) {
            // An existing emoji wrapper is kept so nothing is wrapped twice, and a password
            // transformation is left alone so masked text is not wrapped.
            if ((baseMethod instanceof EmojiTransformationMethod)
                    || (baseMethod instanceof PasswordTransformationMethod)) {
                resultantMethod = baseMethod;
            } else {
                resultantMethod = new EmojiTransformationMethod(baseMethod);
            }
        } else {
            if ((baseMethod instanceof EmojiTransformationMethod)) {
                // Disabling restores the method that the wrapper was built around.
                resultantMethod = ((EmojiTransformationMethod) baseMethod).wrapped;
            } else {
                resultantMethod = baseMethod;
            }
        }
        textView.setTransformationMethod(resultantMethod);
    }

    @Override
    public final InputFilter[] getFilters(final InputFilter[] filters) {
        if (!enabled) {
            // Removal records the index of every EmojiInputFilter, including ones from other
            // helpers, then copies the rest in order. For example, filters [A, E, B] give indexes
            // {1} and a result [A, B] of length 2.
            final SparseArray<InputFilter> sparseArray = new SparseArray<>(1);
            for (int i = 0; i < filters.length; i += 1) {
                if (filters[i] instanceof EmojiInputFilter) {
                    sparseArray.put(i, filters[i]);
                }
            }

            if (sparseArray.size() == 0) {
                // With nothing to remove, the caller's own array is returned rather than a copy.
                return filters;
            }

            final int inputLength = filters.length;
            final InputFilter[] result = new InputFilter[filters.length - sparseArray.size()];
            int j = 0;
            for (int i = 0; i < inputLength; i += 1) {
                if (sparseArray.indexOfKey(i) < 0) {
                    result[j++] = filters[i];
                }
            }
            return result;
        }

        int length = filters.length;

        for (int i = 0; i < length; i += 1) {
            // The check is by identity against this helper's own filter, so an EmojiInputFilter
            // from elsewhere does not stop this one from being appended.
            if (filters[i] == emojiFilter) {
                return filters;
            }
        }

        // The filter goes last in a new array one longer than the input; for example, two filters
        // become three, with emojiFilter at index 2.
        InputFilter[] newArray = new InputFilter[length + 1];
        System.arraycopy(filters, 0, newArray, 0, length);
        newArray[length] = emojiFilter;
        return newArray;
    }
}
