/*
 * Serves as the entry language picker. On launch it reads the stored "lang" value and goes
 * straight to MainActivity if that value is "en" or "kh". Otherwise it shows the picker with the
 * Khmer row hidden and starts RetrieveFeedTask, which fetches a remote JSON config off the main
 * thread. When the task finishes on the UI thread, an "isSEOnly" value of "1" stores "en" and
 * opens MainActivity, and any other result reveals the Khmer row. readJsonFromUrl and readAll turn
 * the response into a JSONObject.
 */
package dralevia.talnotia.com.dralevia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;

import talnotia.com.kode4ulib.KUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageScreen extends Activity {
    LinearLayout lKh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String savedLang = KUtils.getString(this,"lang");
        // Only the two known codes skip the picker, so a missing or unrecognised stored value
        // still shows the choice.
        if ("en".equals(savedLang) || "kh".equals(savedLang)){
            System.out.println("saved lang is "+savedLang);
            Intent i = new Intent(LanguageScreen.this,MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("lang",savedLang);
            startActivity(i);
            // finish() drops this screen from the stack, and the return keeps the layout from
            // being inflated and the config task from starting.
            finish();
            return;
        }


        setContentView(R.layout.activity_language_screen);

        LinearLayout lEn = (LinearLayout) findViewById(R.id.lEnglish);
        lEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KUtils.saveString(LanguageScreen.this,"lang","en");
                Intent i = new Intent(LanguageScreen.this,MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("lang","en");
                startActivity(i);
            }
        });
        lKh = (LinearLayout) findViewById(R.id.lKhmer);
        lKh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                KUtils.saveString(LanguageScreen.this,"lang","kh");
                Intent i = new Intent(LanguageScreen.this,MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("lang","kh");
                startActivity(i);
            }
        });
        // INVISIBLE keeps the row's space in the layout, so revealing it later in onPostExecute
        // does not shift the English row.
        lKh.setVisibility(View.INVISIBLE);

        new RetrieveFeedTask().execute();
    }

    class RetrieveFeedTask extends AsyncTask<Void, Void, Void> {


        private Exception exception;
        /**
         * Stays false unless the fetch succeeds and the key reads "1", so network or parse
         * failures end with the Khmer row shown.
         */
        boolean isSEOnly = false;

        protected Void doInBackground(Void... urls) {
            try {
                JSONObject json = readJsonFromUrl("https://config.example/app-settings");
                // get throws JSONException when the key is absent, which the catch below absorbs.
                // The test matches only the string "1", so a numeric 1 in the JSON leaves the flag
                // false.
                if (json.get("isSEOnly").equals("1")){
                    isSEOnly = true;
                }
                System.out.println("finished");

            } catch (Exception e) {
                System.out.println("error exception"+e.toString());
            }
            return null;
        }

        protected void onPostExecute() {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            System.out.println("is se only"+isSEOnly);
            if (isSEOnly){
                KUtils.saveString(LanguageScreen.this,"lang","en");
                Intent i = new Intent(LanguageScreen.this,MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("lang","en");
                startActivity(i);
                System.out.println("isseonly 1");
            }else{
                lKh.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the URL stream, reads the whole body as UTF-8 and parses it as one JSON object. The
     * finally block closes the stream whether parsing succeeds or throws, and the IOException and
     * JSONException reach the caller.
     */
    public static JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
        InputStream is = new URL(url).openStream();
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            String jsonText = readAll(rd);
            JSONObject json = new JSONObject(jsonText);
            return json;
        } finally {
            is.close();
        }
    }

    /**
     * Reads one char at a time until read() returns -1 at end of stream. Casting each value back
     * to char keeps the UTF-16 units the reader decoded.
     */
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }
}
