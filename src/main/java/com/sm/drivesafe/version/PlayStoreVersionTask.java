/*
 * Fetches the store details page for an installed package and reads its "Current Version" and
 * "Updated" values, reporting the outcome to a VersionListener. doInBackground downloads and
 * parses the page off the UI thread, keeps the version and date in fields and returns one of the
 * RESULT codes; onPostExecute then runs dispatchResult on the UI thread, which reads those fields
 * and calls the matching listener method, passing the caller's callback through. As an AsyncTask,
 * each instance runs once, for one package.
 */
package com.sm.drivesafe.version;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sm.drivesafe.utils.DateFormatUtils;

import java.io.IOException;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class PlayStoreVersionTask extends AsyncTask<String, Void, Integer> {

    private VersionListener listener;
    private VersionCallback callback;
    private String latestVersion;
    private String updatedDate;
    /**
     * Status codes passed from doInBackground to dispatchResult.
     */
    private final int RESULT_OK = 0;
    private final int RESULT_UP_TO_DATE = 1;
    private final int RESULT_NETWORK_ERROR = 2;
    private final int RESULT_UNPUBLISHED = 3;
    private final int RESULT_STORE_ERROR = 4;

    private PackageInfo packageInfo;
    /**
     * Store details address, followed by the package id. The "drivesafe.store.url" system property
     * points a run at another server.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    public PlayStoreVersionTask(VersionListener listener, PackageInfo packageInfo, VersionCallback callback) {
        this.listener = listener;
        this.packageInfo = packageInfo;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            // The system property, when set, replaces the store address; the package id is
            // appended to whichever is used.
            Document doc = Jsoup.connect(System.getProperty("drivesafe.store.url", STORE_URL) + packageInfo.packageName).get();
            Elements playStoreElements = doc.getElementsByTag("div");
            Element updatedElement = null;
            Element versionElement = null;

            // One-element arrays hold the matches because the lambda below may only capture
            // effectively final locals yet has to update them.
            Element[] updatedHolder = new Element[1];
            Element[] versionHolder = new Element[1];
            int[] count = {0};
            // Streams need API 24 (N), so older devices use a plain loop, which stops once two
            // labels have been counted.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                for (Element el : playStoreElements) {
                    if (el.text().equalsIgnoreCase("updated")) {
                        updatedHolder[0] = el.parent();
                        count[0]++;
                    }
                    if (el.text().equalsIgnoreCase("current version")) {
                        versionHolder[0] = el.parent();
                        count[0]++;
                    }
                    if (count[0] == 2) break;
                }
            } else {

                // The stream visits every div, so when a label appears more than once the last
                // match is kept.
                playStoreElements.stream().forEach(el -> scanElement(updatedHolder, count, versionHolder, el));

            }
            updatedElement = updatedHolder[0];
            versionElement = versionHolder[0];
            // Each value is the text of the first span inside the parent of its label; a label
            // missing from the page leaves its value null.
            String updatedText = updatedElement == null ? null : updatedElement.getElementsByTag("span").get(0).text();
            latestVersion = versionElement == null ? null : versionElement.getElementsByTag("span").get(0).text();
            if (updatedText != null) {
                updatedDate = DateFormatUtils.formatDateString(updatedText);
            }

            // No version means unpublished, a version without a readable date is a store error,
            // and otherwise the result is OK.
            if(latestVersion == null) return RESULT_UNPUBLISHED;
            else if(updatedDate == null) return RESULT_STORE_ERROR;
            else if (updatedDate != null) return RESULT_OK;
            else if (latestVersion != null) return matchesVersionFormat(latestVersion) ? RESULT_OK : RESULT_STORE_ERROR;
            else return RESULT_OK;

        } catch(HttpStatusException httpErr) {
        // Jsoup throws this for a non-success HTTP status; it extends IOException, so this catch
        // must stay ahead of the IOException one.
        return RESULT_UNPUBLISHED;
        } catch (IllegalArgumentException dateErr) {
            // An "Updated" date that formatDateString cannot read is a store error.
            return RESULT_STORE_ERROR;
        } catch (IllegalStateException | IOException | ExceptionInInitializerError networkErr) {
            // Connection and read failures end up as a network error.
            return RESULT_NETWORK_ERROR;
        }
    }

    /**
     * For RESULT_OK, latestVersion is forwarded only when it parses as an integer once its dots
     * are removed, else "0": "2.3.1" gives 231 and is passed on as "2.3.1", while "2.3b" or an
     * empty value becomes "0", which sends VersionComparator to its date comparison. Each other
     * code maps to one listener method.
     */
    protected void dispatchResult(Integer code) {
        if (code == RESULT_OK) {
            if(!TextUtils.isEmpty(latestVersion)) {
                try {
                    int latestValue = Integer.parseInt(latestVersion.replace(".", ""));
                    listener.onVersionFound(packageInfo, latestVersion, updatedDate, callback);
                } catch(NumberFormatException pEx) {
                    listener.onVersionFound(packageInfo, "0", updatedDate, callback);
                }
            }
            else listener.onVersionFound(packageInfo, "0", updatedDate, callback);
        } else if (code == RESULT_NETWORK_ERROR)
            listener.onNetworkFailure(packageInfo, callback);
        else if (code == RESULT_UP_TO_DATE)
            listener.onSkipCheck(packageInfo, callback);
        else if(code == RESULT_UNPUBLISHED)
            listener.onUnpublishedApp(packageInfo, callback);
        else if(code == RESULT_STORE_ERROR)
            listener.onStoreFailure(packageInfo, callback);
    }

    @Override
    protected void onPostExecute(Integer code) {
        // AsyncTask calls this on the UI thread, so the listener and callback are reached there.
        dispatchResult(code);
    }

    // Remembers the parents of the "updated" and "current version" labels
    private static void scanElement(Element[] updatedHolder, int[] count, Element[] versionHolder, Element el) {
        if (el.text().equalsIgnoreCase("updated")) {
            updatedHolder[0] = el.parent();
            count[0]++;
        }
        if (el.text().equalsIgnoreCase("current version")) {
            versionHolder[0] = el.parent();
            count[0]++;
        }
        if (count[0] == 2) return;
    }

    private boolean matchesVersionFormat(String value) {
        return value.matches("..[0-9]..");
    }
}
