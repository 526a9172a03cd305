package com.priteren.pgw.stub.files;

import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFileObserver;

import java.io.IOException;
import java.nio.file.NoSuchFileException;

/**
 * Host part under Robolectric (robolectric.properties installs it): a FileObserver on a folder that
 * does not exist yet watches nothing, as on a phone, instead of throwing from startWatching.
 */
@Implements(FileObserver.class)
public class ShadowPhoneFileObserver extends ShadowFileObserver {

    @Implementation
    @Override
    protected synchronized void startWatching() throws IOException {
        // Only a missing folder is swallowed; any other IOException from Robolectric's watcher
        // still propagates.
        try {
            super.startWatching();
        } catch (NoSuchFileException e) {
            // nothing to watch until the folder is made
        }
    }
}
