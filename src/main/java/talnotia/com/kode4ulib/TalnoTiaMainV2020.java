/*
 * Activity that fetches a remote JSON feed of the publisher's apps. It uses the feed to decide
 * whether to prompt the user to update this app, and to show a "more apps" dialog of store links.
 * loadAsync starts LoadAppListTask only when online. The task fills list, the dialog settings
 * (specific, dialogTitle, leftbutton, rightbutton, downloadButtonLink) and updateForceNumber, then
 * calls forceUpdate once it finishes. LoadMoreApp2018 (four tiles) and showMoreApp (two tiles)
 * read those shared fields to pick apps and store their packages in link_selected for the tile
 * click handlers. The dialogs are kept in fields so onDestroy can cancel them.
 */
package talnotia.com.kode4ulib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalnoTiaMainV2020 extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the feed's app entries that are not installed here, in feed order without entry 0.
     * Indices in specific point into this list, not into the feed.
     */
    ArrayList<AppItem> list=new ArrayList<>();
    Typeface Khmer;
    AlertDialog dialog;
    /**
     * Set from the app_name of the feed's first entry. A first character of 0 means random picks;
     * otherwise the form is "a#b". It stays null until a fetch succeeds.
     */
    String specific;
    /**
     * Packages opened by the four tiles. These defaults are overwritten by each successful pick.
     */
    String[] link_selected = {"com.talnotia.ektranslatorv2","com.talnotia.khmerhoroscope2","talnotia.com.khcnconversation","talnotia.com.khmersms"};
    String dialogTitle = "More Free apps";
    String leftbutton = "Exit";
    String rightbutton = "Privacy Policy";
    String downloadButtonLink ="";
    /**
     * "0" means no prompt, "1" a dismissible update prompt, and "2" a prompt that cannot be
     * dismissed.
     */
    String updateForceNumber = "0";
    AlertDialog forceUpdateDialog;
    String privacypolicy_url = "https://apps.publisher.example/moreapp/privacy_policy.php";

    public boolean isFirstTime=true;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the persisted flag, defaulting to true when nothing has been saved yet.
        isFirstTime=KUtils.getBoolean(this, "isFirstTime",true);
        System.out.println("firsttime; "+isFirstTime);
    }
    /**
     * Android calls this overload only for activities with persistableMode persistAcrossReboots;
     * it reaches onCreate(Bundle) through super.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Persists false so later onCreate calls read it back, and updates the field for the current
     * instance.
     */
    public void firstTimeIsGone(){
        KUtils.saveBoolean( getApplicationContext(), "isFirstTime" ,false);
        isFirstTime=false;
    }


    /**
     * versionNumber is compared as text with the feed's app_version_code. When offline no task
     * runs, so list stays as it was and no prompt appears.
     */
    public void loadAsync(int versionNumber){
        if(internetAvailable()) new LoadAppListTask(versionNumber).execute();
    }

    /**
     * Cancels any dialog still open so it does not outlive the activity's window.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null)
            dialog.cancel();
        if (forceUpdateDialog != null)
            forceUpdateDialog.cancel();
    }

    private class LoadAppListTask extends AsyncTask<Void, Void, Void> {
        /**
         * Replaced by the constructor argument; the 1 is never used by the task.
         */
        private int versionNumber = 1;

        public LoadAppListTask(int versionNumber) {
            this.versionNumber=versionNumber;
        }

        /**
         * A stored language of "en" selects the feed ending in "_en". Any exception stops the
         * loop, keeping the entries already added and the settings already set.
         */
        protected Void doInBackground(Void... urls) {

            try {
                String extra="";
                if(KUtils.getString(TalnoTiaMainV2020.this,"lang").contentEquals("en")){
                    extra="_en";
                }
                // Making a request to url and getting response
                String jsonStr = JsonUtils.getJSONString("https://apps.publisher.example/moreapp/old/android"+extra+".php");
                System.out.println("more app link: " + "https://apps.publisher.example/moreapp/old/android"+extra+".php");
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray entries = jsonObj.getJSONArray("ONLINE_MP3");
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject c = entries.getJSONObject(i);
                    String app_name = c.getString("app_name");
                    // Spaces in image URLs are encoded; "my app.png" becomes "my%20app.png".
                    String app_img = c.getString("app_img").replaceAll(" ", "%20");
                    String app_package = c.getString("app_package");
                    String app_force_update = c.getString("app_force_update");
                    String app_version_code = c.getString("app_version_code");
                    String app_privacy = c.getString("app_privacy");
                    // The first entry carries the dialog settings rather than an app
                    if (i == 0) {
                        // Entry 0's fields are reused as settings: app_name becomes the selection
                        // rule, app_privacy the dialog title, app_package the left button label,
                        // app_version_code the right button label, and app_img the download button
                        // image.
                        specific = app_name;
                        dialogTitle = c.getString("app_privacy");
                        leftbutton = app_package;
                        rightbutton = app_version_code;
                        downloadButtonLink=app_img;
                    } else {
                        // Installed apps are left out of list, so they are never offered.
                        if (!KUtils.isAppInstalled(getApplicationContext(), app_package))
                            list.add(new AppItem(app_name, app_img, app_package, app_force_update, app_version_code, app_privacy));
                        // Only the entry whose package equals this app sets the prompt level, and
                        // it tests for inequality, not for a higher version. With flag "1", feed
                        // version "12" and running version 11, the level becomes "1". With equal
                        // versions the level is "0", whatever the flag.
                        if (app_package.contentEquals(getApplicationContext().getPackageName())) {
                            if (app_force_update.equalsIgnoreCase("1") && !app_version_code.equalsIgnoreCase(versionNumber+""))
                                updateForceNumber = "1";
                            else if (app_force_update.equalsIgnoreCase("2") && !app_version_code.equalsIgnoreCase(versionNumber+""))
                                updateForceNumber = "2";
                            else updateForceNumber = "0";

                        }

                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs even when the fetch failed; updateForceNumber then keeps its last value, "0" at
            // first, so no prompt appears. Nothing is shown once the activity is destroyed.
            if (!isDestroyed()) forceUpdate(updateForceNumber);
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * A null active network counts as offline; otherwise a network that is connected or still
     * connecting counts as available.
     */
    public boolean internetAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if(activeNetworkInfo==null) return false;
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Same check as the instance method, for callers that only hold a Context.
     */
    public static boolean internetAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if(activeNetworkInfo==null) return false;
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * With "1" the dialog has Update and a later button and can be cancelled. With "2" only Update
     * is added, and back or an outside touch will not close the dialog. With "0" or any other
     * value the dialog is built but never shown.
     */
    public void forceUpdate(String forceUpdateNumber) {
        forceUpdateDialog = new AlertDialog.Builder(this).create();
        forceUpdateDialog.setTitle("Update Available");
        forceUpdateDialog.setMessage("ចុច Update ដើម្បីទាញយកជំនាន់ថ្មី");

        forceUpdateDialog.setButton("អាប់ដេត - Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's own store page.
                intentToStore(getApplicationContext().getPackageName());
            }
        });
        if (!forceUpdateNumber.equalsIgnoreCase("2")) {
            forceUpdateDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "ពេលក្រោយ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        if (forceUpdateNumber.equalsIgnoreCase("1")) {
            forceUpdateDialog.setCancelable(true);
            forceUpdateDialog.show();
        } else if (forceUpdateNumber.equalsIgnoreCase("2")) {
            forceUpdateDialog.setCancelable(false);
            forceUpdateDialog.show();
        } else if (forceUpdateNumber.equalsIgnoreCase("0")) {
            //do nothing
        }

    }

    /**
     * Back press opens the more-apps dialog instead of leaving directly. The activity only
     * finishes through the dialog's left button, or at once when offline.
     */
    public void onBackPressed() {
        showMoreApp2018();
    }

    /**
     * Builds the four-tile dialog without showing it. Offline, it finishes the activity instead.
     */
    public void LoadMoreApp2018() {
        if(internetAvailable()) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            //inflate custom layout and get views
            //pass null as parent view because will be in dialog layout
            View view = inflater.inflate(R.layout.moreapp2020, null);
            Khmer = Typeface.createFromAsset(this.getAssets(), "khmer.ttf");
            final SmartImageView appImage1 = (SmartImageView) view.findViewById(R.id.iv1);
            final SmartImageView appImage2 = (SmartImageView) view.findViewById(R.id.iv2);
            final SmartImageView appImage3 = (SmartImageView) view.findViewById(R.id.iv3);
            final SmartImageView appImage4 = (SmartImageView) view.findViewById(R.id.iv4);
            final SmartImageView downloadImage1 = (SmartImageView) view.findViewById(R.id.ivDownload1);
            final SmartImageView downloadImage2 = (SmartImageView) view.findViewById(R.id.ivDownload2);
            final SmartImageView downloadImage3 = (SmartImageView) view.findViewById(R.id.ivDownload3);
            final SmartImageView downloadImage4 = (SmartImageView) view.findViewById(R.id.ivDownload4);

            // Every tile's download button shows the single image from feed entry 0.
            downloadImage1.setImageUrl(downloadButtonLink);
            downloadImage2.setImageUrl(downloadButtonLink);
            downloadImage3.setImageUrl(downloadButtonLink);
            downloadImage4.setImageUrl(downloadButtonLink);
            final TextView nameText1 = (TextView) view.findViewById(R.id.tvName);
            final TextView nameText2 = (TextView) view.findViewById(R.id.tvName2);
            final TextView nameText3 = (TextView) view.findViewById(R.id.tvName3);
            final TextView nameText4 = (TextView) view.findViewById(R.id.tvName4);
            nameText1.setTypeface(Khmer);
            nameText2.setTypeface(Khmer);
            nameText3.setTypeface(Khmer);
            nameText4.setTypeface(Khmer);
            RelativeLayout ItemOne=(RelativeLayout) view.findViewById(R.id.itemOne);
            RelativeLayout ItemTwo=(RelativeLayout) view.findViewById(R.id.itemTwo);
            RelativeLayout ItemThree=(RelativeLayout) view.findViewById(R.id.itemThree);
            RelativeLayout ItemFour=(RelativeLayout) view.findViewById(R.id.itemFour);
            Random random = new Random();
            try {
                // "0..." picks four random apps, "a#b" fixes the first two by index
                int numberOfApp=Integer.parseInt(specific.substring(0, 1));
                if (numberOfApp == 0) {
                    // Shuffling a pool of indices and removing each pick yields four distinct
                    // apps. This needs at least four entries in list; with fewer, get(0) throws
                    // before all tiles are set.
                    ArrayList app;
                    app = new ArrayList();
                    for (int i = 0; i < list.size(); i++) {
                        app.add(i);

                    }
                    Collections.shuffle(app);
                    int a = (int) app.get(0);
                    app.remove(0);
                    Collections.shuffle(app);
                    int b = (int) app.get(0);
                    app.remove(0);
                    Collections.shuffle(app);
                    int c = (int) app.get(0);
                    app.remove(0);
                    Collections.shuffle(app);
                    int d = (int) app.get(0);
                    app.remove(0);
                    appImage1.setImageUrl(list.get(a).appimg);
                    appImage2.setImageUrl(list.get(b).appimg);
                    appImage3.setImageUrl(list.get(c).appimg);
                    appImage4.setImageUrl(list.get(d).appimg);
                    nameText1.setText(list.get(a).apptitle);
                    nameText2.setText(list.get(b).apptitle);
                    nameText3.setText(list.get(c).apptitle);
                    nameText4.setText(list.get(d).apptitle);
                    link_selected[0] = list.get(a).applink;
                    link_selected[1] = list.get(b).applink;
                    link_selected[2] = list.get(c).applink;
                    link_selected[3] = list.get(d).applink;
                } else {

                    // Parses the numbers around "#": "3#5" gives posa 3 and posb 5, with index 0
                    // being the first uninstalled app.
                    int posa = Integer.parseInt(specific.substring(0, specific.indexOf("#")));
                    int posb = Integer.parseInt(specific.substring(specific.indexOf("#") + 1, specific.length()));
                    ArrayList app;
                    app = new ArrayList();
                    // posa and posb are kept out of the pool, so tiles three and four never repeat
                    // the fixed apps. This needs at least two other entries.
                    for(int i=0;i<list.size();i++){
                        if(i!=posa&&i!=posb)
                            app.add(i);
                    }
                    Collections.shuffle(app);
                    int c = (int) app.get(0);
                    app.remove(0);
                    Collections.shuffle(app);
                    int d = (int) app.get(0);
                    app.remove(0);
                    System.out.println("image: "+list.get(posa).appimg);
                    appImage1.setImageUrl(list.get(posa).appimg);
                    appImage2.setImageUrl(list.get(posb).appimg);
                    appImage3.setImageUrl(list.get(c).appimg);
                    appImage4.setImageUrl(list.get(d).appimg);

                    nameText1.setText(list.get(posa).apptitle);
                    nameText2.setText(list.get(posb).apptitle);
                    nameText3.setText(list.get(c).apptitle);
                    nameText4.setText(list.get(d).apptitle);

                    link_selected[0] = list.get(posa).applink;
                    link_selected[1] = list.get(posb).applink;
                    link_selected[2] = list.get(c).applink;
                    link_selected[3] = list.get(d).applink;
                }

            } catch (Exception e) {
                log(e.toString());
            }

            // Each tile reads link_selected when clicked, so it opens whatever package the last
            // pick stored in its slot.
            ItemOne.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    intentToStore(link_selected[0]);

                }
            });
            ItemTwo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    intentToStore(link_selected[1]);
                }
            });
            ItemThree.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    intentToStore(link_selected[2]);

                }
            });
            ItemFour.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    intentToStore(link_selected[3]);
                }
            });
            // A new dialog replaces the field on every call. The title and button labels come from
            // feed entry 0, or the defaults if no fetch succeeded.
            dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(dialogTitle);

            dialog.setButton(rightbutton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The privacy policy URL is the fixed field value, not the feed's
                        // app_privacy.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacypolicy_url)));
                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }
                }
            });

            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, leftbutton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Leaving the app goes through this button, because back press reopens the
                    // dialog.
                    finish();
                }
            });
            dialog.setView(view);
        }else{
            finish();
        }
    }

    /**
     * Shows the dialog only if one has been built. When offline, LoadMoreApp2018 has already
     * called finish.
     */
    public void showMoreApp2018(){
        LoadMoreApp2018();
        if(dialog!=null)
            dialog.show();

    }
    /**
     * Two-tile variant that builds and shows its dialog in one step, with no download-button
     * images.
     */
    public void showMoreApp(){
        if(internetAvailable()) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            //inflate custom layout and get views
            //pass null as parent view because will be in dialog layout
            View view = inflater.inflate(R.layout.moreapp, null);
            Khmer = Typeface.createFromAsset(this.getAssets(), "khmer.ttf");
            final SmartImageView appImage1 = (SmartImageView) view.findViewById(R.id.iv1);
            final SmartImageView appImage2 = (SmartImageView) view.findViewById(R.id.iv2);
            final SmartImageView downloadImage1 = (SmartImageView) view.findViewById(R.id.ivDownload1);
            final SmartImageView downloadImage2 = (SmartImageView) view.findViewById(R.id.ivDownload2);
            final TextView nameText1 = (TextView) view.findViewById(R.id.tvName);
            final TextView nameText2 = (TextView) view.findViewById(R.id.tvName2);
            nameText1.setTypeface(Khmer);
            nameText2.setTypeface(Khmer);
            RelativeLayout ItemOne=(RelativeLayout) view.findViewById(R.id.itemOne);
            RelativeLayout ItemTwo=(RelativeLayout) view.findViewById(R.id.itemTwo);
            Random random = new Random();
            try {
                if (Integer.parseInt(specific.substring(0, 1)) == 0) {

                    // Random picks can land on any index of list. An empty list makes nextInt
                    // throw, which the catch below logs.
                    int a = random.nextInt(list.size());
                    int b = random.nextInt(list.size());

                    // Redraws until b differs from a, so both tiles show different apps. A
                    // single app fills both tiles.
                    while (b == a && list.size() > 1)
                        b = random.nextInt(list.size());

                    appImage1.setImageUrl(list.get(a).appimg);
                    appImage2.setImageUrl(list.get(b).appimg);

                    nameText1.setText(list.get(a).apptitle);
                    nameText2.setText(list.get(b).apptitle);

                    link_selected[0] = list.get(a).applink;
                    link_selected[1] = list.get(b).applink;
                } else {
                    // Indices from specific are used without a range check; an out-of-range index
                    // throws and is caught below.
                    int a = Integer.parseInt(specific.substring(0, specific.indexOf("#")));
                    int b = Integer.parseInt(specific.substring(specific.indexOf("#") + 1, specific.length()));
                    appImage1.setImageUrl(list.get(a).appimg);
                    appImage2.setImageUrl(list.get(b).appimg);

                    nameText1.setText(list.get(a).apptitle);
                    nameText2.setText(list.get(b).apptitle);

                    link_selected[0] = list.get(a).applink;
                    link_selected[1] = list.get(b).applink;
                }

            } catch (Exception e) {
                log(e.toString());
            }

            ItemOne.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    intentToStore(link_selected[0]);

                }
            });
            ItemTwo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    intentToStore(link_selected[1]);
                }
            });

            dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(dialogTitle);

            dialog.setButton(rightbutton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        System.out.println("privacy policy: " + privacypolicy_url);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacypolicy_url)));
                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }
                }
            });

            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, leftbutton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    finish();
                }
            });
            dialog.setView(view);
            dialog.show();
        }else{
            finish();
        }
    }


    public void log(String string) {
        Log.e(TalnoTiaMainV2020.class.getSimpleName(), string);
    }

    /**
     * The market scheme opens the store app. If no activity handles it, startActivity throws and
     * the web store page is opened instead.
     */
    public void intentToStore(String appPackage) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
        } catch (Exception e) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
        }
    }

    /**
     * No ids are handled; every click listener in this class is an anonymous one set on a dialog
     * tile or button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }

    }

}
