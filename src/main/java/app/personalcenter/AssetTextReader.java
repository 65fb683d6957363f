/*
 * Reads a text file from the app's assets and returns its whole content as one string. Errors are
 * printed rather than thrown.
 */
package app.personalcenter;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetTextReader {

    public String readAssetFile(Context context, String fileName){
        StringBuilder fileContents = new StringBuilder();
        BufferedReader reader = null;
        try {
            AssetManager am = context.getAssets();
            InputStream txtFileIn = am.open(fileName);
            reader = new BufferedReader(new InputStreamReader(txtFileIn));
            String line = "";
            // readLine drops line endings and nothing adds them back, so lines are joined with no
            // separator: "a\nb" reads as "ab".
            while ((line = reader.readLine()) != null) {
                fileContents.append(line);
            }
        } catch (IOException e){
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return fileContents.toString();
    }
}
