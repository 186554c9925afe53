/*
 * Keeps a push server in step with C2DM registration. When the device registers, the token goes to
 * the push server and the returned Registration is stored locally. When it unregisters, the stored
 * ID is removed from the server and the local record is cleared. The settings methods read the
 * stored registration ID and forward it to PushServerRegistrar. The receiver counts as enabled
 * whenever a Registration is stored.
 */
package com.obtalia.reloaded.push.c2dm;

import android.content.Context;
import android.util.Log;

import java.util.List;

public abstract class C2DMReceiver extends C2DMBaseReceiver {

    @Override
    public void onRegistered(Context context, String registration) {
        // A PushException is only printed; nothing is stored, so isEnabled stays false.
        try {

            Registration reg = PushServerRegistrar.register(context, registration,
                    getAppID(), isHttps());
            // Logs element 0 when the server sent any registration setting.
            if (!reg.getRegistrationSettings().isEmpty())
                Log.e("TagPush", reg.getRegistrationSettings().get(0).getId() + reg.getRegistrationSettings().get(0).getName() + reg.getRegistrationSettings().get(0).isEnabled());
            reg.store(context);

        } catch (PushException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUnregistered(Context context) {
        // If the server call fails, the local record is not cleared and isEnabled keeps returning
        // true.
        try {

            Registration stored = Registration.getStored(context);
            PushServerRegistrar.unregister(context, stored.getRegistrationID(), isHttps());
            Registration.clearStored(context);

        } catch (PushException e) {
            e.printStackTrace();
        }
    }

    public List<RegistrationSetting> getRegistrationSettings(Context context) throws PushException {
        Registration stored = Registration.getStored(context);
        return PushServerRegistrar.getRegistrationSettings(context, stored.getRegistrationID(), isHttps());
    }

    /**
     * Fails with PushException when no registration is stored or the server rejects the request.
     */
    public boolean updateRegistrationSettings(Context context, List<RegistrationSetting> settings) throws PushException {

        Registration stored = Registration.getStored(context);
        boolean accepted = PushServerRegistrar.updateRegistrationSettings(context, settings, stored.getRegistrationID(), isHttps());


        if (accepted) {
            // Once the server accepts, the stored Registration is re-read and its settings are
            // replaced with the submitted list, so later reads of the local record match the
            // server.
            Registration registration = Registration.getStored(context);
            registration.setRegistrationSettings(settings);
            registration.store(context);
            Log.e("TagPush", registration.getRegistrationSettings().toString());
            return true;
        }

        return false;

    }

    /**
     * Only starts C2DM registration when nothing is stored, so repeated calls do not register
     * twice.
     */
    public void enable(Context context) {
        if (!isEnabled(context))
            C2DMessaging.register(context, getSenderID());
    }

    public void disable(Context context) {
        if (isEnabled(context))
            C2DMessaging.unregister(context);
    }

    public boolean isEnabled(Context context) {
        return Registration.isStored(context);
    }
}
