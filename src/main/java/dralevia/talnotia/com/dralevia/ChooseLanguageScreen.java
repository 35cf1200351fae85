/*
 * Shows a full-screen language picker with no title bar and two rows, English and Khmer. Tapping a
 * row stores the code "en" or "kh" through KUtils.saveString under the key "lang". It then starts
 * MainActivity with the same code as the "lang" extra. Both rows are always visible, and the
 * screen never forwards on its own, so it suits changing a language that was already chosen.
 */
package dralevia.talnotia.com.dralevia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import talnotia.com.kode4ulib.KUtils;

public class ChooseLanguageScreen extends Activity {
    SharedPreferences sharedPref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        KUtils.getString(this,"lang");


        setContentView(R.layout.activity_language_screen);

        LinearLayout lEn = (LinearLayout) findViewById(R.id.lEnglish);
        lEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KUtils.saveString(ChooseLanguageScreen.this,"lang","en");
                Intent i = new Intent(ChooseLanguageScreen.this,MainActivity.class);
                // NEW_TASK together with CLEAR_TASK makes MainActivity the root of a fresh task
                // and removes this picker from the back stack, so Back does not return to it.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The extra hands the choice straight to MainActivity, while the saved preference
                // keeps it for later launches.
                i.putExtra("lang","en");
                startActivity(i);
            }
        });
        LinearLayout lKh = (LinearLayout) findViewById(R.id.lKhmer);
        lKh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                KUtils.saveString(ChooseLanguageScreen.this,"lang","kh");
                Intent i = new Intent(ChooseLanguageScreen.this,MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("lang","kh");
                startActivity(i);
            }
        });
    }
}
