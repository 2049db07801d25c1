package pl.alnorel.realfootball;

import java.io.File;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The stand-in server with the mod, in a JVM of its own as a real start would be, fed script lines; it collects what it prints. */
final class Session {
    /** Ref (op 2) creates a friendly and starts it from the Match panel. */
    static final String START_MATCH = "Ref /optool\nRef click 14\nRef click 12\nRef click 19\n";
    /** WHO asks for the club NAME from the Player panel and answers the chat prompt. */
    static String club(String who, String name) { return who + " /optool\n" + who + " click 12\n" + who + " click 16\n" + who + " say " + name + "\n"; }
    /** WHO opens the Player panel and clicks Show Stats. */
    static String stats(String who) { return who + " /optool\n" + who + " click 12\n" + who + " click 13\n"; }

    /** Ref marks the playable pitch x 0..20, z 0..40, on the ground (y 63), on the Terrain panel. */
    static final String PITCH = "Ref /optool\nRef click 10\nRef click 10\nRef click 12\nRef right 0 63 0\nRef right 20 63 40\n";

    private final Process process; private final Writer in; private final StringBuffer out = new StringBuffer(); private final Thread reader;

    Session(Path dir) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        for (String k : List.of("jdk.net.hosts.file", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"))
            if (System.getProperty(k) != null) cmd.add("-D" + k + "=" + System.getProperty(k));
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), "standin.StandInServer", ForgeBootstrap.class.getName(), dir.toString()));
        Files.createDirectories(dir);
        process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.appendTo(new File(dir.toFile(), "stderr.log"))).start();
        in = process.outputWriter(StandardCharsets.UTF_8);
        reader = new Thread(() -> { try { process.inputReader(StandardCharsets.UTF_8).lines().forEach(l -> out.append(l).append('\n')); } catch (Exception ignored) { } });
        reader.start();
    }

    Session send(String lines) throws Exception { in.write(lines); in.flush(); return this; }

    /** Waits until the output matches; returns the first group. */
    String await(String regex) throws Exception {
        Pattern p = Pattern.compile(regex);
        for (int i = 0; i < 200; i++, Thread.sleep(50)) { Matcher m = p.matcher(out); if (m.find()) return m.group(1); }
        throw new AssertionError("no " + regex + " in\n" + out);
    }

    /** Ends the input (the server stops) and returns all it printed. */
    String finish() throws Exception {
        in.close();
        if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
        reader.join(5000);
        return out.toString();
    }

    static String run(Path dir, String script) throws Exception { return new Session(dir).send(script).finish(); }

    static String read(Path file) throws Exception { return Files.readString(file, StandardCharsets.UTF_8); }
}
