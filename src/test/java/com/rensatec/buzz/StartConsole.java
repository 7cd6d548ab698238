package com.rensatec.buzz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import standin.bank.BankServer;

/**
 * The start command: starts the stand-in bank server on a free port of this machine, then, with
 * Robolectric as the host, BuzzApplication and StartActivity; prints each screen and reads steps
 * from standard input:
 *   show | tap ID-or-text | type ID text | pick SPINNER text | pull ID-or-text | back | wait SECONDS
 *   | push TITLE|MESSAGE | sms FROM TEXT | quit
 * The screen is a tall one (as the tests have), so that every row of a list is laid out. Between
 * two steps time passes on the app's clock as the user reads (timed messages close), and each
 * touch counts as the user's interaction; toasts are printed as they show; back goes to the dialog
 * on top first. pick chooses a spinner's item by its text; pull pulls a view down with a finger's
 * touch events (a list registered for pull-to-refresh refreshes); wait lets the app's clock run
 * (delayed work and alarms). push hands a push message to the app as the message service would
 * (GoogleCloudMessaging stand-in); sms delivers an incoming SMS to the app (the SMS_RECEIVED broadcast with its PDU).
 * open URL opens a link as the system does; allow / deny answer the app's permission question;
 * location LAT LON puts the device at a place; shake shakes it. With -Dbuzz.rooted=true the
 * device is a rooted one (a system built with test keys).
 */
public class StartConsole {

    public static void main(String[] args) throws Exception {
        BankServer server = BankServer.start(0);
        System.setProperty("buzz.server.url", server.getUrl());
        System.out.println("Stand-in bank server at " + server.getUrl());
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(0);
    }

    /** The time a user takes to read the screen before the next step: the longest a timed message shows. */
    private static final long READING_MILLIS = 10000;

    @RunWith(RobolectricTestRunner.class)
    @LazyApplication(LazyApplication.LazyLoad.ON) // the device is set up before the app starts
    @Config(qualifiers = "w400dp-h5000dp")
    public static class Session {
        @Test
        public void run() throws Exception {
            device();
            AppDriver app = new AppDriver().start();
            System.out.println(app.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            System.out.print("> ");
            System.out.flush();
            while ((line = in.readLine()) != null) {
                line = line.trim();
                String[] parts = line.split("\\s+", 3);
                try {
                    if (!parts[0].matches("|show|wait|quit")) app.pass(READING_MILLIS);
                    if (parts[0].matches("tap|type|pick|pull|back") && app.current() != null) app.current().onUserInteraction();
                    switch (parts[0]) {
                        case "quit":
                            return;
                        case "tap":
                            app.tap(line.substring(4).trim());
                            break;
                        case "type":
                            app.type(parts[1], parts.length > 2 ? parts[2] : "");
                            break;
                        case "pull":
                            app.pull(line.substring(4).trim());
                            break;
                        case "back":
                            app.back();
                            break;
                        case "pick":
                            if (parts.length < 3) {
                                throw new IllegalArgumentException("pick SPINNER TEXT");
                            }
                            app.pick(parts[1], parts[2]);
                            break;
                        case "wait":
                            app.pass((long) (Double.parseDouble(parts.length > 1 ? parts[1] : "1") * 1000));
                            break;
                        case "push":
                            if (!push(line.substring(4).trim())) {
                                System.out.println("! the app is not registered for push messages yet (it registers at login)");
                            }
                            app.settle();
                            break;
                        case "sms":
                            if (parts.length < 3) {
                                throw new IllegalArgumentException("sms FROM TEXT");
                            }
                            sms(parts[1], parts[2]);
                            app.settle();
                            break;
                        case "open":
                            app.open(line.substring(4).trim());
                            break;
                        case "allow":
                        case "deny":
                            app.answerPermissions(parts[0].equals("allow"));
                            break;
                        case "location":
                            if (parts.length < 3) {
                                throw new IllegalArgumentException("location LAT LON");
                            }
                            app.location(Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
                            break;
                        case "shake":
                            app.shake();
                            break;
                        case "show":
                        case "":
                            app.settle();
                            break;
                        default:
                            System.out.println("steps: show | tap ID-or-text | type ID text | pick SPINNER text | pull ID-or-text | back | wait SECONDS"
                                    + " | push TITLE|MESSAGE | sms FROM TEXT | open URL | allow | deny | location LAT LON | shake | quit");
                    }
                } catch (RuntimeException e) {
                    System.out.println("! " + e.getMessage());
                }
                System.out.print(app.screen());
                printToasts();
                System.out.println();
                System.out.print("> ");
                System.out.flush();
            }
        }
    }

    /**
     * The device, before the app starts: a phone's accelerometer, Wi-Fi and, with
     * -Dbuzz.rooted=true, a rooted system (built with test keys).
     */
    static void device() {
        if (Boolean.getBoolean("buzz.rooted")) {
            ShadowBuild.setTags("test-keys");
        }
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AppDriver.onWifi();
    }

    private static int toastsPrinted;

    /** Prints the toasts shown since the last ones printed. */
    private static void printToasts() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsPrinted < toasts.size(); toastsPrinted++) {
            Toast toast = toasts.get(toastsPrinted);
            System.out.println("  (toast) " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
    }

    private static int pushCount;

    /** Hands "TITLE|MESSAGE" to the app as a push message through the message service. */
    public static boolean push(String titleAndMessage) {
        String[] parts = titleAndMessage.split("\\|", 2);
        Bundle data = new Bundle();
        data.putString("title", parts[0].trim());
        data.putString("message", parts.length > 1 ? parts[1].trim() : "");
        data.putString("idMessage", "MSG" + System.currentTimeMillis() + "-" + (++pushCount));
        return GoogleCloudMessaging.sendMessageToApp(RuntimeEnvironment.getApplication(), data);
    }

    /** Delivers an incoming SMS from a phone number: the SMS_RECEIVED broadcast with its PDU. */
    public static void sms(String from, String text) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {deliverPdu(from, text)});
        intent.putExtra("format", "3gpp");
        context.sendBroadcast(intent);
    }

    /**
     * A GSM SMS-DELIVER PDU (3GPP TS 23.040) without service centre: the sender's number in
     * semi-octets, the text in UCS-2 (at most 70 characters) and the current time as the
     * service centre time stamp.
     */
    static byte[] deliverPdu(String from, String text) {
        boolean international = from.startsWith("+");
        String digits = international ? from.substring(1) : from;
        if (!digits.matches("[0-9]{1,20}")) {
            throw new IllegalArgumentException("FROM must be a phone number");
        }
        byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
        if (ud.length > 140) {
            throw new IllegalArgumentException("TEXT takes at most 70 characters");
        }
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages to send
        pdu.write(digits.length());
        pdu.write(international ? 0x91 : 0x81);
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write((Character.digit(padded.charAt(i + 1), 16) << 4) | Character.digit(padded.charAt(i), 16));
        }
        pdu.write(0x00); // protocol identifier
        pdu.write(0x08); // UCS-2
        Calendar now = Calendar.getInstance();
        int[] stamp = {now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), 0};
        for (int v : stamp) {
            pdu.write(((v % 10) << 4) | (v / 10));
        }
        pdu.write(ud.length);
        pdu.write(ud, 0, ud.length);
        return pdu.toByteArray();
    }
}
