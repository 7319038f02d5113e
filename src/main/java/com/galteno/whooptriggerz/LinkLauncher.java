package com.galteno.whooptriggerz;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

class LinkLauncher {
    static void launchLink(URL inUrl, Activity parent) {
        try {
            URL outUrl = inUrl;
            // Any host containing "youtube" is matched, and the query string is kept because
            // getFile includes it.
            if (inUrl.getHost().contains("youtube")) {
                // Rebuild YouTube links with the plain http scheme
                outUrl = new URL("http", inUrl.getHost(), inUrl.getPort(), inUrl.getFile());
            }

            // If no app handles the intent this throws ActivityNotFoundException, caught below.
            parent.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(outUrl.toString())));
        } catch (MalformedURLException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
