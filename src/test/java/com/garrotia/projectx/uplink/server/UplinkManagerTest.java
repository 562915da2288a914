/*
 * Starts the injector's event manager on a thread and its main invoker, then takes the uplink
 * manager and both repositories from the same injector, so the tests reach the server's real
 * database. Each call to the manager is posted to the event thread. Its answer comes back to the
 * test thread through a blocking queue, polled for up to 10 seconds. The database is not cleared
 * between runs, so the test knight gets a name unique to the run.
 */
package com.garrotia.projectx.uplink.server;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;

import com.samskivert.util.Invoker;

import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.util.Name;

import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXTokenRing;
import com.garrotia.projectx.server.ProjectXServer;
import com.garrotia.projectx.server.persist.KnightRecord;
import com.garrotia.projectx.server.persist.KnightRepository;
import com.garrotia.projectx.uplink.data.BulkMail;
import com.garrotia.projectx.uplink.server.persist.UplinkRepository;

import static org.junit.Assert.assertEquals;

/**
 * The admin dashboard's bulk mail (UplinkManager.sendBulkMail), made by the server's own
 * injector over its database and called on its event thread as the invocation manager calls it:
 * admins only; each recipient, by name or knight id, gets the mail, and the ones not found are
 * answered back. Survey results, too, go to admins only.
 */
public class UplinkManagerTest
{
    @BeforeClass public static void startServer ()
        throws Exception
    {
        // Binding port 0 makes the system pick a free port. The offset is that port minus 4000.
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getByName("localhost"))) {
            // the server's command port, moved where it is free
            System.setProperty("port_offset", String.valueOf(free.getLocalPort() - 4000));
        }
        Injector injector = Guice.createInjector(new ProjectXServer.ProjectXModule());
        _omgr = injector.getInstance(PresentsDObjectMgr.class);
        new Thread() {
            @Override public void run () {
                _omgr.run();
            }
        }.start();
        // Started so that work the manager queues on the main invoker actually runs. The mail this
        // test waits for is written after the answer.
        injector.getInstance(Key.get(Invoker.class, MainInvoker.class)).start();
        _uplinkmgr = injector.getInstance(UplinkManager.class);
        _uplinkrepo = injector.getInstance(UplinkRepository.class);
        _knightrepo = injector.getInstance(KnightRepository.class);
    }

    @AfterClass public static void stopServer ()
    {
        _omgr.harshShutdown();
        System.clearProperty("port_offset");
    }

    @Test public void bulkMailReachesFoundRecipients ()
        throws Exception
    {
        // insertKnight is expected to fill in knightId, which the recipients line below uses.
        KnightRecord krec = new KnightRecord();
        krec.name = "Bulk" + System.nanoTime(); // the database outlives the test
        _knightrepo.insertKnight(krec);

        BulkMail mail = new BulkMail();
        // Mixes both separators, for example "Bulk123, Nobody124\n57\n". The known knight is named
        // once by name and once by id, and one name is unknown.
        mail.recipients = krec.name + ", Nobody" + System.nanoTime() + "\n" + krec.knightId + "\n";
        mail.subject = "Hello";
        // A token ring of 0 is refused, and nothing reaches the knight.
        assertEquals("m.access_denied", send(new ProjectXTokenRing(0), mail));
        assertEquals(0, _uplinkrepo.getNewMailInfo(krec.knightId).size());

        // Splitting on comma or newline gives " Nobody124" second; trimmed, it is the name the
        // admin should get back as not found.
        String nobody = mail.recipients.split("[,\n]")[1].trim();
        assertEquals(nobody, send(new ProjectXTokenRing(ProjectXTokenRing.ADMIN), mail));
        // by name and by id: two mails; deliverSystem inserts them after the answer
        long until = System.currentTimeMillis() + 10000;
        // Polls every 50 ms for up to 10 seconds, since the two mails arrive after the answer.
        while (_uplinkrepo.getNewMailInfo(krec.knightId).size() < 2 &&
                System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertEquals(2, _uplinkrepo.getNewMailInfo(krec.knightId).size());
    }

    @Test public void surveyResultsAreForAdmins ()
        throws Exception
    {
        // Room for the single answer of each of the two rounds.
        final BlockingQueue<String> answer = new ArrayBlockingQueue<String>(2);
        for (final int tokens : new int[] { 0, ProjectXTokenRing.ADMIN }) {
            final PlayerObject plobj = new PlayerObject();
            plobj.knight = new Name("Surveyor");
            plobj.tokens = new ProjectXTokenRing(tokens);
            _omgr.postRunnable(new Runnable() {
                public void run () {
                    try {
                        _uplinkmgr.getSurveyResults(plobj, 1, new InvocationService.ResultListener() {
                            public void requestProcessed (Object result) {
                                answer.add("results");
                            }
                            public void requestFailed (String cause) {
                                answer.add("failed: " + cause);
                            }
                        });
                    } catch (InvocationException ie) {
                        answer.add(ie.getMessage());
                    }
                }
            });
            // poll gives null after 10 seconds without an answer, which fails either comparison.
            // Denial may come through the listener or as a thrown message.
            assertEquals(tokens == 0 ? "m.access_denied" : "results",
                answer.poll(10, TimeUnit.SECONDS));
        }
    }

    /** Sends on the event thread as a player with the given tokens; returns the answer. */
    protected String send (ProjectXTokenRing tokens, final BulkMail mail)
        throws Exception
    {
        // The name "Admin" alone grants nothing; access comes only from the tokens, as the denied
        // send shows.
        final PlayerObject plobj = new PlayerObject();
        plobj.knight = new Name("Admin");
        plobj.tokens = tokens;
        final BlockingQueue<String> answer = new ArrayBlockingQueue<String>(1);
        _omgr.postRunnable(new Runnable() {
            public void run () {
                try {
                    _uplinkmgr.sendBulkMail(plobj, mail, new InvocationService.ResultListener() {
                        public void requestProcessed (Object result) {
                            // The answer is the names that were not found, as a string.
                            answer.add((String)result);
                        }
                        public void requestFailed (String cause) {
                            answer.add("failed: " + cause);
                        }
                    });
                } catch (InvocationException ie) {
                    answer.add(ie.getMessage());
                }
            }
        });
        // Null if no answer came within 10 seconds.
        return answer.poll(10, TimeUnit.SECONDS);
    }

    /**
     * All four are set once in startServer and shared by every test.
     */
    protected static PresentsDObjectMgr _omgr;
    protected static UplinkManager _uplinkmgr;
    protected static UplinkRepository _uplinkrepo;
    protected static KnightRepository _knightrepo;
}
