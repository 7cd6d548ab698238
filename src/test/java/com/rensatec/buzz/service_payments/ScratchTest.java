package com.rensatec.buzz.service_payments;

import com.rensatec.buzz.AppDriver;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.bank.BankServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
public class ScratchTest {
    static BankServer server;
    @BeforeClass public static void up() throws Exception {
        server = BankServer.start(0);
        System.setProperty("buzz.server.url", server.getUrl());
    }
    @Test public void run() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver app = new AppDriver().start();
        System.out.println(app.screen());
        String[] steps = System.getProperty("steps", "").split(";;");
        for (String s : steps) {
            if (s.isEmpty()) continue;
            String[] p = s.split("\\|", 3);
            try {
            if (p[0].equals("tap")) app.tap(p[1]);
            else if (p[0].equals("type")) app.type(p[1], p[2]);
            else if (p[0].equals("back")) app.back();
            else if (p[0].equals("wait")) { long d=System.currentTimeMillis()+20000; while(!app.shows(p[1]) && System.currentTimeMillis()<d) { Thread.sleep(200); app.settle(); } if (!app.shows(p[1])) for (java.util.Map.Entry<Thread,StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { StringBuilder sb=new StringBuilder(); for (StackTraceElement el : e.getValue()) sb.append("\n     ").append(el); if (sb.toString().contains("rensatec")||sb.toString().contains("standin")||sb.toString().contains("httpserver")) System.out.println("THREAD " + e.getKey().getName() + sb); } }
            } catch (RuntimeException e) { System.out.println("! " + e); Throwable t = e; while (t.getCause() != null) t = t.getCause(); System.out.println("!! cause " + t); for (StackTraceElement el : t.getStackTrace()) if (el.getClassName().contains("rensatec")) System.out.println("   at " + el); }
            System.out.println(">>> " + s + "\n" + app.screen());
        }
        System.out.println(server.getRequestLog());
    }
}
