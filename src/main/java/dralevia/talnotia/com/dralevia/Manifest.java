/*
 * Holds the app's custom push-message permission name as a constant.
 */
package dralevia.talnotia.com.dralevia;

public final class Manifest {
    /**
     * Each field is a fully qualified permission string.
     */
    public static final class permission {
        /**
         * Permission to receive push notifications
         */
        public static final String C2D_MESSAGE="dralevia.talnotia.com.dralevia.permission.C2D_MESSAGE";
    }
}
