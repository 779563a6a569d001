package com.bramerel.in.photo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The size dialog that opens a save. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private StyledDialog show(Activity activity, int remembered, final Object[] choice) {
        ImageUtils.showSavingResolutionDialog(activity, new StyledDialog.SingleChoiceCallback() {
            @Override
            public boolean onSelection(StyledDialog dialog, View itemView, int which, CharSequence text) {
                choice[0] = which;
                choice[1] = text.toString();
                return false;
            }
        }, remembered);
        shadowOf(Looper.getMainLooper()).idle();
        return (StyledDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void savingResolutionDialogChecksTheRememberedSizeAndHandsOnTheChosenOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Object[] choice = new Object[2];

        // A size never chosen before checks the first item.
        StyledDialog first = show(activity, -1, choice);
        assertEquals(0, ((ListView) find(first.getWindow().getDecorView(), ListView.class)).getCheckedItemPosition());
        first.dismiss();

        StyledDialog dialog = show(activity, 1280, choice);
        ListView list = (ListView) find(dialog.getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getCheckedItemPosition());

        list.performItemClick(null, 3, 3);
        Button save = (Button) find(dialog.getWindow().getDecorView(), Button.class);
        assertEquals(activity.getString(R.string.saving_y), save.getText().toString());
        save.performClick();

        assertEquals(3, choice[0]);
        assertEquals("960 px", choice[1]);
        // The editor saves at the size of the chosen index.
        assertEquals(960, activity.getResources().getIntArray(R.array.picture_resolution_list)[3]);
        assertFalse(dialog.isShowing());
    }
}
