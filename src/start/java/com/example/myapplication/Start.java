/*
 * main runs the single test through JUnit so that Robolectric sets up the Android environment,
 * prints any failure trace, and exits with status 0 regardless. The test launches the app and
 * prints the screen before and after the first settle. It then loops: read a line, act on it,
 * print the screen, until quit, end of input, or the app closing.
 */
package com.example.myapplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the app with Robolectric as its host and reads commands from standard input:
 * click NAME, type NAME TEXT, back, quit (NAME is a view id name, or a text or hint on screen).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        JUnitCore.runClasses(Start.class).getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost().launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.print(host.screen());
        // The first print shows the launcher before its clock has run; the second shows the screen
        // after settle, for example once the splash delay has passed.
        System.out.print(host.settle().screen());
        System.out.print("> ");
        for (String line = in.readLine(); line != null && !host.closed(); line = in.readLine()) {
            // A limit of three words lets type keep spaces inside its text; click instead takes
            // everything after its keyword, so names may contain spaces.
            String[] words = line.trim().split("\\s+", 3);
            try {
                if (words[0].equals("quit")) {
                    return;
                } else if (words[0].equals("click") && words.length > 1) {
                    // substring(6) drops the five letters of click plus one separator, and trim
                    // removes any further spaces.
                    host.click(line.trim().substring(6).trim());
                } else if (words[0].equals("type") && words.length == 3) {
                    host.type(words[1], words[2]);
                } else if (words[0].equals("back")) {
                    host.back();
                } else if (!words[0].isEmpty()) {
                    System.out.println("commands: click NAME, type NAME TEXT, back, quit");
                }
            } catch (IllegalArgumentException e) {
                // Only a name that matches nothing is caught and printed; any other exception ends
                // the test.
                System.out.println(e.getMessage());
            }
            System.out.print(host.screen());
            if (!host.closed()) {
                System.out.print("> ");
            }
        }
    }
}
