package com.bramerel.in.photo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollageHandlerTest {

    @Test
    public void messagesReachTheEditorOnTheMainThread() {
        List<Integer> received = new ArrayList<>();
        CollageHandler.OnGestureListener editor = msg -> received.add(msg.what);
        CollageHandler handler = new CollageHandler(editor);

        handler.sendEmptyMessage(3);
        handler.sendMessageDelayed(Message.obtain(handler, 2), 1L);
        handler.removeMessages(2);
        assertEquals(List.of(), received);

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(3), received);
        assertFalse(handler.isDetached());
    }
}
