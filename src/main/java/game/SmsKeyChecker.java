/*
 * Sends a text message on a background thread, then asks a web server for a key tied to this
 * device and a level, and passes the reply to onKeyResult. A caller builds the object with a level
 * and then calls start2 with the message text and the port, which starts a thread that runs run.
 * run sends the message and, once the connection has closed, calls fetchCheckKey; if the
 * connection never opened or failed to close, it reports null instead. fetchCheckKey names the
 * device with getDeviceId, which reuses an id saved in a record store or creates and saves one on
 * first use.
 */
package game;

import com.SmsConnector;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsKeyChecker implements Runnable {

    /**
     * Only level is kept here; message and smsPort stay null until start2 sets them.
     */
    public SmsKeyChecker(String text, int level) {
        this.level = level;
    }

    public void run() {
        StringBuffer SmsNumber = new StringBuffer(20);
        SmsNumber.append("sms://");
        SmsNumber.append(this.smsPort);
        String COMMUNICATION_ADDRESS = SmsNumber.toString();
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open(COMMUNICATION_ADDRESS);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setAddress(COMMUNICATION_ADDRESS);
            msg.setPayloadText(this.message);
            // Any failure while opening, building or sending is printed and swallowed, so the key
            // fetch below still runs if a connection object was obtained.
            SmsConnector.send(conn, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a successful close, the fetched key, which may itself be null, is reported and the
        // method returns, so onKeyResult runs only once per thread.
        if (conn != null) {
            try {
                conn.close();
                onKeyResult(fetchCheckKey());
                return;
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
          onKeyResult(null);
    }

    /**
     * Empty here, so a subclass must override it to use the result; it runs on the worker thread,
     * not the caller's.
     */
    public void onKeyResult(String key) {
    }

    /**
     * Each call starts a new thread that reads these shared fields.
     */
    public final void start2(String text, String port) {
        this.message = text;
        this.smsPort = port;
        new Thread(this).start();
    }
    /**
     * XORs each byte with the key byte at the same index modulo the key length and builds a String
     * with the platform default encoding.
     */
    private static String xorDecode(byte[] enc) {
        final byte[] k;
        final int lenx, leny;
        int i;
        // res is the same array as enc, so the input bytes are overwritten.
        final byte[] res = enc;

        k = new byte[]{};
        lenx = k.length; //k key length
        leny = enc.length; //buffer length

        for (i = 0; i < leny; i++) {
            res[i] = (byte) (enc[i] ^ k[i % lenx]);
        }

        return new String(res);
    }
    /**
     * Returns the response body only for HTTP 200; any other code or an exception gives null. For
     * level 3 and id "12345" the query is "checkKey.php?user_id=12345&level=3". The call blocks on
     * the network.
     */
    public final String fetchCheckKey() {
        HttpConnection httpConn = null;
        StringBuffer sBuffer;
        InputStream httpIn = null;
        byte[] httpurl = new byte[]{};
        String url = xorDecode(httpurl)
                + "/checkKey.php?"
                + "user_id=" + getDeviceId()
                + "&level=" + level;

        InputConnection ic = null;
        int ch;

        try {
            httpConn = (HttpConnection) Connector.open(url);
            httpConn.setRequestMethod(HttpConnection.GET);
            int responseCode = httpConn.getResponseCode();
            if (responseCode == HttpConnection.HTTP_OK) {
                sBuffer = new StringBuffer();
                ic = ((InputConnection) httpConn);
                httpIn = ic.openDataInputStream();
                // Each byte is cast straight to a char, so multi-byte text is not decoded.
                while ((ch = (int) httpIn.read()) != -1) {
                    sBuffer.append((char) ch);
                }
                return sBuffer.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path: after returning the body, after a non-200 code and after an
            // exception.
            if (httpIn != null) {
                try {
                    httpIn.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (httpConn != null) {
                try {
                    httpConn.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Record 1 of the store is read first; on a new, empty store that read throws, the exception
     * is caught and data_id stays null, which triggers the property probes below.
     */
    public static String getDeviceId() {
        String rsname = "gamename_v1id";
        RecordStore rs = null;
        byte[] data = null;
        String data_id = null;

        try {
            rs = RecordStore.openRecordStore(rsname, true);
            data = rs.getRecord(1);
            data_id = new String(data);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (data_id == null) {
            data_id = System.getProperty("phone.imei");

            if (data_id == null) {

                data_id = System.getProperty("com.nokia.IMEI");
            }
            if (data_id == null) {

                data_id = System.getProperty("com.sonyericsson.imei");
            }
            if (data_id == null) {

                data_id = System.getProperty("IMEI");
            }
            if (data_id == null) {

                data_id = System.getProperty("com.motorola.IMEI");
            }
            if (data_id == null) {

                data_id = System.getProperty("com.samsung.imei");
            }
            if (data_id == null) {

                data_id = System.getProperty("com.siemens.imei");
            }
            if (data_id == null) {
                // With a clock of 1000 ms this gives 100000 plus nextInt() % 100, which lies in
                // -99..99 because nextInt can be negative, so the id falls in 99901..100099.
                long id = System.currentTimeMillis() * 100 + new Random().nextInt() % 100;
                data_id = String.valueOf(id);
            }
            try {
                rs = RecordStore.openRecordStore(rsname, true);
                byte[] bytes = data_id.getBytes();
                // The first record added to a store gets record ID 1, which is the one read above
                // on later calls.
                rs.addRecord(bytes, 0, bytes.length);
                rs.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The result keeps digits only, e.g. "35-209900-176148-1" becomes "352099001761481".
        return keepDigits(data_id);
    }

    /**
     * Keeps characters with codes 48 to 57, the digits '0' to '9', in their order; an input with
     * no digits gives "".
     */
    private static String keepDigits(String str) {
        String numeros = "";
        int c;
        for (int i = 0, l = str.length(); i < l; i++) {
            c = str.charAt(i);
            switch (c) {
                default:
                    break;
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    numeros += str.charAt(i);
                    break;
            }
        }
        return numeros;
    }
    /**
     * Sent as the level query parameter by fetchCheckKey.
     */
    private int level;
    private String message;
    private String smsPort;
}
