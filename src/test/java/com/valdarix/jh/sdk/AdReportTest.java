/*
 * Starts AppActivity against the test server of AppTestBase and checks ad event reports. The test
 * waits for a report of the video zone asking platform 501. It then checks that every report line
 * ends in &sign= followed by the lowercase hex MD5 of all the text before it.
 */
package com.valdarix.jh.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valdarix.AppTestBase;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameHost;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.stream.Collectors;

/** Ad event reports (DAUConstant.reportSever → NetUtil.sendDataByDbtClient) reach the server, each signed with the MD5 of its line. */
public class AdReportTest extends AppTestBase {

    @Test
    public void adRequestReportsReachTheServerSigned() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();

        // The video zone (adzId 104) asks its first platform (501) as the game starts.
        assertTrue("no ad report", GameHost.settle(15000, () -> reports().stream().anyMatch(
                line -> line.contains("&platformId=501&adzId=104&") && line.contains("&upType=1&sign="))));
        // For a line a&sign=x, at points to the &, the signed text is a, and x begins 6 characters
        // later, just past &sign=.
        for (String line : reports()) {
            int at = line.lastIndexOf("&sign=");
            assertTrue(line, at > 0);
            assertEquals(line, md5(line.substring(0, at)), line.substring(at + 6));
        }
    }

    private static List<String> reports() {
        return server.received("/").stream().filter(line -> line.startsWith("appVer=")).collect(Collectors.toList());
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // %032x on a positive BigInteger gives 32 lowercase hex digits and keeps the digest's
        // leading zeros.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
