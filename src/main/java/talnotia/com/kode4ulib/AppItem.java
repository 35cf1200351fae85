package talnotia.com.kode4ulib;

/**
 * One app of the publisher's feed, as the "more apps" tiles show it.
 */
public class AppItem {
    public String apptitle;
    public String appimg;
    /** The store package id that the tile opens. */
    public String applink;

    public AppItem(String apptitle, String appimg, String applink, String forceUpdate, String versionCode, String privacy) {
        this.apptitle = apptitle;
        this.appimg = appimg;
        this.applink = applink;
    }
}
