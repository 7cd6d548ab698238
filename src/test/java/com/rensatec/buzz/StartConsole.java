package com.rensatec.buzz;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import standin.bank.BankServer;

/**
 * The start command: starts the stand-in bank server on a free port of this machine, then, with
 * Robolectric as the host, BuzzApplication and StartActivity; prints each screen and reads steps
 * from standard input:
 *   show | tap ID-or-text | type ID text | back | quit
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

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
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
                    switch (parts[0]) {
                        case "quit":
                            return;
                        case "tap":
                            app.tap(line.substring(4).trim());
                            break;
                        case "type":
                            app.type(parts[1], parts.length > 2 ? parts[2] : "");
                            break;
                        case "back":
                            app.back();
                            break;
                        case "show":
                        case "":
                            app.settle();
                            break;
                        default:
                            System.out.println("steps: show | tap ID-or-text | type ID text | back | quit");
                    }
                } catch (RuntimeException e) {
                    System.out.println("! " + e.getMessage());
                }
                System.out.println(app.screen());
                System.out.print("> ");
                System.out.flush();
            }
        }
    }
}
