/*
 * Copies the bundled data files from assets into internal storage, then parses them one at a time
 * into lists of attribute maps. readEntries only finds a file after copyAssets has written it.
 */
package com.syrovia.utils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {

    /** The app's own data files, shipped as assets and read from internal storage. */
    private static final String[] DATA_FILES = {
            "blacklist_apps.xml", "blacklist_files.xml", "vulnerabilities.xml"};

    public static void copyAssets(Context context) {
        byte[] buffer = new byte[4096];
        for (String name : DATA_FILES) {
            // MODE_PRIVATE output replaces any earlier copy, and one buffer is reused across the
            // files.
            try (InputStream in = context.getAssets().open(name);
                 OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // A failed file is logged and the loop goes on with the rest.
                Log.e("Utils", "Could not copy " + name, e);
            }
        }
    }

    /** Reads a data file from internal storage: the attributes of each entry below its root. */
    public static List<Map<String, String>> readEntries(Context context, String name)
            throws IOException {
        List<Map<String, String>> entries = new ArrayList<>();
        // A file that was never copied makes openFileInput throw FileNotFoundException, which is
        // an IOException.
        try (InputStream in = context.openFileInput(name)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int type; (type = parser.next()) != XmlPullParser.END_DOCUMENT; ) {
                // Depth 2 means direct children of the root: <list><entry package="a"/></list>
                // gives one map {package=a}, while deeper elements and text are ignored.
                if (type == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    Map<String, String> entry = new HashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        entry.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    entries.add(entry);
                }
            }
        } catch (XmlPullParserException e) {
            // Parse errors are wrapped so callers catch only IOException.
            throw new IOException(e);
        }
        return entries;
    }
}
