/*
 * Singleton that holds a mode from 0 to 3, read through config.getInt(0) when first created and
 * replaced on each onConfigChanged. The mode picks the session delay (4, 8 or 24 hours), a
 * 5-minute retry delay when active, and how trimEventPayload strips an outgoing event. MODE_NONE
 * gives zero delays and leaves events untouched.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;

import org.json.JSONObject;

public class SessionTracker implements ConfigListener {
    public final long timeoutMillis;
    public int mode = MODE_NONE;
    public static SessionTracker instance;

    public static final int MODE_NONE = 0;
    public static final int MODE_SHORT = 1;
    public static final int MODE_MEDIUM = 2;
    public static final int MODE_LONG = 3;

    public static final long DELAY_4_HOURS = 14400000L;
    public static final long DELAY_8_HOURS = 28800000L;
    public static final long DELAY_24_HOURS = 86400000L;

    public SessionTracker() {
        this.timeoutMillis = 60000L;
    }

    /**
     * Synchronized so concurrent first calls build one instance; the configured mode is applied
     * only on creation, and later changes arrive through onConfigChanged.
     */
    public static synchronized SessionTracker getInstance(Context context) {
        if(instance == null) {
            instance = new SessionTracker();
            ConfigManager settings = ConfigManager.getInstance(context);
            ConfigManager.Config config = settings.getConfig();
            int initialMode = config.getInt(0);
            instance.setMode(initialMode);
        }
        return instance;
    }

    /**
     * @return the delay for the current mode, or 0 when tracking is disabled
     */
    public long getSessionDelay() {
        switch (mode) {
            case MODE_SHORT:
                return DELAY_4_HOURS;
            case MODE_MEDIUM:
                return DELAY_8_HOURS;
            case MODE_LONG:
                return DELAY_24_HOURS;
            default:
                return 0L;
        }
    }

    public long getRetryDelay() {
        // 300000 ms is 5 minutes.
        return mode == MODE_NONE ? 0L : 300000L;
    }

    public boolean isActive() {
        return mode != MODE_NONE;
    }

    /**
     * Every active mode drops error, ekv, gkv and cc, resets the EventCache and submits a
     * CleanupTask. MODE_MEDIUM also replaces sessions with one from createSessionJson, and
     * MODE_LONG removes sessions.
     */
    public void trimEventPayload(JSONObject jsonEvent, Context ctx) {
        if(mode == MODE_SHORT) {
            jsonEvent.remove("error");
            jsonEvent.remove("ekv");
            jsonEvent.remove("gkv");
            jsonEvent.remove("cc");
            EventCache.getInstance(ctx).reset(false, true);
            TaskDispatcher.getInstance(ctx).submit(new CleanupTask());
        } else if(mode == MODE_MEDIUM) {
            jsonEvent.remove("sessions");
            try {
                // If building or putting the session fails, the event is left without a sessions
                // key, since it was already removed.
                jsonEvent.put("sessions", createSessionJson());
            } catch (Exception e) {
            }
            jsonEvent.remove("error");
            jsonEvent.remove("ekv");
            jsonEvent.remove("gkv");
            jsonEvent.remove("cc");
            EventCache.getInstance(ctx).reset(false, true);
            TaskDispatcher.getInstance(ctx).submit(new CleanupTask());
        } else if(mode == MODE_LONG) {
            jsonEvent.remove("sessions");
            jsonEvent.remove("error");
            jsonEvent.remove("ekv");
            jsonEvent.remove("gkv");
            jsonEvent.remove("cc");
            EventCache.getInstance(ctx).reset(false, true);
            TaskDispatcher.getInstance(ctx).submit(new CleanupTask());
        }
    }

    public JSONObject createSessionJson() {
        JSONObject session = new JSONObject();

        try {
            long now = System.currentTimeMillis();
            session.put("id", SessionIds.newId());
            session.put("start_time", now);
            // The session is a fixed 60000 ms window, so a start of 1000 gives an end of 61000;
            // any failure leaves a partly filled object.
            session.put("end_time", now + this.timeoutMillis);
            session.put("duration", this.timeoutMillis);
        } catch (Throwable t) {}

        return session;
    }

    public void setMode(int mode) {
        // Values outside 0..3 are ignored and the current mode stays; for example, 7 after 2
        // leaves 2.
        if(mode >= MODE_NONE && mode <= MODE_LONG) {
            this.mode = mode;
        }
    }

    @Override
    public void onConfigChanged(ConfigManager.Config config) {
        setMode(config.getInt(0));
    }
}
