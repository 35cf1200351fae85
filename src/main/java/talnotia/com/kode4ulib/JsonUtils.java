/*
 * Fetches a URL's body as a string through one blocking stream read, and closes the stream once it
 * is open, even when reading fails.
 */
package talnotia.com.kode4ulib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class JsonUtils {

    /**
     * The body of a GET on url, read as UTF-8.
     */
    public static String getJSONString(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read gives -1 at end of stream; all bytes are gathered before decoding, so a UTF-8
            // character split across two buffers still decodes whole.
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
